/*
 * Orders contacts by mSchool using String.compareTo's lexicographic order.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.Comparator;

class SchoolComparator implements Comparator<Contacter> {

	@Override
	public int compare(Contacter object1, Contacter object2) {
		return object1.mSchool.compareTo(object2.mSchool);
	}

}
