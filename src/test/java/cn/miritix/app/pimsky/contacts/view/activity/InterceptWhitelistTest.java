/*
 * Exercises the local whitelist and filter words (list 0) through the firewall screens, checking
 * InterceptService's storage after each step. setUp calls AppRun.reset before every test. The
 * whitelist and words helpers read storage and sort it, so the assertions hold whatever order rows
 * are stored in. The first test fills the whitelist from a settings entry, typed input, a contact
 * and two pickers, then sorts, edits, deletes and clears it; the second does the same for words.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.CallLog;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.miritix.app.pimsky.contacts.biz.bo.FilterWords;
import cn.miritix.app.pimsky.contacts.biz.bo.WhitelistInfo;
import cn.miritix.app.pimsky.contacts.biz.service.InterceptService;
import cn.miritix.host.AppRun;

/** The whitelist and filter-word screens add, edit, delete, sort and clear. */
@RunWith(RobolectricTestRunner.class)
public class InterceptWhitelistTest {

	@Before
	public void setUp() {
		AppRun.reset();
	}

	/**
	 * Renders each row as "name,address", e.g. "老板,13900000009", so one string compares both
	 * fields.
	 */
	private static List<String> whitelist(Context ctx) {
		List<String> result = new ArrayList<>();
		for (WhitelistInfo w : InterceptService.getWhitelists(ctx, 0)) {
			result.add(w.name + "," + w.address);
		}
		result.sort(null);
		return result;
	}

	private static List<String> words(Context ctx) {
		List<String> result = new ArrayList<>();
		for (FilterWords w : InterceptService.getFilterWords(ctx, 0)) {
			result.add(w.words);
		}
		result.sort(null);
		return result;
	}

	@Test
	public void whitelistIsKeptFromEverySource() {
		Context ctx = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		// What a restore of the settings backup leaves: "name,number;" entries.
		ctx.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("白名单", "老板,13900000009;").commit();
		// The contact id is kept because pickContact finds the row to tick by this id.
		long wang = AppRun.addContact("王五", "13611112222");
		AppRun.addSms("10086", "话费", 1, now);
		AppRun.addCall("02088889999", CallLog.Calls.INCOMING_TYPE, now);
		InterceptMainActivity act = InterceptUi.openFirewall();
		View white = InterceptUi.tab(act, 2);
		// Opening the tab turns the "name,number;" preference into a stored row, with the
		// separators stripped.
		assertEquals(List.of("老板,13900000009"), whitelist(ctx));

		InterceptUi.addByHand(white, "家", "075512", false);
		// Picker item 1 is the contact picker, and items 2 and 3 each take the first row of
		// SelectInfoActivity; those rows store the number as the name too, as "10086,10086" shows.
		InterceptUi.pickContact(act, InterceptUi.addFrom(act, white, 1), wang);
		InterceptUi.pickInfo(act, InterceptUi.addFrom(act, white, 2));
		InterceptUi.pickInfo(act, InterceptUi.addFrom(act, white, 3));
		assertEquals(List.of("02088889999,02088889999", "10086,10086", "家,075512",
				"王五,13611112222", "老板,13900000009"), whitelist(ctx));

		// Sort by number, edit the first row, delete the second.
		act.onOptionsItemSelected(new RoboMenuItem(4));
		// Menu item 4 sorts by number, so "02088889999" sorts first, ahead of "075512".
		assertEquals("02088889999", ((WhitelistInfo) InterceptUi.children(white, 0).get(0)).address);
		// Row item 0 edits and item 1 deletes. After the edit, "020888" still sorts first, so row
		// 1 is "075512", and deleting it removes "家" from the list.
		InterceptUi.clickChild(white, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		InterceptUi.fillInput("广州", "020888", false);
		InterceptUi.clickChild(white, 0, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		InterceptUi.sure();
		assertEquals(List.of("10086,10086", "广州,020888", "王五,13611112222", "老板,13900000009"),
				whitelist(ctx));

		// Menu item 2 clears the whole list once its prompt is confirmed; the clear finishes
		// later, hence the wait.
		act.onOptionsItemSelected(new RoboMenuItem(2));
		InterceptUi.sure();
		AppRun.waitFor(() -> InterceptUi.children(white, 0).isEmpty());
		assertEquals(0, whitelist(ctx).size());
	}

	@Test
	public void filterWordsAreKept() {
		Context ctx = RuntimeEnvironment.getApplication();
		InterceptMainActivity act = InterceptUi.openFirewall();
		View words = InterceptUi.tab(act, 3);
		InterceptUi.addWord(words, "发票");
		InterceptUi.addWord(words, "贷款");
		assertEquals(List.of("发票", "贷款"), words(ctx));

		// Whichever word sits first is read before it is edited to "中奖"; the other is then
		// deleted, leaving only "中奖".
		InterceptUi.clickChild(words, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		String first = ((FilterWords) InterceptUi.children(words, 0).get(0)).words;
		InterceptUi.fillInput("中奖", null, false);
		InterceptUi.clickChild(words, 0, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		InterceptUi.sure();
		assertEquals(List.of("中奖"), words(ctx));
		assertEquals(1, InterceptUi.children(words, 0).size());

		// The replaced word is added back so the clear through menu item 3 empties a list of two
		// rows.
		InterceptUi.addWord(words, first);
		act.onOptionsItemSelected(new RoboMenuItem(3));
		InterceptUi.sure();
		AppRun.waitFor(() -> InterceptUi.children(words, 0).isEmpty());
		assertEquals(0, words(ctx).size());
	}
}
