/*
 * Orders contacts the opposite way from ContactComparator: every comparison is made with co2
 * first, so the larger last-name pinyin sorts first, and for equal last-name pinyin the larger
 * display name sorts first.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.Comparator;

/**
 * 联系人逆序排序
 */
class Contact2Comparatorr implements Comparator<Contacter> {

    @Override
    public int compare(Contacter co1, Contacter co2) {
    	
    	if (co2.getLastNameToPinYin().equals(co1.getLastNameToPinYin())) {

            return co2.getDisplayName().compareTo(co1.getDisplayName());
        }

        try {
            // As in ContactComparator, this rewrites mPinYinLastName on the contacts themselves.
            // An exception here, such as from charAt on an empty string, is swallowed, and the
            // plain comparison below runs.
            if (co1.getLastNameToPinYin().charAt(0) != co1.getPinYin().charAt(0)) {
                co1.mPinYinLastName = co1.getPinYin().charAt(0) + co1.getLastNameToPinYin().substring(1, co1.getLastNameToPinYin().length());
            }
            
            if (co2.getLastNameToPinYin().charAt(0) != co2.getPinYin().charAt(0)) {
                co2.mPinYinLastName = co2.getPinYin().charAt(0) + co2.getLastNameToPinYin().substring(1, co2.getLastNameToPinYin().length());
            }         
            return co2.getLastNameToPinYin().compareTo(co1.getLastNameToPinYin());           
        } catch (Exception e) {

        }
        return co2.getLastNameToPinYin().compareTo(co1.getLastNameToPinYin());
    }

}
