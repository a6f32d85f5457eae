/*
 * Shows a merged, date-sorted list of call log and SMS rows that pages backwards in day windows,
 * and offers actions on one row or on several checked rows. A load starts in updateCallLogs or
 * getMoreData. On a ThreadPoolMgr worker it runs setDefaultValue or setMoreDay and then fillData,
 * which posts message 5 (rows ready) or 6 (nothing more) to mHandler; the handler then copies
 * tmpResult into mResult. isLoading turns away a second load while one runs, and isEnd stops
 * paging until refreshData, the filter dialog or updateSMSContent clears it. Blacklist, delete and
 * report steps run on their own thread and report back to mHandler with the message codes declared
 * at the top.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.BlacklistInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.InterceptObjInfo;
import cn.miritix.app.pimsky.contacts.common.AddBlacklistDlg;
import cn.miritix.app.pimsky.contacts.view.controller.CallLogController;
import cn.miritix.app.pimsky.contacts.view.controller.InterceptController;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.app.pimsky.contacts.view.controller.adapter.CallLogListAdapter;
import cn.miritix.app.pimsky.contacts.view.controller.customview.CalllogFilter;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BatchDeleteSmsNotif;
import cn.miritix.component.PromptDialog;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Also serves as its own list scroll listener, so the header text follows the first visible row.
 */
public class CalllogsView extends FrameLayout implements android.widget.AbsListView.OnScrollListener {

	/**
	 * Message codes handled by mHandler, alongside the literal 5, 6 and 100. Worker steps build a
	 * Message with one of these so the UI work runs on the handler's thread.
	 */
	public final int ADDBLACKLIST = 20;
	public final int DELETE_ALL_RECORD = 21;
	public final int REPORT_RESULT = 22;
	public final int CANCEL_PROGRESSDLG = 23;
	public final int REFRESH_LIST = 24;

	/**
	 * Every context menu entry uses this group id, and the item ids count up by one from
	 * Menu.FIRST, so each id is distinct.
	 */
	public static final int MENU_GROUPID = 2;
	public static final int MENU_SEND_MESSAGE = Menu.FIRST;
	public static final int MENU_CALLBACK = Menu.FIRST + 1;
	public static final int MENU_ADDCONTACT = Menu.FIRST + 2;
	public static final int MENU_UPDATE_CONTACT = Menu.FIRST + 3;
	public static final int MENU_VIEW_CONTACT = Menu.FIRST + 4;
	public static final int MENU_DELETE_ROW = Menu.FIRST + 5;
	public static final int MENU_SEND_MESSAGE_CONTENT = Menu.FIRST + 6;
	public static final int MENU_ADD_BLACKLIST = Menu.FIRST + 7;
	public static final int MENU_ADD_WHITELIST = Menu.FIRST + 8;
	public static final int MENU_COPY_SMS_BODY = Menu.FIRST + 9;
	public static final int MENU_FAVORITE_SMS = Menu.FIRST + 10;
	public static final int MENU_REPLY_SMS = Menu.FIRST + 11;

	private LayoutInflater mInflater;
	/**
	 * The adapter is built on this same list, so changes here reach the screen through
	 * notifyDataSetChanged.
	 */
	public ArrayList<CallLogInfo> mResult;
	/**
	 * Rows gathered by the worker. The list grows across getMoreData pages and is emptied only by
	 * setDefaultValue, and message 5 rebuilds mResult from all of it.
	 */
	private ArrayList<CallLogInfo> tmpResult;
	private ListView mListView;
	private int tmpViewDayCount;
	private CallLogListAdapter listAdapter;
	private Activity mContext;
	private TextView mCurDate;
	/**
	 * Set before a worker load starts and cleared when message 5 or 6 is handled, or when there is
	 * no positive start date. While it is set, new loads and the observer's reload return early.
	 */
	private boolean isLoading;
	private ImageButton mRefersh;
	/**
	 * Row offset passed to the call query. Each non-empty result adds its row count, so the next
	 * page skips rows already read; setDefaultValue resets it to 0.
	 */
	private int mCallOffset = 0;
	public ArrayList<CallLogInfo> mData = null;
	public ArrayList<CallLogInfo> mFilterData = null;
	/**
	 * Most recent SMS cursor, kept open so mContentChangeObserver hears provider changes. Each new
	 * SMS query replaces it, and disposeCursor releases it.
	 */
	private Cursor mSmsCursor = null;
	/**
	 * Row offset for the SMS queries, kept in the same way as mCallOffset.
	 */
	private int mSmsOffset = 0;
	/**
	 * Start of the current date window in epoch milliseconds. setDefaultValue sets it, and each
	 * further page moves it back by tmpViewDayCount days.
	 */
	private long mStartDateTimes = 0;
	/**
	 * Set when no window yields rows or when the favorite list fits in one query. While it is set,
	 * updateCallLogs and getMoreData only show the no-more-data toast.
	 */
	private boolean isEnd = false;
	private Dialog mDialog;
	private ImageButton mFilter;
	private ProgressDialog mProgressDialog;
	private AppConfig config;
	private CalllogFilter mFilterView;
	/**
	 * Select-all state, copied onto each row's isCheck whenever message 5 rebuilds the list.
	 */
	private boolean isSelectAll = false;
	private ImageButton mBtnSelectAll;
	private ImageButton mBtnMultichoice;
	private View mToolBar;
	private CallLogInfo mCallLogItem;
	private AddBlacklistDlg addBlackDlg;
	private ProgressDialog progressDlg;
	/**
	 * Row the blacklist dialog acts on, set by addBlacklistDlg before the dialog is shown.
	 */
	private CallLogInfo mSelectItem;
	private ImageButton mBtnHideToolbar;
	private AppData appData;

	private int curViewMode = 1; // 0 is
									// favorite,
									// 1 is all
									// sms

	private Boolean isRefreshHead = false;

