/*
 * Restores contacts from a backup file that holds one contact per line, and asks how to handle
 * each name clash. Each line is parsed into a Contacter and looked up by first and last name in
 * AppData. Unmatched contacts are inserted. A matched contact triggers a broadcast carrying both
 * versions, and dealWithData polls until setSleeping or setAllSleep reports an answer and
 * setOption supplies the choice. Once isAllSleep is false, later clashes skip the broadcast and
 * reuse the last option. AppData.isRecoverContacts is true while dealWithData runs, and
 * mRecoverNotification is cleared on exit.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.view.controller.BackupController;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.component.BatchNotification;
import cn.miritix.utility.Tools;

import java.util.ArrayList;

public class RemoveContactsNotif implements BatchNotification.NotificationHandler {
    /**
     * Volatile so that values written through the setters from another thread are seen by the
     * polling loop; true means an answer for the current clash is still pending.
     */
    private volatile boolean isSleeping = false;
    /**
     * While true, every name clash sends the broadcast and waits; setting it false makes later
     * clashes apply mUserOption directly and also ends a wait in progress.
     */
    private volatile boolean isAllSleep = true;

    private Context mContext;
    private NotificationManager mNotificationMgr;
    private BatchNotification mNotification;
    private String mFilename;
    private AppData appData;
    private Handler mHandler;
    /**
     * Choice applied by dealWithContact: 1 inserts the backup contact, 2 merges it into the phone
     * contact, and any other value only logs; the default is 1.
     */
    private int mUserOption = 1;

    public RemoveContactsNotif(Context context, Handler handler, String filename) {
        mContext = context;
        appData = AppData.getInstance();
        mHandler = handler;
        mFilename = filename;
        mNotificationMgr = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new BatchNotification(mContext, "删除联系人", 1);
        mNotification.setHandler(this);
    }

    public void setSleeping(boolean value) {
        isSleeping = value;
        return;
    }

    public void setAllSleep(boolean value) {
        isAllSleep = value;
    }

    public void setOption(int value) {
        mUserOption = value;
    }

    public void start() {
        mNotification.showNotification(mNotificationMgr);
        mNotification.startDeal();
        appData.mBatchNotifications.add(mNotification);
    }

    /**
     * contactA is the existing phone contact and contactB the backup one. Option 1 inserts
     * contactB as a new contact even when contactA exists. Option 2 passes both to
     * appData.setContactData and then updates contactA.
     */
    private void dealWithContact(Contacter contactA, Contacter contactB,
            int option) {
        switch (option) {
        case 1: { // 保留手机端数据
            PimskyController.insertContact(mContext, contactB);
            Log.i("Test", "insert");
        }
            break;
        case 2: { // 保留另一端数据
            appData.setContactData(mContext, contactA, contactB);
            PimskyController.updateContact(mContext, contactA);
            Log.i("Test", "update");
        }
            break;
        default:
            Log.i("Test", "nothing");
            break;
        }
    }

    public void dealWithData() {
        try {
            appData.isRecoverContacts = true;
            String backupdir = Tools.getSdcardRoot();
            if (backupdir != null) {
                backupdir += "/Pimsky/backup/";
                String backupfile = backupdir + mFilename;
                if (Tools.checkFileExists(backupfile)) {
                    ArrayList<String> dataList = Tools.getFileLines(
                            backupfile, "utf-8");
                    if (dataList != null) {
                        Contacter contact = null;
                        Contacter buffercontact;
                        int max = dataList.size();
                        mNotification.setMax(max);
                        mNotification.showNotification(mNotificationMgr);
                        // 逐次处理每一个元素
                        int cur = 0;
                        for (String value : dataList) {
                            // If analysisBackupStr returns null, the name access below throws and
                            // the whole run ends in the catch block.
                            contact = BackupController.analysisBackupStr(
                                    mContext, value);
                            buffercontact = appData.getContactByName(
                                    contact.mFirstName, contact.mLastName);
                            if (buffercontact != null) { // 判断是否已经有同名联系人
                                // The AppData match supplies only the contact id; the contact
                                // passed on is the one PimskyController returns for that id.
                                buffercontact = PimskyController
                                        .getContactByContactID(mContext,
                                                buffercontact.mContactid);

                                // asked captures isAllSleep before the wait, so the option is
                                // applied after the wait only when the broadcast went out for this
                                // contact.
                                boolean asked = isAllSleep;
                                if (asked) {
                                    isSleeping = true;
                                    Intent broadcastIntent = new Intent(
                                            "cn.miritix.app.pimsky.contacts.ShowRecoverDialog");
                                    broadcastIntent.putExtra("backup", contact);
                                    broadcastIntent.putExtra("phone",
                                            buffercontact);
                                    mContext.sendBroadcast(broadcastIntent);
                                } else {
                                    dealWithContact(buffercontact, contact,
                                            mUserOption);
                                }

                                // Polls every 200 ms until the answer clears isSleeping or
                                // isAllSleep. When no broadcast was sent, isAllSleep is already
                                // false, so the loop exits at once even if isSleeping is still
                                // true from earlier.
                                while (isSleeping == true && isAllSleep == true) {
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Applies the chosen option when the dialog was shown for this contact.
                                // When it was not shown, the contact was already handled above.
                                if (asked) {
                                    dealWithContact(buffercontact, contact,
                                            mUserOption);
                                }

                            } else {
                                // A contact with no same-name match is always inserted, whatever
                                // mUserOption holds.
                                dealWithContact(null, contact, 1);
                            }
                            cur++;
                            // Every fifth contact updates progress and pauses 500 ms; with 12
                            // lines the updates fall at 5 and 10, and the final update sets 12.
                            if (cur % 5 == 0) {
                                mNotification.updateProgressbar(cur);
                                mNotification
                                        .showNotification(mNotificationMgr);
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mNotification.updateProgressbar(max);
                        mNotification.cancelNotification(mNotificationMgr);
                        if (mHandler != null) {
                            Message msg = mHandler
                                    .obtainMessage(13);
                            msg.obj = "删除联系人数据成功！";
                            msg.sendToTarget();
                        }
                    }
                } else { // 备份文件不存在
                    mNotification.cancelNotification(mNotificationMgr);

                    if (mHandler != null) {
                        Message msg = mHandler
                                .obtainMessage(110);
                        msg.obj = "备份文件不存在";
                        msg.sendToTarget();
                    }
                }
            } else { // sd卡不存在
                mNotification.cancelNotification(mNotificationMgr);
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage(110);
                    msg.obj = "请检查sdcard是否插上";
                    msg.sendToTarget();
                }
            }

        } catch (Exception e) {
            // Exceptions cancel the notification and send a failure message.
            mNotification.cancelNotification(mNotificationMgr);
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(110);
                msg.obj = "删除联系人数据失败！";
                msg.sendToTarget();
            }

        } finally {
            // Runs on every exit, including after the catch block.
            appData.mRecoverNotification = null;
            appData.isRecoverContacts = false;
        }
    }

}
