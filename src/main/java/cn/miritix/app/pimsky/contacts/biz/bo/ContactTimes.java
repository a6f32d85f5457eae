/*
 * Holds a display name with its contact count, plus a photo id and contact id set after
 * construction.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

/**
 * 联系人联系次数
 */
public class ContactTimes {

    public int mTimes;

    public String mDisplayname;
    
    public String photoID;
    
    public long mContactId;

    public ContactTimes(String desplayname, int times) {
        this.mDisplayname = desplayname;
        this.mTimes = times;
    }

}
