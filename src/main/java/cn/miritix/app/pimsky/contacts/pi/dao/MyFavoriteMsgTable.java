/*
 * Keeps favourite message templates in a local SQLite table, one row per template holding author,
 * group name, category name, content and a timestamp. Rows are read back as TemplateMsgInfo
 * objects through PROJECTION and getTemplateMsgInfo, either all templates of one category newest
 * first or as the list of distinct category names. They are written by the add and update methods
 * and removed by two delete methods. Each public method holds the shared dbHelper.object lock for
 * its whole body, gets a database from dbHelper.mDBHelper, closes it afterwards and turns failures
 * into fallback values such as 0, -1, null or an empty list. Add and update both stamp the row
 * with the current time, so newest-first ordering follows the latest edit.
 */
package cn.miritix.app.pimsky.contacts.pi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.miritix.app.pimsky.contacts.biz.bo.TemplateMsgInfo;

import java.util.ArrayList;

public class MyFavoriteMsgTable {
    public static final String TABLENAME = "tb_myfavorite_msg";
    public static final String ID = "_id";
    public static final String DATE = "_date";
    public static final String AUTHOR = "author";
    public static final String ROOT_NAME = "root_name";// 组名称
    public static final String CATEGORY_NAME = "category_name"; // 分类名称
    public static final String CONTENT = "content";

    public static final String CREATE_TABLE_SQL =
             "CREATE TABLE IF NOT EXISTS "+TABLENAME+" ( "
            +ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
            +DATE + " INTEGER,"
            +AUTHOR + " TEXT,"
            +ROOT_NAME + " TEXT,"
            +CATEGORY_NAME + " TEXT,"
            +CONTENT + " TEXT"
            +" )";

    /**
     * Column order for full-row reads; the index constants below are positions within it and must
     * follow any change here. Position 1, the date, has no index constant, so getTemplateMsgInfo
     * does not copy the timestamp.
     */
    private final String[] PROJECTION = new String[] { ID, DATE, AUTHOR, ROOT_NAME, CATEGORY_NAME,
            CONTENT };

    private final int ID_INDEX = 0;
    private final int AUTHOR_INDEX = 2;
    private final int ROOT_NAME_INDEX = 3;
    private final int CATEGORY_NAME_INDEX = 4;
    private final int CONTENT_INDEX = 5;
    DatabaseHelper dbHelper;

    public MyFavoriteMsgTable(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Reads the current cursor row into a TemplateMsgInfo, passing -1 as the first and third
     * constructor arguments, then the row id, author, content, group name and category name from
     * their PROJECTION positions.
     */
    private TemplateMsgInfo getTemplateMsgInfo(Cursor cursor) {
        return new TemplateMsgInfo(-1, cursor.getInt(ID_INDEX), -1,
                cursor.getString(AUTHOR_INDEX), cursor.getString(CONTENT_INDEX),
                cursor.getString(ROOT_NAME_INDEX), cursor.getString(CATEGORY_NAME_INDEX));
    }

    /**
     * Counts all rows; an ungrouped COUNT always returns one row, so the result is 0 only for an
     * empty table or on failure.
     */
    public int getFavoriteMsgCount() {
        synchronized(dbHelper.object)
        {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int result = 0;
            try {
                db = dbHelper.mDBHelper.getReadableDatabase();
                String[] projection = new String[] { "COUNT(" + ID + ")" };
                cursor = db.query(TABLENAME, projection, null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0);
                }
            } catch (Exception e) {
            } finally {
                try {
                    if (cursor != null)
                        cursor.close();
                    if (db != null)
                        db.close();
                } catch (Exception e1) {
                }
            }
            return result;
        }
    }

