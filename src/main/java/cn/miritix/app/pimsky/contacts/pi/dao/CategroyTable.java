/*
 * Stores contact categories in the SQLite table tb_category and reads them back together with
 * their group links through GroupCategoryTable. Every method locks on the shared dbHelper.object,
 * opens a database from dbHelper.mDBHelper and closes it in finally, so these calls run one at a
 * time. A new category gets a sort_index equal to its row id, which places it last in the
 * ascending list. Deleting a category fires the trigger that removes its rows from
 * tb_group_category.
 */
package cn.miritix.app.pimsky.contacts.pi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.miritix.app.pimsky.contacts.biz.bo.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

public class CategroyTable{
	public static final String TABLENAME = "tb_category";
	public static final String ID = "_id";
	public static final String NAME = "name";
	public static final String SORT_INDEX = "sort_index";
	/**
	 * Column order here must match ID_INDEX, NAME_INDEX and SORT_INDEX_INDEX, which
	 * getCategoryInfo reads by position.
	 */
	private final String[] PROJECTION=new String[]{ID,NAME,SORT_INDEX};
	private final int ID_INDEX=0;
	private final int NAME_INDEX=1;
	private final int SORT_INDEX_INDEX=2;
	DatabaseHelper dbHelper;
	GroupCategoryTable tbGroupCategory;
	public CategroyTable(Context context){
		dbHelper=DatabaseHelper.getInstance(context);
		tbGroupCategory=new GroupCategoryTable(context);
	}
	public static final String CREATE_TABLE_SQL = 
			"CREATE TABLE IF NOT EXISTS " + TABLENAME+" ( " 
			+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ SORT_INDEX + " INTEGER, "
			+ NAME + " TEXT )" ;
	// Removes the category's group links when a category is deleted
	public static final String CREATE_TRIGGER = 
			"CREATE TRIGGER delete_category_trigger DELETE ON "+ TABLENAME + " BEGIN " + 
					" DELETE FROM tb_group_category WHERE categoryid=OLD." + ID +";" +
					" END " ;
	/**
	 * Builds one CategoryInfo from the current cursor row; the group lookup reuses the open db, so
	 * this must run before getCategoryList closes it.
	 */
	private CategoryInfo getCategoryInfo(Cursor cursor,SQLiteDatabase db,Context context){
		CategoryInfo cateInfo=new CategoryInfo(context);
		cateInfo.id=cursor.getLong(ID_INDEX);
		cateInfo.name=cursor.getString(NAME_INDEX);
		cateInfo.sort_index=cursor.getInt(SORT_INDEX_INDEX);
		cateInfo.groups=tbGroupCategory.getGroups(cateInfo.id,db);
		return cateInfo;
	}
	public List<CategoryInfo> getCategoryList(Context context){
		synchronized(dbHelper.object){
			SQLiteDatabase db = null;
			Cursor cursor = null;
			List<CategoryInfo> list=new ArrayList<CategoryInfo>();
			try{
				db=dbHelper.mDBHelper.getReadableDatabase();
				String sortBy=SORT_INDEX+" ASC";
				// Rows come back in ascending sort_index, which is the order the caller gets.
				cursor=db.query(TABLENAME, PROJECTION, null, null, null, null, sortBy);
				if(cursor!=null && cursor.getCount()>0){
					while(cursor.moveToNext()){
						CategoryInfo cateInfo=getCategoryInfo(cursor,db,context);
						list.add(cateInfo);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				try{
					if(cursor!=null) cursor.close();
					if(db!=null) db.close();
				}catch(Exception eb){
					
				}
			}
			// An empty list means either no rows or a failed query, since exceptions are only
			// printed.
			return list;
		}
	}
	public long insertCategory(CategoryInfo info){
		synchronized(dbHelper.object){
			SQLiteDatabase db=null;
			long id=-1L;
			try{
				db=dbHelper.mDBHelper.getWritableDatabase();
				ContentValues cv=new ContentValues();
				cv.put(NAME, info.name);
				// If insert fails it returns -1, and the UPDATE below then matches no row; for new
				// row id 7 the row gets sort_index 7.
				id=db.insert(TABLENAME, ID, cv);
				String sql = "UPDATE "+ TABLENAME + " SET " + SORT_INDEX + "=" + id + " WHERE " +ID+"="+id;
	 			db.execSQL(sql);
			}
			catch(Exception e){
				
			}
			finally{
				try{
					if(db!=null) db.close();
				}
				catch(Exception e){
					
				}
			}
			// -1 when the insert failed or an exception was thrown before it returned.
			return id;
		}
		
	}
	/**
	 * Returns the number of rows deleted, 0 when no row has this id, or -1 on an exception.
	 */
	public int deleteCategory(long id){
		synchronized(dbHelper.object){
			SQLiteDatabase db=null;
			int effect=-1;
			try{
				db=dbHelper.mDBHelper.getWritableDatabase();
				String where=ID+"="+id;
				effect=db.delete(TABLENAME, where, null);
			}
			catch(Exception e){
				
			}
			finally{
				try{
					if(db!=null) db.close();
				}
				catch(Exception e){
					
				}
			}
			return effect;
		}
	}
	/**
	 * Runs any statement the caller builds under the same lock; failures are printed and not
	 * reported to the caller.
	 */
	public void executeSql(String sql){
		synchronized(dbHelper.object){
			SQLiteDatabase db=null;
			try{
				db=dbHelper.mDBHelper.getWritableDatabase();
				db.execSQL(sql);
			}catch(Exception e){
				e.printStackTrace();
			}
			finally{
				try{
					if(db!=null) db.close();
				}catch(Exception e){
					
				}
			}
		}
	}
	/**
	 * Writes name and sort_index for the row with info.id; returns rows changed, 0 if none
	 * matched, -1 on an exception.
	 */
	public int updateCategory(CategoryInfo info){
		synchronized(dbHelper.object){
			SQLiteDatabase db=null;
			int effect=-1;
			try{
				db=dbHelper.mDBHelper.getWritableDatabase();
				ContentValues cv=new ContentValues();
				cv.put(NAME, info.name);
				cv.put(SORT_INDEX, info.sort_index);
				String where=ID+"="+info.id;
				effect=db.update(TABLENAME, cv, where, null);
			}
			catch(Exception e){
				
			}
			finally{
				try{
					if(db!=null) db.close();
				}
				catch(Exception e){
					
				}
			}
			return effect;
		}
	}
}
