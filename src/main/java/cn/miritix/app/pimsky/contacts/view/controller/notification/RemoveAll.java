/*
 * Runs a batch removal by chaining four handlers, for contacts, call logs, SMS and config, each of
 * which reads a named file from the SD-card backup folder. The constructor picks plain file names
 * in local mode and ".tmp" names in network mode. It also sizes one shared progress notification
 * to the handler count, doubled when downloads come first. dealWithData optionally downloads the
 * four files, then starts each handler in turn. Between starts it waits on the isBusy flag and
 * polls the notification's mIsRunning flag so it can stop early. AppData.isRemoveAll is set while
 * dealWithData runs and cleared when it exits.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;

import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.view.controller.UserController;
import cn.miritix.component.BatchNotification;

import java.util.ArrayList;

public class RemoveAll implements BatchNotification.NotificationHandler {
    private final int DELETE_CONTACTS_RESULT = 52;
    private Context mContext;
    private Handler mHandler;
    private NotificationManager mNotificationMgr;
    /**
     * Fixed order of contacts, call logs, SMS, config; dealWithData starts them by index in this
     * order, which differs from the download order.
     */
    public ArrayList<BatchNotification.NotificationHandler> mRemoveList;
    AppData appData;
    public boolean isNetWorld = false;
    /**
     * Gate between handlers: dealWithData waits while this is true and sets it true right after
     * each start, and it only ever sets it to true; each wait ends when it reads false again or
     * the run is stopped.
     */
    public boolean isBusy = false;
    private BatchNotification mNotification;

    public RemoveAll(Context context, Handler handler, String title,
            boolean isNetworld) {
        this.isNetWorld = isNetworld;
        mContext = context;
        mHandler = handler;
        mNotificationMgr = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        RemoveContactsNotif ContactRemove = null;
        RemoveCallLogsNotif CalllogsRemove = null;
        RemoveSMSNotif SmsRemove = null;
        RemoveConfigNotif ConfigRemove = null;
        appData = AppData.getInstance();
        // Network mode points every handler at the ".tmp" copies that dealWithData downloads, so
        // the plain-named backups are not the ones read.
        if (!isNetworld) {
            ContactRemove = new RemoveContactsNotif(context, mHandler,
                    "contacts.data");
            CalllogsRemove = new RemoveCallLogsNotif(context, mHandler,
                    "calllogs.data");
            SmsRemove = new RemoveSMSNotif(context, mHandler,
                    "mms.data");
            ConfigRemove = new RemoveConfigNotif(mContext, mHandler,
                    "config.xml");
        } else {
            ContactRemove = new RemoveContactsNotif(context, mHandler,
                    "contacts.data.tmp");
            CalllogsRemove = new RemoveCallLogsNotif(context, mHandler,
                    "calllogs.data.tmp");
            SmsRemove = new RemoveSMSNotif(context, mHandler,
                    "mms.data.tmp");
            ConfigRemove = new RemoveConfigNotif(mContext, mHandler,
                    "config.xml.tmp");
        }

        mRemoveList = new ArrayList<BatchNotification.NotificationHandler>();
        mRemoveList.add(ContactRemove);
        mRemoveList.add(CalllogsRemove);
        mRemoveList.add(SmsRemove);
        mRemoveList.add(ConfigRemove);
        // Four handlers give a maximum of 4 in local mode and 8 in network mode, where four
        // download steps come before the four handler starts.
        int maxnum = isNetworld ? mRemoveList.size() * 2 : mRemoveList.size();
        mNotification = new BatchNotification(context, title, maxnum);
        mNotification.setHandler(this);
    }

    /**
     * In network mode progress runs 0 to 3 over the downloads, then 4 to 7 as the handlers start;
     * in local mode step is already 1 at the first start, so the starts report 1 to 4.
     */
    public void dealWithData() {
        int step = 0;
        try {
            AppData.getInstance().isRemoveAll = true;
            if (isNetWorld) {
                // 下载联系人
                mNotification.updateProgressbar(step);
                mNotification.updateProText("正在下载联系人数据");
                mNotification.showNotification(mNotificationMgr);
                // Downloads are saved under .tmp names, which the handlers read in network mode.
                UserController.downFile(1, "contacts.data.tmp",
                        false);

                // 下载短信记录
                step++;
                mNotification.updateProgressbar(step);
                mNotification.updateProText("正在下载短信记录数据");
                mNotification.showNotification(mNotificationMgr);

                UserController.downFile(2, "mms.data.tmp",
                        false);
                // 下载通话记录
                step++;
                mNotification.updateProgressbar(step);
                mNotification.updateProText("正在下载通话记录数据");
                mNotification.showNotification(mNotificationMgr);

                UserController.downFile(3,
                        "calllogs.data.tmp", false);
                // 下载app配置信息

                step++;
                mNotification.updateProgressbar(step);
                mNotification.updateProText("正在下载配置信息数据");
                mNotification.showNotification(mNotificationMgr);

                UserController.downFile(5, "config.xml.tmp",
                        false);
            }
            step++;
            mNotification.updateProgressbar(step);
            mNotification.updateProText("正在恢复..");
            mNotification.showNotification(mNotificationMgr);
            // A handler is started only once isBusy reads false; the 2 s polling wait returns as
            // soon as mNotification.mIsRunning is false, and the finally block still runs after
            // that return.
            for (int i = 0; i < mRemoveList.size(); i++) {
                // 等待上一项处理完成
                while (isBusy != false) {

                    Thread.sleep(2000);
                    if (!mNotification.mIsRunning)
                        return;
                }
                BatchNotification.NotificationHandler notification = mRemoveList.get(i);

                notification.start();
                isBusy = true;
                mNotification.updateProgressbar(step);
                mNotification.showNotification(mNotificationMgr);
                step++;
                // The 800 ms pause spaces consecutive starts and is followed by another stop
                // check.
                Thread.sleep(800);
                if (!mNotification.mIsRunning)
                    return;
            }
            // Waits for the last started handler in the same way before the notification is
            // cancelled.
            while (isBusy != false) {

                Thread.sleep(2000);
                if (!mNotification.mIsRunning)
                    return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on normal end, early return and exception alike, so isRemoveAll is cleared and
            // the notification removed on every exit path.
            AppData.getInstance().isRemoveAll = false;
            mNotification.cancelNotification(mNotificationMgr);
        }
    }

    /**
     * Shows the notification, calls startDeal and then registers the notification in
     * AppData.mBatchNotifications.
     */
    public void start() {
        mNotification.showNotification(mNotificationMgr);
        mNotification.startDeal();
        AppData.getInstance().mBatchNotifications.add(mNotification);
    }

}
