package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.widget.EditText;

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
import org.robolectric.util.ReflectionHelpers;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.common.LoginDlg;
import cn.miritix.host.AppRun;

/** Job 1: the check-in map, the location tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LocationMapTest {

	static final String ME = "13800000001";
	static final String OTHER = "13800000002";
	/** The map's start centre and a place 8 km north of it. */
	static final double CLAT = 22.551485, CLON = 114.099282, GLAT = 22.62, GLON = 114.1;

	@Before
	public void setUp() throws Exception {
		AppRun.reset();
		LocationRun.startServer();
		LocationRun.register(ME);
		LocationRun.register(OTHER);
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
	static final String[] NAMES = { "C", "G" };
	static final double[][] PLACES = { { CLAT, CLON }, { GLAT, GLON } };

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
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(GLAT);
		fix.setLongitude(GLON);
		for (String provider : lm.getAllProviders()) {
			fix.setProvider(provider);
			shadowOf(lm).simulateLocation(fix);
		}
		AppRun.idle();
		Menu menu = new RoboMenu(loc);
		loc.onPrepareOptionsMenu(menu);
		assertEquals("登    陆", menu.getItem(0).getTitle().toString());
		loc.onMenuItemSelected(0, menu.getItem(0));
		loginInDialog(ME);
		waitMarkers(loc, "G", "G");
	}
}
