/*
 * Exercises the records tab, where calls and SMS are listed together by day, with a header entry
 * (stateType -1) before each day's records. openRecords starts MainActivity, switches to the
 * records tab and waits on the view's private loading fields, and rows turns the loaded list into
 * "type:number:body" strings for comparison. menuItem builds a context-menu item carrying a row
 * and position, so tests call onContextItemSelected directly instead of long-pressing. nextStarted
 * and count are also used by SmsReceiveTest; main is set by openRecords and later read to check
 * which tab is showing. Dialogs are confirmed through sure(), and background work is awaited with
 * AppRun.waitFor or AppRun.idle.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogInfo;
import cn.miritix.app.pimsky.contacts.view.controller.InterceptController;
import cn.miritix.host.AppRun;

/** The records tab: calls and SMS merged in day windows, the "more" row, the filter, favourites. */
@RunWith(RobolectricTestRunner.class)
public class SmsRecordsTest {

	/**
	 * One day in milliseconds, 86,400,000; the long literal keeps products such as 10 * DAY in
	 * long arithmetic.
	 */
	static final long DAY = 24 * 3600 * 1000L;

	/**
	 * Runs before every test, giving each one AppRun.reset() before anything is added.
	 */
	@Before
	public void setUp() {
		AppRun.reset();
	}

	/**
	 * Set by each openRecords call and read after a context action to see which tab MainActivity
	 * switched to.
	 */
	static MainActivity main;

	/** Opens MainActivity and its records tab; returns the records page once it has loaded. */
	static CalllogsView openRecords() {
		main = AppRun.startMain().get();
		main.getTabHost().setCurrentTab(MainActivity.TAB_RECORD);
		// Lets the tab's activity be created before it is looked up by its tag.
		AppRun.idle();
		CallLogListActivity records = (CallLogListActivity) main.getLocalActivityManager()
				.getActivity(MainActivity.TAB_RECORD_STR);
		CalllogsView view = records.mCalllogView;
		// mCalllogView is filled by a background load; reading rows before it finishes would see a
		// partial list.
		waitLoaded(view);
		return view;
	}

	/**
	 * Polls two private fields by reflection: the load flag must be false and the progress dialog
	 * hidden. Renaming either field in CalllogsView breaks every test that waits here.
	 */
	static void waitLoaded(CalllogsView view) {
		AppRun.waitFor(() -> !(Boolean) ReflectionHelpers.getField(view, "isLoading")
				&& !((ProgressDialog) ReflectionHelpers.getField(view, "mProgressDialog")).isShowing());
	}

	/** The record rows (not the day headers) shown, as "type:number:body". */
	static List<String> rows(CalllogsView view) {
		// Reads mResult directly, so the result reflects the data behind the list rather than the
		// rendered views.
		return rows(view.mResult);
	}

	/**
	 * Header entries (stateType -1) are skipped. A call renders as "0:13800138000"; an SMS adds
	 * its body, as in "1:13912345678:明天开会".
	 */
	static List<String> rows(List<CallLogInfo> result) {
		List<String> rows = new ArrayList<String>();
		for (CallLogInfo info : result) {
			if (info.stateType != -1) {
				rows.add(info.type + ":" + info.number + (info.type == 1 ? ":" + info.data : ""));
			}
		}
		return rows;
	}

