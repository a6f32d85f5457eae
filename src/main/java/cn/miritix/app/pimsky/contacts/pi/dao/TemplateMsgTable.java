/*
 * Stores message templates in a SQLite table and reads them back as a two-level category tree and
 * as paged lists. A caller can go from getFirstCategory, to getSecondCategory with a chosen first
 * category, and then to getTemplateMsgs with both names. addTemplateMsg and executeSql are the
 * write paths. Every public method holds the lock on dbHelper.object for its whole run, opens the
 * database through dbHelper.mDBHelper, and closes the cursor and database in finally. Exceptions
 * are swallowed, so a failure shows up only as null, as -1, or not at all.
 */
package cn.miritix.app.pimsky.contacts.pi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.miritix.app.pimsky.contacts.biz.bo.TemplateMsgInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TemplateRootInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class TemplateMsgTable.
 */
public class TemplateMsgTable {

	/** The database helper. */
	DatabaseHelper dbHelper;

	/** The Constant TABLENAME. */
	public static final String TABLENAME = "tb_template_msg";

	/** The Constant ID. */
	public static final String ID = "_id";

	/** The Constant ID_INDEX. */
	public static final int ID_INDEX = 0;

	/** The Constant SERVICE_ID. */
	public static final String SERVICE_ID = "service_id";

	/** The Constant SERVICE_ID_INDEX. */
	public static final int SERVICE_ID_INDEX = 1;

	/** The Constant FIRST_CATEGORY. */
	public static final String FIRST_CATEGORY = "first_category";

	/** The Constant FIRST_CATEGORY_INDEX. */
	public static final int FIRST_CATEGORY_INDEX = 2;

	/** The Constant SECOND_CATEGORY. */
	public static final String SECOND_CATEGORY = "second_category";

	/** The Constant SECOND_CATEGORY_INDEX. */
	public static final int SECOND_CATEGORY_INDEX = 3;

	/** The Constant CONTENT. */
	public static final String CONTENT = "content";

	/** The Constant CONTENT_INDEX. */
	public static final int CONTENT_INDEX = 4;

	/** The Constant UPLOAD_USER. */
	public static final String UPLOAD_USER = "upload_user";

	/** The Constant UPLOAD_USER_INDEX. */
	public static final int UPLOAD_USER_INDEX = 5;

	/** The Constant UPLOAD_DATE. */
	public static final String UPLOAD_DATE = "upload_date";

	/** The Constant UPLOAD_DATE_INDEX. */
	public static final int UPLOAD_DATE_INDEX = 6;

	/** The Constant GRADE. */
	public static final String GRADE = "grade";

	/** The Constant GRADE_INDEX. */
	public static final int GRADE_INDEX = 7;

	/** The Constant GRADE_USER. */
	public static final String GRADE_USER = "grade_users";

	/** The Constant GRADE_USER_INDEX. */
	public static final int GRADE_USER_INDEX = 8;

	/** The Constant CREATE_TABLE_SQL. */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLENAME + " ( " + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ SERVICE_ID + " TEXT," + FIRST_CATEGORY + " TEXT,"
			+ SECOND_CATEGORY + " TEXT," + CONTENT + " INTEGER,"
			+ UPLOAD_USER + " INTEGER," + UPLOAD_DATE + " INTEGER," + GRADE
			+ " FLOAT," + GRADE_USER + " INTEGER )";

	/** The Constant PROJECTION. */
	public static final String[] PROJECTION = { ID, SERVICE_ID,
			FIRST_CATEGORY, SECOND_CATEGORY, CONTENT, UPLOAD_USER, UPLOAD_DATE,
			GRADE, GRADE_USER };

