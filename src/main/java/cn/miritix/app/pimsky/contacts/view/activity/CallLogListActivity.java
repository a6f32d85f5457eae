/*
 * Hosts two swappable pages in one FrameLayout: the call-log view (mode 1) and the
 * intercepted-data list (mode 2). Each page is created on first use and then reused. Toolbar
 * buttons switch pages, toggle multi-choice, open the parent's options menu and start the message
 * screen. One broadcast receiver, registered for three actions in onCreate and unregistered in
 * onDestroy, refreshes the pages. onContextItemSelected serves the long-press menus of both lists,
 * told apart by menu group id. initToolbar must run before the first changeView, which updates
 * toolbar state.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.InterceptObjInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.WhitelistInfo;
import cn.miritix.app.pimsky.contacts.view.controller.InterceptController;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.component.ExitApplication;
import cn.miritix.component.Toolbar;
import cn.miritix.utility.Tools;

import java.util.Comparator;

public class CallLogListActivity extends Activity {
	/**
	 * Toolbar item ids; the toolbar listener matches view.getId() against them.
	 */
	public final int TOOLBAR_MENU = 0;
	public final int TOOLBAR_INTERCEPT_DATA=5;
	public final int TOOLBAR_SENDMESSAGE = 4;
	public final int TOOLBAR_MUlTICHOICE = 6;
	/**
	 * Request code checked in onActivityResult.
	 */
	private final int REQUEST_SETTING_NETWORD = 1;

	private AppData appData;

	private Toolbar mToolbar;
	CalllogsView mCalllogView;
	InterceptDatasList mInterceptList;
	/**
	 * 1 shows the call-log page and 2 shows the intercept page; the activity starts on the call
	 * log.
	 */
	private int pageMode = 1;
	private FrameLayout mContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_layout);
		appData = AppData.getInstance();
		mContainer = (FrameLayout) findViewById(R.id.container);
		initToolbar();
		changeView(this.pageMode);
		registerReceiver();

		ExitApplication.getInstance().addActivity(this);
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.addView(TOOLBAR_MENU, R.drawable.btn_menu);
		mToolbar.addView(TOOLBAR_INTERCEPT_DATA, R.drawable.intercept_icon);
		mToolbar.addView(TOOLBAR_MUlTICHOICE, R.drawable.btn_mu_select);
		mToolbar.addView(TOOLBAR_SENDMESSAGE, R.drawable.toolbar_msg_btn_style);
		mToolbar.setOnItemChangeListener(this.toolbarlistener);
	}

	/**
	 * Toggles between the two pages and returns the new mode. For example, with pageMode 1 it
	 * calls changeView(2) and returns 2.
	 */
	public int changeView() {
		this.changeView(this.pageMode == 1 ? 2 : 1);
		return this.pageMode;
	}

	public void updateInterceptView() {
		if (this.mInterceptList != null) {
			mInterceptList.setListSeen();
		}
	}

	public void updateCalllogView() {
		if (this.mCalllogView != null) {
			mCalllogView.refreshData();
		}
	}

	/**
	 * Only 1 and 2 change the display; any other value is stored in pageMode but leaves the
	 * current page and toolbar as they are.
	 */
	public void changeView(int mode) {
		this.pageMode = mode;
		switch (pageMode) {
		case 1:
			if (this.mCalllogView == null) {
				this.mCalllogView = new CalllogsView(this);
			}
			this.setContainerView(this.mCalllogView);
			this.mToolbar.setChildUnSelect(this.TOOLBAR_INTERCEPT_DATA);
			break;
		case 2:
			if (mInterceptList == null) {
				mInterceptList = new InterceptDatasList(this);
			}
			this.setContainerView(mInterceptList);
			this.mToolbar.highlightChild(this.TOOLBAR_INTERCEPT_DATA);
			break;
		}
	}

	private void setContainerView(View view) {
		// The cached page must be detached before it is added again, because Android throws
		// IllegalStateException when a view that already has a parent is added.
		if (mContainer.getChildCount() > 0) {
			mContainer.removeAllViews();
		}
		mContainer.addView(view);
	}
	
	/**
	 * All three actions go to the same receiver. A single unregisterReceiver call in onDestroy
	 * removes every filter registered for it.
	 */
	private void registerReceiver() {
		IntentFilter filter1 = new IntentFilter(
				"cn.miritix.app.pimsky.update_intercept_data");
		registerReceiver(mUpdateReceive, filter1);
		
		IntentFilter filter2 = new IntentFilter(
				"cn.miritix.app.pimsky.update_calllogfontsize");
		registerReceiver(mUpdateReceive, filter2);	
		
		IntentFilter filter3 = new IntentFilter(
				"cn.miritix.app.pimsky.update_calllogview");
		registerReceiver(mUpdateReceive, filter3);
	}

	private final BroadcastReceiver mUpdateReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String iAction = intent.getAction();
			Log.e("接收到action", "  " + iAction.toString());
			// An id of 0 or more reloads one intercepted item; -2 reloads the whole intercept
			// list. A missing extra yields -1, which skips both branches. The two call-log actions
			// below act regardless of id.
			long id = intent.getLongExtra("id", -1);
			if (id >= 0) {
				if ("cn.miritix.app.pimsky.update_intercept_data".equals(iAction)) {
					InterceptObjInfo obj = InterceptController
							.getInterceptData(CallLogListActivity.this, id);
					// The intercept page may not have been opened yet, and the item may no longer
					// exist, so either null skips the update.
					if (mInterceptList != null && obj != null) {
						mInterceptList.updateDataList(obj);
					}
				}
			} else if (id == -2) {
				if ("cn.miritix.app.pimsky.update_intercept_data".equals(iAction)
						&& mInterceptList != null) {
					mInterceptList.refreshData();
				}
			}
			
			if (iAction.equals("cn.miritix.app.pimsky.update_calllogfontsize")) {
				CallLogListActivity.this.mCalllogView.refreshData();
			}

			if (iAction.equals("cn.miritix.app.pimsky.update_calllogview")) {
				CallLogListActivity.this.mCalllogView.refreshData();
			}
		}
	};

	/**
	 * Handles toolbar taps by the item ids declared above.
	 */
	private Toolbar.IOnToolsItemChangeListener toolbarlistener = new Toolbar.IOnToolsItemChangeListener() {

		@Override
		public void OnToolsItemChange(View view) {
			int id = view.getId();
			Activity parent = null;
			switch (id) {
			case TOOLBAR_MENU:
				// getParent is non-null only when this activity is embedded in a host activity,
				// whose options menu is opened instead of this one's.
				parent = CallLogListActivity.this.getParent();
				if (parent != null) {
					parent.openOptionsMenu();
				}
				break;
			case TOOLBAR_SENDMESSAGE:
				Intent intent = new Intent(CallLogListActivity.this,
						MsgActivity.class);
				intent.setAction("no_contact");
				startActivity(intent);
				break;
			case TOOLBAR_INTERCEPT_DATA:
				// Multi-choice applies to the call log only, so its button is hidden while the
				// intercept page is showing and restored when returning.
				int noinsert = CallLogListActivity.this.changeView();
				if (noinsert == 2) {
					mToolbar.highlightChild(TOOLBAR_INTERCEPT_DATA);
					mToolbar.setChildVisiable(TOOLBAR_MUlTICHOICE, View.GONE);
				} else {
					mToolbar.setChildUnSelect(TOOLBAR_INTERCEPT_DATA);
					mToolbar.setChildVisiable(TOOLBAR_MUlTICHOICE, View.VISIBLE);
				}
				break;
			case TOOLBAR_MUlTICHOICE:
				if (mCalllogView != null) {
					// setMultiChoice returns the new multi-choice state, and the button's
					// highlight follows it.
					boolean value = mCalllogView.setMultiChoice();
					if (value) {
						mToolbar.highlightChild(TOOLBAR_MUlTICHOICE);
					} else {
						mToolbar.setChildUnSelect(TOOLBAR_MUlTICHOICE);
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SETTING_NETWORD:
			// On return from network settings, a toast is shown if there is still no connection.
			if (!Tools.checkCurrentNetwork(this)) {
				Tools.showToastMsg(this, "无法连接到网络!");
			}
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group 2 items come from the call-log list and group 10 items from the intercept list.
		// Each row's tag holds its data object, and a row without one is consumed without action.
		int groupid = item.getGroupId();
		ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if (groupid == 2) {// 通信记录菜单
			CallLogInfo selItem = (CallLogInfo) info.targetView.getTag();
			if (selItem == null)
				return true;

			switch (item.getItemId()) {
			case 1:
				Contacter contact = appData
						.getContactByDisplayName(selItem.name);
				Intent sendMsg = new Intent(CallLogListActivity.this,
						MsgActivity.class);
				// When a stored contact has this display name, the message screen gets its id and
				// the number; otherwise it starts as a message to an unknown contact with just the
				// phone number.
				if (contact != null) {// 联系人存储库中存在
					long[] sel_id = new long[1];
					sel_id[0] = contact.mContactid;
					sendMsg.putExtra("sel_contact_id", sel_id);
					sendMsg.putExtra("send_number", selItem.number);
					sendMsg.setAction("from_dial_or_record");
				} else {
					sendMsg.setAction("unknown_contact");
					sendMsg.putExtra("phone", selItem.number);
				}
				startActivity(sendMsg);
				break;
			case 2:
				PimskyController.callPhone(CallLogListActivity.this,
						selItem.number);
				break;

			case 3:// 通信记录菜单-添加至通讯录
				Intent addContact = new Intent(this, AddContactActivity.class);
				Contacter tmpcontact = appData.getContact(selItem.name);
				if (tmpcontact != null) {
					addContact.setAction("copy_contact");
					addContact.putExtra(
							"contactid",
							tmpcontact.mContactid);
				} else {
					addContact.setAction("new_contact");
				}
				addContact.putExtra("phone",
						selItem.number);

				startActivity(addContact);
				break;
			case 4:// 通信记录菜单-发送消息/查看详情
				MainActivity.mMgr.sendMessage(10,
						selItem.number);
				break;
			case 5:// 通信记录菜单-查看通信记录
				mCalllogView.seeContactCalllogs(this, selItem);
				break;
			case 6:// 删除
				mCalllogView.showAlertDialog(selItem);
				break;
			case 7:// 回复
				Intent sendMsgIntent = new Intent(CallLogListActivity.this,
						MsgActivity.class);
				sendMsgIntent.putExtra("msg_content", selItem.data);
				startActivity(sendMsgIntent);
				break;
			case 8:// 加入黑名单
				mCalllogView.addBlacklistDlg(selItem);
				break;
			case 9:// 加入白名单
				String name = selItem.name;
				// The whitelist entry is built from the row's number and name; a result above 0
				// counts as success for the toast.
				WhitelistInfo additem = new WhitelistInfo(-1, selItem.number,
						name, 0);
				long result = InterceptController.addWhitelist(this, additem);
				String str = result > 0 ? "添加成功!" : "添加失败!";
				Tools.showToastMsg(this, str);
				break;
			case 10:
				// Uses the older text ClipboardManager to copy the row's data field.
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(selItem.data);
				break;
			case 11:
				if (mCalllogView != null) {
					mCalllogView.favorteSms(selItem);
				}
				break;
			case 12:
				if (mCalllogView != null) {
					mCalllogView.replySms(selItem);
				}
				break;
			}
		} else if (groupid == 10) {// 已拦截记录菜单
			InterceptObjInfo selItem = (InterceptObjInfo) info.targetView
					.getTag();

			if (selItem == null)
				return true;

			switch (item.getItemId()) {
			case 1:// 恢复
				mInterceptList.recoverToSysDb(selItem);
				break;
			case 2:// 删除
				mInterceptList.deleteItem(selItem);
				break;
			case 3:// 通信记录菜单-回拨
				PimskyController.callPhone(CallLogListActivity.this,
						selItem.address);
				break;
			case 4:// 通信记录菜单-发送消息
				Intent startSendMsg = new Intent(CallLogListActivity.this,
						MsgActivity.class);
				startSendMsg.setAction("unknown_contact");
				startSendMsg.putExtra("phone", selItem.address);
				startActivity(startSendMsg);
				break;
			case 5:
				if (mInterceptList != null) {
					mInterceptList.deleteFromBlacklist(selItem);
				}
				break;
			case 6:// 举报
				mInterceptList.reportItem(selItem);
			}
		}
		// Every selection is reported as handled, including item ids no case matches.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While AppData is still loading, Back sends the user to the home screen instead of
		// finishing, so this activity stays alive.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (appData.isLoading) {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sorts newest first by comparing the second date with the first. For example, a record from
	 * the 5th sorts before one from the 3rd.
	 */
	public static class DateComparator implements Comparator<CallLogInfo> {
		@Override
		public int compare(CallLogInfo object1, CallLogInfo object2) {
			return object2.date.compareTo(object1.date);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the SMS content every time the screen becomes visible.
		mCalllogView.updateSMSContent();
	}

	@Override
	protected void onDestroy() {
		// Releases the call-log view's cursor and the receiver before the activity is torn down.
		mCalllogView.disposeCursor();
		unregisterReceiver(mUpdateReceive);
		super.onDestroy();
	}
}
