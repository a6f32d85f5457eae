/*
 * Tests the forgotten-password screen ResetPasswordActivity against the AccountRun server.
 * openReset registers a member with a security question and opens the reset screen from the login
 * dialog with the number already typed, keeping the main screen in a field so a test can log in
 * afterwards. Each flow checks the number by SMS first, then presses btn_get_problem again to
 * fetch the question, answers it, and sets a new password. The tests cover success, a number
 * without an account, a code that was not sent, and a wrong answer.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.common.LoginDlg;
import cn.miritix.app.pimsky.contacts.pi.sao.UserWebService;
import cn.miritix.host.AppRun;

/** A forgotten password reset through the SMS check and the security question. */
@RunWith(RobolectricTestRunner.class)
public class AccountResetPasswordTest {

	@Before
	public void setUp() throws Exception {
		AccountRun.start();
	}

	@After
	public void tearDown() {
		AccountRun.stop();
	}

	/**
	 * Set by openReset or by the test itself, and used to log in once the reset is done.
	 */
	private MainActivity main;

	/** 小明's account with its question, and the reset screen opened from the login dialog. */
	private ResetPasswordActivity openReset() {
		AccountRun.register("13800138000", "oldpass1", "小明", "");
		// The trailing "]" is absent from the question shown on the reset screen.
		UserWebService.applySecurityProblem("13800138000", "我的小学叫什么?]", "阳光小学校]");
		main = AppRun.startMain().get();
		LoginDlg dlg = AccountRun.openLogin(main);
		AccountRun.type(dlg, R.id.login_et_name, "13800138000");
		// The number typed here carries over: the reset screen fetches this member's question
		// without the number being typed again.
		dlg.findViewById(R.id.text_forgetpwd).performClick();
		return AccountRun.next(main, ResetPasswordActivity.class).get();
	}

	@Test
	public void forgottenPasswordIsResetAfterSmsCheckAndAnswer() {
		ResetPasswordActivity reset = openReset();

		// The first press starts the SMS check through a confirm dialog; once the check has
		// passed, the same button fetches the question.
		reset.findViewById(R.id.btn_get_problem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		AccountRun.smsComesBack();
		assertEquals("手机号码已经通过验证", AccountRun.text(reset, R.id.text_checking_status));
		reset.findViewById(R.id.btn_get_problem).performClick();
		AppRun.waitFor(() -> "我的小学叫什么?".equals(AccountRun.text(reset, R.id.user_problem)));
		AccountRun.type(reset, R.id.user_answer, "阳光小学校");
		reset.findViewById(R.id.btn_next).performClick();
		AppRun.waitFor(() -> "问题验证成功!".equals(ShadowToast.getTextOfLatestToast()));
		AccountRun.type(reset, R.id.user_pwd1, "newpass2");
		AccountRun.type(reset, R.id.user_pwd2, "newpass2");
		// The same btn_next now submits the two matching new passwords, and the screen finishes
		// after the change.
		reset.findViewById(R.id.btn_next).performClick();
		AppRun.waitFor(reset::isFinishing);
		assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass2", AccountRun.member("13800138000", "pwd"));

		AccountRun.login(main, "13800138000", "newpass2");
		assertEquals("小明", AccountRun.text(main, R.id.user_name));
	}

	@Test
	public void numberWithoutAccountIsToldSo() {
		main = AppRun.startMain().get();
		LoginDlg dlg = AccountRun.openLogin(main);
		AccountRun.type(dlg, R.id.login_et_name, "13900139000");
		dlg.findViewById(R.id.text_forgetpwd).performClick();
		ResetPasswordActivity reset = AccountRun.next(main, ResetPasswordActivity.class).get();
		reset.findViewById(R.id.btn_get_problem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		AccountRun.smsComesBack();
		// Cleared so the wait below stops on this lookup's toast only.
		ShadowToast.reset();
		reset.findViewById(R.id.btn_get_problem).performClick();
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户不存在!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongSmsCodeAndWrongAnswerStopTheReset() {
		ResetPasswordActivity reset = openReset();

		// a code that is not the one sent fails the check; the answer is not even asked
		reset.findViewById(R.id.btn_get_problem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		// A broadcast with the SMS reply's action and number but a code that was not sent.
		android.content.Intent forged = new android.content.Intent("cn.miritix.app.pimsky.contacts.check_phone_number");
		forged.putExtra("authCode", "x");
		forged.putExtra("number", "13800138000");
		reset.sendBroadcast(forged);
		AppRun.idle();
		assertEquals("手机号码验证失败!", AccountRun.text(reset, R.id.text_checking_status));
		reset.findViewById(R.id.btn_next).performClick();
		// Pressing next before the check has passed is refused with a toast, and no answer is
		// checked.
		assertEquals("请先验证手机号码是否为本地手机", ShadowToast.getTextOfLatestToast());

		// checked again; a wrong answer keeps the first step and the password
		reset.findViewById(R.id.btn_get_problem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		AccountRun.smsComesBack();
		reset.findViewById(R.id.btn_get_problem).performClick();
		AppRun.waitFor(() -> "我的小学叫什么?".equals(AccountRun.text(reset, R.id.user_problem)));
		AccountRun.type(reset, R.id.user_answer, "月亮小学校");
		reset.findViewById(R.id.btn_next).performClick();
		AppRun.waitFor(() -> "找回密码回答错误!".equals(ShadowToast.getTextOfLatestToast()));
		// After a wrong answer the flipper stays on its first page and the server password is
		// unchanged.
		assertEquals(0, ((android.widget.ViewFlipper) reset.findViewById(R.id.viewfilpper)).getDisplayedChild());
		assertEquals("oldpass1", AccountRun.member("13800138000", "pwd"));
	}
}
