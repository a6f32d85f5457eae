/*
 * Tests the category and all-contacts tabs of MainActivity against a contacts store that setUp
 * seeds before the app starts. The store gets three contacts, one group the test adds itself,
 * membership in one of the groups the app's own database set up, and one starred contact. Each
 * test opens the main screen with AppRun.startMain, which returns only once the contacts are
 * loaded. It then reads what is shown by building rows from the list adapters or, through
 * StartStores.rows, from the tree adapter's element list.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.pi.dao.DatabaseHelper;
import cn.miritix.host.AppRun;

@RunWith(RobolectricTestRunner.class)
public class StartTabsTest {

	@Before
	public void setUp() {
		// Must come first, so that the database below and every store write go into fresh, empty
		// stores.
		AppRun.reset();
		// A second run: the app's database, and the groups it added to the store, exist already.
		((SQLiteOpenHelper) DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).mDBHelper).getWritableDatabase();
		// This group is written straight into the contacts store, not by the app, so the app has
		// to pick it up as a group no circle claims.
		long ball = StartStores.addGroup("球友");
		long zhang = AppRun.addContact("张三", "13800138000");
		long li = AppRun.addContact("李四", "13912345678");
		AppRun.addContact("王五", "13611112222");
		StartStores.addToGroup(zhang, ball);
		// The lookup finds this group only because the writable database opened above has already
		// put the app's groups into the store; groupId does not check for an empty cursor.
		StartStores.addToGroup(li, StartStores.groupId("朋友"));
		// The only starred contact, so it is the one the favourites view shows.
		StartStores.star(zhang);
	}

	@Test
	public void categoryTabShowsCirclesAndOpensAGroup() {
		MainActivity main = AppRun.startMain().get();
		main.getTabHost().setCurrentTab(MainActivity.TAB_CATEGORY);
		CategoryActivity category = (CategoryActivity) main.getActivity(MainActivity.TAB_CATEGORY_STR);
		ExpandableListView circles = category.findViewById(R.id.expandableList);
		// The circles are filled after the tab opens, so the main looper is run until the adapter
		// reports at least one group.
		AppRun.waitFor(() -> circles.getExpandableListAdapter().getGroupCount() > 0);
		ExpandableListAdapter adapter = circles.getExpandableListAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row for each position.
			View row = adapter.getGroupView(i, false, null, circles);
			names.add(((TextView) row.findViewById(R.id.category_name)).getText().toString());
		}
		// The circles DatabaseHelper made, then the one for groups no circle claims.
		assertEquals(List.of("爱好", "同事", "同学 (4)", "同乡 (1)", "商务 (5)", "私人 (3)", "未命名 (2)"), names);

		// The last circle, "未命名", gathers the groups no circle claims; its first child view holds
		// the grid of those groups.
		GridView groups = adapter.getChildView(names.size() - 1, 0, true, null, circles)
				.findViewById(R.id.category_sub_grid);
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < groups.getAdapter().getCount(); i++) {
			View cell = groups.getAdapter().getView(i, null, groups);
			// Each cell reads as "name count", so "球友 1" is the test's group with its one member.
			cells.add(((TextView) cell.findViewById(R.id.group_name)).getText() + " "
					+ ((TextView) cell.findViewById(R.id.item_numbers)).getText());
		}
		int ball = cells.indexOf("球友 1");
		// On failure the message lists every cell that was found.
		assertTrue(cells.toString(), ball >= 0);
		groups.performItemClick(groups.getAdapter().getView(ball, null, groups), ball, ball);

		// Opening a group swaps a view into the activity's content frame; that view's first child
		// is the members list.
		View shown = ((FrameLayout) category.findViewById(android.R.id.content)).getChildAt(0);
		View members = ((FrameLayout) shown).getChildAt(0);
		assertTrue(members instanceof GroupContactsView);
		// The hint reports the member count, which matches the single contact added to the group.
		assertEquals("共1个联系人", ((EditText) members.findViewById(R.id.status_text)).getHint().toString());
	}

	@Test
	public void allContactsTreeViewsAndSearch() {
		MainActivity main = AppRun.startMain().get();
		View all = main.getActivity(MainActivity.TAB_ALL_STR).getWindow().getDecorView();
		ListView list = all.findViewById(R.id.listview);
		assertEquals(List.of("朋友", "未分组", "球友"), StartStores.rows(all, false));
		// With a null view, position 0 opens the first group row, and rows() then includes its
		// children.
		list.performItemClick(null, 0, 0);
		assertEquals(List.of("李四"), StartStores.rows(all, true));

		View favouriteOrCommon = all.findViewById(R.id.btn_favorite_common);
		// The first click gives a flat list of every contact with no group rows at all.
		favouriteOrCommon.performClick();
		assertEquals(List.of("李四", "王五", "张三"), StartStores.rows(all, true));
		assertEquals(List.of(), StartStores.rows(all, false));
		favouriteOrCommon.performClick();
		// A second click narrows the list to the starred contact only.
		assertEquals(List.of("张三"), StartStores.rows(all, true));
		all.findViewById(R.id.btn_group).performClick();
		// Back in the group tree the same three group rows return.
		assertEquals(List.of("朋友", "未分组", "球友"), StartStores.rows(all, false));

		EditText search = all.findViewById(R.id.status_text);
		// Each query, whether a name character, Latin letters in either case or a number prefix,
		// must match exactly one contact.
		String[][] found = { { "李", "李四" }, { "zs", "张三" }, { "WANG", "王五" }, { "1391", "李四" } };
		for (String[] query : found) {
			search.setText(query[0]);
			// The query is the assertion message, so a failure names the input that went wrong.
			assertEquals(query[0], List.of(query[1]), StartStores.rows(all, true));
		}
	}

	@Test
	public void allContactsGroupedByCircleWhenConfigured() {
		// commit writes the setting synchronously before MainActivity starts, so the first
		// contacts load already reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("groupby", "7").commit();
		MainActivity main = AppRun.startMain().get();
		View all = main.getActivity(MainActivity.TAB_ALL_STR).getWindow().getDecorView();
		// With this setting the top rows are circle names from the category tab instead of group
		// names.
		assertEquals(List.of("私人", "未命名"), StartStores.rows(all, false));
	}
}
