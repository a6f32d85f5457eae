/*
 * Holds one postal address of a contact. The full constructor replaces missing parts with a single
 * space, and toString joins street, province and postcode into one display string.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 联系人地址
 */
public class ContactAddress implements Serializable {
    private static final long serialVersionUID = 1L;

    public long _id;

    public int mTypeid;// 地址的类型 如家庭工作地址

    public String mTypeName;// 地址自定义

    public String mPostcode;// 邮编

    public String mProvince; // 省份

    public String mCity;// 城镇

    public String mStreet; // 街道及详细地址

    public ContactAddress(int typeid, String addressnumber, String country, String city, String street) {
        // A null or empty postcode, province or city becomes " ", but the street becomes " " only
        // when it is null, so an empty street stays "".
        if (addressnumber == null || "".equals(addressnumber)) {
            addressnumber = " ";
        }
        if (country == null || "".equals(country)) {
            country = " ";
        }
        if (city == null || "".equals(city)) {
            city = " ";
        }
        if (street == null) {
            street = " ";
        }
        this.mPostcode = addressnumber;
        this.mProvince = country;
        this.mCity = city;
        this.mStreet = street;
        this.mTypeid = typeid;
        _id = -1;

    }

    public ContactAddress() {
        _id = -1;

    }

    @Override
    public String toString() {
        // City and type are left out, and the parts are joined with no separator; for example
        // street "A", province " " and postcode "10" give "A 10".
        StringBuilder address = new StringBuilder();
        if (mStreet != null && mStreet.length() != 0) {
            address.append(mStreet);
        }
        if (mProvince != null && mProvince.length() != 0) {
            address.append(mProvince);
        }

        if (mPostcode != null && mPostcode.length() != 0) {
            address.append(mPostcode);
        }

        String addressStr = address.toString();
        if (!TextUtils.isEmpty(addressStr)) {
            addressStr = addressStr.trim();
        }
        return addressStr;
    }

}
