/*
 * Deletes a list of call-log and SMS entries in the background with a progress notification, then
 * notifies a handler. The constructor sizes the bar to the list and registers itself as the
 * BatchNotification handler. start shows the notification, calls startDeal and adds it to
 * AppData's list. dealWithData sets AppData's isRecoverSMSs flag, deletes each entry by its type,
 * cancels the notification and sends the configured message.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogInfo;
import cn.miritix.app.pimsky.contacts.view.controller.CallLogController;
import cn.miritix.component.BatchNotification;

import java.util.List;

/**
 * 可以通知栏里显示进度条
 * */
public class BatchDeleteSmsNotif implements BatchNotification.NotificationHandler {

    private BatchNotification notification;
    private NotificationManager mNotificationMgr;
    private List<CallLogInfo> mCalllogs;
    private Context mContext;
    private int handleWhat;
    private Handler mHandler;

    /**
     * what is the message code sent when the batch ends. handler may be null, in which case no
     * message is sent.
     */
    public BatchDeleteSmsNotif(Context context, Handler handler,
			       List<CallLogInfo> calllogs, int what) {
	mCalllogs = calllogs;
	mContext = context;
	mHandler = handler;
	handleWhat = what;
	mNotificationMgr = (NotificationManager) mContext
		.getSystemService(Context.NOTIFICATION_SERVICE);
	notification = new BatchNotification(context,
		mContext.getString(R.string.batch_delete), mCalllogs.size());
	notification.setHandler(this);
    }

    public void start() {
	notification.showNotification(mNotificationMgr);
	notification.startDeal();
	AppData.getInstance().mBatchNotifications.add(notification);

    }

    @Override
    public void dealWithData() {
	// The flag is set before any deletion and is not cleared here.
	AppData.getInstance().isRecoverSMSs = true;
	int len = mCalllogs.size();
	for (int i = 0; i < len; i++) {
	    CallLogInfo calllog = mCalllogs.get(i);
	    // Favorite entries, and entries of any type other than 0 or 1, are skipped but still count
	    // toward progress.
	    if (calllog.isFavorite == 0) {
		// 0: call record, 1: sms record
		if (calllog.type == 0) {
		    CallLogController.deleteCalllog(mContext, calllog.id);
		} else if (calllog.type == 1) {
		    CallLogController.deleteSmsLog(mContext, calllog.id);
		}
	    }

	    // The test uses the index, so the first update fires at index 0, before any progress is
	    // made. Indices 0, 5, 10 and so on each pause half a second; 12 entries show 0, 5, 10,
	    // then 12 after the loop.
	    if (i % 5 == 0) {
		notification.updateProgressbar(i);
		notification.showNotification(mNotificationMgr);

		try {
		    Thread.sleep(500);
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
	    }
	}
	notification.updateProgressbar(len);
	notification.showNotification(mNotificationMgr);
	notification.cancelNotification(mNotificationMgr);
	if (mHandler != null) {
	    Message msg = mHandler.obtainMessage(handleWhat);
	    msg.sendToTarget();
	}
    }

}
