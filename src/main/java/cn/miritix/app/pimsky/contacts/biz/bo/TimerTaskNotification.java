/*
 * Shows an ongoing status-bar notification for one timed task and arms a one-shot wake-up alarm at
 * the task's send time. The constructor builds the notification. start() registers the instance in
 * AppData's map by task id, posts the notification and sets the alarm, and cancel() undoes the
 * first two. Because of that shared map, start() does nothing for a task already registered, so
 * cancel() or stopTask() must remove the entry before the task can start again.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.service.TimerTaskService;
import cn.miritix.app.pimsky.contacts.pi.dao.TimerTaskProvider;
import cn.miritix.app.pimsky.contacts.view.activity.TimerTaskActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimerTaskNotification {
	
	// 取构造前的计数值，构造时再递增
	public int mNotificationID = _id;
	/**
	 * Shared by all instances; only the constructor advances it.
	 */
	private static int _id = 401;
	private Context mContext;
	private Notification mNotification;
	private NotificationManager mNotiMgr;
	TimerTaskInfo mTimerTask;
	
	
	public TimerTaskNotification(Context context,TimerTaskInfo task){
		_id++;
		mTimerTask = task;
		mContext = context;
		mNotiMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		initNotification();
	}
	
	private void initNotification(){
		long times = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mNotification = new Notification(R.drawable.icon, "定时任务", times);
        mNotification.contentView = new RemoteViews(mContext.getPackageName(),
                R.layout.timer_notification_layout);
        // The layout shows the task's send time to the minute, not the time the notification was
        // built.
        mNotification.contentView.setTextViewText(R.id.task_start_time, "开始任务时间:"+sdf.format(new Date(mTimerTask.mSendTime)));
		
        mNotification.defaults = Notification.DEFAULT_SOUND;
		
		// The ongoing flag keeps the user from swiping it away, so it stays until cancelled.
		mNotification.flags|=Notification.FLAG_ONGOING_EVENT;
		Intent notificationIntent = new Intent(mContext, TimerTaskActivity.class); 
		// A per-task data URI keeps each task's PendingIntent distinct despite the shared request
		// code 0, so FLAG_CANCEL_CURRENT replaces only this task's earlier one.
		notificationIntent.setData(Uri.parse("content://notifications/timertask/"+mTimerTask._id));
		notificationIntent.putExtra("timer_task_id", mTimerTask._id);
		PendingIntent contentIntent = PendingIntent.getActivity(  
				mContext,  
		        0, // requestCode  
		        notificationIntent,   //点击了通知后该通知的意图  
		        PendingIntent.FLAG_CANCEL_CURRENT);  
		       
		mNotification.contentIntent = contentIntent; 
	}
	
	public void start(AlarmManager alarmMgr){

		AppData appData = AppData.getInstance();
		TimerTaskNotification value = appData.mTimerTaskNotifications.get(mTimerTask._id);
		if(value==null){
			appData.mTimerTaskNotifications.put((Long)mTimerTask._id,this);
			mNotiMgr.notify(mNotificationID, mNotification);
			Intent sendIntent = new Intent("cn.miritix.app.pimsky.contact.timertask");
			// The task URI in the data keeps each task's broadcast PendingIntent, and so its
			// alarm, separate from other tasks' alarms.
			sendIntent.setData(ContentUris.withAppendedId(TimerTaskProvider.CONTENT_URI, mTimerTask._id));
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, sendIntent, 0);
			alarmMgr.set(AlarmManager.RTC_WAKEUP, mTimerTask.mSendTime, pendingIntent);
		}
	}
	
	public void stopTask(){
		mTimerTask.isRun = false;
		TimerTaskService.deleteTimerTask(mContext,mTimerTask._id);
		cancel();
	}
	
	public void cancel(){
		mNotiMgr.cancel(mNotificationID);
		//从容器中删除
		AppData.getInstance().mTimerTaskNotifications.remove(mTimerTask._id);
	}
	
	/**
	 * Removes only the notification; the map entry stays, so start() for this task still does
	 * nothing.
	 */
	public void cancelNotification(){
		mNotiMgr.cancel(mNotificationID);
	}
	
	public TimerTaskInfo getTimerTaskInfo(){
		return mTimerTask;
	}
}
