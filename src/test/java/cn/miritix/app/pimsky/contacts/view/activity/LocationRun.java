package cn.miritix.app.pimsky.contacts.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.action.UserAction;
import cn.miritix.app.pimsky.contacts.biz.bo.User;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceCheckInterImp;
import cn.miritix.app.pimsky.contacts.pi.sao.UserWebService;
import cn.miritix.app.pimsky.contacts.view.controller.UserController;
import cn.miritix.host.AppRun;
import cn.miritix.stubs.server.SoapServer;

import java.util.ArrayList;
import java.util.List;

/** Steps of the check-in tests: users and check-ins on the stand-in server, the map tab, touches. */
class LocationRun {

	static SoapServer server;

	/**
	 * The host's Geocoder for these tests: every Geocoder answers a reverse lookup with the
	 * addresses the test gives (Robolectric's own keeps them per instance).
	 */
	@Implements(Geocoder.class)
	public static class Places {
		static List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return new ArrayList<Address>(addresses);
		}
	}

	static void startServer() throws Exception {
		server = SoapServer.start(0);
		System.setProperty("pimsky.server", server.getUrl());
	}

	static void stopServer() {
		server.stop();
		AppRun.noServer();
	}

	/** The digits of a new audit code for the name. */
	static String code(String name) {
		return UserAction.getAuditCode(name).split(";")[0].replace(",", "");
	}

	static User user(String phone) {
		User u = new User();
		u.name = phone;
		u.phone = phone;
		u.pwd = "pw" + phone;
		return u;
	}

	/** Registers a user on the server: its name is the phone number, its password "pw" + phone. */
	static void register(String phone) {
		UserWebService.register(user(phone), "", code(phone));
	}

	/** A new token of a registered user (logs it in on the server alone). */
	static String token(String phone) {
		return UserAction.login(user(phone), code(phone)).split(";")[0];
	}

	/** Logs the user in inside the app, as the login dialogs do. */
	static void login(String phone) {
		UserController.login(user(phone), code(phone), RuntimeEnvironment.getApplication());
	}

	/** A check-in without a photo, posted to the server as that user. */
	static void checkIn(String phone, String token, String memo, String privacy, double lat, double lon) {
		new CallWebServiceCheckInterImp().saveSignateInfo4String(phone, token, memo, privacy,
				String.valueOf(lon), String.valueOf(lat), "1", 0, "1", "0", null, "1", "地址");
	}

	/** A fix at the place from every provider of the host's LocationManager. */
	static void fix(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		for (String provider : lm.getAllProviders()) {
			fix.setProvider(provider);
			shadowOf(lm).simulateLocation(fix);
		}
		AppRun.idle();
	}

	static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** A touch on the view: down, moves by (dx, dy) in steps, up. */
	static void drag(View v, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					x + dx * i / 10, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		AppRun.idle();
	}

	/**
	 * Drags the map by (dx, dy) pixels and presses it again, as a user moves it: each press
	 * compares the map centre with the one of the press before.
	 */
	static void moveMap(LocationActivity loc, float dx, float dy) {
		View map = loc.findViewById(R.id.bmapView);
		Object before = ReflectionHelpers.getField(loc, "center_p");
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		AppRun.waitFor(() -> ReflectionHelpers.getField(loc, "center_p") != before);
		for (int i = 1; i <= 10; i++) {
			map.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					10 + dx * i / 10, 10 + dy * i / 10, 0));
		}
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
		drag(map, 10, 10, 0, 0);
	}

	/** Chooses the item of the map's options menu with this title. */
	static void menu(LocationActivity loc, String title) {
		Menu menu = new RoboMenu(loc);
		loc.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(menu.getItem(i).getTitle().toString())) {
				loc.onMenuItemSelected(0, menu.getItem(i));
			}
		}
		AppRun.idle();
	}

	/** Hands the result the started activity set back to the activity that started it. */
	static void returnResult(Activity from, Activity started) {
		Intent request = started.getIntent();
		shadowOf(from).receiveResult(request, shadowOf(started).getResultCode(),
				shadowOf(started).getResultIntent());
		AppRun.idle();
	}
}
