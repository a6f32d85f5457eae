/*
 * Runs the dial-pad screen, where typed digits filter a contact list and each row can call, text,
 * view or add a contact. Each change to the pad's text goes through onTextChange: it searches
 * contacts by number through AppData, and if nothing matches it lists call-log numbers instead as
 * rows with mContactid -1. sortContact then orders whatever mSearchResult holds, using the stored
 * "view_sort_mode", and SearchListAdapter draws it. onResume rebuilds the list through
 * initContact. The broadcast receiver stamps a new last-contact time on a pool thread, then posts
 * message 1 to mHandler so the re-sort runs back on the handler's thread.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.action.CallLogAction;
import cn.miritix.app.pimsky.contacts.biz.action.ContactsAction;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConstants;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.ComparatorFactory;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.FirstLoadLastTime;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;
import cn.miritix.app.pimsky.contacts.view.controller.CallLogController;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.app.pimsky.contacts.view.controller.customview.DialPad;
import cn.miritix.component.ExitApplication;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 拨号面板
 */
public class DialActivity extends Activity {

	private final int MENU_VIEW_CONTACT = Menu.FIRST;
	/**
	 * Item id of the single context-menu entry on call-log rows; onContextItemSelected matches it
	 * in its switch.
	 */
	private final int MENU_VIEW_CALLLOG = Menu.FIRST;

	private LayoutInflater mInflater;

	private AppData appData;
	private AppConfig config;

	/**
	 * Number of the newest call or SMS, captured by the receiver and cleared by
	 * asyncGetContactLogInfo. It is only set while null, so a pending number is kept until that
	 * update has run.
	 */
	private String callnumber = null;

	/**
	 * Rows on screen. This is either appData.mContacts itself, so sorting it reorders that shared
	 * list, or a list returned by a number search, possibly with call-log rows appended.
	 */
	private ArrayList<Contacter> mSearchResult;
	private ArrayList<TypeMember> mPhoneResult;
	private DialPad mDialPad;
	private Contacter mSelContact;

	/**
	 * Comparators for the three sort modes: 1 uses mTimesComparator, 2 uses mLastTimeComparator
	 * and 3 uses mNameCompatator.
	 */
	private Comparator<Contacter> mTimesComparator = ComparatorFactory.getComparator(AppConstants.TIMESCONTACT, 0);
	private Comparator<Contacter> mNameCompatator = ComparatorFactory.getComparator(AppConstants.CONTACT, 0);
	private Comparator<Contacter> mLastTimeComparator = ComparatorFactory.getComparator(AppConstants.LASTTIMECONTACT, 0);

	private SearchListAdapter mListAdapter;

	private ListView listview;
	private RelativeLayout dialpad;
	private TextView mContactsCount;
	private ImageView contacts_sort;

	/**
	 * Position of the row whose tool strip (dial_tool) is open, or -1 when none is; getView shows
	 * the strip only for this position.
	 */
	private int currentPosition = -1;

	/**
	 * Child views of one inflated row, stored as the row's tag so a recycled row skips the
	 * findViewById lookups.
	 */
	public final class ViewHolder {
		public ImageView iv;
		public TextView name;
		public TextView number;
		public ImageView dial;
		public LinearLayout ll;
		public LinearLayout ll_call;
		public LinearLayout ll_sms;
		public LinearLayout ll_view_more;
		public LinearLayout ll_btn_detail;
		public LinearLayout ll_add_contact;
		public LinearLayout show_tool;
	}

	private ProgressDialog progressDialog;

