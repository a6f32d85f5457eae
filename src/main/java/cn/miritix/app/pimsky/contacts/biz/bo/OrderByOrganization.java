/*
 * Groups contacts into runs of neighbouring entries with equal organization mName. A name seen
 * again later opens a new group, so pairing this with OrganizationComparator makes each
 * organization a single run.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.ArrayList;

class OrderByOrganization implements IOrderBy {

	@Override
	public ArrayList<ArrayList<Contacter>> orderBy(ArrayList<Contacter> contacts) {
		ArrayList<ArrayList<Contacter>> result = new ArrayList<ArrayList<Contacter>>();

		int length = contacts.size();
		// Reading index 0 first means an empty list throws before the loop starts.
		String name = contacts.get(0).getOrganization().mName;
		ArrayList<Contacter> item = new ArrayList<Contacter>();
		item.add(contacts.get(0));
		for (int i = 1; i < length; i++) {
			if (name.compareTo(contacts.get(i).getOrganization().mName) == 0) {
				item.add(contacts.get(i));
			} else {
				result.add(item);
				item = new ArrayList<Contacter>();
				name = contacts.get(i).getOrganization().mName;
				item.add(contacts.get(i));
			}
		}
		if (item.size() > 0) {
			result.add(item);
		}

		return result;
	}

}
