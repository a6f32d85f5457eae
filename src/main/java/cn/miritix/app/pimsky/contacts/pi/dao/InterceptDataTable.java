/*
 * Stores intercepted messages in a local SQLite table and reads them back as InterceptObjInfo
 * objects, each given a contact display name looked up from its address. Every public method holds
 * the shared dbHelper.object lock for its whole body, gets a database from dbHelper.mDBHelper and
 * runs one statement. Failures are swallowed and turned into a fallback result such as zeros, -1,
 * null or an empty list. Row reads go through PROJECTION, the matching index constants and
 * getInterceptObjInfo, so the single-row, filtered and paged queries all share that column order.
 * Both counting queries leave out rows whose is_from_service is -1, while the list methods do not
 * filter on it.
 */
package cn.miritix.app.pimsky.contacts.pi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.miritix.app.pimsky.contacts.biz.bo.InterceptObjInfo;

import java.util.ArrayList;
import java.util.List;

public class InterceptDataTable {
    public static final String TABLENAME = "tb_intercept_data";
    public static final String ID = "_id";
    public static final String DATE = "_date";
    public static final String SEEN = "seen";
    public static final String ADDRESS = "address";
    public static final String TYPE = "type";
    public static final String BODY = "body";
    public static final String SYS_TYPE = "sys_type";
    public static final String IS_FROM_SERVICE = "is_from_service";// 是否从服务获取，值为 -1 的记录在统计中被排除
    public static final String SUBJECT = "subject";

    /**
     * IF NOT EXISTS lets the statement run again without failing once the table already exists.
     */
    public static final String CREATE_TABLE_SQL =
                          "CREATE TABLE IF NOT EXISTS "+TABLENAME+" ( "
                         +ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                         +DATE + " INTEGER,"
                         +SEEN + " INTEGER,"
                         +ADDRESS + " TEXT,"
                         +TYPE + " INTEGER,"
                         +BODY + " TEXT,"
                         +SYS_TYPE + " TEXT,"
                         +IS_FROM_SERVICE + " INTEGER,"
                         +SUBJECT+" TEXT"
                         +" )";

    /**
     * Column order for every full-row query; each *_INDEX constant below is the position of its
     * column here, so reordering or inserting a column means updating the indices too, or
     * getInterceptObjInfo reads the wrong fields.
     */
    private final String[] PROJECTION = new String[] { ID, DATE, ADDRESS, BODY, SUBJECT, SEEN, TYPE, SYS_TYPE, IS_FROM_SERVICE };
    private final int ID_INDEX = 0;
    private final int DATE_INDEX = 1;
    private final int ADDRESS_INDEX = 2;
    private final int BODY_INDEX = 3;
    private final int SUBJECT_INDEX = 4;
    private final int SEEN_INDEX = 5;
    private final int TYPE_INDEX = 6;
    private final int SYS_TYPE_INDEX = 7;
    private final int IS_FROM_SERVICE_INDEX = 8;

    /**
     * Kept only for the display-name lookup done in getInterceptObjInfo.
     */
    Context mContext;
    DatabaseHelper dbHelper;

    public InterceptDataTable(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
        mContext = context;
    }

    /**
     * Builds an item from the cursor's current row using the PROJECTION positions, so the cursor
     * must come from a query with PROJECTION and already be positioned on a row. Each call also
     * does one contact lookup by address, so listing n rows costs n lookups while the database
     * lock is held.
     */
    private InterceptObjInfo getInterceptObjInfo(Cursor cursor) {
        InterceptObjInfo item = new InterceptObjInfo(cursor.getLong(ID_INDEX),
                cursor.getLong(DATE_INDEX), cursor
                .getString(ADDRESS_INDEX), cursor.getString(BODY_INDEX),
                cursor.getString(SUBJECT_INDEX), cursor.getInt(SEEN_INDEX),
                cursor.getInt(TYPE_INDEX), cursor.getInt(SYS_TYPE_INDEX),
                cursor.getInt(IS_FROM_SERVICE_INDEX));

        item.displayname = ContactsHepler.getInstance().getDisplayNameByNumber(
                mContext, item.address);
        return item;
    }

