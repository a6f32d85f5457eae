package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConstants;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.TaskInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TimerTaskInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TimerTaskNotification;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;
import cn.miritix.app.pimsky.contacts.common.EditIwantTitleDlg;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.app.pimsky.contacts.view.controller.TaskController;
import cn.miritix.app.pimsky.contacts.view.controller.TimerTaskController;
import cn.miritix.app.pimsky.contacts.view.controller.notification.SendMessageNotification;
import cn.miritix.component.MyRelativeLayout;
import cn.miritix.component.MyTouchListener;
import cn.miritix.component.PromptDialog;
import cn.miritix.component.SeekbarDialog;
import cn.miritix.utility.Tools;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 添加我想界面
 * */
public class AddIwantActivity extends Activity {
	/**
	 * Set only when the edit action finds the task; on the add path it stays null, which is what
	 * EditIwantTitleDlg receives.
	 */
	private TaskInfo mTaskInfo;// 编辑的我想信息
	/**
	 * Read in handleIntent; saveTaskInfo compares it with the add and edit action strings to
	 * choose between insert and update, and does nothing for any other action.
	 */
	private String action;// 传递过来的参数

	private View btnLayout;
	private TextView mTextStatue;// 已选联系人
	private TextView mTextContacts;// 我想发给
	private EditText mTaskContent;// 发送内容

	private AppData appData;
	/**
	 * Phone numbers joined by ';', in the same order as the entries in names and selIds.
	 */
	private String addresses;
	private String mMasterSign;
	/**
	 * Recipient display text; every path branches on whether it contains ',' or is ';'-separated.
	 */
	private String names;
	/**
	 * Loaded from config in onResume, changed by the pinch listener, and saved in onPause only
	 * when it differs from the stored value.
	 */
	private int tmpFontSize;// 临时存放字体大小
	private NotificationManager notiMgr;

	/**
	 * Passed to EditIwantTitleDlg so that the camera and crop results come back to
	 * onActivityResult under these codes.
	 */
	private static final int PICK_CAMERA_DATA = 2013;
	private static final int PICK_PHOTO_DATA = 2014;
	private static final int PICK_CONTACTS = 2015;
	/**
	 * Used both as the request code for the template screen and as the result code that screen
	 * must return.
	 */
	public static final int SELECT_TEMPLATEMSG = 2;
	/**
	 * Request code for the signature editor opened from showAddSignDlg.
	 */
	private final int EDIT_MASTERINFO = 5;
	private final int MENU_CLEAR_CONTACTS = 1;
	private final int MENU_VIEW_CONTACTS = 2;
	private final int MENU_CLEAR_CONTENT = 3;
	private final int MENU_SELECT_TEMPLATEMSG = 4;

