/*
 * A settings panel for call and SMS interception. It inflates a layout of rows, where each row is
 * a RelativeLayout holding a ToggleButton or RadioButton plus a prompt TextView. Clicking a row
 * flips its inner button. The button's check listener finds the row through the button's parent
 * and calls a setter, which writes the value to AppConfig and updates the row's prompt. The
 * constructor restores every row from one semicolon-separated config string. Dialogs set the
 * sleep-mode time window, and a fetch interval that schedules or cancels three repeating
 * AlarmManager broadcasts to BootStartReceiver. When the context is an InterceptMainActivity, mode
 * changes are passed to it through changeInterceptModeName.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConstants;
import cn.miritix.app.pimsky.contacts.biz.service.BootStartReceiver;
import cn.miritix.app.pimsky.contacts.common.AppTool;
import cn.miritix.app.pimsky.contacts.view.controller.notification.InterceptSwitch;
import cn.miritix.component.SeekbarDialog;
import cn.miritix.utility.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Built in code from a Context only; it inflates its own content as a single child of this
 * FrameLayout.
 */
public class InterceptSetting extends FrameLayout {
	private Context mContext;
	private LayoutInflater mInflater;
	private RelativeLayout mInterceptSms;
	private RelativeLayout mInterceptCall;
	private RelativeLayout mInterceptNormal;
	private RelativeLayout mInterceptSleep;
	private RelativeLayout mIsOpenIntercept;
	private RelativeLayout mAutoSleepMode;
	private RelativeLayout mSleepModeTimes;
	private RelativeLayout mAllowWhitelist;
	private RelativeLayout mNetGetInterceptData;
	private View isShowInterceptStatus;
	/**
	 * Row that opens SettingActivity when clicked; it has no toggle.
	 */
	private RelativeLayout sys_setting_info;  
	private AppConfig config;
	private TextView mTxtTimeSpace;
	/**
	 * Created on first use in showSelectDateDlg and reused after that, so mBtnStartTimes and
	 * mBtnEndTimes are null until that first call.
	 */
	private Dialog mSelectDateDlg;
	private Button mBtnStartTimes;
	private Button mBtnEndTimes;
	/**
	 * The time button that the open TimePickerDialog writes back to; mSelectTimesListener sets it
	 * and onTimeSet clears it.
	 */
	private Button mBtnTmpDatetimes;
	/**
	 * Choice labels for the fetch-rate selector: index 0 opens the seek bar dialog, and index 1
	 * stores -1, meaning no automatic fetch.
	 */
	private final String[] items = { "自动获取", "手动" };
	public InterceptSetting(Context context) {
		super(context);
		config = AppConfig.getInstance();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// initAttr must run first, because every setter used by setDefaultValue looks up views
		// inside the row fields assigned there.
		initAttr();
		setDefaultValue();
	}

