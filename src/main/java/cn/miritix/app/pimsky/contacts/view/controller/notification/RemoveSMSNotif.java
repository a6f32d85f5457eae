/*
 * Imports SMS records from an XML backup file in the SD-card root's "/Pimsky/backup/" folder,
 * inserting each parsed SMSBean through CallLogController.insertSMS. A progress notification
 * tracks the import; its maximum is reset to the record count and it advances on every fifth
 * record. Success, an unparsable file, a missing file, a missing card and an exception each cancel
 * the notification. If a handler is set, each of them also posts message 110 with a status text.
 * AppData.isRecoverSMSs is true while dealWithData runs and is reset in finally.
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

public class RemoveSMSNotif implements BatchNotification.NotificationHandler
{

    private Context             mContext;     // 上下文
    private NotificationManager mNotificationMgr;
    private Handler             mHandler;
    private String              mFilename;    // 恢复文件名
    private BatchNotification   mNotification;

    public RemoveSMSNotif(Context context, Handler handler, String filename)
    {
        mContext = context;
        mHandler = handler;
        mFilename = filename;
        mNotificationMgr = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The maximum is 1 until dealWithData learns the record count.
        mNotification = new BatchNotification(mContext, "导入短信记录", 1);
        mNotification.setHandler(this);
    }

    /**
     * Shows the notification, calls startDeal and then registers the notification for AppData.
     */
    public void start()
    {
        mNotification.showNotification(mNotificationMgr);
        mNotification.startDeal();
        AppData.getInstance().mBatchNotifications.add(mNotification); // 添加到通知集合

    }

    public void dealWithData()
    {
        try
        {
            // Set first so the flag covers every branch; the finally block resets it.
            AppData.getInstance().isRecoverSMSs = true;
            String backupdir = Tools.getSdcardRoot(); // 获取sdcard目录
            if (backupdir != null)
            {
                backupdir += "/Pimsky/backup/";
                String backupfile = backupdir + mFilename;
                if (Tools.checkFileExists(backupfile))
                {

                    ArrayList<SMSBean> mms = BackupController
                            .analysisSMSFromXml(new FileInputStream(backupfile),
                                    "utf-8");
                    // A null list means parsing failed and is reported as a read failure; an empty
                    // list posts success after zero inserts.
                    if (mms != null)
                    {
                        int max = mms.size();
                        mNotification.setMax(max);
                        mNotification.showNotification(mNotificationMgr);
                        // 逐次处理每一个元素
                        int counter = 0;
                        for (SMSBean sms : mms)
                        {
                            // An exception from one insert ends the loop and sends the failure
                            // message; records before it have already been passed to insertSMS.
                            CallLogController.insertSMS(mContext, sms);
                            counter++;
                            // With 7 records, progress updates and pauses 300 ms at record 5, and
                            // the final update after the loop sets 7.
                            if (counter % 5 == 0)
                            {
                                mNotification.updateProgressbar(counter);
                                mNotification.showNotification(mNotificationMgr);
                                try
                                {
                                    Thread.sleep(300);
                                }
                                catch (InterruptedException e)
                                {
                                    // An interrupt only cuts the pause short; the import
                                    // continues.
                                    e.printStackTrace();
                                }
                            }
                        }
                        mNotification.updateProgressbar(max);
                        mNotification.cancelNotification(mNotificationMgr);
                        if (mHandler != null)
                        {
                            Message msg = mHandler
                                    .obtainMessage(110);
                            msg.obj = "恢复短信记录数据成功！,请在\"记录\"面板刷新";
                            msg.sendToTarget();
                        }

                    }
                    else
                    {
                        mNotification.cancelNotification(mNotificationMgr);
                        if (mHandler != null)
                        {
                            Message msg = mHandler
                                    .obtainMessage(110);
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
                        Message msg = mHandler
                                .obtainMessage(110);
                        msg.obj = "备份文件不存在";
                        msg.sendToTarget();
                    }

                }

            }
            else
            { //sd卡不存在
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
            // On an exception the notification is cancelled, the trace printed, and mHandler
            // gets a failure message.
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
            // Runs on every exit path, including after the catch block.
            AppData.getInstance().isRecoverSMSs = false;
        }

    }
}
