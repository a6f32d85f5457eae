/*
 * Keeps a table of phone-number entries split into local rows (is_service 0) and service rows
 * (is_service 1), each with an enable flag and a date. Reads turn rows into WhitelistInfo objects
 * and add a contact display name, looked up through ContactsHepler with the stored context. Each
 * public method that opens the database locks on dbHelper.object, goes through dbHelper.mDBHelper,
 * and closes the database in finally. Exceptions are swallowed, so list reads fall back to an
 * empty list, and the count check and the writes fall back to -1.
 */
package cn.miritix.app.pimsky.contacts.pi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.miritix.app.pimsky.contacts.biz.bo.WhitelistInfo;

import java.util.ArrayList;

public class WhitelistTable {

	public static final String TABLENAME = "tb_whitelist";

	public static final String ID = "_id";

	public static final String NAME = "name";

	public static final String ADDRESS = "address";

	public static final String IS_SERVICE = "is_service";

	public static final String IS_ENABLE = "is_enable";

	public static final String DATE = "_date";

	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLENAME + " ( " + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ NAME + " TEXT," + ADDRESS + " TEXT," + IS_ENABLE + " INTEGER,"
			+ DATE + " INTEGER," + IS_SERVICE + " INTEGER )";

	/**
	 * The column order here differs from the CREATE order (is_service comes before is_enable and
	 * _date), and the *_INDEX constants follow this array, not the table.
	 */
	private final String[] PROJECTION = { ID, NAME, ADDRESS, IS_SERVICE,
			IS_ENABLE, DATE };
	private final int ID_INDEX = 0;
	private final int NAME_INDEX = 1;
	private final int ADDRESS_INDEX = 2;
	private final int IS_SERVICE_INDEX = 3;
	private final int IS_ENABLE_INDEX = 4;
	private final int DATE_INDEX = 5;

	DatabaseHelper dbHelper;
	Context mContext;

	public WhitelistTable(Context context) {
		// Builds its own helper with new instead of DatabaseHelper.getInstance, and keeps the
		// context for the display-name lookups.
		dbHelper = new DatabaseHelper(context);
		mContext = context;
	}

	private WhitelistInfo getWhitelistInfo(Cursor cursor) {
		WhitelistInfo wlInfo = new WhitelistInfo(cursor.getLong(ID_INDEX),
				cursor.getString(ADDRESS_INDEX), cursor.getString(NAME_INDEX),
				cursor.getInt(IS_SERVICE_INDEX));
		// The contact lookup runs once per row while the lock is held, so reading a long list
		// costs one lookup per entry.
		wlInfo.displayname = ContactsHepler.getInstance()
				.getDisplayNameByNumber(mContext, wlInfo.address);
		wlInfo.is_enable = cursor.getInt(IS_ENABLE_INDEX);
		wlInfo.date = cursor.getLong(DATE_INDEX);
		return wlInfo;
	}

	public ArrayList<WhitelistInfo> getLocalWhitelists() {
		// Local entries are those with is_service 0; the service variant below uses 1.
		String selection = IS_SERVICE + "=0";
		ArrayList<WhitelistInfo> result = getWhitelists(selection);
		return result;
	}

	public ArrayList<WhitelistInfo> getServiceWhitelists() {
		String selection = IS_SERVICE + "=1";
		ArrayList<WhitelistInfo> result = getWhitelists(selection);
		return result;
	}

