/*
 * Shows the help text from PimskyController.getHelpText in a TextView with size-20 black text. It
 * shows any loading error as a toast and registers itself with ExitApplication while alive.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.component.ExitApplication;
import cn.miritix.utility.Tools;

public class HelpActivity extends Activity {

	private TextView mHelpTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		mHelpTextView = (TextView) findViewById(R.id.helptext);
		mHelpTextView.setTextSize(20);
		mHelpTextView.setTextColor(android.graphics.Color.BLACK);
		// A failure while loading is caught so the screen still opens, with the exception text
		// shown in a toast.
		try {
			setHelpText();
		} catch (Exception ex) {
			Tools.showToastMsg(this, ex.toString());
		}

		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ExitApplication.getInstance().removeActivity(this);
	}

	private void setHelpText() throws Exception {
		String helpStr = PimskyController.getHelpText(this);
		mHelpTextView.setText(helpStr);
	}
}