	private void initAttr() {
		// Inflated without a root and then added, so the findViewById calls below search this
		// FrameLayout's new child.
		final View view = mInflater.inflate(R.layout.intercept_setting_layout,
				null);
		addView(view);

		mIsOpenIntercept = (RelativeLayout) findViewById(R.id.is_open_intercept);
		mInterceptSms = (RelativeLayout) findViewById(R.id.intercept_sms);
		mInterceptCall = (RelativeLayout) findViewById(R.id.intercept_call);
		mInterceptNormal = (RelativeLayout) findViewById(R.id.normal_mode);
		mInterceptSleep = (RelativeLayout) findViewById(R.id.sleep_mode);
		mAutoSleepMode = (RelativeLayout) findViewById(R.id.auto_open_sleepmode);
		mSleepModeTimes = (RelativeLayout) findViewById(R.id.sleepmode_times);
		mAllowWhitelist = (RelativeLayout) findViewById(R.id.allow_whitelist);
		// Kept as a plain View, but it is handled like the toggle rows: it holds a toggleBtn and a
		// prompt_info.
		isShowInterceptStatus = findViewById(R.id.intercept_layout_status);
		mNetGetInterceptData = (RelativeLayout) findViewById(R.id.intercept_list_rate);
		sys_setting_info = (RelativeLayout) findViewById(R.id.sys_setting_info);
		sys_setting_info.setOnClickListener(layoutClickListener);
		mInterceptSms.setOnClickListener(layoutClickListener);
		mInterceptCall.setOnClickListener(layoutClickListener);
		mInterceptNormal.setOnClickListener(layoutClickListener);
		mInterceptSleep.setOnClickListener(layoutClickListener);
		mAutoSleepMode.setOnClickListener(layoutClickListener);
		mSleepModeTimes.setOnClickListener(layoutClickListener);
		mAllowWhitelist.setOnClickListener(layoutClickListener);
		mIsOpenIntercept.setOnClickListener(layoutClickListener);
		isShowInterceptStatus.setOnClickListener(layoutClickListener);
		mNetGetInterceptData.setOnClickListener(layoutClickListener);

		// Every toggle row reuses the id toggleBtn, so each lookup is scoped to its own row, and
		// the shared check listener tells the buttons apart by their parent.
		ToggleButton btn = (ToggleButton) mInterceptSms
				.findViewById(R.id.toggleBtn);
		btn.setOnCheckedChangeListener(onCheckChangeListener);

		ToggleButton btn1 = (ToggleButton) mInterceptCall
				.findViewById(R.id.toggleBtn);
		btn1.setOnCheckedChangeListener(onCheckChangeListener);

		ToggleButton btn2 = (ToggleButton) mAutoSleepMode
				.findViewById(R.id.toggleBtn);
		btn2.setOnCheckedChangeListener(onCheckChangeListener);

		ToggleButton btn3 = (ToggleButton) mAllowWhitelist
				.findViewById(R.id.toggleBtn);
		btn3.setOnCheckedChangeListener(onCheckChangeListener);

		ToggleButton btn4 = (ToggleButton) mIsOpenIntercept
				.findViewById(R.id.toggleBtn);
		btn4.setOnCheckedChangeListener(onCheckChangeListener);
		
		ToggleButton btn5 = (ToggleButton) isShowInterceptStatus
				.findViewById(R.id.toggleBtn);
		btn5.setOnCheckedChangeListener(onCheckChangeListener);

		RadioButton radbtn = (RadioButton) mInterceptNormal
				.findViewById(R.id.radioBtn);
		radbtn.setOnCheckedChangeListener(onCheckChangeListener);

		RadioButton radbtn1 = (RadioButton) mInterceptSleep
				.findViewById(R.id.radioBtn);
		radbtn1.setOnCheckedChangeListener(onCheckChangeListener);

		// Prompt text of the sleep-window row, filled by updateTimeSpaceText.
		mTxtTimeSpace = (TextView) mSleepModeTimes
				.findViewById(R.id.prompt_info);
	}

	private CompoundButton.OnCheckedChangeListener onCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Dispatch depends on each button's direct parent being the row field itself; a button
			// nested deeper in its row would match no branch.
			ViewParent parent = buttonView.getParent();

