/*
 * Exercises the backup screen's local tab: backing up and restoring everything across a fresh
 * install, a second SMS backup, per-row restore with the overwrite dialog, deleting single and all
 * backups, the restore dialog with nothing to restore, and stopping a batch from its notification.
 * Each test resets the app and mounts the sdcard, whose Pimsky/backup directory holds the files.
 * Backups and restores run in the background and report through AppData flags such as
 * isBackupContacts and through the activity's mBackupAll and mRecoverAll fields. So tests poll
 * those with BackupUi.await instead of asserting right after a click. In the one-key list, entry 0
 * backs up, 1 restores and 2 deletes, and the same order holds for each row's list.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.action.CategoryAction;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CategoryInfo;
import cn.miritix.host.AppRun;

/** Local backup, restore and delete from the backup screen (main menu "备份", tab "本地"). */
@RunWith(RobolectricTestRunner.class)
public class BackupLocalTest {

	/**
	 * Backup directory on the mounted sdcard, set anew by each setUp.
	 */
	File dir;
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppRun.reset();
		dir = BackupUi.mountSdcard();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Linear search over the circles by name; returns null when none matches, and the callers
	 * dereference the result, so a missing circle fails with a NullPointerException.
	 */
	static CategoryInfo category(String name) {
		for (CategoryInfo c : CategoryAction.getCategoryList(RuntimeEnvironment.getApplication()))
			if (name.equals(c.name))
				return c;
		return null;
	}

	/**
	 * Data keeps names and phone numbers in the same data1 column, so column() needs these filters
	 * to keep the two apart; NAMES reads mimetype='vnd.android.cursor.item/name'.
	 */
	static final String NAMES = Data.MIMETYPE + "='" + StructuredName.CONTENT_ITEM_TYPE + "'";
	static final String PHONES = Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "'";

	@Test
	public void backupAllThenRestoreAllOnFreshInstall() throws Exception {
		// The SMS and the call are dated 5 and 9 seconds back so both lie before the backup's own
		// time.
		long now = System.currentTimeMillis();
		AppRun.addContact("张三", "13800138000");
		AppRun.addContact("李四", "13912345678");
		AppRun.addSms("13800138000", "明天开会", 1, now - 5000);
		AppRun.addCall("13912345678", CallLog.Calls.INCOMING_TYPE, now - 9000);
		// A preference value that only config.xml can bring back after the prefs are cleared
		// below.
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("content_font_size", 21).commit();

		MainActivity main = AppRun.startMain().get();
		BackUpActivity backup = BackupUi.menu(main, 2);
		backup.findViewById(R.id.btn_backup_all).performClick();
		BackupUi.pick(0);
		BackupUi.sure();
		// mBackupAll becomes null when the whole batch has finished; a stopped batch leaves it
		// set.
		BackupUi.await(() -> backup.mBackupAll == null);
		assertTrue(Arrays.asList(dir.list()).containsAll(
				Arrays.asList("contacts.data", "category.xml", "mms.data", "calllogs.data", "config.xml")));
		// The row texts carry the count of entries backed up, two contacts and one message and one
		// call here.
		assertEquals("联系人  (2)", text(backup, R.id.backup_contacts_text));
		assertEquals("短信记录  (1)", text(backup, R.id.backup_mms_text));
		assertEquals("通话记录  (1)", text(backup, R.id.backup_calllog_text));
		assertTrue(text(backup, R.id.contacts_info).startsWith("备份于"));
		assertTrue(text(backup, R.id.app_config_info).startsWith("备份于"));

		// a fresh install: empty stores, no prefs; the sdcard keeps the backup
		backup.finish();
		// Clearing the prefs makes the restored font size prove that config.xml was read back.
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
		AppRun.reset();
		MainActivity main2 = AppRun.startMain().get();
		BackUpActivity backup2 = BackupUi.menu(main2, 2);
		backup2.findViewById(R.id.btn_backup_all).performClick();
		BackupUi.pick(1);
		BackupUi.sure();
		BackupUi.await(() -> backup2.mRecoverAll == null);
		// column() sorts with String order, and 张 (U+5F20) is below 李 (U+674E), so the list is in
		// sorted order, not insertion order.
		assertEquals(Arrays.asList("张三", "李四"), BackupUi.column(Data.CONTENT_URI, StructuredName.DISPLAY_NAME, NAMES));
		assertEquals(Arrays.asList("13800138000", "13912345678"), BackupUi.column(Data.CONTENT_URI, Phone.NUMBER, PHONES));
		assertEquals(Arrays.asList("明天开会"), BackupUi.column(Uri.parse("content://sms"), "body", null));
		assertEquals(Arrays.asList("13912345678"), BackupUi.column(CallLog.Calls.CONTENT_URI, "number", null));
		assertEquals(21, app.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("content_font_size", 0));
	}

