/*
 * Long-running service that keeps the contacts app's background work going. onCreate starts a
 * Timer job that reloads contacts when the list is empty and checks login status. It also starts a
 * thread that arms alarms for timed tasks, and sets repeating AlarmManager broadcasts to
 * BootStartReceiver for backups, intercept-list downloads and a daily notification update.
 * Observers on the SMS and call-log providers and phone-state listeners pass ringing calls and the
 * newest unread SMS through InterceptMgr, with an IIntercept that ends the call or marks the
 * message read and deletes it. onDestroy stops the timer and unregisters the observers, receiver
 * and listener.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.IIntercept;
import cn.miritix.app.pimsky.contacts.biz.bo.TimerTaskInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TimerTaskNotification;
import cn.miritix.app.pimsky.contacts.common.AppTool;
import cn.miritix.app.pimsky.contacts.view.activity.ReceiveSmsActivity;
import cn.miritix.app.pimsky.contacts.view.controller.notification.InterceptSwitch;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class BackgroundService extends Service {

	private Timer mTimer;
	
	/**
	 * Static, so once loaded it outlives this service instance, and later creations in the same
	 * process reuse it instead of reading again.
	 */
	private static ArrayList<TimerTaskInfo> mSendMsgTaskList;
	

	/**
	 * 新来电监听接收器
	 */
	IncomingCallReceiver mIncomingReceiver;
	/**
	 * 电话管理类
	 */
	private TelephonyManager mTelephonyManager;

	/**
	 * 电话服务类
	 */
	private ITelephony mTtelephonyService;

	/**
	 * Runs on its own thread started in onCreate, so the one-second sleeps between tasks do not
	 * block the main thread.
	 */
	private Runnable mSendMsgTask = new Runnable() {

		@Override
		public void run() {
			if(mSendMsgTaskList==null){
				mSendMsgTaskList=TimerTaskService.getTimerTasks(BackgroundService.this);
			}
			if(mSendMsgTaskList!=null&&mSendMsgTaskList.size()>0){
				AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				for(TimerTaskInfo task:mSendMsgTaskList){
					// Tasks already marked running are skipped; for the rest, start() itself also
					// ignores a task whose notification is already registered.
					if(!task.mIsRunning){
						TimerTaskNotification notifi = new TimerTaskNotification(BackgroundService.this,task);
						notifi.start(alarmMgr);
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
				}

			}
			
		}
	};
	
	/**
	 * Scheduled on mTimer, so it runs on the Timer's background thread.
	 */
	private TimerTask mTask = new TimerTask() {
		
		@Override
		public void run() {
			AppData appData = AppData.getInstance();
			if(appData.mContacts==null || appData.mContacts.size()==0){
				if(appData.isLoading){
					// A load already in progress ends this run early, which skips the user-status
					// check below as well.
					return;
				}
				
				try {
					appData.isLoading = true;
					//从最小的位置开始查询
					appData.mMaxContactid = -1;
					if(appData.mContacts==null){
						appData.mContacts = new ArrayList<>();
					}
					ContactsService.fillContactsList(BackgroundService.this, null);
				} catch (Exception ex) {
					ex.printStackTrace();
				}finally{
					// Cleared in finally so a failed load does not leave the flag set and block
					// every later reload.
					appData.isLoading = false;
				}	
			}
			
			if(appData.user!=null){
				int result = UserService.getUserStatus(appData.user.name);
				// Any nonzero status counts as logged out: the user is dropped and listeners are
				// told to refresh.
				if(result!=0){
					appData.user = null;
					Intent updateUserStatus = new Intent("cn.miritix.app.pimsky.contacts.update_user_status");
					BackgroundService.this.sendBroadcast(updateUserStatus);
				}
			}
			Log.w("Test", "check_user_login_status");
		}
		
	};

	// 用户更改数据库时，通知到SMSObserver
	private SMSObserver content = null;
	
	private CallsObserver callContent = null;

	private PhoneStateListener phoneStateListener = new PhoneStateListener() {
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			// CALL_STATE_RINGING 铃声响起时
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				// Ringing pauses batch SMS sending and idle resumes it; the off-hook state changes
				// nothing.
				AppData.getInstance().pauseBatchSendMessage(true);
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				AppData.getInstance().pauseBatchSendMessage(false);
				try {
					// Waits 200 ms on the callback thread before asking views to reload the call
					// log.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Intent updateCallLogView = new Intent("cn.miritix.app.pimsky.update_calllogview");
				BackgroundService.this.sendBroadcast(updateCallLogView);
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The first run and the period are both 180000 ms.
		this.mTimer = new Timer();
		//180S后更新
		this.mTimer.schedule(this.mTask, 3 * 60 * 1000, 3 * 60 * 1000);
		
		// Timed-task alarms are armed off the main thread; see mSendMsgTask.
		new Thread(mSendMsgTask).start();
		
		startAutoBackup();
		
		startAutoGetInterceptData();
		
		// 注册短信数据库变化的内容观察器
		if (this.content == null) {
			this.content = new SMSObserver(new Handler());
			this.getContentResolver().registerContentObserver(
					Uri.parse("content://sms/"), true, this.content);

		}
		
		if (this.callContent == null) {
			this.callContent = new CallsObserver(new Handler());
			this.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, this.callContent);

		}
		initMonitorPhone();
		AppTool.getInstance().startCheckAutoSleepMode(this);
		startUpdateNotificationAlarm();
		InterceptSwitch.getInstance(this).showNotification();
		
	}

	private void startUpdateNotificationAlarm(){
		AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// Next local midnight: at 15:20 it adds 24 h and then zeroes hours, minutes and seconds,
		// giving tomorrow 00:00 (the current milliseconds are kept); it then repeats every
		// 86400000 ms.
		long curTime = System.currentTimeMillis()+86400000;
		Date objDate = new Date(curTime);
		objDate.setHours(0);
		objDate.setMinutes(0);
		objDate.setSeconds(0);
		long interval = 1 * 1 * 86400 * 1000;
		Intent intent = new Intent(this,BootStartReceiver.class);
		intent.setAction("cn.miritix.app.pimsky.contacts.update_notification");
		// With flags 0 a matching PendingIntent is reused, and setRepeating replaces its alarm, so
		// creating the service again does not stack alarms.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, objDate.getTime(), interval, pendingIntent);
	}
	private void startAutoGetInterceptData(){
		long times = System.currentTimeMillis();
		AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		 // -1, the default, turns off all three downloads.
		 int days = AppConfig.getInstance().getAppConfigInt(this,"auto_get_whitelist_days",-1);
		 if(days!=-1){
			 // 1L forces long arithmetic; days*86400000 in int would overflow from 25 days up.
			 long interval = 1L*days*86400000;
				// times accumulates across the three blocks, staggering first runs: with days = 2
				// the whitelist fires at now+2 days, the blacklist at now+4 and words at now+6,
				// each then every 2 days.
				times = times+interval;
				Intent intentTest = new Intent(this,BootStartReceiver.class);
				intentTest.setAction("cn.miritix.app.pimsky.get_whitelist");
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intentTest, 0);
				alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, times, interval, pendingIntent);
		 }
		// intPendingIntent:用户 响应，第三个参数 ：广播的接收器，此处启动 BroadcastReceiver
		 if(days!=-1){
			 
			 long interval = 1L*days*86400000;
				times = times+interval;
				Intent intentTest = new Intent(this,BootStartReceiver.class);
				intentTest.setAction("cn.miritix.app.pimsky.get_blacklist");
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intentTest, 0);
				alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, times, interval, pendingIntent);
		 }
		 if(days!=-1){
			 
			 long interval = 1L*days*86400000;
				times = times+interval;
				Intent intentTest = new Intent(this,BootStartReceiver.class);
				intentTest.setAction("cn.miritix.app.pimsky.get_words");
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intentTest, 0);
				alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, times, interval, pendingIntent);
		 }
	}
	
	private void initMonitorPhone(){
		
		
		 // Two call-state feeds are set up: the PHONE_STATE broadcast drives interception, and the
		 // listener drives the batch-send pause and the call-log refresh.
		 mIncomingReceiver = new IncomingCallReceiver();
		 mTelephonyManager = (TelephonyManager) 
				 getSystemService(Context.TELEPHONY_SERVICE); 
				 IntentFilter mIntentFilter = new IntentFilter(); 
				 mIntentFilter.addAction("android.intent.action.PHONE_STATE"); 
				 registerReceiver(mIncomingReceiver, mIntentFilter); 
				   mTelephonyManager
				   .listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
				try {

						// getITelephony is a hidden method reached by reflection; if that fails
						// the exception is printed and mTtelephonyService stays null.
						Method getITelephonyMethod = TelephonyManager.class
									.getDeclaredMethod("getITelephony");															
								getITelephonyMethod.setAccessible(true);
								mTtelephonyService = (ITelephony) getITelephonyMethod
			           .invoke(mTelephonyManager);
				}catch (Exception e) {
					e.printStackTrace();
				}
	}
	
	private void startAutoBackup(){
		AppConfig config = AppConfig.getInstance();
		int contactsDays = config.getAppConfigInt(this, "auto_upload_contacts_days", -1);
		long contactsTime = AppConfig.getInstance().getAppConfigLong(this, "auto_backup_contacts_times");
		int mmsDays = config.getAppConfigInt(this, "auto_upload_mms_days", -1);
		long mmsTime = config.getAppConfigLong(this, "auto_backup_mms_times");
		int calllogsDays = config.getAppConfigInt(this, "auto_upload_calllogs_days", -1);
		long calllogsTime = config.getAppConfigLong(this, "auto_backup_calllogs_times");
		// Each backup kind is scheduled only when both its day count and its stored time are not
		// -1.
		if(contactsDays!=-1&&contactsTime!=-1){
			startAlarm("auto_update_contacts",contactsDays,contactsTime);
		}
		if(mmsDays!=-1&&mmsTime!=-1){
			startAlarm("auto_update_mms",mmsDays,mmsTime);
		}
		if(calllogsDays!=-1&&calllogsTime!=-1){
			startAlarm("auto_update_calllogs",calllogsDays,calllogsTime);
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Schedules mTask only when no Timer exists, so repeated start requests do not add another
		// schedule.
		if(this.mTimer == null){
			this.mTimer = new Timer();
			//5分钟后开始，之后每分钟调用一次
			this.mTimer.schedule(this.mTask, 5 * 60 * 1000, 1 * 60 * 1000);
		}
	}
	
	/**
	 * Repeats every days days, first at the stored time plus one interval: days = 7 and time T
	 * fire at T+7 days and then weekly; a first time already in the past fires right away.
	 */
	private void startAlarm(String action,int days,long times){
		long interval = 1L*days*86400000;
		AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		
		Intent intentTest = new Intent(this,BootStartReceiver.class);
		// Distinct actions keep the three backup PendingIntents apart despite the shared request
		// code 0.
		intentTest.setAction(action);
		// intPendingIntent:用户 响应，第三个参数 ：广播的接收器，此处启动 BroadcastReceiver

		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intentTest, 0);
		
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, times+interval, interval, pendingIntent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer stops mTask; the AlarmManager alarms are not cancelled here.
		if(this.mTimer!=null){
			this.mTimer.cancel();
		}
		
		// 取消注册的内容监听器
		if (this.content != null) {
			this.getContentResolver().unregisterContentObserver(this.content);
		}
		
		if (this.callContent != null) {
			this.getContentResolver().unregisterContentObserver(this.callContent);
		}
		
		if(mIncomingReceiver!=null){
			unregisterReceiver(mIncomingReceiver);
		}
		if(mTelephonyManager!=null){
			mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		Log.i("Test","onDestroy");
	}

	/**
	 * 来电广播接收器
	 * 
	 */
	class IncomingCallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Master intercept switch, on by default; when it is off, ringing calls are ignored
			// entirely.
			boolean isOpen = AppConfig.getInstance().getAppConfigBoolean(BackgroundService.this,"is_open_intercept",true);
			if(!isOpen){
				return;
			}
			try {
				// A missing state extra makes equalsIgnoreCase throw, and the catch below swallows
				// it.
				String state = intent.getStringExtra("state");
				String incomingNumber = intent
						.getStringExtra("incoming_number");
				// 电话响铃
				if (state
						.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
					long times = System.currentTimeMillis();
					// For a call the body argument is null and the time is the moment of ringing.
					InterceptMgr mgr = new InterceptMgr(BackgroundService.this,new InterceptCall(mTtelephonyService),incomingNumber,null,times);
					mgr.dealwithIntercept();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ends a ringing call through TelecomManager; the per-type switch is_open_intercept_call is on
	 * by default, and mode 2 sets it apart from the SMS mode 1.
	 */
	private class InterceptCall implements IIntercept{
		
		ITelephony iTelephony;
		
		public InterceptCall(ITelephony iTelephony){
			this.iTelephony = iTelephony;
		}
		
		@Override
		public void intercept() {
			// endCall can throw at runtime, for example on a missing permission; the exception is
			// printed and the call goes on.
			try {
				((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public boolean isOpenIntercept(Context context) {
			return AppConfig.getInstance().getAppConfigBoolean(context,"is_open_intercept_call",true);
		}

		@Override
		public int getInterceptMode() {
			return 2;
		}
		
		
	}
	/**
	 * 短信拦截：将短信设为已读并删除
	 */
	private class SMSIntercept implements IIntercept{
		public long sms_id;
		public SMSIntercept(long smsID){
			this.sms_id = smsID;
		}
		
		@Override
		public void intercept() {
			ContentValues values = new ContentValues(1);
			values.put("read", 1);
			// 将该短信设置为已读
			Uri mUri = ContentUris.withAppendedId(Uri.parse("content://sms/inbox"), sms_id);
			getContentResolver().update(mUri, values, null, null);
			String where = "_id=" + sms_id;
			// 拦截成功后删除短信记录
			getContentResolver().delete(Uri.parse("content://sms/"), where, null);
		}

		@Override
		public boolean isOpenIntercept(Context context) {
			return AppConfig.getInstance().getAppConfigBoolean(context,"is_open_intercept_msg",true);
		}

		@Override
		public int getInterceptMode() {
			return 1;
		}
		
	}
	
	class CallsObserver extends ContentObserver {

		public CallsObserver(Handler handler) {
			super(handler);
		}
		
		/**
		 * Every call-log change, including selfChange, only asks the widget to refresh.
		 */
		@Override
		public void onChange(boolean selfChange) {
			Intent updateWidget = new Intent("cn.miritix.app.pimsky.contact.refresh_widget");
			BackgroundService.this.sendBroadcast(updateWidget);
			
		}
	}
	
	
	class SMSObserver extends ContentObserver {

		public SMSObserver(Handler handler) {
			super(handler);
		}

		// 当所监听的Uri发生改变时，就会回调此方法
		@Override
		public void onChange(boolean selfChange) {
			// 表示要查询Sms表里的固定六列数据
			Intent updateWidget = new Intent("cn.miritix.pimsky.contacts.update_time");
			// Sent on every SMS change, before the lookup below and whatever it finds.
			BackgroundService.this.sendBroadcast(updateWidget);

			Cursor cursor = null;
			try {
				cursor = getContentResolver()
						.query(Uri.parse("content://sms/inbox"),
								new String[] { "_id", "address", "read",
										"body", "date",
										"thread_id" }, "read = 0", null,
								"date desc");
				// Only the newest unread inbox message is handled per change; with none there is
				// nothing more to do, and finally still closes the cursor.
				if (cursor == null || cursor.getCount() <= 0) {
					return;
				}
				cursor.moveToFirst();
				// Indexes follow the projection: 0 _id, 1 address, 3 body, 4 date.
				String address = cursor.getString(1);
				long id = cursor.getLong(0);
				String body = cursor.getString(3);
				long times = cursor.getLong(4);

				// 如果授权码,提交到激活服务
				AppTool.getInstance().checkAuthCode(BackgroundService.this,body,address);
				
				InterceptMgr mgr = new InterceptMgr(BackgroundService.this,new SMSIntercept(id),address,body,times);
				//进行短信拦截处理
				boolean result = mgr.dealwithIntercept();
				//是否自动接收短信功能(启动后，系统没接收之前弹出诗经框)
				boolean isReceiveSms = AppConfig.getInstance().getAppConfigBoolean(BackgroundService.this,"is_auto_receive_sms",true);
				//是否已读(如果已读后，弹出 则不显示提示接收窗口)
				boolean isReadSMS = AppConfig.getInstance().getAppConfigBoolean(BackgroundService.this,"readsms",true);
				// When the message was not intercepted, auto receive is on and readsms is off, it
				// is still marked read and deleted from the provider, and then its address, body
				// and date are shown in ReceiveSmsActivity.
				if(!result&&isReceiveSms&&!isReadSMS){
					((SMSIntercept)mgr.mIntercept).intercept();
					Intent receiveIntent = new Intent(BackgroundService.this, ReceiveSmsActivity.class);
					// NEW_TASK is required to start an activity from a service context.
					receiveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					receiveIntent.putExtra("address", address);
					receiveIntent.putExtra("body", body);
					receiveIntent.putExtra("date", times);
					BackgroundService.this.startActivity(receiveIntent);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	};
}
