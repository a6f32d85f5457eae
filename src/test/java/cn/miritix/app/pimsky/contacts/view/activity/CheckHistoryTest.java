/*
 * Tests the check-in history opened from the map menu, against a test server started fresh for
 * each test. Logged out, the history and friends menu entries show dialogs and start no activity.
 * Logged in, two check-ins are posted and the history screen is built from the map's result
 * intent. The test then deletes one row online and one offline, and sends a row's position back to
 * the map. Each test begins from a reset app with mounted storage and ME registered, and the
 * server is stopped afterwards.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.google.android.maps.GeoPoint;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.common.LoginDlg;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceCheckInterImp;
import cn.miritix.host.AppRun;

/** My check-in history, from the map's menu. */
@RunWith(RobolectricTestRunner.class)
public class CheckHistoryTest {

	static final String ME = LocationMapTest.ME;

	@Before
	public void setUp() throws Exception {
		AppRun.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LocationRun.startServer();
		LocationRun.register(ME);
	}

	@After
	public void tearDown() {
		LocationRun.stopServer();
	}

	@Test
	public void loggedOutTheMenuAsksForALogin() {
		LocationActivity loc = LocationMapTest.openMap();
		// Clears earlier starts so the null check at the end only sees what these two menu picks
		// could have started.
		shadowOf(loc).clearNextStartedActivities();
		LocationRun.menu(loc, "我的签到");
		// Without a login the history entry shows the login dialog; it is dismissed so the next
		// entry's dialog becomes the latest one.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDlg);
		ShadowDialog.getLatestDialog().dismiss();
		LocationRun.menu(loc, "我的好友");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(loc).getNextStartedActivity());
	}

	@Test
	public void listDeleteAndViewOnMap() {
		LocationRun.login(ME);
		AppData app = AppData.getInstance();
		LocationRun.checkIn(ME, app.user.token, "第一次", "保密", 22.5, 114.0);
		LocationRun.checkIn(ME, app.user.token, "第二次", "所有人可见", 22.6, 114.1);

		LocationActivity loc = LocationMapTest.openMap();
		LocationRun.menu(loc, "我的签到");
		// The history screen is opened for a result, so its intent is taken from the for-result
		// queue and the screen is built from it directly.
		Intent request = shadowOf(loc).getNextStartedActivityForResult().intent;
		CheckInfoActivity history = Robolectric.buildActivity(CheckInfoActivity.class, request).setup().get();
		ListView list = history.findViewById(R.id.lately_contacts_list);
		// The adapter is set and filled asynchronously, so the test waits for the row count
		// instead of asserting it at once.
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View first = list.getAdapter().getView(0, null, list);
		// Row 0 holds the second check-in, so the newest is listed first.
		assertEquals("留言：第二次", ((TextView) first.findViewById(R.id.txt_sms_body)).getText().toString());

		// Deleting the newest leaves the first one, on the server and in the list.
		first.findViewById(R.id.check_del).performClick();
		// Right after the click the count has not changed, so a row only leaves once the delete
		// completes.
		assertEquals(3, list.getAdapter().getCount());
		AppRun.waitFor(() -> list.getAdapter().getCount() == 2);
		String left = new CallWebServiceCheckInterImp().responseGetSignateInfoInDays(ME, app.user.token,
				-1, "1", "0", "9");
		// The reply holds records closed by ']' with ';'-separated fields, so one piece means one
		// record is left, and field 3 is its message.
		assertEquals(1, left.split("]").length);
		assertEquals("第一次", left.split(";")[3]);
		// With the server gone, a delete leaves the row.
		AppRun.noServer();
		list.getAdapter().getView(0, null, list).findViewById(R.id.check_del).performClick();
		// Once the activity settles, the offline delete has still left both rows.
		FriendListTest.settle(CheckInfoActivity.class);
		assertEquals(2, list.getAdapter().getCount());
		// Sets the pimsky.server property to the running test server's URL so the steps after the
		// offline delete can reach it.
		System.setProperty("pimsky.server", LocationRun.server.getUrl());

		// "On the map" hands its position back to the map, which centres on it.
		list.getAdapter().getView(0, null, list).findViewById(R.id.vmap).performClick();
		// Tapping the row's map button finishes the history screen; its result is then handed to
		// the map.
		assertEquals(true, history.isFinishing());
		LocationRun.returnResult(loc, history);
		// The map's centre is read from its private field, since the test goes by the map's state
		// and not by what is drawn.
		GeoPoint centre = ReflectionHelpers.getField(loc.findViewById(R.id.bmapView), "center");
		// Coordinates are kept as millionths of a degree, so for example 22500000 / 1E6 gives
		// 22.5, compared within 0.001.
		assertEquals(22.5, centre.getLatitudeE6() / 1E6, 0.001);
		assertEquals(114.0, centre.getLongitudeE6() / 1E6, 0.001);
	}
}
