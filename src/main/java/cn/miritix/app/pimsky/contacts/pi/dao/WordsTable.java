/*
 * Stores filter keywords, each with a local or service type (is_service 0 or 1), an enable flag
 * and a date, and maps them to FilterWords objects. Callers add, update and delete single keywords
 * by _id, delete or list keywords with a WHERE expression they supply, and toggle the enable flag
 * for a whole type. getLocalFilterWords and getSerFilterWords are fixed-filter shortcuts over
 * getAllFilterWords. Every method that opens the database holds the lock on dbHelper.object,
 * closes the database in finally, and swallows exceptions.
 */
package cn.miritix.app.pimsky.contacts.pi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.miritix.app.pimsky.contacts.biz.bo.FilterWords;

import java.util.ArrayList;

public class WordsTable {

	public static final String TABLE_NAME = "tb_words";

	public static final String ID = "_id";

	public static final String WORDS = "words";

	public static final String IS_SERVICE = "is_service";

	public static final String IS_ENABLE = "is_enable";

	public static final String DATE = "_date";

	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " ( " + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ WORDS + " TEXT," + DATE + " INTEGER," + IS_ENABLE + " INTEGER,"
			+ IS_SERVICE + " INTEGER )";

	/**
	 * 数据库栏位数组
	 */
	private final String[] PROJECTION = { ID, WORDS, IS_SERVICE, IS_ENABLE,
			DATE };

	/**
	 * The positions follow PROJECTION, not the CREATE order (where _date is third and is_service
	 * last); getFilterWords depends on this.
	 */
	public final int ID_INDEX = 0;
	public final int WORDS_INDEX = 1;
	public final int IS_SERVICE_INDEX = 2;
	public final int IS_ENABLE_INDEX = 3;
	public final int DATE_INDEX = 4;

	DatabaseHelper dbHelper;

