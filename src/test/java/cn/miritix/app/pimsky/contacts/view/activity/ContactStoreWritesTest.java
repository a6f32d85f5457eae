/*
 * Runs the contact and group screens under Robolectric and checks the rows they leave in the
 * contacts provider and in the app's own database. Each test resets the host and seeds data
 * through AppRun or ContactRun. It then drives the screen with clicks, context items and dialog
 * buttons, and waits for the background write before it asserts. The three cases are an edit on a
 * grouped list node, a member added to a starred group through the picker, and a group created and
 * then dissolved before the screen reloads.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.pi.dao.DBHelper;
import cn.miritix.host.AppRun;

/** What the contact and group jobs write to the stores: a batch school edit, starred members, a dissolved group. */
@RunWith(RobolectricTestRunner.class)
public class ContactStoreWritesTest {

	@Before
	public void setUp() {
		// Each test counts rows or reads the first list row, so the host's shared state is reset
		// before every test.
		AppRun.reset();
	}

	@Test
	public void batchSchoolEditWritesSchoolNotWorkCity() throws Exception {
		long id = AppRun.addContact("张三", "13800138000");
		// The "groupby" preference is committed before startMain, so the contacts tab reads it on
		// its first load. The title of row 0 is then the node the context item acts on.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
				.edit().putString("groupby", "4,").commit();
		MainActivity main = AppRun.startMain().get();
		ContactsActivity tab = ContactRun.contactsTab(main);
		ListView list = (ListView) tab.findViewById(R.id.listview);
		String node = ContactRun.rows(list).get(0).title;
		ContactRun.contextItem(tab, node, Menu.FIRST + 10);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.edittext)).setText("北大");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The write runs off the UI thread, so the test polls until the school column holds the
		// entered text. The next assert checks that no postal CITY row was written for the same
		// contact.
		AppRun.waitFor(() -> "北大".equals(ContactRun.people(id, "school")));
		assertEquals(List.of(), ContactRun.data(id, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.CITY));
	}

	private static CategoryActivity categoryTab() {
		return ContactRun.categoryTab(AppRun.startMain().get());
	}

	@Test
	public void membersJoinTheStarredGroupShownUnderItsDisplayName() throws Exception {
		long starred = ContactRun.addGroup("Starred in Android");
		long id = AppRun.addContact("张三", "13800138000");
		// the contacts loader's group cache first, as when it wins the race with the screen's load
		DBHelper.fillGroups(RuntimeEnvironment.getApplication());
		CategoryActivity cat = categoryTab();
		ExpandableListAdapter adapter = ContactRun.circles(cat);
		// Context item 104 on the group's cell opens SelectGroupMember. Picking 张三, then
		// confirming both the screen's button and the follow-up dialog, commits the choice.
		cat.onContextItemSelected(ContactRun.groupItem(cat, ContactRun.groupCell(adapter, starred), 104));
		SelectGroupMember members = ContactRun.next(cat);
		ContactRun.clickRow(members, "张三");
		members.findViewById(R.id.btn_sure).performClick();
		ContactRun.sure();
		// The membership rows are read only once the picker is finishing, which is the point the
		// test treats as the end of the job.
		AppRun.waitFor(() -> members.isFinishing());
		assertEquals(List.of(String.valueOf(starred)), ContactRun.data(id,
				GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID));
	}

	@Test
	public void aGroupDissolvedRightAfterItsAddingTakesItsOwnLinkRow() throws Exception {
		CategoryActivity cat = categoryTab();
		ExpandableListAdapter adapter = ContactRun.circles(cat);
		// The link rows are captured before the group is added. The final assert therefore expects
		// exactly this list back: the new group's link row is gone and every older one is left.
		List<String> links = ContactRun.appDb("select _id from tb_group_category order by _id");
		cat.findViewById(R.id.add_group_layout).performClick();
		Dialog groupDlg = ShadowDialog.getLatestDialog();
		((EditText) groupDlg.findViewById(R.id.text_group)).setText("球友");
		groupDlg.findViewById(R.id.btn_sure).performClick();
		// The newest link row, the one with the highest _id, gives the id of the group the dialog
		// just created.
		List<String> ids = ContactRun.appDb("select groupid from tb_group_category order by _id desc limit 1");
		long groupId = Long.parseLong(ids.get(0));
		assertTrue(ContactRun.hasGroup("球友"));
		// no reload of the screen in between: the cell is the one the dialog made
		cat.onContextItemSelected(ContactRun.groupItem(cat, ContactRun.groupCell(adapter, groupId), 102));
		ContactRun.sure();
		assertEquals(links, ContactRun.appDb("select _id from tb_group_category order by _id"));
	}
}
