/*
 * Logs in through LoginDlg opened from the main screen's header, against the account server that
 * AccountRun starts before each test and stops after it. A member registered with a PNG avatar is
 * tried first with a wrong password, then with a wrong captcha code, then with the right details.
 * After each failure no user is set and the dialog stays open. After success the test checks the
 * User in AppData, the saved avatar file, the stored config and the header text.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.User;
import cn.miritix.app.pimsky.contacts.common.LoginDlg;
import cn.miritix.host.AppRun;
import cn.miritix.utility.ClientCommonUtils;

/** Logging in from the main screen's header. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

	@Before
	public void setUp() throws Exception {
		AccountRun.start();
	}

	@After
	public void tearDown() {
		AccountRun.stop();
	}

	@Test
	public void loginFromHeaderShowsCaptchaSavesMemberInfoAndShowsNickname() throws Exception {
		Bitmap face = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		face.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The avatar is a 20x20 red PNG turned into a comma-separated byte string; once decoded at
		// login it comes back as user.bt with width 20.
		AccountRun.register("13800138000", "secret1", "小明", ClientCommonUtils.convertBytes2Str(png.toByteArray(), ","));
		MainActivity main = AppRun.startMain().get();
		assertEquals("未登录", AccountRun.text(main, R.id.user_name));

		LoginDlg dlg = AccountRun.openLogin(main);
		assertTrue(dlg.isShowing());
		// a wrong password, then a wrong code: the code's messages, no user
		AccountRun.submitLogin(dlg, "13800138000", "wrong", false, false);
		AppRun.waitFor(() -> "密码错误,请重试".equals(ShadowToast.getTextOfLatestToast()));
		ImageView captcha = (ImageView) dlg.findViewById(R.id.login_iv_code);
		Bitmap drawn = ((BitmapDrawable) captcha.getDrawable()).getBitmap();
		// The captcha bitmap is 80 density-independent pixels wide; at density 1.5 that is
		// round(120) = 120 pixels.
		assertEquals(Math.round(80 * main.getResources().getDisplayMetrics().density), drawn.getWidth());
		AccountRun.type(dlg, R.id.login_et_password, "secret1");
		// The password is now right, so only this code, which does not match the captcha, causes
		// the failure.
		AccountRun.type(dlg, R.id.login_et_code, "99999");
		dlg.findViewById(R.id.login_bt_login).performClick();
		AppRun.waitFor(() -> "验证码错误请重试，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// Neither failed attempt sets a user.
		assertEquals(null, AppData.getInstance().user);
		assertTrue(dlg.isShowing());

		AccountRun.submitLogin(dlg, "13800138000", "secret1", true, false);
		AppRun.waitFor(() -> !dlg.isShowing());

		User user = AppData.getInstance().user;
		assertEquals("小明", user.nickname);
		assertEquals(AccountRun.member("13800138000", "token"), user.token);
		assertNotNull(user.bt);
		assertEquals(20, user.bt.getWidth());
		// The avatar is also written to this file.
		assertTrue(new java.io.File("sdcard/pimsky/location/me.jpg").length() > 0);
		assertEquals("100001", AppConfig.getInstance().getAppConfigString(main, "friendsky_number", ""));
		String[] saved = AppConfig.getInstance().getUserInfo(main);
		// getUserInfo gives four stored strings; the phone and password sit in the second and
		// third places.
		assertEquals("1,13800138000,secret1,0", String.join(",", saved));
		assertEquals("小明", AccountRun.text(main, R.id.user_name));
		assertEquals(main.getString(R.string.user_status_online), AccountRun.text(main, R.id.user_status));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}
}
