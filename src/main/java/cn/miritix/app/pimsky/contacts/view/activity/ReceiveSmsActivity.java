/*
 * Shows incoming text messages one per swipeable page, with reply, favorite (lock), delete,
 * settings and blacklist actions for the page on screen. Each intent that carries a "date" extra
 * becomes an SMSBean, which is stored through CallLogService unless it repeats the last stored
 * sender and body, and is then appended both to smsList and as a page of scrollLayout. The list
 * and the pages stay index-aligned, and curIndex names the page on screen for every handler. A
 * status bar notification is posted for each message and cancelled on finish or destroy. Blacklist
 * choices run on a worker thread, whose results reach mHandler, which shows toasts and then closes
 * the activity.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.BlacklistInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.InterceptObjInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.SMSBean;
import cn.miritix.app.pimsky.contacts.biz.service.CallLogService;
import cn.miritix.app.pimsky.contacts.common.AddBlacklistDlg;
import cn.miritix.app.pimsky.contacts.view.controller.CallLogController;
import cn.miritix.app.pimsky.contacts.view.controller.InterceptController;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.component.PopupDialog;
import cn.miritix.component.PromptDialog;
import cn.miritix.component.ScrollLayout;
import cn.miritix.utility.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ReceiveSmsActivity extends Activity{

	/**
	 * Fixed id, so each notify call replaces the same status bar entry and the cancel calls in
	 * finish and onDestroy remove it.
	 */
	private static final int NOTIFICATIONID = 201212001;
	
	private View mOptionView;
	private PopupDialog mOptionDlg;
	private Button mBtnOption;
	/**
	 * Holds what appConfig.getBody returned; only element 0 is read, compared against
	 * "number;body".
	 */
	private String[] mmBody;
	private AppData appData;
	private AppConfig appConfig;
	private Notification mNotification;
	private NotificationManager mNotificationMgr;
	private AddBlacklistDlg addBlackDlg;
	/**
	 * Message the blacklist dialog acts on; set on the UI thread before the dialog shows, then
	 * read by the worker thread and its helper methods.
	 */
	private SMSBean mCurItem;
	private ProgressDialog progressDlg;
	/**
	 * Message codes that the worker results carry and mHandler switches on; REPORT_RESULT is also
	 * the default code of the message reportNumber builds.
	 */
	public final int ADDBLACKLIST = 20;
	public final int DELETE_ALL_RECORD = 21;
	public final int REPORT_RESULT = 22;
	public final int CANCEL_PROGRESSDLG = 23;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_receive_sms);
		mNotificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
		appData = AppData.getInstance();
		appConfig = AppConfig.getInstance();
		// initView must run first, because handleIntent appends to smsList and scrollLayout, which
		// initView creates and looks up.
		initView();
		handleIntent(getIntent());
	}
	
	/**
	 * The ticker shows the message body, and the expanded text embeds smsList.size(), which
	 * already counts the new message, so the third message gives a count of 3. Tapping relaunches
	 * this activity with an intent that has no "date" extra, so handleIntent adds no page for it.
	 */
	private void initNotification(String content){
		long times = System.currentTimeMillis();
		mNotification = new Notification(R.drawable.icon, content, times);
		mNotification.defaults = Notification.DEFAULT_SOUND;
		Intent intent = new Intent(this, ReceiveSmsActivity.class);
		intent.setAction("view_sms");
		PendingIntent launchIntent = PendingIntent.getActivity(this, 0, intent, 0); 
		String expandedText = "收到"+smsList.size()+"条短信";
		mNotification.setLatestEventInfo(this, this.getString(R.string.app_name), expandedText, launchIntent);
		mNotificationMgr.notify(NOTIFICATIONID, mNotification);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onDestroy() {
		// mNotification is non-null only once initNotification has run, that is, after at least
		// one intent carried a message.
		if(mNotification!=null){
			mNotificationMgr.cancel(NOTIFICATIONID);
		}
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		if(mNotification!=null){
			mNotificationMgr.cancel(NOTIFICATIONID);
		}
		super.finish();
	}
	
	/**
	 * Index i in this list is the message shown on page i of scrollLayout; every removal takes the
	 * same index from both.
	 */
	private ArrayList<SMSBean> smsList;
	
	private ImageView contactPhoto;
	private TextView textMsgName;
	private TextView textNumber;
	private TextView textMsgCount;
	private ScrollLayout scrollLayout;
	private TextView textMsgTime;
	private Button btnReply;
	private View deleteView;
	private View settingView;
	private EditText editReplyText;
	/**
	 * Caches sender address to contact, but only successful lookups, so an unknown number is
	 * looked up again each time.
	 */
	private HashMap<String, Contacter> contactsMap;
	private SimpleDateFormat sdf;
	private CheckBox ckFavorite;
	private View addBlacklistView;
	
	private void initView() {
		smsList = new ArrayList<SMSBean>();
		contactsMap = new HashMap<String, Contacter>();
		sdf = new SimpleDateFormat("HH:mm:ss");
		View close = findViewById(R.id.btn_close);
		close.setOnClickListener(clickListener);
		contactPhoto = (ImageView)findViewById(R.id.msgphoto);
		textMsgName = (TextView) findViewById(R.id.msgname);
		textNumber = (TextView) findViewById(R.id.msgnumber);
		textMsgCount = (TextView) findViewById(R.id.msg_count);
		textMsgTime = (TextView) findViewById(R.id.sms_time);
		scrollLayout = (ScrollLayout) findViewById(R.id.message_p);
		editReplyText = (EditText) findViewById(R.id.sms_content);
		mBtnOption = (Button) findViewById(R.id.btn_option);
		mBtnOption.setOnClickListener(clickListener);	
		btnReply = (Button) findViewById(R.id.reply);
		btnReply.setOnClickListener(clickListener);
		deleteView = findViewById(R.id.msgdelete);
		settingView = findViewById(R.id.msgsetting);
		ckFavorite = (CheckBox) findViewById(R.id.ck_favorite);
		// Writes the lock only when the stored value differs, so the setChecked call in
		// updateSmsInfo does not write again when the listener fires. Failures, such as an index
		// outside smsList, are printed and ignored.
		ckFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				try {
					SMSBean smsBean = smsList.get(curIndex);
					int lockValue = isChecked?1:0;
					if(smsBean.locked!=lockValue){
						smsBean.locked = lockValue;
						CallLogController.setSMSLock(ReceiveSmsActivity.this, smsBean.id, lockValue);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		addBlacklistView = findViewById(R.id.addblacklist);
		addBlacklistView.setOnClickListener(clickListener);
		deleteView.setOnClickListener(clickListener);
		settingView.setOnClickListener(clickListener);
		scrollLayout.setChangeListener(changeListener);
	}
	
	private void handleIntent(Intent intent){
		// -1 marks an intent with no message, for example the notification's own "view_sms"
		// intent, which then only brings this activity forward.
		long date = intent.getLongExtra("date", -1);
		if(date!=-1){
			String number = intent.getStringExtra("address");
			String body = intent.getStringExtra("body");
			SMSBean sms = new SMSBean();
			sms.address = number;
			sms.body = body;
			sms.date = date;
			sms.read = 1;
			sms.type = 1;
			// only store the message if its sender and body differ from the last stored ones
			mmBody = appConfig.getBody(this);
			if(!mmBody[0].equals(number+";"+body)){
				long  insertId = CallLogService.insertSMS(this, sms);
				sms.id = insertId;
			}
			// Written on every message, so the next check compares against this sender and body
			// even when the insert was skipped.
			appConfig.writeBody(this, number+";"+sms.body);
			// Added to the list before addSmsContent, whose status and detail refresh read smsList
			// at the new last index.
			smsList.add(sms);
			addSmsContent(sms);
			// Posted after the append, so the count in the expanded text includes this message.
			initNotification(body);
		}
	}
	
	/**
	 * Sends the typed text to the number shown, then drops the current page. With pages left it
	 * jumps to the first one, so replying on page 3 of 3 shows 1/2. With none left it closes.
	 * Empty text only shows a toast.
	 */
	private void replySmsMsg(){
		String content = editReplyText.getText().toString();
		if(!Tools.strIsEmpty(content)){
			String number = textNumber.getText().toString();
			appConfig.startSendMessage(this,content,number);
			editReplyText.setText("");
			Tools.showToastMsg(this, "信息正在发送中...");
			smsList.remove(curIndex);
			scrollLayout.removeViewAt(curIndex);
			if(smsList.size()>0){
				curIndex = 0;
				scrollLayout.setToScreen(curIndex);
				updateStatus();
				updateSmsInfo();
			}else{
				finish();
			}
		}else{
			Tools.showToastMsg(this,"内容不能为空!");
		}
	}
	
	/**
	 * Asks for confirmation first. A locked message is refused, and the finally block still closes
	 * the dialog on that early return as well as after a failure.
	 */
	private void deleteSms(){
		final PromptDialog dialog = new PromptDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("是否删除该短信?");
		dialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					SMSBean smsBean = smsList.get(curIndex);
					if(smsBean.locked == 1){
						Tools.showToastMsg(ReceiveSmsActivity.this, "该短信已收藏,删除失败!");
						return;
					}
					CallLogController.deleteSms(ReceiveSmsActivity.this, smsBean.id);
					Tools.showToastMsg(ReceiveSmsActivity.this, "删除成功!");
					smsList.remove(curIndex);
					scrollLayout.removeViewAt(curIndex);
					if(smsList.size()>0){
						curIndex = 0;
						scrollLayout.setToScreen(curIndex);
						updateStatus();
						updateSmsInfo();
					}else{
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					dialog.cancel();
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Wraps the body in a ScrollView so long texts scroll within their page, appends it, and makes
	 * it current, so the newest message is shown: a second message gives "2/2".
	 */
	private void addSmsContent(SMSBean smsBean){
		try {
			ScrollView scrollView = new ScrollView(this);
			scrollView.setVerticalScrollBarEnabled(true);
			ViewGroup.LayoutParams lp = 
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			FrameLayout.LayoutParams textLp = new FrameLayout.LayoutParams(-1, -1);
			TextView textView = new TextView(this);
			textView.setText(smsBean.body);
			scrollView.addView(textView,textLp);
			scrollLayout.addView(scrollView,lp);
			// Equals smsList.size() - 1 as long as the list and the pages stay aligned.
			curIndex = scrollLayout.getChildCount()-1;
			scrollLayout.setToScreen(curIndex);
			updateStatus();
			updateSmsInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when curIndex is outside smsList. A known contact shows name and photo (default
	 * image when none) and hides the blacklist button. An unknown sender shows the button and a
	 * stranger title with the number's location when one is found.
	 */
	private void updateSmsInfo(){
		try {
			int size = smsList.size();
			if(curIndex>=0&&curIndex<size){
				SMSBean smsBean = smsList.get(curIndex);
				String address = smsBean.address;
				Contacter contact = getCurIndexContacter();
				textMsgTime.setText(sdf.format(new Date(smsBean.date)));
				textNumber.setText(address);
				if(contact!=null){
					addBlacklistView.setVisibility(View.GONE);
					textMsgName.setText(contact.mDisplayName);
					Bitmap bmp = PimskyController.getPhotoByPhotoID(this, contact);
					if(bmp!=null){
						contactPhoto.setImageBitmap(bmp);
					}else{
						contactPhoto.setImageResource(R.drawable.contact_default);
					}
				}else{
					addBlacklistView.setVisibility(View.VISIBLE);
					String viewTitle = "陌生人";
					// The location is looked up once per message. A null result is stored as "未知",
					// so later refreshes skip the lookup and show the plain title.
					if(Tools.strIsEmpty(smsBean.callerloc)){
						String tmp = Tools.getSpaceByNumber(this, smsBean.address);
						if(tmp!=null){
							smsBean.callerloc = tmp;
							viewTitle = "陌生人("+smsBean.callerloc+")";
						}else{
							smsBean.callerloc = "未知";
						}
					}else{
						if(!"未知".equals(smsBean.callerloc)){
							viewTitle = "陌生人("+smsBean.callerloc+")";
						}
					}
					textMsgName.setText(viewTitle);
					contactPhoto.setImageResource(R.drawable.contact_default);
				}
				// This fires the favorite listener, which writes nothing because the values
				// already match.
				ckFavorite.setChecked(smsBean.locked==1?true:false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks in contactsMap first, then maps the number to a display name and the name to a contact
	 * in appData, caching a hit. Returns null when either step finds nothing or an exception
	 * occurs.
	 */
	public Contacter getCurIndexContacter(){
		try {
			SMSBean smsBean = smsList.get(curIndex);
			String address = smsBean.address;
			Contacter contacter = contactsMap.get(address);
			if(contacter!=null){
				return contacter;
			}
			String displayName = PimskyController.getDisplayNameByNumber(this, smsBean.address);
			if(displayName!=null){
				contacter = appData.getContact(displayName);
				if(contacter!=null){
					contactsMap.put(address, contacter);
					return contacter;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Page on screen; set by addSmsContent, the swipe listener and the removal paths.
	 */
	private int curIndex = 0;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case R.id.reply:
				replySmsMsg();
				break;
			case R.id.btn_close:
				// With several messages, close drops only the current page and shows the first
				// remaining one; on the last page it ends the activity.
				if(smsList.size()>1){
					smsList.remove(curIndex);
					scrollLayout.removeViewAt(curIndex);
					curIndex = 0;
					scrollLayout.setToScreen(curIndex);
					updateStatus();
					updateSmsInfo();
				}else{
					finish();
					finish();
				}
				break;
			case R.id.btn_option:
				showOptionDlg();
				break;
			case R.id.msgdelete:
				deleteSms();
				break;
			case R.id.msgsetting:
				Intent intent = new Intent(ReceiveSmsActivity.this, SettingActivity.class);
				startActivity(intent);
				break;
			// The button is visible only for senders without a matching contact, as updateSmsInfo
			// sets it.
			case R.id.addblacklist:
				SMSBean smsBean = smsList.get(curIndex);
				addBlacklistDlg(smsBean);
				break;
			}
		}
	};
	
	private ScrollLayout.ScrollLayoutChangeListener changeListener = new ScrollLayout.ScrollLayoutChangeListener() {
		@Override
		public void onChange(int index) {
			// A swipe moves curIndex first, since both refreshes read it.
			curIndex = index;
			updateStatus();
			updateSmsInfo();
		}
	};
	
	private void updateStatus(){
		int count = smsList.size();
		// For example, curIndex 0 with three messages shows "1/3".
		textMsgCount.setText((curIndex+1)+"/"+count);
	}
	
	/**
	 * The popup is built once and reused, with its edit and card items hidden. The nickname item's
	 * visibility is recomputed on every show because the current page may have changed. It opens
	 * at mBtnOption with an offset of half the button's height.
	 */
	private void showOptionDlg() {
		View v;
		if(mOptionDlg==null){
			mOptionView = LayoutInflater.from(this).inflate(R.layout.send_msg_option, null);
			mOptionDlg = new PopupDialog(mBtnOption, false, mOptionView);
			v = mOptionView.findViewById(R.id.edit_msg);
			v.setVisibility(View.GONE);
			v.setOnClickListener(optionItemClickListener);
			v = mOptionView.findViewById(R.id.insert_nickname);
			v.setOnClickListener(optionItemClickListener);
			v = mOptionView.findViewById(R.id.insert_sign);
			v.setOnClickListener(optionItemClickListener);
			v = mOptionView.findViewById(R.id.insert_card);
			v.setVisibility(View.GONE);
		}
		Contacter contact = getCurIndexContacter();
	
		// the nickname option is only offered for known contacts
		v = mOptionView.findViewById(R.id.insert_nickname);
		v.setVisibility(contact==null?View.GONE:View.VISIBLE);
		int h = mBtnOption.getHeight();
		mOptionDlg.showByAnchor(ViewGroup.LayoutParams.WRAP_CONTENT, h/2);
	}
	
	private View.OnClickListener optionItemClickListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case R.id.edit_msg:
				break;
			case R.id.insert_card:
				break;
			case R.id.insert_nickname:
				Contacter contacty = getCurIndexContacter();
				if(contacty!=null){
					insertContent(contacty.mNickname);
				}
				mOptionDlg.cancel();
				break;
			case R.id.insert_sign:
				String sign = appConfig.getMasterSign(ReceiveSmsActivity.this);
				// A null or empty signature only shows a toast; the popup closes either way.
				if(sign!=null&&!"".equals(sign)){
					insertContent(sign);
					mOptionDlg.cancel();
				}else{
					Tools.showToastMsg(ReceiveSmsActivity.this, "签名为空!");
					mOptionDlg.cancel();
				}
				break;
			}
		}
	};
	
	/**
	 * Splices the text in at the cursor and moves the cursor past it: "Hi there" with the cursor
	 * at 3 and "Bob" gives "Hi Bobthere" with the cursor at 6.
	 */
	private void insertContent(String content){
		Editable editable = editReplyText.getText();
		String srcContent = editable.toString();
		int cur = editReplyText.getSelectionStart();
		String start = srcContent.substring(0,cur);
		String end = srcContent.substring(cur);
		srcContent = start+content+end;
		editReplyText.setText(srcContent);
		editReplyText.setSelection(content.length()+cur);
	}
	
	private AddBlacklistDlg.OnAddBlacklistListener addBlacklistener = new AddBlacklistDlg.OnAddBlacklistListener() {
		@Override
		public void startDealwith(final boolean isadd,final boolean isdelete_contact,final boolean isdelete_record,final boolean isreport) {
			if(mCurItem!=null){
				progressDlg = ProgressDialog.show(ReceiveSmsActivity.this, "操作", "正在处理中,请稍候...");
				progressDlg.setCancelable(true);
				new Thread(){
					@Override
					public void run() {
						if(isadd){
							Message msg = addBlacklist(isdelete_contact);
							mHandler.sendMessage(msg);
						}
						if(isdelete_record){
							Message msg = deleteAllRecord();
							mHandler.sendMessage(msg);
						}
						if(isreport){
							Message msg = reportNumber();
							mHandler.sendMessage(msg);
						}
						Message msg = new Message();
						msg.what = CANCEL_PROGRESSDLG;
						mHandler.sendMessage(msg);
					};
				}.start();
			}
		}
	};
	
	/**
	 * Created once. Checkboxes are reset on each open, and mCurItem is set before showing so the
	 * listener acts on this message.
	 */
	public void addBlacklistDlg(SMSBean item){
		if(addBlackDlg==null){
			addBlackDlg = new AddBlacklistDlg(ReceiveSmsActivity.this);
			addBlackDlg.setOnAddBlackListener(addBlacklistener);
		}
		addBlackDlg.setDefaultCheck();
		mCurItem = item;
		if(!addBlackDlg.isShowing()){
			addBlackDlg.show();
		}
	}
	
	private void cancelAddBlacklistDlg(){
		if(addBlackDlg!=null&&addBlackDlg.isShowing()){
			addBlackDlg.cancel();
		}
	}
	
	private void cancelProgressDlg(){
		if(progressDlg!=null&&progressDlg.isShowing()){
			progressDlg.cancel();
		}
	}
	
	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * touch views and dialogs.
	 */
	private Handler mHandler = new Handler(){
		Context context = ReceiveSmsActivity.this;
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 100:
				if(msg.obj!=null){
					Tools.showToastMsg(context, msg.obj.toString());
					int index = msg.arg1;
				}
				break;
			case ADDBLACKLIST:
				if(msg.arg1==1){
					Tools.showToastMsg(context, getString(R.string.add_blacklist_success));
				}
				break;
			case DELETE_ALL_RECORD:
				if(msg.arg1==1){
					Tools.showToastMsg(context, getString(R.string.delete_number_record_success));
				}
				break;
			// Reached only when reportNumber returned its default message, or when reportCallData
			// returned one with this code.
			case REPORT_RESULT:
				Tools.showToastMsg(context, "举报失败,网络问题或者您没有登录!");
				break;
			case CANCEL_PROGRESSDLG:
				cancelProgressDlg();
				cancelAddBlacklistDlg();
				finish();
				break;
			}
		}
	};
	
	/**
	 * Calls reportCallData only when mCurItem is set, the network is up and a user is logged in;
	 * otherwise it returns the REPORT_RESULT message.
	 */
	private Message reportNumber(){
		Message msg = mHandler.obtainMessage(REPORT_RESULT);
		if(mCurItem!=null){
			boolean isNetOk = Tools.checkCurrentNetwork(this);
			if(isNetOk){
				if(appData.user!=null){
					String body = mCurItem.body;
					if(!Tools.strIsEmpty(body)){
						// Swaps ASCII comma, semicolon and closing square bracket for their CJK
						// forms, so the body sent carries none of these three characters.
						body = body.replaceAll(",", "，").replaceAll(";", "；").replaceAll("]", "】");
					}
					String number = mCurItem.address;
					msg = InterceptController.reportCallData(appData.user, number, body);
				}
			}
		}
		return msg;
	}
	
	/**
	 * Runs on the worker thread. arg1 becomes 1 once the add call returns. An unmatched number is
	 * stored with the name "未命名".
	 */
	private Message addBlacklist(boolean isDelete){
		Message msg = new Message();
		msg.what = ADDBLACKLIST;
		if(mCurItem!=null){
			String address = mCurItem.address;
			String displayName = PimskyController.getDisplayNameByNumber(this, address);
			boolean isKnown = displayName!=null;
			if(displayName==null){
				displayName="未命名";
			}
			BlacklistInfo item = new BlacklistInfo(-1, displayName, address, 1, 1, 0);
			InterceptController.addBlacklist(this, item);
			msg.arg1 = 1;
			if(isDelete && isKnown){
				// The contact is looked up by display name, and only when the number matched a
				// contact, so the placeholder name is never used for the lookup.
				Contacter contact = appData.getContactByDisplayName(displayName);
				if(contact!=null){
					PimskyController.deleteContact(this, contact.mId, contact.mContactid);
					appData.removeContact(contact.mContactid);
				}
			}
		}
		return msg;
	}
	
	/**
	 * Leaves arg1 at 0 when there is no message or the move throws, so mHandler shows no success
	 * toast.
	 */
	private Message deleteAllRecord(){
		Message msg = new Message();
		msg.what = DELETE_ALL_RECORD;
		if(mCurItem!=null){
			String address = mCurItem.address;
			try {
				moveRecordToInterceptDataTable(address);
				// Set only when the move completed; a failure inside it leaves the step unreported.
				msg.arg1 = 1;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return msg;
	}
	
	/**
	 * Copies every SMS, then every call log entry, for the number into the intercept table. The
	 * two loops differ only in one constructor argument: 1 for SMS rows, 2 for call log rows. The
	 * originals are deleted only after all copies and the broadcast, so a failure while copying
	 * leaves them in place. Any exception is rethrown unchecked, for deleteAllRecord to catch.
	 */
	private void moveRecordToInterceptDataTable(String number){
		try {
			List<CallLogInfo> datas = CallLogController.getSmsDataByNumber(this, number);
			if(datas!=null){
				int len = datas.size();
				for(int i=0;i<len;i++){
					CallLogInfo item = datas.get(i);
					InterceptObjInfo interceptInfo = new InterceptObjInfo(-1, item.times, number, item.data,
							null, 1, 1, 0, -1);
					InterceptController.addInterceptData(this, interceptInfo);
				}
			}
			datas = CallLogController.getCalllogByNumber(this, number);
			if(datas!=null){
				int len = datas.size();
				for(int i=0;i<len;i++){
					CallLogInfo item = datas.get(i);
					InterceptObjInfo interceptInfo = new InterceptObjInfo(-1, item.times, number, item.data,
							null, 1, 2, 0, -1);
					InterceptController.addInterceptData(this, interceptInfo);
				}
			}
			// Announces the change with id -2 before the original records are deleted.
			Intent intent = new Intent();
			intent.setAction("cn.miritix.app.pimsky.update_intercept_data");
			intent.putExtra("id", -2L);
			sendBroadcast(intent);
			CallLogController.deleteCalllogs(this, number);
			CallLogController.deleteSmsLog(this, number);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
}
