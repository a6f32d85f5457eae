/*
 * Writes every category to an XML file under the SD card's Pimsky/backup folder, then either
 * records it as a local backup or uploads it to the server block by block. A BatchNotification
 * progress bar tracks each step. start() shows the notification, starts it and adds it to the
 * shared AppData list, and dealWithData does the work. Results reach the UI through mHandler: what
 * 28 carries a toast text and what 33 carries an upload result code with its text. setIsUpload
 * must be called before dealWithData, since it picks the branch, and the shared
 * isBackupCategoryInfo flag is cleared on every exit.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.miritix.app.pimsky.contacts.biz.action.CategoryAction;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CategoryInfo;
import cn.miritix.app.pimsky.contacts.view.controller.UserController;
import cn.miritix.component.BatchNotification;
import cn.miritix.utility.ClientCommonUtils;
import cn.miritix.utility.Tools;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class BackupCategoryNotif implements BatchNotification.NotificationHandler {

	@SuppressWarnings("unused")
	private Context mContext;
	/**
	 * May be null; each send checks it first, so messages are then dropped.
	 */
	private Handler mHandler;
	/**
	 * A bare file name, joined to the SD card root plus "/Pimsky/backup/"; Tools.createFile below
	 * must use the same folder.
	 */
	private String mFilename;
	private BatchNotification mNotification;
	private long mDate = -1;
	private NotificationManager mNotificationMgr;
	/**
	 * Chooses the upload branch and the empty-list toast text, so it must be set before
	 * dealWithData runs.
	 */
	private boolean isUpload = false;
	private AppConfig config = AppConfig.getInstance();
	private AppData appData;

	public BackupCategoryNotif(Context context, Handler handler,
			String filename, String title) {
		mContext = context;
		mHandler = handler;
		mFilename = filename;

		mNotificationMgr = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new BatchNotification(mContext, title, 1);
		mNotification.setHandler(this);
		appData = AppData.getInstance();

	}

	@Override
	public void start() {
		// The notification is shown before startDeal, then added to appData.mBatchNotifications.
		mNotification.showNotification(mNotificationMgr);
		mNotification.startDeal();
		appData.mBatchNotifications.add(mNotification);
	}

	/**
	 * Sends what 28 with the text in obj; does nothing when no handler was given.
	 */
	private void sendMessageForToast(String msg_data) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(28);
			msg.obj = msg_data;
			msg.sendToTarget();
		}
	}

	public void setDate(long date) {
		this.mDate = date;
	}

	public void setIsUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}

	@Override
	public void dealWithData() {
		try {
			// 备份到SD卡
			String sdcard = Tools.getSdcardRoot();
			// With no SD card root, the run cancels and toasts; the outer finally cancels again
			// and clears the shared flag.
			if (sdcard == null) {
				mNotification.cancelNotification(mNotificationMgr);
				sendMessageForToast("请检查sdcard是否插上");
				return;
			}
			// "/sdcard/Pimsky/backup/"
			String filename = sdcard + "/Pimsky/backup/" + mFilename;
			mNotification.setPromptText("获取圈子配置信息...");
			mNotification.showNotification(mNotificationMgr);
			ArrayList<CategoryInfo> allCategory = (ArrayList<CategoryInfo>) CategoryAction
					.getCategoryList(mContext);
			if (allCategory == null || allCategory.size() == 0) {
				mNotification.cancelNotification(mNotificationMgr);
				// The toast text differs by mode: the upload mode reports no new updates, the
				// local mode reports no records.
				sendMessageForToast((isUpload ? "无新圈子更新" : "无圈子记录"));
				return;
			}
			int total_number_group = allCategory.size();
			// mIsRunning is checked here, before each category and in each upload pass; once it is
			// false the run returns silently and only the outer finally runs.
			if (!mNotification.mIsRunning) {
				return;
			}
			mNotification.setMax(total_number_group);
			// 判断sdcard里备份文件是否存在,如果存在则删除备份文件
			if (Tools.checkFileExists(filename)) {
				Tools.deleteFile(filename);
			}
			// sd卡上创建文件系统
			boolean falg = Tools.createFile("Pimsky/backup", mFilename);
			if (falg) {
				FileOutputStream fos = null;
				OutputStreamWriter writer = null;
				boolean completed = false;
				try {
					// false truncates the file instead of appending to it.
					fos = new FileOutputStream(filename, false);
					writer = new OutputStreamWriter(fos, "utf-8");
					// 输出xml文件头
					writer
							.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
					writer.write("<CATEGORYROOT>");
					// A return inside this loop leaves completed false, so the finally block
					// closes the streams and skips the upload and the config writes.
					for (int i = 0; i < total_number_group; i++) {
						if (!mNotification.mIsRunning) {
							return;
						}
						// 一个圈子的xml数据
						String data = allCategory.get(i).toString();
						writer.write(data);
						// The bar moves at indexes 0, 30, 60 and so on, each with a 500 ms pause;
						// 75 categories give three updates, at 0, 30 and 60.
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
					writer.write("</CATEGORYROOT>");
					// Closing here flushes the XML before the finally block reads it back for
					// upload; nulling the references stops the finally block from closing them
					// again.
					if (writer != null) {
						try {
							writer.close();
							writer = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fos != null) {
						try {
							fos.close();
							fos = null;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					mNotification.updateProgressbar(total_number_group);
					mNotification.showNotification(mNotificationMgr);
					// Set only after the root tag is written and both streams are closed.
					completed = true;
				} catch (Exception e) {
					e.printStackTrace();
					sendMessageForToast("备份失败!");
				} finally {
					if (writer != null) {
						try {
							writer.close();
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
					// 上传完或备份完成后发消息
					if (filename != null && completed) {
						try {
							if (isUpload) {
								// 上传操作
								String[] paramStrs = ClientCommonUtils
										.readFileForBuffers(filename, 64, ",");
								int totalSegmentNum = paramStrs.length;
								String nowStartNum = "0";
								mNotification.setCurrent(0);
								mNotification.setMax(totalSegmentNum);
								mNotification.updateProgressbar(0);
								mNotification.updateOperationText("上传中...");
								mNotification.showNotification(mNotificationMgr);

								// 得到要上传文件的大小---重新计算文件大小
								int filesize = ClientCommonUtils.fileUploadSize(
										paramStrs, ",");
								long uploadTime = System.currentTimeMillis();
								int fileLength;
								// With one segment, start number "1" and fileLength 1 make the
								// loop send paramStrs[0] once; otherwise a first call sending "0"
								// returns the value used to pick the next block.
								if (totalSegmentNum == 1) {
									nowStartNum = "1";
									fileLength = 1;
								} else {
									// 第一次请求上传数据
									fileLength = UserController.uploadBlockFile(
											nowStartNum, filesize, uploadTime,
											nowStartNum, 7,
											total_number_group, false);
								}
								// 循环开始从第二次上传文件.
								while (fileLength != 0) {
									if (!mNotification.mIsRunning) {
										return;
									}
									try {
										if (-6 == fileLength) {
											break;
										}
										if (-10 == fileLength) {
											fileLength = 0;
										}
										String tempStr = "";
										if (totalSegmentNum == 1) {
											tempStr = paramStrs[0];
										} else {
											tempStr = ClientCommonUtils
													.getWaitUpDownloadFileBytesStr(
															paramStrs, 64,
															fileLength);
										}
										fileLength = UserController
												.uploadBlockFile(tempStr, filesize,
														uploadTime, nowStartNum, 7,
														total_number_group, false);
										if (fileLength > 0) {
											// Example: a returned 131072 puts the bar at 2.
											int progress = fileLength / 65536;
											mNotification.updateProgressbar(progress);
											mNotification
													.showNotification(mNotificationMgr);
											Thread.sleep(500);
										}
										if (fileLength < 0 && fileLength != -10) {
											break;
										}
									} catch (Exception e) {
										// -100 marks a thrown error. The block below reports it
										// with message 33 and returns, skipping the config
										// updates.
										fileLength = -100;
										break;
									}
								}
								// A thrown error ends the upload with what 33 and arg1 -100, with
								// no result text and no config update.
								if (fileLength == -100) {
									Message msg = new Message();
									msg.what = 33;
									msg.arg1 = fileLength;
									if (mHandler != null) {
										mHandler.sendMessage(msg);
									}
									return;
								}
								// 记录服务器上圈子备份的上传时间和数量
								String[] cfginfo = UserController
										.getUploadCategoryInfo(appData.user);
								if (cfginfo != null && cfginfo.length >= 2) {
									long uploadtime = -1;
									int uploadnum = -1;
									if (!Tools.strIsEmpty(cfginfo[1])) {
										uploadtime = Long.valueOf(cfginfo[1]);
									}
									if (!Tools.strIsEmpty(cfginfo[0])) {
										uploadnum = Integer.valueOf(cfginfo[0]);
									}
									if (uploadtime != -1) {
										config.writeBackupLong(mContext,
												"upload_category_times", uploadtime);
										config.writeAppConfigLong(mContext,
												"auto_backup_cagetory_times",
												uploadtime);
									}
									if (uploadnum != -1) {
										config.writeBackupInt(mContext,
												"uoload_category-count", uploadnum);
									}
								}
								// The returned code becomes arg1 of message 33, and the result
								// text built from it becomes obj.
								String result = UserController.getUploadResult(
										fileLength, "圈子备份数据");
								Message umsg = new Message();
								umsg.what = 33;
								umsg.obj = result;
								umsg.arg1 = fileLength;
								// Only a fully completed upload (code 0) fills the bar to the
								// segment count before message 33 carries the result text and
								// code.
								if (fileLength == 0) {
									mNotification.setPromptText("上传完成");
									mNotification
											.updateProgressbar(totalSegmentNum);
									mNotification
											.showNotification(mNotificationMgr);
								}
								// The 1000 ms pause runs before message 33 is sent, whether or not
								// the upload completed.
								Thread.sleep(1000);
								if (mHandler != null) {
									mHandler.sendMessage(umsg);
								}
							} else {
								// A local backup stores the current time and the category count,
								// then toasts success.
								mNotification.setPromptText("备份成功!");
								// 更新config最后一次备份时间
								long backupTime = System.currentTimeMillis();
								config.writeBackupLong(mContext,
										"last_backup_category_time", backupTime);
								config.writeBackupInt(mContext,
										"local_backup_category_count", total_number_group);
								sendMessageForToast("备份成功!");
							}
							mNotification.showNotification(mNotificationMgr);
							mNotification.cancelNotification(mNotificationMgr);
						} catch (Exception err) {
							err.printStackTrace();
							if (isUpload) {
								Message emsg = new Message();
								emsg.what = 33;
								emsg.arg1 = -100;
								if (mHandler != null) {
									mHandler.sendMessage(emsg);
								}
							} else {
								sendMessageForToast("备份失败!");
							}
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
			// Runs on every return path, so the notification is always cancelled and the shared
			// backup flag is cleared.
			mNotification.cancelNotification(mNotificationMgr);
			appData.isBackupCategoryInfo = false;
		}
	}

}
