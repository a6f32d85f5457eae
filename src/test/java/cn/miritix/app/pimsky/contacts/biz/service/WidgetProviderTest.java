/*
 * Tests the two home-screen widget providers through ShadowAppWidgetManager, which creates widget
 * instances and returns their inflated views by id. Contacts come from AppRun, while the helpers
 * star a raw contact or insert an outgoing call-log row through the content resolver, so the
 * providers read ordinary provider data. The first test follows a favourites widget from its
 * configure activity, through a refresh broadcast, to the intents its clicks start. The second
 * checks that the 4x4 widget orders contacts by call count and marks unread messages.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.CallLog;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConstants;
import cn.miritix.app.pimsky.contacts.view.activity.ContactPhoneActivity;
import cn.miritix.app.pimsky.contacts.view.activity.MainActivity;
import cn.miritix.host.AppRun;

/** The home-screen widgets: favourites in the 4x1 layout, frequent contacts in the 4x4 one. */
@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

	private Application app;
	private AppWidgetManager manager;
	/**
	 * Shadow of manager, used to create widget instances and read back the view each one currently
	 * shows; set fresh in setUp for every test.
	 */
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		AppRun.reset();
		app = RuntimeEnvironment.getApplication();
		manager = AppWidgetManager.getInstance(app);
		widgets = shadowOf(manager);
	}

	/**
	 * Sets STARRED to 1 on the raw contact with this id; AppRun.addContact returns that id, so a
	 * call can be wrapped around it.
	 */
	private void star(long rawId) {
		ContentValues values = new ContentValues();
		values.put(RawContacts.STARRED, 1);
		app.getContentResolver().update(RawContacts.CONTENT_URI, values, RawContacts._ID + "=" + rawId, null);
	}

	/**
	 * Inserts one outgoing, already-seen call-log row dated now; each call adds one row, so
	 * calling a contact twice gives a count of two.
	 */
	private void call(String name, String number) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.CACHED_NAME, name);
		values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
		values.put(CallLog.Calls.DATE, System.currentTimeMillis());
		values.put(CallLog.Calls.NEW, 0);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	private String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	@Test
	public void favoritesShowAndRefreshAndClick() {
		star(AppRun.addContact("张三", "13800138000"));
		AppRun.addContact("李四", "13912345678");

		// before the app opens, the host adds the widget and starts its configure activity by the
		// configure action; that activity answers OK with the widget id
		int id = widgets.createWidgets(FavoriteWidgetProvider.class, R.layout.widget_layout, 1)[0];
		// The intent is resolved through the package manager rather than naming the class, so the
		// test also checks that the configure action is declared for ContactsWidgetConf.
		Intent conf = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(app.getPackageName())
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		ActivityInfo found = app.getPackageManager().resolveActivity(conf, 0).activityInfo;
		assertEquals(ContactsWidgetConf.class.getName(), found.name);
		Activity confActivity = Robolectric.buildActivity(ContactsWidgetConf.class,
				conf.setClassName(found.packageName, found.name)).create().get();
		// Only create() has run, so the activity sets RESULT_OK and the widget id during creation,
		// without any click.
		assertEquals(Activity.RESULT_OK, shadowOf(confActivity).getResultCode());
		assertEquals(id, shadowOf(confActivity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		View widget = widgets.getViewFor(id);
		assertEquals("张三", text(widget, R.id.txt_one));
		// At this point only 张三 is starred, so the second slot is hidden.
		assertEquals(View.GONE, widget.findViewById(R.id.layout_two).getVisibility());

		// a new favourite shows after the refresh broadcast
		star(AppRun.addContact("王五", "13611112222"));
		app.sendBroadcast(new Intent(AppConstants.ACTION_REFRESH_WIDGET));
		// Lets the queued broadcast be delivered before the widget's view is read again.
		AppRun.idle();
		widget = widgets.getViewFor(id);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.layout_two).getVisibility());
		assertEquals("王五", text(widget, R.id.txt_two));

		// the name calls, the photo opens the contact's phones, the background opens the main screen
		widget.findViewById(R.id.txt_one).performClick();
		// Each click starts one activity, read off in order from the application's shadow.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, started.getAction());
		assertEquals("tel:13800138000", started.getDataString());
		widget.findViewById(R.id.img_one).performClick();
		started = shadowOf(app).getNextStartedActivity();
		assertEquals(ContactPhoneActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("张三", started.getStringExtra("displayname"));
		widget.findViewById(R.id.widget_bg).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void frequentContactsIn4x4() {
		AppRun.addContact("张三", "13800138000");
		AppRun.addContact("李四", "13912345678");
		AppRun.addContact("王五", "13611112222");
		// 李四 gets two calls, 张三 one and 王五 none, so the widget below lists 李四 first, 张三 second and
		// shows no third slot.
		call("李四", "13912345678");
		call("李四", "13912345678");
		call("张三", "13800138000");
		// an unread message from 李四
		ContentValues sms = new ContentValues();
		sms.put("address", "13912345678");
		sms.put("body", "在吗");
		sms.put("type", 1);
		sms.put("read", 0);
		app.getContentResolver().insert(android.net.Uri.parse("content://sms"), sms);
		AppRun.startMain();

		int id = widgets.createWidgets(CommonWidgetProvider.class, R.layout.widget4x4_layout, 1)[0];
		View widget = widgets.getViewFor(id);
		assertNotNull(widget);
		assertEquals("李四", text(widget, R.id.txt_1));
		assertEquals("张三", text(widget, R.id.txt_2));
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.layout_3).getVisibility());
		// 李四's unread message shows on his badge; 张三 has none
		assertEquals(View.VISIBLE, widget.findViewById(R.id.number_1).getVisibility());
		// The badge is shown only for the contact with the unread message.
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.number_2).getVisibility());
	}
}
