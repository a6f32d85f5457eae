package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.service.BackgroundService;
import cn.miritix.app.pimsky.contacts.common.LoginDlg;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceLoginOut;
import cn.miritix.host.AppRun;

/** Log out from the header, the automatic login, and the service's session check. */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {

	@Before
	public void setUp() throws Exception {
		AccountRun.start();
	}

	@After
	public void tearDown() {
		AccountRun.stop();
	}

	@Test
	public void logoutThenAutoLoginThenSessionEndsOnServer() throws Exception {
		AccountRun.register("13912345678", "secret2", "小红", "");
		MainActivity main = AppRun.startMain().get();
		LoginDlg dlg = AccountRun.openLogin(main);
		// Both flags are ticked here because the reopened dialog later in the test relies on the
		// saved name and password to log in by itself.
		AccountRun.submitLogin(dlg, "13912345678", "secret2", true, true);
		AppRun.waitFor(() -> !dlg.isShowing());

		// log out: the header's status, then the confirmation
		main.findViewById(R.id.user_status).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		AppRun.waitFor(() -> AppData.getInstance().user == null);
		// The server's member losing its token shows the logout reached the server and was not
		// only local.
		assertNull(AccountRun.member("13912345678", "token"));
		assertEquals("未登录", AccountRun.text(main, R.id.user_name));
		assertEquals(main.getString(R.string.user_status_offline), AccountRun.text(main, R.id.user_status));

		// the saved name and password log in by themselves once the dialog opens
		assertEquals(dlg, AccountRun.openLogin(main));
		// The header hands back the same LoginDlg instance, which is why waiting on dlg here sees
		// the automatic login finish.
		AppRun.waitFor(() -> !dlg.isShowing());
		assertEquals("小红", AccountRun.text(main, R.id.user_name));
		String token = AccountRun.member("13912345678", "token");
		assertNotNull(token);
		// The same token on both sides means the automatic login made a new session the server
		// knows about.
		assertEquals(token, AppData.getInstance().user.token);

		// the service the main screen started checks the session when its timer fires
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records started services, so the test builds and creates
		// BackgroundService itself from the recorded intent.
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, started).create();
		// Reading mTask by reflection and running it directly avoids waiting for the real timer.
		TimerTask check = ReflectionHelpers.getField(service.get(), "mTask");
		check.run();
		AppRun.idle();
		assertEquals("小红", AccountRun.text(main, R.id.user_name));
		// Ending the session from outside the app makes the server forget the token while AppData
		// still holds it, so the next check is the one that must notice.
		CallWebServiceLoginOut.ResponseOutLogin("13912345678", token);
		check.run();
		AppRun.idle();
		assertNull(AppData.getInstance().user);
		assertEquals("未登录", AccountRun.text(main, R.id.user_name));
		service.destroy();
	}
}
