/*
 * Gives UI code one static entry point for call-log and SMS work: reading and filtering call and
 * message records, inserting, deleting, marking them read or locked, and building selection lists.
 * Every method hands its arguments unchanged to the same-named static method of CallLogService and
 * returns whatever that method returns, so results and error behaviour all come from the service.
 * The class declares no fields, so calls share no state here and may be made in any order. Callers
 * that receive a Cursor get the service's cursor object directly.
 */
package cn.miritix.app.pimsky.contacts.biz.action;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.miritix.app.pimsky.contacts.biz.bo.CallLogBean;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.SMSBean;
import cn.miritix.app.pimsky.contacts.biz.bo.SelectItemInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;
import cn.miritix.app.pimsky.contacts.biz.service.CallLogService;

import java.util.ArrayList;
import java.util.List;

public class CallLogAction {
	public static void insertCallLogInfo(Context p_context,
			CallLogBean p_CallLogInfo) {
		CallLogService.insertCallLogInfo(p_context, p_CallLogInfo);
	}

	/**
	 * maxid is passed through untouched; how it bounds the returned list is decided by
	 * CallLogService.getCallLogs.
	 */
	public static ArrayList<CallLogBean> getCallLogs(Context mContext, long maxid) {
		return CallLogService.getCallLogs(mContext, maxid);
	}

	public static long GetStartday(Context context, int month, int day) {
		return CallLogService.GetStartday(context, month, day);
	}

	/**
	 * All six int arguments and the long time go to CallLogService.getAllSmsLog in the order they
	 * arrive, so swapping two int arguments at a call site still compiles but changes what the
	 * service is asked for.
	 */
	public static Cursor getAllSmsLog(Context context, int starttype, int type,
			int dismiss, int order, int dateFilterType, long time) {
		return CallLogService.getAllSmsLog(context, starttype, type, dismiss,
				order, dateFilterType, time);
	}

	/**
	 * The incoming, outgoing and missed flags, offset, time and the key/value pair are forwarded
	 * by position; the flags and offset are all int, so argument order at call sites matters.
	 */
	public static Cursor getAllCallLogCursor(Context mContext,
			int incoming, int outgoing, int missed, int offset, long time,
			String key, String value) {
		return CallLogService.getAllCallLogCursor(mContext, incoming,
				outgoing, missed, offset, time, key, value);
	}

	public static Cursor getSmsData(Context context, long maxid) {
		return CallLogService.getSmsData(context, maxid);
	}

	public static Cursor getCallsData(Context context, long maxid) {
		return CallLogService.getCallsData(context, maxid);
	}

	public static Cursor getCallLogBySelection(Context mContext,
			String sValue, String direction) {
		return CallLogService.getCallLogBySelection(mContext, sValue, direction);
	}

	public static Cursor getSmsLogByName(Context context, int box, int order,
			String direction) {
		return CallLogService.getSmsLogByName(context, box, order, direction);
	}

	public static Cursor getSmsLogByNumber(Context context, int i, int order,
			String direction) {
		return CallLogService.getSmsLogByNumber(context, i, order, direction);
	}

	/**
	 * Returns the service's int result unchanged, so callers can read the outcome of the delete
	 * from it.
	 */
	public static int deleteCalllog(Context mContext, long id) {
		return CallLogService.deleteCalllog(mContext, id);
	}

	public static void updateCalllogName(Context mContext, String name, long id) {
		CallLogService.updateCalllogName(mContext, name, id);
	}

	/**
	 * This overload takes a record id and returns the service's int; the String overload further
	 * down deletes by number and returns nothing.
	 */
	public static int deleteSmsLog(Context mContext, long id) {
		return CallLogService.deleteSmsLog(mContext, id);
	}

	public static void deleteSms(Context mContext, long _id) {
		CallLogService.deleteSms(mContext, _id);
	}

	public static void updateSmsType(Context context, long _id, int type) {
		CallLogService.updateSmsType(context, _id, type);
	}

	/**
	 * Of the three SMS insert variants only this queued one returns a value, the Uri from the
	 * service; the failed and sent variants below return void.
	 */
	public static Uri insertToQueuedSMS(Context mContext, String address,
			String body) {
		return CallLogService.insertToQueuedSMS(mContext, address, body);
	}

	public static void insertToFailedSMS(Context mContext, String address,
			String body) {
		CallLogService.insertToFailedSMS(mContext, address, body);

	}

	public static void insertToSendSMS(Context mContext, String address,
			String body) {
		CallLogService.insertToSendSMS(mContext, address, body);
	}

	public static void insertSMS(Context p_context, SMSBean p_SMSInfo) {
		CallLogService.insertSMS(p_context, p_SMSInfo);
	}

	public static ArrayList<SMSBean> getSMSs(Context mContext, long maxid) {
		return CallLogService.getSMSs(mContext, maxid);
	}

	public static ArrayList<SelectItemInfo> getSimpleCall(Context context,
			int max) {
		return CallLogService.getSimpleCall(context, max);
	}

	public static ArrayList<SelectItemInfo> getSimpleSMS(Context context,
			int max) {
		return CallLogService.getSimpleSMS(context, max);
	}

	/**
	 * The list reference is passed straight through; this method neither copies nor checks it, so
	 * null or empty handling belongs to the service.
	 */
	public static void setSMSreaded(Context context, List<TypeMember> numbers) {

		CallLogService.setSMSreaded(context, numbers);
	}

	/**
	 * Overloads deleteSmsLog(Context, long): passing a String routes to the number-based delete,
	 * which returns no count.
	 */
	public static void deleteSmsLog(Context p_context, String number) {
		CallLogService.deleteSmsLog(p_context, number);
	}

	public static void deleteCalllogs(Context p_context, String number) {
		CallLogService.deleteCalllogs(p_context, number);

	}

	/**
	 * Returns the service's String array as is; getUnreadCalllogNumber below does the same for
	 * call logs.
	 */
	public static String[] getUnreadSmsNumber(Context context) {
		return CallLogService.getUnreadSmsNumber(context);
	}

	public static String[] getUnreadCalllogNumber(Context context) {
		return CallLogService.getUnreadCalllogNumber(context);
	}

	public static void setCalllogReaded(Context p_context,
			List<TypeMember> oldnumber) {
		CallLogService.setCalllogReaded(p_context, oldnumber);
	}

	public static List<CallLogInfo> getSmsDataByNumber(Context context,
			String p_number) {
		return CallLogService.getSmsDataByNumber(context, p_number);
	}

	public static List<CallLogInfo> getCalllogByNumber(Context context,
			String number) {
		return CallLogService.getCalllogByNumber(context, number);
	}

	/**
	 * Unlike getCalllogByNumber, this routes to the service's like-number lookup; both return the
	 * service's list unchanged.
	 */
	public static List<CallLogInfo> getCalllogByLikeNumber(Context p_context,
			String number) {
		return CallLogService.getCalllogByLikeNumber(p_context, number);
	}

	public static void setSMSLock(Context context, long _id, int locked) {
		CallLogService.setSMSLock(context, _id, locked);
	}
}