	@Test
	public void secondSmsBackupHoursLaterHoldsTheNewSms() throws Exception {
		// local time around noon, so that one hour earlier is the same day
		TimeZone zone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset puts the local clock at 12 plus the current UTC minutes; with UTC hour 3 it
		// is +9 hours, with UTC hour 20 it is -8 hours.
		TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600000, "noon"));
		try {
			AppRun.addSms("13800138000", "明天开会", 1, System.currentTimeMillis() - 5000);
			BackUpActivity backup = BackupUi.menu(AppRun.startMain().get(), 2);
			BackupUi.row(backup, R.id.backup_message, 0);
			BackupUi.sure();
			BackupUi.await(() -> !AppData.getInstance().isBackupSMSs);
			AppRun.addSms("13912345678", "改到后天", 1, System.currentTimeMillis());
			SharedPreferences info = app.getSharedPreferences("backu_info", Context.MODE_PRIVATE);
			// Moving the recorded last SMS backup time one hour back makes the second run look
			// hours later; the noon time zone keeps that hour on the same local day.
			info.edit().putLong("last_backup_mms_time", info.getLong("last_backup_mms_time", 0) - 3600000).commit();
			BackupUi.row(backup, R.id.backup_message, 0);
			BackupUi.sure();
			BackupUi.await(() -> !AppData.getInstance().isBackupSMSs);
			// The second backup file has to contain the message added after the first one.
			assertTrue(new String(Files.readAllBytes(new File(dir, "mms.data").toPath()), "utf-8").contains("13912345678"));
		} finally {
			// The default zone is JVM-wide, so it is put back even when an assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void restoreRowAsksNewOrOverwriteThenDeletes() throws Exception {
		AppRun.addContact("张三", "13800138000");
		MainActivity main = AppRun.startMain().get();
		BackUpActivity backup = BackupUi.menu(main, 2);
		BackupUi.row(backup, R.id.backup_contacts, 0);
		BackupUi.sure();
		File contacts = new File(dir, "contacts.data");
		// A contacts backup also writes category.xml, so both files and both flags are awaited
		// before the circles are changed.
		BackupUi.await(() -> contacts.exists() && !AppData.getInstance().isBackupContacts);
		BackupUi.await(() -> new File(dir, "category.xml").exists() && !AppData.getInstance().isBackupCategoryInfo);
		// the circle 同乡 deleted and made anew (a new id)
		CategoryInfo old = category("同乡");
		// old keeps its groups in memory after the delete; they are compared with the restored
		// circle below.
		CategoryAction.deleteCategory(app, old.id);
		CategoryInfo fresh = new CategoryInfo(app);
		fresh.name = "同乡";
		CategoryAction.insertCategory(app, fresh);

		// restore over the same contact: the dialog asks, the user picks overwrite
		BackupUi.row(backup, R.id.backup_contacts, 1);
		BackupUi.sure();
		// The restore runs in the background and asks only when a backed-up contact matches one on
		// the phone; peek waits without taking the intent, which the next line takes.
		BackupUi.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RecoverDialogActivity.class.getName(), ask.getComponent().getClassName());
		RecoverDialogActivity dlg = Robolectric.buildActivity(RecoverDialogActivity.class, ask).setup().get();
		// The dialog sets the backup copy against the phone's copy of the same contact.
		assertEquals("张三(备份)", text(dlg, R.id.contact_one));
		assertEquals("张三(手机)", text(dlg, R.id.contact_two));
		((RadioGroup) dlg.findViewById(R.id.radiogroup)).getChildAt(1).performClick();
		dlg.findViewById(R.id.btn_sure).performClick();
		BackupUi.await(() -> !AppData.getInstance().isRecoverContacts);
		AppRun.idle(); // the restore's last message (it was sent before the flag cleared)
		// A single 张三 shows overwrite replaced the contact rather than adding a second one.
		assertEquals(Arrays.asList("张三"), BackupUi.column(Data.CONTENT_URI, StructuredName.DISPLAY_NAME, NAMES));
		// the circles restored after the contacts: 同乡's group joins the new 同乡
		BackupUi.await(() -> !AppData.getInstance().isRecovertxtCategoryinfo);
		assertEquals(1, category("同乡").groups.size());
		// The circle is matched by name, not by its old id, so the backed-up group lands in the
		// newly made 同乡.
		assertEquals(old.groups.get(0).groupid, category("同乡").groups.get(0).groupid);

		// delete one local backup, then all
		BackupUi.row(backup, R.id.backup_contacts, 2);
		BackupUi.sure();
		// Deleting a local backup happens at once, so the checks follow the sure button without
		// waiting.
		assertFalse(contacts.exists());
		assertEquals("本地备份文件不存在.", text(backup, R.id.contacts_info));
		// With no file left, the row text loses its count suffix.
		assertEquals("联系人", text(backup, R.id.backup_contacts_text));
		// The app config is backed up first so that delete-all has a config.xml to remove.
		BackupUi.row(backup, R.id.backup_app_config, 0);
		BackupUi.sure();
		BackupUi.await(() -> new File(dir, "config.xml").exists() && !AppData.getInstance().isBackupConfig);
		backup.findViewById(R.id.btn_backup_all).performClick();
		BackupUi.pick(2);
		BackupUi.sure();
		assertFalse(new File(dir, "config.xml").exists());
		assertEquals("本地备份文件不存在.", text(backup, R.id.app_config_info));
	}

	@Test
	public void restoreDialogWithNoRestoreRunningFinishes() {
		// Started with a bare intent and no restore running, the dialog finishes itself at once.
		RecoverDialogActivity dlg = Robolectric.buildActivity(RecoverDialogActivity.class).setup().get();
		assertTrue(dlg.isFinishing());
	}

	@Test
	public void overwriteRestoresTheCompanyOfAContactThatHasNone() throws Exception {
		// The contact gets a work company, which the fresh install's 张三 lacks.
		ContactRun.addData(AppRun.addContact("张三", "13800138000"), Organization.CONTENT_ITEM_TYPE,
				Organization.COMPANY, "华强电子", Organization.TYPE, Organization.TYPE_WORK);
		BackUpActivity backup = BackupUi.menu(AppRun.startMain().get(), 2);
		BackupUi.row(backup, R.id.backup_contacts, 0);
		BackupUi.sure();
		BackupUi.await(() -> new File(dir, "contacts.data").exists() && !AppData.getInstance().isBackupContacts);

		// a fresh install whose 张三 has no company: the backup overwrites him
		backup.finish();
		AppRun.reset();
		// Same name and number as the backup, so the restore asks about overwriting this contact
		// and its id is checked afterwards.
		long id = AppRun.addContact("张三", "13800138000");
		BackUpActivity backup2 = BackupUi.menu(AppRun.startMain().get(), 2);
		BackupUi.row(backup2, R.id.backup_contacts, 1);
		BackupUi.sure();
		BackupUi.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		RecoverDialogActivity dlg = Robolectric.buildActivity(RecoverDialogActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		((RadioGroup) dlg.findViewById(R.id.radiogroup)).getChildAt(1).performClick();
		dlg.findViewById(R.id.btn_sure).performClick();
		BackupUi.await(() -> !AppData.getInstance().isRecoverContacts);
		AppRun.idle();
		// Overwrite added the company the phone's contact lacked, under the same contact id.
		assertEquals(Arrays.asList("华强电子"), ContactRun.data(id, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY));
	}

	@Test
	public void progressScreenStopsTheBatch() {
		AppRun.addContact("张三", "13800138000");
		MainActivity main = AppRun.startMain().get();
		BackUpActivity backup = BackupUi.menu(main, 2);
		backup.findViewById(R.id.btn_backup_all).performClick();
		BackupUi.pick(0);
		BackupUi.sure();
		// Waits until the batch is running so its notification has been posted.
		BackupUi.await(() -> AppData.getInstance().isBackupAll);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		Notification batch = null;
		for (Notification n : shown)
			if ("一键备份".contentEquals(n.tickerText))
				batch = n;
		assertNotNull(batch);
		// The notification's content intent opens the progress screen, started here from the saved
		// intent.
		Intent open = shadowOf(batch.contentIntent).getSavedIntent();
		ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, open).setup().get();
		assertEquals("一键备份", text(progress, R.id.title));
		progress.findViewById(R.id.btn_stop).performClick();
		assertTrue(progress.isFinishing());
		// The stop button ends the batch, which clears isBackupAll.
		BackupUi.await(() -> !AppData.getInstance().isBackupAll);
		assertTrue(backup.mBackupAll != null); // stopped: no "all done" message came
	}
}
