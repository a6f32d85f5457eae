/*
 * Tests browsing other people's check-ins from the map's list button, with three registered users
 * on a fresh test server. In the first test, OTHER posts a plain and a photo check-in. ME then
 * opens the list, the photo viewer, OTHER's own list and one check-in, sends a follow request and
 * has the map centre on a row. The second test checks paging of sixteen check-ins and the
 * friends/strangers filter that is saved in preferences. The helper next() takes the next activity
 * start recorded by the application shadow, and rows() reads the rows' messages so conditions can
 * be awaited.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.common.AddFriDialog;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceCheckInterImp;
import cn.miritix.app.pimsky.contacts.pi.sao.FrendCollection;
import cn.miritix.host.AppRun;

/** The check-in list, one person's check-ins, their photos, following the author. */
@RunWith(RobolectricTestRunner.class)
public class CheckQueryTest {

	static final String ME = LocationMapTest.ME, OTHER = LocationMapTest.OTHER;

	@Before
	public void setUp() throws Exception {
		AppRun.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LocationRun.startServer();
		LocationRun.register(ME);
		LocationRun.register(OTHER);
		LocationRun.register(LocationMapTest.THIRD);
	}

	@After
	public void tearDown() {
		LocationRun.stopServer();
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void listPersonPhotoMapAndFollow() {
		// An 8x8 red PNG is built and written as uppercase hex, two characters per byte, which is
		// the form the save call takes along with the byte count.
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xffcc3333);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		StringBuilder hex = new StringBuilder();
		for (byte b : png.toByteArray()) {
			hex.append(String.format("%02X", b));
		}
		String other = LocationRun.token(OTHER);
		LocationRun.checkIn(OTHER, other, "早上好", "所有人可见", LocationMapTest.GLAT, LocationMapTest.GLON);
		// This call gets longitude before latitude, and the photo check-in is placed at the map's
		// current position.
		new CallWebServiceCheckInterImp().saveSignateInfo4String(OTHER, other, "有图", "所有人可见",
				String.valueOf(LocationMapTest.CLON), String.valueOf(LocationMapTest.CLAT), hex.toString(),
				png.size(), "1", "0", null, "1", "地址");
		LocationRun.login(ME);
		LocationActivity loc = LocationMapTest.openMap();

		// The list of the check-ins around, newest first, with the photo the ImageManager fetches.
		loc.findViewById(R.id.qiehuan).performClick();
		CheckQueryInfoActivity query = Robolectric.buildActivity(CheckQueryInfoActivity.class, next())
				.setup().get();
		ListView list = query.findViewById(R.id.lately_contacts_list);
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("有图", ((TextView) row.findViewById(R.id.q_message)).getText().toString());
		// The test waits until the downloaded file holds as many bytes as the PNG, so the photo is
		// complete before the viewer opens.
		AppRun.waitFor(() -> new File("sdcard/pimsky/location/2.jpg").length() == png.size());
		row.findViewById(R.id.q_picture).performClick();
		PicShowActivity pic = Robolectric.buildActivity(PicShowActivity.class, next()).setup().get();
		assertNotNull(((ImageView) pic.findViewById(R.id.viewpci)).getDrawable());

		// One person's check-ins, and one of them alone.
		row.findViewById(R.id.q).performClick();
		SingleCheckActivity person = Robolectric.buildActivity(SingleCheckActivity.class, next()).setup().get();
		ListView all = person.findViewById(R.id.lately_contacts_list);
		AppRun.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() == 3);
		// Clicking the first row of OTHER's list opens that single check-in.
		all.performItemClick(all.getChildAt(0), 0, 0);
		SingleScheckActivity one = Robolectric.buildActivity(SingleScheckActivity.class, next()).setup().get();
		ListView single = one.findViewById(R.id.lately_contacts_list);
		View oneRow = single.getAdapter().getView(0, null, single);
		assertEquals("有图", ((TextView) oneRow.findViewById(R.id.txt_sms_body)).getText().toString());

		// Following the author: the request waits on the server, called off the main thread.
		row.findViewById(R.id.q_add).performClick();
		AddFriDialog follow = (AddFriDialog) LocationRun.latestDialog();
		((EditText) follow.findViewById(R.id.et_stranger_note)).setText("你好");
		// Toasts are cleared so the null check sees only what this click produced: no toast right
		// away, as the reply comes later.
		ShadowToast.reset();
		follow.findViewById(R.id.bt_stranger_add).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
		AppRun.waitFor(() -> "申请关注好友成功！".equals(ShadowToast.getTextOfLatestToast()));
		// OTHER's pending requests read as "name;note;0]", so exactly ME's request with its note
		// is waiting.
		assertEquals(ME + ";你好;0]", new FrendCollection().willReceivedBeFriend(OTHER, LocationRun.token(OTHER), ""));

