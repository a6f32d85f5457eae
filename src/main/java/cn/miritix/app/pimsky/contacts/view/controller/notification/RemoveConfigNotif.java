/*
 * Restores app configuration from a backup file, but only if that file exists in the SD-card
 * root's "/Pimsky/backup/" folder. The existence check uses the full path, while
 * BackupController.recoverSharedFile receives only the context and the bare file name. Success
 * posts message 51 with no text. A missing card, a missing file or an exception posts message 110
 * with a status text. The finally block clears AppData.isRecoverAppConfg and cancels the
 * notification on every path, so the failure branches cancel it twice.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.view.controller.BackupController;
import cn.miritix.component.BatchNotification;
import cn.miritix.utility.Tools;

public class RemoveConfigNotif implements BatchNotification.NotificationHandler
{

    private Context             mContext; // 上下文
    private NotificationManager mNotificationMgr;
    private Handler             mHandler;
    private String              mFilename; // 文件名
    private BatchNotification   mNotification; // 通知

    public RemoveConfigNotif(Context context, Handler handler, String filename)
    {
        mContext = context;
        mHandler = handler;
        mFilename = filename;
        mNotificationMgr = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The maximum stays at 1 because this restore is a single step.
        mNotification = new BatchNotification(mContext, "恢复配置信息", 1);
        mNotification.setHandler(this);
    }

    public void dealWithData()
    {
        try
        {
            String backupdir = Tools.getSdcardRoot();
            if (backupdir != null)
            {
                backupdir += "/Pimsky/backup/";
                String backupfile = backupdir + mFilename;

                if (Tools.checkFileExists(backupfile))
                {
                    BackupController.recoverSharedFile(mContext, mFilename);
                    // This branch does not cancel the notification itself; the finally block does.
                    if (mHandler != null)
                    {
                        Message msg = mHandler
                                .obtainMessage(51);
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
            // The exception is not printed; only the 110 message reports it.
            mNotification.cancelNotification(mNotificationMgr);
            if (mHandler != null)
            {
                Message msg = mHandler.obtainMessage(110);
                msg.obj = "恢复配置信息失败";
                msg.sendToTarget();
            }
        }
        finally
        {
            AppData.getInstance().isRecoverAppConfg = false;
            mNotification.cancelNotification(mNotificationMgr);
        }

    }

    /**
     * Shows the notification, calls startDeal and registers the notification in
     * AppData.mBatchNotifications, in that order.
     */
    @Override
    public void start()
    {
        mNotification.showNotification(mNotificationMgr);
        mNotification.startDeal();
        AppData.getInstance().mBatchNotifications.add(mNotification);
    }

}
