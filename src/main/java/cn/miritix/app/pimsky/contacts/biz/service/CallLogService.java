/*
 * A static layer over CallLogHelper and SmsHelper for call-log and SMS data. Most methods forward
 * their arguments unchanged. Four methods read a helper cursor into bean lists by fixed column
 * index. Two build OR-joined equality WHERE clauses that mark SMS or calls as read. The
 * cursor-reading methods close the cursor in finally, swallow every exception, and return null for
 * no rows or on error, so callers must check for null rather than for an empty list. Their column
 * indexes depend on the helper's projection order, and both must change together.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.miritix.app.pimsky.contacts.biz.bo.CallLogBean;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.SMSBean;
import cn.miritix.app.pimsky.contacts.biz.bo.SelectItemInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;
import cn.miritix.app.pimsky.contacts.pi.dao.CallLogHelper;
import cn.miritix.app.pimsky.contacts.pi.dao.SmsHelper;

import java.util.ArrayList;
import java.util.List;

public class CallLogService {
    public static void insertCallLogInfo(Context context, CallLogBean callLogInfo) {
        CallLogHelper.insertCallLogInfo(context, callLogInfo);
    }

    /**
     * Maps each row to a CallLogBean by position: 0 number, 1 date, 2 duration, 3 type, 4 new, 5
     * name, 6 phone type and 7 label. Which rows are returned for lastOutgoingCallId is decided by
     * CallLogHelper.
     */
    public static ArrayList<CallLogBean> getCallLogs(Context context, long lastOutgoingCallId) {
        Cursor cursor = null;
        try {
            cursor = CallLogHelper.getCallLogs(context, lastOutgoingCallId);
            // A null or empty cursor skips the loop and ends at return null, not at an empty list.
            if (cursor != null && cursor.getCount() > 0) {
                ArrayList<CallLogBean> list = new ArrayList<CallLogBean>();
                while (cursor.moveToNext()) {
                    CallLogBean bean = new CallLogBean();
                    bean.mNumber = cursor.getString(0);
                    bean.mDate = cursor.getLong(1);
                    bean.mDuration = cursor.getLong(2);
                    bean.mType = cursor.getInt(3);
                    bean.mNew = cursor.getInt(4);

                    String name = cursor.getString(5);
                    // An empty name or label is not set, so the bean keeps its own default for
                    // that field.
                    if (!TextUtils.isEmpty(name)) {
                        bean.setmName(name);
                    }
                    bean.mPhoneType = cursor.getInt(6);
                    String phoneLbl = cursor.getString(7);
                    if (!TextUtils.isEmpty(phoneLbl)) {
                        bean.setmTypeName(phoneLbl);
                    }
                    list.add(bean);
                }
                return list;
            }
        } catch (Exception e) {
        } finally {
            // The close is guarded separately so that a failing close cannot escape from the
            // finally block.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e2) {
            }
        }
        return null;
    }

    public static long GetStartday(Context context, int ispre, int charnum) {
        return CallLogHelper.GetStartday(context, ispre, charnum);
    }

    /**
     * This and the other Cursor-returning pass-throughs hand back the helper's cursor unchanged,
     * so the caller owns it and must close it.
     */
    public static Cursor getAllSmsLog(Context context, int istime, int tag, int orderby, int ispre, int charnum,
            long startday) {
        return CallLogHelper.getAllSmsLog(context, istime, tag, orderby, ispre, charnum, startday);
    }

    public static Cursor getAllCallLogCursor(Context context, int istime, int charnum, int orderby, int ispre,
            long startday, String smstime, String searchKey) {
        return CallLogHelper.getAllCallLogCursor(context, istime, charnum, orderby, ispre, startday, smstime, searchKey);
    }

    public static Cursor getSmsData(Context context, long thread_id) {
        return CallLogHelper.getSmsData(context, thread_id);
    }

    public static Cursor getCallsData(Context context, long thread_id) {
        return CallLogHelper.getCallsData(context, thread_id);
    }

    public static Cursor getCallLogBySelection(Context context, String value, String pre) {
        return CallLogHelper.getCallLogBySelection(context, value, pre);
    }

    public static Cursor getSmsLogByName(Context context, int istime, int charnum, String value) {
        return CallLogHelper.getSmsLogByName(context, istime, charnum, value);
    }

    public static Cursor getSmsLogByNumber(Context context, int istime, int charnum, String number) {
        return CallLogHelper.getSmsLogByNumber(context, istime, charnum, number);
    }

    public static int deleteCalllog(Context context, long id) {
        return CallLogHelper.deleteCalllog(context, id);
    }

    public static void updateCalllogName(Context context, String name, long id) {
        CallLogHelper.updateCalllogName(context, name, id);
    }

    public static int deleteSmsLog(Context context, long thread_id) {
        return CallLogHelper.deleteSmsLog(context, thread_id);
    }

    public static void deleteSms(Context context, long id) {
        SmsHelper.deleteSms(context, id);
    }

    public static void updateSmsType(Context context, long id, int type) {
        SmsHelper.updateSmsType(context, id, type);
    }

    public static Uri insertToQueuedSMS(Context context, String msgbody, String address) {
        return SmsHelper.insertToQueuedSMS(context, msgbody, address);
    }

    public static void insertToFailedSMS(Context context, String msgbody, String address) {
        SmsHelper.insertToFailedSMS(context, msgbody, address);
    }

    public static void insertToSendSMS(Context context, String msgbody, String address) {
        SmsHelper.insertToSendSMS(context, msgbody, address);
    }

    public static long insertSMS(Context context, SMSBean msg) {
        return SmsHelper.insertSMS(context, msg);
    }

    public static SMSBean getSmsById(Context context, long id) {
        return SmsHelper.getSmsById(context, id);
    }

    public static ArrayList<SMSBean> getSMSs(Context context, long lastInsertedSMSid) {
        return SmsHelper.getSMSs(context, lastInsertedSMSid);
    }

    public static ArrayList<SelectItemInfo> getSimpleCall(Context context, int type) {
        return CallLogHelper.getSimpleCall(context, type);
    }

    public static ArrayList<SelectItemInfo> getSimpleSMS(Context context, int type) {
        return SmsHelper.getSimpleSMS(context, type);
    }

    /**
     * Builds a clause such as address='123' OR address='456' from the members whose typeid is not
     * -1. A single quote is doubled, so O'1 becomes 'O''1'. A null typeContent becomes the text
     * null. A null or empty list, or one where every typeid is -1, passes null to the helper.
     */
    public static void setSMSreaded(Context mContext, List<TypeMember> list) {
        String whereCol = null;
        StringBuilder sqlStr = null;
        if (list != null && list.size() > 0) {

            for (int i = 0, size = list.size(); i < size; i++) {
                TypeMember member = list.get(i);
                // Members with typeid -1 add nothing to the clause.
                if (member.typeid != -1) {
                    // 转义单引号，防止号码内容破坏SQL条件
                    String content = String.valueOf(member.typeContent).replace("'", "''");
                    if (null == sqlStr) {
                        sqlStr = new StringBuilder();
                        String host = "address";
                        sqlStr.append(host).append("='").append(content).append("'");
                    } else {
                        String host = "address";
                        sqlStr.append(" OR ").append(host).append("='").append(content).append("'");

                    }
                }
            }

        }

        if (sqlStr != null) {
            whereCol = sqlStr.toString();
            SmsHelper.setSMSreaded(mContext, whereCol);

        } else {
            SmsHelper.setSMSreaded(mContext, null);
        }
    }

    public static void deleteSmsLog(Context context, String threadids) {
        CallLogHelper.deleteSmsLog(context, threadids);
    }

    public static void deleteCalllogs(Context context, String callids) {
        CallLogHelper.deleteCalllogs(context, callids);
    }

    public static String[] getUnreadSmsNumber(Context mContext) {

        return CallLogHelper.getUnreadSmsNumber(mContext);
    }

    public static String[] getUnreadCalllogNumber(Context mContext) {

        return CallLogHelper.getUnreadCalllogNumber(mContext);
    }

    /**
     * This does the same as setSMSreaded but matches on the number column and calls
     * CallLogHelper.setCalllogReaded.
     */
    public static void setCalllogReaded(Context mContext, List<TypeMember> list) {
        String whereCol = null;
        StringBuilder sqlStr = null;
        if (list != null && list.size() > 0) {

            for (int i = 0, size = list.size(); i < size; i++) {
                TypeMember member = list.get(i);
                if (member.typeid != -1) {
                    // 转义单引号，防止号码内容破坏SQL条件
                    String content = String.valueOf(member.typeContent).replace("'", "''");
                    if (null == sqlStr) {
                        sqlStr = new StringBuilder();
                        String host = "number";
                        sqlStr.append(host).append("='").append(content).append("'");
                    } else {
                        String host = "number";
                        sqlStr.append(" OR ").append(host).append("='").append(content).append("'");

                    }
                }
            }

        }

        if (sqlStr != null) {
            whereCol = sqlStr.toString();
            CallLogHelper.setCalllogReaded(mContext, whereCol);

        } else {
            CallLogHelper.setCalllogReaded(mContext, null);
        }
    }

    /**
     * Queries with istime=1 and charnum=1, then maps columns by position: 0 id, 1 thread_id, 2
     * number, 4 times, 5 stateType and 6 data. Column 3 is not read.
     */
    public static List<CallLogInfo> getSmsDataByNumber(Context context, String number) {
        Cursor cursor = null;
        try {
            cursor = CallLogHelper.getSmsLogByNumber(context, 1, 1, number);
            if (cursor != null && cursor.getCount() > 0) {
                List<CallLogInfo> list = new ArrayList<CallLogInfo>();
                while (cursor.moveToNext()) {
                    CallLogInfo t = new CallLogInfo();
                    t.id = cursor.getLong(0);
                    t.thread_id = cursor.getLong(1);
                    t.stateType = cursor.getInt(5);
                    t.number = cursor.getString(2);
                    t.times = cursor.getLong(4);
                    t.data = cursor.getString(6);
                    list.add(t);
                }
                return list;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e2) {
            }
        }
        return null;
    }

    /**
     * The helper is called with "number" in the smstime position and the number as searchKey.
     * Columns are mapped as 0 id, 1 number, 2 times, 4 stateType, 6 name, 7 numberType and 8
     * typeName, and each entry gets type 0.
     */
    public static List<CallLogInfo> getCalllogByNumber(Context context, String number) {
        Cursor cursor = null;
        try {
            cursor = CallLogHelper.getAllCallLogCursor(context, 1, 1, 1, 0, -1, "number", number);
            if (cursor != null && cursor.getCount() > 0) {
                List<CallLogInfo> list = new ArrayList<CallLogInfo>();

                CallLogInfo t = null;
                while (cursor.moveToNext()) {
                    t = new CallLogInfo();
                    t.type = 0;
                    t.id = cursor.getLong(0);
                    t.name = cursor.getString(6);
                    t.number = cursor.getString(1);
                    t.stateType = cursor.getInt(4);
                    t.numberType = cursor.getInt(7);
                    t.typeName = cursor.getString(8);
                    t.times = cursor.getLong(2);
                    list.add(t);
                }
                return list;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e2) {
            }
        }
        return null;
    }

    /**
     * This uses the same arguments and column mapping as getCalllogByNumber but queries
     * getLikeCallLogCursor, so that cursor must keep the same projection.
     */
    public static List<CallLogInfo> getCalllogByLikeNumber(Context context, String number) {
        Cursor cursor = null;
        try {
            cursor = CallLogHelper.getLikeCallLogCursor(context, 1, 1, 1, 0, -1, "number", number);
            if (cursor != null && cursor.getCount() > 0) {
                List<CallLogInfo> list = new ArrayList<CallLogInfo>();

                CallLogInfo t = null;
                while (cursor.moveToNext()) {
                    t = new CallLogInfo();
                    t.type = 0;
                    t.id = cursor.getLong(0);
                    t.name = cursor.getString(6);
                    t.number = cursor.getString(1);
                    t.stateType = cursor.getInt(4);
                    t.numberType = cursor.getInt(7);
                    t.typeName = cursor.getString(8);
                    t.times = cursor.getLong(2);
                    list.add(t);
                }
                return list;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e2) {
            }
        }
        return null;
    }

    /**
     * Forwards the lock value unchanged to SmsHelper for the SMS row with this id.
     */
    public static void setSMSLock(Context mContext,long id,int mLock){
        SmsHelper.setSMSLock(mContext, id, mLock);
    }

}