    /**
     * Runs any caller-supplied statement on the writable database with no result; errors are
     * printed and swallowed, so callers cannot tell whether it took effect.
     */
    public void executeSql(String sql) {
        synchronized(dbHelper.object)
        {
            SQLiteDatabase db = null;
            try{   
                db = dbHelper.mDBHelper.getWritableDatabase(); 
                db.execSQL(sql);
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                try {
                    if(db != null){
                        db.close();
                    }
                } catch (Exception e1) {
               }
            }
        }
    }
    
    /**
     * Returns per-sys_type counts for rows whose date lies from beginTime to endTime, both ends
     * inclusive, leaving out rows whose is_from_service is -1: index 0 holds the count for
     * sys_type 0 and index 1 the count for sys_type 1.
     */
    public int[] getInterceptDataCount(long beginTime, long endTime) {
        synchronized(dbHelper.object)
        {
            Cursor cursor = null;
            int[] result = new int[2];
            try {
                SQLiteDatabase db;
                db = dbHelper.mDBHelper.getReadableDatabase();
                // Grouping by sys_type makes the query return one row per distinct value, with the
                // value in column 0 and its row count in column 1.
                String[] projection = new String[] { SYS_TYPE, "COUNT(" + ID + ")" };
                String groupby = SYS_TYPE;
                String selection = DATE + "<=" + endTime + " AND " + beginTime + "<=" + DATE + " AND "
                        + IS_FROM_SERVICE + "!=-1";

                cursor = db.query(TABLENAME, projection, selection, null, groupby, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    int i = 0;
                    // Because i is never advanced, the loop walks every group row; groups other
                    // than 0 and 1 are skipped, so rows (0,5), (1,3), (2,7) give {5, 3}, and a
                    // type with no matching rows stays 0.
                    while (cursor.moveToNext() && i < result.length) {
                        int type = cursor.getInt(0);
                        int count = cursor.getInt(1);
                        switch (type) {
                        case 0:
                            result[0] = count;
                            break;
                        case 1:
                            result[1] = count;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // A failure part-way leaves the counts already stored and zeros for the rest.
                if (cursor != null)
                    try {
                        cursor.close();
                    } catch (Exception ee) {
                    }
            } finally {
                if (cursor != null)
                    try {
                        cursor.close();
                    } catch (Exception ee) {
                    }
           } 
            return result; 
        }
    }

    /**
     * Counts unread rows (seen = 0) of the given type and sys_type, again leaving out rows whose
     * is_from_service is -1; returns 0 on no match or failure.
     */
    public int getNoReadCount(int type, int sys_type) {
        synchronized(dbHelper.object)
        {
            SQLiteDatabase db = null;
            int count = 0;
            Cursor cursor = null;
            try {
                db = dbHelper.mDBHelper.getReadableDatabase();
                String[] projection = new String[] { "COUNT(" + ID + ")" };
                String selection = SEEN + "= 0 AND " + TYPE + "=" + type + " AND " + SYS_TYPE
                        + "=" + sys_type + " AND " + IS_FROM_SERVICE + "!=-1";
                // The selection already fixes seen to 0, so grouping by it yields at most one row;
                // with no match the query returns no rows at all and count stays 0.
                String groupby = SEEN;
                cursor = db.query(TABLENAME, projection, selection, null, groupby, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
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
            return count;
        }
    }

    /**
     * Inserts item and returns the new row id, or -1 when the insert fails or throws. The id
     * column is not taken from item, so AUTOINCREMENT assigns it.
     */
    public long addInterceptData(InterceptObjInfo item) {
        synchronized(dbHelper.object)
        {
            SQLiteDatabase db = null;
            long result = -1;
            try {
                db = dbHelper.mDBHelper.getWritableDatabase();
                ContentValues initialValues = new ContentValues();
                initialValues.put(DATE, item.date);
                initialValues.put(ADDRESS, item.address);
                // body and subject are put only when non-null; otherwise those columns are left
                // NULL.
                if (item.body != null)
                    initialValues.put(BODY, item.body);
                if (item.subject != null)
                    initialValues.put(SUBJECT, item.subject);
                initialValues.put(SEEN, item.seen);
                initialValues.put(TYPE, item.type);
                initialValues.put(SYS_TYPE, item.sys_type);
                initialValues.put(IS_FROM_SERVICE, item.is_from_service);
                result = db.insert(TABLENAME, ID, initialValues);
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
     * Returns the row with this id, or null when no such row exists or the query fails.
     */
    public InterceptObjInfo getInterceptData(long id) {
        synchronized(dbHelper.object)
        {
            InterceptObjInfo item = null;
            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.mDBHelper.getReadableDatabase();
                String selction = ID + "=" + id;
                cursor = db.query(TABLENAME, PROJECTION, selction, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    item = getInterceptObjInfo(cursor);
                    cursor.close();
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
            return item;
        }
    }

    /**
     * Deletes the row with this primary key; returns 1 if it existed, 0 if not, and -1 on failure.
     */
    public int deleteInterceptData(long id) {
        synchronized(dbHelper.object)
        {
            int effect_row = -1;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.mDBHelper.getWritableDatabase();
                String where = ID + "=" + id;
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
     * where is raw SQL passed to delete with no arguments, and a null where removes every row.
     * Returns the number of rows deleted, or -1 after printing the error.
     */
    public int deleteAllInterceptData(String where) {
        synchronized(dbHelper.object)
        {
            int effect_row = -1;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.mDBHelper.getWritableDatabase();
                effect_row = db.delete(TABLENAME, where, null);// 执行删除语句
            } catch (Exception e) {
                e.printStackTrace();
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
     * Returns all rows matching the raw where clause (null selects all) in the given order,
     * defaulting to newest date first; the list is empty on no match or error.
     */
    public List<InterceptObjInfo> getInterceptDatas(String where, String orderby) {
        synchronized(dbHelper.object)
        {
            List<InterceptObjInfo> result = new ArrayList<InterceptObjInfo>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.mDBHelper.getReadableDatabase();
                if (orderby == null) {
                    orderby = DATE + " desc";
                }
                cursor = db.query(TABLENAME, PROJECTION, where, null, null, null, orderby);
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        InterceptObjInfo item = getInterceptObjInfo(cursor);
                        result.add(item);
                    }
                    cursor.close();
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
     * Returns only rows with sys_type 0, newest first, optionally narrowed to one type and paged;
     * the list is empty on no match or error.
     */
    public List<InterceptObjInfo> getInterceptDatas(int type, int offset, int limit) {
        synchronized(dbHelper.object)
        {
            List<InterceptObjInfo> result = new ArrayList<InterceptObjInfo>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.mDBHelper.getReadableDatabase();
                String selection = "sys_type=0";
                // A type of -1 means rows of any type.
                if (type != -1)
                    selection += " AND type=" + type;
                String orderby = DATE + " desc";
                // The query overload used here has no limit parameter, so paging is appended to
                // the order-by text, and both values must differ from -1 for it to apply. For
                // limit 20 and offset 40 it becomes "_date desc limit 20 offset  40", returning
                // the 41st to 60th newest rows.
                if (limit != -1 && offset != -1) {
                    orderby += " limit " + limit + " offset  " + offset;
                }
                cursor = db.query(TABLENAME, PROJECTION, selection, null, null, null, orderby);

                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        InterceptObjInfo item = getInterceptObjInfo(cursor);

                        result.add(item);
                    }
                    cursor.close();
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
}
