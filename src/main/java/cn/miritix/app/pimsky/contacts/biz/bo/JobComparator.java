/*
 * Orders contacts by their organization's mPosition string in String.compareTo's lexicographic
 * order.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.Comparator;

class JobComparator implements Comparator<Contacter> {

	@Override
	public int compare(Contacter object1, Contacter object2) {
		return object1.getOrganization().mPosition
				.compareTo(object2.getOrganization().mPosition);
	}

}
