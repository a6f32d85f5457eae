/*
 * Exposes contact, group and organization operations to UI code as static methods: reading
 * contacts by id, name or number, inserting and updating contacts and their fields, managing
 * favourites and photos, and creating, renaming and deleting groups. Each method passes its
 * arguments unchanged to the same-named static method of ContactsService and returns that method's
 * result without changes. No fields are declared, so nothing is cached or shared between calls in
 * this class.
 */
package cn.miritix.app.pimsky.contacts.biz.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import cn.miritix.app.pimsky.contacts.biz.bo.ContactGroup;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactOrganization;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.SelectItemInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;
import cn.miritix.app.pimsky.contacts.biz.service.ContactsService;

import java.util.ArrayList;

public class ContactsAction {
	
	
	 /**
	  * Returns the service's list directly; no copy or filtering happens here.
	  */
	 public static ArrayList<String> getCommonName(Context context){
			return ContactsService.getCommonName(context);
		}
	/**
	 * 获取所有常用联系人id
	 */
	public static ArrayList<Long> getFavoriteId(Context context){
		return ContactsService.getFavoriteId(context);
	}
	/**
	 * Returns nothing itself; the Handler is handed to ContactsService.fillContactsList unchanged,
	 * so anything delivered through it comes from the service.
	 */
	public static void fillContactsList(Context context,Handler p_handlercaller){
		ContactsService.fillContactsList(context, p_handlercaller);
	}
	/**
	 * The starred value is forwarded untouched, so its allowed values are set by the service,
	 * whose int result is returned as is.
	 */
	public static int updateContactFavorite(Context context,int starred,long m_contactsID){
    	return ContactsService.updateContactFavorite(context, starred, m_contactsID);
    }
	public static void updateWorkCity(Context context,String storeValue,Contacter p_contacter){
		ContactsService.updateWorkCity(context, storeValue, p_contacter);
	}
	/**
	 * The isUpdate flag is forwarded as the last argument; this wrapper does not read it.
	 */
	public static void updateOrganizationName(Context context,String storeValue, Contacter p_contacter, boolean isUpdate) {
		ContactsService.updateOrganizationName(context, storeValue, p_contacter, isUpdate);
	}
	public static void updataNickname(Context context,String newNickname,Contacter p_contacter) {
		ContactsService.updataNickname(context, newNickname, p_contacter);
	}
	public static void updateLevel(Context context,String storeValue,Contacter p_contacter){
		ContactsService.updateLevel(context, storeValue, p_contacter);
	}
	public static void updateSchool(Context context,String storeValue,Contacter p_contacter){
		ContactsService.updateSchool(context, storeValue, p_contacter);
	}
	public static void updateNativeSpace(Context context,String storeValue, Contacter p_contacter){
		ContactsService.updateNativeSpace(context, storeValue, p_contacter);
	}
	public static void updateGroup(Context m_context, Contacter p_contacter){
		ContactsService.updateGroup(m_context, p_contacter);
	}
	/**
	 * Takes idPhoneInfo then Contact_id and forwards both in that order; both are long, so mixing
	 * them up at a call site compiles silently.
	 */
	public static void deleteContact(Context m_context,long idPhoneInfo,long Contact_id){
		ContactsService.deleteContact(m_context, idPhoneInfo, Contact_id);
	}
	public static void updateContact(Context m_context,Contacter p_contacter){
		ContactsService.updateContact(m_context, p_contacter);
	}
	public static void delContactIcon(Context context, long contactid) {
		ContactsService.delContactIcon(context, contactid);
	}
	public static Contacter getContactByContactID(Context context,long m_contactsid){
		return ContactsService.getContactByContactID(context, m_contactsid);
	}
    /**
     * Takes no Context, unlike the other methods here, and returns the service's string as is.
     */
    public static String getSortKey(){
    	return ContactsService.getSortKey();
    }
    public static Uri insertContact(Context context,Contacter m_contact){
    	return ContactsService.insertContact(context, m_contact);
    }
    public static long getContactIdByRawId(Context context,long m_idPhoneInfo){
    	return ContactsService.getContactIdByRawId(context, m_idPhoneInfo);
    } 
	/**
	 * The updateflag array is passed by reference with no length or null check here; which index
	 * selects which field is defined by the service.
	 */
	public static void batchUpdateContacts(Context context, Contacter p_contacter,
			boolean[] updateflag) {
		ContactsService.batchUpdateContacts(context, p_contacter, updateflag);
	}
	public static String getDisplayNameByNumber(Context context, String address) {
		return ContactsService.getDisplayNameByNumber(context, address);
	}
	public static int getContactTimesByName(Context context, String m_displayname) {
		return ContactsService.getContactTimesByName(context, m_displayname);
	}
	/**
	 * Returns the service's long array unchanged; its length and the meaning of each element are
	 * set there.
	 */
	public static long[] getContactByNameAndNumber(Context context,
			String displayname, String address) {
		return ContactsService.getContactByNameAndNumber(context, displayname, address);
	}
	public static ArrayList<TypeMember> getContactPhones(Context m_context,
			long id) {
		return ContactsService.getContactPhones(m_context, id);
	}

