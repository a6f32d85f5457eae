/*
 * Drives the firewall's blacklist tab through InterceptUi and compares what it shows with what
 * InterceptService stores. stored() turns every entry into a "name,address,flag" string and sorts
 * the list, so insert order does not matter. shown() reads the tab's first group in display order.
 * The first test adds from each source, then sorts, edits, deletes and clears. The second seeds
 * the preference value a settings restore leaves and checks that a deleted entry does not come
 * back.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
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

import cn.miritix.app.pimsky.contacts.biz.bo.BlacklistInfo;
import cn.miritix.app.pimsky.contacts.biz.service.InterceptService;
import cn.miritix.host.AppRun;

/** The blacklist screen adds (by hand, from contacts, SMS, call log), edits, deletes, sorts, clears. */
@RunWith(RobolectricTestRunner.class)
public class InterceptBlacklistTest {

	@Before
	public void setUp() {
		AppRun.reset();
	}

	private static List<String> stored(Context ctx) {
		List<String> result = new ArrayList<>();
		// getBlacklists is called with 0. Sorting the strings by natural order puts ",0755,1", the
		// entry with an empty name, first.
		for (BlacklistInfo b : InterceptService.getBlacklists(ctx, 0)) {
			result.add(b.name + "," + b.address + "," + b.is_Like_Matching);
		}
		result.sort(null);
		return result;
	}

	private static List<String> shown(View black) {
		List<String> result = new ArrayList<>();
		for (Object o : InterceptUi.children(black, 0)) {
			result.add(((BlacklistInfo) o).address);
		}
		return result;
	}

	@Test
	public void blacklistIsKeptFromEverySource() {
		Context ctx = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		long wang = AppRun.addContact("王五", "13611112222");
		AppRun.addSms("10655", "优惠", 1, now);
		AppRun.addCall("02088889999", CallLog.Calls.INCOMING_TYPE, now);
		InterceptMainActivity act = InterceptUi.openFirewall();
		View black = InterceptUi.tab(act, 1);

		// The hand entry has no name and has like-matching on. As the expected list shows, the
		// contact pick stores 王五's name and number, while the SMS and call-log picks store the
		// number as both name and address.
		InterceptUi.addByHand(black, "", "0755", true);
		InterceptUi.pickContact(act, InterceptUi.addFrom(act, black, 1), wang);
		InterceptUi.pickInfo(act, InterceptUi.addFrom(act, black, 2));
		Intent calls = InterceptUi.addFrom(act, black, 3);
		assertEquals("cn.miritix.app.pimsky.pick.calllogs", calls.getAction());
		InterceptUi.pickInfo(act, calls);
		assertEquals(List.of(",0755,1", "02088889999,02088889999,0", "10655,10655,0",
				"王五,13611112222,0"), stored(ctx));
		// The title count shows the four entries in parentheses.
		assertEquals("(4)", ((android.widget.TextView) act.findViewById(
				cn.miritix.app.pimsky.contacts.R.id.title_count)).getText().toString());

		// Sort by number, then back by time (newest first).
		act.onOptionsItemSelected(new RoboMenuItem(4));
		assertEquals(List.of("02088889999", "0755", "10655", "13611112222"), shown(black));
		act.onOptionsItemSelected(new RoboMenuItem(5));
		assertEquals("02088889999", shown(black).get(0));

		// Edit the "0755" row: exact match now, with a name.
		act.onOptionsItemSelected(new RoboMenuItem(4));
		// In number order child 1 is "0755". In its item dialog, item 0 edits and item 1 deletes,
		// and after the edit child 2 is still "10655".
		InterceptUi.clickChild(black, 0, 1);
		org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		InterceptUi.fillInput("深圳", "075512", false);
		// Delete the "10655" row.
		InterceptUi.clickChild(black, 0, 2);
		org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		InterceptUi.sure();
		assertEquals(List.of("02088889999,02088889999,0", "深圳,075512,0", "王五,13611112222,0"),
				stored(ctx));

		// Clear all.
		act.onOptionsItemSelected(new RoboMenuItem(1));
		InterceptUi.sure();
		// Clearing runs in the background, so the test waits until the tab's group is empty before
		// it reads the store.
		AppRun.waitFor(() -> InterceptUi.children(black, 0).isEmpty());
		assertEquals(0, stored(ctx).size());
	}

	@Test
	public void restoredEntryStaysDeleted() {
		Context ctx = RuntimeEnvironment.getApplication();
		// What a restore of the settings backup leaves: "name,number;" entries.
		ctx.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("黑名单", "推销,4001234567;").commit();
		View black = InterceptUi.tab(InterceptUi.openFirewall(), 1);
		assertEquals(List.of("4001234567"), shown(black));
		InterceptUi.clickChild(black, 0, 0);
		org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		InterceptUi.sure();
		assertEquals(0, stored(ctx).size());

		// Opened again, the deleted entry does not come back.
		assertEquals(List.of(), shown(InterceptUi.tab(InterceptUi.openFirewall(), 1)));
	}
}
