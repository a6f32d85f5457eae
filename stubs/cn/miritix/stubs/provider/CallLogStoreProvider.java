/*
 * Stand-in for the device's call log store (authority "call_log"), for running the app under
 * Robolectric, which has none: a query there would return null. It keeps the calls in SQLite
 * and answers from them. URIs: content://call_log/calls (CallLog.Calls.CONTENT_URI) and
 * calls/<id>.
 */
package cn.miritix.stubs.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

public class CallLogStoreProvider extends StoreProvider {

	public static final String AUTHORITY = CallLog.AUTHORITY;

	private static final int CALLS = 0;
	private static final int CALLS_ID = 1;

	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI(AUTHORITY, "calls", CALLS);
		sMatcher.addURI(AUTHORITY, "calls/#", CALLS_ID);
	}

	@Override
	protected String[] schema() {
		// The table holds fewer columns than the device's call log keeps (no country or geocoded
		// location, for example), so an insert naming a column not listed here makes SQLite return
		// -1 and insert() return null.
		return new String[] { "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " number TEXT, date INTEGER, duration INTEGER, type INTEGER, new INTEGER,"
				+ " name TEXT, numbertype INTEGER, numberlabel TEXT)" };
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (TextUtils.isEmpty(sortOrder)) {
			sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
		}
		return select(uri, "calls", where(uri), whereArgs(uri), projection, selection,
				selectionArgs, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (sMatcher.match(uri) != CALLS) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		long id = db().insert("calls", null, values);
		if (id < 0) {
			return null;
		}
		notifyChange(CallLog.Calls.CONTENT_URI);
		return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = updateIds("calls", ids("calls", where(uri), whereArgs(uri), selection,
				selectionArgs), values);
		if (count > 0) {
			notifyChange(CallLog.Calls.CONTENT_URI);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = deleteIds("calls", ids("calls", where(uri), whereArgs(uri), selection,
				selectionArgs));
		if (count > 0) {
			notifyChange(CallLog.Calls.CONTENT_URI);
		}
		return count;
	}

	private static String where(Uri uri) {
		switch (sMatcher.match(uri)) {
		case CALLS:
			return null;
		case CALLS_ID:
			return "_id = ?";
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	private static String[] whereArgs(Uri uri) {
		return sMatcher.match(uri) == CALLS_ID ? new String[] { uri.getLastPathSegment() } : null;
	}
}
