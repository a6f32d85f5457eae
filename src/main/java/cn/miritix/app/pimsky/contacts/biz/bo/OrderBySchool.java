/*
 * Groups contacts into runs of neighbouring entries with equal mSchool strings, in list order;
 * schools X, Y, Y give [[c0], [c1, c2]].
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.ArrayList;

class OrderBySchool implements IOrderBy {

	@Override
	public ArrayList<ArrayList<Contacter>> orderBy(ArrayList<Contacter> contacts) {
		ArrayList<ArrayList<Contacter>> result = new ArrayList<ArrayList<Contacter>>();

		int length = contacts.size();
		String school = contacts.get(0).mSchool;
		ArrayList<Contacter> item = new ArrayList<Contacter>();
		item.add(contacts.get(0));
		for (int i = 1; i < length; i++) {
			if (school.compareTo(contacts.get(i).mSchool) == 0) {
				item.add(contacts.get(i));
			} else {
				// A changed school closes the current run and starts a new one holding contact i.
				result.add(item);
				item = new ArrayList<Contacter>();
				school = contacts.get(i).mSchool;
				item.add(contacts.get(i));
			}
		}
		if (item.size() > 0) {
			result.add(item);
		}

		return result;
	}

}
