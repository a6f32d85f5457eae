/*
 * Toggles each of the firewall's settings switches and checks both the value stored in AppConfig
 * and how the running intercept service then treats calls, messages and its status notification.
 * setUp clears the shared host state and the static hang-up counter, so the counts asserted here
 * start from zero. The test adds one number by hand, starts the service, then flips the call,
 * message, master and status switches in turn, ringing or texting that number after each.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.view.activity.InterceptMainActivity;
import cn.miritix.app.pimsky.contacts.view.activity.InterceptUi;
import cn.miritix.app.pimsky.contacts.view.activity.InterceptUi.EndCallShadow;
import cn.miritix.app.pimsky.contacts.view.controller.notification.InterceptSwitch;
import cn.miritix.host.AppRun;

/** The firewall's switches are saved and obeyed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EndCallShadow.class)
public class InterceptSwitchesTest {

	@Before
	public void setUp() {
		AppRun.reset();
		// EndCallShadow.ended is static and counts ended calls, so it is cleared before each run;
		// otherwise the asserted 0 and 1 would carry over from an earlier test.
		EndCallShadow.ended = 0;
	}

	@Test
	public void switchesAreSavedAndObeyed() {
		Context ctx = RuntimeEnvironment.getApplication();
		AppConfig config = AppConfig.getInstance();
		ShadowNotificationManager nm = shadowOf((NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE));
		InterceptMainActivity act = InterceptUi.openFirewall();
		// Every later ring and SMS uses this one number.
		InterceptUi.addByHand(InterceptUi.tab(act, 1), "推销", "13800000001", false);
		View setting = InterceptUi.tab(act, 4);
		InterceptUi.startService();

		setting.findViewById(R.id.intercept_call).performClick();
		// The default passed here is true, so reading false proves the click stored the flag
		// rather than leaving it unset.
		assertEquals(false, config.getAppConfigBoolean(ctx, "is_open_intercept_call", true));
		InterceptUi.ring("13800000001");
		// With call interception off, the ring is not ended; the second click turns it back on and
		// the same ring is ended once.
		assertEquals(0, EndCallShadow.ended);
		setting.findViewById(R.id.intercept_call).performClick();
		InterceptUi.ring("13800000001");
		assertEquals(1, EndCallShadow.ended);

		setting.findViewById(R.id.intercept_sms).performClick();
		assertEquals(false, config.getAppConfigBoolean(ctx, "is_open_intercept_msg", true));
		AppRun.receiveSms("13800000001", "你好");
		// Only one intercept record exists for the number after the rings and the SMS sent while
		// message interception is off.
		assertEquals(1, InterceptService.getInterceptDatas(ctx, "13800000001").size());

		setting.findViewById(R.id.is_open_intercept).performClick();
		assertEquals(false, config.getAppConfigBoolean(ctx, "is_open_intercept", true));
		InterceptUi.ring("13800000001");
		// With the master switch off, the ring leaves the count at 1 even though call interception
		// was turned back on.
		assertEquals(1, EndCallShadow.ended);
		Notification n = nm.getNotification(InterceptSwitch.NOTIFICATIONID);
		// The notification's RemoteViews is inflated against the context so its text can be read
		// like an ordinary view.
		View shown = n.contentView.apply(ctx, null);
		assertEquals(" - 关闭", ((TextView) shown.findViewById(R.id.name)).getText().toString());
		// The notification text and the activity's mode label both show the closed state.
		assertEquals("关闭", ((TextView) act.findViewById(R.id.txt_intercept_mode)).getText().toString());

		setting.findViewById(R.id.intercept_layout_status).performClick();
		assertEquals(false, config.getAppConfigBoolean(ctx, "is_show_intercept_status", true));
		// Turning off the status display removes the notification under the same id.
		assertNull(nm.getNotification(InterceptSwitch.NOTIFICATIONID));
	}
}
