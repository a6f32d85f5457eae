/*
 * Robolectric tests for what MainActivity starts up and runs on first start, and for the later
 * refresh jobs. setUp stores two contacts. The people helper then reads the app's people table in
 * pimsky.db directly, and the tests poll it with AppRun.waitFor until the expected values appear.
 * The tests cover the opening tab and BackgroundService, contact counts from calls and SMS,
 * last-contact times written when the dial tab first shows and refreshed by two broadcasts, an
 * upgrade from database version 8, and pinch zoom of the contacts font size. touch and pinch build
 * and dispatch the multi-pointer MotionEvents that zoom needs.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.service.BackgroundService;
import cn.miritix.app.pimsky.contacts.pi.dao.DatabaseHelper;
import cn.miritix.host.AppRun;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	private Application app;

	@Before
	public void setUp() {
		AppRun.reset();
		app = RuntimeEnvironment.getApplication();
		AppRun.addContact("张三", "13800138000");
		AppRun.addContact("李四", "13912345678");
	}

	/** A column of a contact's row in the app's people table, -1 with no row. */
	static long people(String name, String column) {
		// The contact id comes from the app's cached contact named name, and the row is read
		// through a separate read-only connection to pimsky.db.
		long id = AppData.getInstance().getContact(name).mContactid;
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("pimsky.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery("select " + column + " from people where contact_id=?",
						new String[] { String.valueOf(id) })) {
			return c.moveToFirst() ? c.getLong(0) : -1;
		}
	}

	@Test
	public void openShowsContactsAndStartsService() {
		MainActivity main = AppRun.startMain().get();

		assertEquals(MainActivity.TAB_ALL, main.getTabHost().getCurrentTab());
		ContactsActivity all = (ContactsActivity) main.getActivity(MainActivity.TAB_ALL_STR);
		// The status box's hint counts the two contacts stored in setUp.
		assertEquals("共2个联系人", ((EditText) all.findViewById(R.id.status_text)).getHint().toString());
		assertEquals(List.of("未分组"), StartStores.rows(all.getWindow().getDecorView(), false));
		assertEquals("未登录", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		// Opening the app starts BackgroundService, which is the first service recorded on the
		// application shadow.
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull(service);
		assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void firstRunCountsCallsAndSms() {
		long now = System.currentTimeMillis();
		// 张三 gets two calls and one SMS, for a count of 3. 李四 gets one SMS of type 2, for a count
		// of 1, so both SMS types count.
		StartStores.addNamedCall("13800138000", "张三", now - 1000);
		StartStores.addNamedCall("13800138000", "张三", now - 2000);
		AppRun.addSms("13800138000", "你好", 1, now - 3000);
		AppRun.addSms("13912345678", "收到", 2, now - 4000);
		AppRun.startMain();

		// The test waits until both counts reach their totals rather than asserting at once.
		AppRun.waitFor(() -> people("张三", "contact_times") == 3 && people("李四", "contact_times") == 1);
		// The first-load flag clears once first-run counting is done.
		AppRun.waitFor(() -> !AppConfig.getInstance().mIsFirstLoad);
	}

	@Test
	public void lastContactedStampsTheMatchingContact() {
		long earlier = System.currentTimeMillis() - 5 * 3600 * 1000L;
		AppRun.addSms("13800138000", "你好", 1, earlier);
		AppRun.addSms("13912345678", "收到", 1, earlier - 1000);
		MainActivity main = AppRun.startMain().get();
		// The test waits until first-run counting has reached 李四 before it shows the dial tab.
		AppRun.waitFor(() -> people("李四", "contact_times") == 1);

		// The first time the dial tab shows, FirstLoadLastTime writes each contact's last time.
		main.getTabHost().setCurrentTab(MainActivity.TAB_DIAL);
		// Each contact gets its own latest SMS time. The two values are 1000 ms apart, which
		// proves that each time is matched to the right contact.
		AppRun.waitFor(() -> people("张三", "contact_time_last") == earlier
				&& people("李四", "contact_time_last") == earlier - 1000);
		// Once the dial tab has written the times, the first-get-time flag reads false.
		assertTrue(!AppConfig.getInstance().getIsFirstGetTime(main));

		long before = System.currentTimeMillis();
		// A new call for 李四 followed by the update_calllogview broadcast moves only 李四's time
		// forward. 张三 keeps the earlier value.
		StartStores.addNamedCall("13912345678", "李四", before);
		app.sendBroadcast(new Intent("cn.miritix.app.pimsky.update_calllogview"));
		AppRun.waitFor(() -> people("李四", "contact_time_last") >= before);
		assertEquals(earlier, people("张三", "contact_time_last"));

		// A new SMS followed by the update_time broadcast refreshes 张三 both in the people table
		// and in the cached contact in AppData.
		AppRun.addSms("13800138000", "在吗", 1, System.currentTimeMillis());
		app.sendBroadcast(new Intent("cn.miritix.pimsky.contacts.update_time"));
		AppRun.waitFor(() -> people("张三", "contact_time_last") >= before);
		assertTrue(AppData.getInstance().getContact("张三").mLastTime >= before);
	}

	@Test
	public void startOnADatabaseTwoVersionsBackStampsLastContacted() {
		// The database as version 8 left it, before pinyin_start and contact_time_last.
		SQLiteOpenHelper helper = DatabaseHelper.getInstance(app).mDBHelper;
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("ALTER TABLE people DROP COLUMN pinyin_start");
		db.execSQL("ALTER TABLE people DROP COLUMN contact_time_last");
		db.setVersion(8);
		helper.close();
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);

		long earlier = System.currentTimeMillis() - 5 * 3600 * 1000L;
		AppRun.addSms("13800138000", "你好", 1, earlier);
		MainActivity main = AppRun.startMain().get();
		main.getTabHost().setCurrentTab(MainActivity.TAB_DIAL);
		AppRun.waitFor(() -> people("张三", "contact_time_last") == earlier);
	}

	/**
	 * Builds one pointer per x value, with ids 0 to n-1, all at y = 300 and with down and event
	 * times of 0.
	 */
	private static MotionEvent touch(int action, float... xs) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 300;
		}
		return MotionEvent.obtain(0, 0, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * The first finger stays at x = 100. The second finger starts `from` px away and moves twice
	 * to `to` px away, so the gap between the fingers grows or shrinks by to - from.
	 */
	private static void pinch(MainActivity main, float from, float to) {
		// Index 1 is shifted into the action bits, so the down and up events belong to the second
		// pointer.
		int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		main.getTabHost().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		main.getTabHost().dispatchTouchEvent(touch(pointerDown, 100, 100 + from));
		main.getTabHost().dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100 + to));
		main.getTabHost().dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100 + to));
		main.getTabHost().dispatchTouchEvent(touch(pointerUp, 100, 100 + to));
	}

	@Test
	public void pinchOnContactsTabChangesAndSavesFontSize() {
		ActivityController<MainActivity> controller = AppRun.startMain();
		MainActivity main = controller.get();
		AppConfig config = AppConfig.getInstance();
		assertEquals(24, config.contentFontSize);

		// The default size is 24. Two moves each add 1, which gives 26.
		pinch(main, 100, 130);   // spread: each move steps +1
		assertEquals(26, config.contentFontSize);
		pinch(main, 100, 95);    // under 10 px: no change
		assertEquals(26, config.contentFontSize);
		// Shrinking the gap by 60 px steps down once per move, from 26 back to 24.
		pinch(main, 100, 40);
		assertEquals(24, config.contentFontSize);
		main.getTabHost().setCurrentTab(MainActivity.TAB_DIAL);
		// No change on the dial tab shows that the zoom is tied to the contacts tab.
		pinch(main, 100, 200);   // only the contacts tab zooms
		assertEquals(24, config.contentFontSize);
		main.getTabHost().setCurrentTab(MainActivity.TAB_ALL);
		pinch(main, 100, 200);
		// The pinch grows the size to 26, and pausing the activity writes it as content_font_size
		// in the "config" preferences.
		controller.pause();
		assertEquals(26, app.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("content_font_size", 0));
	}
}