		// Viewed on the map: the map goes to it and marks it.
		row.findViewById(R.id.q_map).performClick();
		LocationRun.returnResult(loc, query);
		MapView map = loc.findViewById(R.id.bmapView);
		// The map's centre is found by projecting the middle pixel of the view back to a map
		// point.
		GeoPoint centre = map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
		assertEquals(LocationMapTest.CLAT, centre.getLatitudeE6() / 1E6, 0.001);
		assertTrue(LocationMapTest.markers(loc).contains("C"));
		// Drawing the map with the new marker onto an offscreen 480x800 bitmap must not throw;
		// there is no assertion on the pixels.
		map.draw(new android.graphics.Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	/** The texts of the list's rows. */
	static List<String> rows(ListView list) {
		// The adapter is checked on every pass, so a list with no adapter yields an empty list
		// rather than failing; waits depend on this.
		List<String> texts = new ArrayList<String>();
		for (int k = 0; list.getAdapter() != null && k < list.getAdapter().getCount(); k++) {
			View row = list.getAdapter().getView(k, null, list);
			texts.add(((TextView) row.findViewById(R.id.q_message)).getText().toString());
		}
		return texts;
	}

	@Test
	public void listPagesAndFilter() {
		// OTHER becomes a starred contact of ME, which makes it count as a friend for the filter.
		StartStores.star(AppRun.addContact("朋友", OTHER));
		LocationMapTest.checkIns(OTHER, "友", 8, LocationMapTest.CLAT, LocationMapTest.CLON);
		// THIRD posts after OTHER, so newest first gives "客7" to "客0" and then OTHER's "友7"
		// downward.
		LocationMapTest.checkIns(LocationMapTest.THIRD, "客", 8, LocationMapTest.CLAT, LocationMapTest.CLON);
		LocationRun.login(ME);
		LocationActivity loc = LocationMapTest.openMap();
		loc.findViewById(R.id.qiehuan).performClick();
		CheckQueryInfoActivity query = Robolectric.buildActivity(CheckQueryInfoActivity.class, next())
				.setup().get();
		ListView list = query.findViewById(R.id.lately_contacts_list);
		TextView page = query.findViewById(R.id.drawer_curpage);
		TextView pages = query.findViewById(R.id.drawer_totlecheck);

		// Sixteen check-ins make two pages of ten and six, newest first.
		List<String> first = Arrays.asList("客7", "客6", "客5", "客4", "客3", "客2", "客1", "客0", "友7", "友6");
		AppRun.waitFor(() -> rows(list).size() > 0);
		assertEquals(first, rows(list));
		// Sixteen rows at ten per page make two pages, so the total reads "2".
		assertEquals("2", pages.getText().toString());
		query.findViewById(R.id.drawer_next).performClick();
		AppRun.waitFor(() -> "2".equals(page.getText().toString()));
		assertEquals(Arrays.asList("友5", "友4", "友3", "友2", "友1", "友0"), rows(list));
		query.findViewById(R.id.drawer_next).performClick();
		// Asking past the last page shows a toast instead of loading anything.
		assertEquals("没有更多签到记录了", ShadowToast.getTextOfLatestToast());
		query.findViewById(R.id.drawer_up).performClick();
		AppRun.idle();
		assertEquals("1", page.getText().toString());
		assertEquals(first, rows(list));

		// Strangers without friends (starred contacts), then friends without strangers: kept
		// by the prefs and obeyed by the list.
		query.findViewById(R.id.drawer_pz).performClick();
		android.app.Dialog filter = LocationRun.latestDialog();
		filter.findViewById(R.id.check_fil_friends).performClick();
		filter.findViewById(R.id.btn_checkfilter).performClick();
		AppRun.waitFor(() -> rows(list).equals(Arrays.asList("客7", "客6", "客5", "客4", "客3", "客2", "客1", "客0")));
		// After turning friends off, the third saved value is "false"; the first value and "30"
		// stay the same.
		assertEquals(Arrays.asList("true", "true", "false", "30"), LocationMapTest.savedFilter());
		query.findViewById(R.id.drawer_pz).performClick();
		filter.findViewById(R.id.check_fil_friends).performClick();
		filter.findViewById(R.id.check_fil_stranger).performClick();
		filter.findViewById(R.id.btn_checkfilter).performClick();
		// With friends on and strangers off the list starts at "友7", and every row must be
		// OTHER's.
		AppRun.waitFor(() -> rows(list).size() > 0 && rows(list).get(0).equals("友7"));
		for (String text : rows(list)) {
			assertTrue(text, text.startsWith("友"));
		}
		// Compared with the first save, the second and third values have swapped, so the second
		// follows the strangers box and the third the friends box.
		assertEquals(Arrays.asList("true", "false", "true", "30"), LocationMapTest.savedFilter());
	}
}
