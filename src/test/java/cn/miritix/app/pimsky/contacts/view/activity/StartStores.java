package cn.miritix.app.pimsky.contacts.view.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;
import cn.miritix.app.pimsky.contacts.view.controller.adapter.TreeArrayAdapter;
import cn.miritix.host.AppRun;

/** What the start tests put into the device stores beyond AppRun's helpers, and how they read a contacts tree. */
class StartStores {

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	static long addGroup(String title) {
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, title);
		return Long.parseLong(resolver().insert(Groups.CONTENT_URI, values).getLastPathSegment());
	}

	static void addToGroup(long rawContactId, long groupId) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
		values.put(GroupMembership.GROUP_ROW_ID, groupId);
		resolver().insert(Data.CONTENT_URI, values);
	}

	static void star(long rawContactId) {
		ContentValues values = new ContentValues();
		values.put(RawContacts.STARRED, 1);
		resolver().update(RawContacts.CONTENT_URI, values, RawContacts._ID + "=" + rawContactId, null);
	}

	/** A call as the phone logs it, with the contact's name cached in the call log. */
	static void addNamedCall(String number, String name, long date) {
		long id = AppRun.addCall(number, CallLog.Calls.OUTGOING_TYPE, date);
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.CACHED_NAME, name);
		resolver().update(CallLog.Calls.CONTENT_URI, values, CallLog.Calls._ID + "=" + id, null);
	}

	/** The id of a group in the contacts store, by its title. */
	static long groupId(String title) {
		try (android.database.Cursor c = resolver().query(Groups.CONTENT_URI, new String[] { Groups._ID },
				Groups.TITLE + "=?", new String[] { title }, null)) {
			c.moveToFirst();
			return c.getLong(0);
		}
	}

	/**
	 * The titles of the rows a contacts list (ContactsView) shows, opened rows' children included:
	 * contacts (type 9) only, or else the other rows only.
	 */
	static List<String> rows(View contactsView, boolean contacts) {
		ListView list = contactsView.findViewById(R.id.listview);
		List<String> titles = new ArrayList<String>();
		for (TreeElement element : ((TreeArrayAdapter) list.getAdapter()).getList()) {
			if ((element.type == 9) == contacts) {
				titles.add(element.title);
			}
		}
		return titles;
	}
}