	/**
	 * Builds the whole view and starts the first load at once, with its progress dialog.
	 */
	public CalllogsView(Activity context) {
		super(context);
		config = AppConfig.getInstance();
		appData = AppData.getInstance();
		mContext = context;
		mInflater = LayoutInflater.from(context);

		initView();
	}

	private void initView() {
		View view = mInflater.inflate(R.layout.calllog_listview, null);
		addView(view);
		// The window width in days is copied from config here and again on every setDefaultValue,
		// so a later filter change takes effect on the next full load.
		tmpViewDayCount = config.mLatelyCount;
		mResult = new ArrayList<CallLogInfo>();
		listAdapter = new CallLogListAdapter(mContext, -1, mResult);
		mListView = (ListView) findViewById(R.id.lately_contacts_list);
		mCurDate = (TextView) findViewById(R.id.name);
		mRefersh = (ImageButton) findViewById(R.id.bt_record_refresh);

		mListView.setDivider(getResources().getDrawable(R.drawable.divider_1));
		mListView.setOnScrollListener(this);

		// The footer doubles as a more button: a click shows a loading text and pages one window
		// further back. It stays hidden until message 5 delivers rows.
		mFooterText = new TextView(mContext);
		mFooterText.setTextSize(19);
		mFooterText.setTextColor(Color.BLACK);
		mFooterText.setText(mContext.getString(R.string.app_more));
		mFooterText.setPadding(10, 20, mFooterText.getPaddingRight(), 20);
		mFooterText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView tv = (TextView) v;
				tv.setText("Loading....");
				getMoreData();

			}
		});
		// The footer is added before setAdapter, which older ListView versions require for
		// footers.
		mListView.addFooterView(mFooterText);
		mFooterText.setVisibility(View.GONE);

		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		mToolBar = findViewById(R.id.select_tab);
		mBtnSelectAll = (ImageButton) findViewById(R.id.btn_select_all_or_no);
		mBtnMultichoice = (ImageButton) findViewById(R.id.btn_mul_option);
		mBtnHideToolbar = (ImageButton) findViewById(R.id.btn_back);
		mBtnSelectAll.setOnClickListener(toolbarClickListener);
		mBtnMultichoice.setOnClickListener(toolbarClickListener);
		mBtnHideToolbar.setOnClickListener(toolbarClickListener);

		registerContextMenu();
		initControl();
		// The first load runs on a worker. The progress dialog shown here is closed later by
		// message 5 or 6.
		updateCallLogs();
		showProDialog();
		mRefersh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// In favorite mode the refresh button only shows a toast. This path calls
				// updateCallLogs without clearing isEnd, so after the last page it just repeats
				// the no-more-data toast.
				if (curViewMode == 1) {
					updateCallLogs();
					showProDialog();
				} else {
					Tools.showToastMsg(mContext, "已经是最新收藏，不需要刷新!");
				}
			}
		});
	}

	/**
	 * Shows or hides the multi-choice toolbar and leaves a 50 dp bottom margin under the list
	 * while it shows. At density 2.0 the margin is (int)(50*2.0+0.5) = 100 px; at density 1.5 it
	 * is 75 px.
	 */
	private void setListViewLayout(boolean uflag) {

		if (uflag) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			float density = dm.density;

			int marginButtom = (int) (50 * density + 0.5f);

			MarginLayoutParams margin = new RelativeLayout.LayoutParams(
					MarginLayoutParams.MATCH_PARENT,
					MarginLayoutParams.MATCH_PARENT);

			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
					margin);
			rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rp.setMargins(0, 0, 0, marginButtom);
			mToolBar.setVisibility(View.VISIBLE);
			mListView.setLayoutParams(rp);
		} else {
			MarginLayoutParams margin = new RelativeLayout.LayoutParams(
					MarginLayoutParams.MATCH_PARENT,
					MarginLayoutParams.MATCH_PARENT);

			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
					margin);
			rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rp.setMargins(0, 0, 0, 0);
			mToolBar.setVisibility(View.GONE);
			mListView.setLayoutParams(rp);

		}
	}

	public boolean getIsMultiChoice() {
		return listAdapter.getIsMultichoice();
	}

	/**
	 * Flips the adapter's multi-choice mode, resizes the list for the toolbar, and returns the new
	 * mode.
	 */
	public boolean setMultiChoice() {
		boolean value = getIsMultiChoice();
		if (value) {
			value = false;
		} else {
			value = true;
		}
		listAdapter.setIsMultichoice(value);
		setListViewLayout(value);
		return value;
	}

	/**
	 * Starts a fresh load from the first window. setDefaultValue runs on the worker, so the
	 * offsets, the start date and tmpResult are reset there before fillData queries.
	 */
	public void updateCallLogs() {

		if (isLoading)
			return;
		if (isEnd) {
			Tools.showToastMsg(mContext,
					mContext.getString(R.string.no_more_data));
			mFooterText.setText(mContext.getString(R.string.app_more));
			isLoading = false;
			return;
		}

		isLoading = true;
		ThreadPoolMgr.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				setDefaultValue();
				// With no positive start date there is nothing to query. The load ends at once,
				// and message 6 reports no more data and closes the progress dialog.
				if (mStartDateTimes <= 0) {
					isLoading = false;
					isEnd = true;
					Message msg = mHandler.obtainMessage(6);
					msg.sendToTarget();
					return;
				}
				fillData();
			}

		});

	}

	/**
	 * Builds the long-press menu from the row view's tag; the footer and any row without a tag get
	 * no menu. SMS rows (type 1) get the reply, content, copy and favorite entries, and numbers
	 * that are not contacts get the add and update entries.
	 */
	private void registerContextMenu() {
		mListView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

						CallLogInfo selItem = (CallLogInfo) info.targetView
								.getTag();
						if (selItem == null)
							return;
						menu.setHeaderTitle(selItem.name);

						menu.add(MENU_GROUPID,
								MENU_CALLBACK,
								0,
								mContext.getString(R.string.calllbacknumber,
										selItem.number));
						menu.add(MENU_GROUPID, MENU_SEND_MESSAGE, 0,
								mContext.getString(R.string.menu_send_message));
						if (selItem.type == 1) {
							menu.add(MENU_GROUPID, MENU_REPLY_SMS, 0, mContext
									.getString(R.string.menu_reply_sms));
							menu.add(
									MENU_GROUPID,
									MENU_SEND_MESSAGE_CONTENT,
									0,
									mContext.getString(R.string.menu_send_message_content));
							menu.add(MENU_GROUPID, MENU_COPY_SMS_BODY, 0,
									mContext.getString(R.string.menu_copy_sms_body));

							// The favorite entry reads as cancel when the row is already a
							// favorite (isFavorite 1).
							menu.add(
									MENU_GROUPID,
									MENU_FAVORITE_SMS,
									0,
									mContext.getString(selItem.isFavorite == 1 ? R.string.menu_cancel_favorite_sms
											: R.string.menu_favorite_sms));
						}

						if (!selItem.isContact) {
							menu.add(MENU_GROUPID, MENU_ADDCONTACT, 0,
									mContext.getString(R.string.to_add_new_contact));
							menu.add(MENU_GROUPID, MENU_UPDATE_CONTACT, 0,
									mContext.getString(R.string.contact_update));
						}
						menu.add(MENU_GROUPID, MENU_VIEW_CONTACT, 0, "查看");
						menu.add(MENU_GROUPID, MENU_ADD_BLACKLIST, 0,
								mContext.getString(R.string.menu_add_blacklist));
						menu.add(MENU_GROUPID, MENU_ADD_WHITELIST, 0,
								mContext.getString(R.string.menu_add_whitelist));
						menu.add(MENU_GROUPID, MENU_DELETE_ROW, 0,
								mContext.getString(R.string.delete));

					}

				});
	}

	/**
	 * Drops all shown rows, clears isEnd and reloads from the first window. It is ignored while a
	 * load runs, so a second worker does not start over the same tmpResult and offsets.
	 */
	public void refreshData() {
		if (isLoading)
			return;
		showProDialog();
		if (mResult != null && mResult.size() > 0) {
			mResult.clear();
			listAdapter.notifyDataSetChanged();
			mFooterText.setVisibility(View.GONE);
		}
		isEnd = false;
		updateCallLogs();

	}

	/**
	 * Wires the favorite toggle, the shared progress dialog and the filter button. The filter
	 * dialog is built once, then reset to config.mFilterLog each time it opens, and it cannot be
	 * opened during a load.
	 */
	private void initControl() {

		mBtnFavoriteAll = (ImageButton) findViewById(R.id.btn_favorite_all);

		mBtnFavoriteAll.setOnClickListener(favoriteClickListener);

		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(mContext
				.getString(R.string.calllog_refreshing));
		mFilter = (ImageButton) findViewById(R.id.btn_record_setting);
		mFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isLoading) {
					if (mDialog == null) {
						mDialog = new Dialog(mContext);
						mFilterView = new CalllogFilter(mContext,
								R.layout.calllog_filter, config.mFilterLog);
						mFilterView.setCancelListener(mCancelListener);
						mFilterView.setSureClickListener(mFilterListener);
						mDialog.setContentView(mFilterView.getView());
						mDialog.setTitle(mContext.getString(R.string.app_filter));
					}
					mFilterView.setDefaultValue(config.mFilterLog);
					if (!mDialog.isShowing()) {
						mDialog.show();
					}
				}

			}
		});

	}

	/**
	 * Toggles curViewMode between 1 and 0. From 1, ++ gives 2 and % 2 gives 0; from 0 it gives 1.
	 * Both cases reload through refreshData, and getData picks its query from the new mode.
	 */
	private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			curViewMode++;
			curViewMode = curViewMode % 2;
			switch (curViewMode) {
			case 0: // show favorite sms
				mBtnFavoriteAll
						.setBackgroundResource(R.drawable.btn_favorite_s);
				getFavoriteCalllog();
				break;
			case 1: // show all sms
				mBtnFavoriteAll.setBackgroundResource(R.drawable.btn_all_s);
				refreshData();
				break;
			default:
				break;
			}
		}
	};

	private void getFavoriteCalllog() {
		refreshData();
	}

	/**
	 * Applies the filter dialog. Each character of the returned string is parsed as one digit into
	 * the same index of config.mFilterLog, so "10001" sets entries 0 to 4 to 1, 0, 0, 0, 1. A
	 * non-digit character throws NumberFormatException, and the string must not be longer than
	 * mFilterLog.
	 */
	private View.OnClickListener mFilterListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String result = mFilterView.getString();
			config.mLatelyCount = mFilterView.getLatlyDaysCount();
			// The seek bar is reset to a range of 0 to 2n-1 with its position at n-1, where n is
			// the new day count; for n = 3 that is max 5 and progress 2.
			mFilterView.mSeekBar.setProgress(0);
			mFilterView.mSeekBar.setMax(config.mLatelyCount * 2 - 1);
			mFilterView.mSeekBar.setProgress(config.mLatelyCount - 1);
			for (int i = 0; i < result.length(); i++) {
				String tmp = String.valueOf(result.charAt(i));
				config.mFilterLog[i] = Integer.valueOf(tmp);
			}

			// Rows are removed and the adapter told before the new load starts with isEnd cleared.
			// The filter is saved only after the worker has been handed its task.
			if (mResult != null && mResult.size() > 0) {
				for (Iterator<CallLogInfo> iter = mResult.iterator(); iter
						.hasNext();) {
					iter.next();
					iter.remove();
				}
				listAdapter.notifyDataSetChanged();
				mFooterText.setVisibility(View.GONE);
			}
			showProDialog();
			isEnd = false;
			updateCallLogs();
			config.saveFilterLog(mContext, result, config.mLatelyCount);
			mDialog.cancel();
		}

	};

	private View.OnClickListener mCancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mDialog.isShowing()) {
				mDialog.cancel();
			}
		}

	};

	private View.OnClickListener toolbarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_select_all_or_no:

				// Flips select-all, pushes it to the adapter and swaps the icon. Message 5 later
				// copies the same flag onto the rows it loads.
				isSelectAll = !isSelectAll ? true : false;
				listAdapter.setAllItemCheck(isSelectAll);
				mBtnSelectAll.setBackgroundResource(isSelectAll ? R.drawable.ic_check
						: R.drawable.ic_uncheck);
				break;

			case R.id.btn_mul_option:
				showMultichoiceDlg();
				break;

			// Leaving multi-choice hides the toolbar and removes the list's bottom margin.
			case R.id.btn_back:
				listAdapter.setIsMultichoice(false);
				setListViewLayout(false);
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Pages one more window back without resetting the offsets or tmpResult, so fillData appends
	 * to the rows already gathered. Unlike updateCallLogs, it also hides the footer once the end
	 * has been reached.
	 */
	public void getMoreData() {
		if (isLoading)
			return;
		if (isEnd) {
			Tools.showToastMsg(mContext,
					mContext.getString(R.string.no_more_data));
			mFooterText.setText(mContext.getString(R.string.app_more));
			isLoading = false;
			mFooterText.setVisibility(View.GONE);
			return;
		}
		isLoading = true;
		ThreadPoolMgr.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				setMoreDay();
				fillData();
			}

		});
	}

	/**
	 * Moves the window start back by tmpViewDayCount days; with 3 days that is 3 * 86,400,000 =
	 * 259,200,000 ms. Because day is a long, the product is computed in long.
	 */
	public void setMoreDay() {
		long day = 24 * 60 * 60 * 1000;
		mStartDateTimes = mStartDateTimes - tmpViewDayCount * day;
	}

	/**
	 * Runs on the worker. If the current window yields nothing, it steps back up to 10 more
	 * windows and stops at the first one with rows; with a 7-day window that searches 70 more
	 * days. When all of them are empty it posts message 6, sets isEnd and leaves the list alone.
	 * Otherwise tmpResult is sorted with CallLogListActivity.DateComparator and message 5 is
	 * posted.
	 */
	public void fillData() {
		ArrayList<CallLogInfo> tmpData = getData(); 

		if (tmpData.size() <= 0) {
			long day = 24 * 60 * 60 * 1000;
			boolean hasGetData = false;
			for (int i = 0; i < 10; i++) {
				mStartDateTimes = mStartDateTimes - tmpViewDayCount * day;
				tmpData = getData(); 
				if (tmpData.size() > 0) {
					tmpResult.addAll(tmpData);
					hasGetData = true;
					break;
				}
			}
			if (!hasGetData) {
				Message msg = mHandler.obtainMessage(6);
				msg.sendToTarget();
				isEnd = true;

				return;
			}

		} else {
			tmpResult.addAll(tmpData);
		}

		if (tmpResult != null && tmpResult.size() > 0) {
			Collections.sort(tmpResult, new CallLogListActivity.DateComparator());
		}
		Message msg = mHandler.obtainMessage(5);
		msg.sendToTarget();
	}

	/**
	 * Gathers one page for the current mode. In mode 1, call rows are added when mFilterLog[0] is
	 * 1 and SMS rows when mFilterLog[4] is 1, so with both off every page is empty. In mode 0 only
	 * favorite SMS rows are read. A null from a query counts as no rows.
	 */
	public ArrayList<CallLogInfo> getData() {
		ArrayList<CallLogInfo> tmpData = new ArrayList<CallLogInfo>();
		ArrayList<CallLogInfo> tmp;
		if (curViewMode == 1) {
			if (config.mFilterLog[0] == 1) {
				tmp = getCallLogs();
				if (tmp != null) {
					tmpData.addAll(tmp);
				}
			}
			if (config.mFilterLog[4] == 1) {
				tmp = getSmsCallLogs();
				if (tmp != null) {
					tmpData.addAll(tmp);
				}
			}
		} else if (curViewMode == 0) {
			tmp = getSmsFavorites();
			if (tmp != null)
				tmpData.addAll(tmp);
		}
		return tmpData;
	}

	/**
	 * Queries call rows from mStartDateTimes at mCallOffset, passing filter entries 1 to 3, and
	 * converts them into a list. The cursor is closed in finally. An empty cursor returns null
	 * without moving the offset, and any exception also returns null.
	 */
	private ArrayList<CallLogInfo> getCallLogs() {
		Cursor callLogCursor = null;
		ArrayList<CallLogInfo> result = null;
		try {
			callLogCursor = CallLogController.getAllCallLogCursor(mContext,
					config.mFilterLog[1], config.mFilterLog[2],
					config.mFilterLog[3], mCallOffset,
					mStartDateTimes, null, null);
			if (callLogCursor == null || callLogCursor.getCount() <= 0) {
				return null;
			}
			mCallOffset += callLogCursor.getCount();
			result = CallLogController.getCallLogList(mContext,
					callLogCursor, null, false, false);
		} catch (Exception e) {
			return null;
		} finally {
			if (callLogCursor != null) {
				try {
					callLogCursor.close();
				} catch (Exception e) {

				}
			}
		}
		return result;

	}

	/**
	 * Works like getCallLogs for SMS rows, using filter entries 5, 6 and 10 and mSmsOffset. The
	 * difference is that a successful cursor is not closed: it becomes mSmsCursor with the content
	 * observer attached, after the previous cursor is detached and closed.
	 */
	private ArrayList<CallLogInfo> getSmsCallLogs() {
		Cursor smsLogs = null;
		ArrayList<CallLogInfo> result;
		try {
			smsLogs = CallLogController.getAllSmsLog(mContext,
					config.mFilterLog[5], config.mFilterLog[6], 0,
					config.mFilterLog[10], mSmsOffset, mStartDateTimes);
			if (smsLogs == null || smsLogs.getCount() <= 0) {
				return null;
			}
			mSmsOffset += smsLogs.getCount();
			result = CallLogController.getSmsLogList(mContext, smsLogs,
					null, false, false);
			if (mSmsCursor != null) {
				mSmsCursor.unregisterContentObserver(mContentChangeObserver);
				mSmsCursor.close();
			}
			mSmsCursor = smsLogs;
			mSmsCursor.registerContentObserver(mContentChangeObserver);
			// Clearing the local hands the cursor over to mSmsCursor, so finally closes it only
			// when the handover was not reached.
			smsLogs = null;
		} catch (Exception e) {
			return null;
		} finally {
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
	 * Reads favorite SMS rows. A first query with offset 0 and start -1L is checked for size.
	 * Above 30 rows it is replaced by a paged query from mSmsOffset and mStartDateTimes. Otherwise
	 * the whole set is used as one page and isEnd is set so no further page is requested. The
	 * cursor handover to mSmsCursor matches getSmsCallLogs.
	 */
	private ArrayList<CallLogInfo> getSmsFavorites() {
		Cursor smsLogs = null;
		ArrayList<CallLogInfo> result;
		try {
			smsLogs = CallLogController.getAllSmsLog(mContext, 1, 1, 1, 1, 0, -1L);
			if (smsLogs.getCount() > 30) {
				smsLogs.close();
				smsLogs = CallLogController.getAllSmsLog(mContext, 1, 1, 1, 1,
						mSmsOffset, mStartDateTimes);
			} else {
				isEnd = true;
			}
			if (smsLogs == null || smsLogs.getCount() <= 0) {
				return null;
			}
			mSmsOffset += smsLogs.getCount();
			result = CallLogController.getSmsLogList(mContext, smsLogs,
					null, false, false);
			if (mSmsCursor != null) {
				mSmsCursor.unregisterContentObserver(mContentChangeObserver);
				mSmsCursor.close();
			}
			mSmsCursor = smsLogs;
			mSmsCursor.registerContentObserver(mContentChangeObserver);
			smsLogs = null;
		} catch (Exception e) {
			return null;
		} finally {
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
	 * Listens on the kept SMS cursor, including changes made by this process. Each change marks
	 * appData.isChangeLately, and the list reloads at once unless appData.isRecoverSMSs is set;
	 * the local delete, favorite and blacklist actions set that flag before they write.
	 */
	private ContentObserver mContentChangeObserver = new ContentObserver(
			new Handler()) {

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			appData.isChangeLately = true;
			if (!appData.isRecoverSMSs) {
				updateSMSContent();
			}
		}

	};

	/**
	 * Reloads only after a change was recorded. While a load runs it returns with isChangeLately
	 * still set, so a later call can retry. Otherwise the flag is cleared right after the reload
	 * starts.
	 */
	public void updateSMSContent() {
		if (!appData.isChangeLately)
			return;
		if (isLoading)
			return;
		if (mResult != null && mResult.size() > 0) {
			mResult.clear();
			listAdapter.notifyDataSetChanged();
			mFooterText.setVisibility(View.GONE);
		}
		isEnd = false;
		updateCallLogs();
		appData.isChangeLately = false;
	}

	/**
	 * Resets paging for a full load. The start is GetStartday's result moved back n-1 days: with n
	 * = 1 the window starts on that day itself, and with n = 3 it starts two days earlier.
	 * Formatting to yyyy-MM-dd and parsing back drops the time of day in the default time zone. If
	 * parsing fails, the method returns before the offsets and tmpResult are reset.
	 */
	public void setDefaultValue() {
		tmpViewDayCount = config.mLatelyCount;
		mStartDateTimes = CallLogController.GetStartday(mContext,
				config.mFilterLog[0], config.mFilterLog[4]);
		long day = 24 * 60 * 60 * 1000;
		mStartDateTimes = mStartDateTimes - (tmpViewDayCount - 1) * day;
		Date date = new Date(mStartDateTimes);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = sdf.format(date);
		try {
			mStartDateTimes = sdf.parse(dateStr).getTime();
		} catch (Exception e) {
			return;
		}
		mCallOffset = 0;
		mSmsOffset = 0;
		if (tmpResult == null) {
			tmpResult = new ArrayList<CallLogInfo>();
		}
		if (tmpResult != null && tmpResult.size() > 0) {
			tmpResult.clear();
		}
	}

	/**
	 * Shows the dialog only when it is not already showing, so repeated loads do not stack it.
	 */
	private void showProDialog() {
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	private void cancelProDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
	}

	private void cancelAddBlacklistDlg() {
		if (addBlackDlg != null && addBlackDlg.isShowing()) {
			addBlackDlg.cancel();
		}
	}

	private void cancelProgressDlg() {
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.cancel();
		}
	}

	/**
	 * Handles result messages on the thread that built the view. Code 5 merges tmpResult into
	 * mResult and code 6 reports the end. Codes 20 to 24 come from the blacklist thread and the
	 * batch delete, and code 100 shows the text in msg.obj.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Case 5 waits 600 ms, then rebuilds mResult from all of tmpResult through
			// CallLogController.sortCallLogs, copies isSelectAll onto each row and shows the
			// footer. Both case 5 and case 6 clear isLoading and close the progress dialog.
			case 5:
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (tmpResult != null && tmpResult.size() == 0) {
					mCurDate.setText(""); 
					mFooterText.setVisibility(View.GONE);
				} else if (tmpResult != null && tmpResult.size() > 0) {
					if (mResult != null && mResult.size() > 0) {
						mResult.clear();
					}

					CallLogController.sortCallLogs(mResult, tmpResult);
					if (mResult != null) {
						int len = mResult.size();
						for (int i = 0; i < len; i++) {
							CallLogInfo item = mResult.get(i);
							item.isCheck = isSelectAll;
						}
						listAdapter.notifyDataSetChanged();
						if (mFooterText.getVisibility() == View.GONE) {

							mFooterText.setVisibility(View.VISIBLE);
						}
						mFooterText.setText(mContext
								.getString(R.string.app_more));
					}
				}
				if (mResult != null && mResult.size() == 0) {
					mCurDate.setText("");
					mFooterText.setVisibility(View.GONE);
				}
				isLoading = false;
				cancelProDialog();
				break;
			// Case 6 keeps the shown rows as they are and shows the footer only when rows exist.
			case 6:
				Tools.showToastMsg(mContext,
						mContext.getString(R.string.no_more_data));
				if (mResult != null && mResult.size() == 0) {
					if (mFooterText.getVisibility() != View.GONE) {
						mFooterText.setVisibility(View.GONE);
					}
				} else {
					if (mFooterText.getVisibility() == View.GONE) {
						mFooterText.setVisibility(View.VISIBLE);
					} 
					mFooterText.setText(mContext.getString(R.string.app_more));
				}
				isLoading = false;
				cancelProDialog();
				break;
			// After a blacklist add, the main activity's manager, if present, re-sorts and the
			// list reloads. arg1 is 1 only when the add ran.
			case ADDBLACKLIST:
				if (MainActivity.mMgr != null) {
					MainActivity.mMgr.reSortElements();
				}
				refreshData();

				if (msg.arg1 == 1) {
					Tools.showToastMsg(mContext,
							mContext.getString(R.string.add_blacklist_success));
				}
				break;
			// arg1 is 1 only when moveRecordToInterceptDataTable finished without throwing.
			case DELETE_ALL_RECORD:
				refreshData();

				if (msg.arg1 == 1) {
					Tools.showToastMsg(mContext,
							mContext.getString(R.string.delete_number_record_success));
				}
				break;
			// Shows a failure toast. This is the default message from reportNumber when there is
			// no network or no logged-in user.
			case REPORT_RESULT:
				Tools.showToastMsg(mContext, "举报失败,网络问题或者您没有登录!");
				break;
			// Always sent last by the blacklist thread, so both dialogs close after all chosen
			// steps have run.
			case CANCEL_PROGRESSDLG:
				cancelProgressDlg();
				cancelAddBlacklistDlg();
				break;
			// deleteMsgs gives BatchDeleteSmsNotif this handler and this code. The reload does not
			// clear isEnd or the shown rows first.
			case REFRESH_LIST:
				updateCallLogs();
				break;
			case 100:
				if (msg.obj != null) {
					Tools.showToastMsg(mContext, msg.obj.toString());
					int pos = msg.arg1;
				}
				break;
			default:
				break;

			}
		}

	};
	private List<CallLogInfo> mSelItem;
	private ImageButton mBtnFavoriteAll;
	private TextView mFooterText;

	/**
	 * Creates the dialog once, resets its check boxes and records the row before showing it. The
	 * chosen steps are run by addBlacklistener.
	 */
	public void addBlacklistDlg(CallLogInfo item) {
		if (addBlackDlg == null) {
			addBlackDlg = new AddBlacklistDlg(mContext);
			addBlackDlg.setOnAddBlackListener(addBlacklistener);
		}
		addBlackDlg.setDefaultCheck();
		mSelectItem = item;
		addBlackDlg.show();

	}

	/**
	 * Runs the chosen steps on a new thread in a fixed order: add, delete records, report, and
	 * finally CANCEL_PROGRESSDLG. The row is copied into a final local first, so a later
	 * addBlacklistDlg call does not change which row this thread works on.
	 */
	private AddBlacklistDlg.OnAddBlacklistListener addBlacklistener = new AddBlacklistDlg.OnAddBlacklistListener() {

		@Override
		public void startDealwith(final boolean isadd,
				final boolean isdelete_contact, final boolean isdelete_record,
				final boolean isreport) {
			if (mSelectItem != null) {
				final CallLogInfo item = mSelectItem;

				progressDlg = ProgressDialog
						.show(mContext, "操作", "正在处理中,请稍候...");
				progressDlg.setCancelable(true);
				Thread thread = new Thread() {

					public void run() {
						Message msg;
						if (isadd) {
							msg = addBlacklist(item, isdelete_contact);
							mHandler.sendMessage(msg);
						}

						if (isdelete_record) {
							msg = deleteAllRecord(item);
							mHandler.sendMessage(msg);
						}

						if (isreport) {
							msg = reportNumber(item);
							mHandler.sendMessage(msg);
						}
						msg = new Message();
						msg.what = CANCEL_PROGRESSDLG;
						mHandler.sendMessage(msg);

					}

				};
				thread.start();
			}
		}
	};

	/**
	 * Adds the row's number under its display name and sets arg1 to 1. With isDelete, the contact
	 * is looked up by display name, not by number, and is removed from the provider and from
	 * appData.
	 */
	private Message addBlacklist(CallLogInfo mSelectItem, boolean isDelete) {
		Message msg = new Message();
		msg.what = ADDBLACKLIST;
		if (mSelectItem != null) {
			String address = mSelectItem.number;
			String name = mSelectItem.name;
			BlacklistInfo item = new BlacklistInfo(-1, name, address, 1, 1, 0);
			InterceptController.addBlacklist(mContext, item);
			msg.arg1 = 1;
			if (isDelete) {
				Contacter contact = appData.getContactByDisplayName(name);
				if (contact != null) {
					PimskyController.deleteContact(mContext, contact.mId,
							contact.mContactid);
					appData.removeContact(contact.mContactid);
				}

			}

		}
		return msg;
	}

	/**
	 * Reports success in arg1 only if moving the number's records did not throw. Otherwise arg1
	 * stays 0 and the exception is printed.
	 */
	private Message deleteAllRecord(CallLogInfo mSelectItem) {
		Message msg = new Message();
		msg.what = DELETE_ALL_RECORD;
		if (mSelectItem != null) {
			String address = mSelectItem.number;
			try {
				moveRecordToInterceptDataTable(address);
				msg.arg1 = 1;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}

		}
		return msg;
	}

	private void moveRecordToInterceptDataTable(String number) {
		// SMS rows are copied with kind 1 and call rows with kind 2, then a broadcast with id -2
		// is sent. Only after that are the originals deleted. Any exception is passed on to the
		// caller, so later steps do not run and no success is reported.
		try {
			List<CallLogInfo> records = CallLogController.getSmsDataByNumber(
					mContext, number);
			if (records != null) {
				int len = records.size();
				for (int i = 0; i < len; i++) {
					CallLogInfo item = records.get(i);
					InterceptObjInfo info = new InterceptObjInfo(-1,
							item.times, number, item.data, null, 1,
							1, 0, -1);
					InterceptController.addInterceptData(mContext, info);

				}

			}
			records = CallLogController.getCalllogByNumber(mContext, number);
			if (records != null) {
				int len = records.size();
				for (int i = 0; i < len; i++) {
					CallLogInfo item = records.get(i);
					InterceptObjInfo info = new InterceptObjInfo(-1,
							item.times, number, item.data, null, 1,
							2, 0, -1);
					InterceptController.addInterceptData(mContext, info);

				}

			}
			Intent intent = new Intent();
			intent.setAction("cn.miritix.app.pimsky.update_intercept_data");
			intent.putExtra("id", -2L);
			mContext.sendBroadcast(intent);

			CallLogController.deleteCalllogs(mContext, number);
			CallLogController.deleteSmsLog(mContext, number);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Starts from a REPORT_RESULT message, which shows the failure toast. That message is replaced
	 * by reportCallData's message only when there is a network and a logged-in user. For SMS rows
	 * (type 1), the body is sent with ',', ';' and ']' turned into the full-width forms '，', '；'
	 * and '】'.
	 */
	private Message reportNumber(CallLogInfo mSelectItem) {
		Message msg = mHandler.obtainMessage(REPORT_RESULT);
		if (mSelectItem != null) {
			if (Tools.checkCurrentNetwork(mContext) && appData.user != null) {
				String body = null;
				if (mSelectItem.type == 1) {
					body = mSelectItem.data;
					if (!Tools.strIsEmpty(body)) {
						body = body.replaceAll(",", "，").replaceAll(";", "；")
								.replaceAll("]", "】");
					}
				}
				String number = mSelectItem.number;
				msg = InterceptController.reportCallData(appData.user, number,
						body);

			}
		}
		return msg;
	}

	/**
	 * Favorites are refused before anything is deleted. isRecoverSMSs is set before the delete so
	 * the content observer does not reload the whole list, and the adapter is refreshed only when
	 * deleteCallLogItem reports success.
	 */
	public void showAlertDialog(final CallLogInfo selItem) {
		final PromptDialog dialog = new PromptDialog(mContext);
		dialog.setIcon(R.drawable.toolbar_delete_normal);
		dialog.setTitle(mContext.getString(R.string.app_delete_prompt));
		dialog.setMessage(R.string.delete_record);
		dialog.setSureListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selItem.isFavorite == 1) {
					Tools.showToastMsg(mContext, "该短信为收藏短信,无法删除,请先取消收藏!");
					return;
				}
				int index = CallLogController
						.getCallLogListIndex(selItem, mResult);
				appData.isRecoverSMSs = true;
				if (CallLogController.deleteCallLogItem(mContext, index,
						mResult, selItem)) {
					listAdapter.notifyDataSetChanged();
				}
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Flips isFavorite between 0 and 1, writes it as the SMS lock flag for the row id, and
	 * redraws. isRecoverSMSs keeps the observer from reloading.
	 */
	public void favorteSms(CallLogInfo selItem) {
		selItem.isFavorite = selItem.isFavorite == 1 ? 0 : 1;
		appData.isRecoverSMSs = true;
		CallLogController.setSMSLock(mContext, selItem.id, selItem.isFavorite);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * After handing the row to config.replyMessage, marks it with stateType 6 and redraws.
	 */
	public void replySms(CallLogInfo selItem) {
		AppConfig config = AppConfig.getInstance();
		config.replyMessage(mContext, selItem);
		selItem.stateType = 6;
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Detaches the observer and closes the kept SMS cursor; call it when the view is discarded.
	 */
	public void disposeCursor() {
		if (mSmsCursor != null) {
			mSmsCursor.unregisterContentObserver(mContentChangeObserver);
			mSmsCursor.close();
		}
	}

	/**
	 * Updates the header text from the first visible row when that row has stateType -1, using the
	 * row's number field. firstVisibleItem indexes mResult directly; when it falls past the end,
	 * for example on the footer, the exception is caught and logged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mResult == null) {
			return;
		}
		if (mResult.size() <= 0) {
			return;
		} 
		try {
			CallLogInfo item = mResult.get(firstVisibleItem);
			if (item.stateType == -1) {
				mCurDate.setText(item.number);
			}
		} catch (Exception e) {
			Log.e("-------------e----", "e=" + e.toString());
			return;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Each row's tag holds its CallLogInfo; the footer has none and is ignored. Outside
	 * multi-choice a click opens the details, and inside it the click toggles the row's check.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				mCallLogItem = (CallLogInfo) view.getTag();
				if (mCallLogItem == null)
					return;
				boolean value = listAdapter.getIsMultichoice();
				if (!value) {
					seeContactCalllogs(mContext, mCallLogItem);
				} else {
					listAdapter.setItemCheck(mCallLogItem, view);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Tools.showToastMsg(mContext, "error ===>" + e.toString());
				return;
			}
		}

	};

	/**
	 * Contacts found by name and number open the contact page. Every other case opens
	 * CallLogInfoActivity with the name, phone and contact flag.
	 */
	public void seeContactCalllogs(Context mContext, CallLogInfo mCallLogItem) {
		if (mCallLogItem.isContact) {
			long[] result = PimskyController.getContactByNameAndNumber(
					mContext, mCallLogItem.name, mCallLogItem.number);
			if (result != null && result[0] != -1 && result[1] != -1) {
				// Index 0 is sent as the contact id and index 1 as the raw id. If either is -1,
				// the call log detail page opens below.
				Intent viewContact = new Intent(mContext,
						ViewContactActivity.class);
				viewContact.setAction("view_calllog");
				viewContact.putExtra("rawid", result[1]);
				viewContact.putExtra("contactid", result[0]);
				mContext.startActivity(viewContact);

			} else {
				Intent intent = new Intent(mContext, CallLogInfoActivity.class);
				intent.putExtra("name", mCallLogItem.name);
				intent.putExtra("phone", mCallLogItem.number);
				intent.putExtra("iscontact", mCallLogItem.isContact);
				mContext.startActivity(intent);
			}
		} else {
			Intent intent = new Intent(mContext, CallLogInfoActivity.class);
			intent.putExtra("name", mCallLogItem.name);
			intent.putExtra("phone", mCallLogItem.number);
			intent.putExtra("iscontact", mCallLogItem.isContact);
			mContext.startActivity(intent);
		}

	}

	/**
	 * Snapshots the checked rows into mSelItem, which all four actions read. The order of the item
	 * labels must match the which values 0 to 3 in the switch.
	 */
	private void showMultichoiceDlg() {
		mSelItem = listAdapter.getAllSelectItem();
		if (mSelItem.size() == 0) {
			Tools.showToastMsg(mContext, "请选择要操作的记录!");
			return;
		}
		Log.i("Test", "select count : " + mSelItem.size());
		String[] items = new String[] {
				mContext.getString(R.string.resend_fail_msg),
				mContext.getString(R.string.reply_all_msg),
				mContext.getString(R.string.delete_all_msg),
				mContext.getString(R.string.add_to_blacklist) };
		Tools.createDialogSelecter(mContext, "多选操作",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							resendFailMsg();
							break;
						case 1:
							replyAllMsg();
							break;
						case 2:
							deleteMsgs();
							break;
						case 3:
							addToBlacklist();
							break;
						default:
							break;
						}
					}
				}, items).show();
	}

	/**
	 * Collects the distinct numbers of failed SMS rows (type 1, stateType 5) in first-seen order
	 * and opens MsgActivity with them. For example, selected rows A failed, A failed and B sent
	 * give [A]. When none has failed, only a toast is shown.
	 */
	public void resendFailMsg() {
		int len = mSelItem.size();
		boolean hasFail = false;
		for (int i = 0; i < len; i++) {
			CallLogInfo item = mSelItem.get(i);
			if (item.type == 1
					&& item.stateType == 5) {
				hasFail = true;
				break;
			}
		}
		if (hasFail) {
			ArrayList<String> numbers = new ArrayList<String>();
			for (int i = 0; i < len; i++) {
				CallLogInfo item = mSelItem.get(i);
				if (item.type == 1
						&& item.stateType == 5) {
					boolean hasSame = false;
					int size = numbers.size();
					for (int j = 0; j < size; j++) {
						if (item.number.equals(numbers.get(j))) {
							hasSame = true;
							break;
						}
					}
					if (!hasSame) {
						numbers.add(item.number);
					}
				}
			}
			Intent intent = new Intent(mContext, MsgActivity.class);
			intent.putStringArrayListExtra("sendnumbers", numbers);
			intent.setAction("cn.miritix.app.pimsky.contacts.sendmsg_by_numbers");
			mContext.startActivity(intent);
		} else {
			Tools.showToastMsg(mContext, "没有发送失败的短信");
		}
	}

	/**
	 * Builds the same distinct-number list over every selected SMS row, with no failure check. If
	 * no SMS row is selected, MsgActivity still opens with an empty list.
	 */
	public void replyAllMsg() {
		int len = mSelItem.size();
		ArrayList<String> numbers = new ArrayList<String>();
		for (int i = 0; i < len; i++) {
			CallLogInfo item = mSelItem.get(i);
			if (item.type == 1) {
				boolean hasSame = false;
				int size = numbers.size();
				for (int j = 0; j < size; j++) {
					if (item.number.equals(numbers.get(j))) {
						hasSame = true;
						break;
					}
				}
				if (!hasSame) {
					numbers.add(item.number);
				}
			}
		}
		Intent intent = new Intent(mContext, MsgActivity.class);
		intent.putStringArrayListExtra("sendnumbers", numbers);
		intent.setAction("cn.miritix.app.pimsky.contacts.sendmsg_by_numbers");
		mContext.startActivity(intent);
	}

	/**
	 * After confirmation, BatchDeleteSmsNotif receives the selection, this handler and
	 * REFRESH_LIST, which reloads when it arrives.
	 */
	public void deleteMsgs() {
		int size = mSelItem.size();
		final PromptDialog dialog = new PromptDialog(mContext);
		dialog.setTitle(mContext.getString(R.string.app_prompt));
		dialog.setMessage("是否删除所选中的" + size + "条记录?");
		dialog.setSureListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BatchDeleteSmsNotif notification = new BatchDeleteSmsNotif(
						mContext, mHandler, mSelItem, REFRESH_LIST);
				notification.start();
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * For each selected row, favorites are kept and other rows are deleted by id: calls (type 0)
	 * from the call log and SMS (type 1) from messages. Every row's number is then blacklisted
	 * under a fixed name, favorites included. The work runs in the click callback and ends with a
	 * full reload.
	 */
	public void addToBlacklist() {
		final PromptDialog dialog = new PromptDialog(mContext);
		dialog.setTitle(mContext.getString(R.string.app_prompt));
		dialog.setMessage("是否将所选记录添加到黑名单,同时删除本地记录?");
		dialog.setSureListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				appData.isRecoverSMSs = true;
				int len = mSelItem.size();
				for (int i = 0; i < len; i++) {
					CallLogInfo item = mSelItem.get(i);
					if (item.isFavorite == 0) {
						if (item.type == 0) {
							CallLogController.deleteCalllog(mContext, item.id);
						} else if (item.type == 1) {
							CallLogController.deleteSmsLog(mContext, item.id);
						}
					}
					BlacklistInfo blackListInfo = new BlacklistInfo(-1, "未命名", item.number, 1, 1, 0);
					InterceptController.addBlacklist(mContext, blackListInfo);					
				}
				refreshData();
				Tools.showToastMsg(mContext, "操作成功!");
				dialog.cancel();
			}
		});
		dialog.show();
	}

}
