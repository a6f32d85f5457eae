package cn.miritix.app.pimsky.contacts.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.CategoryInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;
import cn.miritix.app.pimsky.contacts.pi.dao.GroupCategoryInfo;
import cn.miritix.app.pimsky.contacts.view.controller.adapter.TreeArrayAdapter;
import cn.miritix.component.Toolbar;
import cn.miritix.host.AppRun;

/** Test helpers for the contact screens: tabs, list rows and the activities a screen starts. */
class ContactRun {

	/** Shows the all-contacts tab and returns its activity. */
	static ContactsActivity contactsTab(MainActivity main) {
		main.getTabHost().setCurrentTab(MainActivity.TAB_ALL);
		AppRun.idle();
		return (ContactsActivity) main.getActivity(MainActivity.TAB_ALL_STR);
	}

	/** Shows the category tab and returns its activity. */
	static CategoryActivity categoryTab(MainActivity main) {
		main.getTabHost().setCurrentTab(MainActivity.TAB_CATEGORY);
		AppRun.idle();
		return (CategoryActivity) main.getActivity(MainActivity.TAB_CATEGORY_STR);
	}

	/** The position of the tree row titled so in the list (-1 when absent). */
	static int row(View list, String title) {
		List<TreeElement> items = rows(list);
		for (int i = 0; i < items.size(); i++) {
			if (title.equals(items.get(i).title)) {
				return i;
			}
		}
		return -1;
	}

	static List<TreeElement> rows(View list) {
		return ((TreeArrayAdapter) ((ListView) list).getAdapter()).getList();
	}

	/** Whether the tree holds a row titled so, folded or not. */
	static boolean hasRow(View list, String title) {
		for (TreeElement e : ((TreeArrayAdapter) ((ListView) list).getAdapter()).getAllList()) {
			if (title.equals(e.title)) {
				return true;
			}
		}
		return false;
	}