	/**
	 * One entry per recipient; its size is the count in the status line, and it is handed to the
	 * timer task, the notification and the preview screen.
	 */
	private ArrayList<Long> selIds;
	private boolean isVisiable = true;
	private SendMessageNotification mNotification;
	// 定时发送
	private long[] mSelContactid;// 发送的人员
	/**
	 * Reset to false every time the send dialog opens, then follows the timing checkbox.
	 */
	private boolean isSendDelay = false;
	/**
	 * Built without zero padding, such as a single-digit month or minute; the "yyyy-MM-dd HH:mm"
	 * pattern still parses these, because numeric fields accept fewer digits when parsing.
	 */
	private String mDelayDate = "";
	private String mDelayTime = "";
	private Button btnVisiable;
	private EditIwantTitleDlg editTitleDlg;
	private AppConfig config;
	/**
	 * Created on first use and reused for later openings.
	 */
	private SeekbarDialog msgSpaceDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before handleIntent, because displayTaskInfo writes into the content
		// and contact views; the signature is loaded first so that setContentText can replace
		// {Sign}.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_iwant);
		notiMgr=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		appData = AppData.getInstance();
		config = AppConfig.getInstance();
		mMasterSign = AppConfig.getInstance().getMasterSign(this);
		selIds = new ArrayList<Long>();
		initView();
		handleIntent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The crop request sends its bitmap back under PICK_PHOTO_DATA.
		case PICK_CAMERA_DATA:
			// The crop starts only when the camera returned a photo, from the file the title
			// dialog recorded.
			if (resultCode == RESULT_OK && editTitleDlg != null && editTitleDlg.mCurrentPhotoFile != null) {
				doCropPhoto(editTitleDlg.mCurrentPhotoFile);
			}
			break;
		case PICK_PHOTO_DATA:
			// The crop asks for return-data, so the cropped bitmap arrives inline in the "data"
			// extra; only a null intent is filtered out, not the result code.
			if (data != null && editTitleDlg != null) {
				Bitmap photo = data.getParcelableExtra("data");
				editTitleDlg.updateIcon(photo);
			}
			break;
		case PICK_CONTACTS:
			// The contact picker signals success with result code 100 and puts the chosen ids in
			// "sel_contact_id".
			if (resultCode == 100) {
				long[] ids = data.getLongArrayExtra("sel_contact_id");
				if (ids != null) {
					fillContactsView(ids);
					updateStatus();
				}
			}
			break;
		case SELECT_TEMPLATEMSG: {// 选择模板页面
			if (resultCode == SELECT_TEMPLATEMSG && data != null) {
				String msg = data.getStringExtra("msg");
				setContentText(msg);
			}
			break;
		}
		case EDIT_MASTERINFO: {// 请求发送短信页打开编辑机主信息界面
			// The signature is read again whatever the result code, and appended after a line
			// break at the cursor if it is now set.
			mMasterSign = AppConfig.getInstance().getMasterSign(this);
			if (!Tools.strIsEmpty(mMasterSign)) {
				insertContent("\r\n" + mMasterSign);
			} else {
				Tools.showToastMsg(this, "没有保存签名！");
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so a size saved elsewhere is applied here.
		tmpFontSize=config.contentFontSize;
		mTaskContent.setTextSize(tmpFontSize);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Persisting only on change avoids a write on every pause; the static main-screen manager,
		// if it exists, is refreshed so its list uses the new size.
		if(tmpFontSize != config.contentFontSize){
			config.contentFontSize=tmpFontSize;
			config.saveFontSize(this,tmpFontSize);
			if(MainActivity.mMgr != null){
				MainActivity.mMgr.updateAdapter();
			}
		}
	}

	/**
	 * Rebuilds addresses, names and the recipient text from picked ids. A contact that is not
	 * found, or whose mobile entry has typeid -1, is dropped, so selIds can end up shorter than
	 * ids. For example, ids for A (with a mobile) and B (without one) give selIds with one id and
	 * names "A". If no id qualifies, selIds ends empty while addresses, names and the text keep
	 * their earlier values.
	 */
	private void fillContactsView(long ids[]) {
		StringBuilder sbAddress = null, sb = null;
		selIds.clear();
		for (int i = 0; i < ids.length; i++) {
			Contacter ct = appData.getContact(ids[i]);
			if (ct != null) {
				TypeMember tm = ct.getMobilePhone();
				if (tm.typeid != -1) {
					selIds.add(ct.mContactid);
					if (sbAddress == null) {
						sbAddress = new StringBuilder();
						sb = new StringBuilder();
						sbAddress.append(tm.typeContent);
						sb.append(ct.mDisplayName);
					} else {
						sbAddress.append(";").append(tm.typeContent);
						sb.append(";").append(ct.mDisplayName);
					}
				}
			}
		}

		if (sbAddress != null) {
			this.addresses = sbAddress.toString();
			mTextContacts.setText(sb.toString());
			this.names = sb.toString();
		}
	}

	/**
	 * Numbers with no matching contact are shown by the number itself and counted in selIds with
	 * an id of -1, so the name list lines up with the address list by position.
	 */
	private void fillContactsByAddress() {
		// An empty or missing address string returns before selIds is cleared.
		if (addresses == null || "".equals(addresses)) {
			return;
		}
		StringBuilder sb = null;
		String address[] = addresses.split(";");
		int len = address.length;
		// A string made only of separators, such as ";", splits into zero items and also returns
		// here. Otherwise, for "111;222" where only the first number matches a contact, selIds
		// becomes [id, -1] and names becomes that contact's name followed by ";222".
		if (len == 0) {
			return;
		}
		selIds.clear();
		for (int i = 0; i < address.length; i++) {
			Contacter ct = appData.getContactByNumber(address[i]);
			String display = address[i];
			if (ct != null) {
				selIds.add(ct.mContactid);
				display = ct.mDisplayName;
			} else {
				selIds.add(-1L);
			}
			if (sb == null) {
				sb = new StringBuilder();
				sb.append(display);
			} else {
				sb.append(";").append(display);
			}
		}
		if (sb != null) {
			mTextContacts.setText(sb.toString());
			names = sb.toString();
		}
	}

	/**
	 * Shared by the send, save, title, insert, preview and recipient-text views; the recipient
	 * text opens manual number entry.
	 */
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_contacts:
				showInputNumberDialog();
				break;
			case R.id.btn_save:
				saveTaskInfo();
				break;
			case R.id.btn_send:
				// The "task_number" config string is cleared before each send.
				config.writeAppConfigString(AddIwantActivity.this, "task_number", "");
				sendMessage();
				break;
			case R.id.btn_edit_title:
				showTitleLayoutDlg();
				break;
			case R.id.btn_insert_nickname:
			case R.id.btn_insert_sign:
				if (v.getId() == R.id.btn_insert_sign) {
					// With no signature saved, the user is offered the signature editor instead,
					// and the insert happens later in onActivityResult under EDIT_MASTERINFO.
					if (TextUtils.isEmpty(mMasterSign)) {
						showAddSignDlg();
						return;
					}
				}
				String content = "";
				if (v.getId() == R.id.btn_insert_nickname) {
					// A literal placeholder is inserted, not a name.
					content = "{Nick}";
				} else {
					content = "\r\n" + mMasterSign;
				}
				insertContent(content);
				break;
			case R.id.btn_viewmsg:
				toViewMessage();
				break;
			}
		}
	};
	/**
	 * Finds the views and wires their listeners. The content box height is the screen height held
	 * in config minus 150. The initial bar visibility is applied here, and the pinch listener is
	 * attached to the root layout.
	 */
	private void initView() {
		btnVisiable = (Button) findViewById(R.id.btn_show_hide);
		btnLayout = findViewById(R.id.btn_layout);
		mTextStatue = (TextView) findViewById(R.id.text_state);
		mTextContacts = (TextView) findViewById(R.id.text_contacts);
		mTaskContent = (EditText) findViewById(R.id.item_content);
		Button saveBtn = (Button) findViewById(R.id.btn_save);
		Button sendBtn = (Button) findViewById(R.id.btn_send);
		sendBtn.setOnClickListener(clickListener);
		mTextContacts.setOnClickListener(clickListener);

		Button editTitle = (Button) findViewById(R.id.btn_edit_title);
		Button insertNickname = (Button) findViewById(R.id.btn_insert_nickname);
		Button insertSign = (Button) findViewById(R.id.btn_insert_sign);
		Button viewmsg = (Button) findViewById(R.id.btn_viewmsg);

		saveBtn.setOnClickListener(clickListener);
		editTitle.setOnClickListener(clickListener);
		insertNickname.setOnClickListener(clickListener);
		insertSign.setOnClickListener(clickListener);
		viewmsg.setOnClickListener(clickListener);
		Button btn = (Button) findViewById(R.id.select_contacts);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddIwantActivity.this, SelectContactActivity.class);
				startActivityForResult(intent, PICK_CONTACTS);
			}
		});
		btnVisiable = (Button) findViewById(R.id.btn_show_hide);
		btnVisiable.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isVisiable = !isVisiable;
				setLayoutVisiable(isVisiable);
			}
		});
		// Only afterTextChanged is used, so the length in the status line updates on every edit.
		mTaskContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateStatus();
			}
		});
		int height = config.Sys_Height - 150;
		mTaskContent.setHeight(height);
		setLayoutVisiable(isVisiable);
		MyRelativeLayout r_root = (MyRelativeLayout) findViewById(R.id.root);
		r_root.setListener(ZoomListener);

	}

	/**
	 * The add action leaves the form empty. The edit action with no "taskid" extra also leaves it
	 * empty, and an id that loads no task finishes the screen.
	 */
	private void handleIntent() {
		Intent intent = getIntent();
		action = intent.getAction();
		if ("cn.miritix.app.pimsky.contacts.add_iwanttask".equals(action)) {

		} else if ("cn.miritix.app.pimsky.contacts.edit_iwanttask".equals(action)) {
			long taskId = intent.getLongExtra("taskid", -1);
			if (taskId == -1) {

			} else {
				mTaskInfo = TaskController.getTaskInfo(this, taskId);
				if (mTaskInfo == null) {
					finish();
				} else {
					displayTaskInfo();
				}
			}
		}
	}

	/**
	 * The title dialog is built here with the loaded task, so save reads the stored title, type
	 * and icon even if the user never opens the dialog. Stored numbers are then resolved back to
	 * names.
	 */
	private void displayTaskInfo() {
		setContentText(mTaskInfo.content);
		addresses = mTaskInfo.getAddress();
		if (editTitleDlg == null) {
			editTitleDlg = new EditIwantTitleDlg(this, PICK_CAMERA_DATA, PICK_PHOTO_DATA, mTaskInfo);
			editTitleDlg.setSureListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editTitleDlg.cancel();
				}
			});
		}
		fillContactsByAddress();
	}

	/**
	 * Built on first use with mTaskInfo, which is null on the add path; after that the same
	 * instance is shown again.
	 */
	private void showTitleLayoutDlg() {
		if (editTitleDlg == null) {
			editTitleDlg = new EditIwantTitleDlg(this, PICK_CAMERA_DATA, PICK_PHOTO_DATA, mTaskInfo);
			editTitleDlg.setSureListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editTitleDlg.cancel();
				}
			});
		}
		editTitleDlg.show();
	}

	/**
	 * The count is the number of recipient slots in selIds, including -1 entries, and the length
	 * is the character count of the body.
	 */
	private void updateStatus() {
		int peopleCount = selIds.size();
		int contentSize = 0;
		String content = mTaskContent.getText().toString();
		if (content != null) {
			contentSize = content.length();
		}
		mTextStatue.setText("已选联系人:" + peopleCount + "  短信长度:" + contentSize);
	}

	/**
	 * Confirming opens the signature editor with isEditSign set; the result comes back under
	 * EDIT_MASTERINFO.
	 */
	private void showAddSignDlg() {
		final PromptDialog dialog = new PromptDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("当前机主签名为空,是否编辑机主签名?");
		dialog.setSureListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddIwantActivity.this, MasterActivity.class);
				intent.setAction("action_edit_master_info");
				intent.putExtra("isEditSign", true);
				startActivityForResult(intent, EDIT_MASTERINFO);
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Lists recipients from the visible text. With ';' entries, each name is paired with the
	 * address at the same position, stopping at the shorter list; otherwise the text is split on
	 * ','. The items have no click listener, so the list is read-only.
	 */
	private void showContactlist() {

		String[] items; // 联系人列表
		names = mTextContacts.getText().toString();
		if (TextUtils.isEmpty(names))
			return;
		if (names.contains(";")) {/* 输入的是联系人保存的 */
			items = names.split(";");
			String[] address = addresses == null ? new String[0] : addresses.split(";");// 当前选中联系人的地址
			for (int i = 0; i < items.length && i < address.length; i++) {
				items[i] += "<" + address[i] + ">";
			}
		} else {
			items = names.split(",");
		}
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("已选联系人(" + items.length + ")");
		builder.setItems(items, null);// 暂不提供编辑功能
		builder.setPositiveButton(R.string.app_sure, null);
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Clears the task's addresses only in memory; nothing is stored until save.
	 */
	private void clearContacts() {
		addresses = null;
		names = null;
		selIds.clear();
		if (mTaskInfo != null) {
			mTaskInfo.setAddresses("");
		}
		mTextContacts.setText("");
		updateStatus();
	}
	/**
	 * Asks the crop activity for a square 80 by 80 bitmap returned inline, with the result routed
	 * to PICK_PHOTO_DATA; any exception from starting it is only printed.
	 */
	protected void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			final Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(f), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 80);
			intent.putExtra("outputY", 80);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PICK_PHOTO_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recipients are taken from the visible text, not from addresses. The screen is kept on while
	 * the send dialog and the sending run.
	 */
	private void sendMessage() {
		names = mTextContacts.getText().toString();
		if (names.length() > 0) {
			String[] nums = names.split(";");
			if (nums != null) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				sendMsgPrompt(nums);
			} else {
				Tools.showToastMsg(this, getString(R.string.receiver_no_null));
			}
		} else {
			Tools.showToastMsg(this, getString(R.string.receiver_no_null));
		}
	}

	private void sendMsgPrompt(final String[] nums) {
		// For ';' lists the summary shows only the first name plus the total, so "A;B;C" gives
		// "A...等共3人." and a single name gives "A共1人.". Comma lists are formatted by
		// PimskyController.
		StringBuilder sb = new StringBuilder();
		if (!names.contains(",")) {
			String[] senders = names.split(";");
			int i = 0;
			for (String name : senders) {
				sb.append(name);
				i++;
				if (i == 1) {// 只显示第一个名字
					break;
				}
			}
			if (senders.length > 1) {
				sb.append("...等共").append(senders.length).append("人.");
			} else {
				sb.append("共" + senders.length).append("人.");
			}
		} else {
			sb = PimskyController.formatSendMsgPeople(names);
		}
		final PromptDialog dialog = new PromptDialog(this);
		View view = getLayoutInflater().inflate(R.layout.send_msg_dialog_layout, null);
		TextView textview = (TextView) view.findViewById(R.id.content);
		final CheckBox ck_timing = (CheckBox) view.findViewById(R.id.ck_timing);
		final CheckBox ck_auto_division = (CheckBox) view.findViewById(R.id.ck_auto_division);
		final Button btn_date = (Button) view.findViewById(R.id.btn_select_date);
		final Button btn_time = (Button) view.findViewById(R.id.btn_select_time);
		final TextView txtMsgSpaceTime = (TextView) view.findViewById(R.id.send_msg_space);
		final Button btn_msg_space = (Button) view.findViewById(R.id.btn_set_space_time);
		txtMsgSpaceTime.setText("发送间隔时间:" + config.sendMsgSpace + "秒");

		btn_msg_space.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSendMsgSpaceDlg(txtMsgSpaceTime);
			}
		});

		// The auto-division choice defaults to true and is saved as soon as the checkbox changes,
		// not only when the dialog is confirmed.
		boolean isautoDivision = AppConfig.getInstance().getAppConfigBoolean(this, "is_auto_division_msg", true);
		ck_auto_division.setChecked(isautoDivision);
		ck_auto_division.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppConfig.getInstance().writeAppConfigBoolean(AddIwantActivity.this, "is_auto_division_msg", isChecked);
			}
		});
		btn_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateDialog(new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
						mDelayDate = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-"
								+ String.valueOf(dayOfMonth);
						btn_date.setText(mDelayDate);
					}
				});
			}
		});
		btn_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeDialog(new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						mDelayTime = String.valueOf(hourOfDay) + ":" + String.valueOf(minute);
						btn_time.setText(mDelayTime);
					}
				});
			}
		});
		ck_timing.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The date and time buttons are usable only while timing is checked.
				isSendDelay = isChecked;
				btn_date.setEnabled(isChecked);
				btn_time.setEnabled(isChecked);
			}
		});
		// The date and time fields are reset to the current moment each time the dialog opens, so
		// a past choice does not carry over.
		Calendar calendar = Calendar.getInstance();
		mDelayDate = String.valueOf(calendar.get(Calendar.YEAR)) + "-" + String.valueOf(calendar.get(Calendar.MONTH) + 1)
				+ "-" + String.valueOf(calendar.get(Calendar.DATE));
		btn_date.setText(mDelayDate);
		mDelayTime = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(calendar.get(Calendar.MINUTE));
		btn_time.setText(mDelayTime);
		isSendDelay = false;

		textview.setText(getString(R.string.send_contacts) + sb.toString());
		dialog.setTitle("发送短信");
		dialog.setContentView(view);
		dialog.setSureListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Comma entries are used as they are; ';' names get their number appended by
				// position, and empty addresses are skipped. If addresses is null, the split
				// throws inside the try and the items stay bare names.
				String[] items;
				if (names.contains(",")) {
					items = names.split(",");
				} else {
					items = names.split(";");
					try {
						String addressitem[] = addresses.split(";");
						for (int i = 0; i < items.length; i++) {
							if (addressitem.length > i && !addressitem[i].equals("")) {
								items[i] += "<" + addressitem[i] + ">";
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The timer task takes the name<number> entries, joined with commas.
				StringBuffer sber = new StringBuffer();
				for (int i = 0; i < items.length; i++) {
					String tmp = items[i];
					sber.append(tmp).append(",");
					// Keeps only the text between '<' and the last character, so "A<123>" becomes
					// "123"; sber has already captured the full entry, with a trailing comma after
					// the last one.
					items[i] = tmp.substring(tmp.indexOf("<") + 1, tmp.length() - 1);
				}
				if (isSendDelay) {// 延时发送
					// The date and time strings are joined and parsed as local time into epoch
					// milliseconds for the timer.
					String time = mDelayDate + " " + mDelayTime;
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					try {
						long times = sdf.parse(time).getTime();
						TimerTaskInfo info = TimerTaskController.getTimerTask(times, mTaskContent.getText().toString(),
								sber.toString(), selIds, ck_auto_division.isChecked());
						if (info != null) {
							// The inserted row id is copied onto info before TimerTaskNotification
							// schedules the alarm with it.
							long id = TimerTaskController.insertTimerTask(AddIwantActivity.this, info);
							info._id = id;
							AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
							TimerTaskNotification timerNotif = new TimerTaskNotification(AddIwantActivity.this, info);
							timerNotif.start(alarmMgr);
						}
						// The screen finishes even if getTimerTask returned null; a ParseException
						// skips this, so the dialog closes and the screen stays open.
						AddIwantActivity.this.setResult(AppConstants.RES_CONTACT_SEND_MSG);
						AddIwantActivity.this.finish();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				} else {
					// Immediate sending gets bare numbers, not name<number> entries.
					startSendMessage(items, ck_auto_division.isChecked());
				}
				dialog.cancel();
			}
		});
		dialog.setCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * The sure listener stores the chosen interval in config, saves it under "send_msg_space" and
	 * updates the label it was given.
	 */
	private void showSendMsgSpaceDlg(final TextView promptTxt) {
		if (msgSpaceDlg == null) {
			msgSpaceDlg = new SeekbarDialog(this);
			msgSpaceDlg.setTitle("短信发送间隔");
			msgSpaceDlg.setSureClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int value = msgSpaceDlg.getValue();
					config.sendMsgSpace = value;
					config.writeAppConfigInt(AddIwantActivity.this, "send_msg_space", value);
					promptTxt.setText("发送间隔时间:" + value + "秒");
					msgSpaceDlg.cancelDlg();
				}
			});
			msgSpaceDlg.setSpace(3);
			msgSpaceDlg.setContentFrom(getString(R.string.sys_sendmsg_space));
		}
		msgSpaceDlg.setDefault(config.sendMsgSpace - 3, 57);
		msgSpaceDlg.show();
	}
	/*
	 * 启动发送短信，通知
	 */
	public void startSendMessage(String nu[], boolean autodivision) {
		if(appData.mMsgNotifications==null){
			appData.mMsgNotifications=new ArrayList<SendMessageNotification>();
		}
		mNotification=new SendMessageNotification(this,notiMgr, nu, mTaskContent.getText().toString(),
				mMasterSign, selIds, autodivision);
		mNotification.initNotification();
		appData.mMsgNotifications.add(mNotification);
		mNotification.startSendMsg();
		// Contacts are cleared before finishing, and the result is RES_CONTACT_SEND_MSG, the same code the
		// delayed path returns.
		clearContacts();
		setResult(AppConstants.RES_CONTACT_SEND_MSG);
		finish();
	}

	/**
	 * The picker starts at today's date; the chosen date is reported through the listener.
	 */
	public void showDateDialog(DatePickerDialog.OnDateSetListener listener) {
		Calendar c = Calendar.getInstance();
		Dialog dialog = new DatePickerDialog(this, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * The picker starts at the current time in 24-hour mode.
	 */
	public void showTimeDialog(TimePickerDialog.OnTimeSetListener listener) {
		Calendar c = Calendar.getInstance();
		Dialog dialog = new TimePickerDialog(this, listener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		dialog.show();
	}

	/**
	 * Counts numbers typed by hand; it is only ever increased, never reset by clearContacts.
	 */
	private int mSelectCount = 0;

	private void showInputNumberDialog() {
		final EditText edittext = new EditText(this);
		edittext.setInputType(InputType.TYPE_CLASS_PHONE);
		Tools.showInputDialog(this, getString(R.string.input_number), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String text = edittext.getText().toString();
				// A valid number is appended to the visible text under a placeholder name and gets
				// a -1 slot in selIds; addresses is not changed, so the number exists only inside
				// the "<...>" of the text. The status line here shows this counter and the length
				// of the recipient text.
				if (PhoneNumberUtils.isGlobalPhoneNumber(text)) {
					apendNumberToText(getString(R.string.no_name_contact), text);
					mSelectCount++;
					mTextStatue.setText(getString(R.string.sendmsg_peoples) + mSelectCount + "    "
							+ getString(R.string.sendmsg_state) + mTextContacts.getText().length());
					if (selIds == null) {
						selIds = new ArrayList<Long>();
					}
					selIds.add(-1L);
				} else {
					Tools.showToastMsg(AddIwantActivity.this, getString(R.string.illegality_format));
				}
				dialog.cancel();
			}
		}, edittext);
	}

	/**
	 * Examples with ';' text: "" becomes "N<1>;", "A" becomes "A;N<1>;", and "A;" becomes
	 * "A;N<1>;". Text that already has ',' gets the entry followed by ','.
	 */
	public void apendNumberToText(String name, String number) {
		String content = mTextContacts.getText().toString();
		if (content.contains(",")) {
			content += name + "<" + number + ">,";
		} else if (content.length() > 0 && !content.endsWith(";")) {
			content += ";" + name + "<" + number + ">;";
		} else {
			content += name + "<" + number + ">;";
		}
		mTextContacts.setText(content);
	}

	private void saveTaskInfo() {
		if ("cn.miritix.app.pimsky.contacts.add_iwanttask".equals(action)) {
			addTaskInfo();
		} else if ("cn.miritix.app.pimsky.contacts.edit_iwanttask".equals(action)) {
			updateTaskInfo();
		}
	}

	/**
	 * Title, type and icon come from the title dialog if it was ever opened; otherwise the title
	 * is empty, the type is 0 and there is no icon.
	 */
	private void addTaskInfo() {
		String title = "";
		int typeid = 0;
		Bitmap tmpBmp = null;
		if (editTitleDlg != null) {
			title = editTitleDlg.getTaskTitle();
			typeid = editTitleDlg.getSelTypeIndex();
			tmpBmp = editTitleDlg.mIconBmp;
		}
		String content = mTaskContent.getText().toString();
		byte[] photoData = null;
		photoData = Tools.bitmap2Bytes(tmpBmp);

		// With no title, the first four characters of the body are used, so "Buy milk" gives "Buy
		// "; with neither a title nor a body, the default "我想" is used.
		if (Tools.strIsEmpty(title) && !Tools.strIsEmpty(content)) {
			if (content.length() >= 4) {
				title = content.substring(0, 4);
			} else {
				title = content.substring(0);
			}
		} else if (Tools.strIsEmpty(title) && Tools.strIsEmpty(content)) {
			title = "我想";
		}
		TaskInfo taskInfo = new TaskInfo(-1L, addresses, content, title, typeid, "", 0L);
		taskInfo.icon = photoData;
		long id = TaskController.addTask(this, taskInfo);
		// The new row id is broadcast so the list can add the task, and then the screen closes.
		Intent intent = new Intent("cn.miritix.app.pimsky.contacts.update_iwantlist");
		intent.putExtra("taskid", id);
		sendBroadcast(intent);
		finish();
	}

	/**
	 * The same title fallback as addTaskInfo is applied; the type name is looked up again, with
	 * "未知" as the fallback.
	 */
	private void updateTaskInfo() {
		String title = "";
		int typeid = 0;
		Bitmap tmpBmp = null;
		if (editTitleDlg != null) {
			title = editTitleDlg.getTaskTitle();
			typeid = editTitleDlg.getSelTypeIndex();
			tmpBmp = editTitleDlg.mIconBmp;
		}
		String content = mTaskContent.getText().toString();

		if (Tools.strIsEmpty(title) && !Tools.strIsEmpty(content)) {
			int len = content.length();
			if (len >= 4) {
				title = content.substring(0, 4);
			} else {
				title = content.substring(0);
			}
		} else if (Tools.strIsEmpty(title) && Tools.strIsEmpty(content)) {
			title = "我想";
		}
		mTaskInfo.title = title;
		mTaskInfo.content = content;
		mTaskInfo.typeid = typeid;
		String typeName = TaskInfo.getTaskTypeName(this, typeid, "未知");
		mTaskInfo.typeName = typeName;
		// A null addresses, for example after clearing contacts, is written to the field directly
		// instead of through setAddresses.
		if (addresses != null) {
			mTaskInfo.setAddresses(addresses);
		}else{
			mTaskInfo.addresses=null;
		}

		byte[] photoData = null;
		photoData = Tools.bitmap2Bytes(tmpBmp);
		mTaskInfo.icon = photoData;
		// When there is no icon, the cached icon for this task id in AppData.mTaskIcons is set to
		// null.
		if (photoData == null) {
			AppData.getInstance().mTaskIcons.put(mTaskInfo.id, null);
		}
		TaskController.updateTaskInfo(this, mTaskInfo);
		// 更新列表
		Intent intent = new Intent("cn.miritix.app.pimsky.contacts.refresh_iwantlist");
		intent.putExtra("taskid", mTaskInfo.id);
		sendBroadcast(intent);
		finish();
	}

	/**
	 * Needs both recipients and a body. It builds a comma-joined name<number> list for the preview
	 * screen and copies selIds into the "send_ids" array.
	 */
	private void toViewMessage() {
		StringBuilder receivers = null;
		long[] selId;
		String content = mTaskContent.getText().toString();
		names = mTextContacts.getText().toString();
		if (names == null || names.equals("") || Tools.strIsEmpty(content)) {
			Tools.showToastMsg(this, "未选择联系人或内容为空!");
			return;
		}

		Intent viewSendmsg = new Intent(this, ViewMsgActivity.class);
		int i;
		if (names.contains(",")) {
			receivers = new StringBuilder();
			receivers.append(names);
		} else {
			String addrs = addresses == null ? "" : addresses;
			String addressitem[] = addrs.split(";");
			String namesitem[] = names.split(";");
			// When there are more names than addresses, the extra names are added bare, since
			// hand-typed entries already carry their number: names "A;B;N<1>" with addresses
			// "111;222" give "A<111>,B<222>,N<1>".
			int length = namesitem.length - addressitem.length;
			for (i = 0; i < namesitem.length; i++) {
				if (receivers == null) {
					receivers = new StringBuilder();
					if (!addrs.equals("")) {
						receivers.append(namesitem[i]).append("<").append(addressitem[i]).append(">");
					} else {
						receivers.append(namesitem[i]);
					}
				} else {
					if (length > 0 && i >= addressitem.length) {
						receivers.append(",").append(namesitem[i]);
					} else {
						receivers.append(",").append(namesitem[i]).append("<").append(addressitem[i]).append(">");
					}
				}
			}
		}
		int len = selIds.size();
		selId = new long[len];
		for (i = 0; i < len; i++) {
			selId[i] = selIds.get(i).longValue();
		}
		viewSendmsg.putExtra("receivers", receivers.toString());
		viewSendmsg.putExtra("send_ids", selId);
		viewSendmsg.putExtra("content", content);
		startActivity(viewSendmsg);
	}

	/**
	 * An empty body leaves the current text unchanged; {Sign} is replaced by the signature, or
	 * removed when there is none.
	 */
	private void setContentText(String content) {
		if (Tools.strIsEmpty(content)) {

		} else {
			String s = content.replace("{Sign}", mMasterSign == null ? "" : mMasterSign);
			mTaskContent.setText(s);
		}
	}

	/**
	 * Inserts at the selection start and puts the cursor after the insert: "abc" with the cursor
	 * at 1 and "X" inserted gives "aXbc" with the cursor at 2.
	 */
	private void insertContent(String content) {
		Editable editable = mTaskContent.getText();
		String srcContent = editable.toString();
		int cur = mTaskContent.getSelectionStart();

		String start = srcContent.substring(0, cur);
		String end = srcContent.substring(cur);

		srcContent = start + content + end;
		mTaskContent.setText(srcContent);
		mTaskContent.setSelection(content.length() + cur);
	}

	/**
	 * In both states the scroll view stays below the status row, and when the bar is shown its
	 * bottom margin is set so the bar does not cover the content.
	 */
	private void setLayoutVisiable(boolean visiable) {
		ScrollView sv = (ScrollView) findViewById(R.id.sl);
		RelativeLayout.LayoutParams lp;
		if (visiable) {
			btnLayout.setVisibility(View.VISIBLE);
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			int barHeight = btnLayout.getHeight();
			// Before the first layout pass the bar reports a height of 0, so it is measured
			// unconstrained to get a height for the margin.
			if (barHeight == 0) {
				btnLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				barHeight = btnLayout.getMeasuredHeight();
			}
			lp.setMargins(0, 0, 0, barHeight);
			btnVisiable.setText("隐藏");
		} else {
			lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 0, 0, 0);
			btnLayout.setVisibility(View.GONE);
			btnVisiable.setText("显示");
		}
		lp.addRule(RelativeLayout.BELOW, R.id.state_layout);
		sv.setLayoutParams(lp);
	}

	/**
	 * These ids are the constants declared above; onOptionsItemSelected dispatches on them.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_VIEW_CONTACTS, 0, "查看联系人").setIcon(R.drawable.ic_menu_viewmsg);
		menu.add(0, MENU_CLEAR_CONTACTS, 0, "清空联系人").setIcon(R.drawable.ic_menu_clearcontact);
		menu.add(0, MENU_CLEAR_CONTENT, 0, "清空内容").setIcon(R.drawable.ic_all_delete);
		menu.add(0, MENU_SELECT_TEMPLATEMSG, 0, "选择模板").setIcon(R.drawable.ic_menu_about);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_CLEAR_CONTACTS: {// 清空选中联系人
			clearContacts();
			break;
		}
		case MENU_VIEW_CONTACTS: {// 查看选中联系人
			showContactlist();
			break;
		}
		case MENU_CLEAR_CONTENT: {// 清空内容
			mTaskContent.setText("");
			break;
		}
		case MENU_SELECT_TEMPLATEMSG: {// 选模板
			Intent template = new Intent(this, TemplateActivity.class);
			startActivityForResult(template, SELECT_TEMPLATEMSG);
			break;
		}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * A mode of 1 means a two-finger zoom is active; oldDist is the finger spacing when it
	 * started.
	 */
	int mode = -1;
	float oldDist = 1f;
	// 双指缩放调整内容字体大小
	private MyTouchListener ZoomListener = new MyTouchListener() {
		@Override
		public void onTouchListener(MotionEvent event) {
			try {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// A zoom starts only when the second finger lands more than 10 units from the
				// first.
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = Tools.spacing(event);
					if (oldDist > 10f) {
						mode = 1;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					mode = -1;
					break;
				case MotionEvent.ACTION_MOVE:

					if (mode == 1) {
						int size;
						float newDist = Tools.spacing(event);
						// Each move changes the size by at most one step, whatever the distance: a
						// spread of 25 gives 2 and adds 1, while 5 gives 0 and changes nothing.
						// oldDist is not updated, so holding the fingers apart keeps growing the
						// size on every move.
						size = (int) ((newDist - oldDist) / 10f);
						if (size < 0) {
							tmpFontSize = tmpFontSize - 1;
						} else if (size > 0) {
							tmpFontSize = tmpFontSize + 1;
						}
						// The size is kept between 5 and 50 and is written to config only in
						// onPause.
						if (tmpFontSize <= 5) {
							tmpFontSize = 5;
						}
						if (tmpFontSize >= 50) {
							tmpFontSize = 50;
						}
						mTaskContent.setTextSize(tmpFontSize);
					}
					break;
				}
			} catch (Exception e) {
			}
		}
	};
}
