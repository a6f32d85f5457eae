package cn.miritix.host;

import static org.junit.Assert.assertEquals;

import android.provider.CallLog;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.view.activity.MainActivity;
import cn.miritix.stubs.server.SoapServer;

/**
 * The start command (README): starts the stand-in server and points the app at it, opens
 * MainActivity, the launcher, on stand-in stores holding a few contacts, calls and messages, and
 * leaves the screen in target/start/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

	@Test
	public void start() throws Exception {
		SoapServer server = SoapServer.start(0);
		System.setProperty("pimsky.server", server.getUrl());
		AppRun.reset();
		long now = System.currentTimeMillis();
		AppRun.addContact("张三", "13800138000");
		AppRun.addContact("李四", "13912345678");
		AppRun.addContact("王五", "13611112222");
		AppRun.addCall("13800138000", CallLog.Calls.INCOMING_TYPE, now - 3600000);
		AppRun.addSms("13912345678", "明天上午十点开会", 1, now - 7200000);

		MainActivity main = AppRun.startMain().get();

		assertEquals(6, main.getTabHost().getTabWidget().getTabCount());
		// the contacts' group opened, as a tap on it does
		((ListView) main.getActivity(MainActivity.TAB_ALL_STR).findViewById(R.id.listview))
				.performItemClick(null, 0, 0);
		AppRun.idle();
		AppRun.snapshot(main, new File("target/start/main.png"));
		server.stop();
	}
}
