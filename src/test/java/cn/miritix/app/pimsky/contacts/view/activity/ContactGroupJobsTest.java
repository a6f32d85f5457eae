/*
 * Walks a circle on the category tab through its whole life: add, rename and move it, give it a
 * group, add and remove a member, edit and dissolve that group, then delete the circle. After each
 * step the test checks the app database tables and the contacts store. Circles are the adapter's
 * top-level entries, each a CategoryInfo holding GroupCategoryInfo cells. Context menu choices are
 * made by calling onContextItemSelected with built menu items rather than by long presses. Group
 * changes make the screen reload, so settle waits before each step that reads the adapter again.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CategoryInfo;
import cn.miritix.app.pimsky.contacts.pi.dao.GroupCategoryInfo;
import cn.miritix.host.AppRun;

/** Circles and groups on the category tab. */
@RunWith(RobolectricTestRunner.class)
public class ContactGroupJobsTest {

	@Before
	public void setUp() {
		// Runs before the test so that it starts from AppRun's reset state.
		AppRun.reset();
	}

	/**
	 * Finds a circle's adapter position by scanning the top-level entries for its name; returns -1
	 * when none matches, which the last check relies on.
	 */
	private static int circle(ExpandableListAdapter adapter, String name) {
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if (name.equals(((CategoryInfo) adapter.getGroup(i)).name)) {
				return i;
			}
		}
		return -1;
	}

	/** A circle's context menu item, as the row at this position offers it. */
	private static MenuItem circleItem(CategoryActivity cat, int position, int id) {
		// The row carries its position as a string tag, and the menu info carries the same
		// position.
		View row = new View(cat);
		row.setTag(String.valueOf(position));
		RoboMenuItem item = new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new ExpandableListView.ExpandableListContextMenuInfo(row, position, position);
			}
		};
		// Marks the item as a circle item, which keeps it apart from group cell items in menu
		// group 200.
		item.setGroupId(CategoryView.CONTEXT_GROUP_CATEGORY);
		return item;
	}

	/** Waits until the screen's reload, which a change in the store's groups starts, is done. */
	private static void settle(CategoryActivity cat) {
		// The view's loading flag is private, so it is read by reflection; both must hold before
		// going on: AppRun's jobs are done and the flag is clear.
		Object view = ReflectionHelpers.getField(cat, "mCategoryView");
		AppRun.waitFor(() -> AppRun.jobsDone() && !(Boolean) ReflectionHelpers.getField(view, "isLoadingData"));
	}

	/** The first group cell of the circle as the screen now holds it. */
	private static GroupCategoryInfo firstGroup(ExpandableListAdapter adapter, String circle) {
		// Precondition: the circle is present and holds at least one group.
		return ((CategoryInfo) adapter.getGroup(circle(adapter, circle))).groups.get(0);
	}

	@Test
	public void circlesAndGroupsAreAddedChangedReorderedAndDissolved() throws Exception {
		// The contact that is later added to the group and then removed from it.
		long zhang = AppRun.addContact("张三", "13800138000");
		MainActivity main = AppRun.startMain().get();
		CategoryActivity cat = ContactRun.categoryTab(main);
		ExpandableListView list = (ExpandableListView) cat.findViewById(R.id.expandableList);
		// circles waits until the adapter is set and holds at least one circle.
		ExpandableListAdapter adapter = ContactRun.circles(cat);

		// add a circle, rename it, move it up
		cat.findViewById(R.id.add_category_layout).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.text_category)).setText("亲友");
		add.findViewById(R.id.btn_sure).performClick();
		AppRun.idle();
		// appDb reads the app's own database read-only.
		assertTrue(ContactRun.appDb("select name from tb_category").contains("亲友"));
		// On a circle, menu item 100 opens the rename dialog.
		cat.onContextItemSelected(circleItem(cat, circle(adapter, "亲友"), 100));
		ContactRun.edit(ShadowAlertDialog.getLatestAlertDialog()).setText("好友");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		// Of the two names, only the new one remains.
		assertEquals(List.of("好友"), ContactRun.appDb("select name from tb_category where name in ('亲友','好友')"));
		int pos = circle(adapter, "好友");
		int sortBefore = ((CategoryInfo) adapter.getGroup(pos)).sort_index;
		View row = adapter.getGroupView(pos, false, null, list);
		// The neighbour it swaps with is the one above, or the one below when the circle is first.
		int other = pos > 0 ? pos - 1 : pos + 1;
		String otherName = ((CategoryInfo) adapter.getGroup(other)).name;
		// The move button is clicked on a freshly built row view, and the adapter order is checked
		// at once with no idle.
		row.findViewById(pos > 0 ? R.id.btn_move_up : R.id.btn_move_down).performClick();
		assertEquals(other, circle(adapter, "好友"));
		// The neighbour now holds the moved circle's old sort_index.
		assertEquals(String.valueOf(sortBefore), ContactRun.appDb(
				"select sort_index from tb_category where name=?", otherName).get(0));

		// add a group to the circle, its icon a photo taken with the camera
		cat.findViewById(R.id.add_group_layout).performClick();
		Dialog groupDlg = ShadowDialog.getLatestDialog();
		((EditText) groupDlg.findViewById(R.id.text_group)).setText("球友");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		groupDlg.findViewById(R.id.group_icon).performClick();
		// Item 0 of the icon choice is the camera, which is why external storage was set to
		// mounted just before.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Bitmap icon = ContactRun.takePhoto(cat, Color.RED);
		groupDlg.findViewById(R.id.select_type).performClick();
		// The circle choice lists circles in adapter order, so the adapter position selects the
		// matching item.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(circle(adapter, "好友"));
		AppRun.idle();
		groupDlg.findViewById(R.id.btn_sure).performClick();
		AppRun.idle();
		assertTrue(ContactRun.hasGroup("球友"));
		CategoryInfo friends = (CategoryInfo) adapter.getGroup(circle(adapter, "好友"));
		// The circle had no groups before, so the new group is its first cell.
		GroupCategoryInfo ball = friends.groups.get(0);
		// tb_group_category links the new group id to the circle's id.
		assertEquals(List.of(String.valueOf(ball.groupid)), ContactRun.appDb(
				"select groupid from tb_group_category where categoryid=?", String.valueOf(friends.id)));

		// add a member, then remove it
		settle(cat);
		// After the reload, the icon cache keyed by group id holds the camera photo.
		assertEquals(icon.getPixel(0, 0), AppData.getInstance().mGroupIcons.get(ball.groupid).getPixel(0, 0));
		// Group menu item 104 opens member selection, whose screen next builds from the tab's
		// started intent.
		cat.onContextItemSelected(ContactRun.groupItem(cat, firstGroup(adapter, "好友"), 104));
		SelectGroupMember members = ContactRun.next(cat);
		ContactRun.clickRow(members, "张三");
		members.findViewById(R.id.btn_sure).performClick();
		// A confirm prompt follows the select screen's button.
		ContactRun.sure();
		AppRun.waitFor(() -> members.isFinishing());
		// Membership lands in the contacts store as a group-membership data row.
		assertEquals(List.of(String.valueOf(ball.groupid)), ContactRun.data(zhang,
				GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID));
		settle(cat);
		// Group menu item 105 opens the same selection screen, this time for removal.
		cat.onContextItemSelected(ContactRun.groupItem(cat, firstGroup(adapter, "好友"), 105));
		SelectGroupMember remove = ContactRun.next(cat);
		ContactRun.clickRow(remove, "张三");
		remove.findViewById(R.id.btn_sure).performClick();
		ContactRun.sure();
		AppRun.waitFor(() -> remove.isFinishing());
		assertEquals(List.of(), ContactRun.data(zhang, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID));

		// edit the new group, then dissolve it: its own link row goes
		settle(cat);
		// Group menu item 101 opens the group edit dialog.
		cat.onContextItemSelected(ContactRun.groupItem(cat, firstGroup(adapter, "好友"), 101));
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.text_group)).setText("网球友");
		edit.findViewById(R.id.btn_sure).performClick();
		AppRun.idle();
		assertTrue(ContactRun.hasGroup("网球友"));
		settle(cat);
		// Group menu item 102 dissolves the group once its prompt is confirmed.
		cat.onContextItemSelected(ContactRun.groupItem(cat, firstGroup(adapter, "好友"), 102));
		ContactRun.sure();
		assertTrue(!ContactRun.hasGroup("网球友"));
		assertEquals(List.of(), ContactRun.appDb("select _id from tb_group_category where groupid=?",
				String.valueOf(ball.groupid)));
		settle(cat);
		// The circle stays, now with no group cells.
		assertEquals(0, ((CategoryInfo) adapter.getGroup(circle(adapter, "好友"))).groups.size());

		// delete the circle
		settle(cat);
		// On a circle, item 101 deletes it; the same id edits on a group cell, and the menu group
		// tells the two apart.
		cat.onContextItemSelected(circleItem(cat, circle(adapter, "好友"), 101));
		ContactRun.sure();
		assertEquals(List.of(), ContactRun.appDb("select _id from tb_category where name='好友'"));
		// The circle is gone from the reloaded adapter as well as from the table.
		assertEquals(-1, circle(adapter, "好友"));
	}
}
