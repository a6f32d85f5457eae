/*
 * Records which contact groups are attached to which category, each with an optional icon, in a
 * local SQLite table. Icons live as Bitmaps in the shared AppData.mGroupIcons map, keyed by group
 * id. getGroups decodes the stored blobs into that map, and insert and update encode the map's
 * bitmap back into the row. The write and check methods lock dbHelper.object and open and close
 * their own database, while getGroups uses the caller's database and leaves it open.
 */
package cn.miritix.app.pimsky.contacts.pi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.utility.Tools;

import java.util.ArrayList;

public class GroupCategoryTable{
	public static final String TABLENAME = "tb_group_category";
	public static final String ID = "_id";//id
	public static final String GROUP_ID = "groupid";//联系人组id
	public static final String CATEGORY_ID = "categoryid";//这个联系人存在的号码分品ID
	public static final String GROUP_ICON = "group_icon";//这个联系人组的广品页头像
	/**
	 * No uniqueness constraint on GROUP_ID and CATEGORY_ID, and insert does not check, so one
	 * group can be attached to a category more than once.
	 */
	public final static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLENAME + " ( " 
		+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
		+ GROUP_ID + " INTEGER,"  
		+ CATEGORY_ID + " INTEGER,"
		+ GROUP_ICON + " BLOB"+ " )"; 

	/**
	 * Positions in PROJECTION; these must follow the order of that array.
	 */
	private final int ID_INDEX = 0;
	private final int GROUP_ID_INDEX = 1;
	private final int CATEGORY_ID_INDEX = 2;
	private final int GROUP_ICON_INDEX = 3;

	private final String[] PROJECTION = {
			ID, 				
			GROUP_ID, 			
			CATEGORY_ID, 		
			GROUP_ICON 	
		};
	//类实例
	DatabaseHelper dbHelper;
	private AppData appData;
	public GroupCategoryTable(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
		appData = AppData.getInstance();
	}
	
	/**<p>方法名：</p> getGroups<br>
	 * <p>目的：</p>获取广品的所有联系人组<br>
	 * <p>参数：</p>@param categoryId 广品页id
	 * @param db
	 * <p>参数：</p>@return<br>
	 */
	public ArrayList<GroupCategoryInfo> getGroups(long categoryId,SQLiteDatabase db) {
		Cursor c_group_categorys = null;
		ArrayList<GroupCategoryInfo> group_category_infos = new ArrayList<GroupCategoryInfo>();
		byte[] data = null;
		Bitmap bitmap = null;
		try {
			// Takes no lock and does not close db, which the caller owns.
			String selection = GroupCategoryTable.CATEGORY_ID+"="+categoryId;
			c_group_categorys = db.query(TABLENAME,
					PROJECTION,
					selection ,
					null,
					null, null, null);
			if (c_group_categorys != null && c_group_categorys.getCount() > 0) {
				while (c_group_categorys.moveToNext()) {
					GroupCategoryInfo info = new GroupCategoryInfo();
					info.id = c_group_categorys.getLong(ID_INDEX);
					info.groupid = c_group_categorys.getLong(GROUP_ID_INDEX);
					info.categoryId = c_group_categorys.getLong(CATEGORY_ID_INDEX);
					
					data = c_group_categorys.getBlob(GROUP_ICON_INDEX);
					// Each stored icon replaces any bitmap already cached for that group, so the
					// last row read wins. Rows without a blob leave the cache as it was.
					if (data != null){
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						appData.mGroupIcons.put(info.groupid, bitmap);  
					}
					
					group_category_infos.add(info);
				}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c_group_categorys != null){
				c_group_categorys.close();
			}
			
			if (data != null){
				data = null;
			}
			
		}
		
		// Rows read before an exception are still returned; the exception does not propagate.
		return group_category_infos;

	}
	
	/**
	 * Returns the new row id, or -1 on failure. The icon column is written only when AppData
	 * already holds a bitmap for info.groupid.
	 */
	public long insertGroupCategoy(GroupCategoryInfo info){
		synchronized (dbHelper.object) {
			SQLiteDatabase db = null;
			long id =-1;
			Bitmap bitmap = null;
			try{
				db = dbHelper.mDBHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(GROUP_ID, info.groupid);
				values.put(CATEGORY_ID, info.categoryId);
					bitmap = appData.mGroupIcons.get(info.groupid); //这里就直接取得
					if(bitmap!=null){
						byte[] data = Tools.bitmap2Bytes(bitmap);
						values.put(GROUP_ICON, data);
					}
				
				id = db.insert(TABLENAME, ID, values);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(db != null){
					try{
						db.close();
					}catch (Exception e) {
					}
				}
        	}
			return id;
		}
	}

	/**
	 * Rewrites the row whose _id is info.id, encoding whatever bitmap AppData holds for the group
	 * at call time. Returns the affected row count, or -1 after an exception.
	 */
	public int updateGroupCategory(GroupCategoryInfo info){
		synchronized (dbHelper.object) {
			SQLiteDatabase db = null;
			int effect = -1;
			Bitmap bitmap = null;
			try{
				db = dbHelper.mDBHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(GROUP_ID, info.groupid);
				values.put(CATEGORY_ID, info.categoryId);
				
					bitmap = appData.mGroupIcons.get(info.groupid); //这里就直接取得
					byte[] data = Tools.bitmap2Bytes(bitmap);
					values.put(GROUP_ICON, data);
				String where = ID+"="+info.id;
				
				effect = db.update(TABLENAME, values, where, null);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(db != null){
					try{
						db.close();
					}catch (Exception e) {
					}
				}
        	}
			return effect;
		}
	}
	
	/**
	 * Returns the number of rows removed, 0 when no row has that id, or -1 after a swallowed
	 * exception.
	 */
	public int deleteGroupCategory(long id){
		synchronized (dbHelper.object) {
			SQLiteDatabase db = null;
			int effect = -1;
			try{
				db = dbHelper.mDBHelper.getWritableDatabase();
				String where = ID+"="+id;
				effect = db.delete(TABLENAME, where, null);
			} catch (Exception e) {
			}finally{
				if(db != null){
					try{
						db.close();
					}catch (Exception e) {
					}
				}
        	}
			return effect;
		}
	}
	
	/**<p>方法名：</p> checkGroupInCategory<br>
	 * <p>目的：</p>查询指定联系人组是否被添加到号码广品的页头<br>
	 * <p>参数：</p>@param groupid联系人组id
	 * <p>参数：</p>@return<br>
	 */
	public boolean checkGroupInCategory(long groupid) {
		// True when any row references the group, in any category.
		synchronized (dbHelper.object) {
			boolean result = false;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			
			try{
				db = dbHelper.mDBHelper.getReadableDatabase();
				String sqlStr = "SELECT " + ID + " FROM " + TABLENAME + " WHERE "
						+ GROUP_ID +"=" + groupid;
				cursor = db.rawQuery(sqlStr, null);
				
				if(cursor != null && cursor.getCount() > 0){
					result = true;
				}
				
				// Closing here and nulling the reference leaves finally to close the cursor only
				// when an exception skipped this step.
				cursor.close();
				cursor = null;
				
			}catch (Exception e){
				
			}finally{
				try{
					if(cursor != null)
						cursor.close();
					if(db != null)
						db.close();
				}catch (Exception e) {
					
				}
			}
			return result;
		}
	}
}
