/*
 * Shows the device's call blacklist as an expandable list with one local group and one service
 * group, and handles adding, editing, deleting, clearing, sorting and refreshing its entries.
 * Loading and bulk work run on ThreadPoolMgr workers, which fill the staging map mTmpData and post
 * a message to mHandler. The handler then moves the staged lists into mData, the map the adapter
 * reads live, and refreshes the list and the entry count shown by InterceptMainActivity. Single
 * adds, edits and deletes call InterceptController directly and then change the lists in mData in
 * place. Dialog and header-icon listeners tie these paths to user input.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.BlacklistInfo;
import cn.miritix.app.pimsky.contacts.view.controller.InterceptController;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.component.PromptDialog;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The whole layout is built in code around one ExpandableListView; the context must be an Activity
 * because the add paths call startActivityForResult on it.
 */
public class BlacklistView extends LinearLayout {

	/**
	 * The two names are both the keys of mData and mTmpData and the group titles. getKey maps
	 * group 0 to the local name and group 1 to the service name.
	 */
	public String mLocalName = "本地";
	public String mServiceName = "网络";
	/**
	 * 1 means newest first by date and 2 means by number. sortList flips the value before sorting,
	 * so its first call sorts by number.
	 */
	public int mSortType = 1;

	/**
	 * Item ids given to the long-press context menu built in initListViewContextMenu.
	 */
	public static final int MENU_ALERT = 1;
	public static final int MENU_DELETE = 2;
	/**
	 * Message codes for mHandler. Each one names the staged data the handler should merge into
	 * mData.
	 */
	private final int UPDATE_BLACKLIST = 1;
	private final int DELETE_ALL_BLACKlIST = 2;
	private final int LOAD_BLACKLIST = 3;
	private final int UPDATE_SERVICE_BLACKLIST = 4;

	/**
	 * Also gates updateBlacklistServiceData, which returns silently rather than showing a toast
	 * while a fetch is pending.
	 */
	private boolean isGettingBlacklist = false;
	/**
	 * Cached copies of the two config switches. Group headers draw their icons from them, and each
	 * header click flips one and writes it back to config.
	 */
	private boolean local_IsEnable;
	private boolean service_IsEnable;

	/**
	 * The index of each entry is the `which` value handled in dlgListener.
	 */
	private final String[] dlgItems = new String[] { "手动添加", "从联系人添加",
			"从短信记录添加", "从通话记录添加" };
	/**
	 * Shared by every long operation. Each new show overwrites the reference, and mHandler cancels
	 * whichever one is current.
	 */
	private ProgressDialog mProgressDlg;
	/**
	 * The row that the edit and delete dialogs act on. It is set by a child click or by
	 * showAlertBlacklistDlg and cleared after a successful edit.
	 */
	private BlacklistInfo mSelectItem = null;
	private AppConfig config;
	private Activity mContext;

	private ExpandableAdapter mAdapter;
	/**
	 * mData holds what the adapter shows. Workers write mTmpData, and the matching handler case
	 * drains it.
	 */
	private HashMap<String, List<BlacklistInfo>> mData, mTmpData;

	private EditText mNameEditText, mNumberEditText;
	private CheckBox mIsMatching;
	private LayoutInflater mInflater;

	ExpandableListView expandListview;

	/**
	 * Built on first use and then reused; only the sure-button listener and the field values
	 * change per show.
	 */
	private Dialog mInputDlg = null;
	private View dlgContent;

	public BlacklistView(Activity context) {
		super(context);

		config = AppConfig.getInstance();

		this.mContext = context;
		mInflater = LayoutInflater.from(context);

		// initAttr must run first because the LOAD_BLACKLIST case in the handler expands groups on
		// expandListview and writes into mData, and both are created there.
		initAttr();
		initData();

		// Both switches default to enabled when the config holds no value.
		local_IsEnable = config.getAppConfigBoolean(mContext,
				"enable_local_blacklist", true);
		service_IsEnable = config.getAppConfigBoolean(mContext,
				"enable_service_blacklist", true);
	}

