package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.IOException;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.User;
import cn.miritix.app.pimsky.contacts.common.LoginDlg;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceLoginIn;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServicegetAuditCode;
import cn.miritix.app.pimsky.contacts.pi.sao.UserWebService;
import cn.miritix.host.AppRun;
import cn.miritix.stubs.server.SoapServer;

/**
 * What the account and friend tests share: the stand-in server the app is pointed at, members
 * put into it as other phones would, a look into its store, the SMS that comes back to the phone,
 * and the login through MainActivity's header.
 */
class AccountRun {

	static SoapServer server;

	static void start() throws IOException {
		server = SoapServer.start(0);
		System.setProperty("pimsky.server", server.getUrl());
		AppRun.reset();
	}

	static void stop() {
		server.stop();
		AppRun.noServer();
	}

	/** Registers a member from another phone through the app's SOAP client; pic is hex or "". */
	static void register(String phone, String pwd, String nickname, String pic) {
		User user = new User();
		user.phone = phone;
		user.pwd = pwd;
		user.nickname = nickname;
		user.email = "";
		user.sex = "1";
		String code = digits(CallWebServicegetAuditCode.GetAuditCode(phone));
		assertEquals("0", UserWebService.register(user, pic, code).split(";")[1]);
	}

	/** Logs a member on from another phone; returns the token. */
	static String logon(String phone, String pwd) {
		String code = digits(CallWebServicegetAuditCode.GetAuditCode(phone));
		return CallWebServiceLoginIn.logon(phone, pwd, code, "1", "1").split(";")[0];
	}

	/** "1,2,3,4;0" gives "1234". */
	static String digits(String auditCode) {
		return auditCode.split(";")[0].replace(",", "");
	}

	/** A field of the server's member, e.g. "pwd", "nickname", "friends"; null for no member. */
	static <T> T member(String phone, String field) {
		Map<String, Object> members = ReflectionHelpers.getField(server, "members");
		Object m = members.get(phone);
		return m == null ? null : ReflectionHelpers.<T>getField(m, field);
	}

	static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Opens the login dialog from the header's status, as a user logged out does. */
	static LoginDlg openLogin(MainActivity main) {
		main.findViewById(R.id.user_status).performClick();
		return (LoginDlg) ShadowDialog.getLatestDialog();
	}

	/**
	 * Fills the login dialog, fetches the captcha by touching it, reads its digits (the dialog's
	 * code, the one the server gave) into the code field and presses login.
	 */
	static void submitLogin(final LoginDlg dlg, String name, String pwd, boolean remember, boolean auto) {
		type(dlg, R.id.login_et_name, name);
		type(dlg, R.id.login_et_password, pwd);
		((CheckBox) dlg.findViewById(R.id.login_et_ck)).setChecked(remember);
		((CheckBox) dlg.findViewById(R.id.autologn_et_ck)).setChecked(auto);
		ReflectionHelpers.setField(dlg, "codeStr", "");
		dlg.findViewById(R.id.login_iv_code).performClick();
		AppRun.waitFor(() -> !"".equals(ReflectionHelpers.getField(dlg, "codeStr")));
		type(dlg, R.id.login_et_code, ReflectionHelpers.<String>getField(dlg, "codeStr"));
		dlg.findViewById(R.id.login_bt_login).performClick();
	}

	/** Logs in through the header and waits until the dialog closes on success. */
	static void login(MainActivity main, String name, String pwd) {
		LoginDlg dlg = openLogin(main);
		submitLogin(dlg, name, pwd, false, false);
		AppRun.waitFor(() -> !dlg.isShowing());
	}

	/** My card, opened from the header's name. */
	static MasterActivity openCard(MainActivity main) {
		main.findViewById(R.id.user_name).performClick();
		return next(main, MasterActivity.class).get();
	}

	/** The card's fourth tab, the account's profile. */
	static MyInfoUpdataActivity openProfile(MainActivity main) {
		MasterActivity card = openCard(main);
		card.getTabHost().setCurrentTab(3);
		AppRun.idle();
		return (MyInfoUpdataActivity) card.getActivity(card.getString(R.string.pimsky));
	}

	/** Starts the activity that the given one asked for, as the system would. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/**
	 * The network's part of a self-addressed SMS check: the text last sent comes back to this
	 * phone from the number it went to, as the SMS_RECEIVED broadcast of a GSM deliver PDU.
	 */
	static void smsComesBack() {
		android.telephony.SmsManager sms = android.telephony.SmsManager.getDefault();
		org.robolectric.shadows.ShadowSmsManager.TextMultipartParams sent = shadowOf(sms)
				.getLastSentMultipartTextMessageParams();
		AppRun.receiveSms(sent.getDestinationAddress(), String.join("", sent.getParts()));
	}
}
