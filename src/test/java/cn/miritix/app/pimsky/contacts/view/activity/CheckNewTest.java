/*
 * Tests new check-ins against a test server, with a shadowed Places class that supplies a fixed
 * address. The first test fills the check-in screen from the map's button and saves it. It then
 * reads the record back from the server field by field, fetches the stored photo as hex and checks
 * the map's bubble. The second test shows that a held press on the map offers a check-in at the
 * pressed point. The third sends a multi-block photo straight through the upload helper and checks
 * that the stored bytes come back unchanged.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceCheckInterImp;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceDownInterImp;
import cn.miritix.host.AppRun;
import cn.miritix.utility.Tools;

/** A new check-in from the map's check-in button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationRun.Places.class)
public class CheckNewTest {

	static final String ME = LocationMapTest.ME;

	@Before
	public void setUp() throws Exception {
		AppRun.reset();
		LocationRun.startServer();
		LocationRun.register(ME);
	}

	@After
	public void tearDown() {
		LocationRun.stopServer();
	}

	@Test
	public void checkInWithTextPrivacyPhotoAndAddress() throws Exception {
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "深圳市福田区深南大道");
		// The shadow hands out this one address, which the check-in screen shows once it has been
		// looked up.
		LocationRun.Places.addresses = Arrays.asList(address);
		LocationRun.login(ME);
		LocationActivity loc = LocationMapTest.openMap();

		loc.findViewById(R.id.btn_check_refresh).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		CheckActivity check = Robolectric.buildActivity(CheckActivity.class, started).setup().get();
		TextView where = check.findViewById(R.id.address);
		AppRun.waitFor(() -> where.getText().toString().contains("深南大道"));
		// On screen the address has four leading spaces and a trailing newline; the server copy at
		// field 11 keeps only the newline.
		assertEquals("    深圳市福田区深南大道\n", where.getText().toString());
		((EditText) check.findViewById(R.id.message)).setText("到此一游");
		((Spinner) check.findViewById(R.id.privacy_set)).setSelection(1);
		// A photo from the gallery, cropped to 80x80 as the crop extras ask.
		check.findViewById(R.id.upload_photos).performClick();
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Bitmap photo = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		// The gallery result carries the picked bitmap in the "data" extra, as a crop result does.
		shadowOf(check).receiveResult(pick, CheckActivity.RESULT_OK, new Intent().putExtra("data", photo));
		// Then one taken with the camera takes its place.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		check.findViewById(R.id.takephoto).performClick();
		// The camera photo's first pixel is kept so the stored photo can be matched against it,
		// which shows the camera shot replaced the blue gallery one.
		int shot = ContactRun.takePhoto(check, Color.RED).getPixel(0, 0);
		check.findViewById(R.id.check_save_btn).performClick();
		AppRun.waitFor(check::isFinishing);
		// The check-in screen finishes with result code 3, which the map receives below.
		assertEquals(3, shadowOf(check).getResultCode());

		// The server keeps it with the address, privacy and photo.
		AppData app = AppData.getInstance();
		String mine = new CallWebServiceCheckInterImp().responseGetSignateInfoInDays(app.user.name,
				app.user.token, -1, "1", "0", "9");
		// Takes the first record of the reply and splits it into its ';'-separated fields.
		String[] f = mine.split("]")[0].split(";");
		assertEquals("到此一游", f[3]);
		// Spinner position 1 is stored as this privacy text.
		assertEquals("仅好友可见", f[4]);
		// Field 6 holds the latitude as text, close to the map's current latitude within 0.01.
		assertEquals(LocationMapTest.CLAT, Double.parseDouble(f[6]), 0.01);
		assertEquals("1", f[7]);
		assertEquals("深圳市福田区深南大道\n", f[11]);
		// Field 0 is the record's sequence, which identifies the check-in whose photo is fetched.
		String pic = new CallWebServiceDownInterImp().getSignateInfoByInfoSeq(app.user.name,
				app.user.token, f[0], "0", "0", null, 64);
		// The photo comes back as uppercase hex with ";0" appended; "89504E47" is the hex of the
		// PNG signature's first four bytes.
		assertTrue(pic.endsWith(";0") && pic.startsWith("89504E47"));
		// The last two characters, ";0", are dropped before the hex is parsed to bytes.
		byte[] png = HexFormat.of().parseHex(pic.substring(0, pic.length() - 2));
		assertEquals(shot, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0));

		// Back on the map: the new check-in's bubble with its text.
		LocationRun.returnResult(loc, check);
		ListView bubble = loc.findViewById(R.id.pop_list1);
		assertEquals(1, bubble.getAdapter().getCount());
		TextView text = bubble.getAdapter().getView(0, null, bubble).findViewById(R.id.poptext);
		assertEquals("到此一游", text.getText().toString());
	}

	@Test
	public void checkInFromALongPressOnTheMap() {
		LocationRun.login(ME);
		LocationActivity loc = LocationMapTest.openMap();
		MapView map = loc.findViewById(R.id.bmapView);
		// A press is faked as DOWN at pixel (40, 60), one second of main-looper time, then UP at
		// the same pixel with an event time 1000 ms later.
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 60, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 40, 60, 0));
		// "Check in where pressed?": yes starts the check-in there.
		LocationRun.latestDialog().findViewById(R.id.btn_sure).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CheckActivity.class.getName(), started.getComponent().getClassName());
		// The pressed pixel is turned back into a map point so the check-in's start position can
		// be compared with it.
		GeoPoint pressed = map.getProjection().fromPixels(40, 60);
		Bundle at = started.getBundleExtra("Check");
		// The bundle carries the position as decimal strings; 1E-6 allows for the
		// millionth-of-a-degree units of GeoPoint.
		assertEquals(pressed.getLatitudeE6() / 1E6, Double.parseDouble(at.getString("myLatitude")), 1E-6);
		assertEquals(pressed.getLongitudeE6() / 1E6, Double.parseDouble(at.getString("myLongitude")), 1E-6);
	}

	/** A photo larger than one upload block reaches the server whole, block after block. */
	@Test
	public void photoOfSeveralBlocksIsUploadedWhole() throws Exception {
		LocationRun.login(ME);
		AppData app = AppData.getInstance();
		// 150 KB of bytes from a fixed seed, so every run uploads the same data.
		byte[] photo = new byte[150 * 1024];
		new Random(1).nextBytes(photo);
		File file = File.createTempFile("photo", ".jpg");
		Files.write(file.toPath(), photo);
		// The upload helper returns 0 when the whole file has been sent.
		assertEquals(0, Tools.changeToStringsc(app.user.name, app.user.token, "大图", "0",
				"114.05", "22.54", file.getPath(), null, "深圳"));
		String mine = new CallWebServiceCheckInterImp().responseGetSignateInfoInDays(app.user.name,
				app.user.token, -1, "1", "0", "9");
		String pic = new CallWebServiceDownInterImp().getSignateInfoByInfoSeq(app.user.name,
				app.user.token, mine.split(";")[0], "0", "0", null, 64);
		// Byte-for-byte equality shows every block arrived, in order, with none repeated.
		assertArrayEquals(photo, HexFormat.of().parseHex(pic.substring(0, pic.length() - 2)));
	}
}
