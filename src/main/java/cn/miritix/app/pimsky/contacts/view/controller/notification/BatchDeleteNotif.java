/*
 * Deletes a list of contacts one by one while a notification tracks progress. The constructor
 * sizes the progress bar to the list and registers itself as the BatchNotification handler. start
 * shows the notification, calls startDeal and records it in AppData. dealWithData removes each
 * contact from storage and from the AppData cache. It then cancels the notification and broadcasts
 * the resort_element action.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.component.BatchNotification;

import java.util.ArrayList;

/**
 * 可以通知栏里显示进度条
 * */
public class BatchDeleteNotif implements BatchNotification.NotificationHandler {

    private BatchNotification notification;
    private NotificationManager mNotificationMgr;
    private ArrayList<TreeElement> mContacts;
    private Context mContext;

    public BatchDeleteNotif(Context context, ArrayList<TreeElement> contacts,
			    Handler handler) {
	mContacts = contacts;
	mContext = context;
	mNotificationMgr = (NotificationManager) mContext
		.getSystemService(Context.NOTIFICATION_SERVICE);

	notification = new BatchNotification(context,
		mContext.getString(R.string.batch_delete), contacts.size());
	notification.setHandler(this);
    }

    public void start() {
	notification.showNotification(mNotificationMgr);
	notification.startDeal();
	AppData.getInstance().mBatchNotifications.add(notification);

    }

    @Override
    public void dealWithData() {
	int len = mContacts.size();
	int count = 0;
	for (TreeElement element : mContacts) {
	    // The raw contact id is looked up first, while AppData still holds the entry that
	    // removeContact drops two steps later.
	    long raw_contactid = AppData.getInstance().getRawContactid(element.mContactid);
	    PimskyController.deleteContact(mContext, raw_contactid, element.mContactid);
	    AppData.getInstance().removeContact(element.mContactid);
	    count++;
	    // Every fifth deletion updates the bar and pauses half a second. With 12 elements the bar
	    // shows 5 and 10, then 12 after the loop.
	    if (count % 5 == 0) {
		notification.updateProgressbar(count);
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
	Intent updateUI = new Intent("cn.miritix.app.pimsky.contacts.resort_element");
	mContext.sendBroadcast(updateUI);
    }

}
