/*
 * Robolectric tests for the MainActivity header and options menu. The header shows the name built
 * from the "config" preferences: the name opens MasterActivity and the status opens a login
 * dialog. Each menu item opens its screen. Exit, once confirmed, finishes MainActivity and its tab
 * activities and stops BackgroundService. The IP-dial item works with the dial tab: it needs a
 * tapped row to set AppData's ip_tel_num, asks for a prefix once, and then calls the prefix joined
 * to the number.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.service.BackgroundService;
import cn.miritix.app.pimsky.contacts.common.LoginDlg;
import cn.miritix.app.pimsky.contacts.view.activity.smstemplate.SmsTempalteMain;
import cn.miritix.host.AppRun;

@RunWith(RobolectricTestRunner.class)
public class StartMenuTest {

	private Application app;

	@Before
	public void setUp() {
		AppRun.reset();
		app = RuntimeEnvironment.getApplication();
		AppRun.addContact("张三", "13800138000");
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void headerShowsPrefsNameAndOpensScreens() {
		// The surname is stored in lname and the given name in fname, and the header joins them
		// surname first: "李" + "雷" gives "李雷".
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("lname", "李").putString("fname", "雷").commit();
		MainActivity main = AppRun.startMain().get();

		TextView name = main.findViewById(R.id.user_name);
		assertEquals("李雷", name.getText().toString());
		assertEquals(main.getString(R.string.user_status_offline),
				((TextView) main.findViewById(R.id.user_status)).getText().toString());
		name.performClick();
		assertEquals(MasterActivity.class.getName(), nextStarted().getComponent().getClassName());
		main.findViewById(R.id.user_status).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDlg);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void menuItemsOpenTheirScreensAndExitEndsTheApp() {
		MainActivity main = AppRun.startMain().get();
		// The RoboMenu is filled by onPrepareOptionsMenu, so findItem sees the items MainActivity
		// adds for the current tab.
		RoboMenu menu = new RoboMenu(main);
		main.onPrepareOptionsMenu(menu);
		Map<Integer, Class<?>> screens = new LinkedHashMap<Integer, Class<?>>();
		screens.put(R.id.backup, BackUpActivity.class);
		screens.put(R.id.sys_setting, SettingActivity.class);
		screens.put(R.id.msg_template, SmsTempalteMain.class);
		screens.put(R.id.sys_tool, ToolActivity.class);
		screens.put(R.id.firewall, InterceptMainActivity.class);
		screens.put(R.id.about, AboutActivity.class);
		for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
			main.onOptionsItemSelected(menu.findItem(screen.getKey()));
			// Each nextStarted call takes one Intent off the queue, so every assertion sees the
			// screen its own item just started.
			assertEquals(screen.getValue().getName(), nextStarted().getComponent().getClassName());
		}

		main.onOptionsItemSelected(menu.findItem(R.id.exit));
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.btn_sure).performClick();
		// Idling lets the finish and stop-service work run before the test checks for it.
		AppRun.idle();
		assertTrue(main.isFinishing());
		// The tab's own activity is finishing as well, not just MainActivity.
		assertTrue(main.getActivity(MainActivity.TAB_ALL_STR).isFinishing());
		assertEquals(BackgroundService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void ipDialCallsPrefixPlusPickedNumber() {
		MainActivity main = AppRun.startMain().get();
		main.getTabHost().setCurrentTab(MainActivity.TAB_DIAL);
		AppRun.idle();
		RoboMenu menu = new RoboMenu(main);
		main.onPrepareOptionsMenu(menu);
		// Item id 1 is the IP-dial entry, present once the dial tab is current.
		MenuItem ipDial = menu.findItem(1);
		assertEquals("IP拨号", ipDial.getTitle().toString());

		main.onOptionsItemSelected(ipDial);
		// With no row tapped, no number is picked, so a toast asks for a contact.
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());

		DialActivity dial = (DialActivity) main.getActivity(MainActivity.TAB_DIAL_STR);
		ListView list = dial.findViewById(R.id.dial_listview);
		// Row 0 is 张三, the only contact, so tapping it picks 13800138000.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		main.onOptionsItemSelected(ipDial);
		// With no prefix saved yet, the selection opens the prefix dialog.
		Dialog prefix = ShadowDialog.getLatestDialog();
		((EditText) prefix.findViewById(R.id.et_ipset)).setText("17951");
		prefix.findViewById(R.id.ip_btn_sure).performClick();
		// The confirmed prefix is stored as the first element of the IP configuration.
		assertEquals("17951", AppConfig.getInstance().getIpCfg(main)[0]);

		main.onOptionsItemSelected(ipDial);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The prefix and the picked number are joined: "17951" + "13800138000" gives
		// "1795113800138000". ip_tel_num is then cleared, so the next IP dial needs a new pick.
		assertEquals("tel:1795113800138000", call.getDataString());
		assertNull(AppData.getInstance().ip_tel_num);
	}
}
