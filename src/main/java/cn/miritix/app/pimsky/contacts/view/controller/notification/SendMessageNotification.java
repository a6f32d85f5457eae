/*
 * Sends one SMS to each recipient number on a background thread and mirrors the progress in a
 * status-bar notification. The constructor copies the numbers and contact ids and takes a
 * notification id from a static counter. initNotification must run before startSendMsg, because
 * updateNotification writes into the notification it builds. For each number in order, the thread
 * personalises the text for the contact id at the same index, splits it into parts, stores it as a
 * queued SMS and sends it with one broadcast intent per part aimed at SendMsgReceiver. Pausing and
 * stopping work through volatile flags that the thread polls, and the notification is cancelled
 * once the loop ends or throws.
 */
package cn.miritix.app.pimsky.contacts.view.controller.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.service.SendMsgReceiver;
import cn.miritix.app.pimsky.contacts.pi.dao.ContactsHepler;
import cn.miritix.app.pimsky.contacts.pi.dao.SmsHelper;
import cn.miritix.app.pimsky.contacts.view.activity.HandleMsgActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/***
 * 发送消息通知栏
 * 
 */

public class SendMessageNotification
{
	/**
	 * Shared by every instance: each constructor takes the current value as its noti_id and then
	 * increments it, so two batches post under different ids.
	 */
	public static int id = 0;
	private Context mContext;
	private NotificationManager mNotificationMgr;
	private String[] numbers;
	private String content;
	private Notification mNotification;
	/**
	 * Cleared by cancelNotification, by updateNotification once every number is counted, or on an
	 * exception; the loop checks it before each number and stops when it is false.
	 */
	public volatile boolean mIsRun = true;
	/**
	 * Index of the next recipient in numbers and mSendids, and also the progress numerator.
	 */
	public int mCurSendedCount;
	public String mNumber;
	public String mContent;
	public int mMsgCount;
	/**
	 * Progress label; for example, 3 sent of 10 renders as "(3/10)".
	 */
	private String proStr = "(%d/%d)";
	public SendMsgThread sMsg = new SendMsgThread();
	private AppConfig config = AppConfig.getInstance();

	public String mNextSender;
	//要发送的联系人id数组
	public ArrayList<Long> mSendids;
	//分条短信的分条数
	public int mDividMsgCount;

	//发送短信的间隔时间
	public int spaceTime;

	//成功的短信条数
	public int mSuccess;

	//发送失败的短信条数
	public int mFail;

	public long mStartTime;
	
	public String mMasterSign;

	public String mNextContent;

	public int noti_id;

	public boolean autoDivision;
	
	public SendMessageNotification(Context context,
		   NotificationManager mgr,
	       String[] numbers,
	       String content,
	       String master_sign,
	       ArrayList<Long> raw_contact_ids,
	       boolean autoDivision)
	{
		// Copies are kept so the pairing of numbers[i] with mSendids.get(i) stays fixed even if
		// the caller later changes its own collections.
		mSendids = (ArrayList<Long>) raw_contact_ids.clone();
		mContext = context;
		mNotificationMgr = mgr;
		mMasterSign = master_sign;
		this.numbers = numbers.clone();
		this.content = content;
		mCurSendedCount = 0;

		// Progress maximum, fixed at the number of recipients.
		mMsgCount = this.numbers.length;

		// Gap between sends in seconds, read once at construction.
		spaceTime = config.sendMsgSpace;

		mSuccess = 0;
		mFail = 0;
		
		noti_id = id;
		
		this.autoDivision = autoDivision;
		
		id++;
	}

	public void cancelNotification()
	{
		// The flag is cleared before the notification is removed, so the thread sends nothing
		// further once it next checks the flag.
		mIsRun = false;
		mNotificationMgr.cancel(noti_id);
	}

	public void initNotification()
	{
		mStartTime = System.currentTimeMillis();
		
		Date time  = new Date(mStartTime);
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		
		String sendmsg = mContext.getString(R.string.menu_send_message);
		
		// Built again on every call, and given the recipient count as its badge number.
		mNotification = new Notification(R.drawable.icon, sendmsg, System.currentTimeMillis());
		mNotification.icon = R.drawable.icon;
		mNotification.number = mMsgCount;
		mNotification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_layout);

		mNotification.contentView.setTextViewText(R.id.option_name, mContext.getString(R.string.mu_sendmsg));
		mNotification.contentView.setProgressBar(R.id.content_pb, mMsgCount, 0, false);
		mNotification.contentView.setTextViewText(R.id.pro_txt, String.format(proStr, 0,mMsgCount));
		mNotification.contentView.setTextViewText(R.id.cru_times,sdf.format(time));
		
		Intent intent = new Intent(mContext, HandleMsgActivity.class);
		// A per-id data URI keeps the activity intents of different batches from matching one
		// another, so their PendingIntents stay separate.
		intent.setData(Uri.parse("content://notifications/"+ noti_id));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("notification_id", noti_id);
		
		PendingIntent pendingIntent =
		        PendingIntent.getActivity(mContext, 0, intent, 
		                Intent.FLAG_ACTIVITY_NEW_TASK);
		
		mNotification.contentIntent = pendingIntent;
		
