/*
 * Exports every contact on the device to a UTF-8 backup file on external storage and can then
 * upload it to a server block by block, reporting progress through a BatchNotification. The
 * constructor loads AppData's contact list when it is still null and sizes the notification to
 * that count; start() shows and registers the notification, and dealWithData(), the handler
 * callback, does the work. Each contact is first completed with its other data, then the whole
 * list is written, then, if setIsUpload(true) was called, uploaded. Toast texts go to the caller's
 * Handler under what code 20 and upload results under code 30; clearing the notification's
 * mIsRunning stops the work at the next check.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.view.controller.BackupController;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.app.pimsky.contacts.view.controller.UserController;
import cn.miritix.component.BatchNotification;
import cn.miritix.utility.ClientCommonUtils;
import cn.miritix.utility.Tools;

import java.util.ArrayList;

public class BackupContactsNotif implements BatchNotification.NotificationHandler {
	private NotificationManager mNotificationMgr;
	private Context mContext;
	private BatchNotification mNotification;
	private Handler mHandler;
	private String mFilename;
	private boolean isUpload = false;
	private AppConfig config = AppConfig.getInstance();
	private AppData appData = AppData.getInstance();

	public BackupContactsNotif(Context context, Handler handler,String filename,String appname) {
		mContext = context;
		mHandler = handler;
		mFilename = filename;
		mNotificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Contacts are loaded here only when AppData has none yet, so the count used as the
		// notification's maximum matches the list dealWithData later reads.
		if(appData.mContacts == null)
			PimskyController.fillContactsList(context, null);
		int totalCount = appData.mContacts.size();
		mNotification = new BatchNotification(context, appname, totalCount);
		mNotification.setHandler(this);
	}

	@Override
	public void start() {
		mNotification.showNotification(mNotificationMgr);
		mNotification.startDeal();
		appData.mBatchNotifications.add(mNotification);
	}
	
	private void sendMessageForToast(String info){
		if (mHandler != null) {
			// Toast text goes out under what code 20; with no handler the message is dropped.
			Message msg = mHandler.obtainMessage(20); 
			msg.obj = info;
			msg.sendToTarget();
		}
	}
	
	public void setIsUpload(boolean isupload){
		this.isUpload = isupload;
	}

	@Override
	public void dealWithData() {
			try {
				String path = Tools.getSdcardRoot();
				if(path==null)
				{
					mNotification.cancelNotification(mNotificationMgr);
					sendMessageForToast("请检查sdcard是否插上");
					return;
				}
				String filename = path + "/Pimsky/backup/" + mFilename;
				ArrayList<Contacter> contacts = appData.mContacts;
				int totalCount = contacts.size();
				// An empty contact list ends the work with a toast before any file is touched.
				if(totalCount == 0)
				{
					mNotification.cancelNotification(mNotificationMgr);
					sendMessageForToast("您的设备上没有联系人!");
					return;
				}
				mNotification.setPromptText("获取联系人...");
				Contacter c;
				for(int i = 0; i < totalCount;i++)
				{
					// A cleared mIsRunning stops the export between contacts; the return still
					// passes through finally, but no message is sent.
					if(!mNotification.mIsRunning)
						return;
					c = contacts.get(i);
					PimskyController.fillContactsOtherData(mContext, c);
					// Progress is refreshed on every tenth contact, at 0, 10, 20 and so on, each
					// followed by a half-second pause; with 25 contacts the bar shows 0, 10 and 20
					// before being set to 25 after the loop.
					if(i % 10 == 0)
					{
						mNotification.updateProgressbar(i);
						mNotification.showNotification(mNotificationMgr);
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
				if(!mNotification.mIsRunning)
					return;
				mNotification.updateProgressbar(totalCount);
				// Writing the file is one step, so the bar switches to a maximum of 1 with a new
				// operation text and restarts at 0.
				mNotification.setMax(1);
				mNotification.updateOperationText("写入文件...");
				mNotification.updateProgressbar(0);
				mNotification.showNotification(mNotificationMgr);
				 
				 // Any earlier backup with the same name is deleted so the write starts from a
				 // fresh file.
				 if(Tools.checkFileExists(filename))
						Tools.deleteFile(filename);
				 if(Tools.createFile("Pimsky/backup", mFilename))
				 {
					 boolean result = BackupController.writeBackupContacts(mContext, appData.mContacts, filename, "utf-8");
					// If the write returns false, a failure toast is sent and the cleanup in finally
					// runs.
					if(result)
					{
						mNotification.updateProgressbar(1);
						mNotification.showNotification(mNotificationMgr);
						
						if(isUpload)
						{
							String[] paramStrs = ClientCommonUtils.readFileForBuffers(filename, 64, ",");
							int blockCount = paramStrs.length;
							String boolUploading = "0";
							
							mNotification.setCurrent(0);
							mNotification.setMax(blockCount);
							mNotification.updateProgressbar(0);
							mNotification.updateOperationText("上传中...");
							mNotification.showNotification(mNotificationMgr);
							
							int fileLength = ClientCommonUtils.fileUploadSize(paramStrs, ",");
							
							Log.i("Test", "blockCount:"+blockCount);
							int block = 0;
							Message msg = new Message();
							long uploadTimes = System.currentTimeMillis();
							msg.what = 30;
							// A single block skips the opening call and is sent with the flag "1";
							// otherwise a first call with "0" returns the value that drives the
							// loop. This call passes 1 and the contact count where the config
							// upload passes 5 and 0.
							if(blockCount == 1)
							{
								block = 1;
								boolUploading = "1";
							}
							else 
								block = UserController.uploadBlockFile("0", fileLength, uploadTimes, boolUploading, 1, totalCount, false);
							
							// Ends on 0, or on -6 after the running check; positive values select
							// the next block and set progress as value / 65536, -10 restarts from
							// block 0, and other negatives, -100 or an exception leave the loop.
							while(block!=0)
							 {
								// Cancelling during the upload returns at once without notifying
								// the handler.
								if(!mNotification.mIsRunning) return;
								if(block==-6) break;
								 try
								 {
									 if (-10 == block) 
										 block = 0;
									 
									 String partsJsonString = null;
									 if(blockCount == 1)
										 partsJsonString = paramStrs[0];
									 else
										 partsJsonString = ClientCommonUtils.getWaitUpDownloadFileBytesStr(paramStrs, 64, block);
									 block = UserController.uploadBlockFile(partsJsonString, fileLength, uploadTimes, boolUploading, 1, totalCount, false);
									 if(block > 0)
									 {
										 int percent = block/65536;
										 //更新progress值
										 mNotification.updateProgressbar(percent);
										 //显示通知
										 mNotification.showNotification(mNotificationMgr);
										 Thread.sleep(500);
									 }
									 if(block < 0 && block != -10 || block == -100)
									 {
										 break;
									 }
								 }catch(Exception e)
								 {
									 block = -100;
									 break;
								 }
							 }
							 // A -100 result reports only the failure code under what code 30 and
							 // skips the server info lookup.
							 if(block == -100)
							 {
								msg.arg1 = block;
								if(mHandler != null)
									mHandler.sendMessage(msg);
								return;
							 }
							 
							 // infos[0], when not empty, is the stored contact count and infos[1]
							 // the stored time; each is saved only when present, the time under
							 // three keys and the count under two.
							 String[] infos = UserController.getUploadContactsInfo(appData.user);
							 if(infos!=null && infos.length >=2)
								{
									long times = -1;
									int counts = -1;
									if(!Tools.strIsEmpty(infos[1]))
										times = Long.valueOf(infos[1]);
									if(!Tools.strIsEmpty(infos[0]))
										counts = Integer.valueOf(infos[0]);
									if(times != -1)
									{
										config.writeBackupLong(mContext, "upload_contacts_times", times);
										config.writeAppConfigLong(mContext, "auto_backup_contacts_times", times);
										config.writeBackupLong(mContext, "last_backup_time", times);
									}
									if(counts!= -1)
									{
										config.writeBackupInt(mContext, "upload_contacts_count", counts);
										config.writeBackupInt(mContext, "local_backup_contacs_count", counts);
									}
								}
							String uploadResult = UserController.getUploadResult(block, "联系人数据");
							msg.obj = uploadResult;
							msg.arg1 = block;
							// Only 0 marks the upload complete on the bar; every other outcome
							// still reaches the handler with getUploadResult's text after the
							// one-second pause.
							if(block == 0){
								mNotification.setPromptText("上传完成");
								mNotification.updateProgressbar(blockCount);
								mNotification.showNotification(mNotificationMgr);
							}
							Thread.sleep(1000);
							if(mHandler != null)
								mHandler.sendMessage(msg);
						}else{
							// A local-only backup records the current time and the number of
							// contacts written.
							long curber = System.currentTimeMillis();
							config.writeBackupLong(mContext, "last_backup_time", curber);
							config.writeBackupInt(mContext, "local_backup_contacs_count", totalCount);
							this.sendMessageForToast("备份成功!");
						}
						// Cancelled here on success and again in finally.
						mNotification.cancelNotification(mNotificationMgr);
						}
					else
						sendMessageForToast("备份失败!");
				}
				 else{
						mNotification.cancelNotification(mNotificationMgr);
						sendMessageForToast("备份失败,无法创建文件！");
						return;
					}
			} catch (Exception e) {
				// Failures such as a number that doesn't parse or an error writing the file land
				// here with a failure toast.
				e.printStackTrace();
				sendMessageForToast("备份失败!");
			}finally{
				// Runs on every exit, including the cancellation returns, clearing the
				// notification and AppData's isBackupContacts flag.
				mNotification.cancelNotification(mNotificationMgr);
				appData.isBackupContacts = false;
			}
	}

}
