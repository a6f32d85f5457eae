/*
 * Gives each contact a level based on its contact count and saves the levels to the people table
 * in batched SQL, with a progress notification. The constructor sets the bar maximum to the
 * contact count plus 2: one step per contact, and one each for the update and insert phases. start
 * shows the notification, calls startDeal and registers it in AppData. dealWithData builds INSERT
 * statements for contacts without a people row and grouped UPDATE statements for the rest. It runs
 * them through DatabaseHelper, then cancels the notification and sends message 0.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConstants;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.ComparatorFactory;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.pi.dao.DatabaseHelper;
import cn.miritix.component.BatchNotification;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 可以通知栏里显示进度条
 * */
public class BatchLevelNotif implements BatchNotification.NotificationHandler {

    private ArrayList<Contacter> contacts = null;
    private BatchNotification mNotification;
    private Handler mHandler;
    private int[] levelBorder = null;
    private Context mContext;
    private NotificationManager mNotifiMgr;

    /**
     * levelBorder is read at indices 0 to 8 for a contact that reaches no earlier border, so it
     * needs nine entries.
     */
    public BatchLevelNotif(Handler handler,
			   Context context,
			   ArrayList<Contacter> contacts,
			   int[] levelBorder) {
	mHandler = handler;
	mContext = context;
	this.contacts = contacts;
	this.levelBorder = levelBorder;
	mNotifiMgr = (NotificationManager) context
		.getSystemService(Context.NOTIFICATION_SERVICE);
	mNotification = new BatchNotification(context,
		context.getString(R.string.batch_level),
		contacts.size() + 2);
	mNotification.setHandler(this);
    }

    public void start() {
	mNotification.showNotification(mNotifiMgr);
	mNotification.startDeal();
	AppData.getInstance().mBatchNotifications.add(mNotification);
    }

