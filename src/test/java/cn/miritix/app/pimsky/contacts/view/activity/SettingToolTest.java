/*
 * Checks the settings, tools, about and help screens, reached from the main screen's menu through
 * BackupUi.menu with an item index (3 for settings, 5 for tools, 6 for about). The settings tests
 * change the controls, read the results back from the config shared preferences, and hand
 * SettingActivity's result back to MainActivity by hand with receiveResult, because the activities
 * are built separately. Each test starts from AppRun.reset. The prefs and seek helpers are also
 * used by SmsComposeTest.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.view.controller.customview.LevelSeekbar;
import cn.miritix.host.AppRun;

/** Settings, tools, about and help, opened from the main menu (or the launcher for help). */
@RunWith(RobolectricTestRunner.class)
public class SettingToolTest {

	@Before
	public void setUp() {
		AppRun.reset();
	}

	/**
	 * The app keeps these settings in the private preferences file named config; SmsComposeTest
	 * reads drafts and the signature from the same file.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/**
	 * Reads the summary text of one settings row. The prompt_info lookup is made inside the row's
	 * own view, so same-id views in other rows are not picked up.
	 */
	static String info(android.app.Activity a, int row) {
		return ((TextView) a.findViewById(row).findViewById(R.id.prompt_info)).getText().toString();
	}

	/**
	 * Sets the seek bar of the most recently shown dialog and confirms it; call it right after the
	 * click that opens that dialog, or it acts on an older one.
	 */
	static void seek(int progress) {
		Dialog d = ShadowDialog.getLatestDialog();
		((SeekBar) d.findViewById(R.id.seekbar)).setProgress(progress);
		d.findViewById(R.id.btn_sure).performClick();
		AppRun.idle();
	}

	@Test
	public void settingsAreSavedAndMainAppliesThem() {
		AppRun.addContact("张三", "13800138000");
		MainActivity main = AppRun.startMain().get();
		// Menu index 3 opens SettingActivity for a result, which the back-key step below collects.
		SettingActivity set = BackupUi.menu(main, 3);
		set.findViewById(R.id.seting_font_size).performClick();
		// the dialog opens on the current size; the bar starts at 5
		TextView size = ShadowDialog.getLatestDialog().findViewById(R.id.content);
		assertEquals("字体大小:24", size.getText().toString());
		seek(15);
		set.findViewById(R.id.seting_contacts_view).performClick();
		// The asserts below expect BackupUi.pick(1) to be stored as 2 for both view_mode and
		// view_sort_mode.
		BackupUi.pick(1);
		set.findViewById(R.id.seting_contacts_sort_view).performClick();
		BackupUi.pick(1);
		set.findViewById(R.id.sendmsg_space).performClick();
		seek(7); // the bar starts at 3
		set.findViewById(R.id.seting_start_tabindex).performClick();
		BackupUi.pick(3);
		set.findViewById(R.id.ip_setting_info).performClick();
		Dialog ip = ShadowDialog.getLatestDialog();
		((EditText) ip.findViewById(R.id.et_ipset)).setText("17951");
		ip.findViewById(R.id.ip_btn_sure).performClick();
		// Each toggle is flipped from whatever state it starts in, so the test does not depend on
		// their defaults; the idle call afterwards lets the posted work run.
		for (int toggle : new int[] { R.id.toggle, R.id.toggle_auto_receive_msg, R.id.toggle_auto_division_msg }) {
			ToggleButton b = set.findViewById(toggle);
			b.setChecked(!b.isChecked());
		}
		AppRun.idle();

		// Values the test expects after the edits: font bar 15 gives size 20, interval bar 7 gives
		// 10 seconds, and start-tab pick 3 is stored as 3.
		assertEquals(20, prefs().getInt("content_font_size", 0));
		assertEquals("20号", info(set, R.id.seting_font_size));
		assertEquals(2, prefs().getInt("view_mode", 0));
		assertEquals(2, prefs().getInt("view_sort_mode", 0));
		assertEquals(10, prefs().getInt("send_msg_space", 0));
		assertEquals(3, prefs().getInt("start_tab_index", -1));
		assertEquals("17951", prefs().getString("ipCfg", null));
		assertEquals("17951", AppConfig.getInstance().getIpCfg(set)[0]);
		System.out.println(prefs().getAll());

		// back: the result tells the main screen what changed, and it re-reads the font size
		AppConfig.getInstance().contentFontSize = 0;
		// The request intent is taken before back is pressed, because receiveResult needs the
		// intent that started SettingActivity; contentFontSize was zeroed just above, so the last
		// assert proves the size is read again.
		Intent request = ((ShadowActivity) Shadow.extract(main)).getNextStartedActivityForResult().intent;
		set.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowActivity shadowSet = Shadow.extract(set);
		Intent result = shadowSet.getResultIntent();
		assertTrue(result.getBooleanExtra("font_size", false));
		assertTrue(result.getBooleanExtra("view_mode", false));
		((ShadowActivity) Shadow.extract(main)).receiveResult(request, shadowSet.getResultCode(), result);
		AppRun.idle();
		assertEquals(20, AppConfig.getInstance().contentFontSize);
	}

