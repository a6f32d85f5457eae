/*
 * Runs the call-and-message blocking screen, where a toolbar switches one FrameLayout between
 * whitelist, blacklist, keyword and firewall-settings panels; each panel is built on first use and
 * kept for reuse. onCreate reads config, builds the views and toolbar, picks a tab from the
 * launching intent, registers a broadcast receiver and starts BackgroundService. Broadcasts
 * refresh only panels that already exist, and a refreshed intercept mode updates either the
 * settings panel or the header label. Picker results come back through onActivityResult, are
 * turned into BlacklistInfo or WhitelistInfo lists and go to the matching panel. Options and
 * context menus reach the panel chosen by the current toolbar selection or by the menu group id.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConstants;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.BlacklistInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.FilterWords;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;
import cn.miritix.app.pimsky.contacts.biz.bo.WhitelistInfo;
import cn.miritix.app.pimsky.contacts.biz.service.BackgroundService;
import cn.miritix.app.pimsky.contacts.common.LoginDlg;
import cn.miritix.app.pimsky.contacts.view.controller.notification.InterceptSwitch;
import cn.miritix.component.Toolbar;
import cn.miritix.utility.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InterceptMainActivity extends ActivityGroup implements
		Toolbar.IOnToolsItemChangeListener {
	/**
	 * Options-menu item ids; MENU_SORT_NUMBER and MENU_SORT_TIME both lead to sortList, and the id
	 * only records which label was shown.
	 */
	private final int MENU_DELETE_ALL_BLACKLIST = 1;
	private final int MENU_DELETE_ALL_WHITELIST = 2;
	private final int MENU_DELETE_ALL_FILTERWORDS = 3;
	private final int MENU_SORT_NUMBER = 4;
	private final int MENU_SORT_TIME = 5;
	/**
	 * Request codes checked in onActivityResult; the context-menu group ids below are matched
	 * against MenuItem.getGroupId in onContextItemSelected.
	 */
	public static final int TO_SELECT_BLACKLIST = 1;
	public static final int TO_SELECT_WHITELIST = 2;
	public static final int CONTEXT_MENU_BLACKLIST_GROUP = 1;
	public static final int CONTEXT_MENU_WHITELIST_GROUP = 2;
	public static final int CONTEXT_MENU_FILTERWORDS_GROUP = 3;
	public static final int SELECT_BLACKLIST_DATA = 10;
	/**
	 * These values are the toolbar child view ids that OnToolsItemChange and mToolbar.getSelcetId
	 * are compared against; they differ from the 1 to 3 "toolbar_index" extra that handleIntent
	 * maps.
	 */
	private final int TOOLBAR_ADD_DEL_LIST = 1;
	private final int TOOLBAR_WHILELIST = 2;
	private final int TOOLBAR_WORDS = 3;
	private final int TOOLBAR_INTER_SETTING = 4;
	public static final int REQUEST_SETTING_NETWORD = 10; // 启动链接数据网络
	public static final int REQUEST_REGISTER = 11; // 启动注册界面
	private TextView mTextTitle = null;
	private TextView mTextCount = null;
	private TextView mTextInterceptMode = null;
	private FrameLayout container;
	private BlacklistView blacklistview;
	private WhitelistView whitelistview;
	private FilterwordsView filterwordsView;
	private InterceptSetting mInterceptSetting;
	private LoginDlg mLoginDlg = null;
	private Intent serviceintent;
	private Toolbar mToolbar;
	/**
	 * Starts on the whitelist tab and is rewritten by handleIntent and OnToolsItemChange.
	 */
	private int curToolbarID = TOOLBAR_WHILELIST;

	private AppConfig config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.intercept_main_layout);
		// config must be set before initView, which reads the intercept mode through it.
		config = AppConfig.getInstance();
		initView();
		// initToolbar has to run before handleIntent, because handleIntent calls
		// mToolbar.setChildSelected.
		initToolbar();
		handleIntent(getIntent());
		// Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver();
		serviceintent = new Intent(this, BackgroundService.class);
		startService(serviceintent);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(updateList);
		super.onDestroy();
	}

	/**
	 * Panels that have not been created yet are skipped, so a broadcast only reloads data for
	 * panels the user has already opened.
	 */
	private BroadcastReceiver updateList = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.miritix.app.pimsky.update_whitelist".equals(action)) {
				if (whitelistview != null) {
					whitelistview.updateWhitelistServiceData();
				}
			} else if ("cn.miritix.app.pimsky.update_blacklist"
					.equals(action)) {
				if (blacklistview != null) {
					blacklistview.updateBlacklistServiceData();
				}
			} else if ("cn.miritix.app.pimsky.update_words".equals(action)) {
				if (filterwordsView != null) {
					filterwordsView.updatFilterwordsServiceData();
				}
			} else if ("cn.miritix.app.pimsky.update_intercept_mode"
					.equals(action)) {
				// The stored mode defaults to normal; when the settings panel exists it takes the
				// new mode, otherwise only the header label is rewritten.
				int mode = config.getAppConfigInt(InterceptMainActivity.this,
						"intercept_mode", AppConstants.INTERCEPT_MODE_NORMAL);
				if (mInterceptSetting != null) {
					mInterceptSetting.setInterceptModeView(mode);
				} else {
					changeInterceptModeName(mode);
				}
			}
		}
	};

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.miritix.app.pimsky.update_whitelist");// 白名单
		intentFilter.addAction("cn.miritix.app.pimsky.update_blacklist");// 黑名单
		intentFilter.addAction("cn.miritix.app.pimsky.update_words");// 关键字
		intentFilter.addAction("cn.miritix.app.pimsky.update_intercept_mode");// 拦截模式
		registerReceiver(updateList, intentFilter);
	}

	private void handleIntent(Intent intent) {
		// A missing extra gives -1 and falls to the whitelist tab; no index selects the blacklist
		// tab, and for example toolbar_index 2 selects TOOLBAR_WORDS (3).
		int order = intent.getIntExtra("toolbar_index", -1);
		switch (order) {
		case 1:
			curToolbarID = TOOLBAR_WHILELIST;
			break;
		case 2:
			curToolbarID = TOOLBAR_WORDS;
			break;
		case 3:
			curToolbarID = TOOLBAR_INTER_SETTING;
			break;
		default:
			curToolbarID = TOOLBAR_WHILELIST;
			break;
		}
		mToolbar.setChildSelected(curToolbarID);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused activity keeps its panels and receiver and only reselects the tab named by the
		// new intent.
		config = AppConfig.getInstance();
		handleIntent(intent);
	}

	private void initView() {
		mTextTitle = (TextView) findViewById(R.id.title);
		mTextCount = (TextView) findViewById(R.id.title_count);
		mTextInterceptMode = (TextView) findViewById(R.id.txt_intercept_mode);
		mTextTitle.setText("黑名单");
		container = (FrameLayout) findViewById(R.id.container);
		Button btn = (Button) findViewById(R.id.btn_return);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Shows the current mode in the header as soon as the views exist, before any broadcast
		// arrives.
		int mode = config.getAppConfigInt(InterceptMainActivity.this,
				"intercept_mode", AppConstants.INTERCEPT_MODE_NORMAL);
		changeInterceptModeName(mode);
	}

	/**
	 * 根据拦截模式的类型变更显示的名称
	 * 
	 * @param mode
	 *            1.拦截模式
	 * 
	 *            2.休眠模式
	 */
	public void changeInterceptModeName(int mode) {
		// The switch defaults to on; when it is off the label is "关闭" whatever the mode is.
		boolean isOpen = config.getAppConfigBoolean(
				InterceptMainActivity.this, "is_open_intercept",
				true);
		String modeName = "";
		String strFormat = "%s";
		if (isOpen) {
			// A mode other than normal or sleep leaves modeName empty, so the label is blank.
			switch (mode) {
			case AppConstants.INTERCEPT_MODE_NORMAL:
				modeName = "拦截";
				break;
			case AppConstants.INTERCEPT_MODE_SLEEP:
				modeName = "休眠";
				break;
			}
			// The time-window suffix is added only in sleep mode with auto-sleep enabled and the
			// current time inside the window, e.g. "休眠(每天 23:00 至 07:00自动休眠)".
			if (mode == AppConstants.INTERCEPT_MODE_SLEEP) {
				boolean isAutoSleep = config.getAppConfigBoolean(
						InterceptMainActivity.this,
						"intercept_auto_open_sleep", false);
				if (isAutoSleep) {
					long startTime = config.getAppConfigLong(
							InterceptMainActivity.this,
							"intercept_start_time");
					long endTime = config.getAppConfigLong(
							InterceptMainActivity.this,
							"intercept_end_time");
					long curTime = System.currentTimeMillis();
					if (Tools.checkInTime(curTime, startTime, endTime)) {
						modeName += "(" + updateTimeSpaceText(startTime,
								endTime) + "自动休眠)";
					}
				}
			}
		} else {
			modeName = "关闭";
		}
		mTextInterceptMode.setText(String.format(strFormat, modeName));
		// Each label change also refreshes the notification through InterceptSwitch, so both show
		// the same state.
		InterceptSwitch ct = InterceptSwitch.getInstance(InterceptMainActivity.this);
		ct.showNotification();
	}

	private String updateTimeSpaceText(long startTime, long endTime) {
		String strfromat = "每天 %s 至 %s";
		String resultStr = null;
		// Both times equal to -1 means no stored window, so fixed 23:00 and 07:00 text is built;
		// 23 is above 10 and prints "23:00", while 7 gets a leading zero and prints "07:00".
		if (startTime == -1 && endTime == -1) {
			int t1 = 23, t2 = 7;
			String t1Txt = null, t2Txt = null;
			t1Txt = t1 > 10 ? t1 + ":00" : "0" + t1 + ":00";
			t2Txt = t2 > 10 ? t2 + ":00" : "0" + t2 + ":00";
			resultStr = String.format(strfromat, t1Txt, t2Txt);
		} else {
			// Stored times are epoch milliseconds and only their hour and minute in the default
			// time zone are shown.
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String t1Txt = sdf.format(new Date(startTime));
			String t2Txt = sdf.format(new Date(endTime));
			resultStr = String.format(strfromat, t1Txt, t2Txt);
		}
		return resultStr;
	}

	/**
	 * Shows one panel at a time: the old one is removed, and a null view leaves the container
	 * empty.
	 */
	private void changeContainerView(View view) {
		if (container != null) {
			container.removeAllViews();
			if (view != null) {
				container.addView(view);
			}
		}
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		// Tabs are added in whitelist, blacklist, keyword, settings order, each with its toolbar
		// id as view id, and selection changes come back to OnToolsItemChange.
		mToolbar.setSelectMode(true);
		mToolbar.addViewV(TOOLBAR_WHILELIST,
				R.drawable.tab_personal_pressed, "白名单");
		mToolbar.addViewV(TOOLBAR_ADD_DEL_LIST,
				R.drawable.tab_list_blacklist, "黑名单");
		mToolbar.addViewV(TOOLBAR_WORDS,
				R.drawable.tab_filter_words, "关键字");
		mToolbar.addViewV(TOOLBAR_INTER_SETTING,
				R.drawable.tab_filter_setting, "防火墙设置");

		mToolbar.setOnItemChangeListener(this);
	}

	/**
	 * 检测网络连接情况，如果没有网络或者用户未登录则跳到相应的界面去
	 * 
	 * @return 返回true表示网络可用且用户已登录
	 */
	public boolean setUserLogin() {
		// Returns true only when a network is present and AppData has a user; otherwise it opens
		// network settings (result code REQUEST_SETTING_NETWORD) or the login dialog and returns
		// false, so callers should stop on false.
		boolean z = false;
		if (!Tools.checkCurrentNetwork(InterceptMainActivity.this)) {
			Tools.toSettingNetwork(InterceptMainActivity.this,
					REQUEST_SETTING_NETWORD, null);
		} else {
			AppData appdata = AppData.getInstance();
			if (appdata.user == null) {
				showLoginDlg(); // 显示登录dlg
			} else {
				z = true;
			}
		}
		return z;
	}

	/**
	 * 检测网络连接情况，如果没有网络则跳到相应的界面去
	 * 
	 * @return 返回网络连接情况，是否表示可用！返回true表示网络可用
	 */
	public boolean setNet() {
		// Same network check as setUserLogin without the login step.
		boolean z = false;
		if (!Tools.checkCurrentNetwork(InterceptMainActivity.this)) {
			Tools.toSettingNetwork(InterceptMainActivity.this,
					REQUEST_SETTING_NETWORD, null);
		} else {
			z = true;
		}
		return z;
	}

	public void showLoginDlg() {
		// The dialog is built once and reused; login messages carried in msg.obj are shown as a
		// toast.
		if (mLoginDlg == null) {
			mLoginDlg = new LoginDlg(InterceptMainActivity.this);
			mLoginDlg.setRequestCode(REQUEST_SETTING_NETWORD,
					REQUEST_REGISTER);
			mLoginDlg.setLoginListener(new LoginDlg.LoginListener() {
				@Override
				public void loginresult(Message msg) {
					if (msg.obj != null) {
						Tools.showToastMsg(InterceptMainActivity.this,
								msg.obj.toString());
					}
				}
			});
		}
		// Resets the dialog's fields on every show, including reuse.
		mLoginDlg.setDefaultValue();
		mLoginDlg.show();
	}

	public void updateListCount(int count) {
		// A count of zero clears the label rather than showing "(0)"; a count of 5 shows "(5)".
		if (count == 0) {
			mTextCount.setText("");
		} else {
			mTextCount.setText("(" + count + ")");
		}
	}

	@Override
	public void OnToolsItemChange(View view) {
		// For each list tab the panel is created if needed, swapped into the container and its
		// size shown; the settings tab shows no count.
		int id = view.getId();
		switch (id) {
		case TOOLBAR_ADD_DEL_LIST:
			curToolbarID = TOOLBAR_ADD_DEL_LIST;
			mTextTitle.setText("黑名单");
			if (blacklistview == null) {
				blacklistview = new BlacklistView(InterceptMainActivity.this);
			}
			changeContainerView(blacklistview);
			updateListCount(blacklistview.getListSize());
			break;
		case TOOLBAR_WHILELIST:
			curToolbarID = TOOLBAR_WHILELIST;
			mTextTitle.setText("白名单");
			if (whitelistview == null) {
				whitelistview = new WhitelistView(InterceptMainActivity.this);
			}
			changeContainerView(whitelistview);
			updateListCount(whitelistview.getListSize());
			break;
		case TOOLBAR_WORDS:
			curToolbarID = TOOLBAR_WORDS;
			mTextTitle.setText("关键字");
			if (filterwordsView == null) {
				filterwordsView = new FilterwordsView(InterceptMainActivity.this);
			}
			changeContainerView(filterwordsView);
			updateListCount(filterwordsView.getListSize());
			break;
		case TOOLBAR_INTER_SETTING:
			curToolbarID = TOOLBAR_INTER_SETTING;
			mTextTitle.setText("防火墙设置");
			if (mInterceptSetting == null) {
				mInterceptSetting = new InterceptSetting(
						InterceptMainActivity.this);
			}
			changeContainerView(mInterceptSetting);
			updateListCount(0);
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Result code 100 carries picked contact ids and result code 10 carries an encoded string
		// of number items; any other pair is ignored.
		if (requestCode == TO_SELECT_BLACKLIST && resultCode == 100) {
			long[] contactids = data.getLongArrayExtra("sel_contact_id");
			if (contactids != null) {
				// Returns null for an empty id array, which the null check below skips.
				ArrayList<BlacklistInfo> result = getBlacklistFormContactid(contactids);
				if (blacklistview != null && result != null) {
					blacklistview.updateBlackList(result);
				}
			}
		} else if (requestCode == TO_SELECT_BLACKLIST && resultCode == 10) {
			String objStr = data.getStringExtra("sel_items");
			ArrayList<BlacklistInfo> result = getBlacklistFormStr(objStr);
			if (blacklistview != null) {
				blacklistview.updateBlackList(result);
			}
		} else if (requestCode == TO_SELECT_WHITELIST && resultCode == 100) {
			long[] contactids = data.getLongArrayExtra("sel_contact_id");
			if (contactids != null) {
				ArrayList<WhitelistInfo> result = getWhitelistFormContactid(contactids);
				if (whitelistview != null && result != null) {
					whitelistview.updateWhitelist(result);
				}
			}
		} else if (requestCode == TO_SELECT_WHITELIST && resultCode == 10) {
			String objStr = data.getStringExtra("sel_items");
			ArrayList<WhitelistInfo> result = getWhitelistFromStr(objStr);
			if (whitelistview != null) {
				whitelistview.updateWhitelist(result);
			}
		}
	}

	/**
	 * Produces one entry per phone whose typeid is not -1, all sharing the contact's display name;
	 * a contact with two such phones yields two entries, and an empty id array yields null.
	 */
	private ArrayList<WhitelistInfo> getWhitelistFormContactid(long[] contactids) {
		ArrayList<WhitelistInfo> result = null;
		if (contactids != null && contactids.length != 0) {
			WhitelistInfo item = null;
			result = new ArrayList<WhitelistInfo>();
			for (int i = 0; i < contactids.length; i++) {
				Contacter contact = AppData.getInstance().getContact(
						contactids[i]);
				List<TypeMember> phones = contact.mPhoneList;
				String name = contact.mDisplayName;
				if (phones != null && phones.size() > 0) {
					int len = phones.size();
					TypeMember phone = null;
					for (int j = 0; j < len; j++) {
						phone = phones.get(j);
						if (phone.typeid != -1) {
							String address = phone.typeContent;
							// WhitelistInfo takes the number before the name, the reverse of
							// BlacklistInfo.
							item = new WhitelistInfo(-1, address, name, 0);
							result.add(item);
						}
					}
				}
			}
		}
		return result;
	}

	private ArrayList<WhitelistInfo> getWhitelistFromStr(String objStr) {
		/** 选择号码之后的回写列表 */
		String[] items = objStr.split(">");
		WhitelistInfo blacklist = null;
		ArrayList<WhitelistInfo> result = new ArrayList<WhitelistInfo>();
		for (String s : items) {
			String[] fileds = s.split("<");
			// Unescaping happens after both splits, so a name or number may contain "<" or ">"
			// written as "&lt;" or "&gt;" without breaking the item and field boundaries.
			fileds[1] = fileds[1].replaceAll("&gt;", ">");
			fileds[1] = fileds[1].replaceAll("&lt;", "<");
			fileds[2] = fileds[2].replaceAll("&gt;", ">");
			fileds[2] = fileds[2].replaceAll("&lt;", "<");
			// Number goes first here to match the WhitelistInfo argument order used in
			// getWhitelistFormContactid.
			blacklist = new WhitelistInfo(-1, fileds[2], fileds[1], 0);
			result.add(blacklist);
		}
		return result;
	}

	/**
	 * Same expansion as getWhitelistFormContactid, one blacklist entry per qualifying phone, with
	 * null returned for an empty id array.
	 */
	private ArrayList<BlacklistInfo> getBlacklistFormContactid(long[] contactids) {
		ArrayList<BlacklistInfo> result = null;
		if (contactids != null && contactids.length != 0) {
			BlacklistInfo item = null;
			result = new ArrayList<BlacklistInfo>();
			for (int i = 0; i < contactids.length; i++) {
				Contacter contact = AppData.getInstance().getContact(
						contactids[i]);
				List<TypeMember> phones = contact.mPhoneList;
				String name = contact.mDisplayName;
				if (phones != null && phones.size() > 0) {
					int len = phones.size();
					TypeMember phone = null;
					for (int j = 0; j < len; j++) {
						phone = phones.get(j);
						if (phone.typeid != -1) {
							String address = phone.typeContent;
							item = new BlacklistInfo(-1L, name, address, 1, 1, 0);
							result.add(item);
						}
					}
				}
			}
		}
		return result;
	}

	private ArrayList<BlacklistInfo> getBlacklistFormStr(String objstr) {
		/** 选择号码之后的回写列表 */
		String[] items = objstr.split(">");
		BlacklistInfo blacklist = null;
		ArrayList<BlacklistInfo> result = new ArrayList<BlacklistInfo>();
		for (String s : items) {
			String[] fileds = s.split("<");
			fileds[1] = fileds[1].replaceAll("&gt;", ">");
			fileds[1] = fileds[1].replaceAll("&lt;", "<");
			fileds[2] = fileds[2].replaceAll("&gt;", ">");
			fileds[2] = fileds[2].replaceAll("&lt;", "<");
			// BlacklistInfo takes the name before the number, so field 1 then field 2 keeps the
			// same meaning as in the whitelist parser.
			blacklist = new BlacklistInfo(-1, fileds[1], fileds[2], 1, 1, 0);
			result.add(blacklist);
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every opening from the toolbar's current selection; with no
		// selection (-1) it stays empty.
		menu.clear();
		int id = mToolbar.getSelcetId();
		if (id == -1) {
			return true;
		} else if (id == TOOLBAR_ADD_DEL_LIST) {
			menu.add(0, MENU_DELETE_ALL_BLACKLIST, 0, "清空黑名单").setIcon(
					R.drawable.ic_all_delete);
			if (blacklistview != null) {
				int menuID;
				// Both the item id and its label come from mSortType, so a value of 1 offers
				// "按号码排序" under MENU_SORT_NUMBER and any other value offers time sorting.
				if (blacklistview.mSortType == 1) {
					menuID = MENU_SORT_NUMBER;
				} else {
					menuID = MENU_SORT_TIME;
				}
				String menuStr;
				if (blacklistview.mSortType == 1) {
					menuStr = "按号码排序";
				} else {
					menuStr = "按时间排序";
				}
				menu.add(0, menuID, 0, menuStr).setIcon(
						android.R.drawable.ic_menu_sort_by_size);
			}
		} else if (id == TOOLBAR_WHILELIST) {
			menu.add(0, MENU_DELETE_ALL_WHITELIST, 0, "清空白名单").setIcon(
					R.drawable.ic_all_delete);
			if (whitelistview != null) {
				int menuID;
				if (whitelistview.mSortType == 1) {
					menuID = MENU_SORT_NUMBER;
				} else {
					menuID = MENU_SORT_TIME;
				}
				menu.add(0, menuID, 0,
						whitelistview.mSortType == 1 ? "按号码排序" : "按时间排序")
						.setIcon(android.R.drawable.ic_menu_sort_by_size);
			}
		} else if (id == TOOLBAR_WORDS) {
			// The keyword tab offers only clearing, and the settings tab adds no items.
			menu.add(0, MENU_DELETE_ALL_FILTERWORDS, 0, "清空关键字").setIcon(
					R.drawable.ic_all_delete);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case MENU_DELETE_ALL_BLACKLIST:
			blacklistview.deleteAllBalcklist();
			break;
		case MENU_DELETE_ALL_WHITELIST:
			whitelistview.deleteAllWhitelist();
			break;
		case MENU_DELETE_ALL_FILTERWORDS:
			filterwordsView.deleteAllFilterwords();
			break;
		case MENU_SORT_NUMBER:
		case MENU_SORT_TIME:
			// Both sort ids do the same thing; the panel's sortList decides the new order.
			sortList();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void sortList() {
		// Uses the toolbar's live selection rather than curToolbarID; tabs without sorting do
		// nothing.
		int id = mToolbar.getSelcetId();
		switch (id) {
		case TOOLBAR_ADD_DEL_LIST:
			if (blacklistview != null) {
				blacklistview.sortList();
			}
			break;
		case TOOLBAR_WHILELIST:
			if (whitelistview != null) {
				whitelistview.sortList();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The group id tells which panel opened the context menu, and the row's view tag holds the
		// entry; a row with no tag is passed to super unchanged.
		int groupid = item.getGroupId();
		int itemid = item.getItemId();
		if (groupid == CONTEXT_MENU_BLACKLIST_GROUP) {
			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item
					.getMenuInfo();
			BlacklistInfo selItem = (BlacklistInfo) info.targetView.getTag();
			if (selItem == null)
				return super.onContextItemSelected(item);
			// Item 1 opens the panel's edit dialog for the entry and item 2 deletes it.
			switch (itemid) {
			case 1:
				blacklistview.showAlertBlacklistDlg(selItem);
				break;
			case 2:
				blacklistview.deleteBalcklist(selItem);
			default:
				break;
			}
		} else if (groupid == CONTEXT_MENU_WHITELIST_GROUP) {
			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item
					.getMenuInfo();
			WhitelistInfo selItem = (WhitelistInfo) info.targetView.getTag();
			if (selItem == null)
				return super.onContextItemSelected(item);
			switch (itemid) {
			case 1:
				whitelistview.showAlertWhitelistDlg(selItem);
				break;
			case 2:
				whitelistview.deleteWhitelist(selItem);
			default:
				break;
			}
		} else if (groupid == CONTEXT_MENU_FILTERWORDS_GROUP) {
			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item
					.getMenuInfo();
			FilterWords selItem = (FilterWords) info.targetView.getTag();
			if (selItem == null)
				return super.onContextItemSelected(item);
			switch (itemid) {
			case 1:
				filterwordsView.showAlertFilterwordsDlg(selItem);
				break;
			case 2:
				filterwordsView.deleteFilterwords(selItem);
			default:
				break;
			}
		}
		// Every handled path still returns the superclass result.
		return super.onContextItemSelected(item);
	}
}
