package cn.miritix.app.pimsky.contacts.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;

import android.database.Cursor;
import android.net.Uri;

import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.User;
import cn.miritix.app.pimsky.contacts.common.LoginDlg;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServicegetAuditCode;
import cn.miritix.app.pimsky.contacts.pi.sao.UserWebService;
import cn.miritix.host.AppRun;

/** Steps of the backup tests: the sdcard, the main menu, rows, dialogs, waiting for batch jobs. */
class BackupUi {

	/** The sdcard as mounted; its root is Robolectric's external storage dir. */
	static File mountSdcard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return new File(Environment.getExternalStorageDirectory(), "Pimsky/backup");
	}

	/** Chooses a main menu item (the tab-0 menu ids) and starts the activity it asks for. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T menu(MainActivity main, int itemId) {
		main.onOptionsItemSelected(new RoboMenuItem(itemId));
		Intent intent = started(main);
		Class<T> cls;
		try {
			cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		T act = Robolectric.buildActivity(cls, intent).setup().get();
		AppRun.idle();
		return act;
	}

	/** The next activity the given one started (works for TabActivity too). */
	static Intent started(Activity act) {
		return ((ShadowActivity) Shadow.extract(act)).getNextStartedActivity();
	}

	/** Taps a row and picks an entry of the action list it opens. */
	static void row(Activity act, int rowId, int which) {
		act.findViewById(rowId).performClick();
		AppRun.idle();
		pick(which);
	}

	static void pick(int which) {
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).clickOnItem(which);
		AppRun.idle();
	}

	/** Presses the sure button of the latest PromptDialog. */
	static void sure() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btn_sure).performClick();
		AppRun.idle();
	}

	/** One column of all rows of a store, sorted. */
	static List<String> column(Uri uri, String column, String selection) {
		List<String> out = new ArrayList<>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
				new String[] { column }, selection, null, null)) {
			while (c.moveToNext())
				out.add(c.getString(0));
		}
		Collections.sort(out);
		return out;
	}

	/** Registers a member on the stand-in server through the app's SOAP client. */
	static void register(String phone, String pwd) {
		User user = new User();
		user.phone = phone;
		user.pwd = pwd;
		user.nickname = "小王";
		user.email = "";
		user.sex = "1";
		String code = CallWebServicegetAuditCode.GetAuditCode(phone).split(";")[0].replace(",", "");
		UserWebService.register(user, "", code);
	}

	/** Fills the login dialog (keeping name and password for auto-login), reads the code it fetched, logs in. */
	static void login(LoginDlg dlg, String name, String pwd) {
		((EditText) dlg.findViewById(R.id.login_et_name)).setText(name);
		((EditText) dlg.findViewById(R.id.login_et_password)).setText(pwd);
		((CheckBox) dlg.findViewById(R.id.login_et_ck)).setChecked(true);
		((CheckBox) dlg.findViewById(R.id.autologn_et_ck)).setChecked(true);
		ReflectionHelpers.setField(dlg, "codeStr", "");
		dlg.findViewById(R.id.login_iv_code).performClick();
		AppRun.waitFor(() -> !"".equals(ReflectionHelpers.getField(dlg, "codeStr")));
		((EditText) dlg.findViewById(R.id.login_et_code)).setText(ReflectionHelpers.<String>getField(dlg, "codeStr"));
		dlg.findViewById(R.id.login_bt_login).performClick();
		AppRun.waitFor(() -> AppData.getInstance().user != null && !dlg.isShowing());
	}

	/** Waits for a batch job, which sleeps between its steps (60 s at most). */
	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				AppRun.waitFor(condition);
				return;
			} catch (AssertionError e) {
				if (System.currentTimeMillis() > end)
					throw e;
			}
		}
	}
}
