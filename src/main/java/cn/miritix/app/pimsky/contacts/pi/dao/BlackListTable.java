/*
 * Reads and writes a local SQLite table of blacklist entries, each with flags for SMS and call
 * interception, a service flag, an enable flag and a similar-number matching flag. Each method
 * that touches the database locks dbHelper.object, opens a database from dbHelper.mDBHelper and
 * closes it in finally. Calls from several threads therefore run one at a time, and none keeps a
 * connection open. Errors are swallowed: counting and writing methods return -1, and list queries
 * return the rows read so far. getSmsBlacklists and getCallBlacklists build a filter and go
 * through getBlacklists, which turns each row into a BlacklistInfo via getBlacklist.
 */
package cn.miritix.app.pimsky.contacts.pi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.bo.BlacklistInfo;

import java.util.ArrayList;
import java.util.List;

public class BlackListTable
{
    DatabaseHelper dbHelper;
    public static final String TABLENAME = "tb_blacklist"; // 表名
    public static final String ID = "_id"; // 主键
    public static final String NAME = "name"; // 姓名
    public static final String ADDRESS = "address"; // 号码
    public static final String INTERCEPT_SMS = "intercept_sms"; // 拦截短信
    public static final String INTERCEPT_CALL = "intercept_call"; // 拦截电话
    public static final String IS_SERVICE = "is_service"; // 是否为托管
    public static final String ISENABLE = "is_enable"; // 是否启用
    public static final String DATE = "_date";
    public static final String IS_LIKE_MATCHING = "is_like_matching"; // 相似号码匹配

    /**
     * The column order here differs from PROJECTION. Cursor reads use PROJECTION's order, so the
     * index constants below follow that array, not the table. is_service is declared TEXT but is
     * read back with getInt.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLENAME
            + " ( "
            + ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + NAME
            + " TEXT,"
            + ADDRESS
            + " TEXT,"
            + IS_SERVICE
            + " TEXT,"
            + INTERCEPT_SMS
            + " INTEGER,"
            + INTERCEPT_CALL
            + " INTEGER,"
            + DATE
            + " INTEGER,"
            + IS_LIKE_MATCHING
            + " INTEGER,"
            + ISENABLE
            + " INTEGER )";

    /**
     * Must stay in step with the *_INDEX constants, since each index is the position of its column
     * in this array.
     */
    private final String[] PROJECTION = new String[] { ID, NAME, ADDRESS, INTERCEPT_SMS, INTERCEPT_CALL, IS_SERVICE, ISENABLE, DATE, IS_LIKE_MATCHING };

    private final int ID_INDEX = 0;
    private final int NAME_INDEX = 1;
    private final int ADDRESS_INDEX = 2;
    private final int INTERCEPT_SMS_INDEX = 3;
    private final int INTERCEPT_CALL_INDEX = 4;
    private final int IS_SERVICE_INDEX = 5;
    private final int IS_ENABLE_INDEX = 6;
    private final int DATE_INDEX = 7;
    private final int IS_LIKE_MATCHING_INDEX = 8;

    public BlackListTable(Context context)
    {
        // A shared helper instance. Its object field is the lock that every database method
        // synchronizes on.
        dbHelper = DatabaseHelper.getInstance(context);
    }

