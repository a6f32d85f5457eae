/*
 * Edits the profile screen MyInfoUpdataActivity after login, saves it to the AccountRun server,
 * and reads it back. The nickname, email, signature, gender and avatar are changed and saved. The
 * server record and the main header are then checked. The user logs out through the status view's
 * confirm dialog and logs in again, and the profile screen must show the saved values.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.host.AppRun;

/** The profile edited on the card's account tab, read back after the next login. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {

	@Before
	public void setUp() throws Exception {
		AccountRun.start();
	}

	@After
	public void tearDown() {
		AccountRun.stop();
	}

	@Test
	public void profileSavedToServerAndReadBackAfterNextLogin() {
		AccountRun.register("13800138000", "secret1", "小明", "");
		MainActivity main = AppRun.startMain().get();
		AccountRun.login(main, "13800138000", "secret1");
		MyInfoUpdataActivity profile = AccountRun.openProfile(main);
		assertEquals("13800138000", AccountRun.text(profile, R.id.user_number));
		assertEquals("小明", AccountRun.text(profile, R.id.user_nickname));
		// A member registered without a gender opens with radio_man checked.
		assertTrue(((RadioButton) profile.findViewById(R.id.radio_man)).isChecked());

		AccountRun.type(profile, R.id.user_nickname, "小明同学");
		AccountRun.type(profile, R.id.user_email, "xm@example.com");
		AccountRun.type(profile, R.id.user_sign, "天天向上");
		((RadioButton) profile.findViewById(R.id.radio_waman)).setChecked(true);
		// the avatar: the picture menu's third choice puts the default picture
		profile.findViewById(R.id.user_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		profile.findViewById(R.id.btn_save).performClick();
		AppRun.waitFor(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("小明同学", AccountRun.member("13800138000", "nickname"));
		assertEquals("xm@example.com", AccountRun.member("13800138000", "email"));
		// Choosing radio_waman is stored as sex "2" on the server.
		assertEquals("2", AccountRun.member("13800138000", "sex"));
		assertEquals("天天向上", AccountRun.member("13800138000", "sign"));
		assertTrue(AccountRun.<String>member("13800138000", "pic").length() > 0);
		// The header shows the new nickname without a new login.
		assertEquals("小明同学", AccountRun.text(main, R.id.user_name));

		// log out, log in again: the server's profile comes back
		main.findViewById(R.id.user_status).performClick();
		// Confirms the logout; the wait below passes once AppData holds no user.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		AppRun.waitFor(() -> AppData.getInstance().user == null);
		AccountRun.login(main, "13800138000", "secret1");
		// After the new login the avatar bitmap is loaded again.
		assertNotNull(AppData.getInstance().user.bt);
		MyInfoUpdataActivity again = AccountRun.openProfile(main);
		assertEquals("小明同学", AccountRun.text(again, R.id.user_nickname));
		assertEquals("xm@example.com", AccountRun.text(again, R.id.user_email));
		assertEquals("天天向上", AccountRun.text(again, R.id.user_sign));
		assertTrue(((RadioButton) again.findViewById(R.id.radio_waman)).isChecked());
	}
}
