package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.Data;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.TaskInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TemplateMsgInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;
import cn.miritix.app.pimsky.contacts.view.controller.MyFavoriteController;
import cn.miritix.app.pimsky.contacts.view.controller.TaskController;
import cn.miritix.app.pimsky.contacts.view.controller.notification.SendMessageNotification;
import cn.miritix.host.AppRun;

/** Compose and bulk send (MsgActivity), preview, drafts, saving as template or task. */
@RunWith(RobolectricTestRunner.class)
public class SmsComposeTest {

	/**
	 * Application context, used for the content resolver, the preferences and the PendingIntent
	 * sends.
	 */
	private Context ctx;

	@Before
	public void setUp() {
		AppRun.reset();
		ctx = RuntimeEnvironment.getApplication();
	}

	/** Opens the compose screen from the records tab's send button. */
	private MsgActivity openCompose() {
		// Reuses SmsRecordsTest to open the records tab. Its send button starts MsgActivity with
		// the no_contact action, which this helper asserts before building the screen from that
		// intent.
		CallLogListActivity records = (CallLogListActivity) SmsRecordsTest.openRecords().getContext();
		SmsRecordsTest.tap(records.findViewById(R.id.toolbar).findViewById(records.TOOLBAR_SENDMESSAGE));
		Intent intent = SmsRecordsTest.nextStarted();
		assertEquals("no_contact", intent.getAction());
		return Robolectric.buildActivity(MsgActivity.class, intent).setup().get();
	}

