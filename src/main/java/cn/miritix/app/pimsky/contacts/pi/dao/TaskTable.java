/*
 * Stores task entries in a local SQLite table and turns its rows into TaskInfo objects. Each
 * public method locks on dbHelper.object, opens a database from dbHelper.mDBHelper and closes it
 * in finally, so calls from different threads run one at a time. Reading a row also decodes its
 * icon blob into the shared AppData.mTaskIcons map, keyed by task id. Errors are swallowed:
 * writers return -1, getTaskInfo returns null and getTasks returns an empty list.
 */
package cn.miritix.app.pimsky.contacts.pi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.TaskInfo;

import java.util.ArrayList;
import java.util.List;

public class TaskTable {

	public static final String TABLENAME = "tb_iwant_task";
	
	public static final String ID = "_id";
	public static final String TITLE = "title";
	public static final String ADDRESSES = "addresses";
	public static final String CONTENT = "content";
	public static final String TYPE = "type";
	public static final String ICON = "icon";
	public static final String SEQ_NUMBER = "seq_number";
	
	public static final String CREATE_TABLE_SQL = 
			"CREATE TABLE IF NOT EXISTS " + TABLENAME
					+ " ( "
					+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ TITLE + " TEXT,"
					+ CONTENT + " TEXT,"
					+ ADDRESSES + " TEXT,"
					+ ICON + " BLOB,"
					+ TYPE + " INTEGER,"
					+ SEQ_NUMBER + " INTEGER"
					+ " )";
	
	/**
	 * The column order here fixes the *_INDEX constants below, so both must change together.
	 */
	private final String[] PROJECTION = new String[]{
			ID,
			TITLE,
			ADDRESSES,
			CONTENT,
			ICON,
			TYPE,
			SEQ_NUMBER
	};
	private final int ID_INDEX 				= 0;
	private final int TITLE_INDEX 			= 1;
	private final int ADDRESSES_INDEX 		= 2;
	private final int CONTENT_INDEX 		= 3;
	private final int ICON_INDEX 			= 4;
	private final int TYPE_INDEX 			= 5;
	private final int SEQ_NUMBER_INDEX 		= 6;
	
	private DatabaseHelper dbHelper;
	private AppData appData;
	
	private Context mContext;
	public TaskTable(Context context){
		mContext = context;
		dbHelper = DatabaseHelper.getInstance(context);
		appData = AppData.getInstance();
	}
	
	/**
	 * Builds a TaskInfo from the cursor's current row. As a side effect, a non-null icon blob is
	 * decoded and put into appData.mTaskIcons under the task id.
	 */
	private TaskInfo getTask(Cursor c){
		int typeid = c.getInt(TYPE_INDEX);
		String typeName = TaskInfo.getTaskTypeName(mContext, typeid, "");
		TaskInfo item = new TaskInfo(c.getLong(ID_INDEX)
				, c.getString(ADDRESSES_INDEX)
				, c.getString(CONTENT_INDEX)
				, c.getString(TITLE_INDEX)
				, typeid
				, typeName
				, c.getLong(SEQ_NUMBER_INDEX));
		
		byte[] icon_data = c.getBlob(ICON_INDEX);
		if(icon_data != null){
			Bitmap bitmap = BitmapFactory.decodeByteArray(icon_data, 0, icon_data.length);
			appData.mTaskIcons.put(item.id, bitmap);
		}
		
		return item;
	}
	
	/**
	 * Inserts the task, then sets seq_number to the new row id so the new task takes that position
	 * in getTasks. For example, a row inserted with id 7 gets seq_number 7. Returns the id, or -1
	 * on failure.
	 */
	public long addTask(TaskInfo t){
		SQLiteDatabase db = null;
		long ret = -1;
		synchronized (dbHelper.object) {
			try{
				db = dbHelper.mDBHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(TITLE, t.title);
				values.put(ADDRESSES, t.getAddress());
				values.put(CONTENT, t.content);
				values.put(TYPE, t.typeid);
				if(t.icon != null)
					values.put(ICON, t.icon);
				
				// A failed insert returns -1, so the UPDATE that follows targets _id=-1 and
				// changes no row.
				ret = db.insert(TABLENAME, ID, values);
				String update_seq_number_sql = 
						"UPDATE "+ TABLENAME + 
						" SET " + SEQ_NUMBER + "=" + ret + 
						" WHERE " + ID+ "=" +  ret;
				db.execSQL(update_seq_number_sql);
			}catch (Exception e) {
			}finally{
				if(db != null){
					try{
						db.close();
					}catch (Exception e3) {}
				}
			}
		}
		return ret;
	}
	
	public TaskInfo getTaskInfo(long id){
		SQLiteDatabase db = null;
		Cursor c = null;
		TaskInfo ret = null;
		synchronized (dbHelper.object) {
			try{
				db = dbHelper.mDBHelper.getReadableDatabase();
				String selection = ID + "=" + id;
				c = db.query(TABLENAME , PROJECTION, selection, null, null, null, null);
				if(c != null && c.getCount()>0){
					c.moveToFirst();
					ret = getTask(c);
					c.close();
					c = null;
				}
			}catch (Exception e) {
			}finally{
				if(c != null) {c.close();c = null;}
				if(db != null){
					try{db.close();}catch (Exception e3){}
				}
			}
		}
		return ret;
	}
	
	public List<TaskInfo> getTasks(){
		SQLiteDatabase db = null;
		Cursor c = null;
		List<TaskInfo> ret = new ArrayList<TaskInfo>();
		synchronized (dbHelper.object) {
			try{
				db = dbHelper.mDBHelper.getReadableDatabase();
				// Ascending seq_number gives the list order. addTask seeds it from the row id, and
				// updateTaskInfo may rewrite it.
				String orderby = SEQ_NUMBER + " ASC";
				c = db.query(TABLENAME , PROJECTION, null, null, null, null, orderby);
				if(c != null && c.getCount()>0){
					while(c.moveToNext()){
						TaskInfo item = getTask(c);
						ret.add(item);
					}
					c.close();
					c = null;
				}
			}catch (Exception e) {
			}finally{
				if(c != null) {c.close();c = null;}
				if(db != null){
					try{db.close();}catch (Exception e3) {}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Returns the number of rows deleted: 0 when no row matches, -1 if an exception was thrown.
	 */
	public int deleteTaskInfo(long id){
		int ret = -1;
		SQLiteDatabase db = null;
		synchronized (dbHelper.object) {
			try{
				db = dbHelper.mDBHelper.getWritableDatabase();
				String selection = ID + "=" + id;
				ret = db.delete(TABLENAME, selection, null);
			}catch (Exception e) {
			}finally{
				if(db != null){
					try{
						db.close();
					}catch (Exception e3) {}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Rewrites every stored column of row t.id, including seq_number. Unlike addTask, the icon is
	 * written even when null, which clears it. Returns the rows updated, or -1 on error.
	 */
	public int updateTaskInfo(TaskInfo t){
		int ret = -1;
		SQLiteDatabase db = null;
		synchronized (dbHelper.object) {
			try{
				db = dbHelper.mDBHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(TITLE, t.title);
				values.put(ADDRESSES, t.getAddress());
				values.put(CONTENT, t.content);
				values.put(TYPE, t.typeid);
				values.put(SEQ_NUMBER, t.seq_number);
				values.put(ICON, t.icon);
				String selection = ID + "=" + t.id;
				ret = db.update(TABLENAME, values, selection, null);
			}catch (Exception e) {
			}finally{
				if(db != null){
					try{
						db.close();
					}catch (Exception e3) {}
				}
			}
		}
		return ret;
	}
}
