/*
 * Static helpers that read and write the platform SMS content provider through a Context's
 * ContentResolver, finding rows by their _id column. Callers can file a message in the sent,
 * failed or queued box, or change a row's type, lock or read flag. They can also delete a row,
 * load one or many rows into SMSBean objects, or build one SelectItemInfo per address. No state is
 * kept between calls, and the methods that read rows close their cursor in a finally block.
 */
package cn.miritix.app.pimsky.contacts.pi.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.miritix.app.pimsky.contacts.biz.bo.SMSBean;
import cn.miritix.app.pimsky.contacts.biz.bo.SelectItemInfo;
import cn.miritix.utility.Tools;

import java.util.ArrayList;

public class SmsHelper {
	
	public static void insertToSendSMS(Context ctx,String address,String body){
		ContentValues values = new ContentValues(2);
		values.put("address", address);
		values.put("body", body);
		ctx.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
	}
	
	public static void insertToFailedSMS(Context ctx,String address,String body){
		ContentValues values = new ContentValues(2);
		values.put("address", address);
		values.put("body", body);
		ctx.getContentResolver().insert(Uri.parse("content://sms/failed"), values);
	}
	
	/**
	 * Unlike the sent and failed variants, returns the URI that insert gives for the new row, so
	 * the caller can take its id for updateSmsType or deleteSms later.
	 */
	public static Uri insertToQueuedSMS(Context ctx,String address,String body){
		ContentValues values = new ContentValues(2);
		values.put("address", address);
		values.put("body", body);
		return ctx.getContentResolver().insert(Uri.parse("content://sms/queued"), values);
	}
	
	/**
	 * The id is placed in the selection string, so only the row with that _id has its type column
	 * replaced.
	 */
	public static void updateSmsType(Context ctx,long id,int type){
		ContentValues values = new ContentValues(1);
		values.put("type", type);
		ctx.getContentResolver().update(Uri.parse("content://sms/")
				, values
				, "_id = "+id
				, null);
	}
	
	public static void deleteSms(Context ctx,long id){
		ctx.getContentResolver().delete(Uri.parse("content://sms/")
				, "_id = "+id
				, null);
	}
	
	/**
	 * Returns null when no row has that id, when the query yields no cursor, or when an exception
	 * is thrown and printed.
	 */
	public static SMSBean getSmsById(Context ctx,long id){
		SMSBean bean = null;
		Uri uri = Uri.parse("content://sms");
		String[] projection = new String[] { 
				"_id", 
				"address", 
				"date",
				"body",
		};
	    String where = "_id = "+id;  
	    ContentResolver resolver = ctx.getContentResolver();
	    Cursor cursor = null;
	    try{
	    	cursor = resolver.query(uri, projection, where, null, null);
	    	if(cursor != null && cursor.getCount()>0){
	    		cursor.moveToFirst();
	    		bean = new SMSBean();
	    		bean.id = cursor.getLong(0);
			    bean.address = cursor.getString(1);
			    bean.date = cursor.getLong(2);
			    bean.body = cursor.getString(3);
	    	}
	    }catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
	    return bean;
	}
	
