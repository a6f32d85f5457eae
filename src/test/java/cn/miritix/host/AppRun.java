package cn.miritix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.common.AppTool;
import cn.miritix.app.pimsky.contacts.pi.dao.ContactsHepler;
import cn.miritix.app.pimsky.contacts.pi.dao.DatabaseHelper;
import cn.miritix.app.pimsky.contacts.view.activity.MainActivity;
import cn.miritix.app.pimsky.contacts.view.controller.ImageManager;
import cn.miritix.app.pimsky.contacts.view.controller.notification.InterceptSwitch;
import cn.miritix.component.ExitApplication;
import cn.miritix.utility.scheduling.ThreadPoolMgr;
import cn.miritix.stubs.DeviceStores;

/**
 * What a run of the app needs on the host: fresh device stores and app singletons, contacts, calls
 * and SMS put into the stores, the main screen opened as the launcher opens it, and waiting for
 * the app's own threads.
 */
public class AppRun {

	/** New, empty device stores; the app's singletons forget the previous run. */
	public static void reset() {
		DeviceStores.install();
		// The app's thread pool may still run the previous run's work: it is stopped and made anew.
		ThreadPoolMgr pool = ReflectionHelpers.getStaticField(ThreadPoolMgr.class, "mInstance");
		if (pool != null) {
			ReflectionHelpers.<ExecutorService>getField(pool, "executor").shutdownNow();
			ReflectionHelpers.setStaticField(ThreadPoolMgr.class, "mInstance", null);
		}
		ReflectionHelpers.setStaticField(AppData.class, "mInstance", null);
		ReflectionHelpers.setStaticField(AppConfig.class, "mInstance", null);
		ReflectionHelpers.setStaticField(AppTool.class, "mInstance", null);
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
		ReflectionHelpers.setStaticField(ContactsHepler.class, "mInstance", null);
		ReflectionHelpers.setStaticField(InterceptSwitch.class, "mInstance", null);
		ReflectionHelpers.setStaticField(ImageManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(ExitApplication.class, "instance", null);
		ReflectionHelpers.setStaticField(cn.miritix.utility.Tools.class, "pwdModifyDialog", null);
		cn.miritix.app.pimsky.contacts.pi.dao.DBHelper.mGroups.clear();
		// the framework keeps one default SmsManager for the process, and its shadow what it sent
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	/**
	 * Points the app's server calls at a closed port of this machine (as the pom does for every
	 * run), so that work left over from a run with the stand-in server reaches no other host.
	 */
	public static void noServer() {
		System.setProperty("pimsky.server", "http://127.0.0.1:9");
	}

	/** Puts a contact with a name and phone numbers (mobile type) into the contacts store. */
	public static long addContact(String name, String... phones) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		long rawId = Long.parseLong(resolver.insert(RawContacts.CONTENT_URI, new ContentValues())
				.getLastPathSegment());
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(Data.CONTENT_URI, values);
		for (String phone : phones) {
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawId);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, phone);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			resolver.insert(Data.CONTENT_URI, values);
		}
		return rawId;
	}

	/** Puts a call into the call log; type is CallLog.Calls.INCOMING_TYPE and the like. */
	public static long addCall(String number, int type, long date) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, date);
		values.put(CallLog.Calls.DURATION, 60);
		values.put(CallLog.Calls.NEW, 0);
		return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(CallLog.Calls.CONTENT_URI, values).getLastPathSegment());
	}

	/** Puts an SMS into the SMS store; type 1 is received, 2 sent. */
	public static long addSms(String address, String body, int type, long date) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("type", type);
		values.put("date", date);
		values.put("read", 1);
		return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Uri.parse("content://sms"), values).getLastPathSegment());
	}

	/**
	 * Opens MainActivity as the launcher does (create, start, postCreate, resume and visible at
	 * once), then waits until its contacts are loaded on the app's thread pool and shown.
	 */
	public static ActivityController<MainActivity> startMain() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
		final AppData appData = AppData.getInstance();
		waitFor(() -> jobsDone() && appData.mContacts != null && !appData.isLoading);
		return main;
	}

	/** The SMS_RECEIVED broadcast the host sends, ordered as the system sends it. */
	public static void receiveSms(String from, String text) {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { pdu(from, text) });
		intent.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
		AppRun.idle();
	}


	/** An SMS-DELIVER PDU (GSM, UCS-2 text) as the radio hands it over. */
	private static byte[] pdu(String from, String text) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		out.write(0);
		out.write(4);
		boolean international = from.startsWith("+");
		from = international ? from.substring(1) : from;
		out.write(from.length());
		out.write(international ? 0x91 : 0x81);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		out.write(0);
		out.write(8);
		out.write(new byte[] { 0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x23 }, 0, 7);
		byte[] ud = text.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
		out.write(ud.length);
		out.write(ud, 0, ud.length);
		return out.toByteArray();
	}


	/**
	 * Runs the main thread's pending work until the condition holds (10 s at most), then what the
	 * work that made it hold has posted.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
		idle();
	}

	/** True when the app's thread pool has no work running or waiting. */
	public static boolean jobsDone() {
		ThreadPoolExecutor pool = ReflectionHelpers.getField(ThreadPoolMgr.getInstance(), "executor");
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the activity's window into a PNG file (needs @GraphicsMode(NATIVE)). */
	public static void snapshot(Activity activity, File file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