	/**
	 * Instantiates a new template msg table.
	 * 
	 * @param context
	 *            the context
	 */
	public TemplateMsgTable(Context context) {
		// Uses DatabaseHelper.getInstance instead of a constructor; the object field of this
		// helper is the lock that every method below synchronizes on.
		dbHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Gets the template msg.
	 * 
	 * @param cursor
	 *            the cursor
	 * @return the template msg
	 */
	private TemplateMsgInfo getTemplateMsg(Cursor cursor) {
		// Reads columns by position, and the positions follow PROJECTION (0 _id, 1 service_id, 2
		// first_category, 3 second_category, 4 content, 5 upload_user, 6 upload_date, 7 grade, 8
		// grade_users), so the cursor must come from a query that used PROJECTION. The literals
		// equal the *_INDEX constants, so reordering PROJECTION means updating both.
		TemplateMsgInfo info = new TemplateMsgInfo(cursor.getInt(1),
				cursor.getLong(0), cursor.getFloat(7), cursor.getString(5),
				cursor.getString(4), cursor.getString(2), cursor.getString(3));
		// uploadDate and grade_users are not constructor arguments, so they are set on the fields
		// after the object is built.
		info.uploadDate = cursor.getLong(6);
		info.grade_users = cursor.getInt(8);
		return info;
	}

	/**
	 * Gets the first category.
	 * 
	 * @return the first category
	 */
	public List<TemplateRootInfo> getFirstCategory() {
		// Holding the lock through both the query and the close keeps any other caller that shares
		// this lock from using the database while this call closes it.
		synchronized (dbHelper.object) {
			SQLiteDatabase dbRecord = null;
			Cursor cursor = null;
			try {
				dbRecord = dbHelper.mDBHelper.getReadableDatabase();
				List<TemplateRootInfo> result = null;
				// Excludes empty names; rows whose first_category is NULL drop out as well,
				// because NULL != '' is not true in SQL.
				String selection = FIRST_CATEGORY + "!=''";
				// With the GROUP BY on first_category below, COUNT gives the number of templates
				// in each category; for rows A, A, B the cursor yields (B, 1) and then (A, 2)
				// under the descending order.
				String[] projection = { FIRST_CATEGORY,
						"COUNT(first_category) as count" };
				String orderby = FIRST_CATEGORY + " desc";
				cursor = dbRecord.query(TABLENAME, projection, selection, null,
						FIRST_CATEGORY, null, orderby);
				// result stays null when no category exists, so callers get null rather than an
				// empty list.
				if (cursor != null && cursor.getCount() > 0) {
					result = new ArrayList<TemplateRootInfo>();
					while (cursor.moveToNext()) {
						// No row supplies a value for the first constructor argument, so -1 is
						// passed.
						TemplateRootInfo ins = new TemplateRootInfo(-1,
								cursor.getString(0), cursor.getInt(1));
						result.add(ins);
					}
				}
				// The finally block still closes the cursor and the database after this value is
				// computed.
				return result;
			} catch (Exception e) {
			} finally {
				try {
					if (cursor != null) {
						cursor.close();
					}
					if (dbRecord != null) {
						dbRecord.close();
					}
				} catch (Exception e2) {
				}
			}
		}
		// Reached only when an exception was swallowed above.
		return null;
	}

	/**
	 * Gets the second category.
	 * 
	 * @param firstCategory
	 *            the first category
	 * @return the second category
	 */
	public String[] getSecondCategory(String firstCategory) {
		synchronized (dbHelper.object) {
			SQLiteDatabase dbRecord = null;
			Cursor cursor = null;
			try {
				dbRecord = dbHelper.mDBHelper.getReadableDatabase();
				String[] result = null;
				// Keeps only non-empty second categories under the given first category; the GROUP
				// BY on second_category below collapses duplicates to one entry each.
				String selection = SECOND_CATEGORY + "!=''" + " AND "
						+ FIRST_CATEGORY + "=?";
				// String.valueOf turns a null argument into the text "null", so a null
				// firstCategory matches rows whose first_category is literally "null" and does not
				// throw.
				String[] selectionArgs = { String.valueOf(firstCategory) };
				String[] projection = { SECOND_CATEGORY };
				String orderby = SECOND_CATEGORY + " desc";
				cursor = dbRecord.query(TABLENAME, projection, selection,
						selectionArgs, SECOND_CATEGORY, null, orderby);
				if (cursor == null) {
					return result;
				}
				// The array is sized from the group count before reading, so categories x, y and z
				// give a length of 3, filled in descending order as z, y, x.
				int len = cursor.getCount();
				if (len <= 0) {
					return result;
				}
				result = new String[len];
				int index = 0;
				// The index < len test keeps writes inside the array even if the cursor yields
				// more rows than getCount reported.
				while (cursor.moveToNext() && index < len) {
					result[index] = cursor.getString(0);
					index++;
				}
				return result;
			} catch (Exception e) {
			} finally {
				try {
					if (cursor != null) {
						cursor.close();
					}
					if (dbRecord != null) {
						dbRecord.close();
					}
				} catch (Exception e2) {
				}
			}
		}
		// Reached only after a swallowed exception; empty results also return null, but earlier.
		return null;
	}

	/**
	 * Gets the template msgs.
	 * 
	 * @param first
	 *            the first
	 * @param second
	 *            the second
	 * @param by
	 *            the by
	 * @param pageMax
	 *            the page max
	 * @param page
	 *            the page
	 * @return the template msgs
	 */
	public List<TemplateMsgInfo> getTemplateMsgs(String first, String second,
			int by, int pageMax, int page) {
		synchronized (dbHelper.object) {
			SQLiteDatabase dbRecord = null;
			Cursor cursor = null;
			try {
				// page is 1-based: page 3 with pageMax 20 gives an offset of 40, which returns
				// rows 41 to 60 of the sorted matches.
				int offset = (page - 1) * pageMax;
				dbRecord = dbHelper.mDBHelper.getReadableDatabase();
				List<TemplateMsgInfo> result = null;
				String selection = SECOND_CATEGORY + "=?"
						+ " AND " + FIRST_CATEGORY + "=?";
				// The arguments bind in order to second_category and then first_category, matching
				// the order of the placeholders in selection.
				String[] selectionArgs = { String.valueOf(second),
						String.valueOf(first) };
				// LIMIT and OFFSET are appended to the order-by string because this query overload
				// takes no limit parameter; by default the highest grade comes first.
				String orderby = GRADE + " DESC LIMIT " + pageMax + " OFFSET "
						+ offset;
				// by equal to 1 sorts the newest upload first; any other value keeps the grade
				// order.
				if (by == 1) {
					orderby = UPLOAD_DATE + " DESC LIMIT " + pageMax
							+ " OFFSET " + offset;
				}
				cursor = dbRecord.query(TABLENAME, PROJECTION, selection,
						selectionArgs, null, null, orderby);
				// An empty page returns null, not an empty list.
				if (cursor != null && cursor.getCount() > 0) {
					result = new ArrayList<TemplateMsgInfo>();
					while (cursor.moveToNext()) {
						TemplateMsgInfo local = getTemplateMsg(cursor);
						result.add(local);
					}
				}
				return result;
			} catch (Exception e) {
			} finally {
				try {
					if (cursor != null) {
						cursor.close();
					}
					if (dbRecord != null) {
						dbRecord.close();
					}
				} catch (Exception e2) {
				}
			}
		}
		return null;
	}

	/**
	 * Adds the template msg.
	 * 
	 * @param info
	 *            the info
	 * @return the long
	 */
	public long addTemplateMsg(TemplateMsgInfo info) {
		synchronized (dbHelper.object) {
			// Stays -1 if opening the database or inserting throws; SQLiteDatabase.insert also
			// returns -1 on its own failure, and otherwise returns the new _id.
			long id = -1;
			SQLiteDatabase dbRecord = null;
			try {
				dbRecord = dbHelper.mDBHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				// _id is not put, so AUTOINCREMENT assigns it.
				values.put(SERVICE_ID, info.serveiceID);
				values.put(FIRST_CATEGORY, info.rootName);
				values.put(SECOND_CATEGORY, info.parentName);
				values.put(CONTENT, info.content);
				values.put(UPLOAD_USER, info.uploadUser);
				values.put(UPLOAD_DATE, info.uploadDate);
				values.put(GRADE, info.grade);
				values.put(GRADE_USER, info.grade_users);
				id = dbRecord.insert(TABLENAME, null, values);
			} catch (Exception e) {
			} finally {
				try {
					if (dbRecord != null) {
						dbRecord.close();
					}
				} catch (Exception e2) {
				}
			}
			return id;
		}
	}

	/**
	 * Execute sql.
	 * 
	 * @param sql
	 *            the sql
	 */
	public void executeSql(String sql) {
		synchronized (dbHelper.object) {
			SQLiteDatabase dbRecord = null;
			try {
				// Runs whatever single statement it is given; no result or row count comes back
				// and errors are swallowed, so callers cannot tell whether it ran.
				dbRecord = dbHelper.mDBHelper.getWritableDatabase();
				dbRecord.execSQL(sql);
			} catch (Exception e) {
			} finally {
				try {
					if (dbRecord != null) {
						dbRecord.close();
					}
				} catch (Exception e2) {
				}
			}
		}
	}
}
