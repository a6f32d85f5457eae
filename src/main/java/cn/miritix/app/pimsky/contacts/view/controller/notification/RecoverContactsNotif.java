/*
 * Restores contacts from a line-based backup under Pimsky/backup, one contact per line, with a
 * BatchNotification showing progress. Each parsed contact is looked up by first and last name
 * among the phone's contacts, and unmatched ones are inserted. A match sends a broadcast so a
 * dialog can ask the user, and the worker polls until setSleeping or setAllSleep releases it, with
 * the answer stored through setOption. dealWithContact then inserts, overwrites or skips according
 * to that option. Toasts go to mHandler as message 60, and the finally block clears
 * mRecoverNotification and isRecoverContacts on every path.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.view.controller.BackupController;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.component.BatchNotification;
import cn.miritix.utility.Tools;

import java.util.ArrayList;

public class RecoverContactsNotif implements BatchNotification.NotificationHandler
{
	private Context mContext;
	private BatchNotification  mNotification;
	private NotificationManager mNotificationMgr;
	private Handler mHandler;
	private Handler mTaskHandler;
	private String mFilename;
	
	/**
	 * isSleeping holds the loop while one dialog is open. Once isAllSleep is false no more dialogs
	 * are shown, and the last stored option applies to every later match. Both are volatile so the
	 * polling loop sees writes made through the setters from another thread.
	 */
	private volatile boolean isSleeping = false;
	private volatile boolean isAllSleep = true;
	/**
	 * Read by dealWithContact: 1 inserts, 2 overwrites, and any other value only logs. It keeps
	 * its value from one contact to the next.
	 */
	private int mUserOption = 1;
	private int addCount = 0;
	private int updateCount = 0;
	private int keepCount = 0;
	/**
	 * Raised once per overwrite in dealWithContact.
	 */
	private int count = 0;
	private AppData appData;
	
	public RecoverContactsNotif(Context context,Handler handler,Handler taskHandler,String filename)
	{
		mContext = context;
		appData = AppData.getInstance();
		mHandler = handler;
		mTaskHandler = taskHandler;
		mFilename = filename;
		mNotificationMgr = 
			(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		mNotification = 
			new BatchNotification(
					mContext, 
					"恢复联系人", 
					1);
		mNotification.setHandler(this);
	}
	
	public void setSleeping(boolean value)
	{
		isSleeping = value;
	}
	
	public void setAllSleep(boolean value)
	{
		isAllSleep = value;
	}
	
	public void setOption(int value)
	{
		mUserOption = value;
	}

	public void start() 
	{
		mNotification.showNotification(mNotificationMgr);
		mNotification.startDeal();
		appData.mBatchNotifications.add(mNotification);
	}
	
	/**
	 * Every toast goes through message 60; with a null mHandler nothing is sent.
	 */
	private void sendMessageForToast(String content)
	{
		if (mHandler != null)
		{
			Message msg = mHandler.obtainMessage(60);   
			msg.obj = content;        
			msg.sendToTarget();        
		}
	}
	
	// type 1 inserts the backup contact, type 2 overwrites the phone contact with it
	private void dealWithContact(Contacter contactA,Contacter contactB,int type)
	{
		switch (type)
		{
		case 1:
			PimskyController.insertContact(mContext, contactB);
			break;
		case 2:
			++count;
			// The phone contact is passed first and the backup second, and contactA is then
			// written back. Type 2 therefore needs a non-null contactA, which only the matched
			// path supplies.
			appData.setContactData(mContext, contactA, contactB);
			PimskyController.updateContact(mContext, contactA);
			break;
		default:
			Log.i("Test","nothing");
			break;
		}
	}

	public void dealWithData() 
	{
		try
		{
			// This class sets its own busy flag, inside the try, so the finally block resets it on
			// every path.
			appData.isRecoverContacts = true;
			String sdcaroot = Tools.getSdcardRoot();
			if (sdcaroot != null)
			{
				String filename = sdcaroot+"/Pimsky/backup/"+mFilename;
				if (Tools.checkFileExists(filename))
				{
					// Each line becomes one contact, so the progress maximum is the line count.
					ArrayList<String> datalist = 
						Tools.getFileLines(filename,"utf-8");
					
					if (datalist != null)
					{
						int max = datalist.size();
						mNotification.setMax(max);
						mNotification.showNotification(mNotificationMgr);
						
						Contacter backC;
						Contacter phoneC;
						int index = 0;
						for (String item : datalist)
						{
							backC = BackupController.analysisBackupStr(mContext, item);
							// Matching uses first and last name only, through AppData. The match
							// is then reloaded by contact id, so the dialog and the update see the
							// stored contact.
							phoneC = appData.getContactByName(
									backC.mFirstName, 
									backC.mLastName);
							
							if (phoneC != null)
							{
								phoneC = PimskyController.getContactByContactID(mContext, phoneC.mContactid);
								// While isAllSleep is true each match opens a new dialog. Once it
								// is false no broadcast is sent, and the wait below is skipped.
								if (isAllSleep)
								{
									isSleeping = true;
									Intent broadcastIntent =
										new Intent("cn.miritix.app.pimsky.contacts.ShowRecoverDialog");
									broadcastIntent.putExtra("backup", backC);
									broadcastIntent.putExtra("phone", phoneC);
									mContext.sendBroadcast(broadcastIntent);
								}
								
								// wait until the user has answered the recover dialog
								while (isSleeping && isAllSleep)
								{
									try 
									{
										Thread.sleep(200);
									} catch (InterruptedException e) 
									{
										e.printStackTrace();
									}
								}
								
								// Both branches pass the current mUserOption, so the dialog's
								// answer takes effect only if setOption ran before the loop was
								// released.
								if (isAllSleep)
								{
									dealWithContact(phoneC, backC,mUserOption);
								}
								else
								{
									dealWithContact(phoneC, backC, mUserOption);
								}
							}
							else
							{
								// Unmatched contacts are always inserted, whatever option the user
								// chose.
								dealWithContact(null, backC, 1);
							}
							
							++index;
							// Every fifth contact moves the bar and pauses 500 ms, so 10 contacts
							// add about one second.
							if (index % 5 == 0)
							{
								mNotification.updateProgressbar(index);
								mNotification.showNotification(mNotificationMgr);
								try 
								{
									Thread.sleep(500);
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
							// The final message depends on the file name. "contacts.data" with
							// category.xml present sends a toast. "contacts.data.tmp" sends a
							// toast announcing the category restore. Anything else sends message
							// 13 on mTaskHandler, which must then be non-null, and on mHandler.
							String filename1 = Tools.getSdcardRoot() + "/Pimsky/backup/category.xml";
							Log.e("Tools.checkFileExists(filename)", "Tools.checkFileExists(filename)=" + Tools.checkFileExists(filename1));
								
							if(Tools.checkFileExists(filename1) && mFilename.equals("contacts.data"))
							{
								String allContent = "联系人数据恢复成功!";
								
								sendMessageForToast(allContent);
							}else if(mFilename.equals("contacts.data.tmp")){
								String allContent = "联系人数据恢复成功!开始恢复圈子数据!";
								
								sendMessageForToast(allContent);	
							}else{
								Message msg = mTaskHandler.obtainMessage(13);   
								msg.obj = "联系人数据恢复成功！";     
								msg.sendToTarget();   
								mHandler.sendEmptyMessage(13);
							}
						}
						// The return skips the failure branches below, but the finally block still
						// runs.
						return;
					}
					else
					{
						mNotification.cancelNotification(mNotificationMgr);
						if (mHandler != null)
						{
							sendMessageForToast("读取备份文件失败");
						}
					}
				}
				else
				{
					mNotification.cancelNotification(mNotificationMgr);
					if (mHandler != null)
					{
						sendMessageForToast("备份文件不存在");
					}
				}
			}
			else
			{
				mNotification.cancelNotification(mNotificationMgr);
				if (mHandler != null)
				{
					sendMessageForToast("请检查sdcard是否插上");
				}
			}
		}
		catch (Exception e)
		{
			// Exceptions from parsing, lookups or handler calls all end the restore with the
			// read-failure toast; contacts already written are not undone here.
			mNotification.cancelNotification(mNotificationMgr);
			sendMessageForToast("读取备份文件失败");
		}
		finally 
		{
			// Clears AppData's reference to the running contact restore and its busy flag, on
			// success and failure alike.
			appData.mRecoverNotification = null;
			appData.isRecoverContacts = false;
		}
	}
}