	/**
	 * A tap opens the tool strip of that row, and a second tap on the same row closes it again.
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if (currentPosition == position) {
				currentPosition = -1;
			} else {
				currentPosition = position;
			}
			// The tapped row's number is the one the main menu's IP dial calls; the "noConadd" row,
			// as its call button does, takes the digits typed on the pad.
			Contacter contact = mSearchResult.get(position);
			appData.ip_tel_num = contact.mContactid != -1
					? getNumber(contact, (TextView) v.findViewById(R.id.number))
					: contact.mName.equals("noConadd") ? mDialPad.getNumbers() : contact.mName;
			// Redraws the rows so getView moves the strip, then lowers the pad, the same call the
			// back key makes while the pad is up.
			mListAdapter.notifyDataSetChanged();
			mDialPad.setDown();
		}
	};

	private TextWatcher onTextChange = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		// Runs on every edit of the digits. Empty digits show the whole contact list; otherwise a
		// number search runs, and only when it finds nothing are call-log numbers added in its
		// place.
		@Override
		public void afterTextChanged(Editable s) {
			String nums = s.toString();

			if (!TextUtils.isEmpty(nums)) {
				mSearchResult = appData.getContactsFormNumber(nums);
				if (mSearchResult == null || mSearchResult.size() == 0) {
					mSelContact = null;
					// 检索一次通话记录
					List<CallLogInfo> calls = CallLogAction.getCalllogByLikeNumber(
							DialActivity.this, nums);

					if (calls != null) {
						List<String> ls = new ArrayList<String>();
						for (int j = 0; j < calls.size(); j++) {
							// ls records the numbers already added, so a number that appears in
							// several calls gives one row, taken from its first entry in the
							// returned order.
							if (!ls.contains(calls.get(j).number)) {
								ls.add(calls.get(j).number);
								Contacter con = new Contacter();
								con.mName = calls.get(j).number;
								con.mContactid = -1;
								con.mLastTimeContact = calls.get(j).times;
								mSearchResult.add(con);
							}
						}
					}
				}
			} else {
				mSearchResult = appData.mContacts;
			}
			// The count hint shows how many rows the list holds now, call-log rows included.
			mContactsCount.setHint(getString(R.string.contacts_count, mSearchResult.size()));
			try {
				int height = 0;
				// The longer screen side is used, so the pad height does not depend on
				// orientation.
				if (config.Sys_Height > config.Sys_Width) {
					height = config.Sys_Height;
				} else {
					height = config.Sys_Width;
				}
				// With no rows the pad takes half the height, for example 800 / 2 = 400. Otherwise
				// it takes 4/11 in integer math, for example 800 * 4 / 11 = 290.
				if (mSearchResult.size() == 0) {
					mDialPad.setTool(true);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, height / 2);
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					dialpad.setLayoutParams(lp);
				} else {
					mDialPad.setTool(false);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							height * 4 / 11);
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					dialpad.setLayoutParams(lp);
				}
				// Any exception from the layout or sorting steps is caught and dropped, so the
				// list can stay as it was.
				sortContact();
				listview.setAdapter(mListAdapter);
				mListAdapter.notifyDataSetChanged();
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Wires up the views and the pad listeners and registers the receiver that onDestroy
	 * unregisters. The list is only filled later, by initContact in onResume, and the starting pad
	 * height matches the 4/11 case used when rows exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dial_view);

		appData = AppData.getInstance();
		config = AppConfig.getInstance();

		mInflater = LayoutInflater.from(this);
		dialpad = (RelativeLayout) findViewById(R.id.dial_pad);
		listview = (ListView) findViewById(R.id.dial_listview);
		mContactsCount = (TextView) findViewById(R.id.contacts_count);
		contacts_sort = (ImageView) findViewById(R.id.contacts_sort);
		listview.setDivider(getResources().getDrawable(R.drawable.divider_0));
		listview.setOnItemClickListener(onItemClick);
		int height = 0;
		if (config.Sys_Height > config.Sys_Width) {
			height = config.Sys_Height;
		} else {
			height = config.Sys_Width;
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				height * 4 / 11);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		dialpad.setLayoutParams(lp);

		mDialPad = new DialPad(this, dialpad);
		mDialPad.setTextChangeListener(onTextChange);
		// Opens the message screen with the typed digits under the "unknown_contact" action, then
		// empties the pad.
		mDialPad.setSendMessageListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String number = mDialPad.getNumbers();
				Intent intent = new Intent(DialActivity.this, MsgActivity.class);
				intent.setAction("unknown_contact");
				intent.putExtra("phone", number);
				startActivity(intent);
				mDialPad.clear("");
			}
		});
		mDialPad.setAddContactListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String s = mDialPad.getNumbers();
				Intent addContact = new Intent(DialActivity.this, AddContactActivity.class);
				addContact.setAction("new_contact");
				addContact.putExtra("phone", s);
				startActivity(addContact);

			}
		});
		// Each press moves the mode 1 → 2 → 3 → 1 and stores it. sortContact then sorts again with
		// the comparator of the stored mode, so the final order always follows the new mode; for
		// example, going from 3 to 1 ends sorted by mTimesComparator.
		contacts_sort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int contactssort = config.getAppConfigInt(DialActivity.this, "view_sort_mode", 1);
				// 切换排序模式
				if (contactssort == 1) {
					contactssort = 2;
				} else if (contactssort == 2) {
					contactssort = 3;
					Collections.sort(mSearchResult, mNameCompatator); // 重新排序一次
				} else if (contactssort == 3) {
					contactssort = 1;
					Collections.sort(mSearchResult, mTimesComparator); // 重新排序一次
				}
				config.writeAppConfigInt(DialActivity.this, "view_sort_mode", contactssort);
				sortContact();
			}
		});

		mListAdapter = new SearchListAdapter();
		listview.setAdapter(mListAdapter);
		registerForContextMenu(listview);

		ExitApplication.getInstance().addActivity(this);
		registerReceive();
	}

	/**
	 * Rebuilds the list every time the screen comes back, so changes made on other screens show
	 * up.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initContact();
	}

	/**
	 * Back first lowers the pad if it is up. If the pad is already down while appData.isLoading is
	 * set, back sends the user to the home screen instead of closing this screen. In every other
	 * case the default handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (!mDialPad.getIsHide()) {
				mDialPad.setDown();
				return true;
			} else if (appData.isLoading) {
				Intent i = new Intent(Intent.ACTION_MAIN);// 系统的主界面
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * mId is passed as "rawid" and mContactid as "contactid".
	 */
	private void toViewContact(Contacter contact) {
		Intent viewIntent = new Intent();
		viewIntent.setClass(DialActivity.this, ViewContactActivity.class);
		viewIntent.putExtra("rawid", contact.mId);
		viewIntent.putExtra("contactid", contact.mContactid);
		startActivity(viewIntent);
	}

