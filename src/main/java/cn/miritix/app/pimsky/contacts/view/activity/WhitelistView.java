/*
 * Shows whitelist entries in an expandable list with two groups, local and service, inside a
 * vertical LinearLayout hosted by an Activity. The list reads from mData, which maps each group
 * name to its entry list. Background jobs on ThreadPoolMgr fill mTmpData and post a message to
 * mHandler. On the UI thread, mHandler moves mTmpData into mData, closes the progress dialog and
 * refreshes the adapter and the host's count. Header icons open an add chooser, toggle enable
 * flags stored in AppConfig, or fetch service entries. Tapping a child opens an edit or delete
 * chooser that acts on mSelectItem.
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
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.WhitelistInfo;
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

public class WhitelistView extends LinearLayout {
	/**
	 * mLocalName and mServiceName are both the keys of mData and mTmpData and the header labels;
	 * getKey maps group 0 and 1 to them.
	 */
	public String mLocalName = "本地";
	public String mServiceName = "网络";
	/**
	 * Item ids used when building the long-press context menu in initListViewContextMenu.
	 */
	public static final int MENU_ALERT = 1;
	public static final int MENU_DELETE = 2;
	/**
	 * sortList flips this before sorting, so starting from 1 the first call sorts by number.
	 */
	public int mSortType = 1; // 1:time排序 2:号码排序

	private Activity mContext;
	private LayoutInflater mInflater;
	private ExpandableListView expandListview;
	private ExpandableAdapter mAdapter;
	/**
	 * Backs the adapter. initAttr seeds both keys with null, so getGroupCount is 2 before loading
	 * ends, and null lists count as zero children.
	 */
	private HashMap<String, List<WhitelistInfo>> mData;
	/**
	 * Handoff buffer between worker threads and mHandler. It is created inside initData's worker,
	 * and each handler case reads the key its job wrote.
	 */
	private HashMap<String, List<WhitelistInfo>> mTmpData;

	private ProgressDialog mProgressDlg;
	/**
	 * Message codes posted by the background jobs; each selects one case in
	 * mHandler.handleMessage.
	 */
	private final int UPDATE_WHITELIST = 1;
	private final int DELETE_ALL_WHITElIST = 2;
	private final int LOAD_WHITELIST = 3;
	private final int UPDATE_SERVICE_WHITELIST = 4;
	/**
	 * Set before a service fetch starts and cleared only in the UPDATE_SERVICE_WHITELIST case, so
	 * at most one of the two service fetch methods runs at a time.
	 */
	private boolean isGettingWhitelist;
	// 成员变量
	private final String[] dlgItems = { "手动添加", "从联系人添加", "从短信记录添加", "从通话记录添加" };
	/**
	 * Entry chosen by a child tap or passed to showAlertWhitelistDlg. The edit listener changes
	 * this object in place.
	 */
	private WhitelistInfo mSelectItem = null;
	/**
	 * Built lazily on the first showInputWhitelistDlg call and reused after that.
	 */
	private Dialog mInputDlg = null;
	private View dlgContent;
	private EditText mNameEditText;
	private EditText mNumberEditText;
	/**
	 * Cached copies of the AppConfig enable flags. The constructor reads them, header icon clicks
	 * flip and persist them, and getGroupView draws them.
	 */
	private boolean local_IsEnable;
	private boolean service_IsEnable;
	private AppConfig config;

	// Handle
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cancelProgressDlg();
			switch (msg.what) {
			case UPDATE_WHITELIST:
				// Puts the entries saved by updateWhitelist in front of the existing local list.
				// If either list is null, nothing is merged, but the adapter still refreshes.
				if (mTmpData != null && mTmpData.size() > 0) {
					List<WhitelistInfo> src = mData.get(mLocalName);
					List<WhitelistInfo> des = mTmpData.get(mLocalName);
					if (src != null && des != null) {
						src.addAll(0, des);
					}
					refreshAdapter();
				}
				break;
			case DELETE_ALL_WHITElIST:
				mData.clear();
				mData.put(mLocalName, new ArrayList<WhitelistInfo>());
				mData.put(mServiceName, new ArrayList<WhitelistInfo>());
				refreshAdapter();
				break;
			case LOAD_WHITELIST:
				// Resets both groups to null and then copies in the loaded lists. Clearing
				// mTmpData afterwards stops later handler cases from seeing the load results.
				if (mData != null && mData.size() > 0) {
					mData.clear();
					mData.put(mLocalName, null);
					mData.put(mServiceName, null);
				}

				if (mTmpData != null && mTmpData.size() > 0) {
					mData.put(mLocalName, mTmpData.get(mLocalName));
					mData.put(mServiceName, mTmpData.get(mServiceName));
					mTmpData.clear();
				}
				// 展开第一个
				expandListview.expandGroup(0);
				refreshAdapter();
				break;
			case UPDATE_SERVICE_WHITELIST:
				// The service group is replaced only when the fetched list is non-empty; a null or
				// empty result keeps the old entries shown. The busy flag is cleared either way.
				if (mTmpData != null && mTmpData.size() > 0) {
					List<WhitelistInfo> srcData = mData.get(mServiceName);
					List<WhitelistInfo> desData = mTmpData.get(mServiceName);
					if (desData != null && desData.size() > 0) {
						if (srcData != null && srcData.size() > 0) {
							srcData.clear();
							mData.remove(mServiceName);
						}
						mData.put(mServiceName, desData);
						refreshAdapter();
						// 展开第二个
						expandListview.expandGroup(1);
					}
					mTmpData.clear();
				}
				isGettingWhitelist = false;
				break;
			}
		}
	};

	public WhitelistView(Activity context) {
		// initAttr must run before initData, because the load's handler case writes mData and
		// expands expandListview. Exceptions thrown while starting the load are swallowed.
		super(context);
		config = AppConfig.getInstance();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		initAttr();
		try {
			initData();
		} catch (Exception e) {
		}
		local_IsEnable = config.getAppConfigBoolean(mContext, "enable_local_whitelist", true);
		service_IsEnable = config.getAppConfigBoolean(mContext, "enable_service_whitelist", true);
	}

	/**
	 * Builds the list view, seeds mData with both keys and attaches the adapter, the child click
	 * listener and the context menu.
	 */
	private void initAttr() {
		// 白名单列表
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0xFFEFEEEE);
		expandListview = new ExpandableListView(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		expandListview.setBackgroundColor(0xFFEFEEEE);
		expandListview.setCacheColorHint(Color.TRANSPARENT);
		expandListview.setLayoutParams(lp);
		expandListview.setDivider(getResources().getDrawable(R.drawable.divider_horizontal));
		expandListview.setChildDivider(getResources().getDrawable(R.drawable.divider_horizontal));

		mData = new HashMap<String, List<WhitelistInfo>>();
		mData.put(mLocalName, null);
		mData.put(mServiceName, null);
		mAdapter = new ExpandableAdapter();
		expandListview.setAdapter(mAdapter);
		expandListview.setOnChildClickListener(listChildClickListener);

		addView(expandListview);

		// Context Menu
		initListViewContextMenu(expandListview);
	}

	private void initListViewContextMenu(ExpandableListView listview) {
		// Only child rows get a menu. The entry comes from the row tag set in getChildView.
		// Entries whose is_service is not 0 get only the delete item.
		listview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
				int type = ExpandableListView.getPackedPositionType(info.packedPosition);
				if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					WhitelistInfo selItem = (WhitelistInfo) info.targetView.getTag();
					if (selItem != null) {
						String name = selItem.name;
						if (Tools.strIsEmpty(name)) {
							name = "未命名";
						}
						menu.setHeaderTitle(name);
						if (selItem.is_service == 0) {
							menu.add(2, MENU_ALERT, 0, "修改");// 组id,条目id,顺序,标题
						}
						menu.add(2, MENU_DELETE, 0, "删除");
					}
				}
			}
		});
	}

	private void initData() {
		// Load List
		mProgressDlg = ProgressDialog.show(mContext, "加载", "正在加载白名单,请稍候...", false);
		ThreadPoolMgr.getInstance().execute(new Runnable() {

			public void run() {
				mTmpData = new HashMap<String, List<WhitelistInfo>>();

				// The second argument picks which stored list is read: 0 is stored under the local
				// key and 1 under the service key.
				List<WhitelistInfo> local = InterceptController.getWhitelists(mContext, 0);
				List<WhitelistInfo> service = InterceptController.getWhitelists(mContext, 1);
				// add to data
				mTmpData.put(mLocalName, local);
				mTmpData.put(mServiceName, service);

				// 如果查询结果为空，则检查sharepreference
				if (local == null || local.size() < 1) {
					if (local == null) {
						local = new ArrayList<WhitelistInfo>();
					}
					SharedPreferences sharedPreferences = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
					String whiteName = sharedPreferences.getString("白名单", null);
					if (!(whiteName == null || whiteName.equals(" "))) {
						String[] Namenumber = whiteName.split(";");
						for (int i = 0; i < Namenumber.length; i++) {
							String[] nm = Namenumber[i].split(",");

							WhitelistInfo item = new WhitelistInfo(-1, nm[1], nm[0], 0);
							item.id = InterceptController.addWhitelist(mContext, item);
							local.add(item);
						}
						sharedPreferences.edit().remove("白名单").commit();
					}
					// Stored again because local may be a new list created above rather than the
					// one put earlier.
					mTmpData.put(mLocalName, local);
				}

				// 初始化完成
				Message msg = mHandler.obtainMessage(LOAD_WHITELIST);
				msg.sendToTarget();
			}
		});
	}

	/**
	 * Adds up only the groups whose enable flag is on, reading AppConfig on each call. For
	 * example, 3 local and 5 service entries with service disabled gives 3.
	 */
	public int getListSize() {
		int count = 0;
		boolean enable = config.getAppConfigBoolean(mContext, "enable_local_whitelist", true);
		if (enable) {
			List<WhitelistInfo> local = mData.get(mLocalName);
			if (local != null) {
				count += local.size();
			}
		}
		enable = config.getAppConfigBoolean(mContext, "enable_service_whitelist", true);
		if (enable) {
			List<WhitelistInfo> service = mData.get(mServiceName);
			if (service != null) {
				count += service.size();
			}
		}
		return count;
	}

	/**
	 * mHandler calls this for every message, so it closes whichever dialog mProgressDlg currently
	 * holds.
	 */
	private void cancelProgressDlg() {
		if (mProgressDlg != null && mProgressDlg.isShowing()) {
			mProgressDlg.cancel();
		}
	}

	/**
	 * Adds the given entries to the local group. The worker inserts each one and writes the
	 * returned id back onto the item, then UPDATE_WHITELIST puts them at the top of the list.
	 */
	public void updateWhitelist(final ArrayList<WhitelistInfo> infos) {
		mProgressDlg = ProgressDialog.show(mContext, "更新", "正在更新白名单,请稍候...", true);
		mTmpData.put(mLocalName, infos);
		ThreadPoolMgr.getInstance().execute(new Runnable() {

			public void run() {
				List<WhitelistInfo> list = mTmpData.get(mLocalName);
				if (list != null) {
					for (WhitelistInfo item : list) {
						long id = InterceptController.addWhitelist(mContext, item);
						item.id = id;
					}
				}

				Message msg = mHandler.obtainMessage(UPDATE_WHITELIST);
				msg.sendToTarget();
			}
		});
	}

	public void deleteAllWhitelist() {
		// Asks for confirmation before deleting. On confirm, the delete runs in the background,
		// and DELETE_ALL_WHITElIST replaces both groups with empty lists rather than null.
		final PromptDialog dialog = new PromptDialog(mContext);
		dialog.setIcon(R.drawable.ic_all_delete);
		dialog.setTitle("提示");
		dialog.setMessage("确定清空所有白名单?");
		dialog.setSureListener(new OnClickListener() {
			public void onClick(View v) {
				mProgressDlg = ProgressDialog.show(mContext, "删除", "正在清空白名单列表,请稍候...", true);
				ThreadPoolMgr.getInstance().execute(new Runnable() {

					public void run() {
						InterceptController.deleteAllWhitelists(mContext);

						// 白名单删除完成
						Message msg = mHandler.obtainMessage(DELETE_ALL_WHITElIST);
						msg.sendToTarget();
					}
				});
				dialog.cancel();
			}
		});
		dialog.show();
	}

	public void deleteWhitelist(final WhitelistInfo item) {
		// Asks for confirmation. On confirm, it removes the entry from whichever group list holds
		// it (both are scanned), deletes it from storage by id on the UI thread, and refreshes.
		final PromptDialog dialog = new PromptDialog(mContext);
		dialog.setIcon(R.drawable.ic_all_delete);
		dialog.setTitle("提示");
		dialog.setMessage("确定移除此白名单?");
		dialog.setSureListener(new OnClickListener() {
			public void onClick(View v) {
				Iterator<Map.Entry<String, List<WhitelistInfo>>> iter = mData.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, List<WhitelistInfo>> entry = iter.next();
					List<WhitelistInfo> list = entry.getValue();
					if (list != null) {
						int index = list.indexOf(item);
						if (index != -1) {
							list.remove(index);
						}
					}
				}
				// Delete
				InterceptController.deleteWhitelist(mContext, item.id);
				refreshAdapter();
				dialog.cancel();
			}
		});
		dialog.show();
	}

	// 修改选中项
	public void showAlertWhitelistDlg(WhitelistInfo item) {
		mSelectItem = item;
		// 显示窗口
		showInputWhitelistDlg(mSelectItem, mAlertWhitelistListener);
	}

	/**
	 * The add and edit flows share one dialog. The cancel button is bound once, at creation, but
	 * the sure button is rebound on every call. The fields are filled from item, or cleared when
	 * item is null.
	 */
	private void showInputWhitelistDlg(WhitelistInfo item, OnClickListener l) {
		if (mInputDlg == null) {
			mInputDlg = new Dialog(mContext);
			dlgContent = mInflater.inflate(R.layout.add_whitelist_dlg, null);
			mNameEditText = (EditText) dlgContent.findViewById(R.id.name);
			mNumberEditText = (EditText) dlgContent.findViewById(R.id.number);
			mInputDlg.setContentView(dlgContent);
			mInputDlg.setTitle("手动添加");

			Button btn = (Button) dlgContent.findViewById(R.id.btn_cancel);
			btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					cancelInputDlg();
				}
			});
		}
		Button btn = (Button) dlgContent.findViewById(R.id.btn_sure);
		btn.setOnClickListener(l);
		if (item != null) {
			mNameEditText.setText(item.name == null ? "" : item.name);
			mNumberEditText.setText(item.address);
		} else {
			mNameEditText.setText("");
			mNumberEditText.setText("");
		}
		mInputDlg.show();
	}

	private void cancelInputDlg() {
		if (mInputDlg != null && mInputDlg.isShowing()) {
			mInputDlg.cancel();
		}
	}

	/**
	 * Refreshes the service group using InterceptController.getServiceWhitelists. If a fetch is
	 * already running, it shows a toast and starts nothing.
	 */
	private void asyncGetWhitelistFromService() {
		// 是否在获取白名单
		if (isGettingWhitelist) {
			Tools.showToastMsg(mContext, "正在从Pimsky获取白名单数据,请稍候...");
			return;
		}

		isGettingWhitelist = true;
		mProgressDlg = ProgressDialog.show(mContext, "获取白名单", "正在从Pimsky获取白名单列表,请稍候...", true);
		ThreadPoolMgr.getInstance().execute(new Runnable() {

			public void run() {
				// 从Controller获取白名单列表
				List<WhitelistInfo> service = InterceptController.getServiceWhitelists(mContext);
				mTmpData.put(mServiceName, service);

				// 获取白名单列表完成
				Message msg = mHandler.obtainMessage(UPDATE_SERVICE_WHITELIST);
				msg.sendToTarget();
			}
		});
	}

	// 更新网络白名单
	public void updateWhitelistServiceData() {
		if (isGettingWhitelist) {
			return;
		}

		isGettingWhitelist = true;
		ThreadPoolMgr.getInstance().execute(new Runnable() {
			public void run() {
				List<WhitelistInfo> serviceData = InterceptController.getWhitelists(mContext, 1);
				mTmpData.put(mServiceName, serviceData);

				// 更新完成
				Message msg = mHandler.obtainMessage(UPDATE_SERVICE_WHITELIST);
				msg.sendToTarget();
			}
		});
	}

	private void refreshAdapter() {
		mAdapter.notifyDataSetChanged();
		// Update Count
		updateCount();
	}

	/**
	 * The count is pushed only when the host activity is an InterceptMainActivity.
	 */
	private void updateCount() {
		if (mContext instanceof InterceptMainActivity) {
			int count = getListSize();
			((InterceptMainActivity) mContext).updateListCount(count);
		}
	}

	// ************************************************************
	// * 菜单及事件
	// ************************************************************
	public void sortList() {
		mSortType = (mSortType == 1) ? 2 : 1;
		Comparator<WhitelistInfo> sortComparator;
		if (mSortType == 1) {
			sortComparator = new TimeComparator();
		} else {
			sortComparator = new NumberComparator();
		}
		boolean uflag = false;
		List<WhitelistInfo> local = mData.get(mLocalName);
		if (local != null && local.size() > 0) {
			Collections.sort(local, sortComparator);
			uflag = true;
		}
		List<WhitelistInfo> service = mData.get(mServiceName);
		if (service != null && service.size() > 0) {
			Collections.sort(service, sortComparator);
			uflag = true;
		}
		if (uflag) {
			mAdapter.notifyDataSetChanged();
			expandListview.expandGroup(0);
		}
	}

	// ************************************************************
	// * 事件
	// ************************************************************
	private OnClickListener mAddWhitelistListener = new OnClickListener() {
		public void onClick(View v) {
			// Add Whitelist
			String name = mNameEditText.getText().toString();
			String number = mNumberEditText.getText().toString();

			if (Tools.strIsEmpty(number)) {
				Tools.showToastMsg(mContext, "电话号码不能为空!");
			} else {
				if (Tools.strIsEmpty(name)) {
					String tmp = PimskyController.getDisplayNameByNumber(mContext, number);
					name = (tmp == null) ? "" : tmp;
				}
				WhitelistInfo item = new WhitelistInfo(-1, number, name, 0);
				long id = InterceptController.addWhitelist(mContext, item);
				if (id != -1) {
					// do add
					item.id = id;
					List<WhitelistInfo> list = mData.get(mLocalName);
					// Creates the local list when it is still null; otherwise the new entry goes
					// at the top.
					if (list == null) {
						list = new ArrayList<WhitelistInfo>();
						list.add(item);
						mData.put(mLocalName, list);
					} else {
						list.add(0, item);
					}
					refreshAdapter();
					Tools.showToastMsg(mContext, "添加白名单成功!");
				}
				cancelInputDlg();
			}
		}
	};

	/**
	 * Edits the selected entry in place and saves it. If the save returns -1, the old name and
	 * number are put back so the list matches storage. A blank name is kept as entered.
	 */
	private OnClickListener mAlertWhitelistListener = new OnClickListener() {
		public void onClick(View v) {
			if (mSelectItem != null) {
				String name = mNameEditText.getText().toString();
				String number = mNumberEditText.getText().toString();
				if (Tools.strIsEmpty(number)) {
					Tools.showToastMsg(mContext, "电话号码不能为空!");
				} else {
					// 修改数据
					String oldName = mSelectItem.name;
					String oldAddress = mSelectItem.address;
					mSelectItem.name = name;
					mSelectItem.address = number;
					// Update
					long id = InterceptController.updateWhitelist(mContext, mSelectItem);
					if (id != -1) {
						Tools.showToastMsg(mContext, "修改白名单成功!");
						refreshAdapter();
						mSelectItem = null;
					} else {
						mSelectItem.name = oldName;
						mSelectItem.address = oldAddress;
						Tools.showToastMsg(mContext, "修改白名单失败!");
					}
					cancelInputDlg();
				}
			}
		}
	};

	/**
	 * Choice 0 opens the manual input dialog and choice 1 starts SelectContactActivity. Choices 2
	 * and 3 set an action on the SelectInfoActivity intent, which carries the chosen title.
	 * Activities are started with request code 2.
	 */
	private DialogInterface.OnClickListener dlgListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			String title = dlgItems[which];
			Intent intent = new Intent(mContext, SelectInfoActivity.class);
			intent.putExtra("title", title);
			String action = null;

			switch (which) {
			case 0:
				// 手动添加
				showInputWhitelistDlg(null, mAddWhitelistListener);
				break;
			case 1:
				// 从联系人添加
				Intent selContact = new Intent(mContext, SelectContactActivity.class);
				mContext.startActivityForResult(selContact, 2);
				break;
			case 2:
				// 从短信记录添加
				action = "cn.miritix.app.pimsky.pick.mms";
				break;
			case 3:
				// 从通话记录添加
				action = "cn.miritix.app.pimsky.pick.calllogs";
				break;
			}
			if (action != null) {
				intent.setAction(action);
				mContext.startActivityForResult(intent, 2);
			}
		}

	};

	// ************************************************************
	// * Adapter
	// ************************************************************
	public class ExpandableAdapter extends BaseExpandableListAdapter {

		public int getGroupCount() {
			return mData.size();
		}

		public int getChildrenCount(int groupPosition) {
			List<WhitelistInfo> list = mData.get(getKey(groupPosition));
			return (list != null) ? list.size() : 0;
		}

		public Object getGroup(int groupPosition) {
			return mData.get(getKey(groupPosition));
		}

		public Object getChild(int groupPosition, int childPosition) {
			List<WhitelistInfo> list = mData.get(getKey(groupPosition));
			if (list == null) {
				throw new RuntimeException("getChild list is null");
			}
			return list.get(childPosition);
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Builds a plain black 18-size TextView with a 60 left padding, filling the parent's
		 * width.
		 */
		public TextView getGenericView() {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			TextView textView = new TextView(mContext);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(18);
			textView.setPadding(60, 10, 0, 10);
			return textView;
		}

		/**
		 * Inflates a fresh header each time instead of reusing convertView. Group 0 uses the local
		 * layout with add and enable icons; every other position uses the service layout with
		 * fetch and enable icons. All icons go to mShortcutListener, which switches on view id.
		 * The title reads as the label followed by the count, such as "(3)" for three entries.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view;
			if (groupPosition == 0) {
				view = mInflater.inflate(R.layout.local_list_item_parent, null);
				ImageView shortcut = (ImageView) view.findViewById(R.id.add_list);
				shortcut.setOnClickListener(mShortcutListener);
				shortcut = (ImageView) view.findViewById(R.id.local_is_enable);
				shortcut.setImageResource(local_IsEnable ? R.drawable.ck_yes : R.drawable.ck_no);
				shortcut.setOnClickListener(mShortcutListener);
			} else {
				view = mInflater.inflate(R.layout.service_list_item_parent, null);
				ImageView shortcut = (ImageView) view.findViewById(R.id.from_service);
				shortcut.setOnClickListener(mShortcutListener);
				shortcut = (ImageView) view.findViewById(R.id.service_is_enable);
				shortcut.setImageResource(service_IsEnable ? R.drawable.ck_yes : R.drawable.ck_no);
				shortcut.setOnClickListener(mShortcutListener);
			}

			TextView textView = (TextView) view.findViewById(R.id.text_title);
			int count = getChildrenCount(groupPosition);
			textView.setText(getKey(groupPosition) + "(" + count + ")");
			return view;
		}

		/**
		 * Reuses convertView when given. The row is tagged with its entry so the context menu can
		 * read it back. A blank name shows a placeholder.
		 */
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.blacklist_item, null);
			}
			WhitelistInfo item = (WhitelistInfo) getChild(groupPosition, childPosition);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView number = (TextView) convertView.findViewById(R.id.number);
			TextView date = (TextView) convertView.findViewById(R.id.txt_date);

			String name = null;
			if (Tools.strIsEmpty(item.name)) {
				name = "未命名";
			} else {
				name = item.name;
			}
			title.setText(name);
			number.setText(item.address);
			date.setText(Tools.getTimeStr(item.date));

			convertView.setTag(item);
			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	// ************************************************************
	// * 比较器
	// ************************************************************
	class NumberComparator implements java.util.Comparator<WhitelistInfo> {

		public int compare(WhitelistInfo object1, WhitelistInfo object2) {
			return object1.address.compareTo(object2.address);
		}

	}

	/**
	 * Compares dates directly instead of subtracting them, so large long values cannot overflow
	 * the result; older entries come first.
	 */
	class TimeComparator implements java.util.Comparator<WhitelistInfo> {
		public int compare(WhitelistInfo object1, WhitelistInfo object2) {
			return object1.date < object2.date ? -1 : (object1.date == object2.date ? 0 : 1);// -1,0,1 1:greate
		}

	}

	/**
	 * Position 0 maps to the local key and 1 to the service key. Any other position gets a
	 * placeholder key that is not in mData, so lookups with it return null.
	 */
	private String getKey(int position) {
		String key = "未知";
		switch (position) {
		case 0:
			key = mLocalName;
			break;
		case 1:
			key = mServiceName;
			break;
		}
		return key;
	}

	// Event Listener
	private OnClickListener mShortcutListener = new OnClickListener() {

		// The enable toggles persist the new flag, swap the icon and push the new count. A service
		// fetch starts only when the host is an InterceptMainActivity and setUserLogin returns
		// true.
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
			case R.id.add_list:
				Tools.createDialogSelecter(mContext, "添加白名单", dlgListener, dlgItems).show();
				break;
			case R.id.local_is_enable:
				// 切换启用状态
				local_IsEnable = !local_IsEnable;
				config.writeAppConfigBoolean(mContext, "enable_local_whitelist", local_IsEnable);

				// set img view
				if (v instanceof ImageView) {
					ImageView iv = (ImageView) v;
					iv.setImageResource(local_IsEnable ? R.drawable.ck_yes : R.drawable.ck_no);
				}
				updateCount();
				break;
			case R.id.from_service:
				InterceptMainActivity act = null;
				if (mContext instanceof InterceptMainActivity) {
					act = (InterceptMainActivity) mContext;
				}
				if (act != null && act.setUserLogin()) {
					asyncGetWhitelistFromService();
				}
				break;
			case R.id.service_is_enable:
				// 切换启用状态
				service_IsEnable = !service_IsEnable;
				config.writeAppConfigBoolean(mContext, "enable_service_whitelist", service_IsEnable);
				if (v instanceof ImageView) {
					// set img view
					ImageView iv = (ImageView) v;
					iv.setImageResource(service_IsEnable ? R.drawable.ck_yes : R.drawable.ck_no);
				}
				updateCount();
				break;
			}
		}
	};

	private ExpandableListView.OnChildClickListener listChildClickListener = new ExpandableListView.OnChildClickListener() {

		// Remembers the tapped entry and offers edit and delete for group 0 but only delete for
		// others. Returns false, so the click is not consumed.
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

			String key = getKey(groupPosition);
			List<WhitelistInfo> list = mData.get(key);
			if (list != null && list.size() != 0) {
				mSelectItem = (WhitelistInfo) list.get(childPosition);

				String[] items = null;
				// Show Context Menu Option
				if (groupPosition == 0) {
					items = new String[] { "修改", "删除" };
				} else {
					items = new String[] { "删除" };
				}

				String title = mSelectItem.name;
				if (Tools.strIsEmpty(title)) {
					title = "未命名";
				}

				Tools.createDialogSelecter(mContext, title, listChildDlgListener, items).show();
			}
			return false;
		}
	};

	private DialogInterface.OnClickListener listChildDlgListener = new DialogInterface.OnClickListener() {

		// Entries with is_service 1 are deleted whatever the choice, which matches their
		// single-item chooser. For other entries, index 0 edits and index 1 deletes.
		public void onClick(DialogInterface dialog, int which) {
			if (mSelectItem != null) {
				if (mSelectItem.is_service == 1) {
					// Service Shouldn't be modified
					deleteWhitelist(mSelectItem);
				} else {
					switch (which) {
					case 0:
						showAlertWhitelistDlg(mSelectItem);
						break;
					case 1:
						deleteWhitelist(mSelectItem);
						break;
					}
				}
			}
		}
	};

}
