package cn.miritix.app.pimsky.contacts.pi.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.bo.CallLogBean;
import cn.miritix.app.pimsky.contacts.biz.bo.SelectItemInfo;
import cn.miritix.utility.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 通话记录
 * 
 */
public class CallLogHelper {
	private static final String LOG_FLAG = "CallLogHelper";
	/**
	 * 插入一条新的通话记录
	 * @param context 上下文
	 * @param info 通话记录数据对象
	 */
	public static void insertCallLogInfo(Context context, CallLogBean info) {
		try {
			ContentResolver resolver = context.getContentResolver();
			final String NEW_NUMBER = "new";// 通话是否已读
			final String NEW_NUM_TYPE = "numbertype";// 联系人的号码的标签类型
			final String NEW_NUM_LABEL = "numberlabel";// 联系人的号码的标签类型名
			final String NEW_NAME = "name";// 联系人的名字
			final String NUMBER = "number";// 电话号码
			final String DATE = "date";// 通话时间
			final String DURATION = "duration";// 通话时长
			final String TYPE = "type";// 通话类型，删除记录时区分通话类型会提供正确的删除结果
			// 存储通话记录的时间格式是自1970年1月1日起到现在的毫秒数
			ContentValues cv = new ContentValues();
			if (!Tools.strIsEmpty(info.mNumber)) {
				cv.put(NUMBER, info.mNumber);
			}
			if (info.mDate != -1L) {
				cv.put(DATE, Long.valueOf(info.mDate));
			}
			if (info.mDuration != -1L) {
				cv.put(DURATION, Long.valueOf(info.mDuration));
			}
			if (info.mType != -1) {
				cv.put(TYPE, Integer.valueOf(info.mType));
			}
			if (info.mNew != -1) {
				cv.put(NEW_NUMBER, Integer.valueOf(info.mNew));
			}
			if (!Tools.strIsEmpty(info.mName)) {
				cv.put(NEW_NAME, info.getmName());
			}
			if (info.mPhoneType != -1) {
				cv.put(NEW_NUM_TYPE, Integer.valueOf(info.mPhoneType));
			}
			if (!Tools.strIsEmpty(info.mTypeName)) {
				cv.put(NEW_NUM_LABEL, info.getmTypeName());
			}
			Uri u = resolver.insert(CallLog.Calls.CONTENT_URI, cv);
			Log.i("Test", u.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * 通过呼叫/接听时间来获取最后一次呼叫/接听的时间
	 * @param context 上下文
	 * @param name 联系人姓名
	 * @return 返回用户 最后一次 呼叫/接听的时间
	 */
	public static String getContactLastlyConnectionByName(Context context,
			String name) {
		Cursor c = null;
		try {
			Uri uri = android.provider.CallLog.Calls.CONTENT_URI;
			String[] projection = new String[] { CallLog.Calls.DATE };
			String sortOrder = android.provider.CallLog.Calls.DATE + " desc";
			String where = android.provider.CallLog.Calls.CACHED_NAME + "=?";

			ContentResolver resolver = context.getContentResolver();
			c = resolver.query(uri, projection, where,
					new String[] { String.valueOf(name) }, sortOrder);
			// An empty cursor means the name has no call log entries; the method returns null
			// before it reads any row.
			if (c == null || c.getCount() == 0)
				return null;

			c.moveToFirst();
			// The date column is read as text and parsed back to a long, so a value that will not
			// parse ends in the catch and returns null.
			Date d = new Date(Long.parseLong(c.getString(0)));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String t = sdf.format(d);
			return t;
		} catch (Exception ex) {
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	/**
	 * 获取通话与消息最新一条通信记录的时间
	 * @param context 上下文
	 * @param incoming 为1时查询通话记录
	 * @param outgoing 为1时查询短信记录
	 * @return 当前起始日期
	 */
	public static long GetStartday(Context context, int incoming, int outgoing) {
		long startDate = 0;
		if (incoming == 0 && outgoing == 0) {
			return startDate;
		}
		Uri callUri = CallLog.Calls.CONTENT_URI;
		Uri msgUri = Uri.parse("content://sms");
		ContentResolver resolver = context.getContentResolver();
		Cursor call_cursor = null;
		Cursor msg_cursor = null;
		// " limit 1" rides on the sort order so the provider returns only the newest row. The SMS
		// query reuses the call log DATE constant, which resolves to the same "date" column name.
		String call_par = android.provider.CallLog.Calls.DATE + " desc limit 1";
		String[] call_proj = new String[] { android.provider.CallLog.Calls.DATE };
		String msg_par = android.provider.CallLog.Calls.DATE + " desc limit 1";
		String[] msg_proj = new String[] { android.provider.CallLog.Calls.DATE };
		long msgdate = 0;
		long calldate = 0;
		try {
			if (incoming == 1) {
				call_cursor = resolver.query(callUri, call_proj, null, null,
						call_par);
				if (call_cursor != null && call_cursor.getCount() > 0) {
					call_cursor.moveToFirst();
					calldate = call_cursor.getLong(0);
				}
			}
			if (outgoing == 1) {
				msg_cursor = resolver.query(msgUri, msg_proj, null, null,
						msg_par);
				if (msg_cursor != null && msg_cursor.getCount() > 0) {
					msg_cursor.moveToFirst();
					msgdate = msg_cursor.getLong(0);
				}
			}
			if (msgdate > calldate) {
				startDate = msgdate;
			} else {
				startDate = calldate;
			}
		} catch (Exception ex) {
			Log.e(LOG_FLAG,"GetStartday() ==> " +  ex.toString());
		} finally {
			// Both cursors are closed independently of which queries ran. Errors on close are
			// ignored so the computed date is still returned.
			try {
				if (call_cursor != null) {
					call_cursor.close();
				}
				if (msg_cursor != null) {
					msg_cursor.close();
				}
			} catch (Exception e) {
			}
		}
		return startDate;
	}
	/**
	 * 获取一段通信时间内的消息记录
	 * @param context 上下文
	 * @param outbox 发送
	 * @param inbox 接收
	 * @param favorite 仅查询锁定的消息
	 * @param failed 发送失败
	 * @param limit 偏移量
	 * @param date 起始时间
	 * @return 消息记录Cursor
	 */
	public static Cursor getAllSmsLog(Context context, int outbox, int inbox,
			int favorite, int failed, int limit, long date) {
		Cursor cursor = null;
		if (outbox == 0 && inbox == 0 && failed == 0 && favorite == 0) {
			return cursor;
		}
		Uri uri = Uri.parse("content://sms");

		String[] projection = new String[] { "_id", "thread_id", "address",
				"person", "date", "type", "body", "locked" };
		try {
			String orderby = "date desc " + "limit -1 " + "offset " + limit;
			String par = "";
			// The SMS type codes follow the provider's standard values: 2 sent, 1 inbox, 5 failed.
			if (outbox == 1) {
				par = par + "type = 2 or ";
			}
			if (inbox == 1) {
				par = par + "type = 1 or ";
			}
			if (failed == 1) {
				par = par + "type = 5 or ";
			}
			String selection = "";
			if (!TextUtils.isEmpty(par)) {
				// Removes the trailing "or " and leaves a space. Example: outbox=1, failed=1 gives
				// "type = 2 or type = 5 ", so the selection becomes "( type = 2 or type = 5 ) and
				// ( date >= D )".
				par = par.substring(0, par.length() - 3);
				selection = "( " + par + ") " + "and " + "( date >= " + date
						+ " )";
				if (favorite == 1) {
					selection += " and (locked = " + favorite + ")";
				}
			} else {
				// With only favorite set, no type filter is applied, so locked messages of every
				// type from the date onward match.
				selection = "( date >= " + date + " )";
				if (favorite == 1) {
					selection += " and (locked = " + favorite + ")";
				}
			}
			cursor = context.getContentResolver().query(uri, projection,
					selection, null, orderby);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cursor;
	}
	/**
	 * 获取指定通信时间段之后的所有通话记录
	 * @param startTime 起始记录时间
	 */
	public static Cursor getCallLogs(Context context, long startTime) {
		Cursor csr = null;
		String[] projection = new String[] { "number",// 电话号码
				"date",// 通话时间
				"duration",// 时长
				"type", "new",// 是否未读
				"name",// 姓名
				"numbertype",// 电话号码类型
				"numberlabel" // 电话号码名称
		};
		try {
			String where = "date >= " + startTime;
			String sortOrder = android.provider.CallLog.Calls.DATE + " desc";

			csr = context.getContentResolver().query(
					android.provider.CallLog.Calls.CONTENT_URI, projection,
					where, null, sortOrder);
		} catch (Exception ex) {
		}
		return csr;
	}
	/**
	 * 查询所有通话记录
	 * @param context 上下文
	 * @param incoming 呼入
	 * @param outgoing 呼出
	 * @param missed 未接来电
	 * @param limit 偏移量
	 * @param startTime 起始记录时间
	 * @param columnName 查询字段
	 * @param selectionArg 查询字段值
	 * @return 记录游标
	 */
	public static Cursor getAllCallLogCursor(Context context, int incoming, int outgoing, int missed, int limit, long startTime, String columnName, String selectionArg) {
		Cursor cursor = null;
		if (incoming == 0 && outgoing == 0 && missed == 0) {
			return cursor;
		}
		Uri uri = CallLog.Calls.CONTENT_URI;
		String[] projection = new String[] { "_id", "number", "date",
				"duration", "type", "new", "name", "numbertype" ,  "numberlabel" };
		try {
			String orderby = "date desc limit -1 offset " + limit;
			StringBuffer select_sb = new StringBuffer();
			String[] selectionArgs = null;
			String param = "";
			if (incoming == 1) {
				param += "type= 1 or ";
			}
			if (outgoing == 1) {
				param += "type= 2 or ";
			}
			if (missed == 1) {
				param += "type= 3 or ";
			}
			// Flags set to values other than 0 or 1 pass the first check but add no condition;
			// this check returns null in that case.
			if (TextUtils.isEmpty(param)) {
				return cursor;
			}
			param = param.substring(0, param.length() - 3);
			select_sb.append("(").append(param).append(")");
			// -1 is the marker for "no lower date bound".
			if (startTime != -1L){
				select_sb.append(" and ( ").append(CallLog.Calls.DATE).append(">=").append(startTime).append(" )");
			}
			// The column name is inserted into the SQL as given and only the value is bound. An
			// empty name or value drops the whole condition.
			if (null != columnName && !TextUtils.isEmpty(columnName) && null != selectionArg && !TextUtils.isEmpty(selectionArg) ) {
				select_sb.append(" and ( ").append(columnName).append("=?)");
				selectionArgs = new String[] { selectionArg };
			}
			cursor = context.getContentResolver().query(uri, projection,
					select_sb.toString(), selectionArgs, orderby);
		}
		catch (Exception ex) {
			Log.e(LOG_FLAG, "getAllCallLogCursor == >" + ex.toString());
		}
		return cursor;
	}
	
	/**
	 * Works like getAllCallLogCursor but matches the column as a substring. The value is wrapped
	 * in % wildcards and compared with LIKE, so "138" matches any number containing 138. Errors
	 * are logged under the getAllCallLogCursor label.
	 */
	public static Cursor getLikeCallLogCursor(Context context, int incoming, int outgoing, int missed, int limit, long startTime, String columnName, String selectionArg) {
		Cursor cursor = null;
		if (incoming == 0 && outgoing == 0 && missed == 0) {
			return cursor;
		}
		Uri uri = CallLog.Calls.CONTENT_URI;
		String[] projection = new String[] { "_id", "number", "date",
				"duration", "type", "new", "name", "numbertype" ,  "numberlabel" };
		try {
			String orderby = "date desc limit -1 offset " + limit;
			StringBuffer select_sb = new StringBuffer();
			String[] selectionArgs = null;
			String param = "";
			if (incoming == 1) {
				param += "type= 1 or ";
			}
			if (outgoing == 1) {
				param += "type= 2 or ";
			}
			if (missed == 1) {
				param += "type= 3 or ";
			}
			if (TextUtils.isEmpty(param)) {
				return cursor;
			}
			param = param.substring(0, param.length() - 3);
			select_sb.append("(").append(param).append(")");
			if (startTime != -1){
				select_sb.append(" and ( ").append(CallLog.Calls.DATE).append(">=").append(startTime).append(" )");
			}
			if (null != columnName && !TextUtils.isEmpty(columnName) && null != selectionArg && !TextUtils.isEmpty(selectionArg) ) {
				select_sb.append(" and ").append(columnName).append(" like ?");
				selectionArgs = new String[] { "%" + selectionArg + "%" };
			}
			cursor = context.getContentResolver().query(uri, projection,
					select_sb.toString(), selectionArgs, orderby);
		}
		catch (Exception ex) {
			Log.e(LOG_FLAG, "getAllCallLogCursor == >" + ex.toString());
		}
		return cursor;
	}
	/**
	 * 查询所有指定 ID 之后的通信记录
	 * @param context 上下文
	 * @param maxId 起始ID
	 * @return 消息记录游标
	 */
	public static Cursor getSmsData(Context context, long maxId) {
		Uri uri = Uri.parse("content://sms");
		String[] projection = new String[] { "_id", "thread_id", "address",
				"person", "date", "type"  , "body" };
		String selection = "_id > " + maxId;
		String sortOrder = " date desc";
		return context.getContentResolver().query(uri, projection, selection, null, sortOrder);
	}
	/**
	 * 查询所有指定 ID 之后的通话记录
	 * @param context 上下文
	 * @param maxId 起始ID
	 * @return 通话记录游标
	 */
	public static Cursor getCallsData(Context context, long maxId) {
		Uri uri = CallLog.Calls.CONTENT_URI;
		String[] projection = new String[] { "_id", "number", "date",
				"duration", "type" , "new" , "name" , "numbertype" , "numberlabel" };
		String selection = "_id > " + maxId;
		String sortOrder =  android.provider.CallLog.Calls.DATE + " desc";
		return context.getContentResolver().query(uri, projection, selection, null, sortOrder);
	}
	/**
	 * 根据选择器查询对应的通话记录
	 * @param context 上下文
	 * @param selectionName 选择器中的key
	 * @param selectionValue 选择器中的value
	 * @return 通话记录游标
	 */
	public static Cursor getCallLogBySelection(Context context, String selectionName, String selectionValue) {
		Uri uri = CallLog.Calls.CONTENT_URI;
		String[] projection = new String[] { "_id", "number", "date",
				"duration", "type", "new", "name","numbertype" ,  "numberlabel" };
		String sortOrder = android.provider.CallLog.Calls.DATE + " desc";
		String selection = selectionName + " = ?";
		Cursor cursor = context.getContentResolver().query(uri, projection, selection,
				new String[] { String.valueOf(selectionValue) }, sortOrder);
		return cursor;
	}
	/**
	 * 根据姓名查找通信记录
	 * @param context 上下文
	 * @param incoming 接收
	 * @param outgoing 发送
	 * @param name 姓名
	 * @return 消息记录Cursor
	 */
	public static Cursor getSmsLogByName(Context context, int incoming,
			int outgoing, String name) {
		Uri smsPhoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] smsound_projection = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER };
		String smsound_selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + "=?";
		// 获取指定姓名的所有号码
		Cursor smsound_cursor = null;
		Uri smsUri = Uri.parse("content://sms");
		String[] projection = new String[] { "_id", "thread_id", "address",
				"person", "date", "type", "body" , "locked" };
		String par = "";
		ArrayList<String> selectionArgs = new ArrayList<String>();
		String orderby = "date desc";
		String selection = "";
		try {
			smsound_cursor = context.getContentResolver().query(smsPhoneUri, smsound_projection,
					smsound_selection, new String[] { String.valueOf(name) }, null);
			if (smsound_cursor == null || smsound_cursor.getCount() == 0) {
				return null;
			}
			// The array is sized from the row count before iteration, so each row fills exactly
			// one slot.
			String numbers [] = new String[smsound_cursor.getCount()];
			int i = 0;
			while (smsound_cursor.moveToNext()) {
				String number = smsound_cursor.getString(0);
				numbers[i] = number;
				i ++;
			}
			smsound_cursor.close();
			for(String number : numbers) {
				// Only numbers that PhoneNumberUtils accepts as global phone numbers add a LIKE
				// clause and a bound "%number%" argument, keeping clauses and arguments paired in
				// order.
				if ( PhoneNumberUtils.isGlobalPhoneNumber(number) ) {
					par += "address like ? or ";
					selectionArgs.add("%" + number + "%");
				}
			}
			// Removes the trailing "or " before the clauses are wrapped. Example: two numbers give
			// "(address like ? or address like ? ) and ( type = 6 or type = 1)".
			par = par.substring(0, par.length() - 3);
			selection += "(" + par + ")";
			selection += " and ( type = 6";
			if (incoming == 1) {
				selection += " or type = 1";
			}
			if (outgoing == 1) {
				selection += " or type = 2";
			}
			selection += ")";
			Cursor cursor = context.getContentResolver().query(smsUri,
					projection, selection, selectionArgs.toArray(new String[0]), orderby);
			return cursor;
		}
		catch (Exception ex) {
			Log.e(LOG_FLAG, "getSmsLogByName" + ex.toString());
		}
		finally {
			if (smsound_cursor != null) {
				try {
					smsound_cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}
	/**
	 * 查询指定号码的消息记录
	 * @param context 上下文
	 * @param incoming 接收
	 * @param outgoing 发送
	 * @param address 短信的电话号码
	 * @return 消息记录Cursor
	 */
	public static Cursor getSmsLogByNumber(Context context, int incoming, int outgoing, String address) {
		Uri smsUri = Uri.parse("content://sms");
		String[] projection = new String[] { "_id", "thread_id", "address",
				"person", "date", "type", "body" , "locked"};
		String orderby = "date desc";
		String selection = "";
		selection += "address = ?";
		selection += " and ( type = 6";
		if (incoming == 1) {
			selection += " or type = 1";
		}
		if (outgoing == 1) {
			selection += " or type = 2";
		}
		selection += ")";
		return context.getContentResolver().query(smsUri,
				projection, selection, new String[] { String.valueOf(address) }, orderby);
	}

	/**
	 * Returns the number of rows the provider deleted, usually 0 or 1 for a single _id. It returns
	 * -1 only when the delete throws.
	 */
	public static int deleteCalllog(Context context, long id) {
		int flag = -1;
		try {
			flag = context.getContentResolver().delete(
					android.provider.CallLog.Calls.CONTENT_URI, "_id=" + id,
					null);
		}
		catch (Exception ex) {
			Log.e(LOG_FLAG, "deleteCalllog() == > " + ex.toString());
		}
		return flag;
	}
	/**
	 * 修改记录姓名
	 * @param context
	 * @param name
	 * @param id
	 */
	public static void updateCalllogName(Context context, String name , long id) {
		ContentValues val = new ContentValues();
		Uri uri = CallLog.Calls.CONTENT_URI;
		try {
			val.put(CallLog.Calls.CACHED_NAME, name);
			String where = "_id=" + id;
			context.getContentResolver().update(uri, val, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes one SMS by _id. It returns the provider's deleted-row count, or -1 if the call
	 * throws.
	 */
	public static int deleteSmsLog(Context context, long id) {
		int flag = -1;
		String url = "content://sms";
		try {
			String where = "_id" + " = " + id;
			flag = context.getContentResolver().delete(Uri.parse(url), where,
					null);
		}
		catch (Exception ex) {
			Log.e(LOG_FLAG, "deleteSmsLog() == > " + ex.toString());
		}
		return flag;
	}
	/**
	 * 获取最近 count 条最新通话记录
	 * @param context 上下文
	 * @param count 使用 count 条记录
	 * @return list基本对象集合
	 */
	public static ArrayList<SelectItemInfo> getSimpleCall(Context context,
			int count) {
		Uri uri = android.provider.CallLog.Calls.CONTENT_URI;
		String[] projction = new String[] { CallLog.Calls.NUMBER,
				CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME, CallLog.Calls._ID };
		String sortOrder = android.provider.CallLog.Calls.DATE + " desc limit "
				+ count + " offset 0";
		// 借助 selection 拼出按号码分组的语句
		String selection = android.provider.CallLog.Calls.NUMBER + " != '' ) group by ( "
				+ CallLog.Calls.NUMBER;
		Cursor c = null;
		ContentResolver resolver = context.getContentResolver();
		ArrayList<SelectItemInfo> infoList = new ArrayList<SelectItemInfo>();
		try {
			c = resolver.query(uri, projction, selection, null, sortOrder);
			if (c == null || c.getCount() <= 0) {
				return infoList;
			}
			while (c.moveToNext()) {
				String number = c.getString(0);
				String name = c.getString(2);
				if (name == null) {
					name = number;
				}
				SelectItemInfo info = new SelectItemInfo(c.getLong(3), name,
						number, c.getLong(1));
				infoList.add(info);
			}
			c.close();
		}
		catch (Exception ex) {
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
				}
			}
		}
		return infoList;
	}
	/**
	 * 根据电话号码删除指定的一组通信记录
	 */
	public static void deleteSmsLog(Context context, String number) {
		String url = "content://sms";
		try {
			String where = "address=?";
			context.getContentResolver().delete(Uri.parse(url), where,
					new String[] { String.valueOf(number) });
		} catch (Exception e) {
		}
	}
	/**
	 * 根据电话号码删除指定的一组通话记录
	 */
	public static void deleteCalllogs(Context context, String number) {
		Uri uri = android.provider.CallLog.Calls.CONTENT_URI;
		try {
			String where = CallLog.Calls.NUMBER + "=?";
			context.getContentResolver().delete(uri, where,
					new String[] { String.valueOf(number) });
		} catch (Exception ex) {
		}
	}
	/**
	 * 获取收件箱中未读信息的电话号码
	 * @return 未读信息的电话号码，没有时返回 null
	 */
	public static String[] getUnreadSmsNumber(Context context) {
		Cursor smsCur = null;
		String [] addresses = null;
		try {
			String [] projection = new String []{"address"};
			String selection = "read=0";
			smsCur = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
					projection, selection, null, null);
			if (smsCur!= null) {
				int count = smsCur.getCount();
				if (count > 0) {
					addresses = new String [count];
					int index = 0;
					// The index check keeps writes inside the array sized from getCount.
					while(smsCur.moveToNext() && index < count) {
						String address = smsCur.getString(0);
						addresses[index] = address;
						index++;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (smsCur != null) {
				smsCur.close();
			}
		}
		return addresses;
	}
	
	/**
	 * Collects numbers of missed calls still flagged new, and only those with a non-empty cached
	 * name. As with the SMS version, repeats are kept and null means none.
	 */
	public static String [] getUnreadCalllogNumber(Context context) {
		Cursor calllogCur = null;
		String [] addresses = null;
		try {
			String [] projection = new String []{"number"};
			String selection = "name!=''" + " AND " + "new" + "=1 AND " + "type" + "="
					+ android.provider.CallLog.Calls.MISSED_TYPE;
			calllogCur = context.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI,
					projection, selection, null, null);
			if (calllogCur!= null) {
				int count = calllogCur.getCount();
				if (count > 0) {
					addresses = new String [count];
					int index = 0;
					while(calllogCur.moveToNext() && index < count) {
						String address = calllogCur.getString(0);
						addresses[index] = address;
						index++;
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (calllogCur != null) {
				calllogCur.close();
			}
		}
		return addresses;
	}
	
	/**
	 * 将未接来电标记为已读，address 为附加的查询条件
	 */
	public static void setCalllogReaded(Context context, String address) {
		Uri calllogUri = CallLog.Calls.CONTENT_URI;
		String selection = CallLog.Calls.NEW + "=1 AND " + CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE ;
		if ( address != null ) {
			selection = selection + " AND ( " + address + ")";
		}
		try {
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.NEW, 0);
			context.getContentResolver().update(calllogUri, values, selection, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
