/*
 * Tests registration started from the login dialog, against the AccountRun server. In the first
 * test a new number is checked by SMS: the confirm dialog sends a code that
 * AccountRun.smsComesBack delivers back. The step then finishes with a six-digit password, a
 * default question, an avatar, saved login info and a logged-in header. The second test registers
 * the number beforehand. It checks that the registration call refuses it, then that the screens
 * lead to password reset without touching the password or the question.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.common.LoginDlg;
import cn.miritix.host.AppRun;

/** One-key registration from the login dialog. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {

	@Before
	public void setUp() throws Exception {
		AccountRun.start();
	}

	@After
	public void tearDown() {
		AccountRun.stop();
	}

	@Test
	public void oneKeyRegistrationChecksNumberBySmsRegistersAndLogsIn() {
		MainActivity main = AppRun.startMain().get();
		LoginDlg dlg = AccountRun.openLogin(main);
		dlg.findViewById(R.id.text_register).performClick();
		RegisterStep reg = AccountRun.next(main, RegisterStep.class).get();
		reg.findViewById(R.id.btn_next).performClick();
		AccountRun.type(reg, R.id.register_number, "13611112222");
		reg.findViewById(R.id.btn_checking_number).performClick();
		// the confirmation sends the code to the phone's own number; the network brings it back
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		AccountRun.smsComesBack();
		// The step finishes once registration and login are done, so the assertions below run only
		// after that.
		AppRun.waitFor(reg::isFinishing);

		String pwd = AccountRun.member("13611112222", "pwd");
		// The new account's password is exactly six digits, matching the regex.
		assertTrue(pwd.matches("[0-9]{6}"));
		Map<Integer, String[]> questions = AccountRun.member("13611112222", "questions");
		// The default question and its answer are both the phone number.
		assertArrayEquals(new String[] {"13611112222", "13611112222"}, questions.values().iterator().next());
		assertTrue(AccountRun.<String>member("13611112222", "pic").length() > 0);
		// The generated password is saved in the third place, next to the number.
		assertEquals("1,13611112222," + pwd + ",1", String.join(",", AppConfig.getInstance().getUserInfo(main)));
		assertEquals(AccountRun.member("13611112222", "token"), AppData.getInstance().user.token);
		assertEquals("13611112222", AccountRun.text(main, R.id.user_name));
		assertEquals(main.getString(R.string.user_status_online), AccountRun.text(main, R.id.user_status));
	}

	@Test
	public void registeredNumberLeadsToPasswordResetAndServerRefusalIsTold() {
		AccountRun.register("13611112222", "secret3", "小刚", "");
		// The question and answer end in "]", while the reset screen and the server record below
		// show them without it.
		cn.miritix.app.pimsky.contacts.pi.sao.UserWebService.applySecurityProblem("13611112222", "宠物的名字?]", "小黄狗狗]");
		// the server's refusal comes back as its message, and the question is left alone (asked
		// first: the screens' own calls renew the audit code)
		cn.miritix.app.pimsky.contacts.biz.bo.User again = new cn.miritix.app.pimsky.contacts.biz.bo.User();
		again.phone = "13611112222";
		again.pwd = "other1";
		again.bt = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		// The audit code is fetched straight from the web service and reduced to its digits by
		// AccountRun.digits before it is passed on.
		String code = AccountRun.digits(cn.miritix.app.pimsky.contacts.pi.sao.CallWebServicegetAuditCode.GetAuditCode("13611112222"));
		android.os.Message msg = cn.miritix.app.pimsky.contacts.view.controller.UserController.registerWithAuthCode(again, "问题?", "答案答案答案", code);
		// The refusal comes back in the Message, with codes in arg1 and arg2 and the server's text
		// in obj.
		assertEquals(-5, msg.arg1);
		assertEquals(-100, msg.arg2);
		assertEquals("手机号码已经注册，不能再注册!", msg.obj);

		MainActivity main = AppRun.startMain().get();
		AccountRun.openLogin(main).findViewById(R.id.text_register).performClick();
		RegisterStep reg = AccountRun.next(main, RegisterStep.class).get();
		reg.findViewById(R.id.btn_next).performClick();
		AccountRun.type(reg, R.id.register_number, "13611112222");
		reg.findViewById(R.id.btn_checking_number).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		AccountRun.smsComesBack();
		// For a registered number the step does not finish; it shows the reset link, and the wait
		// ends when that link is visible.
		AppRun.waitFor(() -> reg.findViewById(R.id.text_reset_pwd).getVisibility() == android.view.View.VISIBLE);
		assertEquals("该号码已注册被过,请点击以下\"找回密码\"", AccountRun.text(reg, R.id.text_checking_status));
		reg.findViewById(R.id.text_reset_pwd).performClick();
		ResetPasswordActivity reset = AccountRun.next(reg, ResetPasswordActivity.class).get();
		AppRun.waitFor(() -> "宠物的名字?".equals(AccountRun.text(reset, R.id.user_problem)));
		// The password set at registration is unchanged.
		assertEquals("secret3", AccountRun.member("13611112222", "pwd"));

		Map<Integer, String[]> questions = AccountRun.member("13611112222", "questions");
		// The question and answer stay as applied, with the trailing "]" removed.
		assertArrayEquals(new String[] {"宠物的名字?", "小黄狗狗"}, questions.values().iterator().next());
	}
}
