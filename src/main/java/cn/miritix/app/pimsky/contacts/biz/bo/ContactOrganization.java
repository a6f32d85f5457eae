/*
 * Holds a contact's company entry (name, type, position, department, address) and orders entries
 * by the first letter of the company name's pinyin from PinYin.GetChineseSpell.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import android.util.Log;

import cn.miritix.utility.PinYin;

import java.io.Serializable;

/**
 * 联系人公司
 */
public class ContactOrganization implements Serializable, Comparable<ContactOrganization> {
    private static final long serialVersionUID = 1L;

    public long mId;

    public String mName = "";

    public int mTypeid;// 类型

    public String mTypeName = "";

    public String mPosition = "";// 职务

    public String mDepartment;
    
    public String mAddress = "" ;

    public ContactOrganization() {
        mId = -1;

    }

    public ContactOrganization(long id, String name, String type, String poss, int typeid) {
        // A null name becomes two spaces and forces id to -1, whatever id was passed. A null
        // position also becomes two spaces, while the type is stored as given.
        if (name == null) {
            name = "  ";
            id = -1;
        }
        if (poss == null) {
            poss = "  ";
        }

        this.mId = id;
        this.mName = name;
        this.mTypeName = type;
        this.mPosition = poss;
        this.mTypeid = typeid;
    }

    public ContactOrganization(long id, String name, String type, String poss, int typeid, String mAddress) {
        if (name == null) {
            name = "  ";
            id = -1;
        }
        if (poss == null) {
            poss = "  ";
        }

        this.mId = id;
        this.mName = name;
        this.mTypeName = type;
        this.mPosition = poss;
        this.mTypeid = typeid;
        this.mAddress = mAddress;
    }

    @Override
    public int compareTo(ContactOrganization another) {
        // Despite the variable names, this entry's letter is compared against the other's, which
        // gives ascending order. Each comparison also logs this name under the tag "orgsort".
        String org1 = another.mName;
        String org2 = this.mName;
        Log.i("orgsort", this.mName);
        int result = getFirstCharacter(org2).compareTo(getFirstCharacter(org1));
        return result;
    }

    public Character getFirstCharacter(String str) {
    	String pinyin = PinYin.GetChineseSpell(str);
        return pinyin.substring(0, 1).charAt(0);
    }
}
