/*
 * Shows live progress for a batch job held by `AppData` as a `BatchNotification`, looked up by the
 * `notifi_id` intent extra; if none is found, the screen finishes at once. A pool thread posts
 * message 0 to `mHandler` every 800 ms while `uFlag` is true. The handler, running on the main
 * thread, refreshes the bar, the count, the elapsed time and an estimate of the time remaining.
 * `uFlag` is cleared by either button, by reaching the maximum, or by `onDestroy`, which ends the
 * polling loop. The activity is registered with `ExitApplication` on create and removed on
 * destroy.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.component.BatchNotification;
import cn.miritix.component.ExitApplication;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ProgressActivity extends Activity {
	private BatchNotification mNotification;
	private TextView notifiInfo, notifiTimes, remainTime;
	private ProgressBar pb;
	private double m_Time;
	/**
	 * Formatted in UTC so that elapsed milliseconds read as a duration rather than a local clock
	 * time. For example, 125000 ms shows as "02:05", and anything over an hour wraps because hours
	 * are not shown.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
	DecimalFormat myformat = new DecimalFormat("#0.00");
	/**
	 * The loop condition shared by the polling thread and the UI.
	 */
	private boolean uFlag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.prompt_notification_layout);
		handleIntent(getIntent());
		if (mNotification != null) {
			initView();
			showNotificationInfo();
		} else {
			finish();
		}
		ExitApplication.getInstance().addActivity(this);
	}

	private void initView() {
		Button btn = (Button) findViewById(R.id.btn_stop);
		TextView title = (TextView) findViewById(R.id.title);
		notifiInfo = (TextView) findViewById(R.id.pro_info);
		notifiTimes = (TextView) findViewById(R.id.pro_times);
		remainTime = (TextView) findViewById(R.id.pro_total_time);
		pb = (ProgressBar) findViewById(R.id.progress);

		// Only the stop button calls `mNotification.stop`; the cancel button below just ends
		// polling and closes the screen.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mNotification != null) {
					NotificationManager notifMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					mNotification.stop(notifMgr);
				}
				uFlag = false;
				finish();
			}
		});

		Button btn1 = (Button) findViewById(R.id.btn_cancel);
		btn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uFlag = false;
				finish();
			}
		});

		pb.setMax(mNotification.mMax);
		pb.setProgress(mNotification.mCurCount);
		title.setText(mNotification.mTitle);
	}

	/**
	 * Defaults to -1 when the extra is absent. A null lookup result makes `onCreate` finish.
	 */
	private void handleIntent(Intent intent) {
		int noti_id;
		if (intent != null) {
			noti_id = intent.getIntExtra("notifi_id", -1);
			mNotification = AppData.getInstance().getBatchNotification(noti_id);
		}
	}

	private void showNotificationInfo() {
		if (mNotification != null) {
			ThreadPoolMgr.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					while (uFlag) {
						Message msg = mHandler.obtainMessage(0);
						msg.sendToTarget();
						try {
							Thread.sleep(800);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// This re-check ends the screen if the notification is ever cleared while polling
				// runs.
				if (mNotification == null) {
					finish();
					return;
				}
				pb.setMax(mNotification.mMax);
				pb.setProgress(mNotification.mCurCount);

				long curTime = System.currentTimeMillis();
				long times = curTime - mNotification.mStartTime;

				notifiInfo.setText(getString(R.string.all_pro) + mNotification.mCurCount + "/" + mNotification.mMax);
				notifiTimes.setText(getString(R.string.used_time) + sdf.format(new Date(times)));

				// The estimate appears only after more than 5 items and assumes 0.03 minutes per
				// remaining item. For example, with a maximum of 200 and a count of 50, it shows
				// 150 × 0.03 = 4.50.
				if (mNotification.mCurCount > 5) {
					remainTime.setText(getString(R.string.remain_time)
							+ myformat.format((mNotification.mMax - mNotification.mCurCount) * 0.03) + "\u5206\u949f");
				}
				Log.e("Progress--time--", getString(R.string.used_time) + sdf.format(new Date(times)));

				// Reaching the maximum stops the loop and closes the screen.
				if (mNotification.mCurCount >= mNotification.mMax) {
					uFlag = false;
					finish();
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Cleared first so that the worker leaves its loop at its next check, within about 800 ms.
		uFlag = false;
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
	}

}