	/**
	 * For a real contact there is one item per phone matched against the typed digits, titled
	 * "type:number", with order and group equal to the index and id equal to the index + 1. The
	 * company-fax type is left out but still moves the index on. For example, mobile, fax and home
	 * give ids 1 and 3, and "view contact" gets id 4. Call-log rows get a single item instead.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Contacter contact = (Contacter) mSearchResult.get(info.position);
		int id = 0;
		if (contact != null) {
			if (contact.mContactid != -1) {
				menu.setHeaderTitle(contact.getDisplayName());
				String number = mDialPad.getNumbers();
				mPhoneResult = PimskyController.getContactPhones(contact, number);
				for (TypeMember item : mPhoneResult) {
					if (!item.typeName.equals("公司传真")) {
						menu.add(id, id + 1, id, item.typeName + ":"
								+ item.typeContent);
					}
					id++;
				}
				menu.add(id, id + 1, id, getString(R.string.app_view_contact));
			} else {
				menu.setHeaderTitle(contact.mName);
				menu.add(0, MENU_VIEW_CALLLOG, 0, "查看通话记录");
			}
		}
	}

	/**
	 * The choice is read back from the item's title rather than its id: a title with no ":" (the
	 * "view contact" entry) opens the contact, and in "type:number" the part after the first ":"
	 * is dialed.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// 菜单项具体实现
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		Contacter contact = (Contacter) mSearchResult.get(info.position);
		if (contact != null) {
			if (contact.mContactid != -1) {

				String[] numTitle = String.valueOf(item.getTitle()).split(":");
				if (numTitle.length == 1) {
					toViewContact(contact);
				} else {
					PimskyController.callPhone(this, numTitle[1]);
				}
			} else {
				switch (item.getItemId()) {
				case MENU_VIEW_CALLLOG: {
					Intent intent = new Intent(this, CallLogInfoActivity.class);
					intent.putExtra("name", contact.mName);
					intent.putExtra("phone", contact.mName);
					intent.putExtra("iscontact", false);
					startActivity(intent);
					mDialPad.clear("");
				}
					break;
				}
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Returns the first phone typed as mobile, work mobile or other mobile, and found stops later
	 * matches from replacing it. If there is none, the first phone in the list is used. If the
	 * list is empty, next() throws and the text shown in the row's number view is used instead.
	 */
	private String getNumber(Contacter contact, TextView tv) {
		String s = "";
		Boolean found = false;
		ArrayList<TypeMember> result = PimskyController.getContactPhones(contact, mDialPad
				.getNumbers());
		for (TypeMember item : result) {
			if ((item.typeName.equals("手机") || //
					item.typeName.equals("工作手机") || //
					item.typeName.equals("其他手机")) && //
					!found) {
				s = item.typeContent;
				found = true;
			}
		}
		if (!found) {
			try {
				s = result.iterator().next().typeContent;
			} catch (Exception e) {
				s = tv.getText().toString();
			}
		}
		return s;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// bp is normally set back to null in getView right after use, so it is only recycled here
		// when a photo was loaded but never cleared.
		if (bp != null) {
			bp.recycle();
			bp = null;
		}
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
		unRegisterReceive();
		if (progressDialog != null)
			progressDialog.cancel();
	}