	public static int getMaxContactsTimes(Context mContext) {
		return ContactsService.getMaxContactsTimes(mContext);
	}
	/**
	 * times comes before name, matching the service signature.
	 */
	public static void updateContactLevel(Context mContext,int times,String name) {
		ContactsService.updateContactLevel(mContext, times, name);
	}
	public static String getDisplayNameByContactId(Context context, long contactid) {
		return ContactsService.getDisplayNameByContactId(context, contactid);
	}
	
	public static ArrayList<ContactOrganization> getOrganizations(Context context){
		return ContactsService.getOrganizations(context);
	}
	public static Uri addGroup(Context m_context, ContactGroup group) {
		return ContactsService.addGroup(m_context, group);
	}
	public static  ContactGroup getContactGroupByName(Context m_context,String groupName){
    	return ContactsService.getContactGroupByName(m_context, groupName);
    }
	
	/**
	 * getContactGroup and getGroupById both take an id and call separate service methods; neither
	 * wrapper adds behaviour, so any difference between them lies in the service.
	 */
	public static ContactGroup getContactGroup(Context m_context,long id){
    	return ContactsService.getContactGroup(m_context, id);
    }
	public static ContactGroup getGroupById(Context m_context,long id){
    	return ContactsService.getGroupById(m_context, id);
    }
	public static int updateGroupName(Context m_context,ContactGroup group){
    	return ContactsService.updateGroupName(m_context, group);
    }
	public static int deleteGroup(Context m_context,long group_id){
		return ContactsService.deleteGroup(m_context, group_id);
	}
	/**
	 * Applies one groupName to the whole group_id array in a single service call.
	 */
	public static void alertGroupNameById(Context m_context,long[] group_id,String groupName){
		ContactsService.alertGroupNameById(m_context, group_id, groupName);
	}
	public static long[] getGroupIdByName(Context m_context,String groupName){
		return ContactsService.getGroupIdByName(m_context, groupName);
	}
	
	public static ArrayList<ContactGroup> getGroups(Context context){
		return ContactsService.getGroups(context);
	}
	public static void updateTimes(Context mContext,int times,long id){
		ContactsService.updateTimes(mContext, times, id);
	}
	/**
	 * date is a boxed Long, so a null can reach the service through this method.
	 */
	public static void updateLastTimeBySql(Context mContext,Long date,long id){
		ContactsService.updateLastTimeBySql(mContext, date, id);
	}
	public static String getNameByContactId(Context mContext, long contactId) {
		return ContactsService.getNameByContactId(mContext, contactId);
	}
	public static int getContactsCount(Context mContext) {
		return ContactsService.getContactsCount(mContext);
	}
	public static void fillContactsOtherData(Context mContext, Contacter contactItem) {
		ContactsService.fillContactsOtherData(mContext, contactItem);
	}
	public static ArrayList<SelectItemInfo> getPhoneContacts(Context context) {
		return ContactsService.getPhoneContacts(context);
	}
	/**
	 * Returns the Bitmap from the service as is.
	 */
	public static Bitmap getPhotoByPhotoID(Context context, Contacter contacter) {
		return ContactsService.getPhotoByPhotoID(context, contacter);
	}
}
