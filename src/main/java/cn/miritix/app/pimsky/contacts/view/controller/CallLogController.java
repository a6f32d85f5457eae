/*
 * Mostly a static facade that forwards call-log and SMS queries, inserts, deletes and status
 * updates to CallLogAction. Its own logic turns Cursors into CallLogInfo lists (type 0 for calls,
 * type 1 for SMS), resolving names through PimskyController and filtering by the AppConfig
 * mFilterLog flags. sortCallLogs then puts a date-header entry (name "@date", stateType -1) before
 * each day's group. deleteCallLogItem removes one entry from such a grouped list and drops a
 * header left with no entries. Other helpers pull digit runs out of SMS bodies and update a
 * contact's stored contact count and last-contact time.
 */
package cn.miritix.app.pimsky.contacts.view.controller;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.miritix.app.pimsky.contacts.biz.action.CallLogAction;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogBean;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.SMSBean;
import cn.miritix.app.pimsky.contacts.biz.bo.SelectItemInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通话及短信记录业务控制类
 */
public class CallLogController {
	/**
	 * 插入一条通话或信息记录数据
	 * @param context
	 * @param ci(需要保存的通话或短信记录实体Bean)
	 */
	public static void insertCallLogInfo(Context context, CallLogBean ci) {
		CallLogAction.insertCallLogInfo(context, ci);
	}

	/**
	 * 获取当前系统时间减去指定天数的时间戳
	 * @param context
	 * @param calllog
	 * @param msg
	 * @return long
	 */
	public static long GetStartday(Context context,final int calllog,final int msg) {
		return CallLogAction.GetStartday(context, calllog, msg);
	}

	/**
	 * 
	 * Description: 查询短信记录
	 * @param offset
	 * @param times
	 * @return Cursor
	 */
	public static Cursor getAllSmsLog(Context context, 
									  int send, 
									  int inbox, 
									  int favorite, 
									  int fail, 
									  int offset, 
									  long times) {
		return CallLogAction.getAllSmsLog(context, send, inbox, favorite,
				fail, offset, times);
	}

	/**
	 * 
	 * Description: 查询所有通话记录
	 * @return Cursor
	 */
	public static Cursor getAllCallLogCursor(Context context, int incoming,
			int outgoing, int messed, int offset, long times,
			String key, String value) {
		return CallLogAction.getAllCallLogCursor(context, incoming, outgoing,
				messed, offset, times, key, value);
	}

	/**
	 * 获取通话记录数据
	 * 
	 * @param context
	 * @param maxid
	 * @return Cursor
	 */
	public static Cursor getCallsData(Context context, long maxid) {
		return CallLogAction.getCallsData(context, maxid);
	}

	/**
	 * 按条件查询通话记录
	 * 
	 * @param key
	 * @param value
	 * @return Cursor
	 */
	public static Cursor getCallLogBySelection(Context context, String key,
			String value) {
		return CallLogAction.getCallLogBySelection(context, key, value);
	}

	/**
	 * 通过联系人查询短信记录
	 * 
	 * @param context
	 * @param incoming
	 * @param outgoing
	 * @param name
	 * @return Cursor
	 */
	public static Cursor getSmsLogByName(Context context, int incoming,
			int outgoing, String name) {
		return CallLogAction.getSmsLogByName(context, incoming, outgoing, name);
	}

	/**
	 * 通过号码查询短信记录
	 * 
	 * @param context
	 * @param incoming
	 * @param outgoing
	 * @param number
	 * @return Cursor
	 */
	public static Cursor getSmsLogByNumber(Context context, int incoming,
			int outgoing, String number) {
		return CallLogAction.getSmsLogByNumber(context, incoming, outgoing,
				number);
	}

	/**
	 * 删除指定id的通话记录
	 * 
	 * @param context
	 * @param id
	 * @return int
	 */
	public static int deleteCalllog(Context context, long id) {
		return CallLogAction.deleteCalllog(context, id);
	}

	/**
	 * 删除指定id的短信记录
	 * 
	 * @param context
	 * @param id
	 * @return int
	 */
	public static int deleteSmsLog(Context context, long id) {
		return CallLogAction.deleteSmsLog(context, id);
	}

