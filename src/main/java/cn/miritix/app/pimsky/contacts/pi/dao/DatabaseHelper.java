/*
 * Keeps the app's own SQLite database, pimsky.db, beside the system contacts: a people table of
 * extra fields for each contact, found by contact_id, plus check-in and timer-task tables. The
 * inner ExpDbHelper creates or upgrades the schema and fills default filter words, task templates
 * and categories. Most public methods lock the shared object field, fetch a handle from mDBHelper
 * into mSqliteDB, and then query or write. The people writers use one pattern: update by
 * contact_id, and insert a new row when no row changed. The constructor calls open(), so mDBHelper
 * exists before any other method runs.
 */
package cn.miritix.app.pimsky.contacts.pi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.CategoryInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.CheckInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactGroup;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.FilterWords;
import cn.miritix.app.pimsky.contacts.biz.bo.TaskInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TimerTaskInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseHelper {
	/**
	 * Created on the first getInstance call; that first caller's Context is the one the instance
	 * keeps.
	 */
	private static DatabaseHelper mInstance = null;
	/**
	 * Holds the handle fetched most recently; every method fetches it again before use, and
	 * colseDb and getTimerTasks close it.
	 */
	private SQLiteDatabase mSqliteDB;
    public ExpDbHelper mDBHelper;   
    /**
     * Lock shared by the synchronized blocks below, so those calls on one instance run one at a
     * time; it is public, so code outside can also reach it.
     */
    public Object object = new Object();
    private static final String TAG = "DatabaseHelper";
    private Context mContext;
    /**
     * The context is stored before open() because ExpDbHelper and the seeding methods read
     * mContext when the database is first created.
     */
    public DatabaseHelper(Context context) {
    	mContext = context;
    	open();
    }
    
    /**
     * Later calls return the stored instance and ignore their context argument.
     */
    public static DatabaseHelper getInstance(Context context) {
    	if(mInstance == null) {
    		mInstance = new DatabaseHelper(context);
    	}
    	return mInstance;
    }
    
    /**
     * Writes one column of one contact's people row, or creates the row. For example,
     * updateData("school", "X", 42) with no row for 42 updates zero rows, then inserts a row
     * holding contact_id 42 and school X, with every other column NULL. Exceptions are logged and
     * not rethrown.
     */
    public void updateData(String field, String value,long contact_id) {
    	synchronized(object) {
    		try {
    			String where = "contact_id = "+contact_id;
    			ContentValues values = new ContentValues();
    			values.put(field, value);
    			mSqliteDB =  mDBHelper.getWritableDatabase();
    			int effect = mSqliteDB.update(TB_PEOPLE, values, where, null);
    			// A zero count means no people row has this contact_id yet, so contact_id must be
    			// added to the values before the insert.
    			if(effect == 0){
    				values.put("contact_id", contact_id);
    				mSqliteDB.insert(TB_PEOPLE, ExpContact._ID, values);
    			}
    		} catch(Exception e) {
    			Log.e(TAG, "updateData ==> "+e.toString());
    		}
    	}
    }
    
    /**
     * Exceptions from opening or executing reach the caller; executeSqlNoClose below prints and
     * swallows them instead. Neither method closes the handle.
     */
    public void executeSql(String sql) {
    	synchronized(object) {
    			mSqliteDB =  mDBHelper.getWritableDatabase();
    			mSqliteDB.execSQL(sql);
    	}
    }
    
    public void executeSqlNoClose(String sql){
    	try {
			synchronized (object) {
				mSqliteDB = mDBHelper.getWritableDatabase();
				mSqliteDB.execSQL(sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Closes only the handle that the last call stored. SQLiteOpenHelper reopens the database on
     * the next getReadableDatabase or getWritableDatabase call, so later methods still work.
     */
    public void colseDb(){
    	if(mSqliteDB!=null&&mSqliteDB.isOpen()){
    		mSqliteDB.close();
    	}
    }
    
    /**
     * 插入单条数据
     * @param id contact_id
     * @param contacter 扩展数据
     * @param is_sync 为true时写入创建日期
     */
    public long insertData(long id ,Contacter contacter,boolean is_sync) {
    	// Returns the new row id, or -1 when the insert fails or an exception is caught.
    	// contact_times and contact_time_last are not written, so a fresh row leaves them NULL
    	// until updateTimes or updateTimeLast sets them.
    	synchronized(object) {
    	    	ContentValues cValues = new ContentValues();
    			long insert_id = -1;
				try {
					if(is_sync){
						// The date uses the device's default time zone and the pattern yyyy-MM-dd,
						// for example 2-digit month and day after a 4-digit year.
						Date date = new Date();
						SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");
						String str = dateformat1.format(date);
						cValues.put(ExpContact.CREATEDATE, str);
			    	}
					cValues.put(ExpContact.CONTACT_ID, id);
					cValues.put(ExpContact.ANNIVERSARY, contacter.mAnniversary);
			    	cValues.put(ExpContact.NATIVESPACE, contacter.mNativespace);
			    	cValues.put(ExpContact.SCHOOL, contacter.mSchool);
			    	cValues.put(ExpContact.LEVEL, contacter.mLevel);
			    	cValues.put(ExpContact.BIRTHDAY, contacter.mBirthday);
			    	cValues.put(ExpContact.PINYINSTART, contacter.mPinYinStart);
			    	
			    	
					mSqliteDB = mDBHelper.getWritableDatabase();
				    insert_id = mSqliteDB.insert(TB_PEOPLE, ExpContact._ID, cValues);
				} catch (Exception e) {
					Log.e(TAG, "insertData ==> "+e.toString());
				}
		    	return insert_id;
		}
    }
    /**
     * Updates every profile field and the last-contact time for contacter.mContactid. When no row
     * matches, it inserts through insertData with is_sync false, so the new row has no createdate.
     * That row holds only the fields insertData writes, which leave out mLastTime. The nested
     * insertData call locks the same object again; Java monitors are reentrant, so this does not
     * block.
     */
    public void updataData(Contacter contacter ){
    	
    	synchronized(object) {
			String where = ExpContact.CONTACT_ID + " = "  + contacter.mContactid ;
			ContentValues cValues = new ContentValues(6);
			cValues.put(ExpContact.ANNIVERSARY, contacter.mAnniversary);
	    	cValues.put(ExpContact.NATIVESPACE, contacter.mNativespace);
	    	cValues.put(ExpContact.SCHOOL, contacter.mSchool);
	    	cValues.put(ExpContact.LEVEL, contacter.mLevel);
	    	cValues.put(ExpContact.BIRTHDAY, contacter.mBirthday);
	    	cValues.put(ExpContact.PINYINSTART, contacter.mPinYinStart);
	    	cValues.put(ExpContact.CONTACT_TIME_LAST, contacter.mLastTime);
	    	
	    	// This call sits outside the try, so a failure to open the database reaches the caller
	    	// and is not logged.
	    	mSqliteDB = mDBHelper.getWritableDatabase();
	    	try {
		    	int effect_row = mSqliteDB.update(TB_PEOPLE,cValues, where, null);
		    	if(effect_row==0){
		    		insertData( contacter.mContactid ,contacter,false);
		    	}
	    	}catch (Exception e) {
	    		Log.e("PimSkyActivity", e.toString()+" == > "+e.getMessage());
			}
    	}
    }
    
    /**
     * Deletes every row with this contact_id; exceptions are not caught.
     */
    public void deleteData(long contact_id) {
    	synchronized(object) {
		    	String where = ExpContact.CONTACT_ID + " = "  + contact_id ;
		    	mSqliteDB = mDBHelper.getWritableDatabase();
				mSqliteDB.delete(TB_PEOPLE, where, null);
    	}
    	
    }
    
    /**
     * 
     * @return The current cursor, so you use this to operate the database
     * 
     * 
     */
    public Cursor getDataCursor() {
    			// Unlike most methods here, this runs without the lock. The column order matches
    			// the INDEX_ constants in ExpContact, and the caller must close the returned
    			// cursor.
    			mSqliteDB =  mDBHelper.getReadableDatabase();
	    	String[] projretion = new String[] {
	    			"_id" ,"school","nativespace","anniversary" ,"createdate" ,
	    			"level" ,"birthday" ,"contact_times" ,"contact_id","pinyin_start","contact_time_last"
	    		};
	    	return mSqliteDB.query(TB_PEOPLE,projretion, null, null, null, null, "contact_id asc");
    }
    
    /**
     * 根据contact_id查询扩展数据并填入contacter
     * @param contact_id
     * 
     */
    public void queryData(long contact_id,Contacter contacter) {
    	// Fills contacter from its people row. When there is no row it sets only school and
    	// nativespace to a single space and leaves hasExtraData unchanged.
    	String where = ExpContact.CONTACT_ID + "=" + contact_id;
    	synchronized(object) {
    			mSqliteDB = mDBHelper.getReadableDatabase();
    	    	String[] projretion = new String[] {
		    			"_id" ,"school","nativespace","anniversary" ,"createdate" ,
		    			"level" ,"birthday" ,"contact_times" ,"contact_id","pinyin_start","contact_time_last"
		    		};
    	    	Cursor cursor = mSqliteDB.query(TB_PEOPLE,projretion, where, null, null, null, null);
    	    	try {
	    	    	// If several rows share this contact_id, only the first row the query returns
	    	    	// is used.
	    	    	if(cursor != null && cursor.getCount() > 0) {
	    		    	cursor.moveToFirst();
	    	    		// The indexes follow the projection above, so level is read from 5 and
	    	    		// birthday from 6, matching ExpContact's INDEX_ constants.
	    	    		String mSchool = cursor.getString(1);
	    	    		String mNativespace = cursor.getString(2);
	    	    		String mAnniversary = cursor.getString(3);
	    	    		String mCreateDate = cursor.getString(4);
	    	    		String mBirthday = cursor.getString(6);
	    	    		int mLevel = cursor.getInt(5);
	    	    		int mTimes = cursor.getInt(7);
	    	    		String mPinYinStart = cursor.getString(9);
	    	    		Long lastTime = cursor.getLong(10);
	    	    		// Every value is copied into a local before the close, so the later
	    	    		// assignments do not touch the cursor.
	    	    		cursor.close();
	    	    		// Empty or NULL school, nativespace and anniversary become a single space,
	    	    		// so callers get " " rather than null for these three fields.
	    	    		if(TextUtils.isEmpty(mSchool)) {
	    	    			mSchool = " ";
	    	    		}
	    	    		if(TextUtils.isEmpty(mNativespace)) {
	    	    			mNativespace = " ";
	    	    		}
	    	    		if(TextUtils.isEmpty(mAnniversary)) {
	    	    			mAnniversary = " ";
	    	    		}
	    	    		
	    	    		contacter.mSchool = mSchool ;
	    	    		contacter.mNativespace = mNativespace;
	    	    		contacter.mAnniversary = mAnniversary;
	    	    		contacter.mCreateDate =mCreateDate;
	    	    		contacter.mLevel =mLevel;
	    	    		contacter.mPinYinStart = mPinYinStart ;
	    	    		contacter.mContactTimes = mTimes ;
	    	    		contacter.mLastTime = lastTime;
	    	    		
	    	    		// An empty birthday keeps whatever the caller already put in
	    	    		// contacter.mBirthday instead of clearing it.
	    	    		if(!TextUtils.isEmpty(mBirthday)) {
	    	    			contacter.mBirthday = mBirthday;
	    	    		}
	    	    		// Set only when a row was found, so callers can tell stored extra data
	    	    		// from the defaults.
	    	    		contacter.hasExtraData = true;	
	    	    		cursor.close();
	    	    	} else {
	    	    		contacter.mSchool = " ";
	    	    		contacter.mNativespace = " ";
	    	    	}
    	    	} catch(Exception e) {
    	    		
    	    	} finally {
    	    		// The finally block closes the cursor on every path, including when an
    	    		// exception was swallowed above with contacter only partly filled.
    	    		if(cursor != null) {
    	    			try {
	    	    			cursor.close();
	    	    			cursor = null;
    	    			} catch(Exception e) {
    	    				
    	    			}
    	    		}
    	    	}
		}
    }
    
    
    
    
    /**
     * 更新联系次数，不存在该行时插入
     */
    public void updateTimes(int times,long contactid){
    	// Upsert of contact_times: updates it by contact_id, or inserts a row holding only
    	// contact_id and the count. The values are never empty, so the insert needs no null-column
    	// hack.
    	synchronized(object) {
    		String where =ExpContact. CONTACT_ID + " = "  +contactid;
			ContentValues cValues = new ContentValues();
	    	
			cValues.put(ExpContact.CONTACT_TIMES, times);
	    	
	    	try {
	    		mSqliteDB = mDBHelper.getWritableDatabase();
		    	int effect_row = mSqliteDB.update(TB_PEOPLE,cValues, where, null);
		    	if(effect_row==0){
		    		cValues.put(ExpContact.CONTACT_ID, contactid);
		    		mSqliteDB.insert(TB_PEOPLE, null, cValues);
		    	}
			} catch (Exception e) {
				Log.e(TAG, "updateTimes ==>     "+e.toString());
			}
    	}
    }
	
    /**
     * Same upsert as updateTimes, for contact_time_last. A null lastTime is stored as NULL.
     */
    public void updateTimeLast(Long lastTime, Long contactid) {
    	synchronized(object) {
    		
    		String where =ExpContact. CONTACT_ID + " = "  +contactid;
    		ContentValues cValues = new ContentValues();
    		cValues.put(ExpContact.CONTACT_TIME_LAST, lastTime);
    		try {
    			mSqliteDB = mDBHelper.getWritableDatabase();
    			int effect_row = mSqliteDB.update(TB_PEOPLE,cValues, where, null);
    			if(effect_row==0){
    				cValues.put(ExpContact.CONTACT_ID, contactid);
    				mSqliteDB.insert(TB_PEOPLE, null, cValues);
    			}
    		} catch (Exception e) {
    			Log.e(TAG, "updateTime============ ==>     "+e.toString());
    		}
    	}
    }
    
    /**
     * 按联系次数降序查询，pageSize为-1时不分页
     * @param pageSize
     * @param page
     * @return
     */
    public Cursor queryContactsTimes(int pageSize, int page){
		
		// Returns contact_id and contact_times for rows with a count above zero, highest first.
		// page starts at 1 and pageSize -1 returns every row. For example, pageSize 20 and page 3
		// give offset (3-1)*20 = 40 and the order clause "contact_times desc limit 20 offset 40".
		// LIMIT is added to the order string because this query overload has no limit parameter.
		// The caller closes the cursor.
		synchronized(object) {
			String limit= "";
			if (pageSize != -1) {
				int offset = (page -1) * pageSize;
				limit = " limit " + pageSize + " offset " + offset;
			}
			
			mSqliteDB = mDBHelper.getReadableDatabase();
	    	String[] projretion = new String[] {
	    			ExpContact.CONTACT_ID,ExpContact.CONTACT_TIMES 
	    		};
	    	String where = ExpContact.CONTACT_TIMES +" > 0 " ;
	    	String orderby = ExpContact.CONTACT_TIMES +" desc" + limit;
	    	return mSqliteDB.query(TB_PEOPLE,projretion, where, null, null, null, orderby);
		}
	}
    
    
    
    /**
     * Only builds the helper. SQLiteOpenHelper opens the file, and runs onCreate or onUpgrade, on
     * the first getReadableDatabase or getWritableDatabase call. Calling it again replaces
     * mDBHelper.
     */
    public void open() {
    	mDBHelper =  new ExpDbHelper(mContext);    	
    }

    
    /**
     * 获得所有联系人的联系次数
     * @return
     */
	public Cursor getContactTimes() {
		
		// Runs without the lock and uses a local handle. It returns every row, including those
		// whose count is NULL or zero, sorted by contact_id. It returns null if the query throws,
		// so callers must check for null and close the cursor otherwise.
		Cursor cursor = null;
		try {
			String projretion[] = { ExpContact.CONTACT_ID ,ExpContact.CONTACT_TIMES};
			String sortstr = ExpContact.CONTACT_ID + " ASC";
			SQLiteDatabase mDB = mDBHelper.getReadableDatabase();
			cursor = mDB.query(TB_PEOPLE, projretion, null, null, null,
					null, sortstr);
		} catch (Exception e) {

		}
		return cursor;
	}
	
	/**
	 * 获得最后一次联系时间
	 * @return
	 */
	public Cursor getContactTimeLast(){
		// Same pattern as getContactTimes, returning contact_id and contact_time_last for every
		// row, or null when the query throws.
		Cursor cursor = null;
		try {
			String projretion[] = { ExpContact.CONTACT_ID ,ExpContact.CONTACT_TIME_LAST};
			String sortstr = ExpContact.CONTACT_ID + " ASC";
			SQLiteDatabase mDB = mDBHelper.getReadableDatabase();
			cursor = mDB.query(TB_PEOPLE, projretion, null, null, null,
					null, sortstr);
		} catch (Exception e) {
			
		}
		return cursor;
	}
	/**
	 * Inner, not static, class so it can use the outer SQL strings, mContext and the seeding
	 * methods. SQLiteOpenHelper calls onCreate when the file has no schema yet, and onUpgrade when
	 * the stored version is below VERSION.
	 */
	class ExpDbHelper extends SQLiteOpenHelper {

		public ExpDbHelper(Context context) {
			super(context, DATABASE_NAME, null, VERSION);
		}

		/**
		 * Builds the whole version-10 schema on a new install. Each seeding call below comes after
		 * the CREATE of the table it fills: tb_words before the filter words, tb_iwant_task before
		 * the task templates, and tb_category with tb_group_category before the categories.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(peopleSQL);
			db.execSQL(checkinfoSQL);
			db.execSQL(timertaskSQL);
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_blacklist ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,address TEXT,is_service TEXT,intercept_sms INTEGER,intercept_call INTEGER,_date INTEGER,is_like_matching INTEGER,is_enable INTEGER )");
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_intercept_data ( _id INTEGER PRIMARY KEY AUTOINCREMENT, _date INTEGER,seen INTEGER,address TEXT,type INTEGER,body TEXT,sys_type TEXT,is_from_service INTEGER,subject TEXT )");
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_whitelist ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,address TEXT,is_enable INTEGER,_date INTEGER,is_service INTEGER )");
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_words ( _id INTEGER PRIMARY KEY AUTOINCREMENT, words TEXT,_date INTEGER,is_enable INTEGER,is_service INTEGER )");
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_iwant_task ( _id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,content TEXT,addresses TEXT,icon BLOB,type INTEGER,seq_number INTEGER )");
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_category ( _id INTEGER PRIMARY KEY AUTOINCREMENT, sort_index INTEGER, name TEXT )");
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_group_category ( _id INTEGER PRIMARY KEY AUTOINCREMENT, groupid INTEGER,categoryid INTEGER,group_icon BLOB )");
			// The trigger removes a category's tb_group_category links when the category row is
			// deleted, so callers need no separate cleanup.
			db.execSQL("CREATE TRIGGER delete_category_trigger DELETE ON tb_category BEGIN  DELETE FROM tb_group_category WHERE categoryid=OLD._id; END ");
			autoInsertFilterwords(db);
			insertIwantTaskDefault(db);
			insertCategoryDefault(db);
			// These two tables are created after seeding and start empty.
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_myfavorite_msg ( _id INTEGER PRIMARY KEY AUTOINCREMENT, _date INTEGER,author TEXT,root_name TEXT,category_name TEXT,content TEXT )");
			db.execSQL("CREATE TABLE IF NOT EXISTS tb_template_msg ( _id INTEGER PRIMARY KEY AUTOINCREMENT, service_id TEXT,first_category TEXT,second_category TEXT,content INTEGER,upload_user INTEGER,upload_date INTEGER,grade FLOAT,grade_users INTEGER )");
		}
		
		/**
		 * Rebuilds people so it matches peopleSQL while keeping its rows. It reads every row into
		 * memory, drops and recreates the table, then inserts the rows again. The old _id is not
		 * written back, so rows get new autoincrement ids, but contact_id and every other column
		 * keep their values.
		 */
		private void copyPeopleTableData(SQLiteDatabase db) {
			ExtendData item;
			String[] projection = {"_id" ,"school","nativespace","anniversary" ,"createdate" ,
	    			"level" ,"birthday" ,"contact_times","contact_id","pinyin_start","contact_time_last"
		    };
			List<ExtendData> buffer = new ArrayList<ExtendData>();
			Cursor cursor = null;
			try {
				cursor = db.query(TB_PEOPLE, projection, null, null, null, null, null);
				// moveToNext from the position before the first row visits each row once, starting
				// with the first.
				if(cursor != null && cursor.getCount() > 0){
					while(cursor.moveToNext()){
						item = new ExtendData();
						item.id = cursor.getLong(0);
						item.school = cursor.getString(1);
						item.nativespace = cursor.getString(2);
						item.anniversary = cursor.getString(3);
						item.createDate = cursor.getString(4);
						item.level = cursor.getInt(5);
						item.birthday = cursor.getString(6);
						item.contact_times = cursor.getInt(7);
						item.contact_id = cursor.getLong(8);
						item.pinyinstart = cursor.getString(9);
						item.contact_time_last = cursor.getLong(10);
						
						buffer.add(item);
					}
					cursor.close();
				}
				String dropPeopleSql = "DROP TABLE IF EXISTS " + TB_PEOPLE;
				db.execSQL(dropPeopleSql);
				db.execSQL(peopleSQL);
				int size = buffer.size();
				// One ContentValues is reused, and clear() runs before each row so no value
				// carries over from the previous item.
				ContentValues values = new ContentValues();
				for (int i=0; i<size; ++i){
					item = buffer.get(i);
					values.clear();
					values.put(DatabaseHelper.ExpContact.SCHOOL, item.school);
					values.put(DatabaseHelper.ExpContact.NATIVESPACE, item.nativespace);
					values.put(DatabaseHelper.ExpContact.ANNIVERSARY, item.anniversary);
					values.put(DatabaseHelper.ExpContact.CREATEDATE, item.createDate);
					values.put(DatabaseHelper.ExpContact.LEVEL, item.level);
					values.put(DatabaseHelper.ExpContact.BIRTHDAY, item.birthday);
					values.put(DatabaseHelper.ExpContact.CONTACT_TIMES, item.contact_times);
					values.put(DatabaseHelper.ExpContact.CONTACT_ID, item.contact_id);
					values.put(DatabaseHelper.ExpContact.PINYINSTART, item.pinyinstart);
					values.put(DatabaseHelper.ExpContact.CONTACT_TIME_LAST, item.contact_time_last);
					db.insert(TB_PEOPLE, null, values);
				}
			} catch (Exception e) {
				// If anything above throws, for example because the old table lacks one of the
				// eleven columns queried, people is recreated empty and AppConfig stores -1 as the
				// common-times update value. The stored extra data is lost in that case.
				String dropPeopleSql = "DROP TABLE IF EXISTS " + TB_PEOPLE;
				db.execSQL(dropPeopleSql);
				db.execSQL(peopleSQL);
				AppConfig.getInstance().saveUpdateCommonTimes(mContext, -1L);
			} finally {
				if(cursor != null){
					cursor.close();
				}
			}
		}

		/**
		 * SQLiteOpenHelper runs this inside a transaction, and the new version is stored only
		 * after it returns without throwing.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// For oldVersion 1 to 4 one of the first four branches runs. The later steps then run
			// in turn for every version below them (5 and 6 share the tb_iwant_task step), so a
			// database at version 8 gets the version-8 and version-9 steps. Version 3 rebuilds
			// people from peopleSQL, so it skips the pinyin_start step. Version 10 (VERSION) has no
			// branch.
			if (oldVersion == 1) {
				db.execSQL(checkinfoSQL);
				db.execSQL(timertaskSQL);
			} else if (oldVersion == 2) {
				// for update to add the check and timertask
				db.execSQL(checkinfoSQL);
				db.execSQL(timertaskSQL);
				// tb_timertask as created by timertaskSQL already has auto_division. This step
				// therefore expects the table to exist already without that column.
				String sql = "ALTER TABLE tb_timertask ADD auto_division INTEGER";
				db.execSQL(sql);
			} else if (oldVersion == 3) {
				// After this rebuild people already has all eleven columns, including
				// contact_time_last. The version-9 ALTER then fails and is ignored by its try.
				copyPeopleTableData(db);
				
				db.execSQL(checkinfoSQL);
				db.execSQL(timertaskSQL);
				
				db.execSQL("CREATE TABLE IF NOT EXISTS tb_blacklist ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,address TEXT,is_service TEXT,intercept_sms INTEGER,intercept_call INTEGER,_date INTEGER,is_like_matching INTEGER,is_enable INTEGER )");
				db.execSQL("CREATE TABLE IF NOT EXISTS tb_intercept_data ( _id INTEGER PRIMARY KEY AUTOINCREMENT, _date INTEGER,seen INTEGER,address TEXT,type INTEGER,body TEXT,sys_type TEXT,is_from_service INTEGER,subject TEXT )");
				db.execSQL("CREATE TABLE IF NOT EXISTS tb_whitelist ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,address TEXT,is_enable INTEGER,_date INTEGER,is_service INTEGER )");
				
				db.execSQL("CREATE TABLE IF NOT EXISTS tb_words ( _id INTEGER PRIMARY KEY AUTOINCREMENT, words TEXT,_date INTEGER,is_enable INTEGER,is_service INTEGER )");
				autoInsertFilterwords(db);
			} else if (oldVersion == 4) {
				autoInsertFilterwords(db);
			}
			if (oldVersion <= 5) {
				db.execSQL("CREATE TABLE IF NOT EXISTS tb_iwant_task ( _id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,content TEXT,addresses TEXT,icon BLOB,type INTEGER,seq_number INTEGER )");
				insertIwantTaskDefault(db);
			}else if (oldVersion == 6) {
				db.execSQL("CREATE TABLE IF NOT EXISTS tb_iwant_task ( _id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,content TEXT,addresses TEXT,icon BLOB,type INTEGER,seq_number INTEGER )");
				insertIwantTaskDefault(db);
			}
			if (oldVersion <= 7) {
				db.execSQL("CREATE TABLE IF NOT EXISTS tb_category ( _id INTEGER PRIMARY KEY AUTOINCREMENT, sort_index INTEGER, name TEXT )");
				db.execSQL("CREATE TABLE IF NOT EXISTS tb_group_category ( _id INTEGER PRIMARY KEY AUTOINCREMENT, groupid INTEGER,categoryid INTEGER,group_icon BLOB )");
				db.execSQL("CREATE TRIGGER delete_category_trigger DELETE ON tb_category BEGIN  DELETE FROM tb_group_category WHERE categoryid=OLD._id; END ");
				insertCategoryDefault(db);
				
				db.execSQL("CREATE TABLE IF NOT EXISTS tb_myfavorite_msg ( _id INTEGER PRIMARY KEY AUTOINCREMENT, _date INTEGER,author TEXT,root_name TEXT,category_name TEXT,content TEXT )");
				db.execSQL("CREATE TABLE IF NOT EXISTS tb_template_msg ( _id INTEGER PRIMARY KEY AUTOINCREMENT, service_id TEXT,first_category TEXT,second_category TEXT,content INTEGER,upload_user INTEGER,upload_date INTEGER,grade FLOAT,grade_users INTEGER )");
			}
			if (oldVersion <= 8 && oldVersion != 3){
				String sql ="ALTER TABLE people ADD pinyin_start TEXT ";
				db.execSQL(sql);
			}
			if(oldVersion <= 9){
				// The try lets the upgrade go on when the column already exists, as it does after
				// the version-3 rebuild.
				try{
				String sql ="ALTER TABLE people ADD contact_time_last INTEGER ";
				db.execSQL(sql);
				}catch(Exception e){
					//该字段可能已存在，忽略
				}
			}
		}
	}

	/**
	 * Name of the database file that SQLiteOpenHelper opens in the app's database directory.
	 */
	public static final String DATABASE_NAME = "pimsky.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the old stored value, so a new
	 * version needs its own step there.
	 */
	public static final int VERSION = 10;
	/**
	 * The only table whose writers are shown in this class's people methods; every one of them
	 * finds rows by contact_id, not _id.
	 */
	public static final String TB_PEOPLE = "people";

	/** 以下为数据库表字段映射类 */

	public static class ExpContact {

		/**
		 * Column names of the people table.
		 */
		public static final String _ID = "_id";
		public static final String SCHOOL = "school";
		public static final String NATIVESPACE = "nativespace";
		public static final String ANNIVERSARY = "anniversary";
		public static final String CREATEDATE = "createdate";
		public static final String LEVEL = "level";
		public static final String BIRTHDAY = "birthday";
		public static final String CONTACT_TIMES = "contact_times";
		public static final String CONTACT_ID = "contact_id";
		public static final String PINYINSTART = "pinyin_start";
		public static final String CONTACT_TIME_LAST = "contact_time_last";
		/**
		 * Positions are valid only for cursors that use the full eleven-column projection, as
		 * getDataCursor and queryData do. They do not apply to the two-column cursors of
		 * queryContactsTimes, getContactTimes or getContactTimeLast.
		 */
		public static final int INDEX_ID = 0;
		public static final int INDEX_SCHOOL = 1;
		public static final int INDEX_NATIVESPACE = 2;
		public static final int INDEX_ANNIVERSARY = 3;
		public static final int INDEX_CREATEDATE = 4;
		public static final int INDEX_LEVEL = 5;
		public static final int INDEX_BIRTHDAY = 6;
		public static final int INDEX_TIMES = 7;
		public static final int CONTACT_ID_INDEX = 8;
		public static final int INDEX_PINYINSTART = 9;
		public static final int INDEX_TIMELAST = 10;
	}

	public static class CheckInfoField {
		/**
		 * Columns of tb_checkinfo as created by checkinfoSQL.
		 */
		public static final String CHECK_TABLE_NAME = "tb_checkinfo";
		public static final String CHECKID = "_id";
		public static final String NAME = "name";
		public static final String CONTENT = "content";
		public static final String LAT = "lat";
		public static final String LON = "lon";
		public static final String CHECK_TIME = "check_time";
		public static final String PICTURE = "picture";
		public static final String PRIVATE_SET = "private_set";
		/**
		 * Each index is the position of its column in PROJECTION below.
		 */
		public static final int CHECKID_INDEX = 0;
		public static final int NAME_INDEX = 1;
		public static final int CONTENT_INDEX = 2;
		public static final int LAT_INDEX = 3;
		public static final int LON_INDEX = 4;
		public static final int CHECK_TIME_INDEX = 5;
		public static final int PICTURE_INDEX = 6;
		public static final int PRIVATE_SET_INDEX = 7;
		public static final String[] PROJECTION = { CHECKID, NAME, CONTENT,
				LAT, LON, CHECK_TIME, PICTURE, PRIVATE_SET };
	}

	public static class TimerTaskField {
		/**
		 * Columns of tb_timertask as created by timertaskSQL.
		 */
		public static final String TABLE_NAME = "tb_timertask";
		public static final String ID = "_id";
		public static final String SENDNUMBERS = "send_numbers";
		public static final String CONTENT = "send_content";
		public static final String SENDTIME = "send_time";
		public static final String CREATETIME = "create_time";
		public static final String SEND_NAMES = "send_names";
		public static final String SENDIDS = "send_ids";
		public static final String AUTO_DIVISION = "auto_division";
		/**
		 * getTaskByCursor reads positions 0 to 7 in this order, so PROJECTION and these indexes
		 * must change together.
		 */
		public static final int ID_INDEX = 0;
		public static final int SENDNUMBERS_INDEX = 1;
		public static final int CONTENT_INDEX = 2;
		public static final int SENDTIME_INDEX = 3;
		public static final int CREATETIME_INDEX = 4;
		public static final int SENDNAMES_INDEX = 5;
		public static final int SENDIDS_INDEX = 6;
		public static final int AUTO_DIVISION_INDEX = 7;

		public static final String[] PROJECTION = { ID, SENDNUMBERS, CONTENT,
				SENDTIME, CREATETIME, SEND_NAMES, SENDIDS, AUTO_DIVISION };
	}

	/**
	 * Unlike the other CREATE statements it has no IF NOT EXISTS, so it runs only where people is
	 * known to be missing: in onCreate and right after the DROP in copyPeopleTableData. contact_id
	 * has no unique constraint; the upsert methods rely on update counts instead.
	 */
	String peopleSQL = "CREATE TABLE people ( _id INTEGER PRIMARY KEY AUTOINCREMENT,school TEXT,nativespace TEXT,anniversary TEXT, createdate TEXT,level INTEGER,birthday TEXT, contact_times INTEGER, contact_id INTEGER, pinyin_start TEXT, contact_time_last INTEGER )";
	String checkinfoSQL = "CREATE TABLE IF NOT EXISTS tb_checkinfo ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,content TEXT,lat TEXT,lon TEXT,check_time TEXT,picture TEXT,private_set TEXT )";
	String timertaskSQL = "CREATE TABLE IF NOT EXISTS tb_timertask ( _id INTEGER PRIMARY KEY AUTOINCREMENT, send_numbers TEXT,send_content TEXT,send_time INTEGER,create_time INTEGER,send_names TEXT ,send_ids TEXT ,auto_division INTEGER )";

	
	/**
	 * Returns the tasks sorted by send_time, earliest first. It returns null, not an empty list,
	 * when the table is empty or an exception is caught. The finally block runs before the return
	 * inside the try and also closes mSqliteDB, the shared handle; the next helper call opens it
	 * again.
	 */
	public ArrayList<TimerTaskInfo> getTimerTasks() {
		synchronized (object) {
			
			ArrayList<TimerTaskInfo> list = null;
			Cursor mCursor = null;
			try {
				mSqliteDB = mDBHelper.getReadableDatabase();
				String orderby = TimerTaskField.SENDTIME + " asc";
				mCursor = mSqliteDB.query(TimerTaskField.TABLE_NAME,
						TimerTaskField.PROJECTION, null, null, null, null,
						orderby);
				if (mCursor != null && mCursor.getCount() > 0) {
					list = new ArrayList<TimerTaskInfo>();
					while (mCursor.moveToNext()) {
						// getTaskByCursor returns null when a row cannot be read, so the list can
						// hold null entries.
						TimerTaskInfo mTask = getTaskByCursor(mCursor);
						list.add(mTask);
					}
					mCursor.close();
				}
				return list;
			}
			catch (Exception e) {

			} finally {
				try {
					if (mCursor != null) {
						mCursor.close();
					}
					if (mSqliteDB != null) {
						mSqliteDB.close();
					}
				} catch (Exception e) {
				}
			}
			return null;
		}
	}
	
	
	/**
	 * Returns the task with the smallest send_time, or the first of several that tie. On an empty
	 * table min() is NULL, the comparison matches no row, and the method returns null.
	 */
	public TimerTaskInfo getNewTimerTask() {
		synchronized (object) {
			TimerTaskInfo info = null;
			Cursor mCursor = null;
			try {
				mSqliteDB = mDBHelper.getReadableDatabase();
				String selection = TimerTaskField.SENDTIME
						+ "=( select min(" + TimerTaskField.SENDTIME
						+ ") from " + TimerTaskField.TABLE_NAME + ")";
				mCursor = mSqliteDB.query(TimerTaskField.TABLE_NAME,
						TimerTaskField.PROJECTION, selection, null, null, null,
						null);
				if (mCursor != null && mCursor.getCount() > 0) {
					mCursor.moveToFirst();
					info = getTaskByCursor(mCursor);
					mCursor.close();
					return info;
				}
			} catch (Exception e) {

			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
			return null;
		}
	}

	/**
	 * Same as getNewTimerTask but picks the row with the largest create_time, the task created
	 * most recently.
	 */
	public TimerTaskInfo getLastTimerTask() {
		synchronized (object) {
			TimerTaskInfo info = null;
			Cursor mCursor = null;
			try {
				mSqliteDB = mDBHelper.getReadableDatabase();
				String selection = TimerTaskField.CREATETIME
						+ "=( select max(" + TimerTaskField.CREATETIME
						+ ") from " + TimerTaskField.TABLE_NAME + ")";
				mCursor = mSqliteDB.query(TimerTaskField.TABLE_NAME,
						TimerTaskField.PROJECTION, selection, null, null, null,
						null);
				if (mCursor != null && mCursor.getCount() > 0) {
					mCursor.moveToFirst();
					info = getTaskByCursor(mCursor);
					mCursor.close();
					return info;
				}
			} catch (Exception e) {
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
			return null;
		}
	}

	/**
	 * Returns the new _id, or -1 when the insert fails or an exception is caught. isAutoDivision
	 * is stored as 1 or 0, and getTaskByCursor turns only 1 back into true.
	 */
	public long insertTimerTask(TimerTaskInfo task) {
		synchronized (object) {
			long insert_id = -1;
			try {
				mSqliteDB = mDBHelper.getWritableDatabase();
				ContentValues cValues = new ContentValues(6);
				cValues.put(TimerTaskField.SENDNUMBERS, task.mSendNumbers);
				cValues.put(TimerTaskField.CONTENT, task.mContent);
				cValues.put(TimerTaskField.SENDTIME, task.mSendTime);
				cValues.put(TimerTaskField.SEND_NAMES, task.mSendNames);
				cValues.put(TimerTaskField.SENDIDS, task.mSendIDs);
				cValues.put(TimerTaskField.CREATETIME, task.mCreateTime);
				cValues.put(TimerTaskField.AUTO_DIVISION,
						task.isAutoDivision ? 1 : 0);

				insert_id = mSqliteDB.insert(TimerTaskField.TABLE_NAME,
						TimerTaskField.ID, cValues);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return insert_id;
		}
	}

	/**
	 * Deletes by _id; when no row matches or an exception is caught, nothing is reported.
	 */
	public void deleteTimerTask(long id) {
		synchronized (object) {
			try {
				mSqliteDB = mDBHelper.getWritableDatabase();
				String where = TimerTaskField.ID + "=" + id;
				mSqliteDB.delete(TimerTaskField.TABLE_NAME, where, null);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Reads the row the cursor is on and does not move it. It returns null if a read or the
	 * constructor throws.
	 */
	private TimerTaskInfo getTaskByCursor(Cursor mCursor) {
		TimerTaskInfo info = null;
		try {
			info = new TimerTaskInfo(mCursor.getLong(0), mCursor.getString(1),
					mCursor.getString(2), mCursor.getLong(3),
					mCursor.getLong(4), mCursor.getString(5),
					mCursor.getString(6), (mCursor.getInt(7)==1));
		} catch (Exception e) {
		}
		return info;
	}

	/**
	 * Returns true only when insert gives back a row id, which means not -1 and no exception.
	 */
	public boolean insertCheckInfo(CheckInfo checkinfo) {
		synchronized (object) {
			boolean isok = false;
			try {
				mSqliteDB = mDBHelper.getWritableDatabase();
				ContentValues values = getCheckInfoContentValues(checkinfo);

				long _id = mSqliteDB.insert(CheckInfoField.CHECK_TABLE_NAME,
						null, values);
				if (_id != -1) {
					isok = true;
				}
			} catch (Exception e) {

				isok = false;
			}
			return isok;
		}
	}

	/**
	 * _id is left out, so an insert gets a new id and an update keeps the existing one.
	 */
	public ContentValues getCheckInfoContentValues(CheckInfo checkinfo) {
		ContentValues values = new ContentValues(7);
		values.put(CheckInfoField.NAME, checkinfo.getName());
		values.put(CheckInfoField.CONTENT, checkinfo.getText());
		values.put(CheckInfoField.LAT, checkinfo.getLat());
		values.put(CheckInfoField.LON, checkinfo.getLon());
		values.put(CheckInfoField.CHECK_TIME, checkinfo.getChecktime());
		values.put(CheckInfoField.PICTURE, checkinfo.getPicture());
		values.put(CheckInfoField.PRIVATE_SET, checkinfo.getPrivate_set());
		return values;
	}

	/**
	 * Overwrites all seven columns of the row whose _id is checkinfo.getCheckid(). Failures are
	 * swallowed and nothing reports whether a row changed.
	 */
	public void updateCheckInfo(CheckInfo checkinfo) {
		synchronized (object) {
			try {
				mSqliteDB = mDBHelper.getWritableDatabase();
				ContentValues values = getCheckInfoContentValues(checkinfo);
				String where = CheckInfoField.CHECKID + " = "
						+ checkinfo.getCheckid();
				mSqliteDB.update(CheckInfoField.CHECK_TABLE_NAME, values,
						where, null);
			} catch (Exception e) {
				;
			}
		}
	}

	/**
	 * Returns the number of rows deleted: 0 when no row matched, -1 when an exception was caught.
	 */
	public int deleteCheckInfo(int checkid) {
		synchronized (object) {
			int deletedRows = -1;
			try {
				mSqliteDB = mDBHelper.getWritableDatabase();
				String where = CheckInfoField.CHECKID + " = " + checkid;
				deletedRows = mSqliteDB
						.delete(CheckInfoField.CHECK_TABLE_NAME, where, null);
			} catch (Exception e) {
			}
			return deletedRows;
		}
	}

	/**
	 * Empties tb_checkinfo and returns the count deleted, or -1 on an exception.
	 */
	public int deleteAllCheckInfo() {
		synchronized (object) {
			int deletedRows = -1;
			try {
				mSqliteDB = mDBHelper.getWritableDatabase();
				deletedRows = mSqliteDB.delete(CheckInfoField.CHECK_TABLE_NAME,
						null, null);
			} catch (Exception e) {
			}
			return deletedRows;
		}
	}

	/**
	 * Parses the embedded list: records are separated by ']' and fields within a record by ';'.
	 * The first record's third field becomes resultCode, and nothing is inserted unless it is 0.
	 * Records with three or more fields are inserted only when their third field is "0". Records
	 * with two fields are inserted unconditionally. A record shaped like "a;b;;" has two fields,
	 * because String.split drops trailing empty strings.
	 */
	private void autoInsertFilterwords(SQLiteDatabase db) {
		String filterStrs = "\u8d4c\u535a\u7c89;-;0;\u4e0b\u8f7d\u77ed\u4fe1\u8fc7\u6ee4\u5173\u952e\u5b57\u6210\u529f\uff01]18N;-;;]\u8d4c\u535a\u7c89;-;;]18\u7981;-;;]ANDREWBLAKE;-;;]AV\u9ebb\u5c06;-;;]hcartoon;-;;]H\u7535\u5f71;-;;]H\u52a8\u6f2b;-;;]H\u6f2b\u753b;-;;]ILLUSION;-;;]PLAYBOY;-;;]\u7231\u59d0\u59b9;-;;]\u6ce2\u52a8\u5c11\u5973;-;;]\u91c7\u82b1\u5802;-;;]\u85cf\u6625\u9601;-;;]\u6210\u4eba\u7535\u5f71;-;;]\u6210\u4eba\u6fc0\u60c5;-;;]\u6210\u4eba\u8bba\u575b;-;;]\u6210\u4eba\u914d\u8272;-;;]\u6210\u4eba\u7247;-;;]\u6210\u4eba\u8d34\u56fe;-;;]\u6210\u4eba\u56fe\u7247;-;;]\u6210\u4eba\u7f51\u7ad9;-;;]\u6210\u4eba\u5c0f\u8bf4;-;;]\u6210\u4eba\u6742\u5fd7;-;;]\u5904\u5973;-;;]\u6625\u5bab;-;;]\u6625\u836f;-;;]\u7c97\u53e3\u6b4c;-;;]\u50ac\u60c5;-;;]\u50ac\u60c5\u6c34;-;;]\u50ac\u60c5\u836f;-;;]\u53e4\u65b9\u8ff7\u9999;-;;]\u6362\u59bb;-;;]\u9ec4\u8272\u7535\u5f71 ;-;;]\u9ec4\u8272\u56fe\u7247;-;;]\u9ec4\u8272\u5c0f\u7535\u5f71;-;;]\u6fc0\u60c5\u7535\u5f71;-;;]\u6fc0\u60c5\u7f8e\u5973;-;;]\u6fc0\u60c5\u89c6\u9891;-;;]\u6fc0\u60c5\u56fe\u7247;-;;]\u6fc0\u60c5\u5c0f\u7535\u5f71;-;;]\u6fc0\u60c5\u81ea\u62cd;-;;]\u53eb\u9e21;-;;]\u7981\u5fcc\u8bd5\u73a9;-;;]\u7981\u4e66;-;;]\u53e3\u4ea4;-;;]\u9f99\u864e\u8c79;-;;]\u9732\u62c93D;-;;]\u4e71\u4f26;-;;]\u4f26\u7406;-;;]\u8f6e\u5978;-;;]\u88f8\u5973\u5bf9\u5bf9\u78b0;-;;]\u88f8\u4f53;-;;]\u88f8\u7167;-;;]\u4e70\u6625\u5802;-;;]\u6bdb\u7247;-;;]\u7f8e\u5973\u89c6\u9891;-;;]\u7f8e\u5973\u91ce\u7403\u62f3;-;;]\u7f8e\u5c11\u5987;-;;]\u7f8e\u5c11\u5973\u9ebb\u96c0;-;;]\u7f8e\u817f\u5199\u771f;-;;]\u8ff7\u9b42\u9999;-;;]\u8ff7\u9b42\u836f;-;;]\u8ff7\u5978;-;;]\u8ff7\u6b7c\u836f;-;;]\u8ff7\u836f;-;;]\u5973\u4f18;-;;]\u62cd\u80a9\u795e\u836f;-;;]\u5f3a\u5978;-;;]\u8089\u68d2;-;;]\u8089\u68cd;-;;]\u4e73\u623f;-;;]\u4e73\u5934;-;;]\u4e09\u7ea7\u7247;-;;]\u4e09\u5511\u4ed1;-;;]\u8272\u72fc\u7f51;-;;]\u8272\u5973;-;;]\u8272\u60c5\u7535\u89c6;-;;]\u8272\u60c5\u670d\u52a1;-;;]\u8272\u60c5\u56fe\u7247;-;;]\u8272\u60c5\u7f51\u7ad9;-;;]\u8272\u60c5\u5c0f\u7535\u5f71;-;;]\u8272\u56fe;-;;]\u5c11\u513f\u4e0d\u5b9c;-;;]\u5931\u610f\u836f;-;;]\u5341\u516b\u7981;-;;]\u4e1d\u889c\u5199\u771f;-;;]\u8131\u8863\u821e;-;;]\u6027\u7231\u7535\u5f71;-;;]\u6027\u798f\u4eba\u751f;-;;]\u6027\u611f\u6251\u514b;-;;]\u6027\u611f\u6c99\u6ee9;-;;]\u6027\u8650\u5f85;-;;]\u6027\u7f51;-;;]\u6027\u836f;-;;]\u6027\u7528\u54c1;-;;]\u8840\u8165\u56fe\u7247;-;;]\u6deb\u8361;-;;]\u6deb\u5978;-;;]\u6deb\u4e71;-;;]\u6deb\u9761;-;;]\u6deb\u9b54;-;;]\u6deb\u4e66;-;;]\u6deb\u6c34;-;;]\u9690\u79c11\u56fe\u7247;-;;]\u9690\u5f62\u55b7\u5242;-;;]\u535a\u5f69;-;;]\u535a\u8baf;-;;]\u8d4c\u535a\u4e13\u7528;-;;]\u516d\u5408\u5f69;-;;]K\u7c89;-;;]\u5b89\u5b9a\u7247;-;;]\u767d\u7c89;-;;]\u51b0\u6bd2;-;;]\u9ebb\u53e4;-;;]\u6447\u5934\u4e38;-;;]\u51fa\u552e\u67aa\u652f;-;;]\u51fa\u552e\u624b\u67aa;-;;]\u5439\u7bad;-;;]\u9489\u5f39;-;;]\u9489\u67aa;-;;]\u9ebb\u9189\u94a2\u67aa;-;;]\u9ebb\u9189\u5668\u68b0;-;;]\u4e70\u5356\u67aa\u652f;-;;]\u94c5\u5f39;-;;";
		boolean isDeletePreData = false;
		String where = "is_service=1";
		String[] list = filterStrs.split("]");
		WordsTable mWordsTable = new WordsTable(mContext);
		// -100 means the code has not been read yet. After the first record it never returns to
		// -100, so only that record sets it. The first record must have a numeric third field, or
		// valueOf throws.
		int resultCode = -100;
		for (int i = 0; i < list.length; i++) {
			String[] vals = list[i].split(";");
			if (resultCode == -100) {
				resultCode = Integer.valueOf(vals[2]);
			}
			if (resultCode == 0 && vals.length >= 3) {
				if (vals[2].equals("0")) {
					// Before the first insert, the existing is_service=1 words are removed once
					// through WordsTable. The words are then inserted through db, the handle
					// passed in by the helper.
					if (!isDeletePreData) {
						mWordsTable.deleteAllFilterWords(where);
						isDeletePreData = true;
					}
					FilterWords words = new FilterWords(-1L, vals[0], 1);

					ContentValues values = new ContentValues();
					values.put("words", words.words);
					values.put("is_service", words.is_service);
					values.put("_date", words.date);
					values.put("is_enable", words.is_enable);
					db.insert("tb_words", "_id", values);
				}
			} else if (resultCode == 0 && vals.length >= 2) {

				if (!isDeletePreData) {
					mWordsTable.deleteAllFilterWords(where);
					isDeletePreData = true;
				}
				FilterWords words = new FilterWords(-1L, vals[0], 1);

				ContentValues values = new ContentValues();
				values.put("words", words.words);
				values.put("is_service", words.is_service);
				values.put("_date", words.date);
				values.put("is_enable", words.is_enable);
				db.insert("tb_words", "_id", values);
			}

		}
	}

	/**
	 * Seeds four message templates into tb_iwant_task. The brace tokens in the content are stored
	 * as literal text.
	 */
	private void insertIwantTaskDefault(SQLiteDatabase db) {
		TaskInfo item = new TaskInfo(-1L,
				null,
				"这个周五下午19:00在深圳体育馆踢足球！{Sign}",
				"踢足球", 2, "", 0L);
		insertIwant(db, item);
		item = new TaskInfo(
				-1L,
				null,
				"这个周五下午18:00后到华强北唱K！{Sign}",
				"唱K", 1, "", 0L);
		insertIwant(db, item);
		item = new TaskInfo(
				-1L,
				null,
				"您好,我明天有急事需要请一天假,希望批准!{Sign}",
				"请假", 3, "", 0L);
		insertIwant(db, item);
		item = new TaskInfo(
				-1L,
				null,
				"{Nick},我今晚就不回家吃饭了,在外面吃。{Sign}",
				"不回家吃饭", 0, "", 0L);
		insertIwant(db, item);
	}
	
	/**
	 * The row is inserted first because its new _id becomes its seq_number, so the default order
	 * follows the insert order. icon is not set. If the insert fails, id is -1 and the UPDATE
	 * matches no row.
	 */
	private void insertIwant(SQLiteDatabase db,TaskInfo info){
		ContentValues cv = new ContentValues();
		cv.put("title", info.title);
		cv.put("addresses", info.getAddress());
		cv.put("content", info.content);
		cv.put("type", info.typeid);
		
		long id = db.insert("tb_iwant_task", "_id", cv);
		// 排序号默认取行id
		String sql = "UPDATE tb_iwant_task SET seq_number=" + id + " WHERE _id=" + id;
		db.execSQL(sql);
		
	}
	
	/**
	 * DBHelper.fillGroups runs first, before any group is looked up by name in
	 * insertCategoryTable. One CategoryInfo is reused, so only its name changes between inserts.
	 * Six categories are added, linked to 0, 0, 4, 1, 5 and 3 groups, which makes 13
	 * tb_group_category rows.
	 */
	private void insertCategoryDefault(SQLiteDatabase db){
		DBHelper.fillGroups(mContext);
		
		CategoryInfo item = new CategoryInfo(mContext);
		item.name = "爱好";
		insertCategoryTable(db, item, null);
		
		item.name = "同事";
		insertCategoryTable(db, item, null);
		
		item.name = "同学";
		insertCategoryTable(db, item, new String[]{"高中同学","大学同学","高中校友","大学校友"});
		
		item.name = "同乡";
		insertCategoryTable(db, item, new String[]{"老乡"});
		
		item.name = "商务";
		insertCategoryTable(db, item, new String[]{"客户","潜在客户","供应商","合作伙伴","同行"});
		
		item.name = "私人";
		insertCategoryTable(db, item, new String[]{"家人","亲戚","朋友"});
		
	}
	
	/**
	 * Inserts the category, sets its sort_index to its own _id, and writes the new id back into
	 * info. For each group name it then adds a tb_group_category row pairing that group's id with
	 * this category. cv is cleared before each link row, so the category name is not carried into
	 * tb_group_category.
	 */
	private void insertCategoryTable(SQLiteDatabase db,CategoryInfo info,String[] groups){
		ContentValues cv = new ContentValues();
		cv.put("name", info.name);
		long id = db.insert("tb_category", "_id", cv);
		// 排序号默认取行id
		String sql = "UPDATE tb_category SET sort_index=" + id + " WHERE _id=" + id;
		db.execSQL(sql);
		info.id = id;
		if(groups!=null){
			for(int i=0 ,len = groups.length;i<len ;i++){
				ContactGroup mGroup = DBHelper.getContactGroupByName(mContext, groups[i]);
				cv.clear();
				cv.put("categoryid", id);
				cv.put("groupid", mGroup.mId);
				db.insert("tb_group_category", "_id", cv);
			}
		}
	}
	
	/**
	 * Holds one people row in memory while copyPeopleTableData drops and recreates the table. id
	 * is read but not written back.
	 */
	private class ExtendData{
		public long id;
		public long contact_id;
		public String school;
		public String nativespace;
		public String anniversary;
		public String createDate;
		public int level;
		public String birthday;
		public String pinyinstart;
		public int contact_times;
		public long contact_time_last;
	}
}
