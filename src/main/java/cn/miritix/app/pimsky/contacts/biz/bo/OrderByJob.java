/*
 * Groups contacts into runs of neighbouring entries with equal organization mPosition strings,
 * keeping list order. Sorting with JobComparator first makes each position a single run.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.ArrayList;

class OrderByJob implements IOrderBy {

	@Override
	public ArrayList<ArrayList<Contacter>> orderBy(
			ArrayList<Contacter> contacts) {
		ArrayList<ArrayList<Contacter>> result = new ArrayList<ArrayList<Contacter>>();
		
		int length = contacts.size();
		String job = contacts.get(0).getOrganization().mPosition;
		ArrayList<Contacter> item = new ArrayList<Contacter>();
		item.add(contacts.get(0));
		for (int i = 1; i < length; i++) {
			if (job.compareTo(contacts.get(i).getOrganization().mPosition) == 0) {
				item.add(contacts.get(i));
			} else {
				result.add(item);
				item = new ArrayList<Contacter>();
				job = contacts.get(i).getOrganization().mPosition;
				item.add(contacts.get(i));
			}
		}
		// The loop only flushes a run when the key changes, so the last run is added here.
		if (item.size() > 0) {
			result.add(item);
		}
		
		return result;
	}

}
