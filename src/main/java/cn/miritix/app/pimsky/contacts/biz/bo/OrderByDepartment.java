/*
 * Splits a contact list into runs of neighbouring contacts with equal organization mDepartment, in
 * list order. Only adjacent equal values merge, so departments A, A, B, A give three groups.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.ArrayList;

class OrderByDepartment implements IOrderBy {

	@Override
	public ArrayList<ArrayList<Contacter>> orderBy(ArrayList<Contacter> contacts) {
		ArrayList<ArrayList<Contacter>> result = new ArrayList<ArrayList<Contacter>>();
		
		int length = contacts.size();
		// The first contact seeds the first run, so an empty list throws
		// IndexOutOfBoundsException.
		String department = contacts.get(0).getOrganization().mDepartment;
		ArrayList<Contacter> item = new ArrayList<Contacter>();
		item.add(contacts.get(0));
		for (int i = 1; i < length; i++) {
			if (department.compareTo(contacts.get(i).getOrganization().mDepartment) == 0) {
				item.add(contacts.get(i));
			} else {
				result.add(item);
				item = new ArrayList<Contacter>();
				department = contacts.get(i).getOrganization().mDepartment;
				item.add(contacts.get(i));
			}
		}
		if (item.size() > 0) {
			result.add(item);
		}
		
		return result;
	}

}
