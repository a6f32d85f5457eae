/*
 * Changes the password and the security question against the AccountRun server. After a login
 * whose password appears inside the member's number, a tip dialog's positive button opens the
 * change-password dialog. The password is changed there, then twice from the profile screen (first
 * with a wrong old password), and finally a preset security question is chosen and answered. Each
 * step is checked on the server record through AccountRun.member and, for the first change, also
 * on the logged-in User.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import java.util.Map;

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
import cn.miritix.app.pimsky.contacts.common.ResetSecurityProblemDlg;
import cn.miritix.host.AppRun;

/** Changing the password (from the tip and from the profile) and the security question. */
@RunWith(RobolectricTestRunner.class)
public class AccountPasswordTest {

	@Before
	public void setUp() throws Exception {
		AccountRun.start();
	}

	@After
	public void tearDown() {
		AccountRun.stop();
	}

	/**
	 * Fills the old password and the new one twice with the same value, submits, and waits until a
	 * toast appears, so the caller reads the result of this submission only.
	 */
	private static void changePassword(Dialog dlg, String old, String pwd) {
		AccountRun.type(dlg, R.id.old_pwd, old);
		AccountRun.type(dlg, R.id.new_pwd, pwd);
		AccountRun.type(dlg, R.id.rnew_pwd, pwd);
		// Without this reset, the previous step's toast would satisfy the wait at once and its
		// text would be asserted instead.
		ShadowToast.reset();
		dlg.findViewById(R.id.pwdmodefy_sure).performClick();
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void passwordChangedFromTipAndProfileAndQuestionSet() {
		AccountRun.register("13700001234", "01234", "阿强", "");
		MainActivity main = AppRun.startMain().get();
		AccountRun.login(main, "13700001234", "01234");

		// the name holds the password: the tip offers the change
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("为了您的信息安全，请修改登录密码", shadowOf(tip).getMessage());
		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the click's work run so the password dialog exists before getLatestDialog reads it.
		AppRun.idle();
		Dialog pwd = ShadowDialog.getLatestDialog();
		assertEquals("13700001234", ((TextView) pwd.findViewById(R.id.modify_name)).getText().toString());
		changePassword(pwd, "01234", "abc123");
		assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("abc123", AccountRun.member("13700001234", "pwd"));
		assertEquals("abc123", AppData.getInstance().user.pwd);

		// from the profile: a wrong old password stays on the phone, the right one changes it
		MyInfoUpdataActivity profile = AccountRun.openProfile(main);
		profile.findViewById(R.id.alert_pwd).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		// The password is already abc123, so 01234 is refused; the same dialog is then reused for
		// the second try.
		changePassword(again, "01234", "xyz789");
		assertEquals("旧密码错误!", ShadowToast.getTextOfLatestToast());
		changePassword(again, "abc123", "xyz789");
		assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("xyz789", AccountRun.member("13700001234", "pwd"));

		// the security question: a preset one chosen, with its answer
		profile.findViewById(R.id.alert_security).performClick();
		ResetSecurityProblemDlg security = (ResetSecurityProblemDlg) ShadowDialog.getLatestDialog();
		assertEquals("13700001234", security.editUserName.getText().toString());
		security.findViewById(R.id.user_problem).performClick();
		// Item 2 of the question list is the preset question asserted on the server record below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		AccountRun.type(security, R.id.user_answer, "北京市海淀");
		ShadowToast.reset();
		security.findViewById(R.id.btn_save).performClick();
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("修改密码保护成功!", ShadowToast.getTextOfLatestToast());
		Map<Integer, String[]> questions = AccountRun.member("13700001234", "questions");
		// The first entry of the server's question map holds the question and its answer.
		assertArrayEquals(new String[] {"您的出生地是？", "北京市海淀"}, questions.values().iterator().next());
	}
}
