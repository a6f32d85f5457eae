/*
 * Shows a settings screen whose rows open pickers, seek-bar dialogs, toggles or other activities,
 * and writes each choice through the shared AppConfig singleton as soon as it is made. onCreate
 * copies a few config values into fields, builds the label arrays, then calls initView to find
 * rows and attach listeners and setDefualt to fill each row's prompt text and toggle state. Every
 * row click goes through layoutClickListener, and every toggle change goes through
 * onCheckChangeListener, which persists the flag. When the back key is pressed, the copies taken
 * in onCreate are compared with the config to report font-size and view-mode changes to the
 * caller.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.view.controller.customview.ContactCategory;
import cn.miritix.component.ExitApplication;
import cn.miritix.component.SeekbarDialog;
import cn.miritix.utility.Tools;

public class SettingActivity extends Activity {

	public static final String TAG = "SettingActivity";
	/**
	 * Used as the result code in onKeyDown when the back key is pressed.
	 */
	public static final int EDIT_SETTING = 1;
	/**
	 * Set once in onCreate from AppConfig.getInstance(); every read and write of settings in this
	 * screen goes through it.
	 */
	private AppConfig config;
	/** 是否修改了显示模式 */
	private boolean updateViewMode = false;
	
	/** 字体大小被修改 */
	private boolean updateFontsize = false;

	// 获取配置选项
	private View setFontSizeLayout;// 字体大小
	private View autoLoginLayout; // 开机自动登录
	private View contactsVieLayout; // 通讯录显示排列
	private View contactsSortLayout; // 通讯录显示排序方式
	private View sendMsgLayout;// 短信发送间隔

	/** 是否自动接收短信 */
	private View autoReceiveMsg;
	/** 是否短信自动分段 */
	private View autoDivisionMsg;
	/** 设置标签树分类方式 */
	private View setContactsTreeLayout;
	/** 设置默认选项卡位置 */
	private View setStartTabIndex;
	/** 设置IP拨号前缀 */
	private View setIpTabIndex;

	/**
	 * Built on first use in showSetIpDlg and reused afterwards, so the edit field keeps whatever
	 * text it had when the dialog was last closed.
	 */
	private Dialog mIpSetDialog;

	/**
	 * Both are created lazily and reused; their confirm listeners read the value back with
	 * getValue and store it.
	 */
	private SeekbarDialog mFontSizeDlg, msgSpaceDlg;

	private Dialog mCategoryDialog; // 显示排列分类设置

	private ContactCategory mCategoryView; // 显示排列分类设置

	/** 联系人显示排列方式 */
	private AlertDialog mContactsViewDlg;

	/** 联系人显示排序方式 */
	private AlertDialog mContactsSortDlg;

	/** 当前联系人显示排列方式 */
	private int viewContactMode;

	/** 当前联系人显示排序方式 */
	private int viewContactSortMode;

	/** 字体大小 */
	private int fontSize;

	/** 发送短信间隔 */
	private int sendMsgSpace;

	/**
	 * Category names indexed by the numbers in a comma-separated sort string; filled in initView
	 * and read by updateTreePrompt, so initView must run before any prompt update.
	 */
	String[] categorys = null;
	/**
	 * Index order matters: the position picked in showSelectStartTabIndexDlg is stored as
	 * start_tab_index and read back as an index into this array.
	 */
	private String[] items = { MainActivity.TAB_DIAL_STR,
			MainActivity.TAB_CATEGORY_STR, MainActivity.TAB_ALL_STR,
			MainActivity.TAB_RECORD_STR, MainActivity.TAB_IWANT_STR };

	/** 联系人显示方式 */
	private String[] viewModeItems = null;
	/** 联系人显示排列方式 */
	private String[] viewSortModeItems = null;

	/**
	 * Single click handler for every settings row, dispatched by view id.
	 */
	private OnClickListener layoutClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.seting_font_size:
				showSetFontSizeDlg();
				break;
			case R.id.seting_contacts_view:
				showContactsViewModeDlg();
				break;
			case R.id.seting_contacts_sort_view:
				showContactsSortModeDlg();
				break;
			case R.id.seting_contacts_tree:
				showSettingTreeDlg();
				break;
			case R.id.sendmsg_space:
				showSendMsgSpaceDlg();
				break;
			case R.id.seting_start_tabindex:
				showSelectStartTabIndexDlg();
				break;
			case R.id.to_setting_masterinfo:
				Intent intent = new Intent(SettingActivity.this,
						MasterActivity.class);
				intent.setAction("action_edit_master_info");
				startActivity(intent);
				break;
			case R.id.backup_setting_info:
				Intent backupintent = new Intent(SettingActivity.this,
						BackUpActivity.class);
				startActivity(backupintent);
				break;
			case R.id.intercept_setting_info:
				
				 Intent interceptintent = new Intent(SettingActivity.this,
				 InterceptMainActivity.class);
				 startActivity(interceptintent);
				 break;
			case R.id.ip_setting_info:
				showSetIpDlg();
				break;

			// Clicking the row only flips the toggle; the change then reaches
			// onCheckChangeListener, which performs the actual write through setAutoDivisionMsg.
			case R.id.auto_division_msg: {
				boolean isdivision = config.getAppConfigBoolean(
						SettingActivity.this, "is_auto_division_msg", true);
				if(isdivision==true){
					isdivision=false;
				}
				else{
					isdivision=true;
				}
				ToggleButton btn = (ToggleButton) autoDivisionMsg
						.findViewById(R.id.toggle_auto_division_msg);
				btn.setChecked(isdivision);
				break;
			}
			// Same pattern as the division row: the stored flag is inverted and pushed into the
			// toggle, and the checked-change listener persists it.
			case R.id.auto_login: {
				boolean autologin= config.getIsAutoLogin(SettingActivity.this); 
				if(autologin==true){
					autologin=false;
				}
				else{
					autologin=true;
				}
				ToggleButton btn = (ToggleButton) autoLoginLayout.findViewById(R.id.toggle);
				
				btn.setChecked(autologin);
				break;
			}
			case R.id.auto_receive_sms: {
				boolean isreceive = config.getAppConfigBoolean(
						SettingActivity.this, "is_auto_receive_sms", true);
				if(isreceive==true){
					isreceive=false;
				}
				else{
					isreceive=true;
				}
				ToggleButton btn = (ToggleButton) autoReceiveMsg
						.findViewById(R.id.toggle_auto_receive_msg);
				btn.setChecked(isreceive);
				break;
			}
			}
		}
	};

	/**
	 * Persists a toggle's new state by view id; it runs for user taps and for setChecked calls
	 * made in code whenever the checked state actually changes.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int id = buttonView.getId();
			switch (id) {
			case R.id.toggle_auto_division_msg:
				setAutoDivisionMsg(isChecked);

				break;
			case R.id.toggle:
				setAutoLogin(isChecked);
				break;

			case R.id.toggle_auto_receive_msg:
				setAutoReceiveMsg(isChecked);
				break;
			}
		}
	};

	/**
	 * 选择默认选项卡
	 */
	private void showSelectStartTabIndexDlg() {

		// The index chosen is written directly, zero-based, unlike the view and sort modes, which
		// are stored one-based.
		Tools.createDialogSelecter(this, "选择默认选项",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppConfig appConfig = AppConfig.getInstance();
						appConfig.writeAppConfigInt(SettingActivity.this,
								"start_tab_index", which);
						setLayoutInfo(setStartTabIndex, items[which]);
					}
				}, items).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.seting_layout);

		// Snapshots of the config taken here are what saveTabOther compares against later to
		// detect changes made while this screen was open.
		config = AppConfig.getInstance();

		fontSize = config.contentFontSize;
		viewContactMode = config.mViewContactMode;
		viewContactSortMode = config.mViewContactSortMode;
		sendMsgSpace = config.sendMsgSpace;

		viewModeItems = new String[] {
				getString(R.string.contact_fullname),
				getString(R.string.contact_nickname),
				getString(R.string.view_name_nickname),
				getString(R.string.view_name_city),
				getString(R.string.view_name_danwei),
				getString(R.string.view_name_nickname_number),
				getString(R.string.view_name_city_number) };

		viewSortModeItems = new String[] {
				getString(R.string.often_contacts_sort),
				getString(R.string.lately_contacts_sort),
				getString(R.string.contact_fullname) };

		// initView must come first, because setDefualt writes into the views it finds and relies
		// on the listeners and the categorys array it sets up.
		initView();
		setDefualt();
		// 将当前Activity压入到栈中
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * Re-reads the stored auto-login flag each time the screen returns to the foreground; if the
	 * toggle's state differs, the checked listener fires and rewrites the flag and its prompt.
	 */
	@Override
	protected void onResume() {
		boolean isautologin = config.getIsAutoLogin(SettingActivity.this);
		ToggleButton btn = (ToggleButton) autoLoginLayout
				.findViewById(R.id.toggle);
		btn.setChecked(isautologin);
		super.onResume();
	}

	/**
	 * 保存设置状态
	 * 
	 * @Title: saveTabOther
	 */
	private void saveTabOther() {
		/** 更改显示模式状态 */
		if (viewContactMode != config.mViewContactMode) {
			updateViewMode = true;
		}

		/** 更改字体大小 */
		if (fontSize != config.contentFontSize) {
			updateFontsize = true;
		}

	}

	/**
	 * 在界面位置显示
	 */
	private void setDefualt() {

		// 设置字体大小
		setLayoutInfo(setFontSizeLayout, fontSize + "号");

		// View mode is one-based, so the array index is mode minus one; for example, a stored 0 or
		// any value above the 7 labels falls back to 1, the first label.
		if ((viewContactMode - 1) < 0
				|| (viewContactMode - 1) >= viewModeItems.length) {
			viewContactMode = 1;
		}
		// 联系人显示方式
		setLayoutInfo(contactsVieLayout, viewModeItems[viewContactMode - 1]);

		// The sort mode shown is taken from the stored view_sort_mode entry with default 1, not
		// from the copy made in onCreate.
		viewContactSortMode = config.getAppConfigInt(this,
				"view_sort_mode", 1);
		if ((viewContactSortMode - 1) < 0
				|| (viewContactSortMode - 1) >= viewSortModeItems.length) {
			viewContactSortMode = 1;
		}
		// 联系人排序方式
		setLayoutInfo(contactsSortLayout,
				viewSortModeItems[viewContactSortMode - 1]);

		setLayoutInfo(sendMsgLayout, sendMsgSpace + "秒");

		// The IP prompt is read from the private "config" preferences file under key ipCfg, and a
		// single space is shown when nothing is stored.
		SharedPreferences sp = getSharedPreferences("config",
				MODE_PRIVATE);
		setLayoutInfo(setIpTabIndex, sp.getString("ipCfg", " "));

		// 开机启动
		boolean isautologin = config.getIsAutoLogin(SettingActivity.this);
		// The auto-login prompt text is set only through the checked listener, so here it changes
		// only when setChecked actually flips the button.
		ToggleButton btn = (ToggleButton) autoLoginLayout
				.findViewById(R.id.toggle);
		btn.setChecked(isautologin);

		// 自动接收短信
		boolean isAutoReceive = config.getAppConfigBoolean(this,
				"is_auto_receive_sms", true);
		ToggleButton btn1 = (ToggleButton) autoReceiveMsg
				.findViewById(R.id.toggle_auto_receive_msg);
		btn1.setChecked(isAutoReceive);
		// Called directly, in addition to setChecked, so the prompt text is filled even when the
		// toggle's state does not change.
		setAutoReceiveMsg(isAutoReceive);

		// 自动分段
		boolean isAutoDivision = config.getAppConfigBoolean(this,
				"is_auto_division_msg", true);
		ToggleButton btn2 = (ToggleButton) autoDivisionMsg
				.findViewById(R.id.toggle_auto_division_msg);
		btn2.setChecked(isAutoDivision);
		setAutoDivisionMsg(isAutoDivision);

		// The value "no" is mapped to "0", so the prompt shows the first category name.
		String sortKey = config.getAppConfigString(this, "groupby",
				"no");// default
		if ("no".equals(sortKey)) {
			sortKey = "0";
		}
		updateTreePrompt(sortKey);

		// 设置选项卡顺序
		int startIndex = config.getAppConfigInt(this,
				"start_tab_index", MainActivity.TAB_ALL);
		// A stored index outside the tab labels falls back to the all-contacts tab.
		if (startIndex < 0 || startIndex >= items.length) {
			startIndex = MainActivity.TAB_ALL;
		}

		setLayoutInfo(setStartTabIndex, items[startIndex]);
	}

	/**
	 * 初始化布局
	 * 
	 * @Title: initView
	 */
	private void initView() {
		categorys = new String[] { getString(R.string.sort_category),
				getString(R.string.contact_company), getString(R.string.sort_city),
				getString(R.string.contact_level), getString(R.string.sort_school),
				getString(R.string.sort_native), getString(R.string.contact_company_depart),
				getString(R.string.sort_category_2) };

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.sys_setting));

		setStartTabIndex = findViewById(R.id.seting_start_tabindex);
		setStartTabIndex.setOnClickListener(layoutClickListener);

		// 获取布局
		setFontSizeLayout = findViewById(R.id.seting_font_size);
		setFontSizeLayout.setOnClickListener(layoutClickListener);

		// 联系人显示方式
		contactsVieLayout = findViewById(R.id.seting_contacts_view);
		contactsVieLayout.setOnClickListener(layoutClickListener);

		// 联系人排序方式
		contactsSortLayout = findViewById(R.id.seting_contacts_sort_view);
		contactsSortLayout.setOnClickListener(layoutClickListener);

		sendMsgLayout = findViewById(R.id.sendmsg_space);
		sendMsgLayout.setOnClickListener(layoutClickListener);

		autoDivisionMsg = findViewById(R.id.auto_division_msg);
		autoDivisionMsg.setOnClickListener(layoutClickListener);

		// 开机启动
		autoLoginLayout = findViewById(R.id.auto_login);

		// 自动接收短信
		autoReceiveMsg = findViewById(R.id.auto_receive_sms);
		autoReceiveMsg.setOnClickListener(layoutClickListener);

		// The auto-login row's click listener is attached here, after the auto-receive row, but it
		// is still attached before the toggles are wired below.
		autoLoginLayout.setOnClickListener(layoutClickListener);

		setContactsTreeLayout = findViewById(R.id.seting_contacts_tree);
		setContactsTreeLayout.setOnClickListener(layoutClickListener);

		View toMaster = findViewById(R.id.to_setting_masterinfo);
		toMaster.setOnClickListener(layoutClickListener);

		View toBackup = findViewById(R.id.backup_setting_info);
		toBackup.setOnClickListener(layoutClickListener);

		View toIntercept = findViewById(R.id.intercept_setting_info);
		toIntercept.setOnClickListener(layoutClickListener);

		setIpTabIndex = findViewById(R.id.ip_setting_info);
		setIpTabIndex.setOnClickListener(layoutClickListener);
		// 开机启动

		ToggleButton btn = (ToggleButton) autoLoginLayout
				.findViewById(R.id.toggle);
		// Checked-change listeners are registered before setDefualt calls setChecked, which lets
		// those calls persist values and update prompts.
		btn.setOnCheckedChangeListener(onCheckChangeListener);

		// 自动接收短信
		ToggleButton btn2 = (ToggleButton) autoReceiveMsg
				.findViewById(R.id.toggle_auto_receive_msg);
		btn2.setOnCheckedChangeListener(onCheckChangeListener);

		// 自动分段
		ToggleButton btn5 = (ToggleButton) autoDivisionMsg
				.findViewById(R.id.toggle_auto_division_msg);
		btn5.setOnCheckedChangeListener(onCheckChangeListener);

		Button btn_return = (Button) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});

	}

	/**
	 * Rows without a prompt_info child are left unchanged rather than causing an error.
	 */
	private void setLayoutInfo(View view, String content) {
		TextView info = (TextView) view.findViewById(R.id.prompt_info);
		if (info != null) {
			info.setText(content);
		}
	}

	/**
	 * 设置默认字体大小
	 * 
	 * @Title: showSetFontSizeDlg
	 */
	private void showSetFontSizeDlg() {
		// The dialog and its listener are built once; the starting value is set on every show so
		// that it reflects the current config.
		if (mFontSizeDlg == null) {
			mFontSizeDlg = new SeekbarDialog(this);
			mFontSizeDlg.setTitle("字体大小");
			mFontSizeDlg.setSureClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int value = mFontSizeDlg.getValue();
					// The in-memory config is updated together with the saved value, so other
					// readers of AppConfig see the new size without reloading it.
					config.contentFontSize = value;
					config.saveFontSize(SettingActivity.this, value);
					setLayoutInfo(setFontSizeLayout, value + "号");
					mFontSizeDlg.cancelDlg();
					// 发送广播通知改变字体大小
					Intent intent = new Intent(
							"cn.miritix.app.pimsky.update_calllogfontsize");
					// Screens listening for this action can redraw with the new size.
					sendBroadcast(intent);

				}
			});

			mFontSizeDlg.setSpace(5);
			mFontSizeDlg.setContentFrom(getString(R.string.font_size));
		}

		// The current size is passed with 5 subtracted, matching setSpace(5); for example, a
		// stored 16 is passed as 11, and the second argument is 45.
		mFontSizeDlg.setDefault(config.contentFontSize - 5, 20 + 25);
		mFontSizeDlg.show();
	}

	// 设置IP拨号前缀
	private void showSetIpDlg() {
		if (mIpSetDialog == null) {
			mIpSetDialog = new Dialog(this);

			View view = getLayoutInflater()
					.inflate(R.layout.ip_setting_daiolge, null);

			final EditText et_ip = (EditText) view.findViewById(R.id.et_ipset);
			Button ip_btn_sure = (Button) view.findViewById(R.id.ip_btn_sure);
			Button ip_btn_cancel = (Button) view
					.findViewById(R.id.ip_btn_cancel);

			// Only the first element of the stored IP configuration is used to prefill the field,
			// and only when it is not null.
			String[] s = config.getIpCfg(this);
			if (s[0] != null) {
				et_ip.setText(s[0]);
			}

			ip_btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mIpSetDialog.dismiss();
				}
			});
			ip_btn_sure.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String s = et_ip.getText().toString();
					// 保存IP前缀
					config.writeIpCfg(SettingActivity.this, s);
					// The prefix is written twice: once through writeIpCfg and once under the
					// ipCfg key that setDefualt reads for the prompt.
					config.writeAppConfigString(SettingActivity.this, "ipCfg", s);
					setLayoutInfo(setIpTabIndex, et_ip.getText().toString());
					mIpSetDialog.dismiss();
				}
			});

			mIpSetDialog.setContentView(view);
			mIpSetDialog.setTitle("IP前缀设置");
		}

		mIpSetDialog.show();
	}

	/**
	 * 设置联系人显示排列模式
	 * 
	 * @Title: showContactsViewModeDlg
	 */
	private void showContactsViewModeDlg() {
		if (mContactsViewDlg == null) {
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Converts the zero-based list position to the one-based mode that is stored;
					// for example, picking the third label stores 3.
					config.mViewContactMode = which + 1;
					config.writeAppConfigInt(SettingActivity.this,
							"view_mode", config.mViewContactMode);
					setLayoutInfo(contactsVieLayout, viewModeItems[which]);
				}
			};
			mContactsViewDlg = Tools.createDialogSelecter(this, "联系人显示模式",
					clickListener, viewModeItems);
		}

		mContactsViewDlg.show();
	}

	/**
	 * 通讯录显示通讯录排序方式
	 */
	private void showContactsSortModeDlg() {
		if (mContactsSortDlg == null) {
			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Stored one-based, like the view mode, and the contacts tab is re-sorted at
					// once when the main screen's manager exists.
					config.mViewContactSortMode = which + 1;
					config.writeAppConfigInt(SettingActivity.this,
							"view_sort_mode",
							config.mViewContactSortMode);
					setLayoutInfo(contactsSortLayout,
							viewSortModeItems[which]);

					// mMgr is a static field on MainActivity and may be null, so each use here is
					// guarded.
					if (MainActivity.mMgr != null) {
						MainActivity.mMgr.resortAllContactsTab();
					}
				}
			};
			mContactsSortDlg = Tools.createDialogSelecter(this, "联系人显示排序方式",
					clickListener, viewSortModeItems);
		}

		mContactsSortDlg.show();
	}

	private void showSendMsgSpaceDlg() {
		if (msgSpaceDlg == null) {
			msgSpaceDlg = new SeekbarDialog(this);
			msgSpaceDlg.setTitle("短信发送间隔");
			msgSpaceDlg.setSureClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int value = msgSpaceDlg.getValue();
					config.sendMsgSpace = value;
					config.writeAppConfigInt(SettingActivity.this,
							"send_msg_space", value);
					setLayoutInfo(sendMsgLayout, value + "秒");
					msgSpaceDlg.cancelDlg();
				}
			});

			msgSpaceDlg.setSpace(3);
			msgSpaceDlg.setContentFrom(getString(R.string.sys_sendmsg_space));
		}

		// Same offset scheme as the font dialog, with a space of 3: a stored interval of 5 seconds
		// is passed as 2, and the second argument is 57.
		msgSpaceDlg.setDefault(config.sendMsgSpace - 3, 20 + 37);
		msgSpaceDlg.show();
	}

	/**
	 * 设置标签树
	 * 
	 * @Title: showSettingTreeDlg
	 */
	private void showSettingTreeDlg() {
		if (mCategoryDialog == null) {
			mCategoryDialog = new Dialog(this);

			View view = getLayoutInflater().inflate(R.layout.contact_category,
					null);
			mCategoryView = new ContactCategory(view, this);
			mCategoryView.setOnCancelClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mCategoryDialog.dismiss();
				}
			});
			mCategoryView.setOnSaveClickListener(mCategorySureListener);
			mCategoryDialog.setContentView(view);
			mCategoryDialog.setTitle(getString(R.string.app_filter));
		}

		// The category view is reset from its stored values on every show, so edits that were
		// cancelled are discarded.
		mCategoryView.setDefaultValue();
		mCategoryDialog.show();
	}

	private OnClickListener mCategorySureListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Saving is refused, with a toast, while data is still loading or a sort is running,
			// and the dialog stays open.
			if (AppData.getInstance().isLoading) {
				Tools.showToastMsg(SettingActivity.this,
						getString(R.string.prompt1));
				return;
			}
			if (AppData.getInstance().mIsSorting) {
				Tools.showToastMsg(SettingActivity.this,
						getString(R.string.prompt1));
				return;
			}

			String sortStr = mCategoryView.getSortString();

			// 没有排序数据
			if (sortStr == null || sortStr.length() == 0) {
				// An empty selection is replaced by "9,", saved, and always followed by a re-sort;
				// updateTreePrompt then skips index 9, which lies outside the eight category
				// names, so the prompt keeps its earlier text.
				sortStr = "9,";
				config.saveCategorySort(SettingActivity.this, sortStr);
				config.setAppConfig(SettingActivity.this);
				if (MainActivity.mMgr != null) {
					MainActivity.mMgr.resortAllContactsTab();
				}
			} else {
				String oldSort = mCategoryView.getOldSort();
				// A non-empty selection is saved and re-sorted only when it differs from the value
				// the view started with.
				if (!sortStr.equals(oldSort)) {
					config.saveCategorySort(SettingActivity.this, sortStr);
					// 保存到Config
					config.setAppConfig(SettingActivity.this);
					if (MainActivity.mMgr != null) {
						MainActivity.mMgr.resortAllContactsTab();
					}
				}
			}

			// The list width is refreshed and the prompt updated whether or not anything changed.
			if (MainActivity.mMgr != null) {
				MainActivity.mMgr.updateListWidth();
			}
			updateTreePrompt(sortStr);
			mCategoryDialog.dismiss();
		}
	};

	/**
	 * 更新标签树排序显示提示
	 * 
	 * @Title: updateTreePrompt
	 * @param sortStr
	 */
	private void updateTreePrompt(String sortStr) {
		if (!TextUtils.isEmpty(sortStr)) {

			StringBuilder sb = null;
			// Splitting "1,2," yields two pieces, because Java drops trailing empty strings, so a
			// trailing comma is harmless.
			String[] items = sortStr.split(",");
			int len = items.length;
			for (int i = 0; i < len; i++) {
				// Each piece must be an integer string; Integer.valueOf throws
				// NumberFormatException otherwise.
				int index = Integer.valueOf(items[i]);
				// Out-of-range indexes are skipped silently; for example, "1,3" becomes the names
				// at positions 1 and 3 joined by "、".
				if (index < 0 || index >= categorys.length) {
					continue;
				}
				String name = categorys[index];
				if (sb == null) {
					sb = new StringBuilder();
					sb.append(name);
				} else {
					sb.append("、").append(name);
				}
			}

			// The prompt is left unchanged when no index was valid.
			if (sb != null) {
				setLayoutInfo(setContactsTreeLayout, sb.toString());
			}
		}
	}

	/**
	 * 设置开机是否自动登录
	 * 
	 * @Title: setAutoLogin
	 * @param v
	 */
	private void setAutoLogin(boolean v) {

		// Each of these three setters writes the flag first and then shows "开启" when it is true
		// and "关闭" when it is false.
		String content = "关闭";

		if (v) {
			content = "开启";
		}

		config.writeIsAutoLogin(this, v);
		setLayoutInfo(autoLoginLayout, content);
	}

	/**
	 * 是否自动接收短信
	 * 
	 * @param v
	 */
	private void setAutoReceiveMsg(boolean v) {
		String content = "关闭";
		if (v) {
			content = "开启";
		}

		config.writeAppConfigBoolean(this, "is_auto_receive_sms", v);
		setLayoutInfo(autoReceiveMsg, content);
	}

	/**
	 * 是否自动短信分段
	 * 
	 * @param v
	 */
	private void setAutoDivisionMsg(boolean v) {
		String content = "关闭";
		if (v) {
			content = "开启";
		}

		config.writeAppConfigBoolean(this, "is_auto_division_msg", v);
		setLayoutInfo(autoDivisionMsg, content);
	}

	/**
	 * A result is set only on the back key; the return button calls finish without one.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// This fills updateFontsize and updateViewMode before they are placed in the result,
			// so it must run first.
			saveTabOther();
			Intent data = new Intent();
			data.putExtra("font_size", updateFontsize);
			data.putExtra("view_mode", updateViewMode);
			setResult(EDIT_SETTING, data);
		}
		// Returning the superclass result lets the back key still close the activity after the
		// result is set.
		return super.onKeyDown(keyCode, event);
	}
}
