package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.BlacklistInfo;
import cn.miritix.app.pimsky.contacts.view.controller.InterceptController;
import cn.miritix.host.AppRun;

/** Incoming SMS: MsgReceiver, the intercept check, and the ReceiveSmsActivity popup. */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiveTest {

	/**
	 * The Robolectric application, used for prefs, system services and InterceptController calls.
	 */
	private Context ctx;

	/**
	 * Runs before every test, so each test starts from AppRun.reset() and the application context
	 * fetched next.
	 */
	@Before
	public void setUp() {
		AppRun.reset();
		ctx = RuntimeEnvironment.getApplication();
	}

	/**
	 * Sends a rightward drag of 350 px at y=100 over 40 ms: down at x=50, move to x=200, up at
	 * x=400, all with the same down time t; the popup treats it as paging back one message.
	 */
	static void swipeRight(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400, 100, 0));
	}

	/**
	 * A null selection counts every SMS row, which the intercept check relies on.
	 */
	private static int count(String selection) {
		return SmsRecordsTest.count(Uri.parse("content://sms"), selection);
	}

	@Test
	public void incomingSmsOpensThePopupWherePagingReplyFavouriteDeleteAndBlacklistWork() {
		// The popup is only asserted after the main screen has been started.
		AppRun.startMain();
		AppRun.receiveSms("13912345678", "你好,我是李四");
		// The receiver hands the message to the popup through the address and body extras checked
		// below.
		Intent first = SmsRecordsTest.nextStarted();
		assertEquals(ReceiveSmsActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("13912345678", first.getStringExtra("address"));
		assertEquals("你好,我是李四", first.getStringExtra("body"));
		ActivityController<ReceiveSmsActivity> controller =
				Robolectric.buildActivity(ReceiveSmsActivity.class, first).setup();
		ReceiveSmsActivity popup = controller.get();
		// Opening the popup leaves exactly one inbox row for this sender and body.
		assertEquals(1, count("type=1 and address='13912345678' and body='你好,我是李四'"));
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification is posted for the new message.
		assertEquals(1, shadowOf(nm).size());

		// A second message comes to the open popup (singleTop) as a new page.
		AppRun.receiveSms("13700000000", "第二条");
		// newIntent delivers to the existing instance instead of building a second popup, so both
		// messages share one pager; the counter reads current/total, 2/2 showing the newest page.
		controller.newIntent(SmsRecordsTest.nextStarted());
		TextView count = popup.findViewById(R.id.msg_count);
		TextView number = popup.findViewById(R.id.msgnumber);
		assertEquals("2/2", count.getText().toString());
		assertEquals("13700000000", number.getText().toString());

		// Paging back to the first message.
		swipeRight(popup.findViewById(R.id.message_p));
		assertEquals("1/2", count.getText().toString());
		assertEquals("13912345678", number.getText().toString());

		// Favourite it (locked in the store); a favourite cannot be deleted.
		((CheckBox) popup.findViewById(R.id.ck_favorite)).setChecked(true);
		// Checking the box sets locked=1 on the stored row.
		assertEquals(1, count("locked=1 and address='13912345678'"));
		popup.findViewById(R.id.msgdelete).performClick();
		// Confirms the delete dialog; the locked row survives and the refusal toast is shown
		// instead.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertEquals("该短信已收藏,删除失败!", ShadowToast.getTextOfLatestToast());

		// Reply to it: sent through SmsManager from a queued row; its page goes.
		((EditText) popup.findViewById(R.id.sms_content)).setText("收到");
		popup.findViewById(R.id.reply).performClick();
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault())
				.getLastSentMultipartTextMessageParams();
		assertEquals("13912345678", sent.getDestinationAddress());
		assertEquals(List.of("收到"), sent.getParts());
		// The reply lands in the store as a queued row (type 6) for the original sender.
		assertEquals(1, count("type=6 and address='13912345678' and body='收到'"));
		// The replied page is removed, leaving one page, the second sender's.
		assertEquals("1/1", count.getText().toString());
		assertEquals("13700000000", number.getText().toString());

		// Add the stranger to the blacklist (its records move to the intercept list).
		popup.findViewById(R.id.addblacklist).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		// Confirming the blacklist closes the popup; the checks below run only once it is
		// finishing.
		AppRun.waitFor(popup::isFinishing);
		List<BlacklistInfo> black = InterceptController.getBlacklists(ctx, 0);
		assertEquals("13700000000", black.get(0).address);
		// No SMS row for the blacklisted number remains in the store.
		assertEquals(0, count("address='13700000000'"));
		assertNull(shadowOf(nm).getNotification(201212001));
	}

	@Test
	public void blacklistingAStrangerWithDeleteContactKeepsTheContactNamedUnnamed() {
		// A contact with that name but another number, so blacklisting the sender must not remove
		// it.
		AppRun.addContact("未命名", "13600000000");
		AppRun.startMain();
		AppRun.receiveSms("13700000000", "推销");
		ReceiveSmsActivity popup = Robolectric.buildActivity(ReceiveSmsActivity.class,
				SmsRecordsTest.nextStarted()).setup().get();
		popup.findViewById(R.id.addblacklist).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((CheckBox) dlg.findViewById(R.id.ck_remove_contacter)).setChecked(true);
		dlg.findViewById(R.id.btn_sure).performClick();
		AppRun.waitFor(popup::isFinishing);
		assertEquals(1, ContactRun.contactIds("未命名").size());
	}

	@Test
	public void interceptAuthCodeAndAutoReceiveOff() {
		AppRun.startMain();
		// A blacklisted sender's SMS is intercepted: no popup, no message in the store.
		InterceptController.addBlacklist(ctx, new BlacklistInfo(-1, "骚扰", "13600000000", 1, 1, 0));
		AppRun.receiveSms("13600000000", "广告");
		// A null here means no activity was started at all.
		assertNull(SmsRecordsTest.nextStarted());
		assertEquals(0, count(null));

		// The auth-code SMS of registration is broadcast to the app.
		AppRun.receiveSms("13800138000", "[FriendSky]13800138000;5678");
		// Takes the first broadcast with the check_phone_number action; get() throws if none was
		// sent, which fails the test.
		Intent auth = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "cn.miritix.app.pimsky.contacts.check_phone_number".equals(i.getAction()))
				.findFirst().get();
		// For the body "[FriendSky]13800138000;5678" the broadcast carries "5678", the text after
		// the semicolon.
		assertEquals("5678", auth.getStringExtra("authCode"));

		// The same text twice from one sender is stored once, though each is shown; from another
		// sender it is stored too.
		SmsRecordsTest.nextStarted();
		AppRun.receiveSms("13912345678", "重复");
		AppRun.receiveSms("13912345678", "重复");
		AppRun.receiveSms("13700000000", "重复");
		Intent one = SmsRecordsTest.nextStarted();
		// Each of the three messages gets its own popup; storage is checked only after all three
		// are set up.
		Robolectric.buildActivity(ReceiveSmsActivity.class, one).setup();
		Robolectric.buildActivity(ReceiveSmsActivity.class, SmsRecordsTest.nextStarted()).setup();
		Robolectric.buildActivity(ReceiveSmsActivity.class, SmsRecordsTest.nextStarted()).setup();
		// Two identical bodies from one sender give one row; the same body from another sender has
		// its own row.
		assertEquals(1, count("body='重复' and address='13912345678'"));
		assertEquals(1, count("body='重复' and address='13700000000'"));

		// With auto receive off the popup stays shut and the message is left to the phone.
		ctx.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("is_auto_receive_sms", false).commit();
		AppRun.receiveSms("13912345678", "不弹出");
		assertNull(SmsRecordsTest.nextStarted());
		// The readsms flag is set when the popup is skipped.
		assertTrue(ctx.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("readsms", false));
	}
}
