/*
 * Drives the firewall screens through InterceptUi and checks that the whitelist, blacklist and
 * filter words fetched for list 1 reach both InterceptService's storage and the rows on screen.
 * Before each test, setUp calls AccountRun.start, registers one account and zeroes the ended-call
 * counter; tearDown calls AccountRun.stop. The first test fetches each list, sets the fetch
 * interval and fires the words alarm. The second rings numbers through the phone-state broadcast
 * and counts the calls that EndCallShadow ends.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.BlacklistInfo;
import cn.miritix.app.pimsky.contacts.biz.service.InterceptService;
import cn.miritix.app.pimsky.contacts.view.activity.InterceptUi.EndCallShadow;
import cn.miritix.host.AppRun;

/** The server's black and white lists and words, on demand and on the schedule. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EndCallShadow.class)
public class InterceptServerTest {

	@Before
	public void setUp() throws Exception {
		AccountRun.start();
		AccountRun.register("13500000000", "abc123", "小明", "");
		// ended is a static field kept across tests, so without this reset the exact counts
		// asserted in the second test would include calls ended earlier.
		EndCallShadow.ended = 0;
	}

	@After
	public void tearDown() {
		AccountRun.stop();
	}

	@Test
	public void serverListsReplaceTheirRows() {
		Context ctx = RuntimeEnvironment.getApplication();
		MainActivity main = AppRun.startMain().get();
		AccountRun.login(main, "13500000000", "abc123");
		InterceptMainActivity act = InterceptUi.openFirewall(main);

		// Tab 2 is the whitelist and group 1 its server half; the fetch finishes later, so the
		// test waits for the two rows rather than reading them at once.
		View white = InterceptUi.tab(act, 2);
		InterceptUi.group(white, 1).findViewById(R.id.from_service).performClick();
		AppRun.waitFor(() -> InterceptUi.children(white, 1).size() == 2);
		java.util.List<String> got = new java.util.ArrayList<>();
		for (cn.miritix.app.pimsky.contacts.biz.bo.WhitelistInfo w : InterceptService.getWhitelists(ctx, 1)) {
			got.add(w.name + "," + w.address);
		}
		// Sorting with a null comparator uses natural String order, so the assertion does not
		// depend on the order rows are stored in.
		got.sort(null);
		assertEquals(java.util.List.of("客服热线,4001000000", "快递通知,10690001111"), got);

		View black = InterceptUi.tab(act, 1);
		// Fetching twice and still finding 3 rows shows the server rows replace the old ones: two
		// appended fetches would give 6. Each loop waits for the progress dialog to close before
		// the next click.
		for (int i = 0; i < 2; i++) {
			InterceptUi.group(black, 1).findViewById(R.id.from_service).performClick();
			AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		assertEquals(3, InterceptUi.children(black, 1).size());
		assertEquals(3, InterceptService.getBlacklists(ctx, 1).size());
		for (BlacklistInfo b : InterceptService.getBlacklists(ctx, 1)) {
			// Match "0" from the server is the fuzzy (prefix) match.
			assertEquals(b.address, "1700000".equals(b.address) ? 1 : 0, b.is_Like_Matching);
		}

		// Every 3 days: the repeating alarms; the words alarm fetches the words.
		View setting = InterceptUi.tab(act, 4);
		// The first entry of the rate chooser opens a seek bar; progress 2 is stored as 3 days, so
		// the stored value is progress + 1.
		setting.findViewById(R.id.intercept_list_rate).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		android.widget.SeekBar bar = (android.widget.SeekBar) ShadowDialog.getLatestDialog()
				.findViewById(R.id.seekbar);
		bar.setProgress(2);
		InterceptUi.sure();
		assertEquals(3, cn.miritix.app.pimsky.contacts.biz.bo.AppConfig.getInstance()
				.getAppConfigInt(ctx, "auto_get_whitelist_days", -1));
		// The day count stored under the whitelist key also sets the blacklist alarm's repeat
		// interval: 3 days × 86,400,000 ms = 259,200,000 ms.
		assertEquals(3L * 86400000, InterceptUi.alarm("cn.miritix.app.pimsky.get_blacklist").interval);
		assertNotNull(InterceptUi.alarm("cn.miritix.app.pimsky.get_whitelist"));
		// Firing the words alarm by hand stands for the schedule; the wait ends only when four
		// words are stored.
		InterceptUi.fire("cn.miritix.app.pimsky.get_words");
		AppRun.waitFor(() -> InterceptService.getFilterWords(ctx, 1).size() == 4);
	}

	@Test
	public void whitelistSwitchesGateTheirOwnRows() {
		Context ctx = RuntimeEnvironment.getApplication();
		MainActivity main = AppRun.startMain().get();
		AccountRun.login(main, "13500000000", "abc123");
		InterceptMainActivity act = InterceptUi.openFirewall(main);
		View white = InterceptUi.tab(act, 2);
		InterceptUi.group(white, 1).findViewById(R.id.from_service).performClick();
		AppRun.waitFor(() -> InterceptService.getWhitelists(ctx, 1).size() == 2);
		// 13700000000 is both locally whitelisted and blacklisted, and 4001000000 is blacklisted
		// while also being on the server whitelist, so each switch decides exactly one call.
		InterceptUi.addByHand(white, "", "13700000000", false);
		View black = InterceptUi.tab(act, 1);
		InterceptUi.addByHand(black, "", "4001000000", false);
		InterceptUi.addByHand(black, "", "13700000000", false);
		// BackgroundService is created before any call rings.
		InterceptUi.startService();

		// The local whitelist's switch off leaves the server's whitelist in force.
		white = InterceptUi.tab(act, 2);
		InterceptUi.group(white, 0).findViewById(R.id.local_is_enable).performClick();
		// With the local whitelist off, 4001000000 still rings through on the server whitelist,
		// while 13700000000 is ended and logged once: one call ended in all.
		InterceptUi.ring("4001000000");
		InterceptUi.ring("13700000000");
		assertEquals(1, EndCallShadow.ended);
		assertEquals(1, InterceptService.getInterceptDatas(ctx, "13700000000").size());

		// The server whitelist's own switch off: its number is blocked too.
		InterceptUi.group(white, 1).findViewById(R.id.service_is_enable).performClick();
		// Once the server whitelist's switch is off too, its number falls to the blacklist and the
		// count reaches 2.
		InterceptUi.ring("4001000000");
		assertEquals(2, EndCallShadow.ended);
	}
}