	@Test
	public void settingsLeftByReturnAfterTheMapTabWasOpened() {
		MainActivity main = AppRun.startMain().get();
		// The location tab is opened before settings so that the return path runs with that tab's
		// activity present; main must not finish on the result.
		main.getTabHost().setCurrentTab(MainActivity.TAB_LOCATION);
		AppRun.idle();
		SettingActivity set = BackupUi.menu(main, 3);
		Intent request = ((ShadowActivity) Shadow.extract(main)).getNextStartedActivityForResult().intent;
		// btn_return leaves settings without the back key, and its result code and intent are
		// handed to main the same way as in the test above.
		set.findViewById(R.id.btn_return).performClick();
		ShadowActivity shadowSet = Shadow.extract(set);
		((ShadowActivity) Shadow.extract(main)).receiveResult(request, shadowSet.getResultCode(),
				shadowSet.getResultIntent());
		AppRun.idle();
		assertFalse(main.isFinishing());
	}

	@Test
	public void emptyTagTreeIsSavedAndSettingsOpenAgain() {
		MainActivity main = AppRun.startMain().get();
		// Waits for the first contacts load to end so that the tree dialog has its groups to list.
		AppRun.waitFor(() -> !AppData.getInstance().isLoading);
		SettingActivity set = BackupUi.menu(main, 3);
		set.findViewById(R.id.seting_contacts_tree).performClick();
		Dialog tree = ShadowDialog.getLatestDialog();
		android.widget.ListView sel = tree.findViewById(R.id.sel_category_list);
		// Selects the first entry of the chosen-group list and moves it out with move_left before
		// confirming.
		sel.performItemClick(sel.getAdapter().getView(0, null, sel), 0, 0);
		tree.findViewById(R.id.move_left).performClick();
		tree.findViewById(R.id.btn_sure).performClick();
		AppRun.idle();
		// After the move, the groupby pref holds this value, and the next line checks that a new
		// SettingActivity still opens with it.
		assertEquals("9,", prefs().getString("groupby", null));
		assertFalse(Robolectric.buildActivity(SettingActivity.class).setup().get().isFinishing());
	}

	@Test
	public void toolsRefreshLevelAndCity() {
		AppRun.addContact("张三", "13800138000");
		AppRun.addContact("李四", "13912345678");
		MainActivity main = AppRun.startMain().get();
		// Menu index 5 opens ToolActivity.
		ToolActivity tool = BackupUi.menu(main, 5);

		AppRun.waitFor(() -> !AppData.getInstance().isLoading);
		// The call is added after the first load ends, so whether the refresh counts it depends on
		// timing; the wait below accepts either toast.
		AppRun.addCall("13800138000", android.provider.CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis());
		tool.findViewById(R.id.refresh_common_data).performClick();
		BackupUi.sure();
		// 8 when it counted the new call, 12 when the first load had already counted it
		AppRun.waitFor(() -> "常用联系人更新成功!".equals(ShadowToast.getTextOfLatestToast())
				|| "联系人数据已更新!".equals(ShadowToast.getTextOfLatestToast()));

		String done = tool.getString(R.string.favorite_success);
		AppRun.addContact("王五", "13611112222");
		tool.findViewById(R.id.refresh_contact_data).performClick();
		AppRun.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(AppData.getInstance().getContact("王五"));
		// Both refreshes end with the same toast text, so clearing the toasts here makes the next
		// wait see a new one rather than the earlier toast.
		ShadowToast.reset();
		AppRun.addContact("赵六", "13611113333");
		tool.findViewById(R.id.refresh_all_contact_data).performClick();
		AppRun.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(AppData.getInstance().getContact("赵六"));

		tool.findViewById(R.id.auto_set_city).performClick();
		BackupUi.sure();
		// The city fill runs in the background; the test waits for any non-empty work city on 张三
		// without fixing which city it is.
		AppRun.waitFor(() -> {
			Contacter c = AppData.getInstance().getContact("张三");
			return c.mWorkCity != null && !c.mWorkCity.isEmpty();
		});
		System.out.println(AppData.getInstance().getContact("张三").mWorkCity);

		tool.findViewById(R.id.auto_set_level).performClick();
		// The level tool starts LevelActivity, which is then built from the started intent so its
		// screen can be inflated.
		Intent level = BackupUi.started(tool);
		assertEquals(LevelActivity.class.getName(), level.getComponent().getClassName());
		LevelActivity lv = Robolectric.buildActivity(LevelActivity.class, level).setup().get();
		System.out.println(lv.getWindow().getDecorView());
		// A level row made from a layout's attributes builds its views as well.
		LevelSeekbar row = new LevelSeekbar(lv, Robolectric.buildAttributeSet().build());
		row.setProgress(7);
		assertEquals(7, row.getProgress());
	}

	@Test
	public void aboutFromMenuAndHelpFromLauncher() {
		MainActivity main = AppRun.startMain().get();
		AboutActivity about = BackupUi.menu(main, 6);
		assertFalse(about.isFinishing());
		// Help is built straight from its class with no extras, as a launcher would open it.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		String text = ((TextView) help.findViewById(R.id.helptext)).getText().toString();
		// The length check guarantees that substring(0, 20) below cannot throw.
		assertTrue(text.length() > 20);
		System.out.println(text.substring(0, 20));
	}
}
