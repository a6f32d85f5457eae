package cn.miritix.app.pimsky.contacts.biz.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.view.activity.InterceptMainActivity;
import cn.miritix.app.pimsky.contacts.view.activity.InterceptUi;
import cn.miritix.app.pimsky.contacts.view.activity.InterceptUi.EndCallShadow;
import cn.miritix.host.AppRun;

/** Sleep mode blocks all but the whitelist; the sleep window's alarms switch the mode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EndCallShadow.class)
public class InterceptSleepTest {

	@Before
	public void setUp() {
		AppRun.reset();
		EndCallShadow.ended = 0;
	}

	@Test
	public void sleepModeBlocksAllButWhitelist() {
		Context ctx = RuntimeEnvironment.getApplication();
		AppConfig config = AppConfig.getInstance();
		InterceptMainActivity act = InterceptUi.openFirewall();
		InterceptUi.addByHand(InterceptUi.tab(act, 2), "家", "13900000009", false);
		View setting = InterceptUi.tab(act, 4);
		setting.findViewById(R.id.auto_open_sleepmode).performClick();
		assertNotNull(InterceptUi.alarm("cn.miritix.app.pimsky.start_to_sleep"));
		setting.findViewById(R.id.allow_whitelist).performClick();
		assertEquals(true, config.getAppConfigBoolean(ctx, "allow_whitelist", false));
		InterceptUi.startService();

		// The start alarm switches to sleep mode and sets the end alarm.
		InterceptUi.fire("cn.miritix.app.pimsky.start_to_sleep");
		assertEquals(2, config.getAppConfigInt(ctx, "intercept_mode", 1));
		assertEquals("休眠", ((TextView) act.findViewById(R.id.txt_intercept_mode)).getText().toString()
				.substring(0, 2));
		InterceptUi.ring("13100000000");
		InterceptUi.ring("13900000009");
		assertEquals(1, EndCallShadow.ended);
		AppRun.receiveSms("13100000000", "明天见");
		// Sleep mode keeps a plain message (sys_type 1) and files it in the SMS store as read.
		assertEquals(1, InterceptService.getNoReadCount(ctx, 1, 1));
		assertEquals(1, InterceptService.getNoReadCount(ctx, 2, 1));
		assertEquals(0, InterceptService.getNoReadCount(ctx, 2, 0));
		try (Cursor c = ctx.getContentResolver().query(Uri.parse("content://sms"),
				new String[] { "body", "read" }, "address='13100000000'", null, null)) {
			c.moveToFirst();
			assertEquals("明天见", c.getString(0));
			assertEquals(1, c.getInt(1));
		}

		// The end alarm puts normal mode back: an unlisted caller rings through.
		InterceptUi.fire("cn.miritix.app.pimsky.end_to_sleep");
		assertEquals(1, config.getAppConfigInt(ctx, "intercept_mode", 2));
		InterceptUi.ring("13100000000");
		assertEquals(1, EndCallShadow.ended);

		// The sleep row picks sleep mode by hand.
		setting.findViewById(R.id.sleep_mode).performClick();
		assertEquals(2, config.getAppConfigInt(ctx, "intercept_mode", 1));
	}
}
