/*
 * Static facade over the contact store with no state of its own. Phonebook reads and edits go to
 * the ContactsHepler singleton, fetched again on each call. Group and organization work goes to
 * static DBHelper methods. Contact-count, last-time and level updates go to the DatabaseHelper
 * instance for the given Context, sometimes as raw SQL text built here. The one path that writes
 * shared memory is fillContactsList, which loads contacts into AppData's mContacts list.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactGroup;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactOrganization;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.SelectItemInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;
import cn.miritix.app.pimsky.contacts.pi.dao.ContactsHepler;
import cn.miritix.app.pimsky.contacts.pi.dao.DBHelper;
import cn.miritix.app.pimsky.contacts.pi.dao.DatabaseHelper;

import java.util.ArrayList;

/**
 * 联系人操作类
 */
public class ContactsService {
	
	/**
	 * 获取通讯联系人
	 * @return ArryList：得到常用联系人
	 */
	public static ArrayList<String> getCommonName( Context context) {
		// The helper is a singleton, so fetching it on every call shares one instance; no helper
		// is cached in this class.
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		return contactHelper.getCommonName(context);
	}
	
	/**
	 * 获取联系人ID
	 * */
	public static ArrayList<Long> getFavoriteId(Context context) {
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		
		return contactHelper.getFavoriteId(context);
	}
	
	/**
	 * 将电话簿里的数据加载到内存
	 */
	public static void fillContactsList(Context context, Handler m_handler) {
		// Any exception thrown while loading is caught here, so callers and the handler get no
		// failure signal from this method.
		try {
			ContactsHepler contactHelper = ContactsHepler.getInstance();
			// The target list is the mContacts list held by the AppData singleton, so this load
			// changes state that other screens read.
			contactHelper.fillContactsList(context, m_handler,
					AppData.getInstance().mContacts);
		} catch (Exception e) {
			// The exception is only printed; the list may be left partly filled.
			e.printStackTrace();
		}
	}
	
	/**
	 *  更新人员信息是否常用
	 * @param flag 是否标记为常用联系人
     * @param id  联系人ID
	 */
	public static int updateContactFavorite(Context context,int flag
			,long id) {
		// flag is passed through unchanged as the favorite marker, and the returned int comes
		// straight from the helper.
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		
		return contactHelper.updateContactFavorite(context,flag, id);
	}
	
	/**
	 * 在当前联系人ID中更新信息
	 * @param value 地点
     * @param contacter 当前联系人
	 */
	public static void updateWorkCity(Context context,
			String value,
			Contacter contacter) {
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		contactHelper.updateWorkCity(context,value, contacter);
	}
	
	/**
	 * 在当前联系人ID中更新信息
	 * @param value 工作单位
     * @param contacts 当前联系人
     * @param uflag  是否更新部门和职务
	 */
	public static void updateOrganizationName(Context context,
			String value,
			Contacter contacts,
			boolean uflag) {
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		contactHelper.updateOrganizationName(context,value, contacts, uflag);
	}

	/**
	 * 在当前联系人ID中更新信息
	 * @param value 别名
     * @param contacts 当前联系人
	 */
	public static void updataNickname(Context context,
			String value,
			Contacter contacts) {
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		contactHelper.updataNickname(context,value, contacts);
	}

	/**
	 * 在当前联系人ID中更新信息
	 * @param value 级别
     * @param contacts 当前联系人
	 */
	public static void updateLevel(Context context,
			String value,
			Contacter contacts){
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		contactHelper.updateLevel(context,value, contacts);
	}

	/**
	 * 在当前联系人ID中更新信息
	 * @param value 学校
     * @param contacts 当前联系人
	 */
	public static void updateSchool(Context context,
			String value,
			Contacter contacts) {
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		contactHelper.updateSchool(context,value, contacts);
	}
	
	/**
	 * 在当前联系人ID中更新信息
	 * @param value 籍贯
     * @param contacts 当前联系人
	 */
	public static void updateNativeSpace(Context context,
            String value,
            Contacter contacts) {
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		contactHelper.updateNativeSpace(context, value, contacts);
	}

	/**
	 * 在当前联系人ID中更新信息
	 * @param contacts 当前联系人
	 */
	public static void updateGroup(Context context,
			Contacter contacts) {
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		contactHelper.updateGroup(context, contacts);
	}

	/**
	 * 获取联系人排序字段名称
	 */
	public static String getSortKey() {
		// Returns the helper's sort column name, for callers that order contact queries.
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		
		return contactHelper.getSortKey();
	}

