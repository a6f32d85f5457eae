/*
 * Writes the app's settings plus the intercept whitelist, blacklist and filter words into one
 * backup file on external storage, and can then upload that file to a server block by block while
 * a BatchNotification shows progress. start() shows the notification, calls startDeal() and
 * registers it in AppData's list, and dealWithData(), the handler callback set in the constructor,
 * does the work. Outcomes go back to the caller's Handler, as toast text under what code 24 or as
 * an upload result under what code 34. setIsUpload must be called before the work runs to choose
 * the upload path, and every exit cancels the notification and clears AppData.isBackupConfig.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.BlacklistInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.FilterWords;
import cn.miritix.app.pimsky.contacts.biz.bo.WhitelistInfo;
import cn.miritix.app.pimsky.contacts.view.controller.BackupController;
import cn.miritix.app.pimsky.contacts.view.controller.InterceptController;
import cn.miritix.app.pimsky.contacts.view.controller.UserController;
import cn.miritix.component.BatchNotification;
import cn.miritix.utility.ClientCommonUtils;
import cn.miritix.utility.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupConfigNotif implements BatchNotification.NotificationHandler{
	private NotificationManager mNotificationMgr;
	private Context mContext;
	private BatchNotification mNotification;
	private Handler mHandler;
	private String mFilename;
	/**
	 * Read once in dealWithData: true adds the server upload after the local file is written,
	 * false records the local backup time instead.
	 */
	private boolean isUpload = false;
	/**
	 * Map keys under which the three intercept lists are stored in the backup alongside the
	 * preference entries; being public, they can be reassigned before the backup runs.
	 */
	public String mLocalWhiteName = "白名单";
	public String mLocalBlackName = "黑名单";
	public String mLocalKetWord = "关键字";
	private AppConfig config = AppConfig.getInstance();

	public BackupConfigNotif(Context context, Handler handler, String filename,String appname){
		mContext = context;
		mHandler = handler;
		mFilename = filename;
		mNotificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification starts with a total of 1, since writing the config file counts as a
		// single step; the upload later resets the max to the block count.
		mNotification = new BatchNotification(context, appname, 1);
		mNotification.setHandler(this);
	}
	private void sendMessageForToast(String info){
		if (mHandler != null) {
			// Toast text goes out under what code 24; with no handler the message is dropped.
			Message  msg = mHandler.obtainMessage(24); 
			msg.obj = info;
			msg.sendToTarget();
		}
	}
	
	public void setIsUpload(boolean isupload){
		this.isUpload = isupload;
	}

	@Override
	public void dealWithData() {
		FileOutputStream outputStream = null;
		try {
			String path = Tools.getSdcardRoot();
			// Without external storage nothing is written: the notification is cancelled and a
			// toast asks the user to check the sdcard.
			if(path==null)
			{
				mNotification.cancelNotification(mNotificationMgr);
				sendMessageForToast("请检查sdcard是否插上");
				return;
			}
			Tools.createFile("Pimsky/backup", mFilename);
			String filename = path + "/Pimsky/backup/" + mFilename;
			SharedPreferences preferences = mContext.getSharedPreferences("config",Context.MODE_PRIVATE);
			// Starts from every entry in the private "config" preferences; the list strings below
			// are merged into this same map by putAll, so a preference key equal to one of the
			// list names would be overwritten.
			Map<String,?> keys = preferences.getAll();
			
			StringBuilder whiteSB = new StringBuilder();
			List<WhitelistInfo> list1 = InterceptController.getWhitelists(mContext, 0);
			// Each whitelist entry becomes "name,address;", so entries (Ann, 100) and (Bob, 200)
			// give "Ann,100;Bob,200;".
			for(int i=0; i < list1.size(); i++)
			{
				WhitelistInfo info = list1.get(i);
				whiteSB.append(info.name).append(",").append(info.address).append(";");
			}
			Map localConfig = new HashMap<String, String>();
			localConfig.put(mLocalWhiteName, whiteSB.toString());
			
			StringBuilder blackSB = new StringBuilder(" ");
			List<BlacklistInfo> list2 = InterceptController.getBlacklists(mContext, 0);
			for(int i=0; i < list2.size(); i++)
			{
				BlacklistInfo info = list2.get(i);
				blackSB.append(info.name).append(",").append(info.address).append(";");
			}
			localConfig.put(mLocalBlackName, blackSB.toString());
			
			StringBuilder keySB = new StringBuilder(" ");
			List<FilterWords> list3 = InterceptController.getFilterWords(mContext, 0);
			for(int i=0; i < list3.size(); i++)
			{
				FilterWords info = list3.get(i);
				keySB.append(info.words).append(";");
			}
			localConfig.put(mLocalKetWord, keySB.toString());
			keys.putAll(localConfig);

			File file = new File(filename);
			outputStream = new FileOutputStream(file);
			// BackupController writes the merged map through the stream; it is flushed and closed
			// here so the file is complete before the upload reads it back.
			BackupController.writeToFile(outputStream, keys);
			
			if(outputStream != null)
			{
				outputStream.flush();
				outputStream.close();
			}
			
			mNotification.updateProgressbar(1);
			mNotification.showNotification(mNotificationMgr);
			
			if(isUpload)
			{
				// Reads the finished file back as blocks; the array length is taken as the number
				// of blocks and becomes the progress maximum.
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
				int result = 0;
				Message msg = new Message();
				long uploadTimes = System.currentTimeMillis();
				msg.what = 34;
				// A single block needs no opening call: result starts at 1 and the upload flag is
				// "1", so the loop sends paramStrs[0] directly; with more blocks, a first call
				// with "0" as content returns the value that drives the loop.
				if(blockCount == 1)
				{
					result = 1;
					boolUploading = "1";
				}
				else 
					result = UserController.uploadBlockFile("0", fileLength, uploadTimes, boolUploading, 5, 0, false);
				
				// Loops until the server returns 0 or -6; a positive result selects the next block
				// to send, -10 restarts from block 0, and -100, any other negative value or an
				// exception ends the loop.
				while(result!=0 && -6 != result)
				 {
					 try
					 {
						 if (-10 == result)
							 result = 0;
						 
						 String partsJsonString = null;
						 if(blockCount == 1)
							 partsJsonString = paramStrs[0];
						 else
							 partsJsonString = ClientCommonUtils.getWaitUpDownloadFileBytesStr(paramStrs, 64, result);
						 	
						 result = UserController.uploadBlockFile(partsJsonString, fileLength, uploadTimes, boolUploading, 5, 0, false);
						 if(result > 0)
						 {
							 // Integer division, so 131072 gives 2 and any result below 65536
							 // gives 0.
							 int percent = result/65536;
							 //更新progress值
							 mNotification.updateProgressbar(percent);
							 //显示通知
							 mNotification.showNotification(mNotificationMgr);
							 Thread.sleep(500);
						 }
						 
						 // Parsed as (result < 0 && result != -10) || result == -100, so -10 keeps
						 // looping and is turned into 0 at the top of the next pass.
						 if(result < 0 && result != -10 || result == -100)
						 {
							 break;
						 }
					 }catch(Exception e)
					 {
						 // Any exception while sending a block is folded into -100, which below
						 // sends only the failure code without querying server info.
						 result = -100;
						 break;
					 }
				 }
				 
				 if(result == -100)
				 {
					msg.arg1 = result;
					if(mHandler != null)
						mHandler.sendMessage(msg);
					return;
				 }
				
				 // After any other exit from the loop the server's stored config info is fetched;
				 // infos[1], when not empty, is a time saved under both the upload and the local
				 // backup keys.
				 String[] infos = UserController.getUploadAppConfigInfo(AppData.getInstance().user);
				 if(infos!=null && infos.length >=2)
					{
						long times = -1;
						if(!Tools.strIsEmpty(infos[1]))
							times = Long.valueOf(infos[1]);
						if(times != -1)
						{
							config.writeBackupLong(mContext, "upload_backup_config_times", times);
							config.writeBackupLong(mContext, "local_backup_config", times);
						}
					}
				String uploadResult = UserController.getUploadResult(result, "程序配置信息");
				msg.obj = uploadResult;
				msg.arg1 = result;
				// Only a zero result marks the upload finished and fills the bar to the block
				// count; other codes still reach the handler with the text from getUploadResult.
				if(result == 0){
					mNotification.setPromptText("上传完成");
					mNotification.updateProgressbar(blockCount);
					mNotification.showNotification(mNotificationMgr);
				}
				// The one-second pause keeps the final notification visible before the caller is
				// told.
				Thread.sleep(1000);
				if(mHandler != null)
					mHandler.sendMessage(msg);
			}else{
				// A local-only backup stores the current time as the last local config backup.
				long curber = System.currentTimeMillis();
				config.writeBackupLong(mContext, "local_backup_config", curber);
				this.sendMessageForToast("备份成功!");
			}
			
		} catch (Exception e1) {
			// Any failure, including file creation or a list lookup, ends with a failure toast;
			// the finally block still runs.
			Log.e("BackupConfigNotif", "backup config failed", e1);
			sendMessageForToast("备份失败");
		}finally{
			// Runs on every exit, including the early returns, so the notification is cleared, the
			// AppData busy flag is reset and a stream left open by an exception is closed.
			mNotification.cancelNotification(mNotificationMgr);
			AppData.getInstance().isBackupConfig = false;
			if(outputStream != null)
			{
				try{
					outputStream.flush();
					outputStream.close();
				}catch(Exception e){}
			}
		}
	
	}

	@Override
	public void start() {
		mNotification.showNotification(mNotificationMgr);
		mNotification.startDeal();
		AppData.getInstance().mBatchNotifications.add(mNotification);
	}

}
