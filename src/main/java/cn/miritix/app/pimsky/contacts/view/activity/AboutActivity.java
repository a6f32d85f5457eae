package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.component.ExitApplication;

/**
 * Shows the about page. It registers with ExitApplication on create and removes itself on
 * destroy.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ExitApplication.getInstance().removeActivity(this);
	}
}
