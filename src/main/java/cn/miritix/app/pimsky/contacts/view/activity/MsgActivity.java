/*
 * Composes and sends an SMS. The activity keeps a receiver field of "name<number>," entries, a
 * content field, and a list of contact ids, mSendids, that runs alongside those entries. Receivers
 * come from the launching intent, the contact picker result, a typed number or the stored draft.
 * Contact ids or numbers are resolved on a thread-pool worker, which then posts message 1 to
 * mHandler; on the UI thread the handler writes the receiver text, saves the draft and clears
 * mIsLoadingContacts. The confirm dialog either hands the send to a SendMessageNotification kept
 * in AppData or stores a timer task and arms it through AlarmManager. Content and receivers
 * persist in AppConfig under "msg_draft" and "nmber_draft": they are loaded in onCreate before
 * handleIntent runs, and cleared once the send dialog closes.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import cn.miritix.app.pimsky.contacts.biz.bo.TemplateMsgInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TimerTaskInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TimerTaskNotification;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;
import cn.miritix.app.pimsky.contacts.view.activity.smstemplate.SmsTempalteMain;
import cn.miritix.app.pimsky.contacts.view.controller.MyFavoriteController;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.app.pimsky.contacts.view.controller.TaskController;
import cn.miritix.app.pimsky.contacts.view.controller.TimerTaskController;
import cn.miritix.app.pimsky.contacts.view.controller.notification.SendMessageNotification;
import cn.miritix.component.ExitApplication;
import cn.miritix.component.MyRelativeLayout;
import cn.miritix.component.MyTouchListener;
import cn.miritix.component.PromptDialog;
import cn.miritix.component.SeekbarDialog;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class MsgActivity extends Activity
{
	private static final String TAG = "MsgActivity";
	/**
	 * Request code for the contact picker; SELECT_TEMPLATEMSG doubles as the result code that
	 * onActivityResult expects back from the template picker.
	 */
	public static final int SELECT_CONTACT = 1;
	public static final int SELECT_TEMPLATEMSG = 2;
	/**
	 * Launching intent's action, captured in onCreate; mHandler and onPrepareOptionsMenu compare
	 * it with the send_iwant_msg action.
	 */
	private String action = "";
	public final int EDIT_MASTERINFO = 5;
	private LinearLayout mSendLayout;
	SendMessageNotification mNotification;
	/**
	 * Contact ids in the order their receivers were added, with -1 for a number that has no
	 * contact; the list is handed to the preview, the timer task and the notification.
	 */
	private ArrayList<Long> mSendids;
	/**
	 * Ids from the intent extra "sel_contact_id"; they go back to the picker as "sel_ids" so it
	 * can preselect, and to MasterActivity as "senders".
	 */
	private long[] mSelContactid;
	private int mSelectCount;
	/**
	 * Written by a fillText worker thread and read by mHandler once message 1 arrives.
	 */
	private String sendNumbers;
	private Button mBtnSend = null;
	private EditText mTextContent = null;
	private TextView mTextNumber = null;
	private TextView mTextState = null;
	private String mMasterSign;
	private AppConfig config;
	private AppData appData;
	private NotificationManager notiMgr;
	/**
	 * True from the moment a fillText worker is queued until mHandler processes message 1; while
	 * set, a second fillText, the contact picker and enabling the send button are all blocked.
	 */
	private boolean mIsLoadingContacts;
	/**
	 * Working font size changed by the pinch gesture; onPause writes it back to config only if it
	 * differs.
	 */
	int tmpFontSize;
	/**
	 * Created on first use in showSendMsgSpaceDlg and reused afterwards; msgSpacePrompt is the
	 * label its confirm button updates.
	 */
	private SeekbarDialog msgSpaceDlg;
	private TextView msgSpacePrompt;

	/***
	 * 查看待发送的短信内容及收件人
	 */
	private View.OnClickListener mSaveMsgTemplateListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			String content = mTextContent.getText().toString();
			// Reads the stored draft rather than the field, so the rebuild uses whatever saveDraft
			// last wrote.
			cnmber = config.getAppConfigString(MsgActivity.this, "nmber_draft", "");
			if(!TextUtils.isEmpty(content) && !TextUtils.isEmpty(cnmber) && (mSendids == null || mSendids.size() == 0)) {
				ArrayList<String> numbers = new ArrayList<String>();
				// For "Amy<123>,Bob<456>," splitting on "<" gives "Amy", "123>,Bob" and "456>,".
				// Piece 0 holds only the first name, so the loop starts at 1, and the part before
				// ">" yields 123 and then 456.
				String[] number = cnmber.split("<");
				
				for(int index = 1; index < number.length; index++)
				{
					numbers.add(number[index].split(">")[0]);
				}
				
				// A number with no matching contact gets a new Contacter with id -1. Because this
				// is a HashMap, the ids added below need not follow the order of the numbers in
				// the text.
				HashMap<Contacter, String> sendContacter = new HashMap<Contacter, String>();
				for(int i = 0; i < numbers.size(); i++)
				{
					String num = numbers.get(i);
					Contacter contact = appData.getContactByNumber(num);
					
					if(contact != null)
					{
						sendContacter.put(contact, num);
					}
					else
					{
						Contacter tmpContact = new Contacter();
						tmpContact.mContactid = -1;
						tmpContact.mDisplayName = "未知";
						
						sendContacter.put(tmpContact, num);
					}
				}
				
				if(mSendids == null)
				{
					mSendids = new ArrayList<Long>();
				}
				
				Iterator<Entry<Contacter, String>> entrySetIterator = sendContacter.entrySet().iterator();
				
				while(entrySetIterator.hasNext())
				{
					Entry<Contacter, String> entry = entrySetIterator.next();
					Contacter contact = entry.getKey();
					
					mSendids.add(contact.mContactid);
				}
			}
			// The preview needs content, at least one id and non-empty receiver text; if any is
			// missing, a toast is shown and nothing opens.
			if(TextUtils.isEmpty(content) || mSendids == null || mSendids.size() == 0 || TextUtils.isEmpty(mTextNumber.getText().toString())) {
				Tools.showToastMsg(MsgActivity.this, getString(R.string.content_contact_no_null));
				return;
			}
			
			Intent viewMsg = new Intent(MsgActivity.this, ViewMsgActivity.class);
			String receivers = mTextNumber.getText().toString();
			if(!Tools.strIsEmpty(receivers)) {
				viewMsg.putExtra("receivers", receivers);
				long[] tmpIds = null;
				if(mSendids != null) {
					// The boxed list is copied into a long[] because that is the array type the
					// "send_ids" extra carries.
					tmpIds = new long[mSendids.size()];
					for(int i=0;i<tmpIds.length;i++) {
						tmpIds[i] = mSendids.get(i);
					}
					
					viewMsg.putExtra("send_ids", tmpIds);
				} else {
					Log.e(TAG, "SendIds is null!");
				}
			}
			if(!Tools.strIsEmpty(content)) {
				viewMsg.putExtra("content", content);
			}
			
			startActivity(viewMsg);
		}
	};

	/**
	 * Created during field initialisation on the UI thread, so both cases run there. Message 0
	 * refreshes the current send notification; message 1 finishes a fillText load.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mNotification.updateNotification();
				break;
			case 1:
				String content = mTextContent.getText().toString();
				if(!TextUtils.isEmpty(content))
				{
					mBtnSend.setEnabled(true);
				}
				// Replaces the field text with the worker's result rather than appending to it,
				// then persists it through saveDraft.
				mTextNumber.setText(sendNumbers);
				saveDraft();
				mTextNumber.setHint(getString(R.string.input_or_select_contact));
				mTextState.setText(getString(R.string.sendmsg_peoples)+
				mSelectCount + "    " +
				getString(R.string.sendmsg_state)+
				mTextContent.getText().length());
				// Clearing the flag here lets the text watcher and the contact button work again.
				mIsLoadingContacts = false;
				
				// When launched to send a "我想" message, sending starts as soon as the receivers
				// have loaded, which opens the confirm dialog.
				if("cn.miritix.app.pimsky.contacts.send_iwant_msg".equals(action))
				{
					MsgActivity.this.sendMessage();
				}
				break;
			}
		}
	};
	
	
	/**
	 * Shared by the send, sign, nickname and template buttons. A "which" value of -1 means the
	 * switch already handled the click; 0 inserts the nickname placeholder and 1 inserts the
	 * owner's signature.
	 */
	private View.OnClickListener mBtnClickListener = new View.OnClickListener()
	{
		public void onClick(View view) {
			int viewid = view.getId();
			int which = -1;
			switch (viewid) {
			case R.id.btn_insert_nickname:
				which = 0;
				break;
			case R.id.btn_insert_sign:
				// With no signature saved, the user is asked to create one instead; the result
				// comes back through onActivityResult with EDIT_MASTERINFO.
				if(TextUtils.isEmpty(mMasterSign)) {
					showAddSignDlg();
					return;
				}
				which = 1;
				break;
			case R.id.sendmsg_btn_load:
				Intent template = new Intent(MsgActivity.this, SmsTempalteMain.class);
				template.setAction("cn.miritix.app.pimsky.to_templatemsg_select");
				startActivityForResult(template, SELECT_TEMPLATEMSG);
				
				break;
			case R.id.sendmsg_btn_send:
				sendMessage();
				break;
			}

			if (which == -1)
				return;
			
			if(which == 1){
				// The signature goes on a new line after a CRLF, while the nickname is inserted as
				// the literal text "{Nick}".
				insertContent("\r\n"+mMasterSign);
			}else{
				insertContent("{Nick}");
			}
		}
	};

	/**
	 * The confirm button opens MasterActivity in sign-editing mode; onActivityResult then reloads
	 * the signature and inserts it at the cursor.
	 */
	private void showAddSignDlg()
	{
		PromptDialog dialog = new PromptDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("当前机主签名为空,是否编辑机主签名?");
		dialog.setSureListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MsgActivity.this, MasterActivity.class);

				intent.setAction("action_edit_master_info");
				intent.putExtra("isEditSign", true);
				startActivityForResult(intent, EDIT_MASTERINFO);
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	/**
	 * Splits the text at the cursor and rebuilds it around the new piece. For example, "Hello"
	 * with the cursor at 5 and "{Nick}" inserted gives "Hello{Nick}" with the cursor at 11.
	 * setSelection is needed because setText moves the cursor.
	 */
	private void insertContent(String content){
		Editable editable = mTextContent.getText();
		String srcContent = editable.toString();

		int cur = mTextContent.getSelectionStart();
		String start = srcContent.substring(0, cur);
		String end = srcContent.substring(cur);

		srcContent = start + content + end;
		
		mTextContent.setText(srcContent);
		mTextContent.setSelection(cur + content.length());
	}

	/**
	 * Order matters: the display size must be stored before initView sizes the content box, and
	 * loadDraft runs before handleIntent so that intent data overrides the draft.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		notiMgr = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 初始化全局参数
		config = AppConfig.getInstance();
		appData = AppData.getInstance();
		// A width of 0 means the display size has not been recorded yet; this branch also loads
		// the configured font size.
		if(config.Sys_Width == 0){
			Display display = getWindowManager().getDefaultDisplay();
			config.Sys_Width = display.getWidth();
			config.Sys_Height = display.getHeight();
			config.getFontSize(this);
		}
		// 机主签名
		mMasterSign = config.getMasterSign(this);		
		
		setContentView(R.layout.send_msg);
		initView();
		loadDraft();
		action = getIntent().getAction();
		handleIntent(getIntent());

		mTextState.setText(getString(R.string.sendmsg_peoples)+
		mSelectCount + "    " +
		getString(R.string.sendmsg_state)+
		mTextContent.getText().length());

		
		mTextContent.requestFocus();
		
		ExitApplication.getInstance().addActivity(this);
		
		// 唤醒锁
		PowerManager manager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running, not the screen; it is created here, acquired
		// in onResume and released in onPause.
		myWakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNotDimScreen");
	}

	/**
	 * Resets tmpFontSize to the saved size and reloads the receiver draft, so edits made while the
	 * activity was paused show up again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		tmpFontSize = config.contentFontSize;
		mTextContent.setTextSize(config.contentFontSize);
		boolean bo =  myWakeLock.isHeld();
		if (myWakeLock != null && !bo) {
			myWakeLock.acquire();
		}
		cnmber = config.getAppConfigString(this, "nmber_draft", "");
		if(!Tools.strIsEmpty(cnmber)){
			mTextNumber.setText(cnmber);
		}
	}

	@Override
	protected void onPause() {
		// Persists a size changed by pinching and asks MainActivity's manager, when present, to
		// refresh its adapter with the new size.
		if(tmpFontSize != config.contentFontSize){
			config.contentFontSize = tmpFontSize;
			config.saveFontSize(this, tmpFontSize);
			if(MainActivity.mMgr != null){
				MainActivity.mMgr.updateAdapter();
			}
		}

		boolean bo =  myWakeLock.isHeld();
		if (myWakeLock != null && bo) {
			myWakeLock.release();
		}
		super.onPause();
	}

	
	/**
	 * Accepts a typed number only if PhoneNumberUtils.isGlobalPhoneNumber allows it. It then
	 * appends an unnamed entry, bumps the count and adds id -1, so the text, the count and
	 * mSendids grow together.
	 */
	private void showInputNumberDialog() {
		final EditText edittext = new EditText(this);
		edittext.setInputType(InputType.TYPE_CLASS_PHONE);
		
		Tools.showInputDialog(MsgActivity.this, getString(R.string.input_number), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = edittext.getText().toString();
				if(PhoneNumberUtils.isGlobalPhoneNumber(text)) {
					apendNumberToText(getString(R.string.no_name_contact), text);
					mSelectCount++;
					mTextState.setText(getString(R.string.sendmsg_peoples)+
					mSelectCount + "    " +
					getString(R.string.sendmsg_state)+
					mTextContent.getText().length());
					if(mSendids == null) {
						mSendids = new ArrayList<Long>();
					}
					
					mSendids.add(Long.valueOf(-1));
					
				} else {
					Tools.showToastMsg(MsgActivity.this, getString(R.string.illegality_format));
				}
				dialog.cancel();
			}
		}, edittext);
		
	}
	
	private void initView() {
		mSelectCount = 0;
		
		mTextNumber = (TextView) findViewById(R.id.sendmsg_receivers);
		mTextContent = (EditText) findViewById(R.id.sendmsg_content);
		mBtnSend = (Button) findViewById(R.id.sendmsg_btn_send);
		mTextState = (TextView) findViewById(R.id.sendmsg_state);
		mSendLayout = (LinearLayout) findViewById(R.id.send_layout);

		Button btnViewlayout = (Button) findViewById(R.id.view_layout);
		Button btnContact = (Button) findViewById(R.id.sendmsg_contact);
		Button btnSave = (Button) findViewById(R.id.sendmsg_btn_save);
		btnSave.setOnClickListener(mSaveMsgTemplateListener);
		mTextNumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showInputNumberDialog();
			}
		});

		// Sizes the content box from the stored display height, which onCreate sets before calling
		// initView.
		int height = config.Sys_Height - 150;
		mTextContent.setHeight(height);
		mTextContent.setTextSize(config.contentFontSize);
		

		mBtnSend.setOnClickListener(mBtnClickListener);
		Button btn = (Button)findViewById(R.id.btn_insert_sign);
		btn.setOnClickListener(mBtnClickListener);
		
		Button btn1 = (Button)findViewById(R.id.btn_insert_nickname);
		btn1.setOnClickListener(mBtnClickListener);
		
		Button btn2 = (Button)findViewById(R.id.sendmsg_btn_load);
		btn2.setOnClickListener(mBtnClickListener);
		
		// The send button is enabled only while the content is non-empty and no receiver load is
		// running; the state line shows the receiver count and the character count.
		mTextContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String result = s.toString();
				if (result == null || result.length() == 0) {
					mBtnSend.setEnabled(false);
				} else if (!mIsLoadingContacts) {
					mBtnSend.setEnabled(true);
				}
				
				mTextState.setText(getString(R.string.sendmsg_peoples)+
				mSelectCount + "    " +
				getString(R.string.sendmsg_state)+
				s.length());
			}

		});

		btnContact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mIsLoadingContacts){
					Tools.showToastMsg(MsgActivity.this, "正在加载收件人!");
					return;
				}
				Intent intent = new Intent(MsgActivity.this,
						SelectContactActivity.class);
				intent.putExtra("sel_ids", mSelContactid);
				startActivityForResult(intent, SELECT_CONTACT);
			}
		});


		mBtnSend.setEnabled(false);
		// Toggles the send bar. When it is shown, the scroll view gets a bottom margin equal to
		// the bar's height so the bar does not cover the content; when hidden, the margin returns
		// to 0.
		btnViewlayout.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				int visiable = mSendLayout.getVisibility();
				ScrollView sv = (ScrollView) findViewById(R.id.sl);
				RelativeLayout.LayoutParams lp = null;
				if (visiable == View.GONE) {// not show
					lp = new RelativeLayout.LayoutParams(-1, -1);
					lp.setMargins(0, 0, 0, mSendLayout.getHeight());
					mSendLayout.setVisibility(View.VISIBLE);
					((Button) view).setText(getString(R.string.app_hide));
				} else if (visiable == View.VISIBLE) {
					lp = new RelativeLayout.LayoutParams(-1, -1);
					lp.setMargins(0, 0, 0, 0);
					mSendLayout.setVisibility(View.GONE);
					((Button) view).setText(getString(R.string.app_show));
				}
				lp.addRule(RelativeLayout.BELOW, mTextState.getId());
				sv.setLayoutParams(lp);
			}
		});
		
		// The root layout forwards touch events to ZoomListener, which drives the pinch-to-resize
		// font.
		MyRelativeLayout r_root = (MyRelativeLayout)findViewById(R.id.send_msg_root);
		r_root.setListener(ZoomListener);
	}

	/**
	 * Replaces every "{Sign}" with the owner's signature, or removes it when there is no
	 * signature, before showing the text.
	 */
	private void setContentText(String content){
		String s = content.replace("{Sign}", mMasterSign == null ? "" : mMasterSign);
		mTextContent.setText(s);
	}
	/**
	 * Resets the receiver field, the receiver draft and the count. mSendids gets a new list only
	 * if one already existed, so null stays null; a list already handed to a sender is left
	 * untouched.
	 */
	private void clearContacts() {
		mTextNumber.setText("");

		config.writeAppConfigString(MsgActivity.this, "nmber_draft", "");
		
		mSelectCount = 0;
		if(mSendids != null)
		{
			mSendids = new ArrayList<Long>();
		}

		mTextState.setText(getString(R.string.sendmsg_peoples)+
		mSelectCount + "    " +
		getString(R.string.sendmsg_state)+
		mTextContent.getText().length());
		
	}

	/**
	 * Appends one entry in the form "name<number>," with a trailing comma, for example
	 * "Amy<123>,", and saves the draft straight away.
	 */
	public void apendNumberToText(String name, String number) {
		String content = mTextNumber.getText().toString();
		content += name + "<" + number + ">,";
		mTextNumber.setText(content);
		saveDraft();
	}

	/**
	 * Chooses how to fill the receivers from the intent action: from the draft, from a number
	 * list, from contact ids, or from a single unknown number.
	 */
	public void handleIntent(Intent intent) {
		if (intent == null)
			return;
		String action = intent.getAction();

		// Rebuilds the receivers from the draft. "Amy<123>,Bob<456>," splits on "," into
		// "Amy<123>" and "Bob<456>" (the trailing empty piece is dropped), and the text between
		// "<" and the last character gives 123 and 456. An empty draft returns before the loop.
		if("no_contact".equals(action))
		{
			String contant_number = config.getAppConfigString(this, "nmber_draft", "");
			ArrayList<String> numberTmp = new ArrayList<String>();
			String []tmp_items = contant_number.split(",");
			if(contant_number.length() == 0){
				return;
			}
				
			for(int i = 0;i<tmp_items.length;i++){
				int start = tmp_items[i].indexOf("<");
				numberTmp.add(tmp_items[i].substring(start+1, tmp_items[i].length()-1));
				
				Log.e("", tmp_items[i].substring(start+1, tmp_items[i].length()-1) + "");
			}
			fillText(numberTmp);
			return;
		} 
		// 按号码填写收件人
		if ("cn.miritix.app.pimsky.contacts.sendmsg_by_numbers".equals(action)) {
			ArrayList<String> numbers = intent
					.getStringArrayListExtra("sendnumbers");
			
			fillText(numbers);

		} else {
			// All remaining actions read contact ids here, even the unknown_contact path that does
			// not use them.
			mSelContactid = intent.getLongArrayExtra("sel_contact_id");
			// Starts from an empty field and an empty id list, then resolves the ids on a worker;
			// a non-null "send_number" is used in place of each contact's own phone.
			if (!"unknown_contact".equals(action)) {
				String nmber = intent.getStringExtra("send_number");
				mTextNumber.setText("");

				mSendids = new ArrayList<Long>();
				fillText(mSelContactid, nmber);
			} else {
				if(mSendids == null)
				{
					mSendids = new ArrayList<Long>();
				}
				
				if("unknown_contact".equals(action))
				{
					String number = intent.getStringExtra("phone");
					// A single unknown number gets a display name looked up for it, falling back
					// to "未知", plus id -1. A blank " " number just puts a space in the field.
					if (number != null && !number.equals(" ")) {
						String displayname = PimskyController.getDisplayNameByNumber(this, number);
						if (displayname == null)
							displayname = "未知";
	
						apendNumberToText(displayname, number);
						mSendids.add(Long.valueOf(-1));
	
					} else {
						mTextNumber.setText(" ");
					}
				}
				
			}
			// 短信内容
			String content = intent.getStringExtra("msg_content");
			if (content != null && content.length() != 0) {
				setContentText(content);
			}

		}
	}

	/**
	 * Resolves contact ids to receiver entries on a thread-pool worker and hands the result to
	 * mHandler as message 1.
	 */
	public void fillText(final long[] contactids, final String number) {
		// A call made while another load is running is dropped, not queued.
		if (mIsLoadingContacts)
		{
			return;
		}
		
		/*此处采用一个异步线程填写联系人，处理填写操作和限制填写的联系人是否有validnumber*/
		mTextNumber.setHint(getString(R.string.loading_contacts));
		// With no ids, only the hint is reset; no worker runs and the loading flag stays false.
		if(contactids == null){
			mTextNumber.setHint(getString(R.string.input_or_select_contact));
		}else{
			// The loading flag is set here before the task starts and cleared by the handler once
			// the result is shown.
			mIsLoadingContacts = true;
			ThreadPoolMgr.getInstance().execute(new Runnable() {
				public void run() {
					// The count restarts from 0 on the worker, and mHandler shows the final value.
					mSelectCount = 0;
					int length = contactids.length;
					sendNumbers = "";
					StringBuilder sb = new StringBuilder();
					ArrayList<TypeMember> phones;
					String unknowContact = getString(R.string.no_name_contact);  //未知名称
					String mobile = getString(R.string.phone_contacts);
					for(int i=0;i<length;i++){
						String displayname = PimskyController.getDisplayNameByContactId(MsgActivity.this, contactids[i]);
						phones = PimskyController.getContactPhones(MsgActivity.this, contactids[i]);
						if(TextUtils.isEmpty(displayname)) 
						{
							displayname = unknowContact;
						}
						
						//带进来的number,则默认不提取手机号码
						if(number != null){	
							if(!number.equals("")){
								sb.append(displayname).append("<")
									.append(number).append(">,");
							}
							mSendids.add(Long.valueOf(contactids[i]));
							mSelectCount++;
						}
						else
						{
							// Otherwise the first phone whose typeid is 2, or whose type name
							// matches the mobile label, is used. A contact with no such phone is
							// skipped completely: no text, no id and no count.
							if(phones!=null){
								for(TypeMember phone:phones){
									if((phone.typeid==2)||(mobile.equals(phone.typeName))){
										sb.append(displayname).append("<")
											.append(phone.typeContent).append(">,");
										
										mSendids.add(Long.valueOf(contactids[i]));
										mSelectCount++;
										break;
									}
								}
							}
						}
					}
					
					sendNumbers = sb.toString();
					Message msg = mHandler.obtainMessage(1);
					msg.sendToTarget();
				}
				});
			}
	}
	
	/**
	 * Resolves raw numbers to contacts on a worker. Unlike the id overload, it appends to the
	 * existing mSendids and mSelectCount instead of resetting them, and the entry order follows
	 * HashMap iteration.
	 */
	public void fillText(final ArrayList<String> numbers) {
		
		if (mIsLoadingContacts)
		{
			return;
		}
		/*此处采用一个异步线程填写联系人，处理填写操作和限制填写的联系人是否有validnumber*/
		mTextNumber.setHint(getString(R.string.loading_contacts));
		if(numbers == null || numbers.size() == 0){
			mTextNumber.setHint(getString(R.string.input_or_select_contact));
		}else{
			mIsLoadingContacts = true;
			ThreadPoolMgr.getInstance().execute(new Runnable() {
				public void run() 
				{
					int len = numbers.size();
					
					HashMap<Contacter, String> sendContacter = new HashMap<Contacter, String>();
					for(int i = 0; i < len; i++)
					{
						String number = numbers.get(i);
						
						// A number with no contact gets its own placeholder Contacter with id -1
						// and the name "未知".
						Contacter contact = appData.getContactByNumber(number);
						if(contact != null)
						{
							sendContacter.put(contact, number);
						}
						else
						{
							Contacter tmpContact = new Contacter();
							tmpContact.mContactid = -1;
							tmpContact.mDisplayName = "未知";
							
							sendContacter.put(tmpContact, number);
						}
					}
					
					if(mSendids == null)
					{
						mSendids = new ArrayList<Long>();
					}
					StringBuilder sb = new StringBuilder();
					
					Iterator<Entry<Contacter, String>> entrySetIterator = sendContacter.entrySet().iterator();
					
					while (entrySetIterator.hasNext()) {
						Entry<Contacter, String> entry = entrySetIterator.next();
						Contacter contact = entry.getKey();
						String number = entry.getValue();
						sb.append(contact.mDisplayName).append("<")
						.append(number).append(">,");
						
						mSendids.add(contact.mContactid);
						mSelectCount++;
					}
					
					sendNumbers = sb.toString();
					Message msg = mHandler.obtainMessage(1);
					msg.sendToTarget();
				}
			});
		}
	}
 
	/**
	 * Picker result code 100 means a new selection: the old receivers are cleared and handleIntent
	 * runs again on the returned data, so its action picks the fill path.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == SELECT_CONTACT) {
			if(resultCode == 100) {
				// 清空所有收件人
				mTextNumber.setText("");
				if (mSendids != null) {
					mSendids.clear();
				} else {
					mSendids = new ArrayList<Long>();
				}
				
				clearContacts();
				handleIntent(data);
			}
			
		} else if(requestCode == EDIT_MASTERINFO) {
			// 机主签名
			mMasterSign = config.getMasterSign(this);
			if(!Tools.strIsEmpty(mMasterSign)) {
				// After editing, the signature is inserted at the cursor without the leading CRLF
				// that the sign button adds.
				insertContent(mMasterSign);
			} else {
				Tools.showToastMsg(this, "没有保存签名！");
			}
		} else if(requestCode == SELECT_TEMPLATEMSG) {
			// Template text is accepted only with the matching result code and non-null data, and
			// it passes through setContentText so that "{Sign}" is filled.
			if(resultCode == SELECT_TEMPLATEMSG && data != null) {
				String msg = data.getStringExtra("msg");
				
				setContentText(msg);
			}
		}
	}
	
	/**
	 * manageReceivers returns null when the receiver text yields no numbers. Otherwise the screen
	 * is kept on and the confirm dialog opens with those numbers.
	 */
	public void sendMessage() {
		String[] nums = PimskyController.manageReceivers(mTextNumber.getText().toString());
		if(nums != null)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			sendMsgPrompt(nums);
		}
		else
		{
			Tools.showToastMsg(this, getString(R.string.receiver_no_null));	
		}
	}

	/**
	 * Delay date and time are built without zero padding, for example "-3-5" for March 5 and "9:7"
	 * for 09:07. The parse below still accepts them, because SimpleDateFormat reads numeric fields
	 * regardless of the pattern's letter count.
	 */
	private String mDelayDate = "";
	private String mDelayTime = "";
	private boolean isSendDelay = false;
	/**
	 * Builds the send confirmation dialog. Every time it opens, the delay fields reset to the
	 * current date and time and the timed flag resets to off.
	 */
	private void sendMsgPrompt(final String[] nums) 
	{
		StringBuilder sb = PimskyController.formatSendMsgPeople(mTextNumber.getText().toString());
		
		final PromptDialog dialog = new PromptDialog(this);
		
		View view = this.getLayoutInflater().inflate(R.layout.send_msg_dialog_layout, null);
		
		final TextView textview = (TextView)view.findViewById(R.id.content);
		
		final CheckBox ck_timing = (CheckBox)view.findViewById(R.id.ck_timing);
		final CheckBox ck_auto_division = (CheckBox)view.findViewById(R.id.ck_auto_division);
		//选择日期按钮
		final Button btn_date = (Button)view.findViewById(R.id.btn_select_date);
		//选择时间按钮
		final Button btn_time = (Button)view.findViewById(R.id.btn_select_time);
		
		final TextView txtMsgSpaceTime = (TextView)view.findViewById(R.id.send_msg_space);
		Button btn_msg_space = (Button)view.findViewById(R.id.btn_set_space_time);
		
		//短信发送间隙时间
		txtMsgSpaceTime.setText("发送间隔时间:" + config.sendMsgSpace + "秒");
		btn_msg_space.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSendMsgSpaceDlg(txtMsgSpaceTime);
			}
		});
		
		// The auto-split choice is written to config the moment the box changes, with true as the
		// default.
		boolean isautoDivision = AppConfig.getInstance().getAppConfigBoolean(MsgActivity.this, "is_auto_division_msg", true);
        ck_auto_division.setChecked(isautoDivision);
        ck_auto_division.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				AppConfig.getInstance().writeAppConfigBoolean(MsgActivity.this, "is_auto_division_msg", isChecked);
			}
		});
        
		//日期选择
		btn_date.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDateDialog(new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker dp, int year, int month,
							int dayOfMonth) {
						// DatePicker months count from 0, hence the +1.
						mDelayDate = year + "-" + (month+1) + "-" + dayOfMonth;
						
						btn_date.setText(mDelayDate);
					}
				});
			}
		});
		//选择时间
		btn_time.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTimeDialog(new TimePickerDialog.OnTimeSetListener() {
					
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						mDelayTime = hourOfDay + ":" + minute;
						
						btn_time.setText(mDelayTime);
					}
				});
			}
		});
		
		// The date and time buttons are enabled only while timed sending is checked; their state
		// before the first toggle comes from the layout.
		ck_timing.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isSendDelay = isChecked;
				
				btn_date.setEnabled(isChecked);
				btn_time.setEnabled(isChecked);
			}
		});
		
		Calendar calendar = Calendar.getInstance();
		mDelayDate = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
		btn_date.setText(mDelayDate);
		
		mDelayTime = calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
		btn_time.setText(mDelayTime);
		isSendDelay = false;
		
		
		textview.setText(getString(R.string.send_contacts) + sb.toString());
		dialog.setTitle("发送短信");
		dialog.setContentView(view);
		dialog.setSureListener(new OnClickListener() {
			public void onClick(View v) 
			{
				// For a timed send, the row is stored first and its id is set on info before
				// TimerTaskNotification arms the alarm. If parsing fails, the trace is printed and
				// the activity stays open, but the dialog still closes and the drafts are cleared.
				if(isSendDelay)
				{
					String time = mDelayDate + " " + mDelayTime;
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					try 
					{
						Date date = sdf.parse(time);
						long times = date.getTime();
						
						TimerTaskInfo info = TimerTaskController.getTimerTask(times,
								mTextContent.getText().toString(),
								mTextNumber.getText().toString(),
								mSendids,
								ck_auto_division.isChecked());
						
						if (info != null) {
							long id = TimerTaskController.insertTimerTask(MsgActivity.this, info);
							
							info._id = id;
							AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
							
							TimerTaskNotification timerNotif = new TimerTaskNotification(MsgActivity.this, info);
							timerNotif.start(alarmMgr);
						}
						
						// RES_CONTACT_SEND_MSG tells the caller that a send was handed off, whether it was
						// scheduled or started.
						setResult(AppConstants.RES_CONTACT_SEND_MSG);
						finish();
					} catch (ParseException e) 
					{
						e.printStackTrace();
					}
					
				}
				else
				{
					startSendMessage(nums, ck_auto_division.isChecked());	
				}
		
				// Both paths close the dialog and clear the drafts, and cancel does the same, so
				// the drafts are wiped even when the user backs out.
				dialog.cancel();
				clearDraft();
			}
		});
		dialog.setCancelListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				clearDraft();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * The confirm listener is created once and reads the msgSpacePrompt field, which is why that
	 * field is reassigned on each call.
	 */
	private void showSendMsgSpaceDlg(final TextView promptTxt)
	{
		// The dialog is built once and reused. Only its starting value and target label are
		// refreshed on each show.
		msgSpacePrompt = promptTxt;
		if (msgSpaceDlg == null) 
		{
			msgSpaceDlg = new SeekbarDialog(this);
			msgSpaceDlg.setTitle("短信发送间隔");
			msgSpaceDlg.setSureClickListener(new OnClickListener() { // 设置确认按钮

				@Override
				public void onClick(View v) 
				{
					int value = msgSpaceDlg.getValue();
					
					config.sendMsgSpace = value;
					config.writeAppConfigInt(MsgActivity.this, "send_msg_space", value);
					
					msgSpacePrompt.setText("发送间隔时间:" + value + "秒");
					
					msgSpaceDlg.cancelDlg();
				}
			});
			
			msgSpaceDlg.setSpace(3);
			msgSpaceDlg.setContentFrom(getString(R.string.sys_sendmsg_space));	
		}
		// 进度条的值加上最小值3即为间隔秒数
		msgSpaceDlg.setDefault(config.sendMsgSpace - 3, 57);
		msgSpaceDlg.show();
	}
	/**
	 * The notification takes the numbers, content, signature and current id list, and is added to
	 * AppData's list so it stays reachable after this activity finishes. clearContacts runs
	 * afterwards, and it swaps in a new list rather than emptying the one the notification holds.
	 */
	public void startSendMessage(String[] nums, boolean autoDivision)
	{
		if(appData.mMsgNotifications == null)
		{
			appData.mMsgNotifications = new ArrayList<SendMessageNotification>();
		}
		// 创建通知
		mNotification = new SendMessageNotification(this, notiMgr,
				nums,
				mTextContent.getText().toString(), mMasterSign,
				mSendids,
				autoDivision);
		mNotification.initNotification();
		
		appData.mMsgNotifications.add(mNotification);

		mNotification.startSendMsg();
		
		clearContacts();
		
		setResult(AppConstants.RES_CONTACT_SEND_MSG);
		finish();
	}
	
	/**
	 * The menu is rebuilt each time it is prepared; "添加到我想" is hidden when the activity was
	 * launched to send a "我想" message.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.clear();
		menu.add(0, R.id.clear_contacts, 0, "清空联系人").setIcon(R.drawable.ic_menu_clearcontact);
		menu.add(0, R.id.clear_content, 0, "清空内容").setIcon(R.drawable.ic_all_delete);
		menu.add(0, R.id.send_master, 0, getString(R.string.menu_send_master)).setIcon(R.drawable.ic_menu_master);
		menu.add(0, R.id.save_template_msg, 0, "保存模板").setIcon(R.drawable.ic_menu_viewmsg);
		if(!"cn.miritix.app.pimsky.contacts.send_iwant_msg".equals(action))
		{
			menu.add(0, R.id.add_iwant, 0, "添加到我想").setIcon(android.R.drawable.ic_menu_add);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		String[] nums ;
		
		int id = item.getItemId();
		
		switch (id) {
		// Passes the selected contact ids if there are any, otherwise the first parsed number,
		// then finishes this activity.
		case R.id.send_master:
			Intent intent = new Intent(this, MasterActivity.class);
			intent.setAction("action_send_master_info");
			if (mSelContactid != null)
			{
				intent.putExtra("senders", mSelContactid);
			}
			else
			{
				nums = PimskyController.manageReceivers(mTextNumber.getText().toString());
				if (nums != null)
				{
					intent.putExtra("phone", nums[0]);
				}
			}
			startActivity(intent);
			finish();
			break;
		// Besides the visible receivers, this also blanks the "msg_send_addresses" and
		// "msg_send_ids" config entries.
		case R.id.clear_contacts:
			clearContacts();
			config.writeAppConfigString(MsgActivity.this, "msg_send_addresses", "");
			config.writeAppConfigString(MsgActivity.this, "msg_send_ids", "");
			break;
		case R.id.clear_content:
			mTextContent.setText("");
			config.writeAppConfigString(MsgActivity.this, "msg_draft", "");
			break;
		case R.id.save_template_msg:
			String content = mTextContent.getText().toString();
			
			if(TextUtils.isEmpty(content))
			{
				Tools.showToastMsg(MsgActivity.this, getString(R.string.send_msg_must_value));
				return true;
			}
			
			PromptDialog dialog = new PromptDialog(this);

			dialog.setTitle(getString(R.string.save_template));
			dialog.setMessage(getString(R.string.save_template_msg));

			// The favourite-update broadcast goes out whatever id comes back, but the success
			// toast shows only for an id of 0 or more. Any exception shows the failure toast, and
			// the dialog always closes.
			dialog.setSureListener(new OnClickListener() {
				public void onClick(View v) 
				{
					try
					{
						String content = mTextContent.getText().toString();
						TemplateMsgInfo info = new TemplateMsgInfo(-1, -1,
								-1, "我", content, "我的收藏", "未分类");
						long id = MyFavoriteController.addTemplateMsgInfo(MsgActivity.this, info);
						Intent intent = new Intent("cn.miritix.app.pimsky.update_myfavorite");
						sendBroadcast(intent);
						if(id >= 0)
						{
							Tools.showToastMsg(MsgActivity.this, getString(R.string.save_success));
						}
					}
					catch(Exception ex)
					{
						Tools.showToastMsg(MsgActivity.this, getString(R.string.save_fail));			
					}
					finally
					{
						dialog.cancel();
					}
				}
			});

			dialog.show();
			break;
		case R.id.add_iwant:
			addIwant();
			break;
		}

		return true;
	}

	/**
	 * Rejected only when both the receivers and the content are empty; the parsed numbers are
	 * joined with ";", so 123 and 456 become "123;456".
	 */
	private void addIwant() 
	{
		String []nums = PimskyController.manageReceivers(mTextNumber.getText().toString());
		String content = mTextContent.getText().toString();
		
		if(nums == null && Tools.strIsEmpty(content))
		{
			Tools.showToastMsg(this, "收件人或内容不能为空!");
			return;
		}
		
		StringBuilder numbers = null;
		String addresses = "";
		
		if(nums != null)
		{
			for(int i = 0; i < nums.length; i++)
			{
				if(numbers == null)
				{
					numbers = new StringBuilder();
					numbers.append(nums[i]);
				}
				else
				{
					numbers.append(";").append(nums[i]);
				}
			}
		}
		
		if(numbers != null)
		{
			addresses = numbers.toString();
		}
		
		TaskInfo taskInfo = new TaskInfo(-1, addresses, content, "我想", 0, "", 0);
		long id = TaskController.addTask(this, taskInfo);

		// The new task's id is broadcast so a list listening for this action can refresh.
		Intent intent = new Intent("cn.miritix.app.pimsky.contacts.update_iwantlist");
		intent.putExtra("taskid", id);
		sendBroadcast(intent);

		Tools.showToastMsg(this, "添加成功!");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, the content draft is kept, while clearContacts and the write after it leave the
		// receiver draft empty.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			saveDraft();
			clearContacts();
			config.writeAppConfigString(MsgActivity.this, "nmber_draft", "");
		}			
		return super.onKeyDown(keyCode, event);
	}
	
	private PowerManager.WakeLock myWakeLock;// 唤醒锁
	
	/**
	 * Empty fields are not written, so an old draft survives an empty field; clearDraft and
	 * clearContacts write empty strings explicitly.
	 */
	private void saveDraft(){
		String content = mTextContent.getText().toString();
		String cnmber = mTextNumber.getText().toString();
		if(!Tools.strIsEmpty(content)){
			config.writeAppConfigString(MsgActivity.this, "msg_draft", content);
		}
		if(!Tools.strIsEmpty(cnmber)){
			config.writeAppConfigString(MsgActivity.this, "nmber_draft", cnmber);
		}
	}
	/**
	 * 清空草稿
	 */
	private void clearDraft(){
		config.writeAppConfigString(MsgActivity.this, "msg_draft", "");
		config.writeAppConfigString(MsgActivity.this, "nmber_draft", "");
	}
	/**
	 * Receiver draft text shared by loadDraft, onResume and the preview listener.
	 */
	private String cnmber;
	private void loadDraft(){
		String content = config.getAppConfigString(this, "msg_draft", "");
		cnmber = config.getAppConfigString(this, "nmber_draft", "");
		if(!Tools.strIsEmpty(content)){
			mTextContent.setText(content);
		}
		if(!Tools.strIsEmpty(cnmber)){
			mTextNumber.setText(cnmber);
		}
	}
	
	/**
	 * Opens on today's date and reports the choice through the given listener.
	 */
	public void showDateDialog(DatePickerDialog.OnDateSetListener listener) {
		Calendar c = Calendar.getInstance();

		Dialog dialog = new DatePickerDialog(this, listener,
				c.get(Calendar.YEAR), 
				c.get(Calendar.MONTH), 
				c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
    }
	
	public void showTimeDialog(TimePickerDialog.OnTimeSetListener listener)
	{
		Calendar c = Calendar.getInstance();

		// Opens at the current time in 24-hour mode.
		Dialog dialog = new TimePickerDialog(this, listener,
				c.get(Calendar.HOUR_OF_DAY),
				c.get(Calendar.MINUTE),
				true);
		dialog.show();
	}
	
	/**
	 * mode is 1 while a two-finger pinch is active and -1 otherwise; oldDist is the finger
	 * distance recorded when the second finger went down.
	 */
	int mode = -1;
	float oldDist = 1f;

	private MyTouchListener ZoomListener = new MyTouchListener() {
		@Override
		public void onTouchListener(MotionEvent event) {
			try {
				// Masking with ACTION_MASK removes the pointer index, so second-finger down and up
				// events match the cases below.
				switch (event.getAction() & MotionEvent.ACTION_MASK) { // 处理多点触屏
				case MotionEvent.ACTION_POINTER_DOWN: // 多点触屏
					oldDist = Tools.spacing(event);
					// A pinch starts only when the fingers are more than 10 apart.
					if (oldDist > 10f) {
						mode = 1;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP: // 多点松开
					mode = -1;
					break;
				case MotionEvent.ACTION_MOVE:

					if (mode == 1) {
						float newDist = Tools.spacing(event);
						// Each move changes the size by at most one step, and only against the
						// starting distance. With oldDist 100, a newDist of 125 gives 2, so the
						// size grows by 1; 105 gives 0; 95 gives -0.5, which truncates to 0, so
						// nothing changes.
						int size = (int) ((newDist - oldDist) / 10);
						if (size < 0) {
							--tmpFontSize;
						} else if(size > 0) {
							++tmpFontSize;
						}
						
						// The size is kept between 5 and 50.
						if(tmpFontSize <= 5){
							tmpFontSize = 5;
						}
						if(tmpFontSize >= 50){
							tmpFontSize = 50;
						}

						mTextContent.setTextSize(tmpFontSize);
					}

					break;
				}
			} catch (Exception ex) {
				Log.e(TAG, "onTouch" + ex.toString());
			}
		}
	};
}