	/**
	 * Collects every message dated at or after begin_at, newest first. The result is null, never
	 * an empty list, both when no row matches and when the query throws, so callers must check for
	 * null.
	 */
	public static ArrayList<SMSBean> getSMSs(Context ctx,long begin_at){
		Uri uri = Uri.parse("content://sms");
		String[] projection = new String[] { 
				"address", 
				"person" ,
				"date",
				"protocol",
				"read",
				"status",
				"type",
				"reply_path_present",
				"subject",
				"body",
				"service_center",
				"locked",
		};
	    String where =" date >= "+begin_at;  
	    String orderBy = "date desc";
	    ArrayList<SMSBean> list;
	    ContentResolver resolver = ctx.getContentResolver();
	    Cursor cursor = null;
	    try{
	    	cursor = resolver.query(uri, projection, where, null, orderBy);
	    	if(cursor != null && cursor.getCount()>0){
	    		list = new ArrayList<SMSBean>();
	    		while(cursor.moveToNext()){
	    			SMSBean sms = new SMSBean();
	    			// Cursor indices follow the projection order: 0 address, 1 person, 2 date, 8
	    			// subject, 9 body, 10 service_center, 11 locked. Reordering the projection
	    			// means changing every index here.
	    			String tmp = cursor.getString(0);
	    			// Empty strings are skipped, so the bean keeps its own default for that field.
	    			if(!Tools.strIsEmpty(tmp))
	    				sms.setAddress(tmp);
	    			
	    			tmp = cursor.getString(8);
	    			if(!Tools.strIsEmpty(tmp))
	    				sms.setSubject(tmp);
	    			
	    			tmp = cursor.getString(9);
	    			if(!Tools.strIsEmpty(tmp))
	    				sms.setBody(tmp);
	    			
	    			tmp = cursor.getString(10);
	    			if(!Tools.strIsEmpty(tmp))
	    				sms.setService_center(tmp);
	    			
	    			tmp = cursor.getString(1);
	    			if(!Tools.strIsEmpty(tmp))
	    				sms.person = tmp;
	    			sms.date			= cursor.getLong(2);
		    		sms.protocol		= cursor.getInt(3);
		    		sms.read			= cursor.getInt(4);
		    		sms.status			= cursor.getInt(5);
		    		sms.type			= cursor.getInt(6);
		    		sms.reply_path_present			= cursor.getInt(7);
		    		sms.locked                     = cursor.getInt(11);
		    		list.add(sms);
	    		}
	    	}else
	    		list = null;
	    }catch (Exception e) {
	    	list = null;
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
	    return list;
	}
	
	/**
	 * Copies only the set fields of the bean into a new row. A string counts as unset when empty,
	 * and a number when it equals the marker tested below. Returns the id parsed from the returned
	 * URI, or -1 when insert gives null.
	 */
	public static long insertSMS(Context ctx,SMSBean sms){
		long ret = -1;
		Uri uri = Uri.parse("content://sms");
		ContentValues values = new ContentValues();
		if(!Tools.strIsEmpty(sms.address))
			values.put("address"				, sms.getAddress());
		if(!Tools.strIsEmpty(sms.subject))
			values.put("subject"				, sms.getSubject());
		if(!Tools.strIsEmpty(sms.body))
			values.put("body"					, sms.getBody());
		if(!Tools.strIsEmpty(sms.service_center))
			values.put("service_center"			, sms.getService_center());
		if(!Tools.strIsEmpty(sms.person))
			values.put("person"			, sms.person);
		if(sms.date != -1)
			values.put("date"					, sms.date);
		if(sms.protocol != -1)
			values.put("protocol"				, sms.protocol);
		if(sms.read != -1)
			values.put("read"					, sms.read);
		// status uses -2 as its unset marker, not -1, so a bean with status -1 still writes status
		// = -1.
		if(sms.status != -2)
			values.put("status"					, sms.status);
		if(sms.type != -1)
			values.put("type"					, sms.type);
		if(sms.reply_path_present != -1)
			values.put("reply_path_present"		, sms.reply_path_present);
		if(sms.locked != -1)
			values.put("locked"                    , sms.locked);
		Uri inserturi = ctx.getContentResolver().insert(uri, values);
		if(inserturi != null)
			ret = ContentUris.parseId(inserturi);
		return ret;
	}
	
	/**
	 * 获取短信群组
	 */
	public static ArrayList<SelectItemInfo> getSimpleSMS(Context ctx,int limit){
		Uri uri = Uri.parse("content://sms");
		String[] projection = new String[] { 
				"address", 
				"date" ,
				"body",
				"_id",
		};
	    // The limit rides on the sort text: limit 20 gives "date desc limit 20 offset 0", so at
	    // most that many rows return.
	    String orderBy = "date desc limit "+limit+" offset 0";  
	    // The unbalanced parentheses close the group that the query wraps around the selection and
	    // then add GROUP BY address, so rows with the same non-empty address are merged into one.
	    String selection = "address != '' ) group by ( address ";
	    Cursor cursor = null;
	    ContactsHepler contactHelper = ContactsHepler.getInstance();
	    ArrayList<SelectItemInfo> list = new ArrayList<SelectItemInfo>();
	    try{
	    	cursor = ctx.getContentResolver().query(uri, projection, selection, null, orderBy);
	    	if(cursor != null && cursor.getCount()>0){
	    		while(cursor.moveToNext()){
	    			String address = cursor.getString(0);
	    			// A number with no contact name falls back to the raw address, so name is
	    			// never null here.
	    			String name = contactHelper.getDisplayNameByNumber(ctx, address);
	    			if(name == null) name = address;
	    			SelectItemInfo si = new SelectItemInfo(cursor.getLong(3)
	    					, name
	    					, address
	    					, cursor.getLong(1));
	    			si.info = cursor.getString(2);
	    			list.add(si);
	    		}
	    		cursor.close();
	    	}
	    }catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return list;
	}
	
	/**
	 * A null where covers every unread row. Otherwise the caller's clause is bracketed and joined,
	 * e.g. "address='123'" becomes "read=0 AND ( address='123' )". Either way, rows already read
	 * are left untouched.
	 */
	public static void setSMSreaded(Context ctx,String where){
		Uri uri = Uri.parse("content://sms");
		if(where == null)
			where = "read=0";
		else
			where = "read=0" +" AND ( " +where+" )";
		try{
			ContentValues values = new ContentValues();
			values.put("read"					, 1);
			ctx.getContentResolver().update(uri, values, where, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Errors are printed and swallowed, so the caller gets no sign that the update failed.
	 */
	public static void setSMSLock(Context ctx,long sms_id,int lock){
		Uri uri = Uri.parse("content://sms");
		String where = "_id=" + sms_id;
		try{
			ContentValues values = new ContentValues();
			values.put("locked"					, lock);
			ctx.getContentResolver().update(uri, values, where, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
