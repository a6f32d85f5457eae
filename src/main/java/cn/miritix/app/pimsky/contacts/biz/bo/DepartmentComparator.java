/*
 * Orders contacts by department text with String.compareTo, using the space that getOrganization
 * puts in place of a missing department.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.Comparator;

class DepartmentComparator implements Comparator<Contacter> {
	@Override
	public int compare(Contacter o1, Contacter o2) {
		return o1.getOrganization().mDepartment.compareTo(o2.getOrganization().mDepartment);
	}
}