		mNotificationMgr.notify(noti_id, mNotification);
	}

	public void startSendMsg()
	{
		sMsg.start();
	}

	/**
	 * Only sets a flag; the thread sees it before the next number and then sleeps in 3-second
	 * steps until notifSendMsg clears it.
	 */
	public void pauseSendMsg() throws InterruptedException
	{
		this.sMsg.isPauseSend = true;
	}
	
	public void notifSendMsg(){
		sMsg.isPauseSend = false;
	}

	public void updateNotification()
	{

		mNotification.contentView.setProgressBar(R.id.content_pb,mMsgCount,
					mCurSendedCount, false);
		
		mNotification.contentView.setTextViewText(R.id.pro_txt, String.format(proStr, mCurSendedCount,mMsgCount));
		
		// The badge shows how many remain; for example, 10 numbers with 4 sent gives 6.
		mNotification.number = mMsgCount - mCurSendedCount;
		
		mNotificationMgr.notify(noti_id, mNotification);

		// Once the last number is counted, clearing the flag ends the loop.
		if (mCurSendedCount >= mMsgCount)
		{
			mIsRun = false;
		}
	}

	class SendMsgThread extends Thread
	{

		public volatile boolean isPauseSend = false;
		SmsManager smsManager = SmsManager.getDefault();

		public SendMsgThread()
		{
			isPauseSend = false;
		}

		public void run()
		{

			try
			{
				ContactsHepler contactaccress = ContactsHepler.getInstance();
				for (String number : numbers)
				{
					if (mIsRun == false)
					{
						break;
					}

					// Inside the loop this is expected to hold, because the count rises once per
					// number; the else branch only blanks the next-sender fields.
					if (mCurSendedCount < mMsgCount)
					{
						while (isPauseSend == true)
						{
							Thread.sleep(3000);
							Log.i("Test", "send msg is pause!!!");
						}

						// Needs mSendids to hold at least as many ids as there are numbers;
						// otherwise get throws, and the outer catch cancels the whole batch.
						mContent = config.manageContent(content,
								mSendids.get(mCurSendedCount), mMasterSign, mContext);

						//根据当前联系人id找到其联系人名字
						String displayname = contactaccress.getDisplayNameByContactId(mContext, mSendids.get(mCurSendedCount));

						//如果名字为空的话，就带上空名字的常量给下一个联系人，不为空，则带上名字
						if(TextUtils.isEmpty(displayname)){
							displayname = mContext.getString(R.string.no_name_contact);
						}
						
						// Shown as name<number>, with the no-name string standing in for a blank
						// name.
						mNextSender = displayname + "<"
							+ numbers[mCurSendedCount]
		            		+">";

						// When the personalised text is empty, nothing is queued or sent, but the
						// count below still advances.
						if (!TextUtils.isEmpty(mContent))
						{
							//短信拆分为不同的条目的intent数组
							ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();

							//将短信的内容进行拆分为不同的条目，format：[*****,*****]
							ArrayList<String> content =
							smsManager.divideMessage(mContent);
							if (content != null)
							{ 
								// Number of SMS parts the text was split into for this recipient.
								mDividMsgCount = content.size();
								//往发送表中插入一条发送数据
								Uri uri = SmsHelper.insertToQueuedSMS(mContext, number, mContent);

								// The queued row's id travels in the intent, so the receiver can
								// match each result to this row.
								long _id = ContentUris.parseId(uri);

								//发送结果回传给广播接收者的intent
								Intent intent = new Intent(mContext,
								SendMsgReceiver.class);
								
								intent.setData(Uri.parse("content://sms/"+ _id));
								
								//将短信数据的id，传递到广播接收者
								intent.putExtra("data_id", _id);
								intent.putExtra("notification_id", noti_id);

								int len = content.size();
								//新建intents数组，与短信条目一一绑定，拆分多少条就有多少个intent
								for (int i = 0; i < len; i++)
								{
									// Using request code i makes each part's PendingIntent
									// distinct; otherwise the otherwise-identical intents would
									// resolve to a single shared PendingIntent.
									PendingIntent pendingintent =
									PendingIntent.getBroadcast(mContext, i,
									intent,
									PendingIntent.FLAG_ONE_SHOT);
									sentIntents.add(pendingintent);
								}

								//发送多条短信，每一条发送完成后由对应的intent通知广播接收者
								smsManager.sendMultipartTextMessage(number, null, content, sentIntents, null);

								//根据用户给定的时间间隔进行发送，时间间隔单位为秒，如果小于等于0，则默认时间间隔为2秒
								try
								{
									// spaceTime is in seconds: 5 sleeps 5000 ms, while 0 or a
									// negative value falls back to 2000 ms.
									if (spaceTime <= 0)
									{
										Thread.sleep(2000);
									} else
									{
										Thread.sleep(spaceTime * 1000);
									}
								} catch (Exception e)
								{

								}
							}

							mNumber = number;
						}

						// The count advances whether or not a message went out, so the progress
						// tracks recipients processed.
						mCurSendedCount++;
						//更新通知栏的发送进度
						if (mIsRun == true)
						{

							// Skipped after a cancel, so a removed notification is not posted
							// again.
							updateNotification();
						}
					} else
					{
						mNextSender = " ";
						mNextContent = " ";
					}
				}

				// Flags the shared app data as changed before the notification is removed.
				AppData.getInstance().isChangeLately = true;
				cancelNotification();
			} catch (Exception ex)
			{
				ex.printStackTrace();
				// Any failure stops the batch and removes its notification.
				mIsRun = false;
				cancelNotification();
			}
		}
	}
}
