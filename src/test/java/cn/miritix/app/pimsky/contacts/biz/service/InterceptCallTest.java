/*
 * Drives the firewall screen under Robolectric: it puts one whitelist entry on tab 2, two
 * blacklist entries on tab 1 and starts the service. It then rings four numbers and counts ended
 * calls through EndCallShadow. After that it checks the recorded rows and the notification text.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.InterceptObjInfo;
import cn.miritix.app.pimsky.contacts.view.activity.InterceptMainActivity;
import cn.miritix.app.pimsky.contacts.view.activity.InterceptUi;
import cn.miritix.app.pimsky.contacts.view.activity.InterceptUi.EndCallShadow;
import cn.miritix.app.pimsky.contacts.view.controller.notification.InterceptSwitch;
import cn.miritix.host.AppRun;

/** A ringing call from a blacklisted number is ended, recorded and counted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EndCallShadow.class)
public class InterceptCallTest {

	@Before
	public void setUp() {
		// Static app state and the shadow's counter would otherwise carry over from an earlier
		// test.
		AppRun.reset();
		EndCallShadow.ended = 0;
	}

	@Test
	public void blacklistedCallIsEndedWhitelistedRings() {
		Context ctx = RuntimeEnvironment.getApplication();
		InterceptMainActivity act = InterceptUi.openFirewall();
		InterceptUi.addByHand(InterceptUi.tab(act, 2), "老板", "0755123", false);
		View black = InterceptUi.tab(act, 1);
		InterceptUi.addByHand(black, "推销", "13800000001", false);
		// Flagged true, this entry matches 075588889999 below, which only begins with it.
		InterceptUi.addByHand(black, "骚扰", "0755", true);
		InterceptUi.startService();

		// The dashes are dropped before matching, so this matches 13800000001.
		InterceptUi.ring("138-0000-0001");
		assertEquals(1, EndCallShadow.ended);
		InterceptUi.ring("075588889999");
		assertEquals(2, EndCallShadow.ended);
		// 0755123 begins with the blacklisted 0755 but is whitelisted and rings; the unlisted
		// number also rings, so the count stays 2.
		InterceptUi.ring("0755123");
		InterceptUi.ring("13900000000");
		assertEquals(2, EndCallShadow.ended);

		List<InterceptObjInfo> rows = InterceptService.getInterceptDatas(ctx, "13800000001");
		assertEquals(1, rows.size());
		// Type 2 marks a call record; in the SMS test a message row has type 1.
		assertEquals(2, rows.get(0).type);
		// A call that rang through leaves no record.
		assertEquals(0, InterceptService.getInterceptDatas(ctx, "0755123").size());

		Notification n = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(InterceptSwitch.NOTIFICATIONID);
		View shown = n.contentView.apply(ctx, null);
		String info = ((TextView) shown.findViewById(R.id.intercept_info)).getText().toString();
		// The notification counts the two ended calls.
		assertTrue(info, info.contains("2条来电"));
	}
}
