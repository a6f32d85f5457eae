/*
 * Robolectric tests for the dial tab of MainActivity. setUp stores three contacts (王五 has a work
 * number and a mobile number) and one incoming call from a number no contact holds. It then starts
 * MainActivity, switches to the dial tab and idles before it looks up the DialActivity inside that
 * tab. The type helper clears the pad, presses digit keys and returns the names in the result
 * list. row builds a row view, and clickInRow presses a button in that row and returns the next
 * Intent started on the application. The tests cover keypad search, the row buttons, the number a
 * tapped row picks for IP dial, and the sort button.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.host.AppRun;

@RunWith(RobolectricTestRunner.class)
public class StartDialTest {

	/**
	 * Indexed by digit value, so KEYS[c - '0'] maps the characters '0' to '9' to their key views.
	 */
	private static final int[] KEYS = { R.id.dial_num0, R.id.dial_num1, R.id.dial_num2, R.id.dial_num3,
			R.id.dial_num4, R.id.dial_num5, R.id.dial_num6, R.id.dial_num7, R.id.dial_num8, R.id.dial_num9 };

	private MainActivity main;
	private DialActivity dial;

	@Before
	public void setUp() {
		AppRun.reset();
		AppRun.addContact("张三", "13800138000");
		AppRun.addContact("李四", "13912345678");
		// 王五's work number is added before the mobile one, so the IP-dial test can show that the
		// mobile number wins by kind, not by order of insertion.
		long wang = AppRun.addContact("王五");
		addPhone(wang, "075512345678", Phone.TYPE_WORK);
		addPhone(wang, "13611112222", Phone.TYPE_MOBILE);
		// This call is one minute old and its number belongs to no contact, so it can only appear
		// as a call-log row.
		AppRun.addCall("10086", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 60000);
		main = AppRun.startMain().get();
		// Switching to the dial tab creates DialActivity, and idling runs its pending work before
		// getActivity fetches it.
		main.getTabHost().setCurrentTab(MainActivity.TAB_DIAL);
		AppRun.idle();
		dial = (DialActivity) main.getActivity(MainActivity.TAB_DIAL_STR);
	}

	/**
	 * Adds a Phone data row under the raw contact id returned by AppRun.addContact, through the
	 * resolver from StartStores.
	 */
	private static void addPhone(long rawContactId, String number, int type) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, number);
		values.put(Phone.TYPE, type);
		StartStores.resolver().insert(Data.CONTENT_URI, values);
	}

	/** Types digits on the dial pad, after clearing it with a long press, and returns the rows' names. */
	private List<String> type(String digits) {
		// A long press on clear empties the pad, so each call searches only its own digits rather
		// than appending to the previous query.
		dial.findViewById(R.id.dial_clear).performLongClick();
		for (char c : digits.toCharArray()) {
			dial.findViewById(KEYS[c - '0']).performClick();
		}
		AppRun.idle();
		List<String> names = new ArrayList<String>();
		ListView list = dial.findViewById(R.id.dial_listview);
		// Each row is built fresh with getView(position, null, list), so names can be read whether
		// or not the ListView has laid out any children.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) row(i).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	private View row(int position) {
		ListView list = dial.findViewById(R.id.dial_listview);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * getNextStartedActivity takes the oldest Intent started since the last call, or null if none
	 * was started.
	 */
	private Intent clickInRow(int position, int id) {
		row(position).findViewById(id).performClick();
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void keypadSearchesAndRowsAct() {
		// A keypad digit matches a letter of the name's pinyin initials: 9 carries WXYZ and 7
		// carries PQRS.
		assertEquals(List.of("张三"), type("97"));        // Z S
		assertEquals(List.of("李四"), type("57"));        // L S
		// Digits also match as a prefix of a stored number: 1391 begins 13912345678.
		assertEquals(List.of("李四"), type("1391"));
		assertEquals(List.of("10086"), type("1008"));     // call log only

		// Row 0 is the 10086 call-log row, which holds no contact, so its add button opens
		// AddContactActivity with that number in the "phone" extra.
		Intent add = clickInRow(0, R.id.btn_add_contact);
		assertEquals(AddContactActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("10086", add.getStringExtra("phone"));

		// Searching again brings back the 张三 row, so the call, SMS and detail buttons act on a
		// contact with a number.
		type("97");
		Intent call = clickInRow(0, R.id.btn_call);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800138000", call.getDataString());
		Intent sms = clickInRow(0, R.id.btn_sms);
		assertEquals(MsgActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals("13800138000", sms.getStringExtra("phone"));
		Intent detail = clickInRow(0, R.id.btn_detail);
		assertEquals(ViewContactActivity.class.getName(), detail.getComponent().getClassName());
	}

	/** Tapping a row picks the number IP dial calls: a mobile number first, a call-log row's own number. */
	@Test
	public void tappedRowPicksTheNumberForIpDial() {
		ListView list = dial.findViewById(R.id.dial_listview);
		assertEquals(List.of("王五"), type("99"));         // W W
		// performItemClick is passed position 0 and id 0, the only row in each of these searches.
		list.performItemClick(row(0), 0, 0);
		// A match on the name initials picks the mobile number, even though the work number was
		// stored first.
		assertEquals("13611112222", AppData.getInstance().ip_tel_num);
		// When the digits match the start of a number, that number is picked even though it is not
		// the mobile one.
		assertEquals(List.of("王五"), type("0755"));
		list.performItemClick(row(0), 0, 0);
		assertEquals("075512345678", AppData.getInstance().ip_tel_num);
		assertEquals(List.of("10086"), type("100"));
		list.performItemClick(row(0), 0, 0);
		assertEquals("10086", AppData.getInstance().ip_tel_num);
		// The row that holds no contact (no job here makes one, so it is put in) takes the digits
		// on the pad, as its own call button does.
		assertEquals(List.of(), type("555"));
		// The contact has id -1 and the name "noConadd". It is appended to the private
		// mSearchResult list, so a row 0 exists even though 555 matched nothing.
		Contacter none = new Contacter();
		none.mName = "noConadd";
		none.mContactid = -1;
		ReflectionHelpers.<List<Contacter>>getField(dial, "mSearchResult").add(none);
		list.performItemClick(row(0), 0, 0);
		// The row with no contact passes on the digits typed on the pad.
		assertEquals("555", AppData.getInstance().ip_tel_num);
	}

	@Test
	public void sortButtonCyclesSortMode() {
		AppConfig config = AppConfig.getInstance();
		View sort = dial.findViewById(R.id.contacts_sort);
		// The value read back defaults to 1 when nothing is stored, so the test starts in mode 1.
		assertEquals(1, config.getAppConfigInt(dial, "view_sort_mode", 1));
		sort.performClick();
		assertEquals(2, config.getAppConfigInt(dial, "view_sort_mode", 1));
		sort.performClick();
		assertEquals(3, config.getAppConfigInt(dial, "view_sort_mode", 1));
		// An empty query lists every contact in mode 3, in the order the test expects.
		assertEquals(List.of("李四", "王五", "张三"), type(""));
		sort.performClick();
		// A third click after mode 3 wraps the mode back to 1.
		assertEquals(1, config.getAppConfigInt(dial, "view_sort_mode", 1));
	}
}
