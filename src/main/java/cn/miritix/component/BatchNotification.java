/*
 * Wraps a progress notification for a long batch job and runs a caller-supplied handler on a
 * shared thread pool. The constructor takes an id from a static counter and builds the
 * notification's views straight away. The update methods only change those views, and nothing
 * reaches the status bar until showNotification is called. setHandler must come before startDeal,
 * because startDeal submits the runnable that setHandler creates. cancelNotification removes the
 * notification and unregisters its id from AppData.
 */
package cn.miritix.component;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.view.activity.ProgressActivity;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.text.SimpleDateFormat;
import java.util.Date;

/*******************************************************************************
 * 描 述 ：    	带进度的Notification
 * 功能说明 ：  	统一对外提供对通知栏对象的操作
 ******************************************************************************/
public class BatchNotification {

	private NotificationHandler mHandler;	
	
	public static interface NotificationHandler
	{
		public void start();
		public void dealWithData();
	}
	
	private String proStr = "(%d/%d)";
	
	private Context mContext;
	
	/**
	 * 通知栏的Title
	 */
	public String mTitle;
	
	/**
	 * 上下文中的最大值
	 */
	public int mMax;
	
	/**
	 * 当前的值
	 */
	public int mCurCount;
	
	/**
	 * 是否停止
	 */
	public boolean mIsRunning = true;

	public long mStartTime;
	
	/**
	 * Starts at 101 and is incremented once per instance, so each batch posts under its own id.
	 */
	private static int _id = 101; 

	public int mNotificationId;

	private Notification mNotification;
	
	private Runnable mRunnable;
	
	
	public BatchNotification(Context context,String title,int max ) {
		mContext = context;
		mMax = max;
		mCurCount = 0;
		mMax = max;
		mTitle = title;
		mNotificationId = _id;
		_id++;
		// Must follow the field assignments, because initNotification reads mMax and mCurCount
		// into the views.
		initNotification(title);
	}
	
	/**
	 * 设置回调函数
	 * @param _handler
	 */
	public void setHandler(NotificationHandler _handler) {
		mHandler = _handler;
		// The runnable reads mHandler when it runs, so whichever handler was set last is the one
		// used.
		mRunnable = new Runnable()
		{
			public void run()
			{
				if (mHandler != null)
				{
					mHandler.dealWithData();
				}
			}
		};
	}
	
	/**
	 * 停止
	 * @param notiMgr
	 */
	public void stop(NotificationManager notiMgr){
		mIsRunning = false;
		cancelNotification(notiMgr);
	}
	
	/**
	 * 设置进度条的值
	 * @param value
	 */
	public void setCurrent(int value){
		// Stores the value only; the views change on the next updateProgressbar or setMax.
		mCurCount = value;
	}
	
	/**
	 * 设置参考值
	 * @param max
	 */
	public void setMax(int max){
		mMax = max;
		mNotification.contentView.setProgressBar(R.id.content_pb, mMax, mCurCount, false);
	}
	
	/**
	 * 初始化通知栏相关选项
	 * @param title
	 */
	public void initNotification(String title){
		
		mStartTime = System.currentTimeMillis();
		
		Date time  = new Date(mStartTime);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		
		/**
		 * 内容展示设置
		 */
		mNotification = new Notification(R.drawable.icon,title,mStartTime);
		mNotification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.notification_layout);
		mNotification.contentView.setProgressBar(R.id.content_pb, mMax, mCurCount, false);
		mNotification.contentView.setTextViewText(R.id.pro_txt, String.format(proStr, mCurCount,mMax));
		mNotification.contentView.setTextViewText(R.id.cru_times,sdf.format(time));

		/**
		 * 初始化操作名称
		 */
		mNotification.contentView.setTextViewText(R.id.option_name, "朋来通讯录-"+ title);
		
		// Overwritten with the remaining count on each showNotification.
		mNotification.number = mMax;

		Intent notificationIntent = new Intent(mContext, ProgressActivity.class);
		notificationIntent.setData(Uri.parse("content://notifications/"+ mNotificationId));
		notificationIntent.putExtra("notifi_id", mNotificationId);

		PendingIntent contentIntent = PendingIntent.getActivity(
				mContext, 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
		mNotification.contentIntent = contentIntent;
	}
	
	
	public void updateOperationText(String txt){
		mNotification.contentView.setTextViewText(R.id.option_name, "朋来通讯录-"+ txt);
	}
	
	public void updateProText(String txt){
		mNotification.contentView.setTextViewText(R.id.pro_txt, txt);
	}
	
	public void startDeal(){
		// mRunnable exists only after setHandler has been called.
		ThreadPoolMgr.getInstance().execute(mRunnable);
	}
	
	/**
	 * 更新进度
	 * 
	 * @param curCount
	 */
	public void updateProgressbar(int curCount) {
		// Changes the views only; call showNotification to push them to the status bar.
		mCurCount = curCount;

		mNotification.contentView.setTextViewText(R.id.pro_txt,
				String.format(proStr, mCurCount,mMax));

		mNotification.contentView.setProgressBar(R.id.content_pb, mMax,
				mCurCount, false);
	}
	
	public void setPromptText(String text){
		mNotification.contentView.setTextViewText(R.id.pro_txt, text);
	}
	
	/**
	 * 显示通知栏消息
	 * 
	 * @param notiMgr
	 */
	public void showNotification(NotificationManager notiMgr)
	{
		// The badge is the remaining count; for example, max 50 and current 20 gives 30.
		mNotification.number = mMax - mCurCount;
		notiMgr.notify(mNotificationId,mNotification);
	}
	
	/**
	 * 取消通知栏
	 * 
	 * @param notiMgr
	 */
	public void cancelNotification(NotificationManager notiMgr)
	{
		notiMgr.cancel(mNotificationId);
		// Unregisters the id from AppData after removal.
		AppData.getInstance().removeNotification(mNotificationId);
	}

}
