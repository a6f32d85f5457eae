/*
 * Carries one call-log record and renders it as a self-closing CALLLOG XML element through
 * toString. The name and type-name setters store text escaped by Tools.formatXml and the getters
 * undo it with Tools.reFormatxml, so toXmlData writes those two fields without escaping them
 * again.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import cn.miritix.utility.Tools;

/**
 * 通话记录类
 */
public class CallLogBean {

    /**
     * Numeric fields start at -1 and strings at a single space, so an unfilled record still
     * produces every attribute.
     */
    public int mNew = -1;//新记录标记

    public int mType = -1;//类型

    public long mDate = -1;//时间

    public long mDuration = -1;//通话时长

    public int mPhoneType = -1;//号码类型

    public String mNumber = " ";//号码

    public String mName = " ";//姓名

    public String mTypeName = " ";//类型名称

    @Override
    public String toString() {
        return toXmlData(this);
    }

    private static String toXmlData(CallLogBean calllog) {
        StringBuffer sb = new StringBuffer();
        sb.append("<CALLLOG");
        // mNumber is written as stored, with no escaping.
        sb.append(" number=\"").append(calllog.mNumber).append("\"");
        sb.append(" date=\"").append(calllog.mDate).append("\"");
        sb.append(" duration=\"").append(calllog.mDuration).append("\"");
        sb.append(" type=\"").append(calllog.mType).append("\"");
        sb.append(" new=\"").append(calllog.mNew).append("\"");
        sb.append(" name=\"").append(calllog.mName).append("\"");
        sb.append(" phonetype=\"").append(calllog.mPhoneType).append("\"");
        sb.append(" typename=\"").append(calllog.mTypeName).append("\"");
        sb.append(" />");

        return sb.toString();
    }

    public String getmName() {
        // An empty name comes back as "" and is not passed to reFormatxml.
        return Tools.strIsEmpty(mName) ? "" : Tools.reFormatxml(mName);
    }

    public void setmName(String mName) {
        if (Tools.strIsEmpty(mName)) {
            this.mName = "";
        } else {
            this.mName = Tools.formatXml(mName);
        }
    }

    public String getmTypeName() {
        return Tools.reFormatxml(mTypeName);
    }

    public void setmTypeName(String mTypeName) {
        this.mTypeName = Tools.formatXml(mTypeName);
    }

}
