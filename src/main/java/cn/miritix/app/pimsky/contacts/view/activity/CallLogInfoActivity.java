/*
 * Shows one person's combined call and SMS history as a list, with a send-message box, a filter
 * dialog and per-entry actions. Loading runs on a ThreadPoolMgr worker: it reads the switches and
 * ranges in config.mPersonFilterLog, fills mTmpResult with call-log and SMS entries sorted by
 * date, and posts what 0 to mHandler. On the UI thread, mHandler merges those entries into
 * mResult, the list the adapter shows. The SMS query cursor stays open with mSmsChangeObserver
 * registered, so SMS changes trigger a reload until onDestroy closes it. Delete and report work
 * also runs off the UI thread and reports back through mHandler.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.common.LoginDlg;
import cn.miritix.app.pimsky.contacts.view.controller.CallLogController;
import cn.miritix.app.pimsky.contacts.view.controller.InterceptController;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.app.pimsky.contacts.view.controller.adapter.CallLogInfoAdapter;
import cn.miritix.app.pimsky.contacts.view.controller.customview.CalllogInfoFilter;
import cn.miritix.component.ExitApplication;
import cn.miritix.component.PopupDialog;
import cn.miritix.component.PromptDialog;
import cn.miritix.component.Toolbar;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CallLogInfoActivity extends Activity {

	private static final String TAG = "CallLogInfoActivity";

	/**
	 * Resolved in handleIntent from the "id" extra. It stays null when no id was passed or neither
	 * lookup finds the contact, and the nickname option and the message editor then treat the
	 * person as unknown.
	 */
	private Contacter contacter = null;

	private AppConfig config;
	private AppData appData;
	private String mName;
	private String mNumber;
	private boolean mIsContact;
	private long mContactId;
	private ListView mListView;
	/**
	 * The list bound to listAdapter. Only the UI thread changes it: handler case 0 refills it, and
	 * the delete paths empty it or drop single items.
	 */
	public ArrayList<CallLogInfo> mResult;
	/**
	 * Written by the loading worker and read by handler case 0. It may become null when
	 * getCallLogs returns null.
	 */
	private ArrayList<CallLogInfo> mTmpResult;
	private Dialog mFilterDialog;
	private CalllogInfoFilter mFilterView;
	/**
	 * The cursor that currently carries mSmsChangeObserver. Each SMS load swaps in a new one after
	 * closing the old one, and onDestroy closes the last one.
	 */
	private Cursor mSmsCursor;

	/**
	 * Request codes handed to LoginDlg and Tools.toSettingNetwork when login or network settings
	 * screens are opened.
	 */
	private final int REQUEST_SETTING_NETWORD = 1;
	private final int REQUEST_REGISTER = 2;

	/**
	 * Used as view ids by Toolbar.addView and matched against newItem.getId() in mToolbarListener,
	 * so each value must stay unique.
	 */
	private final int TOOLBAR_ADD_CONTACT = 0;
	private final int TOOLBAR_DELETE_RECORD = 2;
	private final int TOOLBAR_UPDATE_CONTACT = 1;
	/**
	 * Context-menu ids count up from Menu.FIRST. With Menu.FIRST = 1, the ids run 1 through 6 for
	 * send message through delete, and report is 6 + 2 = 8.
	 */
	public final int MENU_SEND_MESSAGE = Menu.FIRST;
	public final int MENU_CALLBACK = MENU_SEND_MESSAGE + 1;
	public final int MENU_ADDCONTACT = MENU_CALLBACK + 1;
	public final int MENU_UPDATE_CONTACT = MENU_ADDCONTACT + 1;
	public final int MENU_SEND_MESSAGE_CONTENT = MENU_UPDATE_CONTACT + 1;
	public final int MENU_DELETE_RECORD = MENU_SEND_MESSAGE_CONTENT + 1;
	public final int MENU_REPORT_RECORD = MENU_DELETE_RECORD + 2;
	private Toolbar mToolbar;
	private CallLogInfoAdapter listAdapter;
	private PopupDialog mOptionDlg;
	private View mOptionView;
	private Button mBtnSend;
	private Button mBtnOption;
	private EditText mTxtContent;
	// 1: 带工具栏的记录模式, 2: 从联系人界面进入
	private int mMode = 1;
	/**
	 * Busy flag: while true, asyncGetContactLogInfo returns at once and the filter button is
	 * ignored.
	 */
	private boolean isRuning;
	/**
	 * Numbers pulled from the tapped SMS body. msgCallListener indexes into it with the picked
	 * position.
	 */
	private String[] mMessageItems;

	/**
	 * Calls the number picked in the selector, but only when the index is within mMessageItems.
	 */
	private DialogInterface.OnClickListener msgCallListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (mMessageItems != null) {
				int len = mMessageItems.length;
				if (len > 0 && which >= 0 && which < len) {
					String number = mMessageItems[which];
					PimskyController.callPhone(CallLogInfoActivity.this, number);
				}
			}
		}
	};

	/**
	 * Only SMS rows (type 1) react to a tap. Numbers found in the message body are offered in a
	 * selector for calling, and nothing is shown when none are found.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowID) {
			CallLogInfo selItem = (CallLogInfo) view.getTag();
			if (selItem != null) {
				if (selItem.type == 1) { // 短信消息
					String content = selItem.data;
					mMessageItems = CallLogController.getSmsBodyNumber(content);
					if (mMessageItems != null) {
						Tools.createDialogSelecter(
								CallLogInfoActivity.this,
								CallLogInfoActivity.this
										.getString(R.string.select_option),
								msgCallListener, mMessageItems).show();
					}
				}
			}
		}
	};

	private Toolbar.IOnToolsItemChangeListener mToolbarListener = new Toolbar.IOnToolsItemChangeListener() {
		public void OnToolsItemChange(View newItem) {
			int id = newItem.getId();
			switch (id) {
			case TOOLBAR_ADD_CONTACT:
				Intent addContact = new Intent(CallLogInfoActivity.this,
						AddContactActivity.class);
				// Looks up an existing contact by the display name. A match opens the editor in
				// "copy_contact" mode with its id; otherwise "new_contact" is used. The number is
				// passed either way.
				Contacter tmpcontact = appData.getContact(mName);
				if(tmpcontact != null){
					addContact.setAction("copy_contact");
					addContact.putExtra("contactid", tmpcontact.mContactid);
				}else{
					addContact.setAction("new_contact");
				}
				addContact.putExtra("phone", mNumber);
				startActivity(addContact);
				break;
			case TOOLBAR_UPDATE_CONTACT: // 显示联系人
				// Sends the number to MainActivity.mMgr with what 10, then closes this screen. The
				// send is skipped when mMgr is null.
				if (MainActivity.mMgr != null) {
					MainActivity.mMgr.sendMessage(10, mNumber);
				}
				finish();
				break;
			case TOOLBAR_DELETE_RECORD: // 删除所有记录
				showAlertDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on a main-thread Handler. A change reloads without a progress dialog and is dropped if
	 * a load is already running.
	 */
	private ContentObserver mSmsChangeObserver = new ContentObserver(
			new Handler()) {
		public boolean deliverSelfNotifications() {
			return true;
		}

		public void onChange(boolean selfChange) {
			asyncGetContactLogInfo(false);
		}
	};

	/**
	 * Confirm saves the filter string through config, reloads with a progress dialog and closes
	 * the dialog. Cancel only closes it.
	 */
	private View.OnClickListener mFilterClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_sure:
				// 保存过滤结果，刷新数据
				String resultStr = mFilterView.getString();
				config.savePersonFilter(CallLogInfoActivity.this, resultStr);
				asyncGetContactLogInfo(true);
				cancelFilterDialog();
				break;
			case R.id.btn_cancel:
				cancelFilterDialog();
				break;
			}
		}
	};

	private void cancelFilterDialog() {
		if (mFilterDialog != null && mFilterDialog.isShowing()) {
			mFilterDialog.cancel();
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A load has finished. mResult is emptied and the adapter notified before
			// CallLogController.sortCallLogs merges mTmpResult in. The list then jumps to the last
			// row; entries were sorted oldest first, so that row is the newest. Clearing isRuning
			// allows the next load.
			case 0:
				if (progressDlg != null) {
					cancelProgressDlg();
				}
				if (mResult != null && mResult.size() > 0) {
					mResult.clear();
					listAdapter.notifyDataSetChanged();
				}
				if (mTmpResult != null) {
					CallLogController.sortCallLogs(mResult, mTmpResult); // 把数据加入原数据，排序
				}
				if (mResult != null) {
					listAdapter.notifyDataSetChanged();
					int position = mResult.size() - 1;
					mListView.setSelectionFromTop(position, 0);
				}
				isRuning = false;
				break;
			// Posted after deleteCallLogList succeeds. The shown list is emptied and
			// appData.isChangeLately is set, the same flag a single-item delete sets.
			case 3: // 删除所有记录
				if (progressDlg != null) {
					cancelProgressDlg();
				}
				if (mResult != null && mResult.size() > 0) {
					mResult.clear();
					listAdapter.notifyDataSetChanged();
				}
				Tools.showToastMsg(CallLogInfoActivity.this,
						getString(R.string.favorite_success));
				appData.isChangeLately = true;
				break;
			// Dismisses the progress dialog and toasts any text carried in obj.
			case 100:
				cancelProgressDlg();
				if (msg.obj != null) {
					Tools.showToastMsg(CallLogInfoActivity.this, msg.obj
							.toString());
					int result = msg.arg1;
				}
				break;
			default:
				break;
			}
		}
	};
	private LoginDlg mLoginDlg = null;
	private ProgressDialog progressDlg = null;

	/**
	 * Deletes one entry after confirmation. Its position in mResult is found first, and
	 * deleteCallLogItem gets both the index and the item. The adapter is refreshed and the shared
	 * change flag set only when it returns true.
	 */
	private void showAlertDialog(final CallLogInfo selItem) {
		final PromptDialog dialog = new PromptDialog(this);
		dialog.setIcon(R.drawable.toolbar_delete_normal);
		dialog.setTitle(getString(R.string.app_delete_prompt));
		dialog.setMessage(R.string.delete_record);
		dialog.setSureListener(new View.OnClickListener() {

			public void onClick(View v) {
				int index = CallLogController.getCallLogListIndex(selItem,
						mResult);
				if (CallLogController.deleteCallLogItem(CallLogInfoActivity.this,
						index, mResult, selItem)) {
					listAdapter.notifyDataSetChanged();
					appData.isChangeLately = true;
				}
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Deletes every shown entry after confirmation, doing nothing when the list is empty. The
	 * deletion runs on a pool thread. Success posts what 3; failure only dismisses the progress
	 * dialog through a post to the UI thread.
	 */
	private void showAlertDialog() {
		if (mResult == null || mResult.size() == 0) {
			return;
		}
		final PromptDialog dialog = new PromptDialog(this);
		dialog.setIcon(R.drawable.toolbar_delete_normal);
		dialog.setTitle(getString(R.string.app_delete_prompt));
		dialog.setMessage(getString(R.string.delete_all, mName));
		dialog.setSureListener(new View.OnClickListener() {

			public void onClick(View v) {
				progressDlg = ProgressDialog.show(CallLogInfoActivity.this,
						"删除", "正在删除所有记录,请稍候...", true);
				ThreadPoolMgr.getInstance().execute(new Runnable() {
					public void run() {
						if (CallLogController.deleteCallLogList(
								CallLogInfoActivity.this, mResult)) {
							Message msg = mHandler.obtainMessage(3);
							msg.sendToTarget();
						} else {
							mHandler.post(new Runnable() {
								public void run() {
									cancelProgressDlg();
								}
							});
						}
					}
				});
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Builds the login dialog once and reuses it, resetting its fields with setDefaultValue before
	 * each showing.
	 */
	private void showLoginDlg() {
		Tools.showToastMsg(CallLogInfoActivity.this, "请先登录!");
		if (mLoginDlg == null) {
			mLoginDlg = new LoginDlg(CallLogInfoActivity.this);
			mLoginDlg.setRequestCode(REQUEST_SETTING_NETWORD, REQUEST_REGISTER);
			mLoginDlg.setLoginListener(new LoginDlg.LoginListener() {

				@Override
				public void loginresult(Message msg) {
					if (msg.obj != null) {
						Tools.showToastMsg(CallLogInfoActivity.this, msg.obj
								.toString());
					}
					int result = msg.arg1;
				}
			});
		}
		mLoginDlg.setDefaultValue();
		mLoginDlg.show();
	}

	/**
	 * Confirms, then uploads a report for one entry on a new thread. The number must pass
	 * Tools.isMobileNO first, or nothing is sent. Only SMS entries carry a body, and the message
	 * returned by reportCallData is forwarded to mHandler.
	 */
	private void isReportData(final CallLogInfo selItem) {
		final PromptDialog dialog = new PromptDialog(this);
		dialog.setTitle("举报");
		dialog.setMessage("确定举报该记录?");
		dialog.setSureListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!Tools.isMobileNO(selItem.number)) {
					Tools.showToastMsg(CallLogInfoActivity.this, "电话号码不规范!");
					return;
				}
				progressDlg = ProgressDialog.show(CallLogInfoActivity.this, "举报",
						"正在上传信息到服务端,请稍候...", true);
				new Thread() {
					public void run() {
						String body = null;
						if (selItem.type == 1) {
							body = selItem.data;
							if (!Tools.strIsEmpty(body)) {
								// Replaces ASCII comma, semicolon and closing bracket with their
								// full-width forms, so the uploaded body contains none of those
								// three characters.
								body = body.replaceAll(",", "，")
										.replaceAll(";", "；")
										.replaceAll("]", "】");
							}
						}
						Message msg = InterceptController.reportCallData(
								appData.user, selItem.number, body);
						mHandler.sendMessage(msg);
					}
				}.start();
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * No-op when no progress dialog exists or it is already dismissed.
	 */
	private void cancelProgressDlg() {
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.cancel();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		config = AppConfig.getInstance();
		appData = AppData.getInstance();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calllog_info_view);
		mResult = new ArrayList<CallLogInfo>();
		mTmpResult = new ArrayList<CallLogInfo>();
		// 获取intent导入的数据
		handleIntent(getIntent());
		initView();
		config.getPersonFilter(this); // 读取过滤条件
		asyncGetContactLogInfo(true);
		
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * Reads name, phone, contact flag and id from the intent, where an id of -1 means no contact.
	 * The contact is looked up in AppData first and then through PimskyController. The
	 * "from_contact_view" action selects mode 2.
	 */
	private void handleIntent(Intent intent) {
		if (intent != null) {
			mName = intent.getStringExtra("name");
			mNumber = intent.getStringExtra("phone");
			mIsContact = intent.getBooleanExtra("iscontact", false);
			mContactId = intent.getLongExtra("id", -1);
			if (mContactId != -1) {
				contacter = appData.getContact(mContactId);
				if (contacter == null) {
					contacter = PimskyController.getContactByContactID(this,
							mContactId);
				}
			}
			String action = intent.getAction();
			if ("from_contact_view".equals(action)) {
				mMode = 2;
			}
			TextView txt = (TextView) this.findViewById(R.id.contact_info);
			txt.setText(mName);
		}
	}

	/**
	 * Sending needs non-empty text and a number accepted by PhoneNumberUtils.isGlobalPhoneNumber.
	 * After handing the message to config, the box is cleared and the list reloaded. Any exception
	 * becomes a send-failure toast.
	 */
	private void setSendMsgListener() {
		mTxtContent = (EditText) this.findViewById(R.id.edit_content);
		mBtnSend = (Button) this.findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					String content = mTxtContent.getText().toString();
					if (Tools.strIsEmpty(content)) {
						Tools.showToastMsg(CallLogInfoActivity.this,
								getString(R.string.send_msg_must_value));
					} else {
						// 加入电话号码有效性检测
						if (!PhoneNumberUtils.isGlobalPhoneNumber(mNumber)) {
							Tools.showToastMsg(CallLogInfoActivity.this,
									getString(R.string.illegality_number));
						} else {
							config.startSendMessage(CallLogInfoActivity.this,
									content, mNumber);
							mTxtContent.setText("");
							// 重新加载本页信息
							asyncGetContactLogInfo(true);
						}
					}
				} catch (Exception ex) {
					Log.e(TAG,
							"setSendMsgListener ==> setOnClickListener == > onClick");
					Tools.showToastMsg(getApplicationContext(),
							getString(R.string.send_msg_fail));
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Mode 2 records a contact visit through updateContactTimes and pins the input bar to the
	 * bottom. Mode 1 shows the toolbar with three buttons. Both modes register the list for
	 * long-press context menus.
	 */
	private void initView() {
		mResult = new ArrayList<CallLogInfo>();
		listAdapter = new CallLogInfoAdapter(this, -1, mResult);
		mListView = (ListView) this.findViewById(R.id.calllog_listview);
		mListView.setDividerHeight(0);
		if (mMode == 2) { // 联系人模式
			CallLogController.updateContactTimes(this, mName, mContactId);
			View inputLayout = this.findViewById(R.id.simple_send_msg);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			inputLayout.setLayoutParams(lp);
		} else if (mMode == 1) {
			mToolbar = (Toolbar) this.findViewById(R.id.calllog_toolbar);
			mToolbar.setVisibility(View.VISIBLE);
			mToolbar.addView(TOOLBAR_ADD_CONTACT,
					R.drawable.toolbar_add_contact_normal);
			mToolbar.addView(TOOLBAR_UPDATE_CONTACT,
					R.drawable.edit_contact);
			mToolbar.addView(TOOLBAR_DELETE_RECORD,
					R.drawable.toolbar_delete_normal);
			mToolbar.setOnItemChangeListener(mToolbarListener);
		}
		setSendMsgListener();
		mListView.setAdapter(listAdapter);
		mListView.setOnItemClickListener(onItemClickListener);
		this.registerForContextMenu(mListView);
		
		ImageButton setBtn = (ImageButton) this
				.findViewById(R.id.btn_setting);
		setBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Ignored during a load, since confirming a filter starts another load. The dialog
				// is built on first use, then refilled from the current config each time it opens.
				if (isRuning) {
					return;
				}
				if (mFilterDialog == null) {
					mFilterDialog = new Dialog(CallLogInfoActivity.this);
					mFilterView = new CalllogInfoFilter(
							CallLogInfoActivity.this);
					mFilterDialog.setContentView(mFilterView.getView());
					mFilterDialog.setTitle(getString(R.string.app_filter));
					mFilterView.setSureClickListener(mFilterClickListener);
					mFilterView.setCancelListener(mFilterClickListener);
				}
				mFilterView.setDefaultValue(config.mPersonFilterLog);
				if (!mFilterDialog.isShowing()) {
					mFilterDialog.show();
				}
			}
		});
		mBtnOption = (Button) this.findViewById(R.id.btn_option);
		mBtnOption.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showOptionDlg();
			}
		});
	}

	/**
	 * The popup is anchored to the option button and built once. The nickname entry is hidden for
	 * non-contacts. The vertical offset is the toolbar height, or 0 in mode 2 where mToolbar is
	 * never set.
	 */
	private void showOptionDlg() {
		if (mOptionDlg == null) {
			mOptionView = LayoutInflater.from(this).inflate(
					R.layout.send_msg_option, null);
			mOptionDlg = new PopupDialog(mBtnOption, false, mOptionView);
			View layout = mOptionView.findViewById(R.id.edit_msg);
			layout.setOnClickListener(optionItemClickListener);
			layout = mOptionView.findViewById(R.id.insert_nickname);
			if (!mIsContact) {
				layout.setVisibility(View.GONE);
			} else {
				layout.setOnClickListener(optionItemClickListener);
			}
			layout = mOptionView.findViewById(R.id.insert_sign);
			layout.setOnClickListener(optionItemClickListener);
			layout = mOptionView.findViewById(R.id.insert_card);
			layout.setOnClickListener(optionItemClickListener);
		}
		int offsetY = 0;
		if (mToolbar != null) {
			offsetY = mToolbar.getHeight();
		}
		mOptionDlg.showByAnchor(ViewGroup.LayoutParams.WRAP_CONTENT, offsetY);
	}

	private View.OnClickListener optionItemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.edit_msg: // 编辑彩信
				toEditMsgView();
				mOptionDlg.cancel();
				break;
			case R.id.insert_nickname: // 插入昵称
				// Does nothing visible when no contact was resolved, and toasts when the contact
				// has no nickname.
				if (contacter != null) {
					if (contacter.mNickname != null) {
						insertContent(contacter.mNickname);
					} else {
						Tools.showToastMsg(CallLogInfoActivity.this, "昵称为空!");
					}
				}
				mOptionDlg.cancel();
				break;
			case R.id.insert_sign: // 插入签名
				String sign = config.getMasterSign(CallLogInfoActivity.this);
				if (sign == null || "".equals(sign)) {
					Tools.showToastMsg(CallLogInfoActivity.this, "签名为空!");
					mOptionDlg.cancel();
				} else {
					insertContent(sign);
					mOptionDlg.cancel();
				}
				break;
			case R.id.insert_card: // 发送我的名片
				// 转到发送名片
				long[] ids = { mContactId };
				Intent sendMaster = new Intent(CallLogInfoActivity.this,
						MasterActivity.class);
				sendMaster.setAction("action_send_master_info");
				sendMaster.putExtra("senders", ids);
				sendMaster.putExtra("phone", mNumber);
				startActivity(sendMaster);
				break;
			}
		}
	};

	/**
	 * Passes the draft text only when it is non-empty. A resolved contact is targeted by id;
	 * otherwise the editor gets "unknown_contact" and the raw number.
	 */
	private void toEditMsgView() {
		Intent intent = new Intent(this, MsgActivity.class);
		String content = mTxtContent.getText().toString();
		if (content != null && !"".equals(content)) {
			intent.putExtra("msg_content", content);
		}
		if (contacter != null) {
			long[] sel_id = { contacter.mContactid };
			intent.putExtra("sel_contact_id", sel_id);
		} else {
			intent.setAction("unknown_contact");
			intent.putExtra("phone", mNumber);
		}
		startActivity(intent);
	}

	/**
	 * Splices text in at the selection start and moves the cursor just past it. For example, with
	 * "abcd", cursor 2 and content "XY", the result is "abXYcd" with the cursor at 4.
	 */
	private void insertContent(String content) {
		Editable editable = mTxtContent.getText();
		String srcContent = editable.toString();
		int cur = mTxtContent.getSelectionStart();
		String start = srcContent.substring(0, cur);
		String end = srcContent.substring(cur);
		srcContent = start + content + end;
		mTxtContent.setText(srcContent);
		mTxtContent.setSelection(content.length() + cur);
	}

	/**
	 * Orders entries by date, oldest first. Handler case 0 relies on this to put the newest entry
	 * last.
	 */
	public static class DateComparator implements Comparator<CallLogInfo> {
		@Override
		public int compare(CallLogInfo object1, CallLogInfo object2) {
			return object1.date.compareTo(object2.date);
		}
	}

	/**
	 * Starts a background reload, showing a cancelable progress dialog only when showDlg is true.
	 */
	private void asyncGetContactLogInfo(final boolean showDlg) {
		if(isRuning){
			return;
		}
		isRuning = true;
		if (showDlg) {
			progressDlg = ProgressDialog.show(this, "加载", "加载数据中,请稍候...");
			progressDlg.setCancelable(true);
		}
		
		ThreadPoolMgr.getInstance().execute(new Runnable() {
			public void run() {
				// The busy flag is raised on the UI thread before this worker is queued and lowered
				// only by the handler's case 0, so while a load is in flight, further reload
				// requests and the filter button are ignored.
				// mTmpResult is cleared rather than replaced, so when call logs are switched off
				// the SMS results below are appended to an empty list instead of to stale data.
				if (mTmpResult != null && mTmpResult.size() > 0) {
					mTmpResult.clear();
				}
				// 过滤条件: [0] 通话记录开关, [4] 短信开关
				if(config.mPersonFilterLog[0]==1){
					// Replaces the buffer with a new list, which may be null. The SMS branch below
					// handles null by assigning its own result.
					mTmpResult = getCallLogs();
				}
				if(config.mPersonFilterLog[4]==1){
					if(mTmpResult == null){
						mTmpResult = getSmsCallLogs();
					}else{
						ArrayList<CallLogInfo> tmpData = getSmsCallLogs();
						if(tmpData != null){
							mTmpResult.addAll(tmpData);
						}
					}
				}
				if (mTmpResult != null) {
					Collections.sort(mTmpResult, new DateComparator());
				}

				Message msg = mHandler.obtainMessage(0);
				msg.sendToTarget();
			}
		});
	}

	/**
	 * Queries SMS by contact name or by number, using filter slots 5 and 6, and converts the rows
	 * to entries. A successful query's cursor is adopted into mSmsCursor. Any exception yields
	 * null.
	 */
	private ArrayList<CallLogInfo> getSmsCallLogs() {
		ArrayList<CallLogInfo> result = null;
		Cursor smsLogs = null;
		try {
			if (mIsContact) {
				smsLogs = CallLogController.getSmsLogByName(this,
						config.mPersonFilterLog[5],
						config.mPersonFilterLog[6], mName);
			} else {
				smsLogs = CallLogController.getSmsLogByNumber(this,
						config.mPersonFilterLog[5],
						config.mPersonFilterLog[6],
						mNumber);
			}
			if (smsLogs != null) {
				result = CallLogController.getSmsLogList(this, smsLogs, mName,
						mIsContact, true);
				if (mSmsCursor != null) {
					mSmsCursor.unregisterContentObserver(mSmsChangeObserver);
					mSmsCursor.close();
				}
				mSmsCursor = smsLogs;
				mSmsCursor.registerContentObserver(mSmsChangeObserver);
				// 游标需保持打开以接收短信变化通知，由 mSmsCursor 负责关闭
				smsLogs = null;
			}
		} catch (Exception ex) {
			result = null;
		} finally {
			// Closes the cursor only when it was not handed to mSmsCursor, for example when
			// getSmsLogList threw before the handoff.
			if (smsLogs != null) {
				try {
					smsLogs.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * Matches call-log rows on the cached name for contacts and on the number otherwise, passing
	 * filter slots 1 to 3.
	 */
	private ArrayList<CallLogInfo> getCallLogs() {
		Cursor callLogCursor;
		if (mIsContact) {
			callLogCursor = CallLogController.getAllCallLogCursor(this,
					config.mPersonFilterLog[1],
					config.mPersonFilterLog[2],
					config.mPersonFilterLog[3],
					0, -1, CallLog.Calls.CACHED_NAME, mName);
		} else {
			callLogCursor = CallLogController.getAllCallLogCursor(this,
					config.mPersonFilterLog[1],
					config.mPersonFilterLog[2],
					config.mPersonFilterLog[3],
					0, -1, CallLog.Calls.NUMBER, mNumber);
		}
		return CallLogController.getCallLogList(this, callLogCursor, mName,
				mIsContact, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mResult != null && mResult.size() > 0) {
			mResult.clear();
		}
		if (mSmsCursor != null) {
			mSmsCursor.unregisterContentObserver(mSmsChangeObserver);
			mSmsCursor.close();
		}
		cancelFilterDialog();
		
		ExitApplication.getInstance().removeActivity(this);
	}

	/**
	 * The pressed row's CallLogInfo comes from its view tag. "Send content" appears only for SMS
	 * rows, and the add and update entries only for numbers that are not contacts.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		CallLogInfo selItem = (CallLogInfo) info.targetView.getTag();
		if (selItem != null) {
			menu.setHeaderTitle(selItem.name);
			menu.add(0, MENU_CALLBACK, 0, getString(R.string.calllbacknumber,
					selItem.number));
			menu.add(0, MENU_SEND_MESSAGE, 0, getString(R.string.menu_send_message));
			if (selItem.type == 1) {
				menu.add(0, MENU_SEND_MESSAGE_CONTENT, 0, getString(R.string.menu_send_message_content));
			}
			if (!selItem.isContact) {
				menu.add(0, MENU_ADDCONTACT, 0, getString(R.string.to_add_new_contact));
				menu.add(0, MENU_UPDATE_CONTACT, 0, getString(R.string.contact_update));
			}
			menu.add(0, MENU_REPORT_RECORD, 0, getString(R.string.menu_report_record));
			menu.add(0, MENU_DELETE_RECORD, 0, getString(R.string.delete));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		CallLogInfo selItem = (CallLogInfo) info.targetView.getTag();
		if (selItem != null) {
			switch (item.getItemId()) {
			case MENU_SEND_MESSAGE:
				// 发送短信
				Contacter contact = appData.getContactByDisplayName(selItem.name);
				Intent sendMsg = new Intent(this,MsgActivity.class);
				if(contact != null){
					long[] sel_id = {contact.mContactid};
					sendMsg.putExtra("sel_contact_id", sel_id);
				}else{
					sendMsg.setAction("unknown_contact");
					sendMsg.putExtra("phone", selItem.number);
				}
				startActivity(sendMsg);
				break;
			case MENU_CALLBACK:
				PimskyController.callPhone(this, selItem.number);
				break;
			case MENU_ADDCONTACT: // 添加联系人
				Intent addContact = new Intent(this,
						AddContactActivity.class);
				Contacter tmpcontact = appData.getContact(selItem.name);
				if(tmpcontact != null){
					addContact.setAction("copy_contact");
					addContact.putExtra("contactid", tmpcontact.mContactid);
				}else{
					addContact.setAction("new_contact");
				}
				addContact.putExtra("phone", selItem.number);
				startActivity(addContact);
				break;
			case MENU_DELETE_RECORD: // 删除单个记录
				showAlertDialog(selItem);
				break;
			case MENU_UPDATE_CONTACT:
				if (MainActivity.mMgr != null) {
					MainActivity.mMgr.sendMessage(10, selItem.number);
				}
				finish();
				break;
			case MENU_SEND_MESSAGE_CONTENT:
				Intent sendMsgIntent = new Intent(this, MsgActivity.class);
				sendMsgIntent.putExtra("msg_content", selItem.data);
				startActivity(sendMsgIntent);
				break;
			case MENU_REPORT_RECORD: // 举报记录
				// Reporting needs a network connection and a logged-in user, checked in that
				// order, before the confirmation dialog appears.
				if (!Tools.checkCurrentNetwork(this)) {
					Tools.toSettingNetwork(this, REQUEST_SETTING_NETWORD, null);
					return true;
				}
				if (appData.user == null) { // 如果未登陆
					showLoginDlg();
					return true;
				}
				isReportData(selItem);
				break;
			}
		}
		return true;
	}
}
