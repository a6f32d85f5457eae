/*
 * Opens the intercepted-data list on the records tab against the account server. It checks the
 * list's layout, each action in an item's dialog, the context-menu report and the clear-all
 * dialog. Records are written straight through InterceptService, with the calls a day old and the
 * messages from now. The list is reached through the logged-in main screen by selecting toolbar
 * child 5. Reports sent to the server are read from its "reports" field. Each report is a string
 * array: index 1 holds numbers, index 2 message bodies, and index 3 the record type, 1 or 2 as in
 * the records that intercepted() builds.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ContextMenu;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.BlacklistInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.InterceptObjInfo;
import cn.miritix.app.pimsky.contacts.biz.service.InterceptService;
import cn.miritix.component.Toolbar;
import cn.miritix.host.AppRun;

/** The intercepted records on the records tab, their item actions, and clearing. */
@RunWith(RobolectricTestRunner.class)
public class InterceptRecordsTest {

	/**
	 * One day in milliseconds.
	 */
	private static final long DAY = 86400000L;
	/**
	 * The toast text the test waits for after a report succeeds.
	 */
	private static final String REPORTED = "举报成功,您所举报的内容已经在Pimsky的审核列表中!";
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		AccountRun.start();
		AccountRun.register("13500000000", "abc123", "小明", "");
		ctx = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		AccountRun.stop();
	}

	/** Calls from yesterday and SMS from today, as the blocking leaves them. */
	private void intercepted(int calls, int sms) {
		long now = System.currentTimeMillis();
		// Call i comes from "1380000000" + (i % 10) at now − DAY − i seconds, so eleven calls give
		// ten numbers, with i = 10 repeating 13800000000. SMS i comes from "1065500" + i with body
		// "代开发票" + i. The seventh argument is 2 for calls and 1 for messages.
		for (int i = 0; i < calls; i++) {
			InterceptService.addInterceptData(ctx, new InterceptObjInfo(-1, now - DAY - i * 1000,
					"1380000000" + (i % 10), null, null, 0, 2, 0, 0));
		}
		for (int i = 0; i < sms; i++) {
			InterceptService.addInterceptData(ctx, new InterceptObjInfo(-1, now - i * 1000,
					"1065500" + i, "代开发票" + i, null, 0, 1, 0, 0));
		}
	}

	/** The records tab of a logged-in main screen, switched to the intercepted records. */
	private InterceptDatasList openRecords(CallLogListActivity[] tab) {
		MainActivity main = AppRun.startMain().get();
		AccountRun.login(main, "13500000000", "abc123");
		main.getTabHost().setCurrentTab(3);
		// The login comes before the tab switch. Toolbar child 5 then shows the intercepted list,
		// and the wait lets the loading dialog close before the list is read.
		AppRun.idle();
		tab[0] = (CallLogListActivity) main.getActivity(main.getString(R.string.lately_contacts));
		((Toolbar) tab[0].findViewById(R.id.toolbar)).setChildSelected(5);
		AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return tab[0].mInterceptList;
	}

	private static List<String[]> reports() {
		// The server's "reports" field is read by reflection.
		return ReflectionHelpers.getField(AccountRun.server, "reports");
	}

	@Test
	public void recordsPageAndItemActions() {
		intercepted(11, 2);
		// Blacklisting 10655000 gives the later remove-from-blacklist action an entry to remove.
		InterceptService.addBlacklist(ctx, new BlacklistInfo(-1, "", "10655000", 1, 1, 0));
		CallLogListActivity[] tab = new CallLogListActivity[1];
		InterceptDatasList records = openRecords(tab);
		ListView list = (ListView) records.findViewById(R.id.listview);

		// First page: ten records under two day headers, then the "更多" footer for the rest.
		assertEquals(12, list.getAdapter().getCount() - 1);
		// The wait on getNoReadCount for type 2 expects that opening the list leaves no unread
		// call records.
		AppRun.waitFor(() -> InterceptService.getNoReadCount(ctx, 2, 0) == 0);
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		// After the footer click, 15 rows means all thirteen records and the two headers.
		AppRun.waitFor(() -> list.getAdapter().getCount() - 1 == 15);
		InterceptObjInfo sms = (InterceptObjInfo) list.getAdapter().getItem(1);
		assertEquals("10655000", sms.address);

		// The item's dialog: call, send SMS.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("tel:10655000", shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getDataString());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent msg = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("10655000", msg.getStringExtra("phone"));

		// Report it (infoAgainst with the message).
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		AppRun.waitFor(() -> REPORTED.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, reports().size());
		assertEquals("1", reports().get(0)[3]);

		// Restore the other SMS to the SMS store.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		InterceptUi.sure();
		// Remove 10655000 from the blacklist, restoring its records.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		InterceptUi.sure();
		AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The list is rebuilt without both SMS: the eleven calls under their header.
		assertEquals(12, list.getAdapter().getCount() - 1);
		assertTrue(InterceptService.getInterceptDatas(ctx, "10655000").isEmpty());
		assertEquals(0, InterceptService.getBlacklists(ctx, 0).size());
		try (Cursor c = ctx.getContentResolver().query(Uri.parse("content://sms"),
				new String[] { "address" }, null, null, "address")) {
			assertEquals(2, c.getCount());
		}

		// The context menu's report (item 6) on a call record, then delete it from the dialog.
		int row = 3;
		// After the rebuild, row 0 is the header and rows 1 to 11 are calls, so row 3 is a call.
		// The anonymous RoboMenuItem supplies AdapterContextMenuInfo for position 3, as a long
		// press would.
		InterceptObjInfo call = (InterceptObjInfo) list.getAdapter().getItem(row);
		final View target = list.getAdapter().getView(row, null, list);
		RoboMenuItem report = new RoboMenuItem(6) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(target, 3, 3);
			}
		};
		report.setGroupId(10);
		tab[0].onContextItemSelected(report);
		AppRun.waitFor(() -> reports().size() == 2);
		// The second report carries the call's number at index 1 and type "2".
		assertEquals(call.address, reports().get(1)[1]);
		assertEquals("2", reports().get(1)[3]);
		list.performItemClick(target, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		InterceptUi.sure();
		// Delete is item 4 of the dialog. Afterwards getInterceptData returns null for the
		// record's _id.
		assertEquals(null, InterceptService.getInterceptData(ctx, call._id));
	}

	@Test
	public void clearAllReportsFirst() {
		intercepted(3, 2);
		CallLogListActivity[] tab = new CallLogListActivity[1];
		InterceptDatasList records = openRecords(tab);
		records.findViewById(R.id.btn_clear_interceptdata).performClick();
		android.widget.CheckBox report = (android.widget.CheckBox) ShadowDialog.getLatestDialog()
				.findViewById(R.id.ck_report);
		// The report box starts checked, so confirming reports the records before they are
		// cleared.
		assertTrue(report.isChecked());
		InterceptUi.sure();
		AppRun.waitFor(() -> InterceptService.getInterceptDatas(ctx, 10, 0).isEmpty());
		// One batch of calls, one of messages (numbers descending): the server keeps each batch.
		assertEquals(2, reports().size());
		assertEquals("13800000002,13800000001,13800000000", reports().get(0)[1]);
		assertEquals("10655001,10655000", reports().get(1)[1]);
		assertEquals("代开发票1,代开发票0", reports().get(1)[2]);
	}
}
