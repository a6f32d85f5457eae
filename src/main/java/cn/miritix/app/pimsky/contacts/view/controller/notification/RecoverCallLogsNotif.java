/*
 * Restores call-log records from an XML backup in the SD card's Pimsky/backup folder, with a
 * BatchNotification showing progress. The constructor builds the notification and registers this
 * object as its handler. start shows it, calls startDeal and adds it to AppData's shared list.
 * dealWithData parses the file, inserts each record and moves the bar every fifth record. It then
 * cancels the notification and posts message 110 with a result text to mHandler, and every outcome
 * clears AppData's isRecoverCallLogs flag.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogBean;
import cn.miritix.app.pimsky.contacts.view.controller.BackupController;
import cn.miritix.app.pimsky.contacts.view.controller.CallLogController;
import cn.miritix.component.BatchNotification;
import cn.miritix.utility.Tools;

import java.io.FileInputStream;
import java.util.ArrayList;

public class RecoverCallLogsNotif implements BatchNotification.NotificationHandler 
{
	private Context mContext;
	private BatchNotification  mNotification;
	private NotificationManager mNotificationMgr;
	private String mFilename;
	private Handler mHandler;
	
	/**
	 * mHandler may be null, and every report is then skipped. filename is a bare name that
	 * dealWithData resolves under Pimsky/backup.
	 */
	public RecoverCallLogsNotif(Context context,Handler handler,String filename)
	{
		mContext = context;
		mHandler = handler;
		mFilename = filename;
		mNotificationMgr = 
			(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		mNotification = 
			new BatchNotification(
					mContext, 
					"导入通话记录", 
					1);
		mNotification.setHandler(this);
	}

	/**
	 * The notification is shown before startDeal and is added to AppData's shared list; nothing in
	 * this class removes it from that list.
	 */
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
			String sdcaroot = Tools.getSdcardRoot();
			if (sdcaroot != null)
			{
				String filename = sdcaroot+"/Pimsky/backup/"+mFilename;
				if (Tools.checkFileExists(filename))
				{
					ArrayList<CallLogBean> calllogs =
						BackupController.analysisCallLogFromXml(new FileInputStream(filename),"utf-8");
					// A null parse result is reported as a read failure. An empty list counts as
					// success, with a maximum of 0.
					if (calllogs != null)
					{
						// The maximum is set before the loop, so the bar runs from 0 to the record
						// count. With 12 records it moves at 5 and 10, pausing 300 ms each time,
						// and is set to 12 after the loop.
						int max = calllogs.size();
						mNotification.setMax(max);
						mNotification.showNotification(mNotificationMgr);
						int index = 0;
						for (CallLogBean bean : calllogs)
						{
							CallLogController.insertCallLogInfo(mContext,bean);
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
						// Setting the full count before cancelling covers record counts that are
						// not multiples of five.
						mNotification.updateProgressbar(max);
						mNotification.cancelNotification(mNotificationMgr);
						
						if (mHandler != null)
						{
							Message msg = mHandler.obtainMessage(110);        
							msg.obj = "恢复通话记录数据成功！,请在\"记录\"面板刷新";        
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
			// Any exception, including one from a single insert, ends the whole restore and also
			// clears AppData's mRecoverNotification. Earlier inserts are not undone here.
			mNotification.cancelNotification(mNotificationMgr);
			AppData.getInstance().mRecoverNotification = null;
			if (mHandler != null)
			{
				Message msg = mHandler.obtainMessage(110);
				msg.obj = "读取备份文件失败";
				msg.sendToTarget();
			}
		}
		finally
		{
			// Runs on every path, so the flag is cleared even after early failures; this class
			// never sets it to true.
			AppData.getInstance().isRecoverCallLogs = false;	
		}
	}
}
