/*
 * Sorts contacts by mLastTime descending by comparing the second Date against the first, so 200
 * comes before 100.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.Comparator;
import java.util.Date;

class LasttimeComparator implements Comparator<Contacter> {

	@Override
	public int compare(Contacter object1, Contacter object2) {
		Date dt1 = new Date(object1.mLastTime);
		Date dt2 = new Date(object2.mLastTime);
		return dt2.compareTo(dt1);
	}

}