	/**
	 * Inserts a nickname data row for the raw contact id that AppRun.addContact returns; the
	 * preview below expects {Nick} to become these nicknames.
	 */
	private void addNickname(long rawId, String nick) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
		values.put(Nickname.NAME, nick);
		ctx.getContentResolver().insert(Data.CONTENT_URI, values);
	}

	private static int count(String selection) {
		return SmsRecordsTest.count(Uri.parse("content://sms"), selection);
	}

	/**
	 * Date of the first sms row for the address, with the cursor closed by try-with-resources;
	 * with no row, getLong fails, so call it only after that message is queued.
	 */
	private long queuedAt(String address) {
		try (Cursor c = ctx.getContentResolver().query(Uri.parse("content://sms"), new String[] { "date" },
				"address=?", new String[] { address }, null)) {
			c.moveToFirst();
			return c.getLong(0);
		}
	}

	@Test
	public void composeFromPickerAndTypedNumberPreviewDraftsAndBulkSend() throws Exception {
		// sign is the signature that btn_insert_sign inserts, and send_msg_space 5 is the interval
		// the confirm dialog shows later.
		SharedPreferences config = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
		config.edit().putString("sign", "小王").putInt("send_msg_space", 5).commit();
		addNickname(AppRun.addContact("张三", "13800138000"), "阿三");
		addNickname(AppRun.addContact("李四", "13912345678"), "阿四");
		MsgActivity msg = openCompose();
		EditText content = msg.findViewById(R.id.sendmsg_content);
		TextView receivers = msg.findViewById(R.id.sendmsg_receivers);

		// Text, then {Nick} and the signature inserted at the cursor.
		content.setText("你好");
		// The cursor goes after the two characters of 你好, so the placeholder and then the
		// signature are inserted there in click order.
		content.setSelection(2);
		msg.findViewById(R.id.btn_insert_nickname).performClick();
		msg.findViewById(R.id.btn_insert_sign).performClick();
		assertEquals("你好{Nick}\r\n小王", content.getText().toString());

		// Recipients from the contact picker: both contacts ticked, then confirmed.
		msg.findViewById(R.id.sendmsg_contact).performClick();
		Intent pick = shadowOf(msg).getNextStartedActivityForResult().intent;
		assertEquals(SelectContactActivity.class.getName(), pick.getComponent().getClassName());
		SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, pick)
				.setup().get();
		ContactsView contacts = ReflectionHelpers.getField(picker, "mContactsView");
		ListView pickList = contacts.getListview();
		// The picker's list fills only after the background jobs and the contact load finish, so
		// elements is read afterwards to hold the loaded rows.
		AppRun.waitFor(() -> AppRun.jobsDone() && !AppData.getInstance().isLoading);
		List<TreeElement> elements = ReflectionHelpers.callInstanceMethod(
				ReflectionHelpers.getField(contacts, "mAdapter"), "getList");
		pickList.performItemClick(null, 0, 0); // opens the group "未分组"
		// Once the group is open, every element whose type is 9 is clicked to tick it; an index in
		// elements is used as the list position.
		for (int i = 0; i < elements.size(); i++) {
			if (elements.get(i).type == 9) {
				pickList.performItemClick(null, i, 0);
			}
		}
		picker.findViewById(R.id.btn_sure).performClick();
		// The picker answers with the SELECT_CONTACT result code, which is passed on unchanged to
		// MsgActivity together with its result intent.
		assertEquals(SelectContactActivity.SELECT_CONTACT, shadowOf(picker).getResultCode());
		shadowOf(msg).receiveResult(pick, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		AppRun.waitFor(() -> receivers.getText().length() > 0);
		// The picker's order (its sort) decides the sending order.
		String picked = receivers.getText().toString();
		// Each recipient is shown as name<number> followed by a comma; num and nick are built in
		// the shown order, so the later checks hold for either sort.
		boolean liFirst = picked.startsWith("李四");
		String li = "李四<13912345678>,";
		String zhang = "张三<13800138000>,";
		assertEquals(liFirst ? li + zhang : zhang + li, picked);
		String[] num = liFirst ? new String[] { "13912345678", "13800138000" }
				: new String[] { "13800138000", "13912345678" };
		String[] nick = liFirst ? new String[] { "阿四", "阿三" } : new String[] { "阿三", "阿四" };

		// And a typed number.
		receivers.performClick();
		// The typed-number dialog is an AlertDialog whose custom frame holds the EditText as its
		// first child.
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ((FrameLayout) input.findViewById(android.R.id.custom)).getChildAt(0))
				.setText("13700000000");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		// A number without a matching contact is appended after the picked ones under the name
		// 未知名称.
		assertEquals(picked + "未知名称<13700000000>,", receivers.getText().toString());

		// Drafts: both fields are kept and a new compose screen restores them.
		assertEquals("你好{Nick}\r\n小王", config.getString("msg_draft", null));
		assertEquals(receivers.getText().toString(), config.getString("nmber_draft", null));
		// A second screen opened with no_contact restores both drafts; its recipients appear later
		// than its text, hence the wait.
		MsgActivity again = Robolectric.buildActivity(MsgActivity.class,
				new Intent(ctx, MsgActivity.class).setAction("no_contact")).setup().get();
		assertEquals("你好{Nick}\r\n小王",
				((EditText) again.findViewById(R.id.sendmsg_content)).getText().toString());
		TextView againReceivers = again.findViewById(R.id.sendmsg_receivers);
		AppRun.waitFor(() -> againReceivers.getText().toString().contains("13700000000"));

		// Preview: each recipient's own text.
		msg.findViewById(R.id.sendmsg_btn_save).performClick();
		// The save button starts ViewMsgActivity to show the preview, and the preview is built
		// from that intent.
		Intent preview = shadowOf(msg).getNextStartedActivity();
		ViewMsgActivity view = Robolectric.buildActivity(ViewMsgActivity.class, preview).setup().get();
		TextView text = view.findViewById(R.id.sendmsg_content);
		assertEquals("你好" + nick[0] + "\r\n小王", text.getText().toString());
		view.findViewById(R.id.msg_view_next).performClick();
		assertEquals("你好" + nick[1] + "\r\n小王", text.getText().toString());
		view.findViewById(R.id.msg_view_next).performClick();
		// The typed number has no nickname, so its {Nick} becomes empty; it is the last of three
		// recipients, so next is disabled there.
		assertEquals("你好\r\n小王", text.getText().toString());
		assertTrue(!view.findViewById(R.id.msg_view_next).isEnabled());

		// Send: the confirm dialog shows the recipients and the interval, whose dialog opens on
		// it and goes down to 3 s.
		msg.findViewById(R.id.sendmsg_btn_send).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_set_space_time).performClick();
		TextView space = ShadowDialog.getLatestDialog().findViewById(R.id.content);
		assertEquals("短信发送间隔:5秒", space.getText().toString());
		// Bar position 0 gives the minimum of 3 seconds, and the confirm dialog's interval text
		// follows the change.
		SettingToolTest.seek(0);
		assertEquals("发送间隔时间:3秒",
				((TextView) confirm.findViewById(R.id.send_msg_space)).getText().toString());
		confirm.findViewById(R.id.btn_sure).performClick();
		assertTrue(msg.isFinishing());
		// Confirming clears the text draft and adds a SendMessageNotification whose progress view
		// uses notification_layout.
		assertEquals("", config.getString("msg_draft", null));
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		SendMessageNotification sending = AppData.getInstance().mMsgNotifications.get(0);
		Notification progress = shadowOf(nm).getNotification(sending.noti_id);
		assertEquals(R.layout.notification_layout, progress.contentView.getLayoutId());

		// Each personalised message: a queued row first, then SmsManager; the result marks it.
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		AppRun.waitFor(() -> sms.getLastSentMultipartTextMessageParams() != null);
		ShadowSmsManager.TextMultipartParams first = sms.getLastSentMultipartTextMessageParams();
		assertEquals(num[0], first.getDestinationAddress());
		assertEquals(List.of("你好" + nick[0] + "\r\n小王"), first.getParts());
		// Type 6 is the queued type of Android's SMS columns; the row already holds the
		// personalised body before any sent result arrives.
		assertEquals(1, count("type=6 and address='" + num[0] + "' and body='你好" + nick[0] + "\r\n小王'"));
		// Firing the first part's sent intent with RESULT_OK turns the row into type 2, sent, and
		// mSuccess counts it.
		first.getSentIntents().get(0).send(ctx, Activity.RESULT_OK, null);
		AppRun.idle();
		assertEquals(1, count("type=2 and address='" + num[0] + "'"));
		assertEquals(1, sending.mSuccess);

		// Waits until the params object changes, which means the worker has sent the second
		// message after its interval.
		AppRun.waitFor(() -> sms.getLastSentMultipartTextMessageParams() != first);
		ShadowSmsManager.TextMultipartParams second = sms.getLastSentMultipartTextMessageParams();
		// One interval between the two messages.
		long gap = queuedAt(num[1]) - queuedAt(num[0]);
		// The lower bound is the 3 s interval; the upper bound leaves room for thread scheduling.
		assertTrue(gap + " ms", gap >= 3000 && gap < 6000);
		// The progress counts the message sent: (1/3), two to go.
		assertEquals(2, progress.number);
		assertEquals(num[1], second.getDestinationAddress());
		// An error code on the sent intent turns the second row into type 5, failed, and mFail
		// counts it.
		second.getSentIntents().get(0).send(ctx, SmsManager.RESULT_ERROR_NO_SERVICE, null);
		AppRun.idle();
		assertEquals(1, count("type=5 and address='" + num[1] + "' and body='你好" + nick[1] + "\r\n小王'"));
		assertEquals(1, sending.mFail);

		// The notification opens HandleMsgActivity, whose stop ends the sending.
		Intent handle = shadowOf(progress.contentIntent).getSavedIntent();
		HandleMsgActivity handler = Robolectric.buildActivity(HandleMsgActivity.class, handle).setup().get();
		TextView info = handler.findViewById(R.id.pro_info);
		// The handler screen shows progress as messages sent over the total, together with the
		// interval and the success and failure counts.
		AppRun.waitFor(() -> info.getText().toString().contains("已发送1/3"));
		assertTrue(info.getText().toString().contains("发送间隔:3秒\n成功:1条,失败:1条"));
		handler.findViewById(R.id.btn_stop).performClick();
		assertTrue(handler.isFinishing());
		// Stop removes the notification and the sending entry, and the worker ends before the
		// third message, so the typed number never gets a row.
		assertNull(shadowOf(nm).getNotification(sending.noti_id));
		assertTrue(AppData.getInstance().mMsgNotifications.isEmpty());
		Thread sender = ReflectionHelpers.getField(sending, "sMsg");
		AppRun.waitFor(() -> !sender.isAlive());
		assertEquals(0, count("address='13700000000'"));
	}

	@Test
	public void aLongMessageWhoseLastPartFailsIsMarkedFailed() throws Exception {
		AppRun.addContact("张三", "13800138000");
		AppRun.startMain();
		long zhang = AppData.getInstance().getContactByNumber("13800138000").mContactid;
		// Five copies of the sentence make a text long enough for SmsManager to split, which the
		// parts-size check below confirms.
		String text = "明天八点在公司门口集合，请大家准时到达。".repeat(5);
		// The screen is opened with contact-id and content extras instead of through the picker;
		// the receivers field fills asynchronously.
		Intent compose = new Intent(ctx, MsgActivity.class).putExtra("sel_contact_id", new long[] { zhang })
				.putExtra("msg_content", text);
		MsgActivity msg = Robolectric.buildActivity(MsgActivity.class, compose).setup().get();
		AppRun.waitFor(() -> ((TextView) msg.findViewById(R.id.sendmsg_receivers)).getText().length() > 0);
		msg.findViewById(R.id.sendmsg_btn_send).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		AppRun.waitFor(() -> sms.getLastSentMultipartTextMessageParams() != null);
		List<android.app.PendingIntent> parts = sms.getLastSentMultipartTextMessageParams().getSentIntents();
		assertTrue(parts.size() > 1);
		// The test fires only the first and last parts: the first succeeds and the last fails, and
		// the single row for the number must end as type 5, failed.
		parts.get(0).send(ctx, Activity.RESULT_OK, null);
		parts.get(parts.size() - 1).send(ctx, SmsManager.RESULT_ERROR_NO_SERVICE, null);
		AppRun.idle();
		assertEquals(1, count("type=5 and address='13800138000'"));
	}

	@Test
	public void backKeepsTheTextAndMenuSavesTemplateAndTask() {
		MsgActivity msg = openCompose();
		EditText content = msg.findViewById(R.id.sendmsg_content);
		content.setText("周末爬山");
		// save_template_msg asks for confirmation; after btn_sure, the template is stored under
		// 未分类 and the update_myfavorite broadcast is sent.
		msg.onOptionsItemSelected(new RoboMenuItem(R.id.save_template_msg));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		List<TemplateMsgInfo> saved = MyFavoriteController.getTemplateMsgList(ctx, "未分类");
		assertEquals("周末爬山", saved.get(saved.size() - 1).content);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "cn.miritix.app.pimsky.update_myfavorite".equals(i.getAction())));

		// add_iwant saves the current text as a task without any dialog.
		msg.onOptionsItemSelected(new RoboMenuItem(R.id.add_iwant));
		List<TaskInfo> tasks = TaskController.getTasks(ctx);
		assertEquals("周末爬山", tasks.get(tasks.size() - 1).content);

		// The back key keeps the text as the msg_draft preference instead of discarding it.
		msg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("周末爬山", ctx.getSharedPreferences("config", Context.MODE_PRIVATE).getString("msg_draft", null));
	}

	@Test
	public void emptyFieldsAreRefusedAndTheSignPlaceholderFollowsTheSign() {
		MsgActivity msg = openCompose();
		// With both fields empty, preview is refused with a toast and nothing starts; with text
		// but no recipient, send is refused as well.
		msg.findViewById(R.id.sendmsg_btn_save).performClick();
		assertEquals(ctx.getString(R.string.content_contact_no_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(msg).getNextStartedActivity());
		((EditText) msg.findViewById(R.id.sendmsg_content)).setText("内容");
		msg.findViewById(R.id.sendmsg_btn_send).performClick();
		assertEquals(ctx.getString(R.string.receiver_no_null), ShadowToast.getTextOfLatestToast());

		// A forwarded text or template: {Sign} becomes the owner's signature, or goes.
		Intent forward = new Intent(ctx, MsgActivity.class).putExtra("msg_content", "祝好{Sign}");
		// With no sign preference set, {Sign} is removed; once sign is committed, a new screen
		// replaces it with 小王.
		MsgActivity unsigned = Robolectric.buildActivity(MsgActivity.class, forward).setup().get();
		assertEquals("祝好", ((EditText) unsigned.findViewById(R.id.sendmsg_content)).getText().toString());
		ctx.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("sign", "小王").commit();
		MsgActivity signed = Robolectric.buildActivity(MsgActivity.class, forward).setup().get();
		assertEquals("祝好小王", ((EditText) signed.findViewById(R.id.sendmsg_content)).getText().toString());

		// A template chosen on the template screen comes back the same way.
		signed.findViewById(R.id.sendmsg_btn_load).performClick();
		Intent templates = shadowOf(signed).getNextStartedActivityForResult().intent;
		assertEquals("cn.miritix.app.pimsky.to_templatemsg_select", templates.getAction());
		// The template comes back with the SELECT_TEMPLATEMSG result code and its text in the msg
		// extra, and it gets the same {Sign} handling.
		shadowOf(signed).receiveResult(templates, MsgActivity.SELECT_TEMPLATEMSG,
				new Intent().putExtra("msg", "新年快乐{Sign}"));
		assertEquals("新年快乐小王", ((EditText) signed.findViewById(R.id.sendmsg_content)).getText().toString());
	}
}
