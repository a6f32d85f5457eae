/*
 * Sorts contacts ascending by mLevel, using the difference of the two levels.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.Comparator;

/**
 * 联系人排序
 */
class ContactLevelComparator implements Comparator<Contacter> {

    @Override
    public int compare(Contacter co1, Contacter co2) {

        return (co1.mLevel) - (co2.mLevel);
    }

}