			if (parent != null) {
				if (parent.equals(mInterceptCall)) {
					setInterceptCallOpen(isChecked);
				} else if (parent.equals(mInterceptSms)) {
					setInterceptSMSOpen(isChecked);
				} else if (parent.equals(mAutoSleepMode)) {
					setAutoSleepMode(isChecked);
					// Runs after the flag is written, so startCheckAutoSleepMode sees the new
					// value.
					AppTool.getInstance().startCheckAutoSleepMode(mContext);
				} else if (parent.equals(mAllowWhitelist)) {
					setAllowWhitelist(isChecked);
				} else if (parent.equals(mInterceptNormal)) {
					// Only the checked event acts. The unchecked event raised when the other radio
					// is cleared falls through, so clearing it does not write the mode again.
					if (isChecked) {
						config.writeAppConfigInt(mContext, "intercept_mode", AppConstants.INTERCEPT_MODE_NORMAL);

						if (mContext instanceof InterceptMainActivity) {
							((InterceptMainActivity) mContext)
									.changeInterceptModeName(AppConstants.INTERCEPT_MODE_NORMAL);
						}

						// The two radio buttons live in separate rows rather than one RadioGroup,
						// so the opposite one has to be unchecked by hand.
						setInterceptLayoutValue(mInterceptSleep, false);
					}
				} else if (parent.equals(mInterceptSleep)) {
					if (isChecked) {
						config.writeAppConfigInt(mContext, "intercept_mode", AppConstants.INTERCEPT_MODE_SLEEP);

						if (mContext instanceof InterceptMainActivity) {
							((InterceptMainActivity) mContext)
									.changeInterceptModeName(AppConstants.INTERCEPT_MODE_SLEEP);
						}

						setInterceptLayoutValue(mInterceptNormal, false);
					}
				} else if (parent.equals(mIsOpenIntercept)) {
					// setInterceptOpen calls setChecked on this same button with the value it
					// already has; CompoundButton only notifies on a real change, so this does not
					// recurse.
					setInterceptOpen(isChecked);

					if (mContext instanceof InterceptMainActivity) {
						// Re-reads the stored mode, defaulting to normal, so the host's label
						// reflects the mode again after the switch flips.
						int mode = config.getAppConfigInt(mContext,
								"intercept_mode", AppConstants.INTERCEPT_MODE_NORMAL);
						((InterceptMainActivity) mContext)
								.changeInterceptModeName(mode);
					}
				}else if(parent.equals(isShowInterceptStatus)){
					setInterceptStatus(isChecked);
				}
			}
		}

	};

	/**
	 * Toggle rows mostly avoid writing here: they invert the stored flag and set the row's button,
	 * and the resulting check event calls the setter that persists it.
	 */
	private OnClickListener layoutClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.normal_mode:
				setInterceptMode(AppConstants.INTERCEPT_MODE_NORMAL);
				break;
			case R.id.sleep_mode:
				setInterceptMode(AppConstants.INTERCEPT_MODE_SLEEP);
				break;
			case R.id.sleepmode_times:
				showSelectDateDlg();
				break;
			case R.id.sys_setting_info:{
				Intent setting = new Intent(mContext,SettingActivity.class);
				mContext.startActivity(setting);
				break;
			}
			case R.id.intercept_list_rate:
				showSelectDlg(id);
				break;
			// This case calls setInterceptOpen directly; its setChecked then fires the check
			// listener, which runs setInterceptOpen again with the same value.
			case R.id.is_open_intercept: {
				boolean value = true;
				// The default passed to each read decides the first click. For example, with
				// nothing stored for is_open_intercept the read gives true, so the first click
				// turns it off.
				value = !config.getAppConfigBoolean(mContext,
						"is_open_intercept", true);
				setInterceptOpen(value);
				break;
			}
			case R.id.intercept_sms: {
				boolean value = true;
				value = !config.getAppConfigBoolean(mContext,
						"is_open_intercept_msg", true);
				setLayoutToggleValue(mInterceptSms, value);
				break;
			}
			case R.id.intercept_call: {
				boolean value = true;
				// Calls default to false here, so on a fresh install the first click on this row
				// turns call interception on.
				value = !config.getAppConfigBoolean(mContext,
						"is_open_intercept_call", false);
				setLayoutToggleValue(mInterceptCall, value);
				break;
			}
			case R.id.allow_whitelist: {
				boolean value = true;
				value = !config.getAppConfigBoolean(mContext, "allow_whitelist",
						false);
				setLayoutToggleValue(mAllowWhitelist, value);
				break;
			}
			case R.id.auto_open_sleepmode: {
				boolean value = true;
				value = !config.getAppConfigBoolean(mContext,
						"intercept_auto_open_sleep", false);
				setLayoutToggleValue(mAutoSleepMode, value);
				break;
			}
			case R.id.intercept_layout_status:{
				// Inverts the stored flag (default true) and only sets the button; the check
				// listener then calls setInterceptStatus to store it and refresh the notification.
				boolean isShow = config.getAppConfigBoolean(mContext, "is_show_intercept_status", true);
				if(isShow) isShow = false;
				else isShow = true;
				ToggleButton btn2 = (ToggleButton) isShowInterceptStatus
						.findViewById(R.id.toggleBtn);
				btn2.setChecked(isShow);
				break;
			}
			}
		}

	};

	/**
	 * Fields of the config string by index: 0 master switch, 1 calls, 2 SMS, 3 stored mode, 4 auto
	 * sleep, 5 whitelist, 6 and 7 window start and end in ms, 8 fetch days, 9 status in
	 * notification. Flags are "1" for on. A short array or a non-numeric field throws, and the
	 * catch drops every step after it while keeping the setters that already ran.
	 */
	private void setDefaultValue() {
		try {
			String str = config.getInterceptAppConfig(mContext);
			String[] args = str.split(";");

			setInterceptOpen(args[0].equals("1"));
			setInterceptCallOpen(args[1].equals("1"));
			setInterceptSMSOpen(args[2].equals("1"));

			// Only the time of day is compared: the current time and both stored instants are
			// formatted as HH:mm:ss strings, so the stored date part is ignored.
			String format = "HH:mm:ss";
			java.text.SimpleDateFormat sf = new java.text.SimpleDateFormat(
					format);
			long startTime = Long.valueOf(args[6]);
			long endTime = Long.valueOf(args[7]);
			// With auto sleep on, the mode is worked out from the clock rather than read from
			// args[3].
			if (args[4].equals("1")) {
				Long sys = System.currentTimeMillis();
				String nowDate = sf.format(new java.util.Date(sys));
				String staT = sf.format(new java.util.Date(startTime));
				String endT = sf.format(new java.util.Date(endTime));

				// The first branch needs both comparisons to hold and the second accepts either
				// one. This covers a window inside one day, and a window such as 23:00 to 07:00
				// that wraps past midnight.
				if (Tools.compTime(staT, endT)) {
					if (Tools.compTime(staT, nowDate)
							&& Tools.compTime(nowDate, endT)) {
						setInterceptMode(AppConstants.INTERCEPT_MODE_SLEEP);
					} else {
						setInterceptMode(AppConstants.INTERCEPT_MODE_NORMAL);
					}
				} else {
					if (Tools.compTime(staT, nowDate)
							|| Tools.compTime(nowDate, endT)) {
						setInterceptMode(AppConstants.INTERCEPT_MODE_SLEEP);
					} else {
						setInterceptMode(AppConstants.INTERCEPT_MODE_NORMAL);
					}
				}
			} else {
				// A stored mode that matches neither constant writes nothing in setInterceptMode,
				// but it is still passed on to the host.
				setInterceptMode(Integer.valueOf(args[3]));
			}

			setAutoSleepMode(args[4].equals("1"));
			setAllowWhitelist(args[5].equals("1"));

			updateTimeSpaceText(startTime, endTime);
			// -1 here means manual fetching: updateRateValue shows the manual text and cancels the
			// three fetch alarms.
			updateRateValue(Integer.valueOf(args[8]));
			setInterceptStatus(args[9].equals("1"));
		} catch (Exception e) {
		}
	}

	private void showSelectDateDlg() {
		if (mSelectDateDlg == null) {
			mSelectDateDlg = new Dialog(mContext);
			View view = mInflater.inflate(R.layout.select_date_dlg, null);
			mSelectDateDlg.setContentView(view);
			mSelectDateDlg.setTitle("设置时间段");
			mBtnStartTimes = (Button) view.findViewById(R.id.btn_start_times);
			mBtnEndTimes = (Button) view.findViewById(R.id.btn_end_times);
			mBtnStartTimes.setOnClickListener(mSelectTimesListener);
			mBtnEndTimes.setOnClickListener(mSelectTimesListener);

			Button btn = (Button) view.findViewById(R.id.btn_sure);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts from the current instant and replaces only hours and minutes, so both
					// stored times carry today's date and the current seconds. An 07:00 end
					// therefore ends up earlier than a 23:00 start, and readers use only the time
					// of day.
					Date date = new Date();
					String startStr = mBtnStartTimes.getText().toString();
					String endStr = mBtnEndTimes.getText().toString();
					String[] subTime = startStr.split(":");
					int startHour = 0;
					int startMinute = 0;
					// Strips one leading zero before parsing, so "07" becomes 7 and "00" becomes
					// "0" and then 0. It expects the "HH:mm" text that onTimeSet and getTimesStr
					// produce.
					if (subTime[0].startsWith("0")) {
						startHour = Integer.valueOf(subTime[0].substring(1));
					} else {
						startHour = Integer.valueOf(subTime[0]);
					}

					if (subTime[1].startsWith("0")) {
						startMinute = Integer.valueOf(subTime[1].substring(1));
					} else {
						startMinute = Integer.valueOf(subTime[1]);
					}

					subTime = endStr.split(":");
					int endHour = 0;
					int endMinute = 0;
					if (subTime[0].startsWith("0")) {
						endHour = Integer.valueOf(subTime[0].substring(1));
					} else {
						endHour = Integer.valueOf(subTime[0]);
					}

					if (subTime[1].startsWith("0")) {
						endMinute = Integer.valueOf(subTime[1].substring(1));
					} else {
						endMinute = Integer.valueOf(subTime[1]);
					}

					date.setHours(startHour);
					date.setMinutes(startMinute);
					long startTimes = date.getTime();
					date.setHours(endHour);
					date.setMinutes(endMinute);
					long endTimes = date.getTime();
					// Written before updateInterceptModeText and startCheckAutoSleepMode, which
					// run after the new window has been saved.
					config.writeAppConfigLong(mContext, "intercept_start_time",
							startTimes);
					config.writeAppConfigLong(mContext, "intercept_end_time",
							endTimes);

					updateTimeSpaceText(startTimes, endTimes);
					updateInterceptModeText();

					AppTool.getInstance().startCheckAutoSleepMode(mContext);
					cancelSelectDateDlg();
				}
			});

			Button btn1 = (Button) view.findViewById(R.id.btn_cancel);
			btn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelSelectDateDlg();
				}
			});
		}

		// A start of -1 is treated as no stored window, and the buttons show 23:00 and 07:00
		// instead. The end value is not checked separately.
		long startTime = config
				.getAppConfigLong(mContext, "intercept_start_time");
		long endTime = config.getAppConfigLong(mContext, "intercept_end_time");

		if (startTime == -1) {
			int t1 = 23;
			int t2 = 7;
			// With t1 = 23 this gives "23:00"; with t2 = 7 it takes the padded branch and gives
			// "07:00".
			mBtnStartTimes.setText(t1 > 10 ? (t1 + ":00") : ("0" + t1 + ":00"));
			mBtnEndTimes.setText(t2 > 10 ? (t2 + ":00") : ("0" + t2 + ":00"));
		} else {
			mBtnStartTimes.setText(getTimesStr(new Date(startTime)));
			mBtnEndTimes.setText(getTimesStr(new Date(endTime)));
		}
		mSelectDateDlg.show();
	}

	/**
	 * Shows the default 23:00 to 07:00 text only when both values are -1; otherwise both are
	 * formatted as HH:mm in the device time zone.
	 */
	private void updateTimeSpaceText(long startTime, long endTime) {
		String strfromat = "每天 %s 至 %s";
		if (startTime == -1 && endTime == -1) {
			int t1 = 23;
			int t2 = 7;
			mTxtTimeSpace.setText(String.format(strfromat,
					(t1 > 10 ? (t1 + ":00") : ("0" + t1 + ":00")),
					(t2 > 10 ? (t2 + ":00") : ("0" + t2) + ":00")));
		} else {
			java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
					"HH:mm");
			mTxtTimeSpace.setText(String.format(strfromat,
					sdf.format(new Date(startTime)),
					sdf.format(new Date(endTime))));
		}
	}

	private String getTimesStr(Date date) {
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm");
		return sdf.format(date);
	}

	/**
	 * Shared by the start and end buttons; it records which button was clicked so the picker
	 * result goes back to that button.
	 */
	private OnClickListener mSelectTimesListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_start_times:
				mBtnTmpDatetimes = mBtnStartTimes;
				break;
			case R.id.btn_end_times:
				mBtnTmpDatetimes = mBtnEndTimes;
				break;
			default:
				break;
			}

			// An id outside the two cases leaves any earlier target in place.
			if (mBtnTmpDatetimes != null) {
				showPickTimeDlg(mBtnTmpDatetimes.getText().toString());
			}
		}
	};

	private void cancelSelectDateDlg() {
		if (mSelectDateDlg != null && mSelectDateDlg.isShowing()) {
			mSelectDateDlg.cancel();
		}
	}

	private void showPickTimeDlg(String timeStr) {
		TimePickerDialog.OnTimeSetListener timesetListener = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				if (mBtnTmpDatetimes != null) {
					// Zero-pads both parts, so 7 and 5 become "07:05", the same shape that the
					// sure button and showPickTimeDlg parse.
					String str = (hourOfDay < 10 ? "0" + hourOfDay : ""
							+ hourOfDay)
							+ ":" + (minute < 10 ? "0" + minute : "" + minute);
					mBtnTmpDatetimes.setText(str);
					// Clearing the target means a second onTimeSet has nowhere to write.
					mBtnTmpDatetimes = null;
				}
			}
		};

		// Seeds the picker with the button's current "HH:mm" text, parsed the same way as in the
		// sure handler.
		String[] times = timeStr.split(":");
		int hour = 0;
		int minute = 0;
		if (times[0].startsWith("0")) {
			hour = Integer.valueOf(times[0].substring(1));
		} else {
			hour = Integer.valueOf(times[0]);
		}

		if (times[1].startsWith("0")) {
			minute = Integer.valueOf(times[1].substring(1));
		} else {
			minute = Integer.valueOf(times[1]);
		}

		TimePickerDialog timePickerDialog = new TimePickerDialog(mContext,
				timesetListener, hour, minute, true);
		timePickerDialog.show();
	}

	/**
	 * Only moves the button; storing the value is left to the check listener that setChecked
	 * triggers.
	 */
	private void setLayoutToggleValue(RelativeLayout layout, boolean value) {
		ToggleButton btn = (ToggleButton) layout.findViewById(R.id.toggleBtn);
		if (btn != null) {
			btn.setChecked(value);
		}
	}

	/**
	 * Each of these setters follows the same order: write the flag to config, then mirror it into
	 * the row's button and prompt.
	 */
	private void setAllowWhitelist(boolean value) {
		String msg = "不允许";
		if (value) {
			msg = "允许";
		}

		config.writeAppConfigBoolean(mContext, "allow_whitelist", value);
		setRelativeToggleValue(mAllowWhitelist, value, msg);
	}

	private void setAutoSleepMode(boolean value) {
		String msg = "不开启";
		if (value) {
			msg = "开启";
		}

		config.writeAppConfigBoolean(mContext, "intercept_auto_open_sleep",
				value);
		setRelativeToggleValue(mAutoSleepMode, value, msg);
		// Also refreshes the host's mode label from the stored mode after the auto-sleep flag
		// changes.
		updateInterceptModeText();
	}

	private void updateInterceptModeText() {
		int mode = config.getAppConfigInt(mContext, "intercept_mode", AppConstants.INTERCEPT_MODE_NORMAL);
		if (mContext instanceof InterceptMainActivity) {
			((InterceptMainActivity) mContext).changeInterceptModeName(mode);
		}
	}

	private void setInterceptCallOpen(boolean value) {
		String msg = "不开启";
		if (value) {
			msg = "开启";
		}

		config.writeAppConfigBoolean(mContext, "is_open_intercept_call", value);
		setRelativeToggleValue(mInterceptCall, value, msg);
	}

	private void setInterceptSMSOpen(boolean value) {
		String msg = "不开启";
		if (value) {
			msg = "开启";
		}

		config.writeAppConfigBoolean(mContext, "is_open_intercept_msg", value);

		setRelativeToggleValue(mInterceptSms, value, msg);
	}
	
	private void setInterceptStatus(boolean v){
		String content = "不在通知栏显示防火墙状态";
		if(v) content = "在通知栏显示防火墙状态";
		config.writeAppConfigBoolean(mContext, "is_show_intercept_status", v);
		setRelativeToggleValue(isShowInterceptStatus, v, content);
		
		// Runs after the flag is written, so the notification is refreshed once the new setting is
		// in config.
		InterceptSwitch.getInstance(mContext).showNotification();
	}

	private void setLayoutInfo(View view, String content) {
		TextView info = (TextView) view.findViewById(R.id.prompt_info);
		if (info != null) {
			info.setText(content);
		}
	}

	/**
	 * Persists the mode, then checks one radio and clears the other. Checking the radio also fires
	 * the check listener, which writes the same mode again.
	 */
	private void setInterceptMode(int mode) {
		switch (mode) {
		case AppConstants.INTERCEPT_MODE_NORMAL:
			config.writeAppConfigInt(mContext, "intercept_mode", AppConstants.INTERCEPT_MODE_NORMAL);
			setInterceptLayoutValue(mInterceptNormal, true);
			setInterceptLayoutValue(mInterceptSleep, false);
			break;
		case AppConstants.INTERCEPT_MODE_SLEEP:
			config.writeAppConfigInt(mContext, "intercept_mode", AppConstants.INTERCEPT_MODE_SLEEP);
			setInterceptLayoutValue(mInterceptNormal, false);
			setInterceptLayoutValue(mInterceptSleep, true);
			break;
		}

		if (mContext instanceof InterceptMainActivity) {
			((InterceptMainActivity) mContext).changeInterceptModeName(mode);
		}
	}

	/**
	 * Updates only the radios and the host label and writes nothing to config; it is the public
	 * way to reflect a mode chosen elsewhere.
	 */
	public void setInterceptModeView(int mode) {
		switch (mode) {
		case AppConstants.INTERCEPT_MODE_NORMAL:
			setInterceptLayoutValue(mInterceptNormal, true);
			setInterceptLayoutValue(mInterceptSleep, false);
			break;
		case AppConstants.INTERCEPT_MODE_SLEEP:
			setInterceptLayoutValue(mInterceptNormal, false);
			setInterceptLayoutValue(mInterceptSleep, true);
			break;
		}

		if (mContext instanceof InterceptMainActivity) {
			((InterceptMainActivity) mContext).changeInterceptModeName(mode);
		}
	}

	/**
	 * Setting a radio here triggers the check listener when its state changes, so checking one can
	 * lead to a config write.
	 */
	private void setInterceptLayoutValue(RelativeLayout layout, boolean value) {
		RadioButton radBtn = (RadioButton) layout.findViewById(R.id.radioBtn);
		if (radBtn != null) {
			radBtn.setChecked(value);
		}
	}

	private void setInterceptOpen(boolean value) {
		String msg = "关闭";
		if (value) {
			msg = "启动";
		}

		config.writeAppConfigBoolean(mContext, "is_open_intercept", value);
		setRelativeToggleValue(mIsOpenIntercept, value, msg);
	}

	/**
	 * The prompt is set only when the row's toggle is found, and both views are looked up inside
	 * the given row.
	 */
	private void setRelativeToggleValue(View layout, boolean v, String prompt) {
		ToggleButton btn = (ToggleButton) layout.findViewById(R.id.toggleBtn);
		TextView textview = (TextView) layout.findViewById(R.id.prompt_info);
		if (btn != null) {
			btn.setChecked(v);
			textview.setText(prompt);
		}
	}
	
	/**
	 * A stored -1 (manual) or any other negative value opens the dialog at 7 days.
	 */
	private void showSeekBarDlg(int curValue,String title) {
		if(curValue<0){
			curValue = 7;
		}
		final SeekbarDialog dialog = new SeekbarDialog(mContext);
		dialog.setTitle(title);
		dialog.setSureClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int value = dialog.getValue();
						
						// A zero or negative pick falls back to 7 days.
						if(value<=0){
							value = 7;
						}
						
						// All three alarms share one base time, so they fire together one interval
						// from now.
						long times = System.currentTimeMillis();
						startAlarm("cn.miritix.app.pimsky.get_whitelist", value,times);
						startAlarm("cn.miritix.app.pimsky.get_blacklist", value,times);
						startAlarm("cn.miritix.app.pimsky.get_words", value,times);
						// Stored under the same key that mRateDlgListener reads when the selector
						// is opened again.
						config.writeAppConfigInt(mContext,"auto_get_whitelist_days",value);
						updateRateValue(value);
						dialog.dismiss();
					}
				});
		dialog.setSpace(1);
		dialog.setContentFrom(mContext.getString(R.string.auto_getpimskydata));
		// The seek position is given as curValue - 1, so 7 stored days is passed as 6, with 30 as
		// the second argument.
		dialog.setDefault(curValue-1, 30);
		dialog.show();
	}
	
	private void updateRateValue(int value){
		TextView textview = (TextView) mNetGetInterceptData.findViewById(R.id.prompt_info);
		if(textview!=null){
			// -1 marks manual mode: it sets the manual text and cancels all three fetch alarms;
			// any other value is formatted into the interval string.
			if(value == -1){
				textview.setText(R.string.handler_str);
				cancelPreAlarm("cn.miritix.app.pimsky.get_whitelist");
				cancelPreAlarm("cn.miritix.app.pimsky.get_blacklist");
				cancelPreAlarm("cn.miritix.app.pimsky.get_words");
			}else{
				textview.setText(mContext.getString(R.string.auto_getpimskydata,value));
			}
		}
	}
	
	private void showSelectDlg(final int id) {
		AlertDialog dialog = Tools.createDialogSelecter(mContext,
				"获取防火墙名单", mRateDlgListener, items);

		dialog.show();
	}
	
	private DialogInterface.OnClickListener mRateDlgListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			String title = "获取防火墙名单";
			String operateKey = "auto_get_whitelist_days";
			// Defaults to 7 days when nothing is stored yet.
			int curValue = config.getAppConfigInt(mContext,operateKey, 7);
			switch (which) {
			case 0:
				showSeekBarDlg(curValue,title);
				break;
			case 1:
				// Cancels the alarms and updates the text before -1 is stored.
				updateRateValue(-1);
				config.writeAppConfigInt(mContext,operateKey, -1);
				break;
			}

		}
	};
	
	/**
	 * The cancel matches an alarm only through a PendingIntent built the same way as in
	 * startAlarm: same receiver, same action, request code 0.
	 */
	private void cancelPreAlarm(String action){
		AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(mContext,BootStartReceiver.class);
		intent.setAction(action);
		PendingIntent pendingIntent1 = PendingIntent.getBroadcast(mContext, 0, intent, 0);
		alarmMgr.cancel(pendingIntent1);
	}
	
	private void startAlarm(String action,int days,long times){
		// The 1000L literal makes the product a long. For example, days = 7 gives 604,800,000 ms,
		// and larger day counts cannot overflow int.
		long interval = 1000L * 3600 * 24 * days;
		AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		int alarmType = AlarmManager.RTC_WAKEUP;
		
		Intent intent = new Intent(mContext,BootStartReceiver.class);
		intent.setAction(action);
		// Each list has its own action, so the three alarms stay distinct. Calling this again with
		// the same action replaces that action's earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
		// RTC_WAKEUP uses wall-clock time and wakes the device. The first fire comes one interval
		// after times and then repeats every interval.
		alarmMgr.setRepeating(alarmType, times + interval, interval,  pendingIntent);
	}
}