	/** Clicks the row titled so in the activity's contact list. */
	static void clickRow(Activity activity, String title) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		int pos = find(list, title);
		list.performItemClick(null, pos, pos);
		AppRun.idle();
	}

	/** The position of the row titled so, unfolding the tree's nodes until it shows. */
	static int find(ListView list, String title) {
		int pos = row(list, title);
		for (int i = 0; pos < 0 && i < rows(list).size(); i++) {
			TreeElement e = rows(list).get(i);
			if (e.mhasChild && !e.expanded) {
				list.performItemClick(null, i, i);
				pos = row(list, title);
			}
		}
		if (pos < 0) {
			throw new AssertionError("no row " + title);
		}
		return pos;
	}

	/** The intent the activity started last (null when none). */
	static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps the toolbar item with this id, as a finger does. */
	static void tap(Toolbar toolbar, int id) {
		View item = toolbar.findViewById(id);
		item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		AppRun.idle();
	}

	/** Presses the sure button of the PromptDialog shown last. */
	static void sure() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		AppRun.idle();
	}

	/** Puts a data row (mimetype, then column/value pairs) for the raw contact into the store. */
	static void addData(long rawId, String mimetype, Object... pairs) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawId);
		values.put(Data.MIMETYPE, mimetype);
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, values);
	}

	/** One column of the contacts store's row for this contact (null when there is none). */
	static String contactColumn(long id, String column) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Contacts.CONTENT_URI, new String[] { column }, Contacts._ID + "=" + id, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** Puts a group with this title into the contacts store; returns its id. */
	static long addGroup(String title) {
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, title);
		return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Groups.CONTENT_URI, values));
	}

	/** Whether the store holds a group with this title. */
	static boolean hasGroup(String title) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Groups.CONTENT_URI, null, Groups.TITLE + "=? and deleted != 1", new String[] { title }, null)) {
			return c.getCount() > 0;
		}
	}

	/** The contact ids in the store with this display name, in id order. */
	static List<Long> contactIds(String name) {
		List<Long> ids = new ArrayList<>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Contacts.CONTENT_URI, new String[] { Contacts._ID }, Contacts.DISPLAY_NAME + "=?",
				new String[] { name }, Contacts._ID)) {
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
			}
		}
		return ids;
	}

	/** The values of a data column of the contact's rows of one mimetype. */
	static List<String> data(long id, String mimetype, String column) {
		List<String> values = new ArrayList<>();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				Data.CONTENT_URI, new String[] { column }, Data.CONTACT_ID + "=" + id + " and "
						+ Data.MIMETYPE + "=?", new String[] { mimetype }, Data._ID)) {
			while (c.moveToNext()) {
				values.add(c.getString(0));
			}
		}
		return values;
	}

	/** One column of the app's people row for the contact (null when there is none). */
	static String people(long contactId, String column) {
		List<String> values = appDb("select " + column + " from people where contact_id=?",
				String.valueOf(contactId));
		return values.isEmpty() ? null : values.get(0);
	}

	/** The first column of a query on the app's own database. */
	static List<String> appDb(String sql, String... args) {
		List<String> values = new ArrayList<>();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("pimsky.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				Cursor c = db.rawQuery(sql, args)) {
			while (c.moveToNext()) {
				values.add(c.getString(0));
			}
		}
		return values;
	}

	/** A context menu item of the given id, chosen on the list row at this position. */
	static MenuItem menuItem(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, position, position);
			}
		};
	}

	/** Chooses a context menu item on the contact row titled so in the activity's tree. */
	static void contextItem(Activity activity, String title, int id) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		activity.onContextItemSelected(menuItem(list, find(list, title), id));
		AppRun.idle();
	}

	/** The first EditText in the dialog. */
	static EditText edit(Dialog dialog) {
		return edit(dialog.getWindow().getDecorView());
	}

	private static EditText edit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = edit(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	/** Sets the text of the activity's EditText with this id. */
	static void type(Activity activity, int id, String text) {
		((android.widget.TextView) activity.findViewById(id)).setText(text);
	}

	/** The category tab's list of circles, once loaded. */
	static ExpandableListAdapter circles(CategoryActivity cat) {
		ExpandableListView list = (ExpandableListView) cat.findViewById(R.id.expandableList);
		AppRun.waitFor(() -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() > 0);
		return list.getExpandableListAdapter();
	}

	/** The cell of the group in the circles (null when none shows it). */
	static GroupCategoryInfo groupCell(ExpandableListAdapter adapter, long groupId) {
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			for (GroupCategoryInfo g : ((CategoryInfo) adapter.getGroup(i)).groups) {
				if (g.groupid == groupId) {
					return g;
				}
			}
		}
		return null;
	}

	/** A group cell's context menu item (menu group 200). */
	static MenuItem groupItem(Activity cat, GroupCategoryInfo group, int id) {
		View cell = new View(cat);
		cell.setTag(group);
		RoboMenuItem item = new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(cell, 0, 0);
			}
		};
		item.setGroupId(200);
		return item;
	}

	/** Starts, as Android would, the activity that the given one asked for last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
		Activity a = from;
		Intent intent = null;
		while (intent == null && a != null) {
			intent = shadowOf(a).getNextStartedActivity();
			a = a.getParent();
		}
		if (intent == null) {
			throw new AssertionError("nothing started");
		}
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T started = Robolectric.buildActivity(cls, intent).setup().get();
		AppRun.idle();
		return started;
	}

	/**
	 * Plays the camera and then the crop for the activity that asked for a photo: writes a photo
	 * of this colour to the place the app named as EXTRA_OUTPUT, as a camera does, then crops the
	 * file the app hands the crop to the size its extras ask. Returns the crop's bitmap.
	 */
	static Bitmap takePhoto(Activity activity, int color) throws IOException {
		ContentResolver resolver = activity.getContentResolver();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		Bitmap shot = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		shot.eraseColor(color);
		try (OutputStream out = resolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		Bitmap photo;
		try (InputStream in = resolver.openInputStream(crop.getData())) {
			photo = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), crop.getIntExtra("outputX", 0),
					crop.getIntExtra("outputY", 0), true);
		}
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		return photo;
	}
}
