/*
 * Routes each incoming broadcast by its action string. Boot starts BackgroundService, and the
 * recover action opens RecoverDialogActivity. The timer-task action restarts a bulk SMS send. The
 * three auto_update actions run network- and login-gated uploads on worker threads. The
 * intercept-list actions build GetInterceptNotif objects, and the sleep actions switch the
 * intercept mode. State is shared through the AppData singleton (backup-in-progress flags, the
 * timer-task map and the message-notification list) and through AppConfig preferences.
 * start_to_sleep sets an alarm that sends end_to_sleep back to this same receiver, so the two
 * action strings must stay paired.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConstants;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.TimerTaskInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TimerTaskNotification;
import cn.miritix.app.pimsky.contacts.view.activity.RecoverDialogActivity;
import cn.miritix.app.pimsky.contacts.view.controller.UserController;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BackupCallLogsNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BackupContactsNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BackupSMSNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.GetInterceptNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.InterceptSwitch;
import cn.miritix.app.pimsky.contacts.view.controller.notification.SendMessageNotification;
import cn.miritix.utility.Tools;

import java.util.ArrayList;
import java.util.Date;

/**
 * 设备启动接收广播
 */
public class BootStartReceiver extends BroadcastReceiver {
	/**
	 * Each branch matches one exact action string, and unknown actions fall through with no
	 * effect. A null intent returns before any action is read.
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {

	    final AppData appData = AppData.getInstance();
	    final Context mycontext = context;
        if (null == intent) {
            return;
        }
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Intent service = new Intent(context,
					BackgroundService.class);
			// 启动后台服务
			context.startService(service);
		} else if ("cn.miritix.app.pimsky.contacts.ShowRecoverDialog".equals(intent.getAction())) {
			// Only indexes 0 and 1 are filled and forwarded to the dialog, and index 2 stays null.
			Contacter[] contactData = new Contacter[3];
			contactData[0] = (Contacter) intent
					.getSerializableExtra("backup");
			contactData[1] = (Contacter) intent
					.getSerializableExtra("phone");
			Intent dlgIntent = new Intent(context,
					RecoverDialogActivity.class);
			dlgIntent.putExtra("backup", contactData[0]);
			dlgIntent.putExtra("phone", contactData[1]);
			// A receiver's context is not an Activity, so startActivity needs
			// FLAG_ACTIVITY_NEW_TASK here or Android throws.
			dlgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(dlgIntent);
		} else if ("cn.miritix.app.pimsky.contact.timertask".equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (uri != null) {
				// parseId reads the last path segment of the data URI as a number, which is the
				// key into mTimerTaskNotifications. A non-numeric last segment throws
				// NumberFormatException.
				long id = ContentUris.parseId(uri);
				TimerTaskNotification timertaskNotification = appData.mTimerTaskNotifications.get(id);
				if (timertaskNotification != null) {
					// The running task is stopped first, and then a new send is built from the
					// same TimerTaskInfo. A missing map entry means nothing happens.
					timertaskNotification.stopTask();
					startTask(timertaskNotification.getTimerTaskInfo(), context);
				}
			}
		} else if ("auto_update_contacts".equals(intent.getAction())) {
            // The network check, auto-login and upload start run on a new thread because onReceive
            // runs on the main thread. The receiver returns without waiting for that thread.
            new Thread(){
                public void run() {
                    // 先判断是否有网络链接
                    boolean ishaswork = Tools
                            .checkCurrentNetwork(mycontext);
                    if (ishaswork) {
                        boolean uflag = true;
                        // Auto-login is attempted only when no user is held in AppData. If it
                        // returns false, no upload starts.
                        if(appData.user == null) {
                            uflag =UserController.autoLogin(mycontext, null);
                        }
                        if(uflag){
                            // 正在上传联系人时，不再执行
                            synchronized (appData) {
                                if (!appData.isBackupContacts) {
                                    // The flag is set before start(), so a second broadcast that
                                    // arrives while this upload runs is skipped.
                                    appData.isBackupContacts = true;
                                    // 上传
                                    BackupContactsNotif backup = new BackupContactsNotif(
                                            mycontext, null,
                                            "contacts.data.tmp", "自动备份联系人");
                                    // setIsUpload is called before start() so that the setting is
                                    // in place when the work begins.
                                    backup.setIsUpload(true);
                                    backup.start();
                                }
                            }
                        }

                    }
                }
            }.start();
        }

        else if ("auto_update_mms".equals(intent.getAction())) {
            new Thread(){
                public void run() {
                    // 先判断是否有网络链接
                    boolean ishaswork = Tools
                            .checkCurrentNetwork(mycontext);
                    if (ishaswork) {
                        boolean uflag = true;
                        if(appData.user == null) {
                            uflag =UserController.autoLogin(mycontext, null);
                        }
                        if(uflag){
                            // 正在上传短信时，不再执行
                            if (!appData.isBackupSMSs) {
                                // 上传
                                BackupSMSNotif backup = new BackupSMSNotif(mycontext,
                                        null, "mms.data.tmp", "自动备份短信记录");
                                backup.setIsUpload(true);
                                backup.start();
                                appData.isBackupSMSs = true;
                            }
                        }

                    }
                }
            }.start();
        }

        else if ("auto_update_calllogs".equals(intent.getAction())) {
            new Thread(){
                public void run() {
                    // 先判断是否有网络链接
                    boolean ishaswork = Tools
                            .checkCurrentNetwork(mycontext);
                    if (ishaswork) {
                        boolean uflag = true;
                        if(appData.user == null) {
                            uflag =UserController.autoLogin(mycontext, null);
                        }
                        if(uflag){
                            // 正在上传通话记录时，不再执行
                            if (!appData.isBackupCallLogs) {
                                // 上传
                                BackupCallLogsNotif backup = new BackupCallLogsNotif(
                                        mycontext, null, "calllogs.data.tmp", "自动备份通话记录");
                                backup.setIsUpload(true);
                                backup.start();
                                appData.isBackupCallLogs = true;
                            }
                        }

                    }
                }
            }.start();
        }

        else if ("cn.miritix.app.pimsky.get_whitelist".equals(intent.getAction())) {
            // Each action passes its own type code: 1 for get_whitelist, 2 for get_blacklist and 3
            // for get_words. Only the constructor is called, and the instance is not kept.
            new GetInterceptNotif(context, 1);
        }

        else if ("cn.miritix.app.pimsky.get_blacklist".equals(intent.getAction())) {
            new GetInterceptNotif(context, 2);
        }

        else if ("cn.miritix.app.pimsky.get_words".equals(intent.getAction())) {
            new GetInterceptNotif(context, 3);
        }

        else if ("cn.miritix.app.pimsky.start_to_sleep".equals(intent.getAction())) {
            AppConfig config = AppConfig.getInstance();
            long curTime = System.currentTimeMillis();

            long startTime = config.getAppConfigLong(context, "intercept_start_time");
            long endTime = config.getAppConfigLong(context, "intercept_end_time");
            int curMode = config.getAppConfigInt(context, "intercept_mode", AppConstants.INTERCEPT_MODE_NORMAL);
            // The current mode is saved to prev_intercept_mode before it is replaced by
            // INTERCEPT_MODE_SLEEP.
            config.writeAppConfigInt(context, "prev_intercept_mode", curMode);
            config.writeAppConfigInt(context, "intercept_mode", AppConstants.INTERCEPT_MODE_SLEEP);
            InterceptSwitch intercept = InterceptSwitch.getInstance(context);
            intercept.showNotification();
            // After the notification is redrawn, the update_intercept_mode broadcast lets any
            // listening view refresh its mode display.
            Intent updateView=new Intent();
                updateView.setAction("cn.miritix.app.pimsky.update_intercept_mode"); 
                context.sendBroadcast(updateView);
            Date endSleepTime = null;
            // When both stored times are -1 (no window configured), the wake time is 07:00:00 on
            // the day after now. For example, at 23:30 on day D it becomes D+1 07:00:00, and at
            // 01:00 on D+1 it becomes D+2 07:00:00.
            if (startTime == -1 && endTime == -1) {
                endSleepTime  = new Date(curTime + 24 * 3600 * 1000);
                endSleepTime.setHours(7);
                endSleepTime.setMinutes(0);
                endSleepTime.setSeconds(0);
            } else if (startTime > endTime) {
                curTime = curTime + 24 * 3600 * 1000;  // 明天起床
                Date temp = new Date(endTime);
                endSleepTime  = new Date(curTime );
                endSleepTime.setHours(temp.getHours());
                endSleepTime.setMinutes(temp.getMinutes());
                endSleepTime.setSeconds(0);
            } else {
                // Otherwise the end's hour and minute are applied to today's date. If that time
                // has already passed, AlarmManager fires the alarm at once.
                endSleepTime  = new Date(curTime );
                Date temp = new Date(endTime);
                endSleepTime.setHours(temp.getHours());
                endSleepTime.setMinutes(temp.getMinutes());
                endSleepTime.setSeconds(0);
            }
            if (endSleepTime != null) {
                    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
                    int alarmType = AlarmManager.RTC_WAKEUP;
                    Intent endSleepIntent = new Intent(context, BootStartReceiver.class);
                    endSleepIntent.setAction("cn.miritix.app.pimsky.end_to_sleep");
                    // The explicit intent targets this receiver with the end_to_sleep action. A
                    // later call with the same intent replaces the pending alarm rather than
                    // adding a second one.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, endSleepIntent, 0);
                    alarmMgr.set(alarmType, endSleepTime.getTime(), pendingIntent);
            }

        }

        else if ("cn.miritix.app.pimsky.end_to_sleep".equals(intent.getAction())) {
            AppConfig config = AppConfig.getInstance();
            // The mode is written straight to INTERCEPT_MODE_NORMAL, and the notification and
            // views are then refreshed in the same way as on entering sleep.
            config.writeAppConfigInt(context, "intercept_mode", AppConstants.INTERCEPT_MODE_NORMAL);
            InterceptSwitch intercept = InterceptSwitch.getInstance(context);
            intercept.showNotification();
            Intent updateView=new Intent();
                updateView.setAction("cn.miritix.app.pimsky.update_intercept_mode"); 
                context.sendBroadcast(updateView);
        }
		else if ("cn.miritix.app.pimsky.contacts.update_notification".equals(intent.getAction())) {
			// Only the intercept notification is redrawn, and no setting changes.
			InterceptSwitch intercept = InterceptSwitch.getInstance(context);
			intercept.showNotification();
		}
	}

	// 定时任务开始
	public void startTask(TimerTaskInfo mTimerTask, Context mContext) {
		NotificationManager mNotiMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		String contents = mTimerTask.mContent;
		String[] ns = mTimerTask.mSendNumbers.split(",");
		ArrayList<Long> mSendids = new ArrayList<Long>();
		String[] ids = mTimerTask.mSendIDs.split(",");
		String masterSign = AppConfig.getInstance().getMasterSign(mContext);
		AppData appData = AppData.getInstance();
		for (int i = 0, len = ids.length; i < len; i++) {
			mSendids.add(Long.valueOf(ids[i]));
		}
		SendMessageNotification mNotification = new SendMessageNotification(mContext, mNotiMgr, ns, contents, masterSign,
				mSendids, mTimerTask.isAutoDivision);
		mNotification.initNotification();
		// The shared list is created on first use. The notification is registered in AppData
		// before startSendMsg so that other code can reach it while sending is under way.
		if (appData.mMsgNotifications == null) {

			appData.mMsgNotifications = new ArrayList<SendMessageNotification>();
		}
		appData.mMsgNotifications.add(mNotification);
		mNotification.startSendMsg();
	}

	/**
	 * The body is empty, so calling this method has no effect.
	 */
	public void startBackupContacts(Context context) {
	}
}