	/**
	 * 更新通话记录中的名字
	 * 
	 * @param context
	 * @param name
	 * @param id
	 * @return void
	 */
	public static void updateCalllogName(Context context, String name, long id) {
		CallLogAction.updateCalllogName(context, name, id);
	}

	/**
	 * 生成短信记录对象列表
	 * 
	 * @param context
	 * @param cursor
	 * @param aname
	 * @param iscontact
	 * @param uflag
	 * @return ArrayList<CallLogInfo>
	 */
	public static ArrayList<CallLogInfo> getSmsLogList(Context context,
			Cursor cursor, String aname, boolean iscontact, boolean uflag) {
		// Stays null when the cursor is null or empty, and is set back to null on any exception,
		// so callers must handle null as well as an empty list.
		ArrayList<CallLogInfo> smslogs = null;
		try {
			if (cursor != null && cursor.getCount() > 0) {
				smslogs = new ArrayList<CallLogInfo>();
				// Columns read: 0 id, 1 thread id, 2 number, 4 date as millisecond text, 5 state,
				// 6 body, 7 favorite flag.
				while (cursor.moveToNext()) {
					CallLogInfo log = new CallLogInfo();
					log.type = 1;
					log.id = cursor.getLong(0);
					log.thread_id = cursor.getLong(1);
					log.number = cursor.getString(2);
					//如果这里不能获取到联系人信息，说明该号码不属于联系人
					String displayName = PimskyController.getDisplayNameByNumber(context, log.number);
					
					// A non-numeric date throws NumberFormatException, which the catch below turns
					// into a null result.
					log.date = new Date(Long.parseLong(cursor.getString(4)));
					log.stateType = cursor.getInt(5);
					log.data = cursor.getString(6);
					log.isFavorite = cursor.getInt(7);
					// With uflag, name and contact flag come from the caller. For a contact with a
					// name, only rows whose number resolves to exactly that display name are kept.
					// For a contact with an empty name, only rows whose number resolves to no name
					// are kept. For a non-contact, every row is kept.
					if (uflag) {
						log.isContact = iscontact;
						log.name = aname;
						if (iscontact) {
							if (!TextUtils.isEmpty(aname)) {
								if (aname.equals(displayName)) {
									smslogs.add(log);
								}
							} else {
								if (TextUtils.isEmpty(displayName)) {
									smslogs.add(log);
								}
							}
						} else {
							smslogs.add(log);
						}
					} else {
						if (!TextUtils.isEmpty(displayName)) {
							log.name = displayName;
							log.isContact = true;
						} else {
							log.name = log.number;
							log.isContact = false;
						}
						// Rows are added only when mFilterLog[7] is 1; otherwise the list stays
						// empty but not null. [8] keeps contacts and [9] keeps non-contacts.
						// Because isContact is either true or false, a row is added at most once.
						// For example, [7]=1, [8]=1, [9]=0 keeps only rows matched to a contact.
						int tempType = AppConfig.getInstance().mFilterLog[7];
						if (tempType == 1) {
							if (AppConfig.getInstance().mFilterLog[8] == 1
									&& log.isContact) {
								smslogs.add(log);
							}
							if (AppConfig.getInstance().mFilterLog[9] == 1
									&& !log.isContact) {
								smslogs.add(log);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			return null;
		} finally {
			// The finally block closes the cursor on every path, including the early null return,
			// so callers must not reuse it.
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception ex) {
			}
		}
		return smslogs;
	}

	/**
	 * 通话记录生成通话记录对象列表
	 * 
	 * @param context
	 * @param cursor
	 * @param aname
	 * @param iscontact
	 * @param uflag
	 * @return ArrayList<CallLogInfo>
	 */
	public static ArrayList<CallLogInfo> getCallLogList(Context context,
			Cursor cursor, String aname, boolean iscontact, boolean uflag) {
		ArrayList<CallLogInfo> calllogs = null;
		try {
			if (cursor != null && cursor.getCount() > 0) {
				calllogs = new ArrayList<CallLogInfo>();
				// Call columns differ from the SMS ones: 0 id, 1 number, 2 date text, 4 state, 6
				// cached name, 7 number type, 8 type label.
				while (cursor.moveToNext()) {
					CallLogInfo log = new CallLogInfo();
					log.type = 0;
					log.id = cursor.getLong(0);
					log.name = cursor.getString(6);
					log.number = cursor.getString(1);
					log.stateType = cursor.getInt(4);
					log.numberType = cursor.getInt(7);
					log.typeName = cursor.getString(8);
					log.date = new Date(Long.parseLong(cursor.getString(2)));
					// With uflag, every row is kept and labelled with the caller's name and
					// contact flag, without any lookup or filtering.
					if (uflag) {
						log.name = aname;
						log.isContact = iscontact;
						calllogs.add(log);
					} else {
						if (log.name == null) {
							String displayName = PimskyController
									.getDisplayNameByNumber(context, log.number);
							if (displayName != null) {
								log.name = displayName;
								log.isContact = true;
								// Writes the resolved name back to the call log, so later reads
								// find it in column 6 and skip the lookup.
								updateCalllogName(context, displayName, log.id);
							} else {
								log.name = log.number;
								log.isContact = false;
							}
						} else {
							// A cached name is taken to mean the number belongs to a contact.
							log.isContact = true;
						}
						int tempType = AppConfig.getInstance().mFilterLog[7];
						if (tempType == 1) {
							if (AppConfig.getInstance().mFilterLog[8] == 1
									&& log.isContact) {
								calllogs.add(log);
							}
							if (AppConfig.getInstance().mFilterLog[9] == 1
									&& !log.isContact) {
								calllogs.add(log);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			return null;
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception ex) {
			}
		}
		return calllogs;
	}

	/**
	 * 根据通话或短信记录对象列表，按日期分组整理
	 * @param logs
	 * @param calllogs
	 */
	public static void sortCallLogs(ArrayList<CallLogInfo> logs,  ArrayList<CallLogInfo> calllogs) {
		if (calllogs == null || calllogs.size() == 0) {
			return;
		}
		if(logs!=null && logs.size()>0){logs.clear();} 
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String start = format.format(calllogs.get(0).date);
		int size = calllogs.size();
		CallLogInfo zerolog = new CallLogInfo();
		// Header entries are marked by stateType -1. They carry the formatted day in number and
		// the first entry's date, which deleteCallLogItem relies on.
		zerolog.name = "@date";
		zerolog.stateType = -1;
		zerolog.number = start;
		zerolog.date = calllogs.get(0).date; 
		logs.add(zerolog);
		logs.add(calllogs.get(0));
		// The first entry and its header were added above, so the loop starts at the second entry.
		for (int i = 1; i < size; i++) {
			String temp = format.format(calllogs.get(i).date);
			if (temp.compareTo(start) == 0) {
				try {
					logs.add(calllogs.get(i));
				} catch (Exception e) {
					
				}
			} else {
				start = temp;
				zerolog = new CallLogInfo();
				zerolog.name = "@date";
				zerolog.stateType = -1;
				zerolog.number = start;
				zerolog.date = calllogs.get(i).date;
				logs.add(zerolog);
				logs.add(calllogs.get(i));
			}
		}
	}

	/**
	 * 根据短信提取短信内号码
	 * @param message
	 * @return String[]
	 */
	public static String[] getSmsBodyNumber(String message) {
		if (!TextUtils.isEmpty(message)) {
			Pattern pattern = Pattern.compile("(\\d+[-: ]?\\d*)");
			Matcher mather = pattern.matcher(message);
			ArrayList<String> results = new ArrayList<String>();
			while (mather.find()) {
				String result = mather.group();
				result = result.replaceAll("-|:|\\s", "");
				if (result.length() > 4)
					results.add(result);
			}
			int size = results.size();
			if (size > 0) {
				String[] nums = new String[size];
				for (int i = 0; i < size; i++) {
					nums[i] = results.get(i);
				}
				return nums;
			}
		}
		return null;
	}

	/**
	 * 通过唯一id获取在集合列表中的索引
	 * 
	 * @param item
	 * @return int
	 */
	public static int getCallLogListIndex(CallLogInfo item,
			ArrayList<CallLogInfo> mList) {
		int count = mList.size();
		int index = -1;
		for (int i = 0; i < count; i++) {
			CallLogInfo info = mList.get(i);
			if (info.id == item.id && info.type == item.type) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 删除通话记录
	 * 
	 * @param index
	 * @param mList
	 * @param selItem
	 * @return boolean
	 */
	public static boolean deleteCallLogItem(Context context, int index,
			ArrayList<CallLogInfo> mList, CallLogInfo selItem) {
		boolean ret = false;
		if (index != -1) {
			int delRet = -1;
			if (selItem.type == 0)
				delRet = deleteCalllog(context, selItem.id);
			else if (selItem.type == 1)
				delRet = deleteSmsLog(context, selItem.id);
			if (delRet > 0) {
				ret = true;
				int nextIndex = index + 1;
				int preIndex = index - 1;
				CallLogInfo preInfo = null;
				CallLogInfo nextInfo = null;
				if (preIndex >= 0) {
					preInfo = mList.get(preIndex);
				}
				if (nextIndex < mList.size()) {
					nextInfo = mList.get(nextIndex);
				}
				// 删除后若日期头下已无记录，一并移除该日期头
				if (preInfo != null) {
					if (nextInfo != null && nextInfo.stateType == -1) {
						if (preInfo.stateType == -1) {
							mList.remove(preInfo);
						}
					} else if (nextInfo == null) {
						if (preInfo.stateType == -1) {
							mList.remove(preInfo);
						}
					}
				}
				// Removal is by object rather than by index, so removing the header first does not
				// shift which element is removed here.
				mList.remove(selItem);

			}
		}
		return ret;
	}

	/**
	 * 删除通话记录列表
	 * 
	 * @param context
	 * @param items
	 * @return boolean
	 */
	public static boolean deleteCallLogList(Context context,
			ArrayList<CallLogInfo> items) {
		boolean ret = false;
		if (items != null && items.size() != 0) {
			// Returns true for any non-empty list; the row counts of the individual deletes are
			// ignored.
			ret = true;
			for (CallLogInfo item : items) {
				if (item.type == 0)
					deleteCalllog(context, item.id);
				else if (item.type == 1)
					deleteSmsLog(context, item.id);
			}
		}
		return ret;
	}

	/**
	 * 根据联系人名字更新联系人通话次数
	 * 
	 * @param context
	 * @param name
	 * @param contactid
	 *            void
	 */
	public static void updateContactTimes(Context context, String name,
			long contactid) {
		// Only raises a contact's stored count, never lowers it, and updates both the cached
		// Contacter and the stored value. A contactid of -1 or a looked-up count of 0 does
		// nothing.
		int maxTimes = PimskyController.getContactTimesByName(context, name);
		if (contactid != -1 && maxTimes > 0) {
			Contacter contact = AppData.getInstance().getContact(contactid);
			if (contact != null) {
				long savedtimes = contact.mContactTimes;
				if (savedtimes < maxTimes) {
					if (contact != null) {
						contact.mContactTimes = maxTimes;
						PimskyController.updateTimes(context, maxTimes,
								contactid);
					}
				}
			}
		}
	}

	/**
	 * 更新联系人通话或短信最后通信日期
	 * 
	 * @param context
	 * @param ctime
	 * @param contactid
	 *            void
	 */
	public static void updateContactLastTime(Context context, Long ctime,
			long contactid) {
		// A null time or a contactid of -1 skips the update.
		if (contactid != -1 && ctime != null) {
			PimskyController.updateLastTimeBySql(context, ctime, contactid);
		}
	}

	/**
	 * 删除短信
	 * 
	 * @param context
	 * @param id
	 *            void
	 */
	public static void deleteSms(Context context, long id) {
		CallLogAction.deleteSms(context, id);
	}

	/**
	 * 更新短信状态
	 * 
	 * @param context
	 * @param id
	 * @param status
	 *            void
	 */
	public static void updateSmsType(Context context, long id, int status) {
		CallLogAction.updateSmsType(context, id, status);
	}

	/**
	 * 插入草稿或即将发送的数据
	 * 
	 * @param context
	 * @param address
	 * @param body
	 * @return Uri
	 */
	public static Uri insertToQueuedSMS(Context context, String address,
			String body) {
		return CallLogAction.insertToQueuedSMS(context, address, body);
	}

	/**
	 * 插入发送失败数据
	 * 
	 * @param context
	 * @param address
	 * @param body
	 *            void
	 */
	public static void insertToFailedSMS(Context context, String address,
			String body) {
		CallLogAction.insertToFailedSMS(context, address, body);
	}

	/**
	 * 插入发送成功数据
	 * 
	 * @param context
	 * @param address
	 * @param body
	 *            void
	 */
	public static void insertToSendSMS(Context context, String address,
			String body) {
		CallLogAction.insertToSendSMS(context, address, body);
	}

	/**
	 * 插入短信数据
	 * 
	 * @param context
	 * @param sms
	 *            void
	 */
	public static void insertSMS(Context context, SMSBean sms) {
		CallLogAction.insertSMS(context, sms);
	}

	/**
	 * 获取指定时间戳后的短信列表
	 * 
	 * @param context
	 * @param maxtime
	 * @return ArrayList<SMSBean>
	 */
	public static ArrayList<SMSBean> getSMSs(Context context, long maxtime) {
		return CallLogAction.getSMSs(context, maxtime);
	}

	public static ArrayList<SelectItemInfo> getSimpleCall(Context context,
			int count) {
		return CallLogAction.getSimpleCall(context, count);
	}

	public static ArrayList<SelectItemInfo> getSimpleSMS(Context context,
			int count) {
		return CallLogAction.getSimpleSMS(context, count);
	}

	/**
	 * 将关联电话的短信设为已读
	 * 
	 * @param context
	 * @param typemember
	 */
	public static void setSMSreaded(final Context context,
			final List<TypeMember> typemember) {
		CallLogAction.setSMSreaded(context, typemember);
	}

	/**
	 * 通过号码删除短信记录
	 * 
	 * @param context
	 * @param number
	 *            void
	 */
	public static void deleteSmsLog(Context context, String number) {
		CallLogAction.deleteSmsLog(context, number);
	}

	/**
	 * 通过号码删除通话记录
	 * 
	 * @param context
	 * @param number
	 *            void
	 */
	public static void deleteCalllogs(Context context, String number) {
		CallLogAction.deleteCalllogs(context, number);
	}

	/**
	 * 获取未读短信的号码
	 * 
	 * @param context
	 * @return String[]
	 */
	public static String[] getUnreadSmsNumber(Context context) {
		return CallLogAction.getUnreadSmsNumber(context);
	}

	/**
	 * 获取未读通话记录的号码
	 * 
	 * @param context
	 * @return String[]
	 */
	public static String[] getUnreadCalllogNumber(Context context) {
		return CallLogAction.getUnreadCalllogNumber(context);
	}

	/**
	 * 
	 * 将关联电话的通话记录设为已读
	 * 
	 * @param context
	 *            上下文
	 * @param typemember
	 *            电话号码集
	 */
	public static void setCalllogReaded(final Context context,
			final List<TypeMember> typemember) {
		CallLogAction.setCalllogReaded(context, typemember);
	}

	/**
	 * 通过号码获取短信记录
	 * 
	 * @param context
	 *            上下文
	 * @param number
	 *            电话号码
	 * @return List<CallLogInfo>
	 */
	public static List<CallLogInfo> getSmsDataByNumber(Context context,
			String number) {
		return CallLogAction.getSmsDataByNumber(context, number);
	}

	/**
	 * 通过号码获取通话记录
	 * 
	 * @param context
	 *            上下文
	 * @param number
	 *            电话号码
	 * @return List<CallLogInfo>
	 */
	public static List<CallLogInfo> getCalllogByNumber(Context context,
			String number) {
		return CallLogAction.getCalllogByNumber(context, number);
	}
	
	public static void setSMSLock(Context context, long id, int lockValue){
		CallLogAction.setSMSLock(context, id, lockValue);
	}
}
