package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.common.LoginDlg;
import cn.miritix.host.AppRun;
import cn.miritix.stubs.server.SoapServer;

/** Server backup from the backup screen's "网络" tab, and the automatic upload of its "设置" tab. */
@RunWith(RobolectricTestRunner.class)
public class BackupServerTest {

	/**
	 * The one member every test logs in as; setUp registers it with the password the tests type.
	 */
	static final String PHONE = "13700001111";
	SoapServer server;
	java.io.File dir;
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = SoapServer.start(0);
		System.setProperty("pimsky.server", server.getUrl());
		AppRun.reset();
		dir = BackupUi.mountSdcard();
		BackupUi.register(PHONE, "pw1234");
	}

	@After
	public void tearDown() {
		// Stopping the server only after the app's jobs finish keeps a background job from calling
		// a stopped server.
		BackupUi.await(AppRun::jobsDone); // none still asks the server
		server.stop();
		AppRun.noServer();
	}

	/** The server's stored backup of a type (1 contacts, 2 SMS, 3 calls, 6 config, 7 circles). */
	Object stored(int type) {
		Map<String, Object> backups = ReflectionHelpers.getField(server, "backups");
		// The key joins phone and type, e.g. "13700001111/1" for contacts; null when the server
		// holds no such backup.
		return backups.get(PHONE + "/" + type);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void uploadRestoreAndDeleteContactsOnServer() {
		AppRun.addContact("张三", "13800138000");
		MainActivity main = AppRun.startMain().get();
		BackUpActivity backup = BackupUi.menu(main, 2);
		// Tab 1 is the "网络" tab whose rows work against the server.
		backup.getTabHost().setCurrentTab(1);
		// not logged in: the row asks for a login, then offers its actions
		backup.findViewById(R.id.backup_contacts_net).performClick();
		AppRun.idle();
		// Clicking the row while logged out opened the login dialog, so it is the latest dialog.
		BackupUi.login((LoginDlg) ShadowDialog.getLatestDialog(), PHONE, "pw1234");
		AppRun.idle();
		// After the login the row shows its actions; entry 0 uploads.
		BackupUi.pick(0);
		BackupUi.sure();
		BackupUi.await(() -> stored(1) != null && !AppData.getInstance().isBackupContacts);
		BackupUi.await(() -> text(backup, R.id.upload_contacts_text).contains("1"));
		assertTrue(text(backup, R.id.contacts_net_info).startsWith("备份于"));

		// lose the contact, download and restore it
		app.getContentResolver().delete(RawContacts.CONTENT_URI, null, null);
		app.getContentResolver().delete(Data.CONTENT_URI, null, null);
		// Clearing AppData's cached contacts as well keeps the app from seeing the deleted
		// contact.
		AppData.getInstance().mContacts.clear();
		BackupUi.row(backup, R.id.backup_contacts_net, 1);
		BackupUi.sure();
		// Downloading shows one more PromptDialog before the restore starts; the test waits for it
		// and then confirms.
		BackupUi.await(() -> ShadowDialog.getLatestDialog() instanceof cn.miritix.component.PromptDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		BackupUi.sure();
		BackupUi.await(() -> !AppData.getInstance().isRecoverContacts
				&& BackupUi.column(Data.CONTENT_URI, StructuredName.DISPLAY_NAME, null).contains("张三"));

		// delete the server copy
		BackupUi.row(backup, R.id.backup_contacts_net, 2);
		BackupUi.sure();
		BackupUi.await(() -> stored(1) == null);
	}

	@Test
	public void oneKeyUploadRestoreAndDeleteOnFreshInstall() throws Exception {
		long now = System.currentTimeMillis();
		AppRun.addContact("张三", "13800138000");
		AppRun.addContact("李四", "13912345678");
		AppRun.addSms("13800138000", "明天开会", 1, now - 5000);
		AppRun.addCall("13912345678", android.provider.CallLog.Calls.INCOMING_TYPE, now - 9000);
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("content_font_size", 21).commit();
		MainActivity main = AppRun.startMain().get();
		BackUpActivity backup = BackupUi.menu(main, 2);
		oneKey(backup, 0);
		// Both the batch's finish and the end of every job are awaited so all five uploads reached
		// the server.
		BackupUi.await(() -> backup.mBackupAll == null && AppRun.jobsDone());
		for (int type : new int[] { 1, 2, 3, 6, 7 })
			assertNotNull("type " + type, stored(type));
		// The uploaded config bytes match the local config.xml byte for byte.
		assertArrayEquals(java.nio.file.Files.readAllBytes(new java.io.File(dir, "config.xml").toPath()),
				ReflectionHelpers.<byte[]>getField(stored(6), "data"));
		BackupUi.await(() -> text(backup, R.id.appconfig_net_info).startsWith("备份于"));

		// a fresh install with an empty sdcard: everything comes back from the server
		backup.finish();
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
		// Emptying the sdcard forces every restored item to come from the server.
		for (java.io.File f : dir.listFiles())
			f.delete();
		AppRun.reset();
		BackUpActivity backup2 = BackupUi.menu(AppRun.startMain().get(), 2);
		oneKey(backup2, 1);
		BackupUi.await(() -> backup2.mRecoverAll == null && AppRun.jobsDone());
		// NAMES and PHONES keep names and numbers apart, as in the local tests.
		assertEquals(Arrays.asList("张三", "李四"), BackupUi.column(Data.CONTENT_URI, StructuredName.DISPLAY_NAME,
				BackupLocalTest.NAMES));
		assertEquals(Arrays.asList("13800138000", "13912345678"), BackupUi.column(Data.CONTENT_URI,
				android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, BackupLocalTest.PHONES));
		assertEquals(Arrays.asList("明天开会"), BackupUi.column(Uri.parse("content://sms"), "body", null));
		assertEquals(Arrays.asList("13912345678"), BackupUi.column(android.provider.CallLog.Calls.CONTENT_URI, "number", null));
		assertEquals(21, app.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("content_font_size", 0));

		// one-key delete empties the server's store of this user
		backup2.findViewById(R.id.btn_backup_all_net).performClick();
		BackupUi.pick(2);
		BackupUi.sure();
		BackupUi.await(AppRun::jobsDone);
		for (int type : new int[] { 1, 2, 3, 6, 7 })
			assertNull("type " + type, stored(type));
		// The config row reports that no server file is left after the one-key delete.
		assertEquals("网络文件不存在", text(backup2, R.id.appconfig_net_info));
	}

	/** Logs in from the "网络" tab's one-key button, then takes one of its actions and confirms. */
	static void oneKey(BackUpActivity backup, int which) {
		backup.getTabHost().setCurrentTab(1);
		// The first click, while logged out, opens the login dialog; the second, after login,
		// opens the action list.
		backup.findViewById(R.id.btn_backup_all_net).performClick();
		AppRun.idle();
		BackupUi.login((LoginDlg) ShadowDialog.getLatestDialog(), PHONE, "pw1234");
		backup.findViewById(R.id.btn_backup_all_net).performClick();
		BackupUi.pick(which);
		BackupUi.sure();
	}

	@Test
	public void timedUploadAfterAutoLogin() {
		MainActivity main = AppRun.startMain().get();
		BackUpActivity backup = BackupUi.menu(main, 2);
		backup.getTabHost().setCurrentTab(1);
		backup.findViewById(R.id.btn_backup_all_net).performClick();
		AppRun.idle();
		BackupUi.login((LoginDlg) ShadowDialog.getLatestDialog(), PHONE, "pw1234");

		// the settings tab: SMS every 2 days; the alarm reaches BootStartReceiver, which logs in again
		backup.getTabHost().setCurrentTab(2);
		// The settings tab's activity is taken from the local activity manager by its tag "设置".
		BackupSettingActivity setting = (BackupSettingActivity) backup.getLocalActivityManager().getActivity("设置");
		BackupUi.row(setting, R.id.backup_mms_setting, 0);
		android.app.Dialog seek = ShadowDialog.getLatestDialog();
		((SeekBar) seek.findViewById(R.id.seekbar)).setProgress(1);
		seek.findViewById(R.id.btn_sure).performClick();
		// Seek bar progress 1 shows as every 2 days.
		assertEquals("自动备份(每2天)", text(setting, R.id.mms_info));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// Two days is 2 × 24 × 3600 × 1000 = 172800000 ms.
		assertEquals(2L * 24 * 3600 * 1000, alarm.getIntervalMs());

		// Dropping the user makes the alarm's upload log in again from the saved name and
		// password.
		AppData.getInstance().user = null;
		AppRun.addSms("13800138000", "收到", 2, System.currentTimeMillis());
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("auto_update_mms", fired.getAction());
		// The alarm's saved broadcast is sent directly instead of waiting for the clock.
		app.sendBroadcast(fired);
		BackupUi.await(() -> stored(2) != null && !AppData.getInstance().isBackupSMSs);
		// The user set by the renewed login is PHONE, the name saved by the earlier login.
		assertEquals(PHONE, AppData.getInstance().user.name);
	}
}
