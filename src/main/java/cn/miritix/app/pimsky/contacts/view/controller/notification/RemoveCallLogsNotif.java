/*
 * Reads a call-log backup file, parses it as XML into CallLogBean entries and drives a progress
 * notification over those entries. The file path is the SD-card root plus "/Pimsky/backup/" plus
 * the name given to the constructor. Success, an unparsable file, a missing file, a missing SD
 * card and an exception each cancel the notification. If a handler is set, each of them also posts
 * message 110 with a status text. The loop walks the entries only to advance the progress bar,
 * updating it on every fifth entry. AppData.isRecoverCallLogs is reset on exit but is not set
 * anywhere in this class.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogBean;
import cn.miritix.app.pimsky.contacts.view.controller.BackupController;
import cn.miritix.component.BatchNotification;
import cn.miritix.utility.Tools;

import java.io.FileInputStream;
import java.util.ArrayList;

public class RemoveCallLogsNotif implements BatchNotification.NotificationHandler
{
    private Context              mContext;     // 上下文
    private NotificationManager  mNotificationMgr;
    private Handler              mHandler;
    private String               mFilename;
    private BatchNotification    mNotification;

    public RemoveCallLogsNotif(Context context, Handler handler, String filename)
    {
        mContext = context;
        mHandler = handler;
        mFilename = filename;
        mNotificationMgr = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Starts with a maximum of 1; dealWithData replaces it with the entry count once the file
        // is parsed.
        mNotification = new BatchNotification(mContext, "删除通话记录", 1);
        mNotification.setHandler(this);
    }

    /**
     * Shows the notification, calls startDeal and registers the notification in
     * AppData.mBatchNotifications, in that order.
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
            // A null root is treated as a missing SD card and handled by the last else branch.
            String backupdir = Tools.getSdcardRoot();
            if (backupdir != null)
            {
                backupdir += "/Pimsky/backup/";
                String backupfile = backupdir + mFilename;
                if (Tools.checkFileExists(backupfile))
                {

                    ArrayList<CallLogBean> calllogs = BackupController
                            .analysisCallLogFromXml(new FileInputStream(backupfile),
                                    "utf-8");
                    // A null list is reported as a failed read; an empty list still reaches the
                    // success message with a maximum of 0.
                    if (calllogs != null)
                    {
                        int max = calllogs.size();
                        mNotification.setMax(max);
                        mNotification.showNotification(mNotificationMgr);

                        // 逐次处理每一个元素
                        int counter = 0;
                        for (CallLogBean calllog : calllogs)
                        {
                            counter++;
                            // Progress and a 300 ms pause happen on every fifth entry, so 12
                            // entries update at 5 and 10, and the final update after the loop sets
                            // 12.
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
                                    // An interrupt only cuts the pause short; the loop carries on.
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
                            msg.obj = "恢复通话记录数据成功！,请在\"记录\"面板刷新";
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
            { // sd卡不存在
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
            // Any exception cancels the notification, clears mRecoverNotification and, if
            // mHandler is set, posts message 110 with a text.
            e.printStackTrace();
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
            // Runs on every exit path, including after the catch block.
            AppData.getInstance().isRecoverCallLogs = false;
        }

    }
}
