package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Environment;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CheckFulterConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.CheckInfo;
import cn.miritix.app.pimsky.contacts.common.LoginDlg;
import cn.miritix.host.AppRun;

/** The check-in map, the location tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LocationMapTest {

	static final String ME = "13800000001";
	static final String OTHER = "13800000002";
	static final String THIRD = "13800000003";
	/**
	 * The map's start centre and a place 8 km north of it; 4.8 km north of it (where a drag of
	 * 1000 px takes the centre), 550 m north and 550 m south.
	 */
	static final double CLAT = 22.551485, CLON = 114.099282, GLAT = 22.62, GLON = 114.1,
			NLAT = CLAT + 0.043, FLAT = CLAT + 0.005, SLAT = CLAT - 0.005;

	@Before
	public void setUp() throws Exception {
		AppRun.reset();
		LocationRun.startServer();
		LocationRun.register(ME);
		LocationRun.register(OTHER);
		LocationRun.register(THIRD);
	}

	@After
	public void tearDown() {
		LocationRun.stopServer();
	}

	/** Opens the location tab of the main screen. */
	static LocationActivity openMap() {
		MainActivity main = AppRun.startMain().get();
		main.getTabHost().setCurrentTab(MainActivity.TAB_LOCATION);
		AppRun.idle();
		return (LocationActivity) main.getActivity(MainActivity.TAB_LOCATION_STR);
	}

	/** Places: their names and positions. */
	static final String[] NAMES = { "C", "G", "N", "F", "S" };
	static final double[][] PLACES = { { CLAT, CLON }, { GLAT, GLON }, { NLAT, CLON }, { FLAT, CLON },
			{ SLAT, CLON } };

	/** The places of the check-in markers on the map (by name), sorted. */
	static List<String> markers(LocationActivity loc) {
		List<String> names = new ArrayList<String>();
		for (Overlay o : ((MapView) loc.findViewById(R.id.bmapView)).getOverlays()) {
			if (o instanceof ItemizedOverlay) {
				ItemizedOverlay<?> items = (ItemizedOverlay<?>) o;
				for (int i = 0; i < items.size(); i++) {
					names.add(place(items.getItem(i).getPoint()));
				}
			}
		}
		Collections.sort(names);
		return names;
	}

	static String place(GeoPoint p) {
		for (int i = 0; i < PLACES.length; i++) {
			if (Math.abs(p.getLatitudeE6() / 1E6 - PLACES[i][0]) < 0.001
					&& Math.abs(p.getLongitudeE6() / 1E6 - PLACES[i][1]) < 0.001) {
				return NAMES[i];
			}
		}
		return p.getLatitudeE6() + "," + p.getLongitudeE6();
	}

	static void waitMarkers(LocationActivity loc, String... names) {
		List<String> want = new ArrayList<String>(Arrays.asList(names));
		Collections.sort(want);
		try {
			AppRun.waitFor(() -> markers(loc).equals(want));
		} catch (AssertionError e) {
			assertEquals(want, markers(loc));
		}
	}

	/** n public check-ins of the user at the place: prefix + 0 .. prefix + (n - 1), the last newest. */
	static void checkIns(String phone, String prefix, int n, double lat, double lon) {
		String token = LocationRun.token(phone);
		for (int k = 0; k < n; k++) {
			LocationRun.checkIn(phone, token, prefix + k, "所有人可见", lat, lon);
		}
	}

	/** prefix + from, prefix + (from - 1) .. prefix + to, each followed by a space. */
	static String texts(String prefix, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int k = from; k >= to; k--) {
			sb.append(prefix).append(k).append(' ');
		}
		return sb.toString();
	}

	/** The texts of the check-ins of the map's page, then "page/pages". */
	static String page(LocationActivity loc) {
		StringBuilder sb = new StringBuilder();
		for (CheckInfo c : ReflectionHelpers.<List<CheckInfo>>getField(loc, "checkinfolist")) {
			sb.append(c.getText()).append(' ');
		}
		return sb.append(((TextView) loc.findViewById(R.id.curpage)).getText()).append('/')
				.append(((TextView) loc.findViewById(R.id.totlecheck)).getText()).toString();
	}

	static void waitPage(LocationActivity loc, String want) {
		try {
			AppRun.waitFor(() -> page(loc).equals(want));
		} catch (AssertionError e) {
			assertEquals(want, page(loc));
		}
	}

	/** Logs in through the login dialog on screen, as a user types it. */
	static void loginInDialog(String phone) {
		LoginDlg dlg = (LoginDlg) LocationRun.latestDialog();
		assertTrue(dlg.isShowing());
		((EditText) dlg.findViewById(R.id.login_et_name)).setText(phone);
		((EditText) dlg.findViewById(R.id.login_et_password)).setText("pw" + phone);
		dlg.findViewById(R.id.login_iv_code).performClick();
		AppRun.waitFor(() -> !"".equals(ReflectionHelpers.getField(dlg, "codeStr")));
		((EditText) dlg.findViewById(R.id.login_et_code)).setText((String) ReflectionHelpers.getField(dlg, "codeStr"));
		dlg.findViewById(R.id.login_bt_login).performClick();
		AppRun.waitFor(() -> AppData.getInstance().user != null);
	}

	@Test
	public void showsCheckInsAroundYouAndLogsInFromItsMenu() {
		String other = LocationRun.token(OTHER);
		LocationRun.checkIn(OTHER, other, "市中心", "所有人可见", CLAT, CLON);
		LocationRun.checkIn(OTHER, other, "北边", "所有人可见", GLAT, GLON);
		LocationRun.checkIn(ME, LocationRun.token(ME), "我的秘密", "保密", GLAT, GLON);

		LocationActivity loc = openMap();
		// Logged out: the login dialog opens; cancelled, the public check-ins around the map
		// centre (no position yet) are shown.
		LocationRun.latestDialog().cancel();
		waitMarkers(loc, "C");

		// A GPS fix moves "your position"; logging in from the menu loads what the user may see
		// around it, the own secret check-in too.
		LocationRun.fix(GLAT, GLON);
		Menu menu = new RoboMenu(loc);
		loc.onPrepareOptionsMenu(menu);
		assertEquals("登    陆", menu.getItem(0).getTitle().toString());
		loc.onMenuItemSelected(0, menu.getItem(0));
		// Only the login dialog: no other screen (such as the main menu's backup) starts.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		loginInDialog(ME);
		waitMarkers(loc, "G", "G");
		// Logged in, the item says so and starts nothing.
		LocationRun.menu(loc, "登    陆");
		assertEquals("您已经登录了", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void pagesByTenAndReloadsAfterAMoveLoggedOut() {
		checkIns(OTHER, "n", 20, CLAT, CLON);
		LocationActivity loc = openMap();
		LocationRun.latestDialog().cancel();
		// Twenty check-ins make two pages of ten, newest first; there is no third.
		waitPage(loc, texts("n", 19, 10) + "1/2");
		assertEquals(10, markers(loc).size());
		loc.findViewById(R.id.next).performClick();
		waitPage(loc, texts("n", 9, 0) + "2/2");
		loc.findViewById(R.id.next).performClick();
		assertEquals("没有更多签到记录了", ShadowToast.getTextOfLatestToast());
		// The filter's friends choice needs a login.
		loc.findViewById(R.id.peizhi).performClick();
		LocationRun.latestDialog().findViewById(R.id.check_fil_friends).performClick();
		assertEquals("需要登录才能配置该项选择", ShadowToast.getTextOfLatestToast());
		LocationRun.latestDialog().cancel();

		// A move of more than 4 km reloads from page 1, around your position.
		LocationRun.fix(CLAT, CLON);
		checkIns(THIRD, "新", 1, CLAT, CLON);
		LocationRun.moveMap(loc, 0, 1000);
		waitPage(loc, "新0 " + texts("n", 19, 11) + "1/3");
	}

	@Test
	public void reloadsAfterAMoveAndPagesByTenLoggedIn() {
		checkIns(OTHER, "n", 20, NLAT, CLON);
		checkIns(THIRD, "c", 1, CLAT, CLON);
		LocationRun.login(ME);
		LocationActivity loc = openMap();
		// Dragged 4.8 km north, the map loads the check-ins around its new centre.
		LocationRun.moveMap(loc, 0, 1000);
		waitPage(loc, texts("n", 19, 10) + "1/2");
		assertEquals(Collections.nCopies(10, "N"), markers(loc));
		loc.findViewById(R.id.next).performClick();
		waitPage(loc, texts("n", 9, 0) + "2/2");
		loc.findViewById(R.id.up).performClick();
		waitPage(loc, texts("n", 19, 10) + "1/2");
		waitMarkers(loc, Collections.nCopies(10, "N").toArray(new String[0]));
	}

	/** The filter's choices, as the prefs keep them: me, strangers, friends, days. */
	static List<String> savedFilter() {
		return Arrays.asList(CheckFulterConfig.IfRemember(RuntimeEnvironment.getApplication(), 0))
				.subList(0, 4);
	}

	@Test
	public void filterChoiceIsSavedAndObeyed() {
		StartStores.star(AppRun.addContact("朋友", OTHER));
		checkIns(OTHER, "友", 1, FLAT, CLON);
		checkIns(THIRD, "客", 1, SLAT, CLON);
		checkIns(ME, "我", 1, CLAT, CLON);
		LocationRun.login(ME);
		LocationActivity loc = openMap();

		// Friends (starred contacts) without strangers: theirs and one's own.
		loc.findViewById(R.id.peizhi).performClick();
		Dialog filter = LocationRun.latestDialog();
		filter.findViewById(R.id.check_fil_stranger).performClick();
		filter.findViewById(R.id.btn_checkfilter).performClick();
		waitMarkers(loc, "C", "F");
		assertEquals(Arrays.asList("true", "false", "true", "30"), savedFilter());

		// Then strangers without friends.
		loc.findViewById(R.id.peizhi).performClick();
		filter.findViewById(R.id.check_fil_stranger).performClick();
		filter.findViewById(R.id.check_fil_friends).performClick();
		filter.findViewById(R.id.btn_checkfilter).performClick();
		waitMarkers(loc, "C", "S");
		assertEquals(Arrays.asList("true", "true", "false", "30"), savedFilter());
	}

	@Test
	public void onlyThisPersonAndBackToAll() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		checkIns(OTHER, "n", 12, CLAT, CLON);
		checkIns(THIRD, "客", 1, SLAT, CLON);
		LocationRun.login(ME);
		LocationActivity loc = openMap();
		loc.findViewById(R.id.peizhi).performClick();
		LocationRun.latestDialog().findViewById(R.id.btn_checkfilter).performClick();
		waitPage(loc, "客0 " + texts("n", 11, 3) + "1/2");

		// A tap on the author's marker opens its bubble, whose "只看此人" keeps that person's.
		MapView map = loc.findViewById(R.id.bmapView);
		ItemizedOverlay<?> marks = (ItemizedOverlay<?>) map.getOverlays().stream()
				.filter(o -> o instanceof ItemizedOverlay).reduce((a, b) -> b).get();
		Point at = map.getProjection().toPixels(marks.getItem(1).getPoint(), null);
		LocationRun.drag(map, at.x, at.y - 2, 0, 0);
		ListView bubble = loc.findViewById(R.id.pop_list);
		assertEquals(9, bubble.getAdapter().getCount());
		TextView only = bubble.getAdapter().getView(0, null, bubble).findViewById(R.id.pop_lookseft);
		assertEquals("只看此人", only.getText().toString());
		only.performClick();
		waitPage(loc, texts("n", 11, 2) + "1/2");
		loc.findViewById(R.id.next).performClick();
		waitPage(loc, texts("n", 1, 0) + "2/2");

		// "查看全部" goes back to everyone's.
		assertEquals("查看全部", only.getText().toString());
		only.performClick();
		waitPage(loc, "客0 " + texts("n", 11, 3) + "1/2");
	}
}
