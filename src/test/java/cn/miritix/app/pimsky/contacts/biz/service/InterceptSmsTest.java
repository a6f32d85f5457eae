package cn.miritix.app.pimsky.contacts.biz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.miritix.app.pimsky.contacts.biz.bo.InterceptObjInfo;
import cn.miritix.app.pimsky.contacts.view.activity.InterceptMainActivity;
import cn.miritix.app.pimsky.contacts.view.activity.InterceptUi;
import cn.miritix.app.pimsky.contacts.view.activity.ReceiveSmsActivity;
import cn.miritix.host.AppRun;

/** An SMS from a blacklisted number or holding a filter word is blocked and recorded. */
@RunWith(RobolectricTestRunner.class)
public class InterceptSmsTest {

	private final List<String> passed = new ArrayList<>();

	@Before
	public void setUp() {
		AppRun.reset();
	}

	@Test
	public void blacklistAndFilterWordBlockSms() {
		Context ctx = RuntimeEnvironment.getApplication();
		InterceptMainActivity act = InterceptUi.openFirewall();
		InterceptUi.addByHand(InterceptUi.tab(act, 1), "推销", "13800000001", false);
		InterceptUi.addWord(InterceptUi.tab(act, 3), "发票");
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(0);
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				passed.add("x");
			}
		}, filter);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		// The SMS_RECEIVED broadcast: blocked ones stop at MsgReceiver and open nothing.
		AppRun.receiveSms("13800000001", "你好");
		AppRun.receiveSms("13911112222", "代开发票，优惠");
		assertEquals(0, passed.size());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		List<InterceptObjInfo> rows = InterceptService.getInterceptDatas(ctx, "13800000001");
		assertEquals(1, rows.size());
		assertEquals(1, rows.get(0).type);
		assertEquals("你好", rows.get(0).body);
		assertEquals("代开发票，优惠", InterceptService.getInterceptDatas(ctx, "13911112222").get(0).body);

		// A plain one goes on to the app's own incoming-SMS popup.
		AppRun.receiveSms("13911112222", "晚上吃饭");
		Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ReceiveSmsActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("晚上吃饭", popup.getStringExtra("body"));

		// The SMS observer: an unread message reaching the inbox store is taken out of it.
		InterceptUi.startService();
		ContentValues v = new ContentValues();
		v.put("address", "13700000000");
		v.put("body", "发票");
		v.put("type", 1);
		v.put("read", 0);
		v.put("date", System.currentTimeMillis());
		ctx.getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
		AppRun.idle();
		try (Cursor c = ctx.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null)) {
			assertEquals(0, c.getCount());
		}
		assertEquals(1, InterceptService.getInterceptDatas(ctx, "13700000000").size());
	}

	@Test
	public void listsAndWordsObeyTheirRules() {
		Context ctx = RuntimeEnvironment.getApplication();
		InterceptMainActivity act = InterceptUi.openFirewall();
		View black = InterceptUi.tab(act, 1);
		InterceptUi.addByHand(black, "推销", "13800000001", false);
		View words = InterceptUi.tab(act, 3);
		InterceptUi.addWord(words, "发票");

		// The sender's "+86" and dashes are dropped; an exact entry matches no longer number.
		AppRun.receiveSms("+8613800000001", "一");
		AppRun.receiveSms("1380000000199", "二");
		assertEquals(1, InterceptService.getInterceptDatas(ctx, "13800000001").size());
		assertEquals(0, InterceptService.getInterceptDatas(ctx, "1380000000199").size());

		// The local words switch off: a message with the word gets through.
		InterceptUi.group(words, 0).findViewById(cn.miritix.app.pimsky.contacts.R.id.local_is_enable)
				.performClick();
		AppRun.receiveSms("13911112222", "发票");
		assertEquals(0, InterceptService.getInterceptDatas(ctx, "13911112222").size());

		// The local blacklist switch off: the number gets through.
		InterceptUi.tab(act, 1);
		InterceptUi.group(black, 0).findViewById(cn.miritix.app.pimsky.contacts.R.id.local_is_enable)
				.performClick();
		AppRun.receiveSms("13800000001", "三");
		assertEquals(1, InterceptService.getInterceptDatas(ctx, "13800000001").size());
	}
}
