/*
 * Reads and writes contact groups through the Android contacts provider, and keeps two static
 * in-memory caches: mGroups maps a group id to a ContactGroup, and mCompanys maps a company name
 * to a ContactOrganization. fillGroups loads every undeleted group into mGroups. The single-group
 * lookups fill it lazily on a miss. addGroup, deleteGroup and alertGroupNameById update the cache
 * alongside their provider writes. The two organization readers query the Data table only while
 * mCompanys is empty, and answer from the cache after that.
 */
package cn.miritix.app.pimsky.contacts.pi.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.bo.ContactGroup;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactOrganization;
import cn.miritix.utility.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DBHelper {
	//群组数据
	public static HashMap<Long,ContactGroup> mGroups = new HashMap<Long, ContactGroup>();
	/**
	 * Keyed by company name, so when several organization rows share a company only the last row
	 * read is kept. No method here ever clears it.
	 */
	public static HashMap<String,ContactOrganization> mCompanys = new HashMap<String, ContactOrganization>();
	/**
	 * Expects the cursor to be positioned on an Organization data row already. TYPE_CUSTOM returns
	 * the row's own LABEL text, work and other get fixed Chinese labels, and any other type gets
	 * the unknown label.
	 */
	public static String getOranTypeNameById(Cursor mCursor){
		String typeName = "";
		
		int typeid = mCursor.getInt(mCursor.getColumnIndex(Organization.TYPE));//关键字：type  
		switch(typeid){
			case Organization.TYPE_CUSTOM:
				typeName = mCursor.getString(mCursor.getColumnIndex(Organization.LABEL));
				break;
			case Organization.TYPE_WORK:
				typeName = "公司";
				break;
			case Organization.TYPE_OTHER:
				typeName = "其他";
				break;
			default:
				typeName = "未知";
				break;
		}
		return typeName;
	}
	
	
	 /**
	  * Adds each undeleted provider group to mGroups. An entry already cached under the same id is
	  * never replaced. Exceptions are swallowed.
	  */
	 public static void fillGroups(Context context){
	    	String[] projection = new String[] {Groups.TITLE,Groups._ID };

	    	StringBuilder where = new StringBuilder();
			where.append(Groups.DELETED).append(
					"!= " + 1); 
			
			Uri uri = Groups.CONTENT_URI;
			Cursor mCursor = context.getContentResolver().query(uri, projection, where.toString(), null, null);
			try{
				if  ((mCursor != null ) && mCursor.getCount() > 0){
					while(mCursor.moveToNext()){
						String name = mCursor.getString(0);
			    		name = changeSystemName(name);
			    		long id = mCursor.getLong(1);
			    		// The title is translated before this filter runs. A title exactly equal
			    		// to "Starred in Android" becomes "收藏" and is kept. A title that only
			    		// contains that phrase, or contains "System Group", is skipped, as is an
			    		// empty one.
			    		if(!TextUtils.isEmpty(name)&&
			    				name.indexOf("System Group")==-1&&
			    				name.indexOf("Starred in Android")==-1){
			    			ContactGroup group = new ContactGroup(id, name);
			    			if(!mGroups.containsKey(id)){
								mGroups.put(id, group);
							}
			    		}
					}
					mCursor.close();
				}
				// Runs even when the query gave no cursor or no rows, so the ungrouped -1 entry
				// exists after any pass that does not throw.
				if(!mGroups.containsKey(-1l)){
					ContactGroup unKnowGroup = new ContactGroup(-1l, "未分组");
					mGroups.put(-1l, unKnowGroup);
				}
			}catch (Exception e) {
				if(mCursor != null){
					try{
						mCursor.close();
					}catch (Exception ex) {
					}
				}
			}finally{
				if(mCursor != null){
					try{
						mCursor.close();
					}catch (Exception ex) {
					}
				}
			}
	    }
		
		//将系统默认的联系人组名称转换为中文
		public static String changeSystemName(String name){
			if(!TextUtils.isEmpty(name)){
				// Only an exact match is translated; any other title, null or empty, comes back
				// unchanged.
				if("Starred in Android".equals(name))
			    	return "收藏";
			}
			return name;
		}
		/**
		 * Returns the provider's updated row count, or -1 if the call throws. mGroups is not
		 * touched, so a cached entry keeps its old name unless the caller passed that same cached
		 * object.
		 */
		public static int updateGroupName(Context context,ContactGroup group){
			int effect = -1;
			try{
				Uri uri = Groups.CONTENT_URI;
				ContentResolver resolver = context.getContentResolver();
				ContentValues values = new ContentValues();
				values.put(Groups.TITLE, group.mName);
				String where = Groups._ID+"="+group.mId;
				effect = resolver.update(uri, values, where, null);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return effect;
		}
		
		/**
		 * Returns the deleted row count, or -1 on an exception. The cache entry is dropped only
		 * when at least one row was deleted.
		 */
		public static int deleteGroup(Context context,long groupid){
			int effect = -1;
			try{
				Uri uri = Groups.CONTENT_URI;
				ContentResolver resolver = context.getContentResolver();
				String where = Groups._ID+"="+groupid;
				effect = resolver.delete(uri, where, null);
				if(effect > 0){
					mGroups.remove(groupid);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			return effect;
		}
		
		
		/**
		 * 通过联系人组名称查找联系人组，如没有则创建新的联系人组
		 * @param context
		 * @param name 联系人组名称
		 * @return 联系人组
		 */
		public static  ContactGroup getContactGroupByName(Context context,
				String name) {
			if(TextUtils.isEmpty(name))
				return null;
			boolean hasGroup = false;
			ContactGroup newGroup = null;
			// Matches only against cached groups, and the first equal name in map iteration order
			// wins. A title that exists in the provider but is not yet in mGroups leads to a new
			// group being inserted, so the cache should be loaded with fillGroups before this is
			// relied on.
			Iterator<Long> iter = DBHelper.mGroups.keySet().iterator();
			while(iter.hasNext()){
				long key = iter.next();
				ContactGroup group = DBHelper.mGroups.get(key);
				if(group != null){
					if(name.equals(group.mName)){
						newGroup = group;
						hasGroup = true;
						break;
					}
				}
			}
			if(!hasGroup){
				//创建一个新的联系人组
				newGroup = new ContactGroup(-1,name);
				// addGroup inserts the title, assigns the provider id to newGroup and caches it.
				// The id is then parsed again from the same Uri here.
				Uri uri = DBHelper.addGroup(context, newGroup);
				newGroup.mId = ContentUris.parseId(uri);
				DBHelper.mGroups.put(newGroup.mId, newGroup);
			}
			return newGroup;
		}
		
		/**
		 * 通过Id获取联系人组
		 * @param context
		 * @param id 联系人组id
		 * @return 联系人组
		 */
		public static ContactGroup getGroupById(Context context, long id) {
			// On a cache miss, queries one undeleted group by _ID and caches it. Unlike
			// getContactGroup, the title is stored exactly as read, without changeSystemName.
			// Returns null when the id is absent or deleted, when the title is empty, or when the
			// query throws.
			ContactGroup result = mGroups.get(id);
			if(result==null){
				Cursor mCursor = null;
				try {
					String[] projection = new String[] {Groups.TITLE };
					StringBuilder where = new StringBuilder();
					where.append(Groups.DELETED).append("!= " + 1).append(
							" AND ").append(Groups._ID).append("=").append(id);
					Uri uri = Groups.CONTENT_URI;
					mCursor = context.getContentResolver().query(uri,
							projection, where.toString(), null, null);
					if ((mCursor != null) && mCursor.getCount() > 0) {
						mCursor.moveToFirst();
						String name = mCursor.getString(0);
						if (!TextUtils.isEmpty(name)) {
							result = new ContactGroup(id, name);
							mGroups.put(id, result);
						}
						mCursor.close();
						mCursor = null;
					}
				} catch (Exception e) {

				} finally {
					if (mCursor != null) {
						try {
							mCursor.close();
						} catch (Exception ex) {
						}
					}
				}
			}
			return result;
		}
		
		
		public static ContactGroup getContactGroup(Context context, long id) {

			// Same lookup as getGroupById, except that a freshly read title goes through
			// changeSystemName before it is cached. A cached entry is returned as it is, whichever
			// method stored it.
			ContactGroup result = mGroups.get(id);
			if(result==null){
				Cursor mCursor = null;
				try{
					String[] projection = new String[] {Groups.TITLE };
					StringBuilder where = new StringBuilder();
					where.append(Groups.DELETED).append("!= " + 1).append(" AND ").append(
							Groups._ID).append("=").append(id);
					Uri uri = Groups.CONTENT_URI;
					mCursor = context.getContentResolver().query(uri, projection, where
							.toString(), null, null);
					if ((mCursor != null) && mCursor.getCount() > 0) {
						mCursor.moveToFirst();
						String name = mCursor.getString(0);
						if (!TextUtils.isEmpty(name)) {
							name = changeSystemName(name);
							result = new ContactGroup(id, name);
							mGroups.put(id, result);
						}
						mCursor.close();
						mCursor = null;
					}
				}catch (Exception e) {
				}finally{
					if (mCursor != null){
						try{
							mCursor.close();
						}catch (Exception ex) {
						
						}
					}
				}
			}
			return result;
		}
		
		
		public static ContactGroup getContactGroupById(Context context, long id) {

			ContactGroup result = null;
			result = mGroups.get(id);
			// A cache hit returns a new ContactGroup with the same id and name, so changes to the
			// result leave the cache alone. A miss returns the very object that was just stored in
			// mGroups.
			if(result!=null){
				result = new ContactGroup(result.mId,result.mName);
			}else{
				Cursor mCursor = null;
				try{
					String[] projection = new String[] {Groups.TITLE };
					StringBuilder where = new StringBuilder();
					where.append(Groups.DELETED).append("!= " + 1).append(" AND ").append(
							Groups._ID).append("=").append(id);
					Uri uri = Groups.CONTENT_URI;
					mCursor = context.getContentResolver().query(uri, projection, where
							.toString(), null, null);
					if ((mCursor != null) && mCursor.getCount() > 0) {
						mCursor.moveToFirst();
						String name = mCursor.getString(0);
						if (!TextUtils.isEmpty(name)) {
							name = changeSystemName(name);
							result = new ContactGroup(id, name);
							mGroups.put(id, result);
						}
						mCursor.close();
						mCursor = null;
					}
				}catch (Exception e) {
				}finally{
					if (mCursor != null){
						try{
							mCursor.close();
						}catch (Exception ex) {
						
						}
					}
				}
			}
			return result;
		}
		
		/**
		 * Reads every undeleted group straight from the provider, including SYSTEM_ID, and sorts
		 * by title with localized collation. It neither reads nor updates mGroups. Returns null
		 * only when no cursor comes back; no rows give an empty list.
		 */
		public static ArrayList<ContactGroup> getGroups(Context context){
			 Uri uri = Groups.CONTENT_URI;  
			 String[] projection = new String[] { Groups._ID, Groups.TITLE,Groups.SYSTEM_ID};
			 Cursor mCursor = context.getContentResolver().query(uri, projection, "deleted != 1", null,  Groups.TITLE + " COLLATE LOCALIZED ASC");
			 if(mCursor != null  ){
				 ArrayList<ContactGroup> list = new ArrayList<ContactGroup>();
				 while(mCursor.moveToNext()){
					 ContactGroup group = new ContactGroup();
					 group.mId = mCursor.getInt(0);
					 group.mName = mCursor.getString(1);
					 group.mSys_id = mCursor.getString(2);
					 list.add(group);
				 }
				 mCursor.close();
				 return list;
			 }
			 return null;
		 }
		
		//获取所有属于工作单位的电话公司名称
		public static ArrayList<String> getOrganizationsName(Context context){
			// Queries the provider only while mCompanys is empty, so organization edits made after
			// the first load are not seen here.
			if(mCompanys.size() == 0){
				Uri uri = Data.CONTENT_URI;
				String[] projection = {
						Data._ID,
						Data.RAW_CONTACT_ID,
						Organization.COMPANY,
						Organization.TITLE,
						Organization.LABEL,
						Organization.TYPE,
						Organization.OFFICE_LOCATION
				};
				String where =  Data.MIMETYPE+"='"+Organization.CONTENT_ITEM_TYPE+"'";
				String orderBy = Organization.COMPANY+" COLLATE LOCALIZED ASC";
				Cursor mOrgCursor =  context.getContentResolver().query(uri, projection,where ,null, orderBy);
				if(mOrgCursor!=null && mOrgCursor.getCount()>0){
					while(mOrgCursor.moveToNext()){
						String companyName = mOrgCursor.getString(2);
						if(!Tools.strIsEmpty(companyName)){
							long id = mOrgCursor.getLong(0);
							int typeid = mOrgCursor.getInt(5);
							// getTypeLabel returns its label argument for TYPE_CUSTOM, so custom
							// types are stored with the fallback "未知" rather than the row's LABEL.
							String typename = Organization.getTypeLabel(context.getResources(), typeid, "未知").toString();
							String position = mOrgCursor.getString(3);
							ContactOrganization curOrg = new ContactOrganization(id, companyName, typename, position, typeid, mOrgCursor.getString(6));
							mCompanys.put(companyName, curOrg);
						}
					}
					mOrgCursor.close();
				}else if(mOrgCursor!=null){
					mOrgCursor.close();
				}
			}
			// Names come out in HashMap order, not in the localized order of the query.
			ArrayList<String> result = new ArrayList<String>();
			Iterator<Map.Entry<String, ContactOrganization>> iters = mCompanys.entrySet().iterator();
			while(iters.hasNext()){
				Map.Entry<String, ContactOrganization> item = iters.next();
				result.add(item.getKey());
			}
			return result;
		}
		
		//获取所有属于工作单位的电话公司详细记录
		public static ArrayList<ContactOrganization> getOrganizations(Context context){
			// This shares mCompanys with getOrganizationsName. Both methods build the entries
			// with the office address.
			if(mCompanys.size() == 0){
				Uri uri = Data.CONTENT_URI;
				String[] projection = {
						Data._ID,
						Data.RAW_CONTACT_ID,
						Organization.COMPANY,
						Organization.TITLE,
						Organization.LABEL,
						Organization.TYPE,
						Organization.OFFICE_LOCATION
				};
				String where =  Data.MIMETYPE+"='"+Organization.CONTENT_ITEM_TYPE+"'";
				String orderBy = Organization.COMPANY+" COLLATE LOCALIZED ASC";
				Cursor mOrgCursor =  context.getContentResolver().query(uri, projection,where ,null, orderBy);
				if(mOrgCursor!=null && mOrgCursor.getCount()>0){
					while(mOrgCursor.moveToNext()){
						String companyName = mOrgCursor.getString(2);
						if(!Tools.strIsEmpty(companyName)){
							long id = mOrgCursor.getLong(0);
							int typeid = mOrgCursor.getInt(5);
							
							String address = mOrgCursor.getString(6);
							
							String typename = Organization.getTypeLabel(context.getResources(), typeid, "未知").toString();
							String position = mOrgCursor.getString(3);
							ContactOrganization curOrg = new ContactOrganization(id, companyName, typename, position, typeid,address);
							mCompanys.put(companyName, curOrg);
							Log.i("devlog","后台获得的地址："+address);
						}
					}
					mOrgCursor.close();
				}else if(mOrgCursor!=null){
					mOrgCursor.close();
				}
			}
			// Also in HashMap order. The list holds the cached ContactOrganization objects
			// themselves.
			ArrayList<ContactOrganization> result = new ArrayList<ContactOrganization>();
			Iterator<Map.Entry<String, ContactOrganization>> iters = mCompanys.entrySet().iterator();
			while(iters.hasNext()){
				Map.Entry<String, ContactOrganization> item = iters.next();
				result.add(item.getValue());
			}
			return result;
		}
		
		/**
		 * Inserts a row with only a title and copies the id parsed from the returned Uri into
		 * group.mId. The same object is cached, so the caller's instance and the cache entry stay
		 * one object.
		 */
		public static Uri addGroup(Context context,ContactGroup group) {
			ContentValues values = new ContentValues();
			values.put(Groups.TITLE, group.mName);
			Uri uri = context.getContentResolver().insert(Groups.CONTENT_URI, values);
			long id = ContentUris.parseId(uri);
			group.mId = id;
			mGroups.put(id, group);
			return uri;
		}
		
		/**
		 * <p>方法名：</p> alertGroupNameById<br>
		 * <p>目的：</p>更新组名<br>
		 * <p>参数：</p>@param context
		 * <p>参数：</p>@param ids
		 * <p>参数：</p>@param name<br>
		 */
		public static void alertGroupNameById(Context context, long[] ids,
				String name) {
			Uri uri = Groups.CONTENT_URI;
			ContentValues values = new ContentValues();
			values.put(Groups.TITLE, name);
			//拼接ID
			String where = "";
			// Builds an OR list. For ids {3, 7} it gives "_id=3 or _id=7 or ", and the substring
			// below cuts the last three characters to leave "_id=3 or _id=7 ".
			for (long id : ids){
				where = new StringBuilder(where).append(Groups._ID).append("=")
				.append(id).append(" or ").toString();
			}
			if (!TextUtils.isEmpty(where)){
				where = where.substring(0, where.length()-3);
			}
			context.getContentResolver().update(uri, values, where, null);
			//更新缓存数据
			for (long id : ids){
				ContactGroup group = mGroups.get(id);
				if (group != null)
					group.mName = name;
			}
		}
		
		/**
		 * <p>方法名：</p> getGroupIdByName<br>
		 * <p>目的：</p>根据组名查id<br>
		 * <p>参数：</p>@param context
		 * <p>参数：</p>@param name
		 * <p>参数：</p>@return<br>
		 */
		public static long[] getGroupIdByName(Context context, String name) {
			// Returns every undeleted group id whose title equals name, bound as a selection
			// argument. Returns null when none match or the query throws.
			long[] ids = null;
			Uri uri = Groups.CONTENT_URI;
			String selection = Groups.TITLE + "=? and deleted != 1";
			String[] peojection = {Groups._ID};
			Cursor mCursor = null;
			try {
				mCursor = context.getContentResolver().query(uri, peojection, 
						selection, new String[] {name}, null);
				if (mCursor != null) {
					int count = mCursor.getCount();
					if (count > 0) {
						ids = new long[count];
						int index = 0;
						while (mCursor.moveToNext() && index<count) {
							long groupid = mCursor.getLong(0);
							ids[index] = groupid;
							index++;
						}
						mCursor.close();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
			return ids;
		}
}
