/*
 * Opens a contact from the all-contacts tab and checks each job that its view screen and the
 * list's context menu perform, through the intents they start and the rows they change. Started
 * intents are read with ContactRun.started. startedBy first asks the tab and then MainActivity,
 * since a context item may start its activity from either. Store changes are read through
 * ContactRun's column and data readers and through the app database tables, with AppRun.idle or
 * waitFor draining posted work before each assert. Steps within a test depend on their order: the
 * deletes come last because the contact is gone afterwards.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;
import cn.miritix.component.Toolbar;
import cn.miritix.host.AppRun;

/** A contact opened from the all-contacts tab, and what its screen does. */
@RunWith(RobolectricTestRunner.class)
public class ContactViewJobsTest {

	@Before
	public void setUp() {
		AppRun.reset();
	}

	@Test
	public void viewContactCallsMessagesMailsStarsAndDeletes() throws Exception {
		long id = AppRun.addContact("张三", "13800138000");
		ContactRun.addData(id, Email.CONTENT_ITEM_TYPE, Email.TYPE, 0, Email.LABEL,
				RuntimeEnvironment.getApplication().getString(R.string.contact_myemail),
				Email.DATA, "zs@mail.example");
		ContactRun.addData(id, Website.CONTENT_ITEM_TYPE, Website.URL, "www.zs.example");
		MainActivity main = AppRun.startMain().get();
		ContactsActivity tab = ContactRun.contactsTab(main);
		ContactRun.clickRow(tab, "张三");
		ViewContactActivity view = ContactRun.next(tab);

		TabHost tabs = view.getTabHost();
		// The view screen hosts four tabs, and index 3 must be a CallLogInfoActivity. Tab 0 is
		// selected again before the button clicks that follow.
		assertEquals(4, tabs.getTabWidget().getTabCount());
		tabs.setCurrentTab(3);
		AppRun.idle();
		assertTrue(view.getCurrentActivity() instanceof CallLogInfoActivity);
		tabs.setCurrentTab(0);

		view.findViewById(R.id.contactPhone).performClick();
		Intent call = ContactRun.started(view);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800138000", call.getDataString());

		view.findViewById(R.id.contact_send_message).performClick();
		Intent sms = ContactRun.started(view);
		assertEquals(MsgActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals(id, sms.getLongArrayExtra("sel_contact_id")[0]);

		Toolbar toolbar = (Toolbar) view.findViewById(R.id.view_toolbar);
		// Toolbar button 2 starts MsgActivity with a body containing the number. Button 1, used at
		// the end, starts the delete.
		ContactRun.tap(toolbar, 2);
		Intent send = ContactRun.started(view);
		assertEquals(MsgActivity.class.getName(), send.getComponent().getClassName());
		assertTrue(send.getStringExtra("msg_content").contains("13800138000"));

		view.findViewById(R.id.contact_myemail).performClick();
		assertEquals("mailto:zs@mail.example", ContactRun.started(view).getDataString());
		view.findViewById(R.id.contact_company_website).performClick();
		assertEquals("http://www.zs.example", ContactRun.started(view).getDataString());

		// Starring is checked twice: in the provider's STARRED column, and on the contacts tab's
		// TreeElement row after idle. A second click returns the column to "0".
		view.findViewById(R.id.contact_starred).performClick();
		AppRun.idle();
		assertEquals("1", ContactRun.contactColumn(id, Contacts.STARRED));
		TreeElement row = ContactRun.rows(tab.findViewById(R.id.listview))
				.get(ContactRun.row(tab.findViewById(R.id.listview), "张三"));
		assertTrue(row.isStar);
		view.findViewById(R.id.contact_starred).performClick();
		AppRun.idle();
		assertEquals("0", ContactRun.contactColumn(id, Contacts.STARRED));

		ContactRun.tap(toolbar, 1);
		ContactRun.sure();
		// After the delete is confirmed, the _id column reads null, AppData no longer returns the
		// contact, and the view screen is finishing.
		assertNull(ContactRun.contactColumn(id, Contacts._ID));
		assertNull(AppData.getInstance().getContact(id));
		assertTrue(view.isFinishing());
	}

	@Test
	public void contextMenuCallsMessagesStarsNicknamesListsAndDeletes() throws Exception {
		long now = System.currentTimeMillis();
		long id = AppRun.addContact("张三", "13800138000", "13611112222");
		AppRun.addCall("13800138000", CallLog.Calls.INCOMING_TYPE, now - 60000);
		AppRun.addSms("13800138000", "你好", 1, now - 120000);
		AppRun.addContact("李四", "13912345678");
		MainActivity main = AppRun.startMain().get();
		ContactsActivity tab = ContactRun.contactsTab(main);
		ContactRun.clickRow(tab, "张三");
		ContactRun.clickRow(tab, "李四");
		// The two row clicks start activities. Consuming those intents here means each later
		// startedBy call returns only the intent of the context item just chosen.
		ContactRun.started(tab);
		ContactRun.started(main);
		ListView list = (ListView) tab.findViewById(R.id.listview);
		// A one-element array lets the anonymous observer count onChanged calls, because a local
		// captured by an inner class must be effectively final.
		int[] changes = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});

