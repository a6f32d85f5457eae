/*
 * Orders contacters by the natural order of their work city; an lhs with a null city throws.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.Comparator;

class WorkCityComparator implements Comparator<Contacter> {

	@Override
	public int compare(Contacter lhs, Contacter rhs) {
		int result = lhs.getWorkCity().compareTo(rhs.getWorkCity());
		return result;
	}

}
