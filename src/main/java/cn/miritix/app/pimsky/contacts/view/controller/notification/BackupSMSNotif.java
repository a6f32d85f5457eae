/*
 * Backs up SMS records to an XML file under the sdcard root and, in upload mode, sends that file
 * to the server in blocks, showing progress on a BatchNotification. start() shows the
 * notification, calls its startDeal and registers it in AppData; dealWithData, the
 * NotificationHandler callback, chooses the query date, reuses or rewrites the file and then hands
 * it to getMSMup. setDate and setIsUpload must be called before start to take effect. Results
 * reach the UI as handler messages: what 21 carries toast text and what 31 carries an upload
 * result code in arg1.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.SMSBean;
import cn.miritix.app.pimsky.contacts.view.controller.CallLogController;
import cn.miritix.app.pimsky.contacts.view.controller.UserController;
import cn.miritix.component.BatchNotification;
import cn.miritix.utility.ClientCommonUtils;
import cn.miritix.utility.Tools;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;

public class BackupSMSNotif implements BatchNotification.NotificationHandler {
	private BatchNotification mNotification;
	private NotificationManager mNotificationMgr;
	private Context mContext;
	private Handler mHandler;
	private String mFilename;
	private boolean isUpload = false;
	/**
	 * -1 is the "no date" value tested in dealWithData; outside upload mode the value given to
	 * setDate goes to getSMSs unchanged.
	 */
	private long mDate = -1;
	private AppConfig config = AppConfig.getInstance();
	private AppData appData = AppData.getInstance();

	public BackupSMSNotif(Context context, Handler handler, String filename,
			String title) {
		mContext = context;
		mHandler = handler;
		mNotificationMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The max of 1 is only a placeholder; dealWithData replaces it with the SMS count, and
		// getMSMup replaces it again with the block count.
		mNotification = new BatchNotification(context, "备份短信记录", 1);
		mNotification.setHandler(this);
		this.mFilename = filename;
	}

	/**
	 * Posts message what 21 with the text as obj; when no handler was given, nothing is shown.
	 */
	private void sendMessageForToast(String text) {
		if (mHandler != null) {
			Message msg1 = mHandler.obtainMessage(21);
			msg1.obj = text;
			msg1.sendToTarget();
		}
	}

	public void start() {
		mNotification.showNotification(mNotificationMgr);
		mNotification.startDeal();
		appData.mBatchNotifications.add(mNotification);
	}

	/**
	 * Only used when isUpload is false, since upload mode overwrites mDate from config or the
	 * server.
	 */
	public void setDate(long Date) {
		mDate = Date;
	}

	public void setIsUpload(boolean arg) {
		isUpload = arg;
	}

	@Override
	public void dealWithData() {
		try {
			String root = Tools.getSdcardRoot();
			// With no sdcard root the method returns at once; the outer finally still cancels the
			// notification and clears isBackupSMSs.
			if (root == null) {
				mNotification.cancelNotification(mNotificationMgr);
				sendMessageForToast("请检查sdcard是否插上");
				return;
			}
			String fileName = root + "/Pimsky/backup/" + mFilename;
			mNotification.setPromptText("获取短信记录...");
			mNotification.showNotification(mNotificationMgr);
			// Upload mode takes the start date from stored config and, if none is stored (-1),
			// asks the server, using index 1 of the reply. If a date is known but the stored
			// remaining count is -1, the date is reset to -1. For example, a stored time of 5000
			// with a count of -1 queries with -1.
			if (isUpload) {
				mDate = config
						.getBackupLong(mContext, "upload_mms_times");
				int downsRemain = config.getBackupInt(mContext,
						"upload_mms_count");
				if (appData.user == null) {
					mNotification.cancelNotification(mNotificationMgr);
					sendMessageForToast("请先登录");
					return;
				} else if (mDate == -1) {
					String[] msildata = UserController
							.getUploadMmsInfo(appData.user);
					if (msildata != null
							&& msildata.length >= 2
							&& !Tools.strIsEmpty(msildata[1])) {
						// A non-numeric server value throws here; the outer catch then ends the
						// method and its finally cancels the notification.
						mDate = Long.valueOf(msildata[1]);
					}
				}
				if (mDate != -1 && downsRemain == -1) {
					mDate = -1;
				}
			}
			ArrayList<SMSBean> smsBeans = CallLogController.getSMSs(mContext,
					mDate);
			// An empty result is not an error; each mode gets its own toast and no file is
			// touched.
			if (smsBeans == null || smsBeans.size() == 0) {
				mNotification.cancelNotification(mNotificationMgr);
				if (isUpload) {
					sendMessageForToast("无新短信记录更新");
				} else {
					sendMessageForToast("无短信记录");
				}
				return;
			}
			int tempTotal = smsBeans.size();
			if (!mNotification.mIsRunning) {
				return;
			}
			mNotification.setMax(tempTotal);
			// An existing file is kept only if the last local backup was earlier the same day and
			// 1 to 3 whole hours ago, and no SMS of the fresh query is newer than that backup. For
			// example, last at 10:xx, now 13:xx gives a difference of 3 and the file is kept. At
			// 14:xx the difference is 4 and the file is deleted. In the same hour the difference is
			// 0 and it is also deleted.
			if (Tools.checkFileExists(fileName)) {
				Date date = new Date();
				Long lastBackupTime = config.getBackupLong(mContext,
						"last_backup_mms_time");
				Date date2 = new Date();
				date.setTime(lastBackupTime);
				if (!(date.getYear() == date2.getYear()
						&& (date2.getHours() - date.getHours()) > 0
						&& date.getMonth() == date2.getMonth()
						&& date.getDate() == date2.getDate() && (date2.getHours() - date
						.getHours()) < 4)
						|| smsBeans.get(0).date > lastBackupTime) {
					Tools.deleteFile(fileName);
				}
			}
			// A kept file is handed straight to getMSMup without being rewritten.
			if (Tools.checkFileExists(fileName)) {
				Log.e("不需要创建文件", "不需要创建文件");
				getMSMup(fileName, tempTotal);
				return;
			} else if (Tools.createFile("Pimsky/backup", mFilename)) {
				FileOutputStream oStream = null;
				OutputStreamWriter oStreamWriter = null;
				String item = null;
				try {
					// Passing false truncates any existing content rather than appending to it.
					oStream = new FileOutputStream(fileName, false);
					oStreamWriter = new OutputStreamWriter(oStream, "utf-8");
					oStreamWriter.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
					oStreamWriter.write("<SMSROOT>");
					// Each bean's toString output is written as-is between the SMSROOT tags, with
					// no separator added.
					for (int index = 0; index < tempTotal; index++) {
						if (!mNotification.mIsRunning) {
							return;
						}
						item = smsBeans.get(index).toString();
						oStreamWriter.write(item);
						// Progress is pushed every 30 records, starting at index 0, each time with
						// a 500 ms pause. For 100 records the updates fall at 0, 30, 60 and 90,
						// and the full count is shown after the loop.
						if (0 == index % 30) {
							mNotification.updateProgressbar(index);
							mNotification.showNotification(mNotificationMgr);
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					oStreamWriter.write("</SMSROOT>");
					// The streams are closed and nulled before getMSMup reads the file, so the
					// data is flushed first and the finally block does not close them a second
					// time.
					if (oStreamWriter != null) {
						try {
							oStreamWriter.close();
							oStreamWriter = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (oStream != null) {
						try {
							oStream.close();
							oStream = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					mNotification.updateProgressbar(tempTotal);
					mNotification.showNotification(mNotificationMgr);
					getMSMup(fileName, tempTotal);
				} catch (Exception e) {
					e.printStackTrace();
					Tools.deleteFile(fileName);
					sendMessageForToast("备份失败！");
				} finally {
					if (oStreamWriter != null) {
						try {
							oStreamWriter.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (oStream != null) {
						try {
							oStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				mNotification.cancelNotification(mNotificationMgr);
				sendMessageForToast("备份失败,无法创建文件！");
				return;
			}
		} catch (Exception e) {
		} finally {
			// Runs on every path, including the early returns, so the notification is cancelled
			// and the isBackupSMSs flag is cleared in all cases.
			mNotification.cancelNotification(mNotificationMgr);
			appData.isBackupSMSs = false;

		}
	}

	/**
	 * Uploads msmFile block by block, or, when not uploading, records the local backup time and
	 * count. Exceptions are reported to the handler, and the caller's finally cancels the notification.
	 */
	private void getMSMup(String msmFile, int rcount) {
		try {
			if (isUpload) {
				String UploadXMLPath = msmFile;
				// The file is split into string parts; maxnum is the number of parts and becomes
				// the new progress max.
				String[] paramStrs = ClientCommonUtils.readFileForBuffers(
						UploadXMLPath, 64, ",");
				int maxnum = paramStrs.length;
				String last = "0";
				mNotification.setCurrent(0);
				mNotification.setMax(maxnum);
				mNotification.updateProgressbar(0);
				mNotification.updateOperationText("上传中...");
				mNotification.showNotification(mNotificationMgr);
				int size = ClientCommonUtils.fileUploadSize(paramStrs, ",");

				int ret;
				Message msg1 = new Message();
				// One timestamp identifies every block of this upload.
				long uploadMapid = System.currentTimeMillis();
				msg1.what = 31;
				// With a single part, the probing call is skipped: ret is set to 1 so that the
				// loop sends paramStrs[0] with last = "1". With several parts, an empty "0" call
				// returns the first position to send.
				if (maxnum == 1) {
					last = "1";
					ret = 1;
				} else {
					ret = UserController.uploadBlockFile("0", size, uploadMapid,
							last, 2, rcount, false);
				}
				// Each pass picks the block for the current ret and uploads it, and the server's
				// reply becomes the next ret. The loop ends when ret is 0, -6, -100 or any other
				// negative value except -10, or when an exception sets ret to -1.
				while (ret != 0) {
					try {
						if (!mNotification.mIsRunning) {
							return;
						}
						if (ret == -6) {
							break;
						}
						// -10 restarts from position 0. For example, ret = -10 becomes 0, the
						// block for 0 is fetched and uploaded, and the loop goes on with the
						// reply.
						if (ret == -10) {
							ret = 0;
						}
						String smildata = null;
						if (maxnum == 1) {
							smildata = paramStrs[0];
						} else {
							smildata = ClientCommonUtils
									.getWaitUpDownloadFileBytesStr(paramStrs,
											64,
											ret);
						}
						ret = UserController.uploadBlockFile(smildata, size,
								uploadMapid, last, 2, rcount, false);
						if (ret > 0) {
							// ret is divided by 65536 to get the progress step; for example, a ret
							// of 131072 shows 2.
							mNotification.updateProgressbar(ret / 65536);
							mNotification.showNotification(mNotificationMgr);
							Thread.sleep(500);
						}
					} catch (Exception ex) {
						ret = -1;
						break;
					}
					if ((ret >= 0 || ret == -10)
							&& ret != -100) {
						continue;
					} else {
						break;
					}

				}
				// -100 reports only the code, with no text, and skips refreshing the server
				// counters.
				if (ret == -100) {
					msg1.arg1 = ret;
					if (mHandler != null) {
						mHandler.sendMessage(msg1);
					}
					return;
				}
				// Index 0 of the reply is the remaining count and index 1 is the time. These are
				// saved to the keys that dealWithData reads on the next upload, and the time is
				// also written to the auto-backup key.
				String[] msildata = UserController.getUploadMmsInfo(appData.user);
				if (msildata != null && msildata.length >= 2) {
					long downloadTimes = -1;
					int downsRemain = -1;
					if (!Tools.strIsEmpty(msildata[1])) {
						downloadTimes = Long.valueOf(msildata[1]);
					}
					if (!Tools.strIsEmpty(msildata[0])) {
						downsRemain = Integer.valueOf(msildata[0]);
					}
					if (downloadTimes != -1) {
						config.writeBackupLong(mContext,
								"upload_mms_times", downloadTimes);
						config.writeAppConfigLong(mContext,
								"auto_backup_mms_times", downloadTimes);
					}
					if (downsRemain != -1) {
						config.writeBackupInt(mContext,
								"upload_mms_count", downsRemain);
					}
				}
				String txt = UserController.getUploadResult(ret, "短信记录数据");
				msg1.obj = txt;
				msg1.arg1 = ret;
				if (ret == 0) {
					mNotification.setPromptText("上传完成");
					mNotification.updateProgressbar(maxnum);
					mNotification.showNotification(mNotificationMgr);
				}
				// The one-second pause keeps the "upload complete" notification visible before the
				// result message is posted and the notification is cancelled.
				Thread.sleep(1000);
				if (mHandler != null) {
					mHandler.sendMessage(msg1);
				}

			} else {
				mNotification.setPromptText("备份成功!");
				long backuptime = System.currentTimeMillis();
				// This time is what dealWithData's file-reuse check compares against on the next
				// local backup.
				config.writeBackupLong(mContext, "last_backup_mms_time",
						backuptime);

				config.writeBackupInt(mContext,
						"local_backup_mms_count", rcount);
				sendMessageForToast("备份成功!");

			}
			mNotification.showNotification(mNotificationMgr);
			mNotification.cancelNotification(mNotificationMgr);
		} catch (Exception e) {
			e.printStackTrace();
			// In upload mode a failure is reported as what 31 with arg1 -100, the same code the
			// loop uses.
			if (!isUpload) {
				sendMessageForToast("备份失败！");
			} else if (mHandler != null) {
				Message msgErr = mHandler.obtainMessage(31);
				msgErr.arg1 = -100;
				msgErr.sendToTarget();
			}
		}

	}

}
