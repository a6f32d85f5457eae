/*
 * Tests batch jobs on contacts, on a fresh app where the group "同事" holds the contacts 张三 and 李四.
 * The first test drives the group node's context menu items, picked by their offset from
 * Menu.FIRST. The second checks contacts in the multi-choice lists of the contacts tab and of a
 * group's members, and picks entries from the batch dialog. The last two cover automatic levels
 * and the batch edit form. heldBatch blocks the shared thread pool so the running batch's
 * notification can be counted, and batch waits for the previous job to end before it selects rows.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.component.Toolbar;
import cn.miritix.host.AppRun;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

/** Batch work on a tree node's contacts or on chosen contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactBatchJobsTest {

	/**
	 * Row ids of the two contacts and of their group, set in setUp and used to read their data
	 * back.
	 */
	private long zhang;
	private long li;
	private long groupId;

	@Before
	public void setUp() {
		AppRun.reset();
		groupId = ContactRun.addGroup("同事");
		zhang = AppRun.addContact("张三", "13800138000");
		li = AppRun.addContact("李四", "13810011234");
		ContactRun.addData(zhang, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, groupId);
		ContactRun.addData(li, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, groupId);
	}

	/**
	 * Chooses the node's menu item while the app's two worker threads are held, so that the
	 * batch's progress notification can be seen before its work ends; then lets the work run.
	 */
	private static void heldBatch(ContactsActivity tab, String node, int id, boolean sure) throws Exception {
		// Two tasks must both be running before the menu item is chosen; one release lets both go.
		CountDownLatch running = new CountDownLatch(2);
		CountDownLatch release = new CountDownLatch(1);
		for (int i = 0; i < 2; i++) {
			ThreadPoolMgr.getInstance().execute(() -> {
				running.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			});
		}
		// Returns only once both blocking tasks are running, so the batch queued afterwards cannot
		// start before the count is taken.
		running.await();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			ContactRun.contextItem(tab, node, id);
			if (sure) {
				ContactRun.sure();
			}
			// While the work is held, exactly one notification is showing.
			assertEquals(1, shadowOf(manager).size());
		} finally {
			// The release is in finally so that a failed assertion does not leave the shared
			// pool's threads blocked for later tests.
			release.countDown();
		}
		// The notification goes away once the released batch has finished.
		AppRun.waitFor(() -> shadowOf(manager).size() == 0);
	}

	@Test
	public void nodeMenuBatchesNicknamesCityStarsRenamesOrdersAndDeletes() throws Exception {
		MainActivity main = AppRun.startMain().get();
		ContactsActivity tab = ContactRun.contactsTab(main);
		ListView list = (ListView) tab.findViewById(R.id.listview);

		// Offset 13 sets nicknames; the group's two members must each end up with one nickname.
		ContactRun.contextItem(tab, "同事", Menu.FIRST + 13);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		AppRun.idle();
		AppRun.waitFor(() -> ContactRun.data(zhang, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME).size() == 1
				&& ContactRun.data(li, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME).size() == 1);

		// Offset 15 asks for confirmation and sets the city, which for 张三 becomes "北京".
		heldBatch(tab, "同事", Menu.FIRST + 15, true);
		AppRun.waitFor(() -> ContactRun.data(li, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.CITY).size() == 1);
		assertEquals(List.of("北京"), ContactRun.data(zhang, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.CITY));

		// Offset 17 stars the members without confirmation, and offset 18 unstars them again.
		heldBatch(tab, "同事", Menu.FIRST + 17, false);
		AppRun.waitFor(() -> "1".equals(ContactRun.contactColumn(zhang, Contacts.STARRED))
				&& "1".equals(ContactRun.contactColumn(li, Contacts.STARRED)));
		ContactRun.contextItem(tab, "同事", Menu.FIRST + 18);
		AppRun.waitFor(() -> "0".equals(ContactRun.contactColumn(zhang, Contacts.STARRED))
				&& "0".equals(ContactRun.contactColumn(li, Contacts.STARRED)));

		ContactRun.contextItem(tab, "同事", Menu.FIRST + 20);
		Intent sms = ContactRun.started(main);
		// Offset 20 opens a screen with the chosen ids; they are sorted because their order is not
		// fixed.
		long[] ids = sms.getLongArrayExtra("sel_contact_id");
		Arrays.sort(ids);
		assertTrue(Arrays.equals(new long[] { zhang, li }, ids));

		// tree order: add the company level under the group level
		ContactRun.contextItem(tab, "同事", Menu.FIRST + 21);
		android.app.Dialog order = ShadowDialog.getLatestDialog();
		ListView all = (ListView) order.findViewById(R.id.all_category_list);
		all.performItemClick(all.getAdapter().getView(1, null, all), 1, 1);
		order.findViewById(R.id.move_right).performClick();
		order.findViewById(R.id.btn_sure).performClick();
		AppRun.idle();
		// After moving list entry 1 across, the tree order is saved as "0,1," with a trailing
		// comma.
		assertEquals("0,1,", RuntimeEnvironment.getApplication()
				.getSharedPreferences("config", Context.MODE_PRIVATE).getString("groupby", null));

		ContactRun.contextItem(tab, "同事", Menu.FIRST + 10);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.edittext)).setText("老同事");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The rename is finished once both the group table and the tree's rows show the new name.
		AppRun.waitFor(() -> ContactRun.hasGroup("老同事") && ContactRun.hasRow(list, "老同事"));
		assertFalse(ContactRun.hasGroup("同事"));

		// The node now has its new name, so the delete (offset 19) is chosen on "老同事".
		heldBatch(tab, "老同事", Menu.FIRST + 19, true);
		AppRun.waitFor(() -> ContactRun.contactIds("张三").isEmpty() && ContactRun.contactIds("李四").isEmpty());
		AppRun.waitFor(() -> !ContactRun.hasRow(list, "张三"));
	}

	/** Checks the rows titled so (those not yet checked) in the multi-choice list under root. */
	private static void select(View root, String... names) {
		// Clicks only rows that are not yet checked, so calling it again on a checked contact
		// leaves it checked.
		ListView list = (ListView) root.findViewById(R.id.listview);
		for (String name : names) {
			int pos = ContactRun.find(list, name);
			if (!ContactRun.rows(list).get(pos).isCheck) {
				list.performItemClick(null, pos, pos);
			}
		}
		AppRun.idle();
	}

	/** Opens the batch choices for the checked contacts under root and picks one. */
	private static void batch(View root, String[] names, int choice) {
		// the previous batch has ended and the lists are sorted again
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until no batch notification is left and sorting has ended, so the new selection is
		// not made on a list that is about to be rebuilt.
		AppRun.waitFor(() -> shadowOf(manager).size() == 0 && !AppData.getInstance().mIsSorting);
		select(root, names);
		root.findViewById(R.id.btn_mul_option).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		AppRun.idle();
	}

	/**
	 * Batch dialog entries used here: 4 stars, 5 unstars, 2 sets the city after confirmation, 0
	 * sets nicknames and 6 deletes after confirmation; 王五 is never chosen and must stay untouched.
	 */
	@Test
	public void chosenContactsOnTheContactsTabAndInAGroupGetTheBatchActions() throws Exception {
		long wang = AppRun.addContact("王五", "13611112222");
		MainActivity main = AppRun.startMain().get();
		ContactsActivity tab = ContactRun.contactsTab(main);
		View root = tab.getWindow().getDecorView();
		String[] two = { "张三", "李四" };
		ContactRun.tap((Toolbar) tab.findViewById(R.id.toolbar_main), 2);

		batch(root, two, 4);
		AppRun.waitFor(() -> "1".equals(ContactRun.contactColumn(zhang, Contacts.STARRED))
				&& "1".equals(ContactRun.contactColumn(li, Contacts.STARRED)));
		assertEquals("0", ContactRun.contactColumn(wang, Contacts.STARRED));
		batch(root, two, 5);
		AppRun.waitFor(() -> "0".equals(ContactRun.contactColumn(zhang, Contacts.STARRED)));
		batch(root, two, 2);
		ContactRun.sure();
		AppRun.waitFor(() -> ContactRun.data(li, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.CITY).size() == 1);
		assertEquals(List.of(), ContactRun.data(wang, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.CITY));
		// Waits for the city job to finish before the nickname batch starts.
		AppRun.waitFor(AppRun::jobsDone);
		batch(root, two, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		AppRun.waitFor(() -> ContactRun.data(li, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME).size() == 1);
		assertEquals(List.of(), ContactRun.data(wang, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME));

		// in a group: the category tab's group shows its members with the same batch choices
		CategoryActivity cat = ContactRun.categoryTab(main);
		android.widget.ExpandableListAdapter circles = ContactRun.circles(cat);
		AppRun.waitFor(() -> ContactRun.groupCell(circles, groupId) != null);
		// Context item 103 on the group's cell opens its members with the same batch list.
		cat.onContextItemSelected(ContactRun.groupItem(cat, ContactRun.groupCell(circles, groupId), 103));
		AppRun.idle();
		View members = cat.getWindow().getDecorView();
		ContactRun.tap((Toolbar) members.findViewById(R.id.toolbar_main), 1);
		batch(members, new String[] { "李四" }, 4);
		AppRun.waitFor(() -> "1".equals(ContactRun.contactColumn(li, Contacts.STARRED)));
		// Only 李四 was chosen in the group, and 张三 stays unstarred from the earlier unstar batch.
		assertEquals("0", ContactRun.contactColumn(zhang, Contacts.STARRED));

		// delete on the contacts tab: the chosen go, the other stays
		batch(root, two, 6);
		ContactRun.sure();
		AppRun.waitFor(() -> ContactRun.contactIds("张三").isEmpty() && ContactRun.contactIds("李四").isEmpty());
		assertEquals(List.of(wang), ContactRun.contactIds("王五"));
	}

	@Test
	public void autoLevelSavesThresholdsAndSetsPeopleLevel() throws Exception {
		MainActivity main = AppRun.startMain().get();
		ContactsActivity tab = ContactRun.contactsTab(main);
		ContactRun.tap((Toolbar) tab.findViewById(R.id.toolbar_main), 2);
		// Choice 1 opens the level screen for 张三 alone.
		batch(tab.getWindow().getDecorView(), new String[] { "张三" }, 1);
		LevelActivity level = ContactRun.next(tab);
		level.findViewById(R.id.btn_sure).performClick();
		AppRun.waitFor(() -> ContactRun.people(zhang, "level") != null);
		String saved = RuntimeEnvironment.getApplication()
				.getSharedPreferences("config", Context.MODE_PRIVATE).getString("level_arrays", null);
		String[] borders = saved.split(",");
		// Nine thresholds are saved as comma-separated numbers.
		assertEquals(9, borders.length);
		int expected = 0;
		// The expected level is the 1-based position of the first threshold at or below 0; for
		// "5,3,0,…" the loop stops at i = 2 and expects level 3, and if none qualifies expected
		// stays 0.
		for (int i = 0; i < 9 && expected == 0; i++) {
			if (0 >= Integer.parseInt(borders[i])) {
				expected = i + 1;
			}
		}
		assertEquals(String.valueOf(expected), ContactRun.people(zhang, "level"));
		// 李四 was not chosen, so no level is written for him.
		assertEquals(null, ContactRun.people(li, "level"));
		assertTrue(level.isFinishing());
	}

	@Test
	public void batchEditWritesBusinessFieldsOfTheChosen() throws Exception {
		MainActivity main = AppRun.startMain().get();
		ContactsActivity tab = ContactRun.contactsTab(main);
		ContactRun.tap((Toolbar) tab.findViewById(R.id.toolbar_main), 2);
		batch(tab.getWindow().getDecorView(), new String[] { "张三", "李四" }, 3);
		BatchActivity edit = ContactRun.next(tab);
		// an untouched form has nothing to apply: no prompt
		android.app.Dialog list = ShadowDialog.getLatestDialog();
		edit.findViewById(R.id.contact_save_btn).performClick();
		assertSame(list, ShadowDialog.getLatestDialog());
		ContactRun.type(edit, R.id.contact_school, "北大");
		ContactRun.type(edit, R.id.contact_workcity, "上海");
		ContactRun.type(edit, R.id.contact_company_website, "www.work.example");
		edit.findViewById(R.id.contact_save_btn).performClick();
		// The update button in the confirmation starts the write for both chosen contacts.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_update).performClick();
		// the batch's notification ends when every chosen contact is written
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		AppRun.waitFor(() -> shadowOf(manager).size() == 0 && "北大".equals(ContactRun.people(zhang, "school")));
		assertEquals("北大", ContactRun.people(li, "school"));
		assertEquals(List.of("上海"), ContactRun.data(li, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.CITY));
		// The work city is written as a postal row whose street is an empty string, not a row
		// without a street.
		assertEquals(List.of(""), ContactRun.data(li, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET));
		assertEquals(List.of("www.work.example"), ContactRun.data(zhang, Website.CONTENT_ITEM_TYPE, Website.URL));
	}
}
