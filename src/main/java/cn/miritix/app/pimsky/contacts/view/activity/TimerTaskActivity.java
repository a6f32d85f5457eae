/*
 * Shows the details of a scheduled send task and lets the user stop it. handleIntent looks the
 * task up in AppData by the "timer_task_id" extra and fills the info text, closing the page at
 * once if any step fails. The stop button calls stopTask and then closes like cancel. The activity
 * registers with ExitApplication on create and unregisters on destroy.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.TimerTaskInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TimerTaskNotification;
import cn.miritix.component.ExitApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimerTaskActivity extends Activity{
	
	TextView mTaskInfo;
	
	TimerTaskNotification mTimerNotif;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.timertask_prompt_notification_layout);
		
		initView();
		
		handleIntent(getIntent());
		
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ExitApplication.getInstance().removeActivity(this);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			switch(id) {
			// No break: stopping falls through to finish.
			case R.id.btn_stop:
				if (mTimerNotif != null) {
					mTimerNotif.stopTask();
				}
				// 停止任务后同样关闭页面
			case R.id.btn_cancel:
				finish();
				break;
			}
		}
	};
	
	private void initView() {
		mTaskInfo = (TextView) findViewById(R.id.task_info);
		((TextView) findViewById(R.id.title)).setText("定时任务");
		
		Button btn = null;
		
		btn = (Button) findViewById(R.id.btn_stop);
		btn.setOnClickListener(mClickListener);
		
		btn = (Button) findViewById(R.id.btn_cancel);
		btn.setOnClickListener(mClickListener);
	}
	
	private void handleIntent(Intent intent) {
		if (intent != null) {
			// uflag stays true, closing the page, unless the id is given, the task and its info
			// exist and the name and number lists have equal counts; a null intent leaves the page
			// open.
			boolean uflag = true;
			long notif_id = intent.getLongExtra("timer_task_id", -1L);
			if (notif_id != -1L) {
				mTimerNotif = AppData.getInstance().mTimerTaskNotifications.get(notif_id);
				if (mTimerNotif != null) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

					TimerTaskInfo info = mTimerNotif.getTimerTaskInfo();
					if (info != null) {
						StringBuffer nameBuffer = new StringBuffer();
						// Both strings are comma-separated and paired by index; an empty string
						// splits into one empty element, giving a single "<>" line.
						String[] names = info.mSendNames.split(",");
						String[] numbers = info.mSendNumbers.split(",");
						int len = names.length, k = 0;
						if (len == numbers.length) {
							uflag = false;
							for (int i = 0;i < len;i++) {
								nameBuffer.append(names[i]).append("<").append(numbers[i]).append(">").append("\n");
								// At most four recipients are listed: with 6 names the text is
								// four name<number> lines then "...等6人"; with 2 it is two lines
								// with the final newline removed.
								if (++k >= 4)
									break;
							}
							if (len > 4)
								nameBuffer.append("...等").append(len).append("人");
							else if (nameBuffer.length() > 0)
								nameBuffer.deleteCharAt(nameBuffer.length() - 1);
							// The format arguments fill timer_task_info in order: creation time,
							// send time, recipients, content.
							mTaskInfo.setText(getString(R.string.timer_task_info,
									sdf.format(new Date(info.mCreateTime)),
									sdf.format(info.mSendTime),
									nameBuffer.toString(),
									info.mContent));
						}
					}
				}
			}
			
			if (uflag) {
				finish();
			}
		}
	}
}
