/*
 * Groups contacts into runs of neighbouring entries with equal mNativespace strings. Only adjacent
 * matches merge, so sorting with NativespaceComparator first makes each value one run.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.ArrayList;

class OrderByNativespace implements IOrderBy {

	@Override
	public ArrayList<ArrayList<Contacter>> orderBy(ArrayList<Contacter> contacts) {
		ArrayList<ArrayList<Contacter>> result = new ArrayList<ArrayList<Contacter>>();

		int length = contacts.size();
		String nativespace = contacts.get(0).mNativespace;
		ArrayList<Contacter> item = new ArrayList<Contacter>();
		item.add(contacts.get(0));
		for (int i = 1; i < length; i++) {
			// A null mNativespace, either in the current run's key or in contact i, makes
			// compareTo throw.
			if (nativespace.compareTo(contacts.get(i).mNativespace) == 0) {
				item.add(contacts.get(i));
			} else {
				result.add(item);
				item = new ArrayList<Contacter>();
				nativespace = contacts.get(i).mNativespace;
				item.add(contacts.get(i));
			}
		}
		if (item.size() > 0) {
			result.add(item);
		}

		return result;
	}

}
