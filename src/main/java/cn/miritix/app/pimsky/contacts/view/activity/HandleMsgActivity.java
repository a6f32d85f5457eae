/*
 * Shows a progress window for one message-sending notification, found by the id in the launching
 * intent. After the views are bound, handleIntent looks the notification up in AppData, sizes the
 * progress bar to its message count and starts a pool thread that posts message 0 to the
 * main-thread handler about once a second. The handler redraws progress, counters and elapsed time
 * from the notification's fields. The shared uFlag ends that loop. It is cleared by the cancel
 * button, the back key, destroy, reaching the total count, or the notification no longer running,
 * which also posts message 1 to close the window.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.view.controller.notification.SendMessageNotification;
import cn.miritix.component.ExitApplication;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class HandleMsgActivity extends Activity {

	/**
	 * Formats an elapsed duration as minutes and seconds, for example 75000 ms gives "01:15".
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");

	private TextView notifiInfo;

	private TextView notifiTimes;

	private ProgressBar mProgressbar;

	/**
	 * Loop condition for the worker started in startUpdate; clearing it from any path ends that
	 * loop at its next check.
	 */
	private boolean uFlag = true;

	private SendMessageNotification notification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The duration is formatted as a Date, so UTC keeps the local zone offset from being added
		// to the minutes shown.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		// 设置窗口风格
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.prompt_notification_layout);

		// initView must run first, because handleIntent sets the maximum on the progress bar it
		// binds.
		initView();
		handleIntent(getIntent());

		ExitApplication.getInstance().addActivity(this);

	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		this.notifiInfo = (TextView) findViewById(R.id.pro_info);
		this.notifiTimes = (TextView) findViewById(R.id.pro_times);

		this.mProgressbar = (ProgressBar) findViewById(R.id.progress);

		title.setText(getString(R.string.mu_sendmsg));

		Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this.clickListener);

		Button stopBtn = (Button) findViewById(R.id.btn_stop);
		stopBtn.setOnClickListener(this.clickListener);
	}

	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		// A missing extra yields -1, and then no notification is shown and no polling thread
		// starts.
		int notiId = intent.getIntExtra("notification_id", -1);
		if (notiId == -1) {
			return;
		}

		this.notification = AppData.getInstance().getNotificationById(notiId);
		if (this.notification == null) {
			return;
		}

		// With the maximum set to the total, mCurSendedCount can be used as the progress value
		// directly.
		this.mProgressbar.setMax(this.notification.mMsgCount);

		startUpdate();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Stop cancels the notification and removes it from AppData's shared list; cancel
			// below only stops polling and closes this window.
			case R.id.btn_stop:
				if (notification != null) {
					notification.cancelNotification();
					if (AppData.getInstance().mMsgNotifications
							.contains(notification)) {
						AppData.getInstance().mMsgNotifications
								.remove(notification);
					}
				}
				finish();
				break;
			case R.id.btn_cancel:
				uFlag = false;
				finish();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The flag is cleared but the event still goes to super, so the default back handling
		// closes the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			uFlag = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startUpdate() {
		ThreadPoolMgr.getInstance().execute(new Runnable() {

			@Override
			public void run() {

				// Each pass posts a refresh first, then, if the notification has stopped running,
				// clears the flag and posts message 1 so the window closes after the last update.
				while (uFlag) {

					try {
						Message msg = mHandler.obtainMessage(0);
						msg.sendToTarget();
						if (notification != null && !notification.mIsRun) {
							uFlag = false;
							Message overmsg = mHandler.obtainMessage(1);
							overmsg.sendToTarget();
						}
						Thread.sleep(1000L);
					} catch (Exception e) {
						// Any failure, including an interrupted sleep, ends the loop.
						uFlag = false;
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		uFlag = false;
		super.onDestroy();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// What 0 is a periodic refresh and what 1 means sending has stopped.
			if (msg.what == 0) {
				if (notification != null) {
					mProgressbar.setProgress(notification.mCurSendedCount);
					notifiInfo
							.setText(getString(
									R.string.prompt_notification_sendmsg,
									notification.mDividMsgCount,
									notification.mCurSendedCount,
									notification.mMsgCount,
									notification.spaceTime,
									notification.mSuccess,
									notification.mFail,
									notification.mNextSender,
									notification.mNextContent));

					long curTime = System.currentTimeMillis();
					// Elapsed time is now minus the notification's start time in milliseconds.
					long times = curTime - notification.mStartTime;

					notifiTimes.setText(new StringBuilder(
							getString(R.string.used_time)).append(
							sdf.format(new Date(times))).toString());

					// Once the sent count reaches the total, polling stops and the window closes
					// itself.
					if (notification.mCurSendedCount >= notification.mMsgCount) {
						uFlag = false;
						finish();
					}
				}
			} else if (msg.what == 1) {
				finish();
			}
		}
	};

}