	/**
	 * 删除一个人
	 * 参数：id在系统数据库里有
	 */
	public static void deleteContact(Context context,
            long raw_id,
			long contact_id) {
		// Both the raw contact id and the aggregate contact id are handed on, so callers must have
		// both ids.
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		contactHelper.deleteContact(context,raw_id, contact_id);
	}
	
	/**
	 * 更新单个联系人
	 */
	public static void updateContact(Context context,
			Contacter contacts) {
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		contactHelper.updateContact(context,contacts);
	}
	
	/**
	 * 删除联系人头像
	 */
	public static void delContactIcon(Context context,long contactId){
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		contactHelper.delContactIcon(context, contactId);
	}
	
	/**
	 * 知道联系ID单个读取联系人信息
	 */
	public static Contacter getContactByContactID(Context context,
			long contactID) {
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		
		return contactHelper.getContactByContactID(context, contactID);
	}
	
	/**
	 * 添加联系人通过Contacter
	 * @param contacter
	 * @return
	 */
	public static Uri insertContact(Context context,
            Contacter contacter) {
		ContactsHepler contactHelper = ContactsHepler.getInstance();

		return contactHelper.insertContact(context, contacter);
	}

	/**
	 * 根据rawId得到ContactId
	 * @param rawId
	 * @return
	 */
	public static long getContactIdByRawId(Context context,long rawId){
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		
		return contactHelper.getContactIdByRawId(context,rawId);
	}
	
	
	/**
	 * 批量更新联系人信息
	 * @param context
	 * @param newcontact
     * @param check
	 */
	public static void batchUpdateContacts(Context context,
            Contacter newcontact,
            boolean[] check){
		// check is passed through as is; how each flag maps to a field of newcontact is decided by
		// the helper.
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		contactHelper.batchUpdateContacts(context,newcontact,check);
	}
	
	/**
	 * 由电话号码获取联系人名称
	 * @param context
	 * @param number
	 * @return
	 */
	public static String getDisplayNameByNumber(Context context,String number){
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		
		return contactHelper.getDisplayNameByNumber(context, number);
	}
	
	/**
	 * 根据联系人名称获取联系次数
	 * @param context
	 * @param displayname
	 * @return
	 */
	public static int getContactTimesByName(Context context,String displayname){
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		
		return contactHelper.getContactTimesByName(context, displayname);
	}
	
	/**
	 * 根据联系人的姓名和号码获取联系人
	 * @param context
	 * @param displayname
	 * @param number
	 * @return
	 */
	public static long[] getContactByNameAndNumber(Context context,String displayname,String number){
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		
		// Returns the helper's long array unchanged; its layout and its empty or no-match value
		// come from the helper.
		return contactHelper.getContactByNameAndNumber(context, displayname,number);
	}
	
	/**
	 * 获取联系人的所有电话
	 * @param context
	 * @param id
	 * @return
	 */
	public static ArrayList<TypeMember> getContactPhones(Context context,long id){
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		
		return contactHelper.getContactPhones(context, id);
	}
	

	/**
	 * Delegates to the helper and returns the largest contact-times value it reports.
	 */
	public static int getMaxContactsTimes(Context context){
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		
		return contactHelper.getMaxContactsTimes(context);
	}

	/**
	 *  获取联系人的全名
	 * @param context
	 * @param contactId
	 * @return
	 */
	public static String getDisplayNameByContactId(Context context,long contactId){
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		return contactHelper.getDisplayNameByContactId(context, contactId);
	}

	/**
	 * 获取企业的相关信息
	 * @param context
	 * @return
	 */
	public static ArrayList<ContactOrganization> getOrganizations(Context context){

		// Unlike the phonebook methods, this and the group methods below call static DBHelper
		// methods and need no helper instance.
		return DBHelper.getOrganizations(context);
	}

	/**
	 * 添加新分组
	 * @param context
	 * @param group
	 * @return
	 */
	public static Uri addGroup(Context context, ContactGroup group){
		return DBHelper.addGroup(context, group);
	}

	/**
	 * contactId is an array, so one call passes a whole set of contacts and one group name to
	 * DBHelper.
	 */
	public static void alertGroupNameById(Context context, long[] contactId, String group){
		DBHelper.alertGroupNameById(context, contactId, group);
	}

	/**
	 * Returns DBHelper's array of group ids for the given display name unchanged.
	 */
	public static long[] getGroupIdByName(Context context,String displayname){
		return DBHelper.getGroupIdByName(context, displayname);
	}

