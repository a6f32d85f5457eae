/*
 * Keeps one persistent status-bar entry, under a fixed ID, that reports the call/SMS firewall
 * state: off, normal mode or sleep mode. The entry carries unread intercept counts and a tap
 * target chosen from those counts. A lazily created singleton builds the Notification once, and
 * showNotification or reShowNotification rebuild its icon, texts and PendingIntent from AppConfig
 * keys on every call. Counts come from InterceptController through getInterceptCount.
 * getNormalInterceptData or getSleepInterceptData turn them into text, and getIntent turns them
 * into an Intent. When that text is null, the entry falls back to today's totals.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConstants;
import cn.miritix.app.pimsky.contacts.view.activity.InterceptMainActivity;
import cn.miritix.app.pimsky.contacts.view.activity.MainActivity;
import cn.miritix.app.pimsky.contacts.view.controller.InterceptController;
import cn.miritix.utility.Tools;

public class InterceptSwitch {
	private static InterceptSwitch mInstance;
	public final static int NOTIFICATIONID 	= 20110618;
	private AppConfig config;
	private Context mContext;
	private NotificationManager mNotiMgr;
	private Notification mNotification;
		
	/**
	 * Only the Context from the first call is kept; later calls return the same instance whatever
	 * Context they pass.
	 */
	public static InterceptSwitch getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new InterceptSwitch(context);
		}
		return mInstance;
	}
	
	private InterceptSwitch(Context context) {
		this.config = AppConfig.getInstance();
		this.mContext = context;
		init();
	}
	
	/**
	 * The ongoing and no-clear flags stop the user from swiping the entry away. In this class it
	 * is removed only by cancelNotification or by a show call with the status setting off. Every
	 * later update mutates this one RemoteViews.
	 */
	private void init() {
		mNotiMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		final long times = System.currentTimeMillis();
		mNotification = new Notification(R.drawable.icon, "朋来防火墙", times);
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		mNotification.flags |= Notification.FLAG_NO_CLEAR;
		mNotification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.intercept_notification_layout);
	}
	
	/**
	 * Blanks the info line and reposts; icon, title and tap target stay as the last show call left
	 * them.
	 */
	public void clearInterceptDataInfo(){
		mNotification.contentView.setTextViewText(R.id.intercept_info, "");
		mNotiMgr.notify(NOTIFICATIONID, mNotification);
	}
	
	/**
	 * 取消拦截状态栏通知
	 */
	public void cancelNotification() {
		this.mNotiMgr.cancel(NOTIFICATIONID);
	}
	
	/**
	 * 得到Intent，因为在还原截拦信息后，当查看详细信息时，我们要根据当前的截拦模式，判断是进入刚刚恢复的截拦详细记录tab中还是进入黑/白名单详细界面
	 */
	private Intent getIntent(int mode, int rubblishCount, int normalCount) {
		Intent it = null;
		
		// Picks the tap target. In normal mode, any unread rubbish opens MainActivity on the
		// intercept-record tab; otherwise it opens InterceptMainActivity with toolbar_index 3. In
		// sleep mode, any normal records open the call-log tab: rubbish 2 and normal 1 gives
		// to_record_calllogs_tab. Rubbish alone opens the intercept tab, and none opens the
		// intercept screen. Callers pass 3 for the closed state. Any other mode returns null.
		switch (mode) {
		case AppConstants.INTERCEPT_MODE_NORMAL:
			if(rubblishCount > 0) {// 正常模式只在拦截到垃圾消息时才进入刚刚恢复的的拦截记录
				it = new Intent(mContext, MainActivity.class);
				it.setAction("to_record_intercept_tab");
				break;
			} else {// 如果无垃圾信息，进入拦截主界面
				it = new Intent(mContext, InterceptMainActivity.class);
				it.putExtra("toolbar_index", 3);
			}
			break;
		case AppConstants.INTERCEPT_MODE_SLEEP:
			if(rubblishCount > 0 && normalCount > 0) {
				it = new Intent(mContext, MainActivity.class);
				it.setAction("to_record_calllogs_tab");
			} else if(rubblishCount > 0 && normalCount == 0) {
				it = new Intent(mContext, MainActivity.class);
				it.setAction("to_record_intercept_tab");
			} else if(normalCount > 0 && rubblishCount == 0) {
				it = new Intent(mContext, MainActivity.class);
				it.setAction("to_record_calllogs_tab");
			} else {
				it = new Intent(mContext, InterceptMainActivity.class);
				it.putExtra("toolbar_index", 3);
			}
			break;
		case 3:// 关闭模式，进入截拦
			it = new Intent(mContext, InterceptMainActivity.class);
			it.putExtra("toolbar_index", 3);
			break;
		default:
			break;
		}
		
		return it;
	}
	
	/**
	 * 重新显示拦截状态栏通知
	 */
	public void reShowNotification() {
		// 得到当前截拦状态
		boolean isShow = config.getAppConfigBoolean(mContext, "is_show_intercept_status", true);
		// Hiding the status cancels the entry but keeps the singleton, so a later call with the
		// setting on posts it again.
		if(!isShow) {
			mNotiMgr.cancel(NOTIFICATIONID);
		} else {
			
			boolean isOpen = config.getAppConfigBoolean(mContext, "is_open_intercept", true);
			
			//替换总开关状态
			String msg = null;
			Intent it = null;
			String modeName = "";
			
			if(isOpen) {
				// 得到当前设定模式,1:正常; 2:小睡模式;
				int mode = config.getAppConfigInt(mContext, "intercept_mode", AppConstants.INTERCEPT_MODE_NORMAL);
				//检查自动小睡模式状态
				boolean isAutoOpenSleep = config.getAppConfigBoolean(mContext, "intercept_auto_open_sleep", false);
				// Only modes 1 and 2 are handled. Any other stored value leaves msg, it and
				// modeName unset, and the icon keeps whatever it last was.
				switch (mode) {
				case AppConstants.INTERCEPT_MODE_NORMAL: // 在设定正常模式下
					
					modeName = " - 拦截模式";
					// Normal mode reads only the rubbish category (sys_type 0). Its SMS and call
					// counts are summed into getIntent's rubbish argument, so 2 SMS and 1 call
					// give 3.
					int normalCount[] = getInterceptCount(0);
					msg = getNormalInterceptData(normalCount[0], normalCount[1]);
					it = getIntent(mode, normalCount[0] + normalCount[1], 0);
					
					if(isAutoOpenSleep) {
						modeName += "(自动休眠)";
					}
					mNotification.icon = R.drawable.intercept_normal;
					mNotification.contentView.setImageViewResource(R.id.icon, R.drawable.intercept_normal);
					break;
				case AppConstants.INTERCEPT_MODE_SLEEP: // 小睡模式
					
					// Sleep mode reads both categories, rubbish (0) and normal (1), so the text
					// and the tap target reflect each of them.
					modeName = " - 休眠模式";
					mNotification.icon = R.drawable.intercept_sleep;
					mNotification.contentView.setImageViewResource(R.id.icon, R.drawable.intercept_sleep);
					if(isAutoOpenSleep) {
						modeName += "(自动休眠)";
					}
					
					// 获取垃圾信息
					int sleepRubbishCount[] = getInterceptCount(0);
					// 获取正常的截拦信息
					int sleepNormalCount[]	= getInterceptCount(1);
					// 获取小睡模式下的截拦信息
					msg = getSleepInterceptData(sleepRubbishCount[0], sleepRubbishCount[1], sleepNormalCount[0], sleepNormalCount[1]);
					// 获得Intent
					it = getIntent(mode, sleepRubbishCount[0] + sleepRubbishCount[1], sleepNormalCount[0] + sleepNormalCount[1]);
					break;
				default:
					break;
				}
			} else {
				mNotification.icon = R.drawable.intercept_close;
				mNotification.contentView.setImageViewResource(R.id.icon, R.drawable.intercept_close);
				
				modeName = " - 关闭";
				// The closed state uses the pseudo-mode 3. msg stays null here, so the info line
				// always falls back to today's totals.
				it = getIntent(3, 0, 0);
			}
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, it, 0);
			mNotification.contentIntent = contentIntent;
			
			// A non-null summary also becomes the ticker text. The fallback branch sets only the
			// info line, so tickerText keeps its previous value.
			if(!Tools.strIsEmpty(msg)) {
				mNotification.tickerText = msg;
				mNotification.contentView.setTextViewText(R.id.intercept_info, msg);
			} else {
				
				final long curTime = System.currentTimeMillis();
				final int intercept[] = InterceptController.getInterceptDataCount(mContext, curTime);
				StringBuilder sb = new StringBuilder();
				// Index 0 is today's rubbish total and index 1 today's normal total, as the
				// appended labels show. For example, [3, 0] yields 今日已累积拦截3条垃圾.
				if(intercept[0] == 0 && intercept[1] == 0) {
					sb.append("今日未拦截到数据!");
				} else {
					sb.append("今日已累积拦截");
					if(intercept[0] > 0) {
						sb.append(intercept[0]).append("条垃圾");
					}
					if(intercept[1] > 0) {
						sb.append(",").append(intercept[1]).append("条正常");
					}
				}
				mNotification.contentView.setTextViewText(R.id.intercept_info, sb.toString());
			}
			mNotification.contentView.setTextViewText(R.id.name, modeName);
			// This cancel is the only difference from showNotification: the entry is removed and
			// posted afresh instead of updated in place.
			mNotiMgr.cancel(NOTIFICATIONID);
			mNotiMgr.notify(NOTIFICATIONID, mNotification);
		}
	}
	
	/**
	 * Same steps as reShowNotification, but it notifies without cancelling, so an existing entry
	 * is updated in place.
	 */
	public void showNotification() {
		// 得到当前截拦状态
		boolean isShow = config.getAppConfigBoolean(mContext, "is_show_intercept_status", true);
		if(!isShow) {
			mNotiMgr.cancel(NOTIFICATIONID);
		} else {
			
			boolean isOpen = config.getAppConfigBoolean(mContext, "is_open_intercept", true);
			
			//替换总开关状态
			String msg = null;
			Intent it = null;
			String modeName = "";
			
			if(isOpen) {
				// 得到当前设定模式,1:正常; 2:小睡模式;
				int mode = config.getAppConfigInt(mContext, "intercept_mode", AppConstants.INTERCEPT_MODE_NORMAL);
				//检查自动小睡模式状态
				boolean isAutoOpenSleep = config.getAppConfigBoolean(mContext, "intercept_auto_open_sleep", false);
				switch (mode) {
				case AppConstants.INTERCEPT_MODE_NORMAL: // 在设定正常模式下
					
					modeName = " - 拦截模式";
					int normalCount[] = getInterceptCount(0);
					msg = getNormalInterceptData(normalCount[0], normalCount[1]);
					it = getIntent(mode, normalCount[0] + normalCount[1], 0);
					
					if(isAutoOpenSleep) {
						modeName += "(自动休眠)";
					}
					mNotification.icon = R.drawable.intercept_normal;
					mNotification.contentView.setImageViewResource(R.id.icon, R.drawable.intercept_normal);
					break;
				case AppConstants.INTERCEPT_MODE_SLEEP: // 小睡模式
					
					modeName = " - 休眠模式";
					mNotification.icon = R.drawable.intercept_sleep;
					mNotification.contentView.setImageViewResource(R.id.icon, R.drawable.intercept_sleep);
					if(isAutoOpenSleep) {
						modeName += "(自动休眠)";
					}
					
					// 获取垃圾信息
					int sleepRubbishCount[] = getInterceptCount(0);
					// 获取正常的截拦信息
					int sleepNormalCount[]	= getInterceptCount(1);
					// 获取小睡模式下的截拦信息
					msg = getSleepInterceptData(sleepRubbishCount[0], sleepRubbishCount[1], sleepNormalCount[0], sleepNormalCount[1]);
					// 获得Intent
					it = getIntent(mode, sleepRubbishCount[0] + sleepRubbishCount[1], sleepNormalCount[0] + sleepNormalCount[1]);
					break;
				default:
					break;
				}
			} else {
				mNotification.icon = R.drawable.intercept_close;
				mNotification.contentView.setImageViewResource(R.id.icon, R.drawable.intercept_close);
				
				modeName = " - 关闭";
				it = getIntent(3, 0, 0);
			}
			
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, it, 0);
			mNotification.contentIntent = contentIntent;
			
			if(!Tools.strIsEmpty(msg)) {
				mNotification.tickerText = msg;
				mNotification.contentView.setTextViewText(R.id.intercept_info, msg);
			} else {
				
				final long curTime = System.currentTimeMillis();
				final int intercept[] = InterceptController.getInterceptDataCount(mContext, curTime);
				StringBuilder sb = new StringBuilder();
				if(intercept[0] == 0 && intercept[1] == 0) {
					sb.append("今日未拦截到数据!");
				} else {
					sb.append("今日已累积拦截");
					if(intercept[0] > 0) {
						sb.append(intercept[0]).append("条垃圾");
					}
					if(intercept[1] > 0) {
						sb.append(",").append(intercept[1]).append("条正常");
					}
				}
				mNotification.contentView.setTextViewText(R.id.intercept_info, sb.toString());
			}
			mNotification.contentView.setTextViewText(R.id.name, modeName);
			mNotiMgr.notify(NOTIFICATIONID, mNotification);
		}
	}
	
	/**
	 * 得到指定类型的未读拦截数目（短信、来电）
	 */
	private int[] getInterceptCount(int sys_type) {
		// Returns {SMS, call} unread counts for one category, querying type 1 for SMS and 2 for
		// calls. Callers pass 0 for rubbish and 1 for normal records.
		int [] result = new int[2];
		
		// 获取短信拦截数目
		int smsCnt = InterceptController.getNoReadCount(mContext, 1, sys_type);
		// 获取通话拦截数目
		int callCnt = InterceptController.getNoReadCount(mContext, 2, sys_type);
		// 封装结果
		result[0]	= smsCnt;
		result[1]	= callCnt;
		return result;
	}
	
	/**
	 * 得到正常截拦拦刷新的提示信息
	 * @param smsCount
	 * @param callCount
	 * @return
	 */
	private String getNormalInterceptData(int smsCount, int callCount) {
		// Null rather than an empty string marks "nothing to report", which makes the caller show
		// today's totals instead.
		String message = null;
		// 如果都没有，就不要显示了
		if((smsCount == 0) && (callCount == 0)) {
			return message;
		}
		// 拼装短信文本
		StringBuffer sb = new StringBuffer();
		sb.append("已拦截");
		// With 2 SMS and 1 call the result is 已拦截2条短信,1条来电.点击查看.
		if(smsCount > 0) {
			sb.append(smsCount).append("条短信");
		}
		// 拼装电话文本
		if(callCount > 0) {
			sb.append(",").append(callCount).append("条来电.");
		}
		sb.append("点击查看");
		// 最终信息
		message = sb.toString();
		
		return message;
	}
	
	/**
	 * 得到休眠模式下截拦拦刷新的提示信息
	 * @param rubblishSmsCount
	 * @param rubblishCallCount
	 * @param normalSmsCount
	 * @param normalCallCount
	 * @return
	 */
	private String getSleepInterceptData(int rubblishSmsCount, int rubblishCallCount,
			int normalSmsCount, int normalCallCount) {
		//如果都没有就不要显示了
		String message = null;
		//计算垃圾和正常记录总数
		int rubbishCount = rubblishSmsCount + rubblishCallCount;
		int normalCount = normalSmsCount + normalCallCount;
		if((rubbishCount == 0) && (normalCount == 0)) {
			return message;
		}
		
		//默认信息
		StringBuilder sb = new StringBuilder();
		// Only the category totals are shown, not the SMS/call split. Rubbish 1+2 and normal 0+3
		// give 已拦截3条垃圾记录,3条正常记录.点击查看.
		sb.append("已拦截");
		//垃圾信息
		if(rubbishCount > 0) {
			sb.append(rubbishCount).append("条垃圾记录");
		}
		//正常信息
		if(normalCount > 0) {
			sb.append(",").append(normalCount).append("条正常记录.");
		}
		sb.append("点击查看");
		
		message = sb.toString();
		return message;
	}
}
