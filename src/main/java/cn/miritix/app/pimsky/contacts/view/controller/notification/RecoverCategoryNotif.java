/*
 * Restores categories and their group links from an XML backup under Pimsky/backup, merging with
 * existing categories by name, while a BatchNotification shows progress. The constructor creates
 * the notification and registers this object; start shows it, calls startDeal and adds it to
 * AppData's shared list. dealWithData first records the names of the existing categories. Each
 * backup category is then inserted, or the existing category's id is reused, and its group links
 * are inserted, with the bar moving every fifth category. Success sends message 13 to mHandler,
 * failures send message 110 with a text, most of them also send message 14, and
 * isRecovertxtCategoryinfo is cleared in every case.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.miritix.app.pimsky.contacts.biz.action.CategoryAction;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CategoryInfo;
import cn.miritix.app.pimsky.contacts.pi.dao.GroupCategoryInfo;
import cn.miritix.app.pimsky.contacts.view.controller.BackupController;
import cn.miritix.app.pimsky.contacts.view.controller.CategoryController;
import cn.miritix.component.BatchNotification;
import cn.miritix.utility.Tools;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class RecoverCategoryNotif implements BatchNotification.NotificationHandler 
{
		private Context mContext;
		private BatchNotification  mNotification;
		private NotificationManager mNotificationMgr;
		private String mFilename;
		private Handler mHandler;
		/**
		 * Names of the categories read at the start of dealWithData, appended in fcategory's
		 * order. An index in this list therefore also picks the matching entry of fcategory.
		 */
		ArrayList<String> sname = new ArrayList<String>();
		public RecoverCategoryNotif(Context context,Handler handler,String filename)
		{
			mContext = context;
			mHandler = handler;
			mFilename = filename;
			mNotificationMgr = 
				(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			mNotification = 
				new BatchNotification(
						mContext, 
						"导入圈子备份记录", 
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
				 // The existing list is read before the SD card check, so a failure here is
				 // reported through the catch block like a file error.
				 ArrayList<CategoryInfo> fcategory = (ArrayList<CategoryInfo>)CategoryAction.getCategoryList(mContext );
				 for (int z = 0 ; z < fcategory.size() ; z++)
				 {
				   sname.add(fcategory.get(z).getName());  
				 }
				String root = Tools.getSdcardRoot();
				if (root != null)
				{
					String filename = root+"/Pimsky/backup/"+mFilename;
					if (Tools.checkFileExists(filename))
					{
							InputStream inStream = new FileInputStream(filename);
							 // The parser also receives the context. A null result sends the
							 // read-failure text followed by message 14.
							 ArrayList<CategoryInfo> categorys = 
									BackupController.analysisCategoryFromXml(inStream,"utf-8",mContext);
							if (categorys != null)
							{
								int max = categorys.size();
								mNotification.setMax(max);
								mNotification.showNotification(mNotificationMgr);
								
								int index = 0;
								for (CategoryInfo bean : categorys)
								{
									// When a category of that name already exists, its group
									// links go to that category's id.
									Long id = null;
									
									// only categories not already present are inserted
									if(!(sname.contains(bean.name)))
									{
										id = CategoryController.insertCategory(mContext,bean);
									}
									else
									{
										// sname holds only names that existed before the restore.
										// Two backup entries sharing a new name are therefore each
										// inserted.
										id = fcategory.get(sname.indexOf(bean.name)).id;
									}
									for (GroupCategoryInfo gcinfo : bean.groups)
									{
										// With a null id, the group link keeps the categoryId it
										// was parsed with.
										if (id != null)
										{
											gcinfo.categoryId = id;
										}
										CategoryController.insertGroupCategoy(mContext,gcinfo);
									}
									
									++index;
									// Progress counts categories, not group links. With 7
									// categories the bar moves at 5, then jumps to 7 after the
									// loop.
									if(index % 5 == 0)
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
									// Success carries no text; message 13 alone tells the handler
									// that the restore finished.
									Message msg = mHandler.obtainMessage(13);
									msg.sendToTarget();   
								}
							}
							else
							{
								mNotification.cancelNotification(mNotificationMgr);
								if (mHandler != null)
								{
									Message msg = mHandler.obtainMessage(110);        
									msg.obj = "读取圈子备份文件失败";        
									msg.sendToTarget(); 
									Message msg1 = mHandler.obtainMessage(14);        
									
									msg1.sendToTarget();  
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
							Message msg1 = mHandler.obtainMessage(14);        
							
							msg1.sendToTarget(); 
						}
					}
				}
				else
				{
					// This missing-SD-card branch sends no message 14.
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
				// Any exception, including one from the initial category query, cancels the
				// notification and clears AppData's mRecoverNotification. It then reports failure
				// with messages 110 and 14.
				mNotification.cancelNotification(mNotificationMgr);
				AppData.getInstance().mRecoverNotification = null;
				if (mHandler != null)
				{
					Message msg = mHandler.obtainMessage(110);
					msg.obj = "读取圈子备份文件失败";
					msg.sendToTarget();
					Message msg1 = mHandler.obtainMessage(14);
					msg1.sendToTarget();
				}
			}
			finally 
			{
				// Cleared on every path; this class never sets it to true.
				AppData.getInstance().isRecovertxtCategoryinfo = false;
			}
		}
}