    // 读取当前行；游标由调用方关闭
    private BlacklistInfo getBlacklist(Cursor cursor)
    {
        // Any read error yields null, and getBlacklists adds that null to its list unchanged.
        try
        {
            BlacklistInfo info = new BlacklistInfo(cursor.getLong(ID_INDEX), cursor.getString(NAME_INDEX), cursor.getString(ADDRESS_INDEX), cursor.getInt(INTERCEPT_SMS_INDEX),
                    cursor.getInt(INTERCEPT_CALL_INDEX), cursor.getInt(IS_SERVICE_INDEX));
            info.is_enable = cursor.getInt(IS_ENABLE_INDEX);
            info.date = cursor.getLong(DATE_INDEX);
            info.is_Like_Matching = cursor.getInt(IS_LIKE_MATCHING_INDEX);

            return info;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    // 添加黑名单
    public long addBlacklist(BlacklistInfo item)
    {
        synchronized (dbHelper.object)
        {
            long id = -1;

            SQLiteDatabase db = null;
            try
            {
                db = dbHelper.mDBHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put(NAME, item.name);
                values.put(ADDRESS, item.address);
                values.put(INTERCEPT_SMS, item.intercept_sms);
                values.put(INTERCEPT_CALL, item.intercept_call);
                values.put(IS_SERVICE, item.is_service);
                values.put(ISENABLE, item.is_enable);
                values.put(DATE, item.date);
                values.put(IS_LIKE_MATCHING, item.is_Like_Matching);

                // Passing ID as the null-column hack keeps the insert legal even if values were
                // empty. Returns the new row id, or -1 when opening the database or inserting
                // fails.
                id = db.insert(TABLENAME, ID, values);
            }
            catch (Exception e)
            {
            }
            finally
            {
                try
                {
                    if (db != null)
                        db.close();
                }
                catch (Exception e)
                {

                }
            }
            return id;
        }
    }

    // 检索号码是否是黑名单
    public int checkBlacklistByNumber(String number, String args)
    {
        // Only the number is bound as the ? argument.
        synchronized (dbHelper.object)
        {
            int id = -1;

            SQLiteDatabase db = null;
            Cursor cursor = null;
            try
            {
                db = dbHelper.mDBHelper.getReadableDatabase();

                String selection = ADDRESS + "=?";
                // args is raw SQL joined with AND, for example "intercept_call=1". It is not bound
                // as a parameter.
                if (args != null)
                    selection += " AND " + args;
                cursor = db.query(TABLENAME, new String[] { ID }, selection, new String[] { String.valueOf(number) }, null, null, null);
                if (cursor != null && cursor.getCount() > 0)
                {
                    // Returns the number of matching rows, not a row id. -1 means no match or a
                    // failure.
                    id = cursor.getCount();
                }
                cursor.close();
            }
            catch (Exception e)
            {
            }
            finally
            {
                try
                {
                    if (cursor != null)
                        cursor.close();
                    if (db != null)
                        db.close();
                }
                catch (Exception e)
                {
                }
            }
            return id;
        }
    }

    // 检索号码是否是黑名单
    public int checkBlacklistByNumberLike(String number, String args)
    {
        synchronized (dbHelper.object)
        {
            int id = -1;

            SQLiteDatabase db = null;
            Cursor cursor = null;
            try
            {
                db = dbHelper.mDBHelper.getReadableDatabase();

                // Unlike the exact check, args always starts the filter. Only rows flagged for
                // similar-number matching are read, and only their address column.
                String selection = args + " AND " + IS_LIKE_MATCHING + "=1";
                Log.i("Test", selection);
                cursor = db.query(TABLENAME, new String[] { ADDRESS }, selection, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0)
                {
                    String blackAddress;
                    while (cursor.moveToNext())
                    {
                        blackAddress = cursor.getString(0);
                        // A stored address matches when it is a prefix of the number: stored
                        // "1380" matches "13801234567". The method returns 1 on the first hit and
                        // -1 if there is none.
                        if (number.startsWith(blackAddress))
                        {
                            id = 1;
                            break;
                        }
                    }
                }
                cursor.close();
            }
            catch (Exception e)
            {
            }
            finally
            {
                try
                {
                    if (cursor != null)
                        cursor.close();
                    if (db != null)
                        db.close();
                }
                catch (Exception e)
                {
                }
            }
            return id;
        }
    }



    // 删除黑名单
    public int deleteBlacklistByNumber(String number)
    {
        synchronized (dbHelper.object)
        {
            int id = -1;

            SQLiteDatabase db = null;
            try
            {
                db = dbHelper.mDBHelper.getWritableDatabase();
                // Only entries with is_service 0 are removed; rows with is_service 1 are left for
                // deleteServiceBlacklist. Returns the number of deleted rows, or -1 on a failure.
                String where = ADDRESS + "=?" + " AND " + IS_SERVICE + "=" + 0;

                id = db.delete(TABLENAME, where, new String[] { String.valueOf(number) });

            }
            catch (Exception e)
            {
            }
            finally
            {
                try
                {
                    if (db != null)
                        db.close();
                }
                catch (Exception e)
                {
                }
            }
            return id;
        }
    }

    // 删除黑名单
    public int deleteBlacklist(long id)
    {
        synchronized (dbHelper.object)
        {
            int result = -1;

            SQLiteDatabase db = null;
            try
            {
                db = dbHelper.mDBHelper.getWritableDatabase();
                // id is a long, so concatenating it keeps the filter numeric. Returns 0 when no
                // row has that id.
                String where = ID + "=" + id;

                result = db.delete(TABLENAME, where, null);

            }
            catch (Exception e)
            {
            }
            finally
            {
                try
                {
                    if (db != null)
                        db.close();
                }
                catch (Exception e)
                {
                }
            }
            return result;
        }
    }

    // 删除黑名单
    public int deleteServiceBlacklist()
    {
        synchronized (dbHelper.object)
        {
            int result = -1;

            SQLiteDatabase db = null;
            try
            {
                db = dbHelper.mDBHelper.getWritableDatabase();
                // Removes every is_service=1 row in one statement and returns how many were
                // removed.
                String where = IS_SERVICE + "=" + 1;

                result = db.delete(TABLENAME, where, null);
            }
            catch (Exception e)
            {
            }
            finally
            {
                try
                {
                    if (db != null)
                        db.close();
                }
                catch (Exception e)
                {
                }
            }
            return result;
        }
    }

    // 修改黑名单
    public int updateBlacklist(long id, BlacklistInfo blacklistEntry)
    {
        synchronized (dbHelper.object)
        {
            int result = -1;

            SQLiteDatabase db = null;
            try
            {
                db = dbHelper.mDBHelper.getWritableDatabase();

                // Only the name, address, enable and similar-matching values change. The intercept
                // flags, is_service and date keep their stored values.
                ContentValues values = new ContentValues();
                values.put(NAME, blacklistEntry.name);
                values.put(ADDRESS, blacklistEntry.address);
                values.put(ISENABLE, blacklistEntry.is_enable);
                values.put(IS_LIKE_MATCHING, blacklistEntry.is_Like_Matching);
                String where = ID + "=" + id;

                result = db.update(TABLENAME, values, where, null);
            }
            catch (Exception e)
            {
            }
            finally
            {
                try
                {
                    if (db != null)
                        db.close();
                }
                catch (Exception e)
                {
                }
            }
            return result;
        }
    }

    // 更新黑名单状态：启用|停用
    public int updateBlacklistEnable(boolean enable, int is_service)
    {
        synchronized (dbHelper.object)
        {
            int result = -1;

            SQLiteDatabase db = null;
            try
            {
                db = dbHelper.mDBHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                // Applies to every row with the given is_service value. For example, is_service 1
                // with enable false sets is_enable to 0 on all rows where is_service is 1.
                values.put(ISENABLE, enable ? 1 : 0);
                String where = IS_SERVICE + "=" + is_service;

                result = db.update(TABLENAME, values, where, null);
            }
            catch (Exception e)
            {
            }
            finally
            {
                try
                {
                    if (db != null)
                        db.close();
                }
                catch (Exception e)
                {
                }
            }
            return result;
        }
    }

    // 检索短信拦截黑名单
    public List<BlacklistInfo> getSmsBlacklists()
    {
        // Selects rows whose intercept_sms is 1. The filter is plain SQL with no bound arguments.
        String selection = INTERCEPT_SMS + "=" + 1;
        return getBlacklists(selection);
    }

    // 检索电话拦截黑名单
    public List<BlacklistInfo> getCallBlacklists()
    {
        // Selects rows whose intercept_call is 1, built the same way as the SMS filter.
        String selection = INTERCEPT_CALL + "=" + 1;
        return getBlacklists(selection);
    }

    /**
     * A null selection reads every row. Rows come back with the largest date value first. If an
     * error occurs partway, the rows read before it are still returned.
     */
    public List<BlacklistInfo> getBlacklists(String selection)
    {
        synchronized (dbHelper.object)
        {
            List<BlacklistInfo> result = new ArrayList<BlacklistInfo>();

            SQLiteDatabase db = null;
            Cursor cursor = null;
            try
            {
                db = dbHelper.mDBHelper.getReadableDatabase();
                String orderby = DATE + " DESC";
                cursor = db.query(TABLENAME, PROJECTION, selection, null, null, null, orderby);
                if (cursor != null && cursor.getCount() > 0)
                {
                    // The cursor starts before the first row, so moveToNext visits each row
                    // exactly once.
                    while (cursor.moveToNext())
                    {
                        BlacklistInfo item = getBlacklist(cursor);
                        result.add(item);
                    }
                    cursor.close();
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                try
                {
                    if (cursor != null)
                        cursor.close();
                    if (db != null)
                        db.close();
                }
                catch (Exception e)
                {
                }
            }
            return result;
        }
    }
}
