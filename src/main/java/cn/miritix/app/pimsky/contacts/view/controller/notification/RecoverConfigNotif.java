/*
 * Restores saved app configuration from a backup under Pimsky/backup by passing the file name to
 * BackupController.recoverSharedFile, with a BatchNotification shown while it runs. The
 * constructor creates the notification and registers this object; start shows it, calls startDeal
 * and adds it to AppData's shared list. dealWithData posts message 51 on success, or message 110
 * with a text on failure. Its finally block clears isRecoverAppConfg and cancels the notification
 * on every path.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.view.controller.BackupController;
import cn.miritix.component.BatchNotification;
import cn.miritix.utility.Tools;

public class RecoverConfigNotif implements BatchNotification.NotificationHandler 
{
	private Context mContext;
	private BatchNotification  mNotification;
	private NotificationManager mNotificationMgr;
	private Handler mHandler;
	private String mFilename;
	
	public RecoverConfigNotif(Context context,Handler handler,String filename)
	{
		mContext = context;
		mHandler = handler;
		mFilename = filename;
		mNotificationMgr = 
			(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		mNotification = 
			new BatchNotification(
					mContext, 
					"恢复配置信息", 
					1);
		mNotification.setHandler(this);
	}
	
	public void dealWithData() 
	{
		try
		{
			String sdcaroot = Tools.getSdcardRoot();
			if (sdcaroot != null)
			{
				// Existence is checked on the full path, but recoverSharedFile receives only the
				// bare name in mFilename.
				String filename = sdcaroot+"/Pimsky/backup/"+mFilename;
				if (Tools.checkFileExists(filename))
				{
					BackupController.recoverSharedFile(mContext,mFilename);
					
					if (mHandler != null)
					{
						// Success carries no text and does not cancel the notification here; the
						// finally block does that.
						Message msg = mHandler.obtainMessage(51); 
						msg.sendToTarget();        
					}
				}
				else
				{
					mNotification.cancelNotification(mNotificationMgr);
					if (mHandler != null)
					{
						Message msg = mHandler.obtainMessage(110); 
						msg.obj = "备份文件不存在";
						msg.sendToTarget();        
					}
				}
			}
			else
			{
				mNotification.cancelNotification(mNotificationMgr);
				if (mHandler != null)
				{
					Message msg = mHandler.obtainMessage(110);        
					msg.obj = "请检查sdcard是否插上";        
					msg.sendToTarget();        
				}
			}
		}
		catch (Exception e)
		{
			mNotification.cancelNotification(mNotificationMgr);
			if (mHandler != null)
			{
				Message msg = mHandler.obtainMessage(110);
				msg.obj = "恢复配置信息失败";
				msg.sendToTarget();
			}
		}
		finally 
		{
			// Runs after every branch, so the flag is reset and the notification removed whatever
			// happened.
			AppData.getInstance().isRecoverAppConfg = false;
			mNotification.cancelNotification(mNotificationMgr);
		}
	}

	public void start() 
	{
		mNotification.showNotification(mNotificationMgr);
		mNotification.startDeal();
		
		AppData.getInstance().mBatchNotifications.add(mNotification);
	}
}
