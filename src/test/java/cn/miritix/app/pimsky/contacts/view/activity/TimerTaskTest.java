/*
 * Runs timed SMS end to end on the host. setUp resets the stores and BackgroundService's static
 * task list, adds one contact and opens the main screen so that AppData knows that contact's id.
 * Tasks are read back through TimerTaskController, each alarm is found by its broadcast's action
 * and task URI, and each notification by its timer_task_id extra. Alarms are delivered by checking
 * that the manifest routes the broadcast to BootStartReceiver and then calling that receiver
 * directly.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.TimerTaskInfo;
import cn.miritix.app.pimsky.contacts.biz.service.BackgroundService;
import cn.miritix.app.pimsky.contacts.biz.service.BootStartReceiver;
import cn.miritix.app.pimsky.contacts.pi.dao.TimerTaskProvider;
import cn.miritix.app.pimsky.contacts.view.controller.TimerTaskController;
import cn.miritix.host.AppRun;


/**
 * Timed messages: the timing box of the send dialogs stores the task and sets its alarm; the
 * alarm's broadcast sends it; its notification opens TimerTaskActivity, which stops it; the
 * background service re-arms stored tasks after a boot.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerTaskTest {

	private Application app;
	private ShadowAlarmManager alarms;
	private long zhang;

	@Before
	public void setUp() {
		AppRun.reset();
		// AppRun.reset does not clear this static list, so without this step tasks from an earlier
		// test would carry over.
		ReflectionHelpers.setStaticField(BackgroundService.class, "mSendMsgTaskList", null);
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		AppRun.addContact("张三", "13800138000");
		// startMain waits until AppData has loaded the contacts, which the lookup below needs.
		AppRun.startMain();
		zhang = AppData.getInstance().getContactByNumber("13800138000").mContactid;
	}

	/** Ticks the send dialog's timing box and confirms: the time is the one shown, now. */
	private static void confirmTimed() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((CheckBox) dialog.findViewById(R.id.ck_timing)).setChecked(true);
		dialog.findViewById(R.id.btn_sure).performClick();
	}

	/** The task's alarm: its broadcast carries the task's address. */
	private ShadowAlarmManager.ScheduledAlarm alarmOf(long taskId) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Alarms set without a PendingIntent have no saved intent to compare, so they are
			// skipped.
			if (alarm.operation == null) {
				continue;
			}
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// The data must be the task's row URI: for task id 3 it is CONTENT_URI followed by
			// "/3".
			if ("cn.miritix.app.pimsky.contact.timertask".equals(intent.getAction())
					&& (TimerTaskProvider.CONTENT_URI + "/" + taskId).equals(intent.getDataString())) {
				return alarm;
			}
		}
		// Null means the task has no alarm, which the boot test checks before it re-arms.
		return null;
	}

	/**
	 * The system delivers the alarm's broadcast to the manifest receivers whose intent-filters
	 * match it, data included. (Robolectric's own sendBroadcast registers manifest receivers with
	 * their actions only, so it would miss a filter that names a data scheme.)
	 */
	private void deliver(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one manifest receiver must match the intent, data included, and it must be
		// BootStartReceiver.
		assertEquals(1, receivers.size());
		assertEquals(BootStartReceiver.class.getName(), receivers.get(0).activityInfo.name);
		new BootStartReceiver().onReceive(app, intent);
		// Runs the work the receiver posted to the main looper.
		AppRun.idle();
	}

	private static boolean sent(ShadowSmsManager sms, String number, String text) {
		ShadowSmsManager.TextMultipartParams last = sms.getLastSentMultipartTextMessageParams();
		// A multipart send splits the text, so the parts are joined before they are compared.
		return last != null && number.equals(last.getDestinationAddress())
				&& text.equals(String.join("", last.getParts()));
	}

	private Notification notificationOf(long taskId) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (n.contentIntent != null
					&& shadowOf(n.contentIntent).getSavedIntent().getLongExtra("timer_task_id", -1) == taskId) {
				return n;
			}
		}
		// Null lets the tests assert that a task's notification is gone.
		return null;
	}

	@Test
	public void timedFromMsgActivitySentByAlarm() throws Exception {
		Intent compose = new Intent(app, MsgActivity.class).putExtra("sel_contact_id", new long[] { zhang })
				.putExtra("msg_content", "明天八点出发");
		Activity msg = Robolectric.buildActivity(MsgActivity.class, compose).setup().get();
		// The receivers field is filled after setup, so the test waits until it shows text before
		// sending.
		AppRun.waitFor(() -> ((TextView) msg.findViewById(R.id.sendmsg_receivers)).getText().length() > 0);
		msg.findViewById(R.id.sendmsg_btn_send).performClick();
		confirmTimed();

		ArrayList<TimerTaskInfo> tasks = TimerTaskController.getTimerTasks(app);
		assertEquals(1, tasks.size());
		TimerTaskInfo task = tasks.get(0);
		assertEquals("13800138000", task.mSendNumbers);
		assertEquals("张三", task.mSendNames);
		assertEquals("明天八点出发", task.mContent);
		ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(task._id);
		// The alarm fires at exactly the send time stored with the task.
		assertEquals(task.mSendTime, alarm.getTriggerAtMs());
		assertTrue(notificationOf(task._id) != null);

		// the alarm goes off: the receiver in the manifest sends the message and drops the task
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		deliver(alarm);
		// The send may finish off the main thread, so the test polls for it.
		AppRun.waitFor(() -> sent(sms, "13800138000", "明天八点出发"));
		// With no tasks left, getTimerTasks returns null rather than an empty list.
		assertNull(TimerTaskController.getTimerTasks(app));
		assertNull(notificationOf(task._id));
	}

	@Test
	public void timedFromIwantEditorShownAndStopped() throws Exception {
		Activity editor = Robolectric.buildActivity(AddIwantActivity.class,
				new Intent("cn.miritix.app.pimsky.contacts.add_iwanttask")).setup().get();
		editor.findViewById(R.id.select_contacts).performClick();
		// Answers the editor's contact-selection request with result code 100 and one selected
		// contact id.
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, 100,
				new Intent().putExtra("sel_contact_id", new long[] { zhang }));
		((TextView) editor.findViewById(R.id.item_content)).setText("周五踢球");
		editor.findViewById(R.id.btn_send).performClick();
		confirmTimed();
		// Confirming a timed send closes the editor.
		assertTrue(editor.isFinishing());

		ArrayList<TimerTaskInfo> tasks = TimerTaskController.getTimerTasks(app);
		assertEquals(1, tasks.size());
		TimerTaskInfo task = tasks.get(0);
		assertEquals("13800138000", task.mSendNumbers);
		assertEquals("张三", task.mSendNames);
		// Selected contact ids are stored as text; a single contact gives just its id.
		assertEquals(String.valueOf(zhang), task.mSendIDs);

		// the notification opens the task's screen, which shows it and stops it
		Intent open = shadowOf(notificationOf(task._id).contentIntent).getSavedIntent();
		// The screen is built from the intent saved in the notification's content intent.
		Activity screen = Robolectric.buildActivity(TimerTaskActivity.class, open).setup().get();
		String info = ((TextView) screen.findViewById(R.id.task_info)).getText().toString();
		// The task's recipient shows as name<number>, next to the content.
		assertTrue(info, info.contains("张三<13800138000>") && info.contains("周五踢球"));
		screen.findViewById(R.id.btn_stop).performClick();
		// Stopping finishes the screen and removes the stored task and its notification.
		assertTrue(screen.isFinishing());
		assertNull(TimerTaskController.getTimerTasks(app));
		assertNull(notificationOf(task._id));

		// its alarm, still set, then starts no sending
		deliver(alarmOf(task._id));
		// AppData.mMsgNotifications stays null, which the test takes as the sign that no send
		// began.
		assertNull(AppData.getInstance().mMsgNotifications);
	}

	@Test
	public void bootReArmsStoredTasks() {
		// One hour ahead, so the re-armed alarm still lies in the future.
		long when = System.currentTimeMillis() + 3600000L;
		TimerTaskInfo stored = TimerTaskController.getTimerTask(when, "下午开会", "张三<13800138000>",
				new ArrayList<>(java.util.Arrays.asList(zhang)), false);
		// Written only to the provider; no alarm or notification is set along the way.
		long id = TimerTaskController.insertTimerTask(app, stored);
		// stored, as after a restart: not armed
		assertTrue(alarmOf(id) == null);

		// The boot action has no data, so Robolectric's own sendBroadcast reaches the manifest
		// receiver here.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppRun.idle();
		// The receiver starts BackgroundService; Robolectric only records the start, so the test
		// builds the service itself.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
		// onCreate of the service re-arms the stored tasks.
		Robolectric.buildService(BackgroundService.class, service).create();
		// Re-arming may take place on the app's threads, so the test polls until the alarm
		// appears.
		AppRun.waitFor(() -> alarmOf(id) != null);
		assertEquals(when, alarmOf(id).getTriggerAtMs());
		assertTrue(notificationOf(id) != null);
	}
}
