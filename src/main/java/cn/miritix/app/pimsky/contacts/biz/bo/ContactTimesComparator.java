/*
 * Sorts contacts by mContactTimes from high to low, e.g. 5 before 3 since 3 - 5 gives -2; ties use
 * mPinYinStart ascending.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.Comparator;

/**
 * 联系人排序
 */
class ContactTimesComparator implements Comparator<Contacter> {

    @Override
    public int compare(Contacter co1, Contacter co2) {

        int i;
        if (co1.mContactTimes - co2.mContactTimes == 0) {
			i = (co2.mContactTimes) - (co1.mContactTimes);
            // A throw, for instance on a null mPinYinStart, leaves i at zero.
            try {
            	i = co1.mPinYinStart.compareTo(co2.mPinYinStart);
            	
            } catch (Exception e) {
			}
            catch (Throwable e) {
			}
        }else
        	i = (co2.mContactTimes) - (co1.mContactTimes);

        return i;
    }

}
