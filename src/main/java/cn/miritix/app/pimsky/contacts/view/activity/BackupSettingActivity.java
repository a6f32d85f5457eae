/*
 * Lets the user set contacts, SMS and call-log backup each to manual or automatic every N days.
 * The setting is saved in AppConfig, where -1 means manual, and automatic mode sets a repeating
 * RTC_WAKEUP alarm that broadcasts an action to BootStartReceiver. Clicking a row stores its view
 * id in userID and opens a two-choice selector. dlgListener maps that id to a config key, title
 * and alarm action, then either opens the seek-bar day picker or writes -1 and cancels the alarm.
 * For contacts, the picker's confirm first shows an estimated monthly traffic prompt; initValue
 * redraws the three labels after each change.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.service.BootStartReceiver;
import cn.miritix.app.pimsky.contacts.common.LoginDlg;
import cn.miritix.component.ExitApplication;
import cn.miritix.component.PromptDialog;
import cn.miritix.component.SeekbarDialog;
import cn.miritix.utility.Tools;

public class BackupSettingActivity extends Activity implements OnClickListener{
	public static final int REGISTER_REQUEST = 1;
	AppData appData;
	AppConfig config;
	ProgressDialog progressDialog = null;
	/**
	 * Index 0 is automatic and index 1 is manual. These match the selector's "which" values and
	 * the prefixes of the summary labels.
	 */
	private final String[] items = {"自动备份", "手动"};
	private TextView contactsInfo;
	private TextView mmsInfo;
	private TextView calllogsInfo;
	private DialogInterface.OnClickListener dlgListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// userID is set by onClick before the selector opens; while it is -1, no row has been
			// chosen and the choice is ignored.
			if (userID != -1) {
				String operationKey = null;
				String title = "";
				String action = null;
				switch (userID) {
					case R.id.backup_contacts_setting:
						operationKey = "auto_upload_contacts_days";
						title = "联系人备份";
						action = "auto_update_contacts";
						break;
					case R.id.backup_mms_setting:
						operationKey = "auto_upload_mms_days";						
						title = "短信记录备份";
						action = "auto_update_mms";
						break;
					case R.id.backup_calllog_setting:						
						operationKey = "auto_upload_calllogs_days";
						title = "通话记录备份";
						action = "auto_update_calllogs";
						break;
					default:
						break;				
				}
				if (operationKey != null) {
					// The saved day count is read first so the picker opens at the current
					// setting.
					int curVale = config.getAppConfigInt(BackupSettingActivity.this, operationKey, -1);
					switch (which) {
						case 0:
							showSeekBarDlg (curVale, title);
							break;
						case 1:
							// Writing -1 switches the item to manual; cancelling the alarm stops
							// scheduled broadcasts for that action.
							config.writeAppConfigInt(BackupSettingActivity.this, operationKey, -1);
							if (action != null)
								cancelPreAlarm(action);
							initValue();
							break;
					}
				}
			}
		}		
	};
	/**
	 * View id of the last clicked row, read by both dlgListener and the seek-bar confirm listener
	 * to pick the item.
	 */
	private int userID = -1; 
	public LoginDlg mLoginDlg = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_setting_layout);
		initView();
		initValue();
		ExitApplication.getInstance().addActivity(this);
    }
	
	private void initView() {
		config = AppConfig.getInstance();
		appData = AppData.getInstance();
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.backup_contacts_setting);//联系人备份设置
		layout.setOnClickListener(this);
		RelativeLayout layout1 = (RelativeLayout)findViewById(R.id.backup_calllog_setting);//通话记录设置
		layout1.setOnClickListener(this);
		RelativeLayout layout2 = (RelativeLayout)findViewById(R.id.backup_mms_setting);//短信记录设置
		layout2.setOnClickListener(this);
		contactsInfo = (TextView)findViewById(R.id.contacts_info);
		mmsInfo = (TextView)findViewById(R.id.mms_info);
		calllogsInfo = (TextView)findViewById(R.id.calllogs_info);
	}
	
	private void initValue() {
		int value = config.getAppConfigInt(BackupSettingActivity.this, "auto_upload_contacts_days", -1);
		// A value of -1 shows the manual label; for example, a value of 7 shows items[0] followed
		// by "(每7天)".
		if (value == -1) {
			contactsInfo.setText(items[1]);
		} else {			
			contactsInfo.setText(String.format(items[0]+"(每%d天)", value));
		}
		value = config.getAppConfigInt(BackupSettingActivity.this, "auto_upload_mms_days", -1);
		if (value == -1) {
			mmsInfo.setText(items[1]);
		} else {
			mmsInfo.setText(String.format(items[0]+"(每%d天)", value));
		}
		value = config.getAppConfigInt(BackupSettingActivity.this, "auto_upload_calllogs_days", -1);
		if (value == -1) {
			calllogsInfo.setText(items[1]);
		} else {
			calllogsInfo.setText(String.format(items[0]+"(每%d天)", value));
		}
	}
	
	@Override
	public void onClick(View v) {
		userID = v.getId();
		String title = "";
		switch (userID) {
			case R.id.backup_contacts_setting:
				title = "联系人";
				break;
			case R.id.backup_mms_setting:
				title = "短信记录";
				break;
			case R.id.backup_calllog_setting:						
				title = "通话记录";
				break;
			default:
				break;
		}
		
		AlertDialog dialog = Tools.createDialogSelecter(BackupSettingActivity.this, title, dlgListener, items);						
		dialog.show();
	}
	
	 public void showSeekBarDlg (int curValue, String title) {
	 	// With no saved value (-1) the picker starts at 3 days; setDefault receives i-1 together
	 	// with 30.
	 	int i = curValue < 0 ? 3 : curValue;
	    final SeekbarDialog dialog = new SeekbarDialog(this);
	    dialog.setTitle(title);
	    dialog.setSureClickListener(new View.OnClickListener() {
		    public void onClick(View v) {	
		    	int value = dialog.getValue();
				// A zero or negative value is raised to 1, so the alarm interval is never zero and
				// autoBackupContactsDlg never divides by zero.
				value = (value <= 0) ? 1 : value;
				
				// Saved as the schedule base; the first alarm fires one interval after this time.
				long times = System.currentTimeMillis();
		    	switch (userID) {
					case R.id.backup_contacts_setting:
						// Contacts are saved only when the traffic prompt is confirmed. initValue
						// and dismiss below still run right away, so the label keeps the old value
						// until then.
						autoBackupContactsDlg(value);
						break;
					case R.id.backup_mms_setting:
						config.writeAppConfigInt(BackupSettingActivity.this, "auto_upload_mms_days", value);
						config.writeAppConfigLong(BackupSettingActivity.this, "auto_backup_mms_times", times);
						// Cancelling before starting keeps at most one repeating alarm per action,
						// because both helpers build matching PendingIntents.
						cancelPreAlarm("auto_update_mms");
						startAlarm("auto_update_mms", value, times);
						break;
					case R.id.backup_calllog_setting:						
						config.writeAppConfigInt(BackupSettingActivity.this, "auto_upload_calllogs_days", value);
						config.writeAppConfigLong(BackupSettingActivity.this, "auto_backup_calllogs_times", times);
						cancelPreAlarm("auto_update_calllogs");
						startAlarm("auto_update_calllogs", value, times);
						break;
					default:
						break;
				}
				initValue();
				dialog.dismiss();
		    }
	    });
	    dialog.setSpace(1);
	    dialog.setContentFrom(getString(R.string.auto_backup_day));
	    dialog.setDefault(i-1, 30);
	    dialog.show();
 	}
	 
	 private void autoBackupContactsDlg(final int days) {
		 // Backups per month, by integer division: days=7 gives 4, days=30 gives 1, and more than
		 // 31 days gives 0.
		 int times = 31/days;
		 
		 int count = 0;
		 if (appData.mContacts != null)
			 count = appData.mContacts.size();
			 
		 // Estimates 400 bytes per contact per backup. For example, 500 contacts every 7 days
		 // gives 500*400*4 = 800000 bytes, about 0.76 MB.
		 long liu_liang = count*400*times;
		 float m = liu_liang/1024.0f/1024.0f;
		 String msgContent = getString(R.string.month_liuliang,"联系人数据", m);
		final PromptDialog dialog = new PromptDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage(msgContent);
		dialog.setSureListener(new OnClickListener() {
		    public void onClick(View v) {
		    	long time = System.currentTimeMillis();
		    	config.writeAppConfigInt(BackupSettingActivity.this, "auto_upload_contacts_days", days);
		    	config.writeAppConfigLong(BackupSettingActivity.this, "auto_backup_contacts_times", time);
		    	cancelPreAlarm("auto_update_contacts");
		    	startAlarm("auto_update_contacts", days, time);
		    	initValue();
		    	dialog.cancel();
		    }
		 });
		 dialog.show();
	 }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			return super.onKeyDown(keyCode, event);
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Uses the same receiver class, action and request code 0 as startAlarm, so the PendingIntent
	 * matches the scheduled one and cancel removes it.
	 */
	private void cancelPreAlarm(String action) {
		AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
		Intent intentTest = new Intent (BackupSettingActivity.this, BootStartReceiver.class);  					   					
		intentTest.setAction(action);		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(BackupSettingActivity.this, 0,	intentTest,	0); 
		alarmMgr.cancel(pendingIntent);
	}
	
	private void startAlarm (String action, int days, long times) {
		// The 1L keeps the multiplication in long; for example, 3 days gives 259200000 ms.
		long interval = 1L*24*60*60*1000*days;
		AlarmManager alarmMgr = (AlarmManager)getSystemService(ALARM_SERVICE);
		int alarmType = AlarmManager.RTC_WAKEUP;
		Intent intentTest = new Intent (BackupSettingActivity.this, BootStartReceiver.class);  					   					
		intentTest.setAction(action);		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(BackupSettingActivity.this, 0,	intentTest,	0); 
		// The first alarm fires at the saved time plus one interval, then repeats every interval.
		alarmMgr.setRepeating(alarmType, times + interval, interval, pendingIntent); 
	}
}