		ContactRun.contextItem(tab, "张三", 101);
		// Item 101 dials 13611112222, the contact's second number, not the first one.
		assertEquals("tel:13611112222", startedBy(tab, main).getDataString());
		ContactRun.contextItem(tab, "张三", Menu.FIRST + 1);
		assertEquals(id, startedBy(tab, main).getLongArrayExtra("sel_contact_id")[0]);
		ContactRun.contextItem(tab, "张三", Menu.FIRST + 2);
		Intent card = startedBy(tab, main);
		assertEquals(MasterActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(id, card.getLongArrayExtra("senders")[0]);
		ContactRun.contextItem(tab, "张三", Menu.FIRST + 3);
		assertTrue(startedBy(tab, main).getStringExtra("msg_content").contains("13611112222"));
		ContactRun.contextItem(tab, "张三", Menu.FIRST + 5);
		assertEquals(EditContactActivity.class.getName(), startedBy(tab, main).getComponent().getClassName());
		ContactRun.contextItem(tab, "张三", Menu.FIRST + 7);
		assertEquals("copy_contact", startedBy(tab, main).getAction());

		// star: the store, and the update_adapter broadcast refreshes the tab's list a second time
		ContactRun.contextItem(tab, "张三", Menu.FIRST + 4);
		assertEquals("1", ContactRun.contactColumn(id, Contacts.STARRED));
		// The count is exactly 2 here; an extra refresh or a missing broadcast would change it.
		assertEquals(2, changes[0]);

		ContactRun.contextItem(tab, "张三", Menu.FIRST + 9);
		AlertDialog nick = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) nick.findViewById(R.id.edittext)).setText("阿三");
		nick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals(List.of("阿三"), ContactRun.data(id, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME));

		ContactRun.contextItem(tab, "张三", Menu.FIRST + 12);
		ContactRun.sure();
		// Item Menu.FIRST + 12, once confirmed, stores only the first number, 13800138000, in
		// tb_whitelist.
		assertEquals(List.of("13800138000"), ContactRun.appDb("select address from tb_whitelist"));

		ContactRun.contextItem(tab, "张三", Menu.FIRST + 11);
		ContactRun.sure();
		// Item Menu.FIRST + 11 works in the background. The test waits for two tb_intercept_data
		// rows, matching the one seeded call and one SMS of 13800138000. It then expects both of
		// the contact's numbers in tb_blacklist in insert order, and an empty call log once the
		// progress dialog closes.
		AppRun.waitFor(() -> ContactRun.appDb("select address from tb_intercept_data").size() == 2);
		assertEquals(List.of("13800138000", "13611112222"), ContactRun.appDb("select address from tb_blacklist order by _id"));
		AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				CallLog.Calls.CONTENT_URI, null, null, null, null)) {
			assertEquals(0, c.getCount());
		}

		ContactRun.contextItem(tab, "李四", Menu.FIRST + 6);
		ContactRun.sure();
		// Item Menu.FIRST + 6, confirmed, leaves no provider ids for 李四 and no row for 李四 in the
		// list.
		assertEquals(List.of(), ContactRun.contactIds("李四"));
		assertFalse(ContactRun.hasRow(list, "李四"));
	}

	/**
	 * Returns the intent the tab started or, if the tab started none, the one MainActivity
	 * started.
	 */
	private static Intent startedBy(Activity tab, Activity main) {
		Intent intent = ContactRun.started(tab);
		return intent != null ? intent : ContactRun.started(main);
	}
}