	/**
	 * All three actions go to updateContactList, and onDestroy removes it through
	 * unRegisterReceive.
	 */
	private void registerReceive() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.miritix.pimsky.contacts.updatesort_contact");
		intentFilter.addAction("cn.miritix.app.pimsky.update_calllogview");
		intentFilter.addAction("cn.miritix.pimsky.contacts.update_time");
		registerReceiver(updateContactList, intentFilter);
	}

	private void unRegisterReceive() {
		unregisterReceiver(updateContactList);
	}

	/**
	 * A call-log broadcast waits 200 ms on the receiving thread, then takes the newest call's
	 * number (sorted "date desc", first row). An SMS broadcast takes the newest message's address
	 * in the same way. Either one then runs asyncGetContactLogInfo, even if the query failed and
	 * callnumber still holds an older value or null.
	 */
	private BroadcastReceiver updateContactList = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.miritix.app.pimsky.update_calllogview".equals(action)) {
				// 检索一次通话记录
				if (mSearchResult != null) {
					try {
						Thread.sleep(200);
						Uri uri = CallLog.Calls.CONTENT_URI;
						String[] projection = new String[] { CallLog.Calls._ID, // 0
								CallLog.Calls.NUMBER };// 1
						ContentResolver resolver = getContentResolver();
						Cursor cursor = resolver.query(uri, // Calls
								projection, // Which columns to return.
								null, // WHERE clause.
								null, // WHERE clause value substitution
								"date desc");// Sort order.
						if (cursor != null) {
							if (cursor.getCount() > 0) {
								cursor.moveToFirst();
								String address = cursor.getString(1);
								if (callnumber == null) {
									callnumber = address;
								}
							}
							cursor.close();
						}
					} catch (Exception e) {
					}
					asyncGetContactLogInfo();
				}
			} else if ("cn.miritix.pimsky.contacts.updatesort_contact".equals(action)) {
				// This broadcast only re-sorts; it reads no provider.
				sortContact();
			} else if ("cn.miritix.pimsky.contacts.update_time".equals(action)) {
				// 检索最新一条短信
				if (mSearchResult != null) {
					Cursor cursor = null;
					try {
						Uri uri = Uri.parse("content://sms");
						String[] projection = new String[] { "_id", // 0
								"address", // 1
								"read", // 2
								"body", // 3
								"date", // 4
								"thread_id" };
						ContentResolver resolver = getContentResolver();
						cursor = resolver.query(uri,
								projection, // Which columns to return.
								null, // WHERE clause.
								null, // WHERE clause value substitution
								"date desc");// Sort order.
						if (cursor != null) {
							if (cursor.getCount() > 0) {
								cursor.moveToFirst();
								String address = cursor.getString(1);
								if (callnumber == null) {
									callnumber = address;
								}
							}
						}
					} catch (Exception e) {
					} finally {
						// The finally block closes the cursor whether or not reading the row
						// threw.
						if (cursor != null) {
							cursor.close();
						}
					}
					asyncGetContactLogInfo();
				}
			}
		}
	};

	/**
	 * On a pool thread, resolves callnumber to a display name and stamps the current time as
	 * mLastTime on every contact whose display name equals it; each stamp is saved through
	 * updateContactLastTime. Matching is by name, so two contacts with the same name both get
	 * stamped. mSearchResult is stamped too (it may hold the same objects), then callnumber is
	 * cleared and message 1 re-sorts on the handler's thread.
	 */
	private void asyncGetContactLogInfo() {
		ThreadPoolMgr.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				long times = System.currentTimeMillis();
				String disName = PimskyController.getDisplayNameByNumber(DialActivity.this,
						callnumber);
				for (int i = 0; i < appData.mContacts.size(); i++) {
					if (appData.mContacts.get(i).getDisplayName().equals(disName)) {
						appData.mContacts.get(i).mLastTime = times;
						CallLogController.updateContactLastTime(DialActivity.this, times,
								appData.mContacts.get(i).mContactid);
					}
				}
				// 更新搜索结果
				for (int i = 0; i < mSearchResult.size(); i++) {
					if (mSearchResult.get(i).getDisplayName().equals(disName)) {
						mSearchResult.get(i).mLastTime = times;
					}
				}
				callnumber = null;
				Message msg = mHandler.obtainMessage(1);
				msg.sendToTarget();

			}
		});
	}

	/**
	 * The first-run flag is written false before loading, so later initContact calls don't start
	 * this again. FirstLoadLastTime gets mHandler, which handles cases 2 and 3.
	 */
	private void asyncSetInfo() {
		ThreadPoolMgr.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				config.writeFirstGetTime(DialActivity.this, false);

				AppData.getInstance().setLastTime(DialActivity.this);
				FirstLoadLastTime loadTask = new FirstLoadLastTime(DialActivity.this, mHandler);
				loadTask.start();
			}
		});
	}

	/**
	 * 按配置排列联系人表
	 */
	private void sortContact() {
		// Mode 1 is used when no value is stored. Any value other than 1, 2 or 3 leaves both the
		// order and the icon as they are, but the adapter is still rebound. Because the list may
		// be the shared appData.mContacts, MainActivity's manager is also asked to re-sort its
		// all-contacts tab.
		int contactssort = config.getAppConfigInt(this, "view_sort_mode", 1);
		if (mSearchResult != null) {
			if (contactssort == 1) {
				contacts_sort.setBackgroundResource(R.drawable.rsort_ofen);// 按常用
				Collections.sort(mSearchResult, mTimesComparator);
			} else if (contactssort == 2) {
				contacts_sort.setBackgroundResource(R.drawable.rsort_lately);// 按最近
				Collections.sort(mSearchResult, mLastTimeComparator);
			} else if (contactssort == 3) {
				contacts_sort.setBackgroundResource(R.drawable.rsort_a);// 按名字
				Collections.sort(mSearchResult, mNameCompatator); // 重新排序一次
			}
			listview.setAdapter(mListAdapter);
			mListAdapter.notifyDataSetChanged();
			if (MainActivity.mMgr != null) {
				MainActivity.mMgr.resortAllContactsTab();
			}
		}
	}

	/**
	 * 每次显示检索单
	 */
	private void initContact() {
		// Starts from the whole contact list and falls back to a search when that list is null.
		// When the pad holds digits, the search result replaces it, with the same call-log
		// fallback that afterTextChanged uses. The list is then counted and sorted, and the
		// first-run load is queued if it has not run.
		mSearchResult = appData.mContacts;
		if (mSearchResult == null) {
			mSearchResult = AppData.getInstance().getContactsFormNumber(mDialPad.getNumbers());
		}
		if (mDialPad.getNumbers() != null && !mDialPad.getNumbers().equals("")) {
			mSearchResult = AppData.getInstance().getContactsFormNumber(mDialPad.getNumbers());
			if (mSearchResult == null || mSearchResult.size() == 0) {
				mSelContact = null;
				// 检索一次通话记录
				List<CallLogInfo> calls = CallLogAction.getCalllogByLikeNumber(this, mDialPad
						.getNumbers());
				if (calls != null) {
					List<String> ls = new ArrayList<String>();
					for (int j = 0; j < calls.size(); j++) {
						if (!ls.contains(calls.get(j).number)) {
							ls.add(calls.get(j).number);
							Contacter con = new Contacter();
							con.mName = calls.get(j).number;
							con.mContactid = -1;
							con.mLastTimeContact = calls.get(j).times;
							mSearchResult.add(con);
						}
					}
				}

			}
		}
		mContactsCount.setHint(getString(R.string.contacts_count, mSearchResult.size()));
		sortContact();
		if (config.getIsFirstGetTime(this)) {
			asyncSetInfo();
		}
	}

	/**
	 * Shows the rows of mSearchResult. getItem returns the position rather than a contact, and
	 * callers index mSearchResult directly.
	 */
	class SearchListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (mSearchResult == null) ? 0 : mSearchResult.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled, so every listener is set again on each bind and takes this row's
			// contact; the padding and show_tool visibility are also reset further down.
			final int pos = position;
			final Contacter contact = mSearchResult.get(position);
			ViewHolder holder = null;
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.dial_search_list_item, null);
				convertView.setPadding(convertView.getPaddingLeft(), 10,
						convertView.getPaddingRight(), 0);
				holder = new ViewHolder();
				holder.show_tool = (LinearLayout) convertView.findViewById(R.id.show_tool);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				holder.dial = (ImageView) convertView.findViewById(R.id.dial_dial);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.dial_tool);
				holder.ll_call = (LinearLayout) convertView.findViewById(R.id.btn_call);
				holder.ll_sms = (LinearLayout) convertView.findViewById(R.id.btn_sms);
				holder.ll_view_more = (LinearLayout) convertView.findViewById(R.id.btn_view_more);
				holder.ll_add_contact = (LinearLayout) convertView
						.findViewById(R.id.btn_add_contact);
				holder.ll_btn_detail = (LinearLayout) convertView.findViewById(R.id.btn_detail);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setTextSize(config.contentFontSize);
			holder.number.setTextSize(config.contentFontSize);

			if (currentPosition == pos) {
				holder.ll.setVisibility(View.VISIBLE);
			} else {
				holder.ll.setVisibility(View.GONE);
			}
			final ViewHolder finalHolder = holder;
			// Real contacts dial the number from getNumber. Call-log rows dial their mName, which
			// holds the number, and the "noConadd" row dials the typed digits. The other buttons
			// below pick their number the same way.
			holder.ll_call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String s = getNumber(contact, finalHolder.number);
					if (contact.mContactid == -1) {
						s = contact.mName;
						if (contact.mName.equals("noConadd")) {
							s = mDialPad.getNumbers();
						}
					}
					PimskyController.callPhone(DialActivity.this, s);
				}
			});

			holder.ll_sms.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DialActivity.this, MsgActivity.class);
					String s = getNumber(contact, finalHolder.number);
					if (contact.mContactid == -1) {
						s = contact.mName;
						if (contact.mName.equals("noConadd")) {
							s = mDialPad.getNumbers();
						}
					}
					// A number shorter than 5 characters, or an empty one, opens the message
					// screen under "no_contact" with no phone extra.
					if (!Tools.strIsEmpty(s) && s.length() >= 5) {
						intent.setAction("unknown_contact");
						intent.putExtra("phone", s);
					} else {
						intent.setAction("no_contact");
					}
					startActivity(intent);
				}
			});

			holder.ll_view_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String s = getNumber(contact, finalHolder.number);
					if (contact.mContactid == -1) {
						s = contact.mName;
						if (contact.mName.equals("noConadd")) {
							s = mDialPad.getNumbers();
						}
					}
					// result[0] is used as the contact id and result[1] as the raw id. A null
					// result opens the call-log screen instead, and a result holding -1 in either
					// slot does nothing.
					long[] result = PimskyController.getContactByNameAndNumber(DialActivity.this,
							contact.mDisplayName, s);
					if (result != null) {
						if (result[0] != -1 && result[1] != -1) {
							Intent viewContact = new Intent(DialActivity.this,
									ViewContactActivity.class);
							viewContact.setAction("view_calllog");
							viewContact.putExtra("rawid", result[1]);
							viewContact.putExtra("contactid", result[0]);
							startActivity(viewContact);
						}
					} else {
						Intent intent = new Intent(DialActivity.this, CallLogInfoActivity.class);
						intent.putExtra("name", contact.mDisplayName);
						intent.putExtra("phone", s);
						intent.putExtra("iscontact", false);
						startActivity(intent);
					}
				}
			});
			holder.ll_add_contact.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String s = getNumber(contact, finalHolder.number);
					if (contact.mContactid == -1) {
						s = contact.mName;
						if (contact.mName.equals("noConadd")) {
							s = mDialPad.getNumbers();
						}
					}
					Intent addContact = new Intent(DialActivity.this, AddContactActivity.class);
					addContact.setAction("new_contact");
					addContact.putExtra("phone", s);
					startActivity(addContact);
				}

			});
			holder.ll_btn_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toViewContact(contact);
				}
			});

			holder.dial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String s = getNumber(contact, finalHolder.number);
					if (contact.mContactid == -1) {
						s = contact.mName;
						if (contact.mName.equals("noConadd")) {
							s = mDialPad.getNumbers();
						}
					}
					PimskyController.callPhone(DialActivity.this, s);
				}
			});
			holder.name.setText(contact.getName());
			// The photo is used once and the reference dropped; contacts without a photo decode
			// the "user" drawable on each bind.
			bp = ContactsAction.getPhotoByPhotoID(DialActivity.this, contact);
			if (bp != null) {
				holder.iv.setImageBitmap(bp);
				bp = null;
			} else {
				holder.iv.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.user));
			}
			String matchNumber = mDialPad.getNumbers();
			holder.show_tool.setVisibility(View.VISIBLE);
			convertView.setPadding(convertView.getPaddingLeft(), 10,
					convertView.getPaddingRight(), 0);
			if (contact.mContactid != -1) {
				holder.ll_btn_detail.setVisibility(View.VISIBLE);
				holder.ll_add_contact.setVisibility(View.GONE);
				// With more than one phone, the first is shown. If the first is empty, the mobile
				// types are scanned and the last mobile in the list wins, because the loop does
				// not stop, unlike getNumber, which takes the first. A single phone is shown
				// directly, and a null list clears the text.
				ArrayList<TypeMember> result = PimskyController.getContactPhones(contact,
						matchNumber);
				if (result != null) {
					// 显示第一个号码，为空时改用手机号
					int length = result.size();
					if (length > 1) {
						holder.number.setText(result.get(0).typeContent);
						if (holder.number.getText().toString().equals("")) {
							for (TypeMember item : result) {
								if (item.typeName.equals("手机") || //
										item.typeName.equals("工作手机") || //
										item.typeName.equals("其他手机")) {
									holder.number.setText(item.typeContent);
								}
							}
						}
					} else if (length > 0) {
						holder.number.setText(result.get(0).typeContent);
					}

				} else {
					holder.number.setText("");
				}
				holder.iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toViewContact(contact);
					}
				});
			} else {
				// The "noConadd" row hides show_tool and drops its top padding to 0; the padding
				// at the top of getView restores 10 when the view is reused.
				if (contact.mName.equals("noConadd")) {
					holder.show_tool.setVisibility(View.GONE);
					convertView.setPadding(convertView.getPaddingLeft(), 0,
							convertView.getPaddingRight(), 0);
				}
				holder.ll_btn_detail.setVisibility(View.GONE);
				holder.ll_add_contact.setVisibility(View.VISIBLE);
				// Call-log rows show their number as the name and the call time, formatted as
				// yyyy-MM-dd HH:mm:ss, in the number field.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				holder.number.setText(sdf.format(contact.mLastTimeContact));
				holder.name.setText(contact.mName);
			}
			return convertView;
		}
	}

	private Bitmap bp = null;
	/**
	 * Case 1 re-sorts after last-contact times change. Case 2 closes the progress dialog and
	 * reloads the list, and case 3 closes it and shows the "contacts failed to load" toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				sortContact();
				break;
			case 2:
				if (progressDialog != null)
					progressDialog.cancel();
				initContact();
				break;
			case 3:
				if (progressDialog != null)
					progressDialog.cancel();
				Toast.makeText(DialActivity.this, "联系人加载失败！", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
