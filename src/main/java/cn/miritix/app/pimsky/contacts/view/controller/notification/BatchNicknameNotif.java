/*
 * Rebuilds the nickname of each selected contact from the options chosen in a NicknameSelecter and
 * saves it, with a progress notification. The constructor builds the BatchNotification with the
 * given maximum and registers itself as its handler. start shows the notification, calls startDeal
 * and adds it to AppData's list. dealWithData reads the options once and updates each contact in
 * turn. It then cancels the notification, broadcasts the resort_element action and clears the
 * contact list.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.app.pimsky.contacts.view.controller.customview.NicknameSelecter;
import cn.miritix.component.BatchNotification;

import java.util.ArrayList;

/**
 * 可以通知栏里显示进度条
 * 
 * */
public class BatchNicknameNotif implements BatchNotification.NotificationHandler {

    private BatchNotification mNotification;
    private Context mContext;
    private NicknameSelecter mNickView;
    private ArrayList<Contacter> mSelContacts;
    private NotificationManager mNotificationMgr;

    /**
     * mSelContacts is kept by reference, so the clear at the end of dealWithData empties the
     * caller's list.
     */
    public BatchNicknameNotif(Context context, int max, Handler amHandler,
			      ArrayList<Contacter> mSelContacts, NicknameSelecter nicknamesel) {
	mNotification = new BatchNotification(context,
		context.getString(R.string.batch_alert_nickname), max);
	mNotification.setHandler(this);
	mContext = context;
	this.mNickView = nicknamesel;
	this.mSelContacts = mSelContacts;
	mNotificationMgr = (NotificationManager) context
		.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void start() {
	mNotification.showNotification(mNotificationMgr);
	mNotification.startDeal();
	AppData.getInstance().mBatchNotifications.add(mNotification);
    }

    @Override
    public void dealWithData() {
	int checktype = mNickView.getChecked();
	String prefix = mNickView.getPrefix();
	String surfix = mNickView.getSurfix();
	String prefix1 = "";
	String surfix1 = "";
	int filltype1 = -1;
	// The second prefix and suffix pair is read only for check type 2. Otherwise both stay empty
	// and filltype1 stays -1, so isaddpre1 and isaddsur1 come out false.
	if (checktype == 2) {
	    filltype1 = mNickView.getIsCheckName1();
	    prefix1 = mNickView.getPrefix1();
	    surfix1 = mNickView.getSurfix1();
	}

	int filltype = mNickView.getIsCheckName();
	boolean isaddpre = !TextUtils.isEmpty(prefix) ? true : false;
	boolean isaddsur = !TextUtils.isEmpty(surfix) ? true : false;
	boolean isaddpre1 = !TextUtils.isEmpty(prefix1) ? true : false;
	boolean isaddsur1 = !TextUtils.isEmpty(surfix1) ? true : false;
	int max = mSelContacts.size();
	int count = 0;
	// A cleared mIsRunning flag, checked before the loop and before each contact, returns early.
	// It then skips cancelling the notification, broadcasting and clearing the list.
	if (!mNotification.mIsRunning) {
	    return;
	}
	int len = mSelContacts.size();
	for (int i = 0; i < len; i++) {
	    if (!mNotification.mIsRunning) {
		return;
	    }
	    Contacter contact = mSelContacts.get(i);
	    // getNickName receives the contact, and the value saved next is whatever contact.mNickname
	    // holds after that call.
	    PimskyController.getNickName(checktype, prefix, surfix, prefix1,
		    surfix1, filltype, filltype1, isaddpre, isaddsur,
		    isaddpre1, isaddsur1, contact);
	    PimskyController.updataNickname(mContext, contact.mNickname, contact);
	    count++;
	    // Every fifth contact updates the bar and pauses half a second. For 12 contacts the bar
	    // shows 5 and 10, then the list size after the loop.
	    if (count % 5 == 0) {
		mNotification.updateProgressbar(count);
		mNotification.showNotification(mNotificationMgr);
		try {
		    Thread.sleep(500);
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
	    }
	}
	// The final value is the list size, not the max passed to the constructor.
	mNotification.updateProgressbar(max);
	mNotification.showNotification(mNotificationMgr);
	mNotification.cancelNotification(mNotificationMgr);
	Intent updateUI = new Intent("cn.miritix.app.pimsky.contacts.resort_element");
	mContext.sendBroadcast(updateUI);
	mSelContacts.clear();
    }
}
