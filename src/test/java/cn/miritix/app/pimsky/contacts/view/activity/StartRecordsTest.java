/*
 * Robolectric tests for the records tab and the IWant tab of MainActivity. The first test checks
 * that calls and SMS appear together, newest first, under a header row for each day. The second
 * checks that tapping a call from a number the contact no longer holds opens that number's
 * records. The third checks that a task written straight into tb_iwant_task appears in the IWant
 * grid among the preset tasks. Each test switches tabs after storing its data and polls the
 * adapter with AppRun.waitFor until the rows arrive.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.CallLog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogInfo;
import cn.miritix.app.pimsky.contacts.pi.dao.DatabaseHelper;
import cn.miritix.host.AppRun;

@RunWith(RobolectricTestRunner.class)
public class StartRecordsTest {

	/**
	 * One day in milliseconds, used to name the day before today's midnight.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	private MainActivity main;

	@Before
	public void setUp() {
		AppRun.reset();
		AppRun.addContact("张三", "13800138000");
		main = AppRun.startMain().get();
	}

	@Test
	public void recordsTabMergesCallsAndSmsByDay() {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		long midnight = today.getTimeInMillis();
		// Today holds the call at midnight + 2000 ms and the SMS at + 1000 ms. The missed call
		// falls 1000 ms before midnight, so it belongs to yesterday.
		StartStores.addNamedCall("13800138000", "张三", midnight + 2000);
		AppRun.addSms("13912345678", "明天见", 1, midnight + 1000);
		AppRun.addCall("10086", CallLog.Calls.MISSED_TYPE, midnight - 1000);
		main.getTabHost().setCurrentTab(MainActivity.TAB_RECORD);
		CallLogListActivity records = (CallLogListActivity) main.getActivity(MainActivity.TAB_RECORD_STR);
		ListView list = records.findViewById(R.id.lately_contacts_list);
		// Five items are expected: two day headers and three entries.
		AppRun.waitFor(() -> list.getAdapter().getCount() >= 5);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof CallLogInfo) {
				CallLogInfo log = (CallLogInfo) item;
				// Header rows carry a name that starts with "@date" and the date as their number.
				// They are marked with "#" so they can be told apart from entries.
				rows.add(log.name != null && log.name.startsWith("@date") ? "#" + log.number : log.number);
			}
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Within today, the call at + 2000 ms comes before the SMS at + 1000 ms, and yesterday's
		// header comes before its missed call.
		assertEquals(List.of("#" + day.format(midnight), "13800138000", "13912345678",
				"#" + day.format(midnight - DAY), "10086"), rows);
	}

	@Test
	public void tappingACallOfAContactsOldNumberOpensItsRecords() {
		// the call log still names 张三 for a number he no longer has
		StartStores.addNamedCall("13700001111", "张三", System.currentTimeMillis());
		main.getTabHost().setCurrentTab(MainActivity.TAB_RECORD);
		ListView list = main.getActivity(MainActivity.TAB_RECORD_STR).findViewById(R.id.lately_contacts_list);
		AppRun.waitFor(() -> list.getAdapter().getCount() >= 2);
		// Position 0 is the day header, so position 1 is the call.
		View row = list.getAdapter().getView(1, null, list);
		list.performItemClick(row, 1, 1);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CallLogInfoActivity.class.getName(), opened.getComponent().getClassName());
		// The records page opens for the number in the call log, not for a number from the
		// contact.
		assertEquals("13700001111", opened.getStringExtra("phone"));
	}

	@Test
	public void iWantTabShowsStoredTasks() {
		// The task is written straight into tb_iwant_task through the app's own database helper,
		// before the tab first shows.
		ContentValues task = new ContentValues();
		task.put("title", "聚餐");
		task.put("content", "今晚聚餐");
		task.put("addresses", "13800138000");
		task.put("type", 0);
		task.put("seq_number", 99);
		((SQLiteOpenHelper) DatabaseHelper.getInstance(main).mDBHelper).getWritableDatabase().insert("tb_iwant_task", null, task);
		main.getTabHost().setCurrentTab(MainActivity.TAB_IWANT);
		IWantActivity iwant = (IWantActivity) main.getActivity(MainActivity.TAB_IWANT_STR);
		GridView grid = iwant.findViewById(R.id.grid);
		AppRun.waitFor(() -> grid.getAdapter().getCount() > 0);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			titles.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_title)).getText().toString());
		}
		// The stored task appears after the four preset titles and before the add-new entry, which
		// comes last.
		assertEquals(List.of("踢足球", "唱K", "请假", "不回家吃饭", "聚餐", "添加新记录"), titles);
	}
}