    public void dealWithData() {
	int contactCount = contacts.size();
	long startTimes = System.currentTimeMillis();
	String updateSql = "UPDATE people SET level=%d WHERE contact_id in (%s);";
	String insertSql = "INSERT INTO people (contact_id,level)";
	String insertArgs = " SELECT %d,%d ";
	StringBuilder updateStr = new StringBuilder();
	StringBuilder insertStr = new StringBuilder();
	StringBuilder updatePeopel = null;
	int len = contacts.size();
	int currentPose = 0;
	int insertedCount = 0;
	ArrayList<Contacter> hasExtraData = new ArrayList<Contacter>();
	for (int pose = 0; pose < len; pose++) {
	    Contacter contact = contacts.get(pose);
	    int times = contact.mContactTimes;
	    // The first border the count reaches sets the level to that border's index plus one. With
	    // borders 100, 50, and so on, a count of 60 fails 100, meets 50 and gets level 2. A count
	    // below all nine borders keeps its previous mLevel.
	    for (int i = 0; i < 9; i++) {
		if (times >= levelBorder[i]) {
		    contact.mLevel = i + 1;
		    break;
		}
	    }
	    // Contacts flagged hasExtraData are treated as already having a people row and are updated
	    // later; the rest get an insert fragment now.
	    if (contact.hasExtraData) {
		hasExtraData.add(contact);
	    } else {
		currentPose++;
		insertedCount++;
		// Each fragment ends with the nine characters UNION ALL, and every 50 fragments a
		// semicolon closes a batch. For example, 120 contacts give batches of 50, 50 and 20.
		insertStr.append(
			String.format(insertArgs, contact.mContactid,
				contact.mLevel)).append("UNION ALL");
		if (insertedCount == 50) {
		    insertedCount = 0;
		    insertStr.append(";");
		}
		// currentPose counts contacts across both passes, so the bar moves every tenth contact
		// overall, each time with a half-second pause.
		if ((currentPose) % 10 == 0) {
		    mNotification.updateProgressbar(currentPose);
		    mNotification.showNotification(mNotifiMgr);
		}
		if (currentPose % 10 == 0) {
		    try {
			Thread.sleep(500);
		    } catch (InterruptedException e) {
			e.printStackTrace();
		    }
		}
		// Marking the contact means a later run over the same objects updates it instead of
		// inserting it.
		contact.hasExtraData = true;
	    }
	}
	len = hasExtraData.size();
	if (len > 0) {
	    int currentLevel = -1;
	    // After sorting, contacts are grouped into runs of adjacent equal level, and each run
	    // becomes one UPDATE whose IN list holds the run's ids. Levels 3, 3, 2 give one statement
	    // for level 3 and one for level 2.
	    Collections.sort(hasExtraData,
		    ComparatorFactory.getComparator(AppConstants.TIMESCONTACT, 0));
	    for (int j = 0; j < len; j++) {
		currentPose++;
		Contacter contact = hasExtraData.get(j);
		if (currentLevel == -1) {
		    currentLevel = contact.mLevel;
		}
		if (contact.mLevel == currentLevel) {
		    if (updatePeopel == null) {
			updatePeopel = new StringBuilder();
			updatePeopel.append(contact.mContactid);
		    } else {
			updatePeopel.append(",").append(contact.mContactid);
		    }
		} else {
		    // A level change flushes the previous run as a statement and starts a new run with
		    // this contact.
		    if (updatePeopel != null) {
			updateStr.append(String.format(updateSql, currentLevel,
				updatePeopel.toString()));
		    }
		    currentLevel = contact.mLevel;
		    updatePeopel = new StringBuilder();
		    updatePeopel.append(contact.mContactid);
		}
		if ((currentPose) % 10 == 0) {
		    mNotification.updateProgressbar(currentPose);
		    mNotification.showNotification(mNotifiMgr);
		}

		if (currentPose % 10 == 0) {
		    try {
			Thread.sleep(500);
		    } catch (InterruptedException e) {
			e.printStackTrace();
		    }
		}
	    }
	    // The last run is never flushed inside the loop, so it is appended here.
	    String lastPeoples = "";
	    if (updatePeopel != null) {
		lastPeoples = updatePeopel.toString();
	    }
	    if (!"".equals(lastPeoples) && lastPeoples != null) {
		updateStr.append(String.format(updateSql, currentLevel,
			lastPeoples));
	    }
	}
	String updateSqls = updateStr.toString();
	DatabaseHelper dbHelp = DatabaseHelper.getInstance(mContext);
	if (!TextUtils.isEmpty(updateSqls)) {
	    // Each UPDATE ends with the semicolon from updateSql, so splitting on it yields one
	    // statement per run.
	    String[] updates = updateSqls.split(";");
	    len = updates.length;
	    for (int i = 0; i < len; i++) {
		dbHelp.executeSqlNoClose(updates[i]);
	    }
	    // The bar reaches contactCount plus 1 after the updates and plus 2 after the inserts,
	    // matching the two extra steps in the maximum.
	    mNotification.updateProgressbar(contactCount + 1);
	    mNotification.showNotification(mNotifiMgr);

	}
	if (insertStr.length() > 0) {
	    // split drops a trailing empty piece, so a count that is an exact multiple of 50 adds no
	    // empty batch. Each piece is then prefixed with the INSERT head.
	    String[] args = insertStr.toString().split(";");
	    len = args.length;
	    for (int i = 0; i < len; i++) {
		// drop the trailing "UNION ALL" of each batch
		String tmp = args[i].substring(0, args[i].length() - 9);
		dbHelp.executeSqlNoClose(insertSql + tmp);
	    }
	    dbHelp.colseDb();
	    mNotification.updateProgressbar(contactCount + 2);
	    mNotification.showNotification(mNotifiMgr);
	}
	long endTimes = System.currentTimeMillis();
	Log.i("Test", "updateLevelTimes :" + (endTimes - startTimes) / 1000);
	mNotification.updateProgressbar(contactCount);
	mNotification.cancelNotification(mNotifiMgr);
	// Message what 0 reports completion, so mHandler must be non-null.
	Message msg = mHandler.obtainMessage(0);
	msg.sendToTarget();
    }
}
