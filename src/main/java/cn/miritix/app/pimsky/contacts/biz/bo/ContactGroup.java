/*
 * Serializable holder for a contact group with its table row id, group id, name and system group
 * id. Both constructors set _id to -1, and getName replaces a missing name with a single space.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.io.Serializable;

/**
 * 联系人分组
 */
public class ContactGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    public long _id;//数据库表中id

    public long mId;//分组id

    public String mName;//名称

    public String mSys_id;//系统组 id

    @Override
    public String toString() {
        return "ContactGroup [_id=" + _id + ", mId=" + mId + ", mName=" + mName + ", mSys_id=" + mSys_id
            + "]";
    }

    public ContactGroup(long id, String name) {
        this.mId = id;
        this.mName = name;
        this._id = -1;
    }

    public ContactGroup() {
        _id = -1;
    }

    public String getName() {
        // A null or empty mName gives " ", so this never returns null.
        String name = " ";
        if (mName != null && !"".equals(mName)) {
            name = mName;
        }
        return name;

    }

    /**
     * @return the mId
     */
    public long getmId() {
        return mId;
    }

    /**
     * @param mId the mId to set
     */
    public void setmId(long mId) {
        this.mId = mId;
    }

}
