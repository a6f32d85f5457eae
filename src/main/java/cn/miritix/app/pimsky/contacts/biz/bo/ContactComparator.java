/*
 * Sorts contacts ascending by last-name pinyin; when two last-name pinyin strings are equal, it
 * compares display names.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.Comparator;

/**
 * 联系人排序
 */
class ContactComparator implements Comparator<Contacter> {

    @Override
    public int compare(Contacter co1, Contacter co2) {

        if (co1.getLastNameToPinYin().equals(co2.getLastNameToPinYin())) {

            return co1.getDisplayName().compareTo(co2.getDisplayName());
        }

        try {
            // When the first letter of getLastNameToPinYin() differs from that of getPinYin(), the
            // contact's mPinYinLastName becomes the full pinyin's first letter plus the rest of
            // the last-name pinyin. For example, "XY" with pinyin "AB" becomes "AY", so sorting
            // changes the contacts. Exceptions are ignored, and the comparison below runs again.
            if (co1.getLastNameToPinYin().charAt(0) != co1.getPinYin().charAt(0)) {
                co1.mPinYinLastName = co1.getPinYin().charAt(0) + co1.getLastNameToPinYin().substring(1, co1.getLastNameToPinYin().length());
            }
            
            if (co2.getLastNameToPinYin().charAt(0) != co2.getPinYin().charAt(0)) {
                co2.mPinYinLastName = co2.getPinYin().charAt(0) + co2.getLastNameToPinYin().substring(1, co2.getLastNameToPinYin().length());
            }         
            return co1.getLastNameToPinYin().compareTo(co2.getLastNameToPinYin());           
        } catch (Exception e) {

        }
        return co1.getLastNameToPinYin().compareTo(co2.getLastNameToPinYin());
    }

}