	public static ArrayList<ContactGroup> getGroups(Context context){
		return DBHelper.getGroups(context);
	}

	public static ContactGroup getContactGroupByName(Context context, String groupname){
		return DBHelper.getContactGroupByName(context, groupname);
	}

	public static ContactGroup getContactGroup(Context context, long groupId){
		return DBHelper.getContactGroup(context, groupId);
	}

	public static ContactGroup getGroupById(Context context, long id){
		return DBHelper.getGroupById(context, id);
	}

	public static int updateGroupName(Context context,ContactGroup group){
		return DBHelper.updateGroupName(context, group);
	}

	public static int deleteGroup(Context context, long groupId){
		return DBHelper.deleteGroup(context, groupId);
	}

	/**
	 * Uses DatabaseHelper's own update method, while updateTimesBySql below reaches the same
	 * column through raw SQL text.
	 */
	public static void updateTimes(Context context,int times,long contactId){
		DatabaseHelper dbHelp = DatabaseHelper.getInstance(context);
		dbHelp.updateTimes(times, contactId);
	}

	/**
	 * Sets contact_times in the people table for one contact_id by building and running a SQL
	 * statement.
	 */
	public static void updateTimesBySql(Context context,int times,long contactId){
		DatabaseHelper dbHelp = DatabaseHelper.getInstance(context);

		// Both values are numbers appended as text, so no quoting is needed; times=3 and
		// contactId=42 give "update people set contact_times = 3 where contact_id = 42".
		StringBuffer sb_sql = new StringBuffer();
		sb_sql.append("update ").append("people").append(" set ")
			.append("contact_times").append(" = ").append(times)
			.append(" where ").append("contact_id").append(" = ").append(contactId);
		dbHelp.executeSql(sb_sql.toString());
	}
	
	/**
	 * Despite the method name, no SQL is built here; DatabaseHelper.updateTimeLast does the work.
	 */
	public static void updateLastTimeBySql(Context context,long lastTime,long contactId){
		DatabaseHelper dbHelp = DatabaseHelper.getInstance(context);
		dbHelp.updateTimeLast(lastTime, contactId);
	}
	
	/**
	 * in_String is pasted into the statement as is, so it must already be a comma-separated list
	 * of contact ids.
	 */
	public static void updateContactLevel(Context context,int level,String in_String){
		DatabaseHelper dbHelp = DatabaseHelper.getInstance(context);
		
		StringBuffer sb_sql = new StringBuffer();
		// Level 2 with in_String "5,7" gives "update people set level = 2 where contact_id in (
		// 5,7 )"; an empty in_String gives "in (  )".
		sb_sql.append("update ").append("people").append(" set ")
			.append("level").append(" = ").append(level)
			.append(" where ").append("contact_id")
			.append(" in ( ").append(in_String).append(" )");
		dbHelp.executeSql(sb_sql.toString());
	}
	
	/**
	 * Delegates the name lookup for one contact id to the helper and returns its string.
	 */
	public static String getNameByContactId(Context context,long contactId){
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		
		return contactHelper.getNameByContactId(context,contactId);
	}


	/**
	 * Runs caller-built SQL unchanged through the DatabaseHelper instance for the context.
	 */
	public static void executeSql(Context context,String sql){
		DatabaseHelper dbHelp = DatabaseHelper.getInstance(context);
		dbHelp.executeSql(sql);
	}
	
	/**
	 * Returns the helper's count of phonebook contacts.
	 */
	public static int getContactsCount(Context context){
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		
		return contactHelper.getContactsCount(context);
	}
	
	/**
	 * Fills the given Contacter in place through the helper; nothing is returned.
	 */
	public static void fillContactsOtherData(Context context,Contacter contact){
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		
		contactHelper.fillContactOtherData(context,contact);
	}
	
	/**
	 * Returns the helper's list of phone contacts as SelectItemInfo items.
	 */
	public static ArrayList<SelectItemInfo> getPhoneContacts(Context context){
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		return contactHelper.getPhoneContacts(context);
	}
	
	/**
	 * contact is read for its photoID and mContactid, so a null contact throws
	 * NullPointerException here.
	 */
	public static Bitmap getPhotoByPhotoID(Context c,Contacter contact){
		ContactsHepler contactHelper = ContactsHepler.getInstance();
		return contactHelper.getPhotoByPhotoID(c,contact.photoID, contact.mContactid);
	}
}
