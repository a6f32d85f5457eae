/*
 * Shows a status-bar notification while one of three intercept lists (whitelist, blacklist or
 * keywords) is fetched on a pooled background thread, then broadcasts an update action for that
 * mode and removes the notification. All the work starts from the constructor: it reserves a
 * notification ID, stores the mode and calls init(), which posts the notification and queues the
 * fetch. Each instance performs at most one fetch.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.view.activity.InterceptMainActivity;
import cn.miritix.app.pimsky.contacts.view.controller.InterceptController;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

public class GetInterceptNotif {
	/**
	 * Shared counter for notification IDs. Each new instance takes the next value, so the first
	 * gets 3001 and the second 3002, and concurrent fetches show separate entries.
	 */
	private static int NOTIFICATION_START_ID = 3000;
	private int notificationID = -1;
	private NotificationManager mNotiMgr;
	private Notification mNotification;
	public static final int MODE_WHITELIST = 1;//获取白名单
	public static final int MODE_BLACKLIST = 2;//获取黑名单
	public static final int MODE_WORDS 	   = 3;//获取关键字
	private int mMode = -1;
	private Context mContext;
	
	public GetInterceptNotif(Context c, int mode) {
		this.mContext = c;
		this.notificationID = NOTIFICATION_START_ID + 1;
		NOTIFICATION_START_ID++;
		this.mMode = mode;
		init();
	}
	
	private void init() {
		// Without a network or a logged-in user nothing is posted or fetched, and the instance
		// stays idle.
		if(!Tools.checkCurrentNetwork(mContext))
			return;
		if(AppData.getInstance().user == null)
			return;
		
		String toast = null;
		switch (mMode) {
		case MODE_WHITELIST:
			toast = "获取白名单中...";
			break;
		case MODE_BLACKLIST:
			toast = "获取黑名单中...";
			break;
		case MODE_WORDS:
			toast = "获取关键字中...";
			break;
		default:
			break;
		}
		
		// An unknown mode leaves toast null, so no notification is shown and no fetch is queued.
		if(toast != null) {
			mNotiMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			final long times = System.currentTimeMillis();
			mNotification = new Notification(R.drawable.icon, toast, times);
			
			mNotification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.intercept_notification_layout);
			mNotification.contentView.setTextViewText(R.id.name, toast);
			Intent notificationIntent = new Intent(mContext, InterceptMainActivity.class);
			notificationIntent.putExtra("toolbar_index", 3);
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
			mNotification.contentIntent = contentIntent;
			
			mNotiMgr.notify(notificationID, mNotification);
			
			ThreadPoolMgr.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					try {
						String action = null;
						
						switch (mMode) {
						case MODE_WHITELIST:
							InterceptController.getServiceWhitelists(mContext);
							action = "cn.miritix.app.pimsky.update_whitelist";
							break;
						case MODE_BLACKLIST:
							InterceptController.getServiceBlacklists(mContext);
							action = "cn.miritix.app.pimsky.update_blacklist";
							break;
						case MODE_WORDS:
							InterceptController.getServiceFilterWords(mContext);
							action = "cn.miritix.app.pimsky.update_words";
							break;
						default:
							break;
						}
						
						// The broadcast goes out only after the fetch call returns, so an
						// exception from the fetch skips it and is logged instead.
						if(action != null) {
							// 发送广播...
							Intent intent = new Intent();
							intent.setAction(action);
							mContext.sendBroadcast(intent);
						}
					} catch(Exception e) {
						Log.e("GetInterceptNotif", "fetch failed for mode " + mMode, e);
						
					} finally {
						// Runs on success and failure alike, so the progress entry is removed once
						// the fetch ends.
						mNotiMgr.cancel(notificationID);
					}
				}
			});
		}
	}
	
}
