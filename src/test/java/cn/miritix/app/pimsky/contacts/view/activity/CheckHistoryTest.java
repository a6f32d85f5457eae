package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceCheckInterImp;
import cn.miritix.host.AppRun;

/** Job 4: my check-in history, the launcher entry CheckInfoActivity. */
@RunWith(RobolectricTestRunner.class)
public class CheckHistoryTest {

	static final String ME = LocationMapTest.ME;

	@Before
	public void setUp() throws Exception {
		AppRun.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LocationRun.startServer();
		LocationRun.register(ME);
	}

	@After
	public void tearDown() {
		LocationRun.stopServer();
	}

	@Test
	public void listDeleteAndViewOnMap() {
		LocationRun.login(ME);
		AppData app = AppData.getInstance();
		LocationRun.checkIn(ME, app.user.token, "第一次", "保密", 22.5, 114.0);
		LocationRun.checkIn(ME, app.user.token, "第二次", "所有人可见", 22.6, 114.1);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		CheckInfoActivity history = Robolectric.buildActivity(CheckInfoActivity.class, launch).setup().get();
		ListView list = history.findViewById(R.id.lately_contacts_list);
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("留言：第二次", ((TextView) first.findViewById(R.id.txt_sms_body)).getText().toString());

		// Deleting the newest leaves the first one, on the server and in the list.
		first.findViewById(R.id.check_del).performClick();
		assertEquals(2, list.getAdapter().getCount());
		String left = new CallWebServiceCheckInterImp().responseGetSignateInfoInDays(ME, app.user.token,
				-1, "1", "0", "9");
		assertEquals(1, left.split("]").length);
		assertEquals("第一次", left.split(";")[3]);

		// "On the map" hands its position back to the caller.
		list.getAdapter().getView(0, null, list).findViewById(R.id.vmap).performClick();
		assertEquals(1, shadowOf(history).getResultCode());
		assertEquals(22.5, Double.parseDouble(shadowOf(history).getResultIntent().getStringExtra("latitude")), 0.001);
		assertEquals(true, history.isFinishing());
	}
}
