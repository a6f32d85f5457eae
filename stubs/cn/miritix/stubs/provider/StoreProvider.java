/*
 * Stand-in for the device's own stores (contacts, SMS, call log), for running the app under
 * Robolectric, which has none of them. The common part of the three stand-in providers: an
 * in-memory SQLite database per provider instance, and queries built the way the device's
 * providers built them, so that the app's own selection and sort-order forms run unchanged.
 */
package cn.miritix.stubs.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

abstract class StoreProvider extends ContentProvider {

	private SQLiteOpenHelper mHelper;

	/** The CREATE statements of the store. */
	protected abstract String[] schema();

	@Override
	public boolean onCreate() {
		final String[] statements = schema();
		// No file name: the database lives in memory, so every provider instance starts empty.
		mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : statements) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** Closes the database; for the tests, which make new stores for every run. */
	@Override
	public void shutdown() {
		mHelper.close();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	protected SQLiteDatabase db() {
		return mHelper.getWritableDatabase();
	}

	/**
	 * Runs a query as the device's providers did: SQLiteQueryBuilder puts the caller's selection
	 * inside "WHERE (...)" after the store's own condition, so a selection such as
	 * "name!='' ) GROUP BY ( name" closes that bracket and groups the rows; and it puts the sort
	 * order after "ORDER BY" as it is, so a "limit n offset m" at its end limits the rows. where
	 * is the store's own condition (or null) with whereArgs for its '?'s, which come first in the
	 * statement.
	 */
	protected Cursor select(Uri uri, String table, String where, String[] whereArgs,
			String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table);
		if (where != null) {
			qb.appendWhere(where);
		}
		Cursor c = qb.query(db(), projection, selection, concat(whereArgs, selectionArgs), null,
				null, sortOrder);
		if (uri != null) {
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	/** The _ids of the rows of table that a write with this condition and selection reaches. */
	protected ArrayList<Long> ids(String table, String where, String[] whereArgs,
			String selection, String[] selectionArgs) {
		ArrayList<Long> ids = new ArrayList<Long>();
		Cursor c = select(null, table, where, whereArgs, new String[] { "_id" }, selection,
				selectionArgs, null);
		try {
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
			}
		} finally {
			c.close();
		}
		return ids;
	}

	/** Updates the rows of table with these _ids; returns how many. */
	protected int updateIds(String table, ArrayList<Long> ids, ContentValues values) {
		int count = 0;
		for (long id : ids) {
			count += db().update(table, values, "_id = ?", new String[] { String.valueOf(id) });
		}
		return count;
	}

	/** Deletes the rows of table with these _ids; returns how many. */
	protected int deleteIds(String table, ArrayList<Long> ids) {
		int count = 0;
		for (long id : ids) {
			count += db().delete(table, "_id = ?", new String[] { String.valueOf(id) });
		}
		return count;
	}

	/**
	 * The device takes content://sms and content://sms/ for the same place; Robolectric compares
	 * the paths as text and reaches an observer of "content://sms/" only from a path that starts
	 * with "/", so an empty path is given as "/".
	 */
	protected void notifyChange(Uri uri) {
		if (TextUtils.isEmpty(uri.getPath())) {
			uri = uri.buildUpon().path("/").build();
		}
		getContext().getContentResolver().notifyChange(uri, null);
	}

	private static String[] concat(String[] a, String[] b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		String[] all = new String[a.length + b.length];
		System.arraycopy(a, 0, all, 0, a.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
