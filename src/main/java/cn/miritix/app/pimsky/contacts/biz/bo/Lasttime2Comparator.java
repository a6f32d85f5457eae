/*
 * Sorts contacts by mLastTime ascending: Date.compareTo compares the raw millisecond values, so
 * 100 comes before 200.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.Comparator;
import java.util.Date;

class Lasttime2Comparator implements Comparator<Contacter> {

	@Override
	public int compare(Contacter object1, Contacter object2) {
		Date dt1 = new Date(object1.mLastTime);
		Date dt2 = new Date(object2.mLastTime);
		return dt1.compareTo(dt2);
	}

}
