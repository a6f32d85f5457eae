/*
 * Groups contacts into runs of neighbouring entries whose getWorkCity() strings are equal,
 * preserving order. Non-adjacent matches stay apart, so the input should already be ordered by
 * city.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.ArrayList;

class OrderByWorkcity implements IOrderBy {

	@Override
	public ArrayList<ArrayList<Contacter>> orderBy(ArrayList<Contacter> contacts) {
		ArrayList<ArrayList<Contacter>> result = new ArrayList<ArrayList<Contacter>>();
		
		int length = contacts.size();
		// Needs at least one contact, and each getWorkCity() result must be non-null for
		// compareTo.
		String city = contacts.get(0).getWorkCity();
		ArrayList<Contacter> item = new ArrayList<Contacter>();
		item.add(contacts.get(0));
		for (int i = 1; i < length; i++) {
			if (city.compareTo(contacts.get(i).getWorkCity()) == 0) {
				item.add(contacts.get(i));
			} else {
				result.add(item);
				item = new ArrayList<Contacter>();
				city = contacts.get(i).getWorkCity();
				item.add(contacts.get(i));
			}
		}
		if (item.size() > 0) {
			result.add(item);
		}
		
		return result;
	}

}
