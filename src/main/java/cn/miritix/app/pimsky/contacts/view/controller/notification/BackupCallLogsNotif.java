/*
 * Backs up the device call log as an XML file on the SD card and, in upload mode, sends that file
 * to the server in blocks. dealWithData checks the SD card, picks a date for
 * CallLogAction.getCallLogs, writes one CallLogBean string per record between CALLLOGROOT tags,
 * then either records local backup time and count or uploads and stores the server's reported time
 * and count. Each stage polls mNotification.mIsRunning and stops when it turns false. Results go
 * to the UI as handler messages: 22 for toasts and 32 for the upload outcome.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.miritix.app.pimsky.contacts.biz.action.CallLogAction;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogBean;
import cn.miritix.app.pimsky.contacts.view.controller.UserController;
import cn.miritix.component.BatchNotification;
import cn.miritix.component.BatchNotification.NotificationHandler;
import cn.miritix.utility.ClientCommonUtils;
import cn.miritix.utility.Tools;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class BackupCallLogsNotif implements NotificationHandler {

	private Context mContext;
	private Handler mHandler;
	private BatchNotification mNotification;
	private NotificationManager mNotificationMgr;
	private String mFilename;
	private boolean isUpload = false;
	/**
	 * -1 is the unset value; upload mode replaces it from stored config or the server before
	 * records are read.
	 */
	private long mDate = -1;
	private AppConfig config;
	
	private AppData appData;
	public BackupCallLogsNotif(Context context, Handler handler,
			String filename, String text) {
		config = AppConfig.getInstance();
		this.mContext = context;
		this.mHandler = handler;
		this.mFilename = filename;
		mNotificationMgr = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new BatchNotification(context, text, 1);
		mNotification.setHandler(this);
		
		appData = AppData.getInstance();
	}

	@Override
	public void start() {
		mNotification.showNotification(mNotificationMgr);
		mNotification.startDeal();
		appData.mBatchNotifications.add(mNotification);
	}

	//send toast info
	private void sendMessageForToast(String infoStr){
		if(mHandler!=null){
			Message msg = mHandler.obtainMessage(22);
			msg.obj = infoStr;
			msg.sendToTarget();
		}
	}
	/**
	 * Only affects local backups; upload mode overwrites mDate in dealWithData.
	 */
	public void setDate(long date) {
		mDate = date;
	}

	public void setIsUpload(boolean is) {
		isUpload = is;
	}

	@Override
	public void dealWithData() {

		try {
			// check sdcard
			String sdRoot = Tools.getSdcardRoot();
			// Without an SD card root nothing is read or written; the finally block still runs.
			if (sdRoot == null) {
				mNotification.cancelNotification(mNotificationMgr);
				sendMessageForToast("请检查sdcard是否插上");
				return;
			}

			// filename
			String filename = sdRoot + "/Pimsky/backup/" + mFilename;

			mNotification.setPromptText("获取通话记录...");
			mNotification.showNotification(mNotificationMgr);
			
			if(isUpload){
				// Upload mode takes its date from the stored upload time; the login check comes
				// before any server request.
				mDate = config.getBackupLong(mContext, "upload_calllogs_times");
				int upload_count = config.getBackupInt(mContext, "upload_calllogs_count");
				//get upload CallLog date
				if(appData.user==null){
					mNotification.cancelNotification(mNotificationMgr);
					sendMessageForToast("请先登录");
					return;
				}
				
				// No stored time: asks the server, whose reply carries the time at index 1 and is
				// ignored if short or empty.
				if(mDate == -1){
					String[] in = UserController.getUploadCalllogsInfo(appData.user);
					if(in!=null&&in.length>=2&&!Tools.strIsEmpty(in[1]))
					mDate = Long.valueOf(in[1]);
				}
				
				// A stored time with no stored count is dropped back to -1.
				if(mDate!=-1 && upload_count == -1){
					mDate = -1;
				}
			}
			
			ArrayList<CallLogBean> callLogsList = CallLogAction.getCallLogs(
					mContext, mDate);
			
			// no data
			if (callLogsList == null || callLogsList.size() == 0) {
				mNotification.cancelNotification(mNotificationMgr);
				sendMessageForToast(isUpload?"无新通话记录更新":"无通话记录");
				return;
			}
			
			final int size = callLogsList.size();
			
			if(!mNotification.mIsRunning){
				return;
			}
			
			mNotification.setMax(size);

			// Removes the previous backup so createFile starts from an empty file.
			if (Tools.checkFileExists(filename)) {
				Tools.deleteFile(filename);
			}

			// create file
			if (Tools.createFile("Pimsky/backup", mFilename)) {

				FileOutputStream fos = null;
				OutputStreamWriter osw = null;

				try {
					// open the output stream and its writer
					fos = new FileOutputStream(filename, false);
					osw = new OutputStreamWriter(fos,
							"utf-8");

					osw.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
					osw.write("<CALLLOGROOT>");

					// writer data
					for (int i = 0; i < size; i++) {

						if(!mNotification.mIsRunning){
							return;
						}
						
						CallLogBean call = callLogsList.get(i);
						
						// to xml
						String mString = call.toString();

						osw.write(mString);

						// Progress is refreshed only on every 30th record, with a 500 ms pause;
						// for 75 records it updates at 0, 30 and 60, and the update after the loop
						// sets 75.
						if (i % 30 == 0) {
							mNotification.updateProgressbar(i);
							mNotification.showNotification(mNotificationMgr);
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					osw.write("</CALLLOGROOT>");
				} catch (Exception e) {
					// A write failure deletes the partial file, shows a toast and returns; finally
					// still cancels the notification.
					e.printStackTrace();
					Tools.deleteFile(filename);
					sendMessageForToast("备份失败!");
					return;
				} finally {
					if (osw != null) {
						try {
							osw.close();
							osw = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				mNotification.updateProgressbar(size);
				mNotification.showNotification(mNotificationMgr);

				if (isUpload) {

					// The written file is read back as pieces separated by commas; datalen, their
					// count, becomes the new progress maximum, and one timestamp is shared by
					// every block call of this upload.
					String[] uploadDatas = ClientCommonUtils
							.readFileForBuffers(filename,
									64,
									",");

					int datalen = uploadDatas.length;
					int tmpBegin = 0;

					// update upload current item
					mNotification.setCurrent(0);
					mNotification.setMax(datalen);
					mNotification.updateProgressbar(tmpBegin);
					mNotification
							.updateOperationText("上传中...");
					mNotification.showNotification(mNotificationMgr);

					int fileuploadLen = ClientCommonUtils.fileUploadSize(
							uploadDatas, ",");

					long uploadInfoTimes = System.currentTimeMillis();

					Message msg = new Message();

					int result = 0;
					String uploadBlockContent = "0";
					boolean isLastBlock = false;

					msg.what = 32;
					// A single piece skips the opening call: result is set to 1 so the loop runs
					// once, sending that piece with the last-block flag. Otherwise an opening call
					// with content "0" gets the first result.
					if (datalen == 1) {
						result = 1;
						isLastBlock = true;
					} else {
						result = UserController
								.uploadBlockFile(
										uploadBlockContent,
										fileuploadLen,
										uploadInfoTimes,
										isLastBlock ? "1" : "0",
										3,
										size, false);
					}

					// result ==0 success
					// result <0 failure -10 can repeat send bean
					// result >0 current pointer position of datas[]
					while (result != 0) {
						try {

							if(!mNotification.mIsRunning){
								return;
							}
							
							// -6 stops the loop; -10 resets result to 0, so the next block is read
							// from position 0 and sent again.
							if (-6 == result) {
								break;
							}

							if (-10 == result) {
								result = 0;
							}

							if (datalen == 1) {
								uploadBlockContent = uploadDatas[0];
							} else {

								uploadBlockContent = ClientCommonUtils
										.getWaitUpDownloadFileBytesStr(
												uploadDatas,
												64,
												result);
							}

							result = UserController
									.uploadBlockFile(
											uploadBlockContent,
											fileuploadLen,
											uploadInfoTimes,
											isLastBlock ? "1" : "0",
											3,
											size, false);

							if (result > 0) {
								// A positive result is a position; dividing by 65536 gives the
								// progress value, e.g. 131072 shows 2.
								int begin = result / 65536;
								mNotification.updateProgressbar(begin);
								mNotification.showNotification(mNotificationMgr);
								Thread.sleep(500);
							}

							// keep going only while the server reports progress or asks for a resend
							if (result < 0 && result != -10) {
								break;
							}

						} catch (Exception e) {
							// Any exception in a round becomes -100, which is sent with arg1 only
							// and skips the server refresh.
							result = -100;
							break;
						}
					}

					if (result == -100) {
						msg.arg1 = result;
						if (mHandler != null) {
							mHandler.sendMessage(msg);
						}
						return;
					} else {

						// get upload result from server and update SP data:
						// upload count and upload times
						String[] out = UserController
								.getUploadCalllogsInfo(appData.user);

						if (out != null && out.length >= 2) {
							long uploadtimes = -1;
							int uploadcount = -1;
							if (!Tools.strIsEmpty(out[1])) {
								uploadtimes = Long.valueOf(out[1]);
							}

							if (!Tools.strIsEmpty(out[0])) {
								uploadcount = Integer.valueOf(out[0]);
							}

							if (uploadtimes != -1) {
								config.writeBackupLong(mContext,
										"upload_calllogs_times",
										uploadtimes);

								config.writeAppConfigLong(
										mContext,
										"auto_backup_calllogs_times",
										uploadtimes);
							}

							if (uploadcount != -1) {
								config.writeBackupInt(
										mContext,
										"upload_calllogs_count",
										uploadcount);
							}

						}

						String resultMsg = UserController
								.getUploadResult(result, "通话记录数据");

						// Message 32 carries the result text in obj and the raw code in arg1; the
						// completed prompt is shown only for 0.
						msg.obj = resultMsg;
						msg.arg1 = result;

						// if success show to UI
						if (result == 0) {
							mNotification
									.setPromptText("上传完成");
							mNotification.updateProgressbar(datalen);
							mNotification.showNotification(mNotificationMgr);
						}

						Thread.sleep(1000);

						if (mHandler != null) {
							mHandler.sendMessage(msg);
						}

					}
				} else {
					mNotification.setPromptText("备份成功!");
					// save backup times
					long timemillis = System.currentTimeMillis();
					config.writeBackupLong(mContext,
							"last_backup_calllogs_time",
							timemillis);
					// save backup count
					config.writeBackupInt(mContext,
							"local_backup_calllogs_count",
							size);
					sendMessageForToast("备份成功!");
				}
				
				mNotification.showNotification(mNotificationMgr);
				mNotification.cancelNotification(mNotificationMgr);
			} else {
				// createFile failed, so nothing was written.
				mNotification.cancelNotification(mNotificationMgr);
				sendMessageForToast("备份失败,无法创建文件！");
			}

		} catch (Exception e) {
			e.printStackTrace();
			sendMessageForToast("备份失败!");
		} finally {
			// Runs after every return above, so the notification is always cancelled and
			// isBackupCallLogs cleared.
			mNotification.cancelNotification(mNotificationMgr);
			appData.isBackupCallLogs = false;
		}
	}

}