	public WordsTable(Context context) {
		// Takes the helper from DatabaseHelper.getInstance; its object field is the lock for every
		// method here.
		dbHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * 向数据库中增加一条关键字
	 * 
	 * @param filter_words
	 * @return
	 */
	public long addFilterWords(FilterWords filter_words) {
		synchronized (dbHelper.object) {
			long id = -1;

			SQLiteDatabase dbRecord = null;
			try {
				dbRecord = dbHelper.mDBHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(WORDS, filter_words.words);
				values.put(IS_SERVICE, filter_words.is_service);
				values.put(DATE, filter_words.date);
				values.put(IS_ENABLE, filter_words.is_enable);
				// _id is left out so that AUTOINCREMENT assigns it. Returns the new _id, or -1 if
				// the insert fails or throws.
				id = dbRecord.insert(TABLE_NAME, ID, values);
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
	 * 删除指定ID的关键字
	 * 
	 * @param id
	 * @return
	 */
	public int deleteFilterWords(long id) {
		synchronized (dbHelper.object) {
			int effectRow = -1;
			SQLiteDatabase dbRecord = null;
			try {
				dbRecord = dbHelper.mDBHelper.getWritableDatabase();
				// Deletes at most one row, because _id is the primary key; returns 0 when no such
				// id exists and -1 on an exception.
				String where = ID + "=" + id;
				effectRow = dbRecord.delete(TABLE_NAME, where, null);
			} catch (Exception e) {
			} finally {
				try {
					if (dbRecord != null) {
						dbRecord.close();
					}
				} catch (Exception e2) {
				}
			}
			return effectRow;
		}
	}

	/**
	 * 根据指定的条件删除数据库数据
	 * 
	 * @param exp
	 * @return
	 */
	public int deleteAllFilterWords(String exp) {
		synchronized (dbHelper.object) {
			int effectRow = -1;
			SQLiteDatabase dbRecord = null;
			try {
				dbRecord = dbHelper.mDBHelper.getWritableDatabase();
				// exp is used verbatim as the WHERE clause, so null removes every keyword.
				effectRow = dbRecord.delete(TABLE_NAME, exp, null);
			} catch (Exception e) {
			} finally {
				try {
					if (dbRecord != null) {
						dbRecord.close();
					}
				} catch (Exception e2) {
				}
			}
			return effectRow;
		}
	}

	/**
	 * 由数据库游标获取一个关键字对象
	 * 
	 * @param cursor
	 * @return
	 */
	private FilterWords getFilterWords(Cursor cursor) {
		// The cursor must come from a query that used PROJECTION, since the reads go by its
		// indexes.
		FilterWords items = new FilterWords(cursor.getLong(ID_INDEX),
				cursor.getString(WORDS_INDEX),
				cursor.getInt(IS_SERVICE_INDEX));
		items.is_enable = cursor.getInt(IS_ENABLE_INDEX);
		items.date = cursor.getLong(DATE_INDEX);
		return items;
	}

	/**
	 * 按指定条件查询所有关键字
	 * 
	 * @param exp
	 * @return
	 */
	public ArrayList<FilterWords> getAllFilterWords(String exp) {
		synchronized (dbHelper.object) {
			// The list is returned even when it is empty or after a swallowed exception, so
			// callers never get null.
			ArrayList<FilterWords> filterwordslist = new ArrayList<FilterWords>();
			SQLiteDatabase dbRecord = null;
			Cursor cursor = null;
			try {
				dbRecord = dbHelper.mDBHelper.getReadableDatabase();
				String orderby = DATE + " DESC ";
				// exp may be null to list all keywords; the newest _date comes first.
				cursor = dbRecord.query(this.TABLE_NAME, this.PROJECTION, exp,
						null, null, null, orderby);
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						FilterWords items = getFilterWords(cursor);
						filterwordslist.add(items);
					}
					cursor.close();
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
			return filterwordslist;
		}
	}

	/**
	 * 更新一条关键字的信息
	 * 
	 * @param items
	 * @return
	 */
	public int updateFilterWords(FilterWords items) {
		synchronized (dbHelper.object) {
			int effectRow = -1;
			SQLiteDatabase dbRecord = null;
			try {
				dbRecord = dbHelper.mDBHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(WORDS, items.words);
				values.put(IS_SERVICE, items.is_service);
				values.put(IS_ENABLE, items.is_enable);
				values.put(DATE, items.date);
				// Writes all four data columns, so the object must carry current values for each
				// of them, including is_service and date.
				String where = ID + "=" + items.id;
				effectRow = dbRecord.update(TABLE_NAME, values, where, null);
			} catch (Exception e) {
			} finally {
				try {
					if (dbRecord != null) {
						dbRecord.close();
					}
				} catch (Exception e2) {
				}
			}
			return effectRow;
		}
	}

	/**
	 * 根据是否service更新数据库指定的字段enable的值
	 * 
	 * @param enable
	 * @param is_service
	 * @return
	 */
	public int updateFilterwordsEnable(boolean enable, int is_service) {
		synchronized (dbHelper.object) {
			int effect = -1;
			SQLiteDatabase dbRecord = null;
			try {
				dbRecord = dbHelper.mDBHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				// Applies to every keyword of the given type; for example, false with 0 disables
				// all local keywords.
				values.put(IS_ENABLE, enable ? 1 : 0);
				String where = IS_SERVICE + "=" + is_service;
				effect = dbRecord.update(this.TABLE_NAME, values, where, null);
			} catch (Exception e) {
			} finally {
				if (dbRecord != null) {
					dbRecord.close();
				}
			}
			return effect;
		}
	}

	/**
	 * 获得所有的本地关键字
	 * 
	 * @return
	 */
	public ArrayList<FilterWords> getLocalFilterWords() {
		// Local keywords are those with is_service 0; the service shortcut below uses 1.
		String selection = IS_SERVICE + "=0";
		ArrayList<FilterWords> result = getAllFilterWords(selection);
		return result;
	}

	/**
	 * 获得所有的服务关键字
	 * 
	 * @return
	 */
	public ArrayList<FilterWords> getSerFilterWords() {
		String selection = IS_SERVICE + "=1";
		ArrayList<FilterWords> result = getAllFilterWords(selection);
		return result;
	}
}
