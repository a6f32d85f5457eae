/*
 * Collects app-wide helpers behind one lazily created instance. It schedules the daily alarm that
 * starts sleep mode from saved settings and picks icons and field labels by numeric type. It shows
 * a nickname picker that fills an EditText, lists group and company names, and merges same-named
 * groups in a category. It turns an SMS carrying a verification code into an in-package broadcast
 * and compares phone numbers after stripping a "+86" or "12520" prefix. The methods share no state
 * with each other; they read AppConfig, the group map cached in DBHelper and PimskyController
 * lookups.
 */
package cn.miritix.app.pimsky.contacts.common;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.CategoryInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactGroup;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;
import cn.miritix.app.pimsky.contacts.biz.service.BootStartReceiver;
import cn.miritix.app.pimsky.contacts.pi.dao.DBHelper;
import cn.miritix.app.pimsky.contacts.pi.dao.GroupCategoryInfo;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class AppTool {

	private static AppTool mInstance;

	/**
	 * Builds the shared instance on first call; it holds no fields, so every caller gets the same
	 * stateless helper.
	 */
	public static AppTool getInstance() {
		if (mInstance == null)
			mInstance = new AppTool();
		return mInstance;
	}

	// 开关睡眠模式
	public void startCheckAutoSleepMode(Context context) {
		// Both PendingIntents use request code 0 but differ in action, so they are distinct and
		// can be cancelled separately; this method schedules only the start broadcast and cancels
		// both when interception or auto sleep is off.
		AppConfig config = AppConfig.getInstance();
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent startIntent = new Intent(context, BootStartReceiver.class);
		startIntent.setAction("cn.miritix.app.pimsky.start_to_sleep");
		PendingIntent startPendingIntent = PendingIntent
				.getBroadcast(context, 0, startIntent, 0);

		Intent endIntent = new Intent(context, BootStartReceiver.class);
		endIntent.setAction("cn.miritix.app.pimsky.end_to_sleep");
		PendingIntent endPendingIntent = PendingIntent.getBroadcast(context, 0,
				endIntent, 0);

		// 关闭
		boolean openIntercept = config.getAppConfigBoolean(context,
				"is_open_intercept", true);
		// Interception counts as on when the setting is missing; when it is off, both alarms are
		// cancelled whatever the auto-sleep setting says.
		if (!openIntercept) {
			alarmMgr.cancel(startPendingIntent);
			alarmMgr.cancel(endPendingIntent);

		} else {
			boolean autoOpenSleepMode = config.getAppConfigBoolean(context,
					"intercept_auto_open_sleep", false);
			if (autoOpenSleepMode) {
				long startTime = config.getAppConfigLong(context,
						"intercept_start_time");
				long curTimes = System.currentTimeMillis(); // 当前时间

				Date sleepTime = new Date(curTimes);
				// A value of -1 is treated as no saved start time, so 23:00 today is used.
				// Otherwise only the hour and minute of the stored timestamp are placed on today's
				// date: a stored 22:30 on any day, with the time now 10:15, gives 22:30:00 today.
				// The milliseconds of the current time are left in place.
				if (startTime == -1) {
					sleepTime.setHours(23);
					sleepTime.setMinutes(0);
					sleepTime.setSeconds(0);

				} else {
					Date tmp = new Date(startTime);
					sleepTime.setHours(tmp.getHours());
					sleepTime.setMinutes(tmp.getMinutes());
					sleepTime.setSeconds(0);
				}

				curTimes = sleepTime.getTime(); // 睡眠时间
				// One day is 86,400,000 ms, so the start broadcast repeats daily at the chosen
				// time, and RTC_WAKEUP wakes the device for it.
				long interval = 24 * 60 * 60 * 1000;
				int alarmType = AlarmManager.RTC_WAKEUP;
				alarmMgr.setRepeating(alarmType, curTimes, interval,
						startPendingIntent);

				// 取消开启睡眠模式
			} else {
				alarmMgr.cancel(startPendingIntent);
				alarmMgr.cancel(endPendingIntent);
			}
		}

	}

	// 得到默认 任务图片id
	public int getTaskDefaultIconid(int typeid) {
		// Type ids 0 to 3 map to four icons; any other id keeps the family icon set here.
		int resid = R.drawable.ic_iwant_family;
		switch (typeid) {
		case 0:
			resid = R.drawable.ic_iwant_family;
			break;
		case 1:
			resid = R.drawable.ic_iwant_yule;

			break;
		case 2:
			resid = R.drawable.ic_iwant_yundong;
			break;
		case 3:
			resid = R.drawable.ic_iwant_bussiness;
			break;
		}
		return resid;
	}

	/**
	 * 显示昵称列表
	 */
	public void showSelectNicknameDlg(Context context,
			final ArrayList<String> nicknames, final EditText edittext) {

		// A null list shows no dialog at all.
		if (nicknames == null) {
			return;
		}
		// The names are copied into an array because setItems takes one; the click handler reads
		// the original list by the same index.
		int len = nicknames.size();
		final String[] items = new String[len];
		for (int i = 0; i < len; i++) {
			items[i] = nicknames.get(i);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("选择昵称");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Any failure, such as an index no longer in the list, is printed, and the
				// EditText is left unchanged.
				try {
					String nickname = nicknames.get(item);
					edittext.setText(nickname);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Maps field types 0 to 7 to their Chinese labels; any other value gives the unknown label.
	 */
	public String getContactFieldName(int type) {
		String s;
		switch (type) {
		case 0:
			s = "分组";
			break;
		case 1:
			s = "公司";
			break;
		case 2:
			s = "工作城市";
			break;
		case 3:
			s = "级别";
			break;
		case 4:
			s = "毕业院校";
			break;
		case 5:
			s = "出生籍贯";
			break;
		case 6:
			s = "部门";
			break;
		case 7:
			s = "职务";
			break;
		default:
			s = "未知";
		}
		return s;
	}

	/**
	 * 得到数据库中 已经存在的分组名字
	 */
	public ArrayList<String> getGroupsName(Context context) {
		// Walks the group cache in DBHelper, skips groups with id -1 or an empty name, and keeps
		// the first occurrence of each name. The order follows HashMap key iteration, so it is
		// unspecified.
		ArrayList<String> result = new ArrayList<String>();
		HashMap<Long, ContactGroup> mGroups = DBHelper.mGroups;
		Iterator<Long> iter = mGroups.keySet().iterator();
		while (iter.hasNext()) {
			long key = iter.next();
			ContactGroup group = mGroups.get(key);
			if (group.mId != -1 && !TextUtils.isEmpty(group.mName)) {
				boolean uflag = false;
				for (String name : result) {
					if (name.equals(group.mName)) {
						uflag = true;
						break;
					}
				}
				if (!uflag) {
					result.add(group.mName);
				}
			}

		}
		return result;
	}

	/**
	 * 得到 数据库中已经存在的单位名称
	 */
	public ArrayList<String> getCompanyNames(Context context) {
		return DBHelper.getOrganizationsName(context);
	}

	/**
	 * 得到 级别选择的子项
	 */
	public ArrayList<String> getLevelItems() {
		ArrayList<String> result = new ArrayList<String>();
		// Yields the strings "1" through "9"; the loop bound excludes 10.
		for (int i = 1; i < 10; i++) {
			result.add(i + "");
		}
		return result;
	}

	/**
	 * 合并类别中同名分组的联系人数
	 */
	public void setCategoryInfo(Context context, CategoryInfo category) {
		// Folds the counts of entries whose groups share a name into the first such entry. For
		// example, A(id 1, count 3) and B(id 2, count 2), both named "Work": at i=0, B is added to
		// A, so A becomes 5, B is queued for removal and B's count becomes -1. At i=1, B is
		// skipped. The final removeAll leaves only A, with 5.
		ArrayList<GroupCategoryInfo> groups = category.groups;
		ArrayList<GroupCategoryInfo> temps = new ArrayList<GroupCategoryInfo>();
		GroupCategoryInfo item, item1;
		ContactGroup group, group1;
		int len = groups.size();
		for (int i = 0; i < len; i++) {
			item = groups.get(i);
			// -1 marks an entry already merged into an earlier one, so it is neither merged again
			// nor used as a merge target.
			if (item.contactCount == -1) {
				continue;
			}
			group = PimskyController.getGroupById(context, item.groupid);
			for (int j = 0; j < len; j++) {
				item1 = groups.get(j);
				if (i == j) {
					continue;
				}
				group1 = PimskyController.getGroupById(context, item1.groupid);
				if (group != null && group1 != null) {
					if (group.mName.equals(group1.mName)) {
						// An entry with the same group id as the current one is still removed as a
						// duplicate, but its count is not added twice.
						if (item.groupid != item1.groupid) {
							item.contactCount += item1.contactCount;
						}
						temps.add(item1);
						item1.contactCount = -1;
					}
				}

			}
		}
		// Removal waits until both loops finish so that the indexes and len stay valid during the
		// scan.
		if (temps.size() > 0) {
			groups.removeAll(temps);
		}
	}

	/***
	 * 检查短信中的验证码
	 */
	public void checkAuthCode(Context context, String body, String address) {
		// The expected body is "[FriendSky]" followed by number;code. For example
		// "[FriendSky]123;456" gives number "123" and code "456"; any fields after a second
		// semicolon are ignored.
		if (TextUtils.isEmpty(body) || !body.startsWith("[FriendSky]")) {
			return;
		}
		String[] items = body.substring("[FriendSky]".length()).split(
				";");
		if (items.length < 2) {
			return;
		}
		String number = items[0];
		String authCode = items[1];

		String number1;
		// A leading +86 is stripped from the sender, so "+86123" matches "123" in the body. The
		// broadcast goes out only on a match, and setPackage limits it to this app.
		if (address.startsWith("+86")) {
			number1 = address.substring("+86".length());
		} else {
			number1 = address;
		}
		if (number.equals(number1)) {
			Intent authIntent = new Intent(
					"cn.miritix.app.pimsky.contacts.check_phone_number");
			authIntent.setPackage(context.getPackageName());
			authIntent.putExtra("authCode", authCode);
			authIntent.putExtra("number", number);
			context.sendBroadcast(authIntent);
		}
	}

	/**
	 * 获取联系人所在的分组文本
	 */
	public String getContactGroupsText(Contacter mContact, String defaultValue) {
		if (mContact == null) {
			return defaultValue;
		}
		int len = mContact.mGroups.size();
		if (len == 0) {
			return defaultValue;
		}
		ContactGroup group;
		StringBuilder sb = null;
		// Joins the names of non-null groups with commas, so groups A, null, B give "A,B"; if
		// every entry is null, the default is returned.
		for (int i = 0; i < len; i++) {
			group = mContact.mGroups.get(i);
			if (group != null) {
				if (sb == null) {
					sb = new StringBuilder();
					sb.append(group.mName);
				} else {
					sb.append(",").append(group.mName);
				}
			}
		}
		return sb == null ? defaultValue : sb.toString();
	}

	/**
	 * 判断给定的号码是否与联系人号码数据列表中的一项匹配(排除前缀的-12520 和 +86 后比较)
	 * 
	 * @return true:匹配,否则不匹配
	 */
	public boolean mathContactPhone(String number, Contacter contact) {
		// Only the stored numbers pass through getNumber; the given number is compared as it is,
		// so a stored "+86123" matches "123" but not "+86123".
		int phoneSize = contact.mPhoneList.size();
		for (int i = 0; i < phoneSize; i++) {
			TypeMember phone = contact.mPhoneList.get(i);
			if (phone.typeContent != null) {
				String address = phone.typeContent;
				address = getNumber(address);
				if (address.equals(number))
					return true;
			}
		}
		return false;
	}

	/**
	 * Removes at most one prefix and checks +86 first, so "+8612520123" becomes "12520123". Null
	 * and empty input come back unchanged.
	 */
	public String getNumber(String number) {
		if (number == null || "".equals(number))
			return number;
		if (number.startsWith("+86"))
			number = number.substring(3);
		else if (number.startsWith("12520"))
			number = number.substring(5);
		return number;
	}
}