	/**
	 * The selection is passed to the query unchanged, so a null selection returns every row.
	 */
	public ArrayList<WhitelistInfo> getWhitelists(String selection) {
		synchronized (this.dbHelper.object) {
			// The list is created before the query, so callers get an empty list, never null, when
			// there are no rows or an exception was swallowed.
			ArrayList<WhitelistInfo> whitelistInfolist = new ArrayList<WhitelistInfo>();
			SQLiteDatabase dbRecord = null;
			Cursor cursor = null;
			try {
				dbRecord = dbHelper.mDBHelper.getReadableDatabase();
				// Newest _date first.
				String orderby = DATE + " DESC ";

				cursor = dbRecord.query(this.TABLENAME, this.PROJECTION,
						selection, null, null, null, orderby);
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						WhitelistInfo wlInfo = getWhitelistInfo(cursor);
						whitelistInfolist.add(wlInfo);
					}
				}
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
			return whitelistInfolist;
		}
	}

	public long addWhitelist(WhitelistInfo info) { // 增加单条

		synchronized (dbHelper.object) {
			long id = -1;
			SQLiteDatabase dbRecord = null;
			try {
				dbRecord = dbHelper.mDBHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(NAME, info.name);
				values.put(ADDRESS, info.address);
				values.put(IS_SERVICE, info.is_service);
				values.put(IS_ENABLE, info.is_enable);
				values.put(DATE, info.date);
				// Passing ID as the null-column hack lets an empty ContentValues still insert a
				// row. The call returns the new _id, or -1 on failure.
				id = dbRecord.insert(this.TABLENAME, ID, values);
			} catch (Exception e) {
			} finally {
				if (dbRecord != null) {
					dbRecord.close();
				}
			}
			return id;
		}
	}

	public int deleteWhitelist(long id) { // 删除单条
		synchronized (dbHelper.object) {
			int effect = -1;
			SQLiteDatabase dbRecord = null;
			try {
				dbRecord = dbHelper.mDBHelper.getWritableDatabase();
				// id is a long, so the clause is a plain numeric comparison such as _id=42. effect
				// is the number of deleted rows: 0 if none matched, -1 on an exception.
				String where = ID + "=" + id;
				effect = dbRecord.delete(this.TABLENAME, where, null);
			} catch (Exception e) {
			} finally {
				if (dbRecord != null) {
					dbRecord.close();
				}
			}
			return effect;
		}
	}

	public int deleteAllWhitelist(String where) { // 按条件删除

		synchronized (dbHelper.object) {
			int effect = -1;
			SQLiteDatabase dbRecord = null;
			try {
				dbRecord = dbHelper.mDBHelper.getWritableDatabase();
				// A null where deletes every row in the table.
				effect = dbRecord.delete(this.TABLENAME, where, null);
			} catch (Exception e) {
			} finally {
				if (dbRecord != null) {
					dbRecord.close();
				}
			}
			return effect;
		}
	}

	public int updateWhitelist(WhitelistInfo item) { // 更新信息
		synchronized (dbHelper.object) {
			int effect = -1;
			SQLiteDatabase dbRecord = null;
			try {
				dbRecord = dbHelper.mDBHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(NAME, item.name);
				values.put(ADDRESS, item.address);
				// Only name, address and is_enable change; is_service and _date keep their stored
				// values.
				values.put(IS_ENABLE, item.is_enable);

				String where = ID + "=" + item.id;
				effect = dbRecord.update(this.TABLENAME, values, where, null);
			} catch (Exception e) {
			} finally {
				if (dbRecord != null) {
					dbRecord.close();
				}
			}
			return effect;
		}
	}

	public int updateWhitelistEnable(boolean enable, int is_service) { // 按类型更改白名单使能状态
		synchronized (dbHelper.object) {
			int effect = -1;
			SQLiteDatabase dbRecord = null;
			try {
				dbRecord = dbHelper.mDBHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				// Sets is_enable for every row of the given type at once; for example, enable
				// false with is_service 1 sets all service entries to 0.
				values.put(IS_ENABLE, enable ? 1 : 0);
				String where = IS_SERVICE + "=" + is_service;
				effect = dbRecord.update(this.TABLENAME, values, where, null);
			} catch (Exception e) {
			} finally {
				if (dbRecord != null) {
					dbRecord.close();
				}
			}
			return effect;
		}
	}

	public int checkNumberInWhitelist(String number, String expContainService) {
		synchronized (dbHelper.object) {
			SQLiteDatabase dbRecord = null;
			Cursor cursor = null;
			int count = -1;
			try {
				dbRecord = dbHelper.mDBHelper.getReadableDatabase();
				String selection = ADDRESS + "=?";
				String[] selectionArgs = { String.valueOf(number) };
				// The extra clause is appended verbatim after AND; for example, "is_service=1"
				// limits the check to service entries, and null checks all entries.
				if (expContainService != null) {
					selection += " AND ";
					selection += expContainService;
				}
				cursor = dbRecord.query(this.TABLENAME, this.PROJECTION,
						selection, selectionArgs, null, null, null);
				// count stays -1 when nothing matches, so a miss yields -1 rather than 0, while
				// two matching rows yield 2.
				if (cursor != null && cursor.getCount() > 0) {
					count = cursor.getCount();
					cursor.close();
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (dbRecord != null) {
					dbRecord.close();
				}
			}
			return count;
		}
	}
}
