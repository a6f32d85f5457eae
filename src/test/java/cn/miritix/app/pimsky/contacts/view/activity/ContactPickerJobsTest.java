/*
 * Checks that the pickers return what was chosen. The contact picker returns the chosen contact
 * ids. The info picker, opened with one action per source, returns the chosen row's text under
 * sel_items. Each picker is built directly with Robolectric from an intent, and its result code
 * and result intent are read from the shadow once it finishes.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CallLog;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.host.AppRun;

/** The contact and record pickers return what was chosen. */
@RunWith(RobolectricTestRunner.class)
public class ContactPickerJobsTest {

	@Before
	public void setUp() {
		AppRun.reset();
	}

	/** Opens the info picker as the black and white lists do, chooses its first row, confirms. */
	private static Intent pickFirst(MainActivity main, String action) {
		// The action selects the source the picker lists; the title extra is added the same way
		// the black and white lists add it.
		Intent intent = new Intent(main, SelectInfoActivity.class).setAction(action).putExtra("title", "选择");
		SelectInfoActivity pick = Robolectric.buildActivity(SelectInfoActivity.class, intent).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.listview);
		// Rows load after setup, so the wait comes before any row is chosen.
		AppRun.waitFor(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		pick.findViewById(R.id.btn_yes).performClick();
		assertTrue(pick.isFinishing());
		// The picker answers with its own result code, not RESULT_OK.
		assertEquals(SelectInfoActivity.SELECT_RESULT, shadowOf((Activity) pick).getResultCode());
		return shadowOf((Activity) pick).getResultIntent();
	}

	@Test
	public void pickersReturnTheChosenContactsMessagesAndCalls() throws Exception {
		long zhang = AppRun.addContact("张三", "13800138000");
		AppRun.addContact("李四", "13912345678");
		// The single message and the single call come from numbers that no contact has, and each
		// becomes the first row of its picker.
		AppRun.addSms("13700000001", "明天见", 1, System.currentTimeMillis());
		AppRun.addCall("13700000002", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis());
		MainActivity main = AppRun.startMain().get();

		SelectContactActivity contacts = Robolectric.buildActivity(SelectContactActivity.class,
				new Intent(main, SelectContactActivity.class)).setup().get();
		ContactRun.clickRow(contacts, "张三");
		contacts.findViewById(R.id.btn_sure).performClick();
		assertEquals(SelectContactActivity.SELECT_CONTACT, shadowOf((Activity) contacts).getResultCode());
		// The chosen ids come back as a long array; exactly one, the first contact's, is expected.
		long[] ids = shadowOf((Activity) contacts).getResultIntent().getLongArrayExtra("sel_contact_id");
		assertEquals(1, ids.length);
		assertEquals(zhang, ids[0]);

		assertTrue(pickFirst(main, SelectInfoActivity.ACTION_PICK_MMS).getStringExtra("sel_items").contains("13700000001"));
		assertTrue(pickFirst(main, SelectInfoActivity.ACTION_PICK_CALLLOGS).getStringExtra("sel_items").contains("13700000002"));
		String contact = pickFirst(main, SelectInfoActivity.ACTION_PICK_CONTACTS).getStringExtra("sel_items");
		// With two contacts, the test does not fix which comes first, so either number passes; the
		// failure message shows the returned text.
		assertTrue(contact, contact.contains("13800138000") || contact.contains("13912345678"));
	}
}