	@Test
	public void recordsMergeDayWindowsPageFilterAndFavourites() {
		long now = System.currentTimeMillis();
		AppRun.addContact("张三", "13800138000");
		AppRun.addCall("13800138000", CallLog.Calls.INCOMING_TYPE, now - 60000);
		AppRun.addSms("13912345678", "明天开会", 1, now - 120000);
		long old = AppRun.addSms("13611112222", "上周的短信", 1, now - 10 * DAY);
		AppRun.addCall("13611112222", CallLog.Calls.MISSED_TYPE, now - 11 * DAY);
		Context ctx = RuntimeEnvironment.getApplication();
		ContentValues locked = new ContentValues();
		locked.put("locked", 1);
		// Locks the ten-day-old SMS, making it the only favourite for the favourites check below.
		ctx.getContentResolver().update(Uri.parse("content://sms"), locked, "_id=" + old, null);

		CalllogsView view = openRecords();
		// The first window (lately_count 3 days) holds the two recent records, newest first.
		assertEquals(List.of("0:13800138000", "1:13912345678:明天开会"), rows(view));
		// Index 1 is the first record after the day header at 0: the call from the number saved as
		// a contact.
		assertTrue(view.mResult.get(1).isContact);

		// The "more" row pages back to earlier windows.
		ListView list = view.findViewById(R.id.lately_contacts_list);
		// The last adapter position is the "more" row; getView builds a fresh view for it.
		TextView more = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(ctx.getString(R.string.app_more), more.getText().toString());
		more.performClick();
		AppRun.waitFor(() -> more.getText().toString().equals(ctx.getString(R.string.app_more)));
		// The second window reaches back to the 10- and 11-day-old records, which follow the
		// recent ones, newest first.
		assertEquals(List.of("0:13800138000", "1:13912345678:明天开会",
				"1:13611112222:上周的短信", "0:13611112222"), rows(view));

		// Filter: calls off, 5 days; saved in prefs and applied.
		view.findViewById(R.id.btn_record_setting).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ck_calllog).performClick();
		((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(4);
		dialog.findViewById(R.id.btn_sure).performClick();
		waitLoaded(view);
		// With calls off and a five-day window, only the two-minute-old SMS remains.
		assertEquals(List.of("1:13912345678:明天开会"), rows(view));
		SharedPreferences prefs = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
		// The unchecked call box is persisted as this filter string.
		assertEquals("00001111111", prefs.getString("filter_log", null));
		assertEquals(5, prefs.getInt("lately_count", 0));

		// The favourites view shows the locked SMS alone.
		view.findViewById(R.id.btn_favorite_all).performClick();
		waitLoaded(view);
		assertEquals(List.of("1:13611112222:上周的短信"), rows(view));
		// Index 1 is the record after its day header; the locked row is marked isFavorite 1.
		assertTrue(view.mResult.get(1).isFavorite == 1);
	}

	/** The view the records list shows for position (which holds the record as its tag). */
	static View rowView(ListView list, int position) {
		// Builds the row fresh from the adapter, without relying on on-screen child views.
		return list.getAdapter().getView(position, null, list);
	}

	/** A context-menu item of the records list, for the row at position. */
	static MenuItem menuItem(int group, int id, View row, int position) {
		// Overrides getMenuInfo so the activity finds the row view and position the way a
		// long-press would supply them; the id argument is 0.
		RoboMenuItem item = new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, position, 0);
			}
		};
		// The group id is set as well, because the records activity is handed items carrying both
		// a group and an id; the tests always pass 2.
		item.setGroupId(group);
		return item;
	}

	/** A tap on a toolbar item (the Toolbar acts on touch up). */
	static void tap(View v) {
		// A down and an up at the same point and time, so the touch counts as a tap, not a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static void sure() {
		// Confirms whatever dialog was shown last; it fails with a NullPointerException if no
		// dialog is open.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
	}

	static Intent nextStarted() {
		// Pops the next queued start intent from the application; it returns null when nothing was
		// started, which tests assert on.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static int count(Uri uri, String selection) {
		// The cursor is closed by try-with-resources; a null selection counts every row at the
		// URI.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null,
				selection, null, null)) {
			return c.getCount();
		}
	}

	static CallLogInfoActivity openHistory(CalllogsView view, int position) {
		ListView list = view.findViewById(R.id.lately_contacts_list);
		// Clicking a record row opens that number's history; position 0 is a day header.
		list.performItemClick(rowView(list, position), position, 0);
		Intent intent = nextStarted();
		assertEquals(CallLogInfoActivity.class.getName(), intent.getComponent().getClassName());
		CallLogInfoActivity info = Robolectric.buildActivity(CallLogInfoActivity.class, intent).setup().get();
		// Waits on the private isRuning flag and a non-empty result, since the history loads in
		// the background.
		AppRun.waitFor(() -> !(Boolean) ReflectionHelpers.getField(info, "isRuning")
				&& !info.mResult.isEmpty());
		return info;
	}

	@Test
	public void numberHistoryWithItsOwnFilterOffersTheNumbersInAnSms() {
		long now = System.currentTimeMillis();
		AppRun.addCall("13912345678", CallLog.Calls.OUTGOING_TYPE, now - 60000);
		AppRun.addSms("13912345678", "请回电13800001111或010-12345678", 1, now - 120000);
		AppRun.addSms("13700000000", "别人的短信", 1, now - 180000);
		CalllogsView view = openRecords();

		// Position 1 is the newest record, the outgoing call; its history shows only that number's
		// records.
		CallLogInfoActivity info = openHistory(view, 1);
		// Oldest first, this number's records only.
		assertEquals(List.of("1:13912345678:请回电13800001111或010-12345678", "0:13912345678"),
				rows(info.mResult));

		// Tapping the SMS offers the numbers in its body; choosing one calls it.
		ListView list = info.findViewById(R.id.calllog_listview);
		// Position 1 of the history list is the SMS, just after the header at 0.
		list.performItemClick(rowView(list, 1), 1, 0);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("13800001111", choose.getListView().getAdapter().getItem(0));
		// "010-12345678" in the body is offered as "01012345678", with the dash removed.
		assertEquals("01012345678", choose.getListView().getAdapter().getItem(1));
		shadowOf(choose).clickOnItem(0);
		// The call intent is started from the history activity, so it is read from that activity's
		// queue.
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800001111", call.getDataString());

		// Its own filter: calls off, saved in prefs, applied.
		info.findViewById(R.id.btn_setting).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.ck_calllog).performClick();
		filter.findViewById(R.id.btn_sure).performClick();
		// Waits until the reload has finished and only the SMS row is left.
		AppRun.waitFor(() -> !(Boolean) ReflectionHelpers.getField(info, "isRuning")
				&& rows(info.mResult).size() == 1);
		assertEquals(List.of("1:13912345678:请回电13800001111或010-12345678"), rows(info.mResult));
		// The history filter is saved under its own key, separate from the records tab's
		// filter_log.
		assertEquals("0000111", RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
				.getString("person_filter_log", null));
	}

	@Test
	public void deleteOneRowAllOfANumberAndASelectionKeepingLockedSms() {
		long now = System.currentTimeMillis();
		AppRun.addSms("13912345678", "一", 1, now - 60000);
		long locked = AppRun.addSms("13912345678", "收藏的", 1, now - 120000);
		AppRun.addCall("13912345678", CallLog.Calls.INCOMING_TYPE, now - 180000);
		AppRun.addSms("13700000000", "二", 1, now - 240000);
		AppRun.addCall("13600000000", CallLog.Calls.INCOMING_TYPE, now - 300000);
		AppRun.addSms("13600000000", "三", 1, now - 360000);
		CalllogsView view = openRecords();
		ListView list = view.findViewById(R.id.lately_contacts_list);
		CallLogListActivity records = (CallLogListActivity) view.getContext();

		// Favourite (lock) one SMS from the record's menu; deleting it is then refused.
		records.onContextItemSelected(menuItem(2, CalllogsView.MENU_FAVORITE_SMS, rowView(list, 2), 2));
		assertEquals(1, count(Uri.parse("content://sms"), "locked=1 and _id=" + locked));
		records.onContextItemSelected(menuItem(2, CalllogsView.MENU_DELETE_ROW, rowView(list, 2), 2));
		// Confirming a delete of the locked row brings the refusal toast, and the row stays.
		sure();
		assertEquals("该短信为收藏短信,无法删除,请先取消收藏!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count(Uri.parse("content://sms"), "_id=" + locked));

		// One row.
		records.onContextItemSelected(menuItem(2, CalllogsView.MENU_DELETE_ROW, rowView(list, 4), 4));
		sure();
		assertEquals(0, count(Uri.parse("content://sms"), "body='二'"));

		// All of one number, from its history: the locked SMS goes too there (deleteCallLogList).
		CallLogInfoActivity info = openHistory(view, 1);
		assertEquals(3, rows(info.mResult).size());
		// The toolbar item with id 2 deletes all the number's records, as the waits below show,
		// including the locked SMS.
		tap(info.findViewById(R.id.calllog_toolbar).findViewById(2));
		sure();
		AppRun.waitFor(() -> count(CallLog.Calls.CONTENT_URI, "number='13912345678'") == 0);
		assertEquals(0, count(Uri.parse("content://sms"), "address='13912345678'"));

		// A multi-selection, deleted with its progress notification; a locked SMS stays.
		AppRun.addSms("13600000000", "四", 1, now - 400000);
		ContentValues lock = new ContentValues();
		lock.put("locked", 1);
		RuntimeEnvironment.getApplication().getContentResolver().update(Uri.parse("content://sms"),
				lock, "body='四'", null);
		// Reloads so the newly added, locked 四 appears after the other 13600000000 records.
		view.refreshData();
		waitLoaded(view);
		assertEquals(List.of("0:13600000000", "1:13600000000:三", "1:13600000000:四"), rows(view));
		tap(records.findViewById(R.id.toolbar).findViewById(records.TOOLBAR_MUlTICHOICE));
		view.findViewById(R.id.btn_select_all_or_no).performClick();
		view.findViewById(R.id.btn_mul_option).performClick();
		// Item 2 of the multi-selection options deletes the selected rows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Fetched before confirming, so the progress notification can be watched as it appears.
		NotificationManager nm = (NotificationManager) records.getSystemService(Context.NOTIFICATION_SERVICE);
		sure();
		AppRun.waitFor(() -> shadowOf(nm).size() > 0);
		Notification progress = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.layout.notification_layout, progress.contentView.getLayoutId());
		// The notification is cleared once the delete ends; all calls are gone by then.
		AppRun.waitFor(() -> shadowOf(nm).size() == 0 && count(CallLog.Calls.CONTENT_URI, null) == 0);
		// Of the selection only the locked 四 is left in the store.
		assertEquals(1, count(Uri.parse("content://sms"), null));
		assertEquals(1, count(Uri.parse("content://sms"), "body='四'"));
	}

	@Test
	public void actionsFromARecord() throws Exception {
		long now = System.currentTimeMillis();
		AppRun.addSms("13912345678", "晚上一起吃饭", 1, now - 60000);
		CalllogsView view = openRecords();
		ListView list = view.findViewById(R.id.lately_contacts_list);
		CallLogListActivity records = (CallLogListActivity) view.getContext();
		// Position 1 is the only record, the SMS, under its header at 0.
		View row = rowView(list, 1);
		Context ctx = RuntimeEnvironment.getApplication();

		records.onContextItemSelected(menuItem(2, CalllogsView.MENU_CALLBACK, row, 1));
		// The callback is a tel: URI for the record's number.
		assertEquals("tel:13912345678", nextStarted().getDataString());

		records.onContextItemSelected(menuItem(2, CalllogsView.MENU_SEND_MESSAGE_CONTENT, row, 1));
		Intent forward = nextStarted();
		assertEquals(MsgActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals("晚上一起吃饭", forward.getStringExtra("msg_content"));

		records.onContextItemSelected(menuItem(2, CalllogsView.MENU_COPY_SMS_BODY, row, 1));
		assertEquals("晚上一起吃饭", ((android.text.ClipboardManager) ctx
				.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		records.onContextItemSelected(menuItem(2, CalllogsView.MENU_ADDCONTACT, row, 1));
		Intent add = nextStarted();
		assertEquals(AddContactActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("new_contact", add.getAction());
		assertEquals("13912345678", add.getStringExtra("phone"));

		records.onContextItemSelected(menuItem(2, CalllogsView.MENU_ADD_WHITELIST, row, 1));
		// getWhitelists(ctx, 0) returns the number just added.
		assertEquals("13912345678", InterceptController.getWhitelists(ctx, 0).get(0).address);

		// Reply sends the record's text again: the row is queued (6), then marked by the result.
		records.onContextItemSelected(menuItem(2, CalllogsView.MENU_REPLY_SMS, row, 1));
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13912345678", sent.getDestinationAddress());
		assertEquals("晚上一起吃饭", sent.getText());
		assertEquals(1, count(Uri.parse("content://sms"), "type=6"));
		// Fires the sent intent with RESULT_OK; idle lets its receiver turn the queued row into a
		// sent one (type 2).
		sent.getSentIntent().send(ctx, Activity.RESULT_OK, null);
		AppRun.idle();
		assertEquals(1, count(Uri.parse("content://sms"), "type=2"));

		// Quick send from the number's history: queued, sent, then failed by the result code.
		CallLogInfoActivity info = openHistory(view, 1);
		((EditText) info.findViewById(R.id.edit_content)).setText("好的");
		info.findViewById(R.id.btn_send).performClick();
		ShadowSmsManager.TextMultipartParams quick = shadowOf(SmsManager.getDefault())
				.getLastSentMultipartTextMessageParams();
		assertEquals("13912345678", quick.getDestinationAddress());
		assertEquals(List.of("好的"), quick.getParts());
		assertEquals(1, count(Uri.parse("content://sms"), "type=6 and body='好的'"));
		// A generic-failure result turns the queued row into a failed one (type 5) and shows the
		// failure toast.
		quick.getSentIntents().get(0).send(ctx, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		AppRun.idle();
		assertEquals(1, count(Uri.parse("content://sms"), "type=5 and body='好的'"));
		assertEquals("信息发送失败!", ShadowToast.getTextOfLatestToast());

		// Update a contact with the number: the contacts tab opens to pick one.
		records.onContextItemSelected(menuItem(2, CalllogsView.MENU_UPDATE_CONTACT, row, 1));
		// Idling lets MainActivity switch to the contacts tab, with the number kept in AppData for
		// the chosen contact.
		AppRun.idle();
		assertEquals("13912345678", AppData.getInstance().mUpdateNumber);
		assertEquals(MainActivity.TAB_ALL, main.getTabHost().getCurrentTab());
	}

	@Test
	public void multiSelectResendsFailedAndRepliesToAll() {
		long now = System.currentTimeMillis();
		// Type 5 marks this SMS as failed, so it is the one the resend option picks up.
		AppRun.addSms("13912345678", "失败的", 5, now - 60000);
		AppRun.addSms("13912345678", "收到的", 1, now - 120000);
		AppRun.addSms("13700000000", "也收到", 1, now - 180000);
		AppRun.addCall("13600000000", CallLog.Calls.INCOMING_TYPE, now - 240000);
		CalllogsView view = openRecords();
		CallLogListActivity records = (CallLogListActivity) view.getContext();
		tap(records.findViewById(R.id.toolbar).findViewById(records.TOOLBAR_MUlTICHOICE));
		view.findViewById(R.id.btn_select_all_or_no).performClick();

		view.findViewById(R.id.btn_mul_option).performClick();
		// Option 0 resends failed messages: only 13912345678 has a failed row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent resend = nextStarted();
		assertEquals("cn.miritix.app.pimsky.contacts.sendmsg_by_numbers", resend.getAction());
		assertEquals(List.of("13912345678"), resend.getStringArrayListExtra("sendnumbers"));

		view.findViewById(R.id.btn_mul_option).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent replyAll = nextStarted();
		// Reply to all lists each SMS sender once, newest first; the call-only number is left out.
		assertEquals(List.of("13912345678", "13700000000"), replyAll.getStringArrayListExtra("sendnumbers"));

		// The compose screen fills its recipients from those numbers.
		MsgActivity msg = Robolectric.buildActivity(MsgActivity.class, replyAll).setup().get();
		TextView receivers = msg.findViewById(R.id.sendmsg_receivers);
		AppRun.waitFor(() -> receivers.getText().toString().contains("13700000000"));
		// A number with no contact is shown as 未知<number> followed by a comma.
		assertTrue(receivers.getText().toString().contains("未知<13912345678>,"));
	}

	@Test
	public void aDaysLastRecordTakesItsHeaderAlongAndPagingEnds() {
		long now = System.currentTimeMillis();
		AppRun.addSms("13912345678", "今天", 1, now - 60000);
		AppRun.addCall("13700000000", CallLog.Calls.INCOMING_TYPE, now - DAY);
		CalllogsView view = openRecords();
		// Two days give four entries: a header and a record for each.
		assertEquals(4, view.mResult.size());
		ListView list = view.findViewById(R.id.lately_contacts_list);
		CallLogListActivity records = (CallLogListActivity) view.getContext();
		// Position 3 is yesterday's call, the only record under its header at 2.
		records.onContextItemSelected(menuItem(2, CalllogsView.MENU_DELETE_ROW, rowView(list, 3), 3));
		sure();
		assertEquals(List.of("1:13912345678:今天"), rows(view));
		// The emptied day's header is dropped with its last record, leaving header and SMS.
		assertEquals(2, view.mResult.size());

		// Ten empty windows further back, paging ends.
		view.getMoreData();
		AppRun.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.no_more_data)
				.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, view.mResult.size());
	}
}
