/*
 * Stand-in for the device's SMS store (authority "sms"), for running the app under Robolectric,
 * which has none: a query there would return null. It keeps the messages in SQLite and answers
 * from them. URIs: content://sms, sms/<id>, and the boxes sms/inbox, sms/sent, sms/queued,
 * sms/failed (with <id> after them). A box lists only its own type, and an insert into a box
 * takes the box's type: inbox 1, sent 2, failed 5, queued 6, as on the device.
 */
package cn.miritix.stubs.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class SmsStoreProvider extends StoreProvider {

	public static final String AUTHORITY = "sms";

	private static final Uri CONTENT_URI = Uri.parse("content://sms");

	private static final int ALL = 0;
	private static final int ALL_ID = 1;
	private static final int BOX = 2;
	private static final int BOX_ID = 3;

	private static final String[] BOXES = { "inbox", "sent", "failed", "queued" };
	private static final int[] BOX_TYPES = { 1, 2, 5, 6 };

	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(AUTHORITY, null, ALL);
		sMatcher.addURI(AUTHORITY, "#", ALL_ID);
		for (String box : BOXES) {
			sMatcher.addURI(AUTHORITY, box, BOX);
			sMatcher.addURI(AUTHORITY, box + "/#", BOX_ID);
		}
	}

	@Override
	protected String[] schema() {
		return new String[] { "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " thread_id INTEGER, address TEXT, person INTEGER, date INTEGER,"
				+ " date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0,"
				+ " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER,"
				+ " subject TEXT, body TEXT, service_center TEXT, locked INTEGER DEFAULT 0,"
				+ " error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0)" };
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (TextUtils.isEmpty(sortOrder)) {
			sortOrder = "date DESC";
		}
		return select(uri, "sms", where(uri), whereArgs(uri), projection, selection,
				selectionArgs, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values = initialValues == null ? new ContentValues()
				: new ContentValues(initialValues);
		int match = sMatcher.match(uri);
		if (match == BOX) {
			values.put("type", boxType(uri));
		} else if (match != ALL) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		} else if (values.getAsInteger("type") == null) {
			values.put("type", 1);
		}
		if (!values.containsKey("date")) {
			values.put("date", System.currentTimeMillis());
		}
		// Every message outside the inbox is stored as read.
		if (values.getAsInteger("type") != 1) {
			values.put("read", 1);
		}
		String address = values.getAsString("address");
		if (!values.containsKey("thread_id") && address != null) {
			values.put("thread_id", threadId(address));
		}
		long id = db().insert("sms", null, values);
		if (id < 0) {
			return null;
		}
		Uri row = ContentUris.withAppendedId(CONTENT_URI, id);
		notifyChange(row);
		return row;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = updateIds("sms", ids("sms", where(uri), whereArgs(uri), selection,
				selectionArgs), values);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = deleteIds("sms", ids("sms", where(uri), whereArgs(uri), selection,
				selectionArgs));
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	/** One thread per address: the thread of an earlier message to it, else a new one. */
	private long threadId(String address) {
		Cursor c = db().rawQuery("SELECT thread_id FROM sms WHERE address = ?"
				+ " AND thread_id IS NOT NULL LIMIT 1", new String[] { address });
		try {
			if (c.moveToFirst()) {
				return c.getLong(0);
			}
		} finally {
			c.close();
		}
		c = db().rawQuery("SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms", null);
		try {
			c.moveToFirst();
			return c.getLong(0);
		} finally {
			c.close();
		}
	}

	private String where(Uri uri) {
		switch (sMatcher.match(uri)) {
		case ALL:
			return null;
		case BOX:
			return "type = ?";
		case ALL_ID:
		case BOX_ID:
			return "_id = ?";
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	private String[] whereArgs(Uri uri) {
		switch (sMatcher.match(uri)) {
		case BOX:
			return new String[] { String.valueOf(boxType(uri)) };
		case ALL_ID:
		case BOX_ID:
			return new String[] { uri.getLastPathSegment() };
		default:
			return null;
		}
	}

	private static int boxType(Uri uri) {
		String box = uri.getPathSegments().get(0);
		for (int i = 0; i < BOXES.length; i++) {
			if (BOXES[i].equals(box)) {
				return BOX_TYPES[i];
			}
		}
		throw new IllegalArgumentException("Unknown URL " + uri);
	}
}