	// 初始化界面
	private void initAttr() {
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0xFFEFEEEE);

		// listview
		expandListview = new ExpandableListView(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		expandListview.setBackgroundColor(0xFFEFEEEE);
		expandListview.setCacheColorHint(Color.TRANSPARENT);
		expandListview.setLayoutParams(lp);
		expandListview.setDivider(this.getResources().getDrawable(
				R.drawable.divider_horizontal));
		expandListview.setChildDivider(this.getResources().getDrawable(
				R.drawable.divider_horizontal));
		addView(expandListview);

		// 适配器
		mData = new HashMap<String, List<BlacklistInfo>>();
		// Seeding both keys with null makes getGroupCount return 2 before loading ends, and null
		// lists count as zero children.
		mData.put(mLocalName, null);
		mData.put(mServiceName, null);
		mAdapter = new ExpandableAdapter();
		expandListview.setAdapter(mAdapter);
		expandListview.setOnChildClickListener(listChildClickListener);
		initListViewContextMenu(expandListview);
	}

	private void initListViewContextMenu(ExpandableListView listview) {
		listview.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				// Only child rows get a menu; a long press on a group header adds no items.
				ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
				int type = ExpandableListView.getPackedPositionType(info.packedPosition);

				if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					// getChildView tags each row with its BlacklistInfo, so the pressed row
					// resolves to its entry without position arithmetic.
					BlacklistInfo selItem = (BlacklistInfo) info.targetView
							.getTag();
					if (selItem != null) {
						String name = selItem.name;
						if (Tools.strIsEmpty(name))
							name = "未命名";

						menu.setHeaderTitle(name);
						// Service entries get only Delete, which matches listChildDlgListener,
						// where a service entry is deleted whatever position is chosen.
						if (selItem.is_service == 0) { // 不是网络信息
							menu.add(ContextMenu.FIRST, MENU_ALERT,
									ContextMenu.NONE, "修改");
						}

						menu.add(ContextMenu.FIRST, MENU_DELETE,
								ContextMenu.NONE, "删除");
					}
				}
			}
		});
	}

	// 初始化数据
	private void initData() {
		mProgressDlg = ProgressDialog.show(mContext, "加载", "正在加载黑名单,请稍候...",
				false);
		ThreadPoolMgr.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Argument 1 is read as the service list and 0 as the local list, as the keys they
				// are stored under show.
				final List<BlacklistInfo> serviceData = InterceptController
						.getBlacklists(mContext, 1);
				List<BlacklistInfo> localData = InterceptController
						.getBlacklists(mContext, 0);

				// A fresh staging map for each load; the handler reads it only after the message
				// below arrives.
				mTmpData = new HashMap<String, List<BlacklistInfo>>();
				mTmpData.put(mLocalName, localData);
				mTmpData.put(mServiceName, serviceData);

				// 将SharedPreferences中的数据转存到数据库中
				if (localData == null || localData.size() < 1) {
					if (localData == null)
						localData = new ArrayList<BlacklistInfo>();
					SharedPreferences sp = mContext.getSharedPreferences(
							"config", Context.MODE_PRIVATE);
					String whiteName = sp.getString("黑名单", null);
					// A value made of a single space is treated as having no stored list.
					if (whiteName != null && !whiteName.equals(" ")) {
						String[] Namenumber = whiteName.split(";");

						for (int i = 0; i < Namenumber.length; i++) {
							// Each pair must contain a comma so that nm[1] exists.
							String[] nm = Namenumber[i].split(",");
							BlacklistInfo item = new BlacklistInfo(-1,
									nm[0], nm[1], 1, 1, 0);
							item.is_Like_Matching = 1;
							item.id = InterceptController.addBlacklist(mContext, item);
							localData.add(item);
						}
						sp.edit().remove("黑名单").commit();
					}
					// Replaces the staged null or empty list with the one now holding the migrated
					// items.
					mTmpData.put(mLocalName, localData);
				}

				// mHandler was created on the UI thread with the view, so handleMessage runs there
				// and can touch widgets.
				final Message msg = mHandler.obtainMessage(LOAD_BLACKLIST);
				msg.sendToTarget();
			}
		});
	}

	/**
	 * 获取现有列表的数量
	 * 
	 * @return
	 */
	public int getListSize() {
		// The switches are read from config again here, not from the cached fields, so the count
		// matches what was last written. With 3 local and 5 service entries and the service switch
		// off, the result is 3.
		int count = 0;
		
		boolean enable = config.getAppConfigBoolean(mContext,
				"enable_local_blacklist", 
				true);
		
		if (enable){//本地黑名单生效
			List<BlacklistInfo> local = mData.get(mLocalName);
			if (local != null)
				count += local.size();
		}

		if (config.getAppConfigBoolean(mContext,
				"enable_service_blacklist", true)) {//网络黑名单生效
			List<BlacklistInfo> service = mData.get(mServiceName);
			if (service != null)
				count += service.size();
		}

		return count;
	}

	/**
	 * 取消进度条
	 */
	private void cancelProgressDlg() {
		if (mProgressDlg != null && mProgressDlg.isShowing()) {
			mProgressDlg.cancel();
		}
	}

	/**
	 * 将现有名单批量导入数据库中
	 * 
	 * @param infos
	 */
	public void updateBlackList(final ArrayList<BlacklistInfo> infos) {
		// The list is staged before the worker starts. The worker stores the id returned for each
		// inserted row, and the UPDATE_BLACKLIST case prepends the whole list to the shown local
		// group without removing existing entries.
		mProgressDlg = ProgressDialog.show(mContext, "更新", "正在更新黑名单,请稍候...",
				true);
		mTmpData.put(mLocalName, infos);

		ThreadPoolMgr.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final List<BlacklistInfo> value = mTmpData.get(mLocalName);

				// 更新数据至数据库
				for (BlacklistInfo item : value) {
					long id = InterceptController.addBlacklist(mContext, item);
					item.id = id;
				}

				Message msg = mHandler.obtainMessage(UPDATE_BLACKLIST);
				msg.sendToTarget();
			}
		});
	}

	/**
	 * 清空黑名单
	 */
	public void deleteAllBalcklist() {
		final PromptDialog dialog = new PromptDialog(mContext);
		dialog.setIcon(R.drawable.ic_all_delete);
		dialog.setTitle("提示");
		dialog.setMessage("确定清空所有黑名单?");
		dialog.setSureListener(new View.OnClickListener() {
			public void onClick(View v) {
				mProgressDlg = ProgressDialog.show(mContext, "删除",
						"正在清空黑名单列表,请稍候...", true);
				// Cancelling only hides the dialog; the worker keeps deleting.
				mProgressDlg.setCancelable(true);

				ThreadPoolMgr.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// 清空本地数据
						List<BlacklistInfo> list = mData.get(mLocalName);
						int i;
						if (list != null) {
							int len = list.size();
							for (i = 0; i < len; i++) {
								BlacklistInfo item = (BlacklistInfo) list
										.get(i);
								InterceptController.deleteBlacklist(mContext,
										item.id);
							}
						}

						// 清空网络数据
						list = mData.get(mServiceName);
						if (list != null) {
							int len = list.size();
							for (i = 0; i < len; i++) {
								BlacklistInfo item = (BlacklistInfo) list
										.get(i);
								InterceptController.deleteBlacklist(mContext,
										item.id);
							}
						}

						// 发送清空本地列表的信息
						Message msg = mHandler.obtainMessage(DELETE_ALL_BLACKlIST);
						msg.sendToTarget();
					}
				});

				// The confirm dialog closes right away while the worker runs behind the progress
				// dialog.
				dialog.cancel();
			}

		});
		dialog.show();
	}

	// 删除选中的黑名单
	public void deleteBalcklist(final BlacklistInfo item) {
		final PromptDialog dialog = new PromptDialog(mContext);
		dialog.setIcon(R.drawable.ic_all_delete);
		dialog.setTitle("提示");
		dialog.setMessage("确定移除此黑名单?");
		dialog.setSureListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both groups are scanned because the item may belong to either. indexOf matches
				// with BlacklistInfo.equals.
				Iterator<Map.Entry<String, List<BlacklistInfo>>> iter = mData
						.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, List<BlacklistInfo>> entry = iter.next();
					List<BlacklistInfo> list = entry.getValue();

					if (list != null) {
						int index = list.indexOf(item);
						if (index != -1)
							list.remove(index);
					}
				}

				// The database row is removed on the UI thread after the in-memory removal, and
				// its result is not checked.
				InterceptController.deleteBlacklist(mContext, item.id);
				refreshAdapter();
				dialog.cancel();
			}

		});
		dialog.show();
	}

	public void showAlertBlacklistDlg(final BlacklistInfo item) {
		mSelectItem = item;
		showInputBlacklistDlg(mSelectItem, mAlertBlacklistListener);
	}

	private void showInputBlacklistDlg(final BlacklistInfo item,
			View.OnClickListener l) {
		// The first call inflates the content and wires Cancel. Later calls reuse the same views,
		// which the code below refills.
		if (mInputDlg == null) {
			mInputDlg = new Dialog(mContext);
			dlgContent = mInflater.inflate(R.layout.add_blacklist_dlg, null);

			mNameEditText = (EditText) dlgContent.findViewById(R.id.name);
			mNumberEditText = (EditText) dlgContent.findViewById(R.id.number);
			mIsMatching = (CheckBox) dlgContent.findViewById(R.id.ck_intercept_op);

			mInputDlg.setContentView(dlgContent);
			mInputDlg.setTitle("手动添加");

			Button btn = (Button) dlgContent.findViewById(R.id.btn_cancel);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelInputDlg();
				}
			});
		}

		// The sure button is rebound on every show so one dialog serves both adding
		// (mAddBlacklistListener) and editing (mAlertBlacklistListener).
		Button btn = (Button) dlgContent.findViewById(R.id.btn_sure);
		btn.setOnClickListener(l);

		// A null item means add mode, with empty fields and exact matching.
		if (item != null) {
			mNameEditText.setText(item.name == null ? "" : item.name);
			mNumberEditText.setText(item.address);
			mIsMatching.setChecked(item.is_Like_Matching == 1);
		} else {
			mNameEditText.setText("");
			mNumberEditText.setText("");
			mIsMatching.setChecked(false);
		}

		mInputDlg.show();
	}

	private void cancelInputDlg() {
		if (mInputDlg != null && mInputDlg.isShowing())
			mInputDlg.cancel();
	}

	/**
	 * 从网络获取黑名单数据
	 */
	private void asyncGetBlacklistFromService() {
		// The flag is set here and cleared in mHandler, so a second request while one
		// is pending only shows a toast.
		if (isGettingBlacklist) {
			Tools.showToastMsg(mContext, "正从Pimsky获取黑名单数据,请稍候...");
			return;
		}

		isGettingBlacklist = true;
		mProgressDlg = ProgressDialog.show(mContext, "获取黑名单",
				"正在从Pimsky获取黑名单列表,请稍候...", true);

		ThreadPoolMgr.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// Unlike updateBlacklistServiceData, this uses getServiceBlacklists; both stage
				// their result under the service key for the same handler case.
				final List<BlacklistInfo> serviceData = InterceptController
						.getServiceBlacklists(mContext);
				mTmpData.put(mServiceName, serviceData);
				// 发送加载完成网络数据的信息
				Message msg = mHandler.obtainMessage(UPDATE_SERVICE_BLACKLIST);
				msg.sendToTarget();
			}
		});

	}

	/**
	 * 更新缓存中的网络数据
	 */
	public void updateBlacklistServiceData() {
		// Unlike asyncGetBlacklistFromService, this shows no progress dialog and no toast.
		if (isGettingBlacklist)
			return;

		isGettingBlacklist = true;
		ThreadPoolMgr.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				List<BlacklistInfo> serviceData = InterceptController
						.getBlacklists(mContext, 1);
				mTmpData.put(mServiceName, serviceData);
				// 发送加载完成网络数据的信息
				Message msg = mHandler.obtainMessage(UPDATE_SERVICE_BLACKLIST);
				msg.sendToTarget();
			}
		});
	}

	/**
	 * Redraws the groups and then pushes the new total from getListSize to the host activity.
	 */
	private void refreshAdapter() {
		mAdapter.notifyDataSetChanged();
		updateCount();
	}

	/**
	 * 刷新黑名单数量
	 */
	private void updateCount() {
		// The count is reported only when the host is InterceptMainActivity; in any other host the
		// call does nothing.
		if (mContext instanceof InterceptMainActivity) {
			int count = getListSize();
			((InterceptMainActivity) mContext).updateListCount(count);
		}
	}

	// ///////////////////////////////////////////////////////////////
	// //////////////////// Handler//////////////////////
	// ///////////////////////////////////////////////////////////////
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Every message cancels the current progress dialog, even after
			// updateBlacklistServiceData, which showed none.
			cancelProgressDlg();
			switch (msg.what) {
			case UPDATE_BLACKLIST: // 批量更新,不删除本地黑名单数据。
				// If local entries are missing in either map, the staged items are not added, but
				// staging is still cleared and the list refreshed.
				if (mTmpData != null && mTmpData.size() > 0) {
					List<BlacklistInfo> src = mData.get(mLocalName);
					List<BlacklistInfo> des = mTmpData.get(mLocalName);
					if (src != null && des != null)
						src.addAll(0, des);

					mTmpData.clear();
					refreshAdapter();
				}
				break;
			case LOAD_BLACKLIST:
				// mData is rebuilt from staging. Group 0 is then expanded so the local list opens
				// by default.
				if (mData != null && mData.size() > 0)
					mData.clear();

				if (mTmpData != null && mTmpData.size() > 0) {
					mData.put(mLocalName, mTmpData.get(mLocalName));
					mData.put(mServiceName, mTmpData.get(mServiceName));
					mTmpData.clear();
				}

				expandListview.expandGroup(0);
				refreshAdapter();

				break;
			case UPDATE_SERVICE_BLACKLIST: // 从网络获取黑名单数据
				if (mTmpData != null && mTmpData.size() > 0) {
					List<BlacklistInfo> serviceData = mData
							.get(mServiceName);

					List<BlacklistInfo> desData = mTmpData
							.get(mServiceName);
					// The shown service list is replaced only by a non-empty result. A null or
					// empty fetch leaves it unchanged and just clears staging.
					if (desData != null && desData.size() > 0) {
						if ((serviceData != null) && (serviceData.size() > 0)) {
							serviceData.clear();
							mData.remove(mServiceName);
						}

						mData.put(mServiceName, desData);
						refreshAdapter();
						expandListview.expandGroup(1);
					}

					mTmpData.clear();
				}
				// Reset whatever the result, so the next fetch request is accepted.
				isGettingBlacklist = false;

				break;
			case DELETE_ALL_BLACKlIST: // 删除黑名单
				mData.clear();
				// Empty lists rather than null keep both groups present, with a count of 0 each.
				mData.put(mLocalName, new ArrayList<BlacklistInfo>());
				mData.put(mServiceName, new ArrayList<BlacklistInfo>());

				refreshAdapter();

				break;
			default:
				break;
			}
		}
	};

	private android.view.View.OnClickListener mAddBlacklistListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String name = mNameEditText.getText().toString();
			String number = mNumberEditText.getText().toString();

			// A phone number is required. A missing name is looked up from the number through
			// PimskyController and becomes "" if none is found.
			if (Tools.strIsEmpty(number)) {
				Tools.showToastMsg(mContext, "电话号码不能为空!");
				return;
			}

			if (Tools.strIsEmpty(name)) {
				String tmp = PimskyController.getDisplayNameByNumber(mContext, number);
				name = tmp == null ? "" : tmp;
			}

			boolean is_Like_matching = mIsMatching.isChecked();
			// The id is -1 until the database insert returns one.
			BlacklistInfo item = new BlacklistInfo(-1, name, number, 1, 1, 0);

			item.is_Like_Matching = is_Like_matching ? 1 : 0;

			long id = InterceptController.addBlacklist(mContext, item);

			// -1 means the insert failed. The dialog still closes, with no list change and no
			// message.
			if (id != -1) {
				item.id = id;

				// New entries go to the top of the local group; a missing list is created holding
				// just this item.
				List<BlacklistInfo> list = mData.get(mLocalName);
				if (list == null) {
					list = new ArrayList<BlacklistInfo>();
					list.add(item);
					mData.put(mLocalName, list);
				} else {
					list.add(0, item);
				}

				refreshAdapter();
				Tools.showToastMsg(mContext, "添加黑名单成功!");
			}

			cancelInputDlg();
		}
	};

	private View.OnClickListener mAlertBlacklistListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mSelectItem != null) {
				String name = mNameEditText.getText().toString();
				String number = mNumberEditText.getText().toString();
				boolean is_like_match = mIsMatching.isChecked();

				if (Tools.strIsEmpty(number)) {
					Tools.showToastMsg(mContext, "电话号码不能为空!");
				} else {
					// The old values are kept because the edited object is the one shown in the
					// list. If the update returns -1, they are restored so the list keeps matching
					// the database.
					int oldMatching = mSelectItem.is_Like_Matching;
					String oldName = mSelectItem.name;
					String oldAddress = mSelectItem.address;
					mSelectItem.is_Like_Matching = is_like_match ? 1 : 0;
					mSelectItem.name = name;
					mSelectItem.address = number;

					long rows = InterceptController.updateBlacklist(mContext,
							mSelectItem.id, mSelectItem);

					if (rows != -1) {
						Tools.showToastMsg(mContext, "修改黑名单成功!");
						refreshAdapter();
						mSelectItem = null;
					} else {
						mSelectItem.is_Like_Matching = oldMatching;
						mSelectItem.name = oldName;
						mSelectItem.address = oldAddress;
						Tools.showToastMsg(mContext, "修改黑名单失败!");
					}

					// The dialog closes after both success and failure, but stays open when the
					// number is empty.
					cancelInputDlg();
				}
			}
		}
	};

	private DialogInterface.OnClickListener dlgListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Every choice starts with an intent to SelectInfoActivity carrying the chosen title.
			// Contacts switch to SelectContactActivity and return early, while the SMS and
			// call-log choices only set an action used below.
			String title = dlgItems[which];
			Intent intent = new Intent(mContext, SelectInfoActivity.class);
			intent.putExtra("title", title);

			String action = null;

			switch (which) {
			case 0: // 手动添加
				showInputBlacklistDlg(null, mAddBlacklistListener);
				break;
			case 1: // 联系人添加
				intent = new Intent(mContext, SelectContactActivity.class);
				mContext.startActivityForResult(intent, 1);
				return;
			case 2: // 短信记录
				action = "cn.miritix.app.pimsky.pick.mms";
				break;
			case 3: // 通话记录
				action = "cn.miritix.app.pimsky.pick.calllogs";
				break;
			case 4: // 从网络添加
				InterceptMainActivity act = null;
				if (mContext instanceof InterceptMainActivity)
					act = (InterceptMainActivity) mContext;

				if (act != null && act.setUserLogin()) {
					asyncGetBlacklistFromService();
				}
				break;
			}

			if (action != null) {
				intent.setAction(action);
				// Request code 1 is shared by all picker launches, so the host activity handles
				// their results in one place.
				mContext.startActivityForResult(intent, 1);
			}
		}
	};

	private View.OnClickListener mShortcutListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves all four header icons, which are told apart by view id.
			int id = v.getId();
			switch (id) {
			case R.id.add_list://添加黑名单
				Dialog dialog = Tools.createDialogSelecter(mContext, "添加黑名单",
						dlgListener, dlgItems);
				dialog.show();
				break;
			case R.id.local_is_enable://本地黑名单生效
				// Toggle, persist, redraw the icon, then recount. getListSize reads the value just
				// written, so the disabled group stops counting at once.
				local_IsEnable = !local_IsEnable;
				config.writeAppConfigBoolean(mContext, "enable_local_blacklist", local_IsEnable);
				
				if (v instanceof ImageView) {
					((ImageView) v)
							.setImageResource(local_IsEnable ? R.drawable.ban_pressed
									: R.drawable.ban_normal);
				}
				
				updateCount();
				break;
			case R.id.from_service://从网络获取
				InterceptMainActivity act = null;
				if (mContext instanceof InterceptMainActivity)
					act = (InterceptMainActivity) mContext;

				if (act != null && act.setUserLogin()) {
					asyncGetBlacklistFromService();
				}
				break;
			case R.id.service_is_enable://网络黑名单生效
				service_IsEnable = !service_IsEnable;
				config.writeAppConfigBoolean(mContext, "enable_service_blacklist", service_IsEnable);
				
				if (v instanceof ImageView) {
					((ImageView) v)
							.setImageResource(service_IsEnable ? R.drawable.ban_pressed
									: R.drawable.ban_normal);
				}
				
				updateCount();
				break;
			}
		}
	};

	private android.widget.ExpandableListView.OnChildClickListener listChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Group 0 offers edit and delete and group 1 only delete. Returning false leaves the
			// click unconsumed.
			String key = getKey(groupPosition);

			List<BlacklistInfo> list = mData.get(key);
			if (list != null && list.size() != 0) {
				mSelectItem = list.get(childPosition);

				String[] items;
				if (groupPosition == 0) {
					items = new String[] { "修改", "删除" };
				} else {
					items = new String[] { "删除" };
				}

				String title = mSelectItem.name;
				if (Tools.strIsEmpty(title))
					title = "未命名";

				Dialog dlg = Tools.createDialogSelecter(mContext, title,
						listChildDlgListener, items);
				dlg.show();
			}

			return false;
		}
	};

	private DialogInterface.OnClickListener listChildDlgListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int position) {
			if (mSelectItem != null) {
				// Service entries are deleted for any position, since their dialog has only one
				// item.
				if (mSelectItem.is_service == 1)
					deleteBalcklist(mSelectItem);
				else {
					switch (position) {
					case 0:
						showAlertBlacklistDlg(mSelectItem);
						break;
					case 1:
						deleteBalcklist(mSelectItem);
						break;
					}
				}
			}
		}
	};

	class NumberComparator implements Comparator<BlacklistInfo> {

		@Override
		public int compare(BlacklistInfo object1, BlacklistInfo object2) {
			// Plain string order on the number, so "100" sorts before "20".
			return object1.address
					.compareTo(object2.address);
		}
	}

	// 按时间倒序排列
	class TimeComparator implements Comparator<BlacklistInfo> {

		@Override
		public int compare(BlacklistInfo object1, BlacklistInfo object2) {
			// Newest first: comparing date 200 with date 100 returns -1, so the 200 entry comes
			// before the 100 entry.
			return object2.date > object1.date ? 1
					: (object2.date < object1.date ? -1 : 0);
		}

	}

	public void sortList() {
		mSortType = (mSortType == 1) ? 2 : 1;

		Comparator<BlacklistInfo> sortComparator;
		if (mSortType == 1) {
			sortComparator = new TimeComparator();
		} else {
			sortComparator = new NumberComparator();
		}

		boolean uflag = false;

		List<BlacklistInfo> local = mData.get(mLocalName);
		if (local != null && local.size() > 0) {
			Collections.sort(local, sortComparator);
			uflag = true;
		}

		List<BlacklistInfo> service = mData.get(mServiceName);
		if (service != null && service.size() > 0) {
			Collections.sort(service, sortComparator);
			uflag = true;
		}

		// The adapter is notified only if some non-empty group was sorted. The count is not
		// refreshed because sorting does not change it.
		if (uflag) {
			mAdapter.notifyDataSetChanged();
			expandListview.expandGroup(0);
		}
	}

	/**
	 * Positions other than 0 and 1 give a fallback key that is never put in mData, so lookups with
	 * it return null.
	 */
	private String getKey(int position) {
		String ret = "未知";
		switch (position) {
		case 0:
			ret = mLocalName;
			break;
		case 1:
			ret = mServiceName;
			break;
		}

		return ret;
	}

	/**
	 * Reads mData on every call and keeps no copy, so changes show after notifyDataSetChanged.
	 */
	public class ExpandableAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// The number of keys in mData, which is 2 while both keys are present.
			return mData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<BlacklistInfo> list = mData.get(getKey(groupPosition));

			return list != null ? list.size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mData.get(getKey(groupPosition));
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			List<BlacklistInfo> list = mData.get(getKey(groupPosition));
			// getChildrenCount reports 0 for a null list, so the list view does not request
			// children from it.
			if (list == null)
				throw new RuntimeException("getChild list is null");

			return list.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are positions, so after a sort or removal the same id can refer to a different
			// entry.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		// 生成一个TextView，用来显示文字，作为一个容纳控件
		public TextView getGenericView() {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			TextView textView = new TextView(mContext);
			textView.setLayoutParams(lp);

			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(18);

			// Set the text starting position
			textView.setPadding(60, 10, 0, 10);

			return textView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = null;

			// Headers are inflated fresh on each call and convertView is ignored, so listeners and
			// switch icons are rebound every time. The title is the key followed by the child
			// count in brackets, such as "(3)" for three entries.
			if (groupPosition == 0) {
				view = mInflater.inflate(R.layout.local_list_item_parent, null);

				ImageView shortcut = (ImageView) view
						.findViewById(R.id.add_list);
				shortcut.setOnClickListener(mShortcutListener);

				shortcut = (ImageView) view.findViewById(R.id.local_is_enable);
				shortcut.setImageResource(local_IsEnable ? R.drawable.ban_pressed
						: R.drawable.ban_normal);
				shortcut.setOnClickListener(mShortcutListener);
			} else {
				view = mInflater.inflate(R.layout.service_list_item_parent,
						null);

				ImageView shortcut = (ImageView) view
						.findViewById(R.id.from_service);
				shortcut.setOnClickListener(mShortcutListener);
				
				shortcut = (ImageView) view.findViewById(R.id.service_is_enable);
				shortcut.setImageResource(service_IsEnable ? R.drawable.ban_pressed
						: R.drawable.ban_normal);
				shortcut.setOnClickListener(mShortcutListener);
			}

			TextView textView = (TextView) view
					.findViewById(R.id.text_title);

			int count = getChildrenCount(groupPosition);
			textView.setText(getKey(groupPosition) + "(" + count + ")");

			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			TextView title, number, date, txt_match;

			// Rows are recycled, so every text field and the tag are reset on each bind to avoid
			// showing a previous entry.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.blacklist_item, null);
			}

			BlacklistInfo item = (BlacklistInfo) getChild(groupPosition,
					childPosition);

			title = (TextView) convertView.findViewById(R.id.title);
			number = (TextView) convertView.findViewById(R.id.number);
			date = (TextView) convertView.findViewById(R.id.txt_date);
			txt_match = (TextView) convertView
					.findViewById(R.id.txt_matching);

			String name = null;
			if (Tools.strIsEmpty(item.name))
				name = "未命名";
			else
				name = item.name;

			if (item.is_Like_Matching == 1)
				txt_match.setText("模糊匹配");
			else
				txt_match.setText("精确匹配");

			title.setText(name);
			number.setText(item.address);
			date.setText(Tools.getTimeStr(item.date));

			// The context menu reads this tag to find which entry was long-pressed.
			convertView.setTag(item);

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
