/*
 * Checks the firewall's ongoing notification: its mode label and count text, read by inflating its
 * RemoteViews, and the intent behind it. EndCallShadow is installed for the whole class so that
 * InterceptUi.ring can play an incoming call. The single test walks three states in order: nothing
 * blocked, one blocked call, then sleep mode with a number that is not on the blacklist.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.view.activity.InterceptUi.EndCallShadow;
import cn.miritix.app.pimsky.contacts.view.controller.notification.InterceptSwitch;
import cn.miritix.host.AppRun;

/** The status notification shows the mode and counts and opens the right screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EndCallShadow.class)
public class InterceptNotificationTest {

	private Context ctx;

	@Before
	public void setUp() {
		AppRun.reset();
		ctx = RuntimeEnvironment.getApplication();
	}

	private Notification notification() {
		return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(InterceptSwitch.NOTIFICATIONID);
	}

	private String text(int id) {
		// Applying contentView with the application context and no parent gives a view tree
		// holding the notification's current text. notification() fetches the latest notification
		// for NOTIFICATIONID on every call.
		View shown = notification().contentView.apply(ctx, null);
		return ((TextView) shown.findViewById(id)).getText().toString();
	}

	@Test
	public void notificationShowsModeAndOpensScreens() {
		ActivityController<MainActivity> main = AppRun.startMain();
		InterceptUi.startService();
		assertEquals(" - 拦截模式", text(R.id.name));
		assertEquals("今日未拦截到数据!", text(R.id.intercept_info));

		// Nothing blocked: it opens the firewall on its settings.
		Intent open = shadowOf(notification().contentIntent).getSavedIntent();
		// With nothing blocked, the saved intent builds InterceptMainActivity directly, and the
		// screen opens on the "防火墙设置" title.
		InterceptMainActivity act = Robolectric.buildActivity(InterceptMainActivity.class, open)
				.setup().get();
		AppRun.idle();
		assertEquals("防火墙设置", ((TextView) act.findViewById(R.id.title)).getText().toString());

		// A blocked call: counted, and it opens the records tab on the intercepted records.
		InterceptUi.addByHand(InterceptUi.tab(act, 1), "", "13800000001", false);
		InterceptUi.ring("13800000001");
		assertEquals("已拦截,1条来电.点击查看", text(R.id.intercept_info));
		open = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals("to_record_intercept_tab", open.getAction());
		// The intent is delivered to MainActivity through newIntent. It must select tab 3 and
		// attach the intercepted list to the records screen once the loading dialog has closed.
		main.newIntent(open);
		AppRun.waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, main.get().getTabHost().getCurrentTab());
		CallLogListActivity records = (CallLogListActivity) main.get()
				.getActivity(main.get().getString(R.string.lately_contacts));
		assertNotNull(records.mInterceptList.getParent());
		// shown, the records are marked seen on the app's pool, and the notification says so
		AppRun.waitFor(() -> text(R.id.intercept_info).startsWith("今日已累积拦截"));

		// Sleep mode, with the count of records blocked while asleep.
		AppConfig.getInstance().writeAppConfigInt(ctx, "intercept_mode", 2);
		InterceptUi.ring("13100000000");
		assertEquals(" - 休眠模式", text(R.id.name));
		assertEquals("已拦截,1条正常记录.点击查看", text(R.id.intercept_info));
		assertEquals("to_record_calllogs_tab",
				shadowOf(notification().contentIntent).getSavedIntent().getAction());
	}
}
