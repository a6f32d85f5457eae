/*
 * Robolectric tests for how MainActivity reacts to Intents delivered through
 * ActivityController.newIntent. The record actions switch to the records tab and choose which page
 * its container frame shows. The action to_record_tab_setunread also marks an unread SMS as read
 * and clears the new flag on a missed call. The host's VIEW Intents for the call-log type and the
 * mms-sms type resolve to MainActivity and open the records tab. recordPage and column read the
 * displayed page and stored values back for the assertions.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.host.AppRun;

@RunWith(RobolectricTestRunner.class)
public class StartIntentTest {

	private Application app;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		AppRun.reset();
		app = RuntimeEnvironment.getApplication();
		AppRun.addContact("张三", "13800138000");
		controller = AppRun.startMain();
		main = controller.get();
	}

	/**
	 * The records tab shows one page at a time as the first child of its container frame, so that
	 * child's class tells which page is open.
	 */
	private Object recordPage() {
		CallLogListActivity records = (CallLogListActivity) main.getActivity(MainActivity.TAB_RECORD_STR);
		return ((FrameLayout) records.findViewById(R.id.container)).getChildAt(0);
	}

	@Test
	public void recordIntentsOpenTheRecordsTab() {
		controller.newIntent(new Intent("to_record_intercept_tab"));
		assertEquals(MainActivity.TAB_RECORD, main.getTabHost().getCurrentTab());
		assertTrue(recordPage() instanceof InterceptDatasList);
		controller.newIntent(new Intent("to_record_calllogs_tab"));
		assertTrue(recordPage() instanceof CalllogsView);

		long now = System.currentTimeMillis();
		// The SMS and the call are marked unread by separate updates: "read" = 0 for the SMS and
		// NEW = 1 for the call, selected by its _ID.
		long sms = AppRun.addSms("13800138000", "未读", 1, now);
		long call = AppRun.addCall("13800138000", CallLog.Calls.MISSED_TYPE, now);
		ContentValues unread = new ContentValues();
		unread.put("read", 0);
		app.getContentResolver().update(Uri.parse("content://sms/" + sms), unread, null, null);
		unread.clear();
		unread.put(CallLog.Calls.NEW, 1);
		app.getContentResolver().update(CallLog.Calls.CONTENT_URI, unread, CallLog.Calls._ID + "=" + call, null);
		// The test moves to the dial tab first, so the switch back to the records tab is caused by
		// the Intent.
		main.getTabHost().setCurrentTab(MainActivity.TAB_DIAL);
		controller.newIntent(new Intent("to_record_tab_setunread"));
		assertEquals(MainActivity.TAB_RECORD, main.getTabHost().getCurrentTab());
		// The SMS reads 1 again and the call's new flag reads 0, so both were marked as seen.
		assertEquals(1, column(Uri.parse("content://sms/" + sms), "read"));
		assertEquals(0, column(CallLog.Calls.CONTENT_URI, CallLog.Calls.NEW));

		// The host's VIEW of the call log or of messages reaches MainActivity.
		for (String type : new String[] { CallLog.Calls.CONTENT_TYPE, "vnd.android-dir/mms-sms" }) {
			Intent view = new Intent(Intent.ACTION_VIEW).setType(type);
			// resolveActivity reads the manifest's intent filters, which proves the host would
			// route this VIEW to MainActivity before newIntent delivers it.
			ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
			assertEquals(MainActivity.class.getName(), target.activityInfo.name);
			main.getTabHost().setCurrentTab(MainActivity.TAB_DIAL);
			controller.newIntent(view);
			assertEquals(MainActivity.TAB_RECORD, main.getTabHost().getCurrentTab());
		}
	}

	/**
	 * Returns the given integer column of the first row of the query. Each store here holds the
	 * single row this test inserted.
	 */
	private int column(Uri uri, String column) {
		try (Cursor c = app.getContentResolver().query(uri, new String[] { column }, null, null, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}
}
