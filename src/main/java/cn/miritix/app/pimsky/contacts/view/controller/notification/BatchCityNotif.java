/*
 * Looks up and saves each contact's work city as a background batch while a notification shows
 * progress. The constructor builds a BatchNotification titled from a string resource and registers
 * itself as its handler. start shows the notification, calls startDeal and adds it to the shared
 * AppData list of batch notifications. dealWithData filters the contacts, sorts them by mobile
 * phone and fills in their cities. It then writes each non-empty city, cancels the notification
 * and broadcasts the resort_element action so listeners can refresh.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConstants;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.ComparatorFactory;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.component.BatchNotification;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 可以通知栏里显示进度条
 * */
public class BatchCityNotif implements BatchNotification.NotificationHandler {

    private BatchNotification mNotification;
    private Context mContext;
    private NotificationManager mNotificationMgr;
    private ArrayList<Contacter> contacts;

    /**
     * max becomes the notification's progress ceiling and is not checked against the list size.
     * The list is kept by reference, so the sort below reorders the caller's list.
     */
    public BatchCityNotif(Context context, int max,
			  ArrayList<Contacter> contacts, Handler aHandler) {
	mContext = context;
	mNotificationMgr = (NotificationManager) mContext
		.getSystemService(Context.NOTIFICATION_SERVICE);

	mNotification = new BatchNotification(context,
		mContext.getString(R.string.batch_city), max);
	mNotification.setHandler(this);
	this.contacts = contacts;
    }

    public void start() {
	mNotification.showNotification(mNotificationMgr);
	mNotification.startDeal();
	AppData.getInstance().mBatchNotifications.add(mNotification);
    }

    @Override
    public void dealWithData() {
	mNotification.updateProText("加载中..");
	mNotification.showNotification(mNotificationMgr);
	PimskyController.filterContacts(contacts);
	// Each mIsRunning check between stages lets a cleared flag stop the work. Such an early return
	// skips both the cancel and the broadcast.
	if (!mNotification.mIsRunning) {
	    return;
	}
	// When nothing is left after filtering, the notification is removed and no broadcast is sent.
	if (contacts == null || contacts.size() == 0) {
	    mNotification.cancelNotification(mNotificationMgr);
	    return;
	}
	// 对数据进行排序
	if (!mNotification.mIsRunning) {
	    return;
	}

	Collections.sort(contacts, ComparatorFactory.getComparator(AppConstants.MOBILEPHONE, 0));
	if (!mNotification.mIsRunning) {
	    return;
	}
	PimskyController.fillContactsCity(mContext, contacts);
	if (!mNotification.mIsRunning) {
	    return;
	}
	int i = 0;
	mNotification.updateProgressbar(i);
	mNotification.showNotification(mNotificationMgr);
	for (Contacter contact : contacts) {
	    if (!mNotification.mIsRunning) {
		return;
	    }
	    if (!TextUtils.isEmpty(contact.mWorkCity)) {
		PimskyController.updateWorkCity(mContext,
			contact.mWorkCity, contact);
	    }
	    i++;
	    // Progress is kept in the notification's own mCurCount rather than in i, adding 5 for
	    // every five contacts. For 12 contacts the bar shows 5, then 10, and the final step jumps
	    // to mMax. A half-second pause follows each update.
	    if (i % 5 == 0) {
		mNotification.mCurCount += 5;
		mNotification.updateProgressbar(mNotification.mCurCount);
		mNotification.showNotification(mNotificationMgr);
		try {
		    Thread.sleep(500);
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
	    }
	}
	mNotification.updateProgressbar(mNotification.mMax);
	mNotification.showNotification(mNotificationMgr);
	mNotification.cancelNotification(mNotificationMgr);
	Intent updateUI = new Intent("cn.miritix.app.pimsky.contacts.resort_element");
	mContext.sendBroadcast(updateUI);
    }

}
