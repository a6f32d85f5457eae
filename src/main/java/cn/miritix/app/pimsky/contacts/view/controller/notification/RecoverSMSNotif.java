/*
 * Restores SMS records from an XML backup under Pimsky/backup, inserting each through
 * CallLogController.insertSMS while a BatchNotification shows progress. The constructor creates
 * the notification and registers this object; start shows it, calls startDeal and adds it to
 * AppData's shared list. dealWithData sets isRecoverSMSs while it runs and moves the bar every
 * fifth record. Each outcome posts message 110 with a result text to mHandler.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.SMSBean;
import cn.miritix.app.pimsky.contacts.view.controller.BackupController;
import cn.miritix.app.pimsky.contacts.view.controller.CallLogController;
import cn.miritix.component.BatchNotification;
import cn.miritix.utility.Tools;

import java.io.FileInputStream;
import java.util.ArrayList;

public class RecoverSMSNotif implements BatchNotification.NotificationHandler
{
	private Context mContext;
	private BatchNotification  mNotification;
	private NotificationManager mNotificationMgr;
	private Handler mHandler;
	private String mFilename;
	
	/**
	 * A null handler suppresses every report. filename is resolved under Pimsky/backup in
	 * dealWithData.
	 */
	public RecoverSMSNotif(Context context,Handler handler,String filename)
	{
		mContext = context;
		mHandler = handler;
		mFilename = filename;
		mNotificationMgr = 
			(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		mNotification = 
			new BatchNotification(
					mContext, 
					"导入短信记录", 
					1);
		mNotification.setHandler(this);
	}
	
	public void start() 
	{
		mNotification.showNotification(mNotificationMgr);
		mNotification.startDeal();
		AppData.getInstance().mBatchNotifications.add(mNotification);
	}

	public void dealWithData() 
	{
		try
		{
			// The busy flag is set inside the try so that the finally block resets it on every
			// path, including exceptions.
			AppData.getInstance().isRecoverSMSs = true;
			String sdcaroot = Tools.getSdcardRoot();
			if (sdcaroot != null)
			{
				String filename = sdcaroot+"/Pimsky/backup/"+mFilename;
				if (Tools.checkFileExists(filename))
				{
					ArrayList<SMSBean> mms =
						BackupController.analysisSMSFromXml(new FileInputStream(filename),"utf-8");
					// A null parse result is treated as a read failure. An empty list succeeds
					// with a maximum of 0.
					if (mms != null)
					{
						int max = mms.size();
						mNotification.setMax(max);
						mNotification.showNotification(mNotificationMgr);
						int index = 0;
						// With 23 messages the bar moves at 5, 10, 15 and 20 with a 300 ms pause
						// each, then jumps to 23 after the loop.
						for (SMSBean bean : mms)
						{
							CallLogController.insertSMS(mContext,bean);
							++index;
							if (index % 5 == 0)
							{
								mNotification.updateProgressbar(index);
								mNotification.showNotification(mNotificationMgr);
								try 
								{
									Thread.sleep(300);
								} catch (InterruptedException e) 
								{
									e.printStackTrace();
								}
							}
						}
						mNotification.updateProgressbar(max);
						mNotification.cancelNotification(mNotificationMgr);
						
						if (mHandler != null)
						{
							Message msg = mHandler.obtainMessage(110);        
							msg.obj = "恢复短信记录数据成功！,请在\"记录\"面板刷新";        
							msg.sendToTarget();        
						}
					}
					else
					{
						mNotification.cancelNotification(mNotificationMgr);
						if (mHandler != null)
						{
							Message msg = mHandler.obtainMessage(110);        
							msg.obj = "读取备份文件失败";        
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
			// An exception is printed and reported with its own failure text; messages inserted
			// before it are not undone here.
			mNotification.cancelNotification(mNotificationMgr);
			e.printStackTrace();
			if (mHandler != null)
			{
				Message msg = mHandler.obtainMessage(110);
				msg.obj = "恢复短信记录数据失败";
				msg.sendToTarget();
			}
		}
		finally
		{
			AppData.getInstance().isRecoverSMSs = false;
		}
	}
}
