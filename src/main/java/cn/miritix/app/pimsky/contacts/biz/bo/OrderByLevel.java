/*
 * Groups contacts into runs of neighbouring entries with the same numeric mLevel, compared with
 * ==. Levels 2, 2, 5 give [[c0, c1], [c2]].
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.ArrayList;

class OrderByLevel implements IOrderBy {

	@Override
	public ArrayList<ArrayList<Contacter>> orderBy(ArrayList<Contacter> contacts) {
		ArrayList<ArrayList<Contacter>> result = new ArrayList<ArrayList<Contacter>>();
		
		int length = contacts.size();
		// Needs a non-empty list, because the first contact's level starts the first run.
		long level = contacts.get(0).mLevel;
		ArrayList<Contacter> item = new ArrayList<Contacter>();
		item.add(contacts.get(0));
		for (int i = 1; i < length; i++) {
			if (level == contacts.get(i).mLevel) {
				item.add(contacts.get(i));
			} else {
				result.add(item);
				item = new ArrayList<Contacter>();
				level = contacts.get(i).mLevel;
				item.add(contacts.get(i));
			}
		}
		if (item.size() > 0) {
			result.add(item);
		}
		
		return result;
	}

}
