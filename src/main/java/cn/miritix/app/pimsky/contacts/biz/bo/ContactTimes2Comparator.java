/*
 * Sorts contacts by mContactTimes from low to high; ties are broken by mPinYinStart in reverse
 * order.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.Comparator;

/**
 * 联系人排序
 */
class ContactTimes2Comparator implements Comparator<Contacter> {

    @Override
    public int compare(Contacter co1, Contacter co2) {

        int i;
        if (co2.mContactTimes - co1.mContactTimes == 0) {
             i = (co1.mContactTimes) - (co2.mContactTimes);
            // If that comparison throws, for instance on a null mPinYinStart, i keeps the zero
            // difference.
            try {
            	i = co2.mPinYinStart.compareTo(co1.mPinYinStart);
            	
            } catch (Exception e) {

			}
            catch (Throwable e) {

			}
        }else
        	i = (co1.mContactTimes) - (co2.mContactTimes);

        return i;
    }

}
