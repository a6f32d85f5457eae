/*
 * Runs four backup jobs one after another under a single batch notification: contacts, SMS, call
 * logs and config, each writing its own file name and, when isUploadAll is set, all switched into
 * upload mode. start shows the batch notification, calls startDeal and registers it in AppData's
 * mBatchNotifications. dealWithData walks the list in order and coordinates with the jobs only
 * through the public isBusy flag, which it sets after each job starts and waits on before the
 * next. AppData.isBackupAll is true while the loop runs, and message 25 is sent once the last job
 * clears isBusy.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.component.BatchNotification;
import cn.miritix.component.BatchNotification.NotificationHandler;

import java.util.ArrayList;

public class BackupAll implements NotificationHandler{

	private Handler mHandler;
	private Context mContext;
	private BatchNotification mNotification;
	private NotificationManager mNotificationMgr;
	public boolean isBusy = false;
	public ArrayList<NotificationHandler> mBackuList;
	public BackupAll(Context context,Handler handler,String text,boolean isUploadAll){
		mContext = context;
		mHandler = handler;
		mNotificationMgr = (NotificationManager) mContext.getSystemService (Context.NOTIFICATION_SERVICE);
		
		// The order of the adds below fixes the run order, and each job gets the same handler, so
		// their toasts and results reach the same UI.
		BackupContactsNotif backupContacts = new BackupContactsNotif(context,mHandler,"contacts.data","备份联系人");
		BackupSMSNotif  backupSMS= new BackupSMSNotif(context,mHandler,"mms.data","备份短信记录");
		BackupCallLogsNotif backupCallLogs = new BackupCallLogsNotif(context,mHandler,"calllogs.data","备份通话记录");
		BackupConfigNotif backupConfig = new BackupConfigNotif(context,mHandler,"config.xml","备份配置信息");
		
		if(isUploadAll){
			backupContacts.setIsUpload(true);
			backupSMS.setIsUpload(true);
			backupCallLogs.setIsUpload(true);
			backupConfig.setIsUpload(true);
		}
		
		
		
		mBackuList = new ArrayList<NotificationHandler>();
		mBackuList.add(backupContacts);
		mBackuList.add(backupSMS);
		mBackuList.add(backupCallLogs);
		mBackuList.add(backupConfig);
		// The batch maximum is the job count, 4, so progress runs 1, 2, 3, 4 as each job is
		// started.
		mNotification = new BatchNotification(mContext,text,mBackuList.size());
		mNotification.setHandler(this);
	}
	
	public void setIsUpload(){
		
		for(int i =0,size=mBackuList.size();i<size;++i){
		}
	}
	
	@Override
	public void start() {
		mNotification.showNotification(mNotificationMgr);
		mNotification.startDeal();
		AppData.getInstance().mBatchNotifications.add(mNotification);
	}

	@Override
	public void dealWithData() {
		try{
			// Set before any job starts and reset in finally, so it is cleared even when a
			// cancellation returns early.
			AppData.getInstance().isBackupAll = true;
			for(int i=0;i<mBackuList.size();++i){
				// wait until the previous backup has finished
				do{
					// Nothing in this class clears isBusy. After each start, this polls every 2 s
					// until isBusy is reset from outside, and gives up if the batch is cancelled.
					if(!isBusy){
						break;
					}else
					Thread.sleep(2000);
					if(!mNotification.mIsRunning){
						return;
					}
				}while(true);
				
				NotificationHandler hander = mBackuList.get(i);
				hander.start();
				// Set only after start, so the wait at the top of the next iteration holds the
				// next job until this one's flag is cleared.
				isBusy = true;
				mNotification.updateProgressbar(i+1);
				mNotification.showNotification(mNotificationMgr);
				Thread.sleep(800);
				if(!mNotification.mIsRunning){
					return;
				}
			}
			
			
			// A final wait makes message 25 follow the last job, not just its start.
			do{
				
				if(!isBusy){
					break;
				}else
				Thread.sleep(2000);
				
				
				if(!mNotification.mIsRunning){
					return;
				}
			}while(true);
			
			// notify that all backups have finished
			if(mHandler!=null){
				Message message = mHandler.obtainMessage(25);
				Log.i("Test", "backup all end");
				message.sendToTarget();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			AppData.getInstance().isBackupAll = false;
			mNotification.cancelNotification(mNotificationMgr);
		}

		
	}
	
	
	

}
