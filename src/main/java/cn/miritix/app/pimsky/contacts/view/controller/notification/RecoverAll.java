/*
 * Runs a one-tap restore of contacts, call logs, SMS and configuration as a single batch job with
 * one progress notification. The constructor builds four restore tasks that read either downloaded
 * .tmp files or local data files, sizes the progress bar, and registers itself as the batch
 * notification's handler. start() shows the notification, calls startDeal and adds the batch to
 * AppData's list. dealWithData can first download the four files, then starts the tasks one after
 * another, waiting on the public isBusy flag. Finally it messages the caller's Handler.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.view.activity.MainActivity;
import cn.miritix.app.pimsky.contacts.view.controller.UserController;
import cn.miritix.component.BatchNotification;

import java.util.ArrayList;

/**
 * 一键恢复
 *
 */
public class RecoverAll implements BatchNotification.NotificationHandler
{
	/**
	 * Restore order is contacts, call logs, SMS, config. Like isBusy, the list is public; this
	 * class sets isBusy to true when it starts a task but never clears it.
	 */
	public ArrayList<BatchNotification.NotificationHandler> mRecoverList;
	public boolean isBusy = false;
	private Context mContext;
	private BatchNotification	mNotification;
	private Handler mHandler;
	private NotificationManager mNotificationMgr;
	/**
	 * True selects the .tmp files and adds the download phase in dealWithData.
	 */
	public boolean isNetWorld;
	
	public RecoverAll(Context context, Handler hander, String title, boolean isNetworld)
	{
		this.isNetWorld = isNetworld;
		this.mContext = context;
		this.mHandler = hander;
		mNotificationMgr  =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		//同步恢复
		RecoverContactsNotif contactRecover;
		RecoverCallLogsNotif callLogsRecover;
		RecoverSMSNotif		 smsRecover;  
		RecoverConfigNotif   configRecover; 
		
		//恢复数据源
		if(isNetworld){
		 contactRecover= new RecoverContactsNotif(context, hander, MainActivity.mMgr.mHander, "contacts.data.tmp");
		 callLogsRecover = new RecoverCallLogsNotif(context, hander, "calllogs.data.tmp");
		 smsRecover  = new RecoverSMSNotif(context, hander, "mms.data.tmp");
		 configRecover  = new RecoverConfigNotif(mContext, hander, "config.xml.tmp");
		}else{
		 contactRecover= new RecoverContactsNotif(context, hander, MainActivity.mMgr.mHander, "contacts.data");
		 callLogsRecover = new RecoverCallLogsNotif(context, hander, "calllogs.data");
		 smsRecover  = new RecoverSMSNotif(context, hander, "mms.data");
		 configRecover  = new RecoverConfigNotif(mContext, hander, "config.xml");
		}
		
		mRecoverList = new ArrayList<BatchNotification.NotificationHandler>();
		mRecoverList.add(contactRecover);
		mRecoverList.add(callLogsRecover);
		mRecoverList.add(smsRecover);
		mRecoverList.add(configRecover);
		
		//同步进度数
		int progressCount;
		
		// Networked runs get one progress step per download plus one per restore, 8 in all; local
		// runs get 4.
		if(isNetworld){
			progressCount = mRecoverList.size() * 2;
		}else{
			progressCount = mRecoverList.size();
		}
		mNotification = new BatchNotification(context, title, progressCount);
		mNotification.setHandler(this);
	}

	@Override
	public void dealWithData()
	{
		try
		{
			//开始恢复
			AppData.getInstance().isRecoverAll = true;
			
			int progressValue = 0;
			// Downloads run synchronously on this thread, and the bar shows 0 to 3 as each one
			// starts.
			if(isNetWorld){
				int count = 0;
				//开始同步
				mNotification.updateProgressbar(count);
				//通知栏提示信息
				mNotification.updateProText("正在下载联系人数据");
				// 开始显示
				mNotification.showNotification(mNotificationMgr);
				//同步数据
				int type = 1;
				// Downloads go in type order 1, 2, 3, 5 (contacts, SMS, call logs, config), which
				// differs from the restore order. Each file name matches the one its restore task
				// received in the constructor.
				String filename = "contacts.data.tmp";
				boolean truncateAll = false;
				UserController.downFile(type, filename, truncateAll);
				
				//短信同步状态
				count++;
				progressValue = count;
				mNotification.updateProgressbar(progressValue);
				mNotification.updateProText("正在下载短信记录数据");
				mNotification.showNotification(mNotificationMgr);
				//同步数据
				int type2 = 2;
				String filename2 = "mms.data.tmp";
				boolean truncateAll2 = false;
				UserController.downFile(type2, filename2, truncateAll2);
				
				//通话同步状态
				count++;
				progressValue = count;
				mNotification.updateProgressbar(progressValue);
				mNotification.updateProText("正在下载通话记录数据");
				mNotification.showNotification(mNotificationMgr);
				//同步数据
				int type3 = 3;
				String filename3 = "calllogs.data.tmp";
				boolean truncateAll3 = false;
				UserController.downFile(type3, filename3, truncateAll3);
				
				//配置信息同步状态
				count++;
				progressValue = count;
				mNotification.updateProgressbar(progressValue);
				mNotification.updateProText("正在下载配置信息数据");
				mNotification.showNotification(mNotificationMgr);
				//同步数据
				int type5 = 5;
				String filename5 = "config.xml.tmp";
				boolean truncateAll5 = false;
				UserController.downFile(type5, filename5, truncateAll5);
				
				progressValue = count;
			}
			
			//开始恢复
			progressValue++;
			mNotification.updateProgressbar(progressValue);
			mNotification.updateProText("正在恢复..");
			mNotification.showNotification(mNotificationMgr);
			
			// i advances only after a task is started. While isBusy is true the loop polls every
			// 2 seconds, so tasks run one at a time.
			for(int i=0; i<mRecoverList.size();){
				if(!isBusy){
					final BatchNotification.NotificationHandler notification = mRecoverList.get(i);
					if(notification instanceof RecoverContactsNotif)
					{
						// Keeps a reference to the running contacts task in the shared AppData.
						AppData.getInstance().mRecoverNotification = (RecoverContactsNotif) notification;
					}
					notification.start();
					isBusy = true;
					mNotification.updateProgressbar(progressValue);
					mNotification.showNotification(mNotificationMgr);
					progressValue++;
					Thread.sleep(800);
					// A false mIsRunning ends the job early. The finally block still resets
					// isRecoverAll and cancels the notification.
					if(!mNotification.mIsRunning)
						return;
					i++;
				} else {
					// 等待当前恢复任务结束
					Thread.sleep(2000);
					if(!mNotification.mIsRunning)
						return;
				}
			}
			
			// After the last task is started, waits for isBusy to clear before reporting
			// completion.
			while(isBusy){
				Thread.sleep(2000);
				if(!mNotification.mIsRunning)
					return;
			}
			
			if(mHandler != null){
				// Message 26 tells the caller's Handler that the whole restore finished. It is not
				// sent on an early return or an exception.
				Message msg = mHandler.obtainMessage(26);
				Log.i("Test", "recover all end");
				msg.sendToTarget();
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			// Runs on every exit path, so this job never leaves isRecoverAll set.
			AppData.getInstance().isRecoverAll = false;
			mNotification.cancelNotification(mNotificationMgr);
		}
	}

	@Override
	public void start()
	{
		// Shows the bar before startDeal, then records the batch in AppData's shared list.
		mNotification.showNotification(mNotificationMgr);
		mNotification.startDeal();
		AppData.getInstance().mBatchNotifications.add(mNotification);
	}
}