    /**
     * Returns each distinct non-empty category name once, sorted ascending, or null when there are
     * none or the query fails.
     */
    public String[] getCategoryNames() {
        synchronized(dbHelper.object)
        {
            String[] results = null;
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.mDBHelper.getReadableDatabase();
                String orderby = CATEGORY_NAME + " asc";
                String[] projection = new String[] { CATEGORY_NAME };
                // Rows with a NULL category are left out too, because NULL compared with '' is
                // never true; categories "b", "a", "a", "" and NULL give {"a", "b"}.
                String selection = CATEGORY_NAME + "!=''";
                String groupby = CATEGORY_NAME;
                cursor = db.query(TABLENAME, projection, selection, null, groupby, null, orderby);
                int count = cursor.getCount();
                if (cursor != null && count > 0) {
                    results = new String[count];
                    for (int i = 0; i < count; i++) {
                        cursor.moveToPosition(i);
                        results[i] = cursor.getString(0);
                    }
                    cursor.close();

                }
            } catch (Exception ex) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return results;
        }
    }

    /**
     * Returns the templates in the given category, newest first, or an empty list when none match
     * or the query fails.
     */
    public ArrayList<TemplateMsgInfo> getTemplateMsgList(String category_name) {
        synchronized(dbHelper.object)
        {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            ArrayList<TemplateMsgInfo> result = new ArrayList<TemplateMsgInfo>();
            try {
                db = dbHelper.mDBHelper.getReadableDatabase();
                String orderby = "_date DESC";
                String selection = CATEGORY_NAME + "=?";
                // The category is bound as an argument instead of being concatenated into the SQL;
                // a null name becomes the text "null", so it matches rows whose category is that
                // text, not rows where it is NULL.
                String[] selectionArgs = new String[] { String.valueOf(category_name) };
                cursor = db.query(TABLENAME, PROJECTION, selection, selectionArgs, null, null, orderby);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        TemplateMsgInfo item = getTemplateMsgInfo(cursor);
                        result.add(item);
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    db.close();
            }
            return result;
        }
    }

    /**
     * Inserts a new template and returns its row id, or -1 on failure; the date is always the
     * current time rather than a value from info, and info.parentName is stored as the category.
     */
    public long addTemplateMsgInfo(TemplateMsgInfo info) {
        synchronized(dbHelper.object)
        {
            SQLiteDatabase db = null;
            long result = -1;
            try {
                db = dbHelper.mDBHelper.getWritableDatabase();
                ContentValues initialValues = new ContentValues();
                initialValues.put(DATE, System.currentTimeMillis());
                initialValues.put(AUTHOR, info.uploadUser);
                initialValues.put(ROOT_NAME, info.rootName);
                initialValues.put(CATEGORY_NAME, info.parentName);
                initialValues.put(CONTENT, info.content);
                result = db.insert(TABLENAME, null, initialValues);
            } catch (Exception e) {
            } finally {
                try {
                    if (db != null)
                        db.close();
                } catch (Exception e1) {
                }
            }
            return result;
        }
    }

    /**
     * Deletes the rows matching the raw where clause, where a null clause deletes every row;
     * returns the number removed, or -1 on failure.
     */
    public int deleteTemplateMsg(String where) {
        synchronized(dbHelper.object)
        {
            SQLiteDatabase db = null;
            int effect_row = -1;
            try {
                db = dbHelper.mDBHelper.getWritableDatabase();
                effect_row = db.delete(TABLENAME, where, null);
            } catch (Exception e) {
            } finally {
                try {
                    if (db != null)
                        db.close();
                } catch (Exception e1) {
                }
            }
            return effect_row;
        }
    }

    /**
     * Deletes the row whose id equals localID; returns 1 if it existed, 0 if not, and -1 on
     * failure.
     */
    public int deleteTemplateMsgInfo(long localID) {
        synchronized(dbHelper.object)
        {
            SQLiteDatabase db = null;
            int effect_row = -1;
            try {
                db = dbHelper.mDBHelper.getWritableDatabase();
                String where = ID + "=" + localID;
                effect_row = db.delete(TABLENAME, where, null); // 执行删除语句
            } catch (Exception e) {
            } finally {
                try {
                    if (db != null)
                        db.close();
                } catch (Exception e1) {
                }
            }
            return effect_row;
        }
    }

    /**
     * Overwrites author, group, category, content and date of the row whose id is info.localID;
     * returns 1 on a match, 0 if there is no such row, and -1 on failure. Because the date is
     * reset to now, the edited template moves to the top of getTemplateMsgList.
     */
    public int updateTemplateMsgInfo(TemplateMsgInfo info) {
        synchronized(dbHelper.object)
        {
            int effect_row = -1;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.mDBHelper.getWritableDatabase();
                ContentValues initialValues = new ContentValues();
                initialValues.put(DATE, System.currentTimeMillis());
                initialValues.put(AUTHOR, info.uploadUser);
                initialValues.put(ROOT_NAME, info.rootName);
                initialValues.put(CATEGORY_NAME, info.parentName);
                initialValues.put(CONTENT, info.content);
                String where = ID + "=" + info.localID;
                effect_row = db.update(TABLENAME, initialValues, where, null);
            } catch (Exception e) {
            } finally {
                try {
                    if (db != null)
                        db.close();
                } catch (Exception e1) {
                }
            }
            return effect_row;
        }
    }
}
