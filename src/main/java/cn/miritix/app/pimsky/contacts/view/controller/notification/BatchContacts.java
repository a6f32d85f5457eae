/*
 * Applies one edited contact's changes to a list of contacts in the background, reporting progress
 * in a notification. The constructor sizes the progress bar to the list and registers itself as
 * the BatchNotification handler. start shows the notification, calls startDeal and records it in
 * AppData. dealWithData first asks PimskyController which fields to change, then writes them into
 * every contact. It ends by cancelling the notification and sending message 1 to the handler.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.component.BatchNotification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/* 可以通知栏里显示进度条
 * 批量设置联系人和批量更新联系人的后台运行
 * 
 * contacts:需要更新的联系人数组
 */
public class BatchContacts implements BatchNotification.NotificationHandler {

    private boolean[] changeFileds;
    private BatchNotification mNotification;
    private ArrayList<Contacter> contacts = null;
    NotificationManager mNotificationMgr;
    private Context mContext;
    private Contacter mChangedContact;
    private Handler mHandler;

    /**
     * 
     * @param context
     *            应用场景（上下文）
     * @param changedContacter
     *            实际对象
     * @param contacts
     *            需要更新的联系人
     */
    public BatchContacts(Handler handler, Context context,
			 Contacter changedContacter, ArrayList<Contacter> contacts) {
	mHandler = handler;
	mContext = context;
	mChangedContact = changedContacter;
	this.contacts = contacts;
	mNotificationMgr = (NotificationManager) mContext
		.getSystemService(Context.NOTIFICATION_SERVICE);
	mNotification = new BatchNotification(context,
		mContext.getString(R.string.batch_contacts), contacts.size());
	mNotification.setHandler(this);
    }

    public void start() {
	mNotification.showNotification(mNotificationMgr);
	mNotification.startDeal();
	AppData.getInstance().mBatchNotifications.add(mNotification);
    }

    @Override
    public void dealWithData() {
	mNotification.showNotification(mNotificationMgr);
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
	long startTime;
	long endTime;
	startTime = System.currentTimeMillis();
	// The boolean array returned here is passed as-is to every batchUpdateContacts call, so the
	// comparison is done once for the whole list.
	changeFileds = PimskyController.changeContactsData(mContext,
		mChangedContact, contacts);
	endTime = System.currentTimeMillis();
	// The elapsed milliseconds are wrapped in a Date and formatted as a timestamp, not printed as
	// a plain count.
	Log.i("Times", "change_contacts_data usedTime: "
		+ sdf.format(new Date((endTime - startTime))));
	int i = contacts.size();
	int count = 0;
	mNotification.showNotification(mNotificationMgr);
	startTime = System.currentTimeMillis();
	// The notification's running flag is not checked, so once started the loop goes through the
	// whole list. Progress updates every five contacts with no pause; 12 contacts show 5, then 10,
	// then 12 after the loop.
	for (Contacter c : contacts) {
	    PimskyController.batchUpdateContacts(mContext, c, changeFileds);
	    count++;
	    if (count % 5 == 0) {
		mNotification.updateProgressbar(count);
		mNotification.showNotification(mNotificationMgr);
	    }
	}
	endTime = System.currentTimeMillis();
	Log.i("Times", "change_contacts_database usedTime: "
		+ sdf.format(new Date((endTime - startTime))));
	mNotification.updateProgressbar(i);
	mNotification.showNotification(mNotificationMgr);
	mNotification.cancelNotification(mNotificationMgr);
	// Message what 1 tells the caller's handler the batch finished, so mHandler must be non-null.
	Message msg = mHandler.obtainMessage(1);
	msg.sendToTarget();
    }
}
