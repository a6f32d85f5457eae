/*
 * Holds the app's shared in-memory state behind one lazily created instance: the loaded contact
 * list, bitmap caches keyed by id, notification lists and many status flags. Most lookups walk
 * mContacts from front to back and return either the first match or every match. Several of them
 * read mContacts without a null check, so the list must be filled before they run. setContactData
 * copies one contact's fields into another, and setTypeMember decides whether each typed entry is
 * overwritten, blanked or added. The pinyin helpers fill a contact's sort key, initials and keypad
 * digit string, which isMathNumber and matchContact then search.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.service.InterceptService;
import cn.miritix.app.pimsky.contacts.pi.dao.ContactsHepler;
import cn.miritix.app.pimsky.contacts.view.controller.notification.InterceptSwitch;
import cn.miritix.app.pimsky.contacts.view.controller.notification.RecoverContactsNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.SendMessageNotification;
import cn.miritix.component.BatchNotification;
import cn.miritix.utility.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppData{
    /**
     * Bitmap caches keyed by a long id; the constructor creates all three empty.
     */
    public HashMap<Long, Bitmap> mTaskIcons;   
    public HashMap<Long, Bitmap> mGroupIcons;
    public HashMap<Long, Bitmap> userPhoto;
    public User user;
	/**
	 * Created empty by the constructor; getBatchNotification and removeNotification look entries
	 * up by mNotificationId.
	 */
	public ArrayList<BatchNotification> mBatchNotifications;
	/**
	 * Starts null. It must be assigned before any method that reads it without a null check, such
	 * as getContactGroupCount, addContact, checkContact, getContactsFormNumber,
	 * getContactsByContact_id, getContactByName, setContactsFavorite, getRawContactid,
	 * fillContactPinYin, setLastTime and getContactByContacts.
	 */
	public ArrayList<Contacter> mContacts;
	public RecoverContactsNotif mRecoverNotification;
	public RecoverContactsNotif mRemoveNotification;
    public long mMaxContactid;
    public boolean mIsSorting, isLoading,isChangeLately, isChangeFavorite;
    public boolean isRecoverSMSs;//SMS恢复
    public boolean isRecoverCallLogs;//通话记录恢复
    public boolean isRecoverContacts;//联系人数据恢复
    public boolean isBackupSMSs;//SMS备份
    public boolean isRecovertxtCategoryinfo;//分类信息恢复
    public boolean isRecoverAppConfg;//配置信息恢复
    public boolean isBackupCallLogs;//通话记录备份
    public boolean isBackupContacts;//联系人数据备份
    public boolean isBackupCategoryInfo;//分类信息备份
    public boolean isBackupConfig;//配置信息备份
    public boolean isBackupAll;//全部备份
    public boolean isRecoverAll;//全部恢复
    public boolean isRemoveAll;//全部删除
    
	//批量发送消息的集合
	public ArrayList<SendMessageNotification> mMsgNotifications;
    private static AppData mInstance;
    
    public ArrayList<SMSBean> loc_sms;//本地备份的短信
    public ArrayList<String> loc_contact;//本地备份的联系人
    public ArrayList<CallLogBean> loc_callLog;//本地备份的通话记录
    public String[] phoneNums;//本地联系人电话
    public String mUpdateNumber;//更改的号码
    
    public String lati;//上传位置，纬度
    public String lont;//上传位置，经度
    public String count;//保存联系人电话数量
    public String ip_flag;//拦截ip黑名单
    public String ip_tel_num;//拦截ip黑名单

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     * Because the constructor is public, other code can still build separate instances that do not
     * share this state.
     */
    public static AppData getInstance(){
		if(mInstance == null){
			mInstance = new AppData();
		}
		return mInstance;
	}
    
    /**
     * Sets the defaults: the maps and the batch list start empty, mContacts and both recover
     * notifications start null, mMaxContactid starts at -1 and every flag starts false.
     */
    public AppData(){
        this.mTaskIcons = new HashMap<Long, Bitmap>();   
        this.mGroupIcons = new HashMap<Long, Bitmap>();  
        this.userPhoto = new HashMap<Long, Bitmap>();
        this.user=null;
		this.mBatchNotifications = new ArrayList<BatchNotification>();
		
        this.mContacts = null;
        mRecoverNotification = null;
        mRemoveNotification = null;
        this.mMaxContactid = -1;
    	this.mIsSorting = false;
    	isLoading = false;
    	isChangeLately = false;
    	isChangeFavorite= false;
    	isRecoverSMSs = false;
    	isRecoverCallLogs = false;
    	isRecoverContacts = false;
    	isBackupSMSs = false;
    	isRecovertxtCategoryinfo = false;
    	isRecoverAppConfg = false;
    	isBackupCallLogs = false;
    	isBackupContacts = false;
    	isBackupCategoryInfo = false;
    	isBackupConfig = false;
    	isBackupAll= false;
    	isRecoverAll= false;
    	isRemoveAll = false;
    }
    
    
    /** 
     * 获取某个群组下的联系人数量
     * @param _id	群组id，-1反馈无分组的联系人数量
     * @return
     */
    public int getContactGroupCount(long _id){
    	
    	// Counts one hit for each group entry whose mId equals _id. A contact with no groups
    	// counts only toward _id -1. For example, a contact in groups [5, 7] adds one to the count
    	// for 5 and one to the count for 7, but nothing to -1. A contact that lists the same id
    	// twice adds two.
    	int size = 0;
    		
    		int contactSize = mContacts.size();
    		
    		for(int i = 0; i < contactSize; i ++){
    			
    			Contacter contact = mContacts.get(i);
    			// Each contact's mGroups must be non-null; only the elements inside it are
    			// null-checked.
    			int groupCount = contact.mGroups.size();
    			
    			if(groupCount > 0){
    				
    				for(int j = 0; j < groupCount; j ++){
    					
    					ContactGroup group = contact.mGroups.get(j);
    					if(group != null){
    						
    						if(group.mId == _id)
    							size ++;
    					}
    				}
    			}
    			else{
    				
    				if(_id == -1)
    					size ++;
    			}
    		}
    	
    	return size;
    	
    }

	/**
	 * Appends without checking for duplicates.
	 */
	public void addContact(Contacter contact) {
			this.mContacts.add(contact);
	}
    
    /**
     * With g_name true, returns each contact that has a group whose mName equals groupName, added
     * once because of the break. With g_name false, the name test can never pass, so isMember
     * stays false and every contact is added. groupName.equals runs before the flag is tested, so
     * groupName must be non-null whenever some contact has groups.
     */
    public ArrayList<Contacter> getContactByGroupName(String groupName,boolean g_name){
    		int size = mContacts.size();
    		boolean isMember=false;
    		ArrayList<Contacter> listContact = new ArrayList<Contacter>();
    		for(int i = 0; i < size; i ++){
    			Contacter contact = mContacts.get(i);
    			int groupCount = contact.mGroups.size();
    			isMember=false;
    			for(int j = 0; j < groupCount; j ++){
    				ContactGroup group = contact.mGroups.get(j);
    			    if(groupName.equals(group.mName)&&g_name){
    			    	 listContact.add(contact);
    			    	 isMember=true;
    			    	 break;
    			    }
    			}
    			if(!isMember&&!g_name){
    				listContact.add(contact);
    			}
    	
    		}
    		return listContact;
    }
    
    public void setContactsGroup(ContactGroup group){
    	if(mContacts != null){
    	int size = mContacts.size();
    	for(int i=0;i<size;i++){
    		Contacter cater = mContacts.get(i);
    		
    	}
    	}
    }
    
    /**
     * Scans the whole list and keeps the index of the last contact with this id, so at most one
     * entry is removed. An unknown id, or a null mContacts, leaves the list unchanged.
     */
    public void removeContact(long contact_id){
    	if(mContacts != null){
    		int index = -1;
    		int size = mContacts.size();
    		for(int i = 0; i < size; i ++){
    			
    			Contacter contact = mContacts.get(i);
    			if(contact.mContactid == contact_id){
    				index = i;
    			}
    		}
    		if(index != -1){
    			mContacts.remove(index);
    		}
    	}
    }
    
    /**
     * Returns true only when both names are non-empty and some contact matches both exactly. An
     * empty fname or lname ends the loop before any comparison, so the method returns false. The
     * iterator is taken first, so mContacts must be non-null even in that case.
     */
    public boolean checkContact(String fname, String lname){

    	boolean ret = false;

    	
    	Iterator<Contacter> iterator = mContacts.iterator();
    	while(iterator.hasNext() 
			&& !TextUtils.isEmpty(fname)  
			&& !TextUtils.isEmpty(lname)){
    		Contacter contact = iterator.next();
    		if(fname.equals(contact.mFirstName) && 
    			lname.equals(contact.mLastName)){
    			ret = true;
    			break;
    		}
    	}
    	
    	return ret;
    }
    /** 
     * 获取搜索的联系人列表
     * @param str
     * @param contacts 	如果不为null就指定搜索的联系人集合
     * @return
     */
    public ArrayList<Contacter> getContacts(String str, ArrayList<Contacter> contacts){
    	
    	// Always returns a new list, possibly empty. When both contacts and mContacts are null,
    	// the result is an empty list rather than null. Each element is tested with matchContact,
    	// and the input order is kept.
    	ArrayList<Contacter> listContact = new ArrayList<Contacter>();

		// A null collection means searching mContacts.
		if(contacts == null){
			contacts = mContacts;
		}
		if(contacts != null){

			int contactsize = contacts.size();
			for(int i = 0; i < contactsize; i ++){

				Contacter contact = contacts.get(i);
				if(matchContact(contact, str)){
					listContact.add(contact);
				}
			}
		}
		return listContact;
    	
    }
	/** 
	 * 返回指定分组下的联系人
	 * @param id 分组id
	 * @return
	 */
	public ArrayList<Contacter> getContactsByGroupId(long id){
		
		// An id of -1 selects only contacts with no groups. Any other id selects contacts that
		// list that group, each added once. For example, a contact with groups [] appears only for
		// -1, and a contact in group 5 appears only for 5.
		ArrayList<Contacter> listContact = new ArrayList<Contacter>();
		if(mContacts != null){
			
			int size = mContacts.size();
			for(int i = 0; i < size; i ++){
				
				Contacter contact = mContacts.get(i);
				int groupSize = contact.mGroups.size();
				//对于指定分组的联系人,或者分组id = -1同时联系人无分组,则添加.
				if(groupSize > 0 && id != -1){
					
					for(int j = 0; j < groupSize; j ++){
						
						ContactGroup group = contact.mGroups.get(j);
						if(group.mId == id){
							listContact.add(contact);
							break;
						}
					}
					
				}else if(groupSize == 0 && id == -1){
					listContact.add(contact);
				}
				
			}
		}
		
		return listContact;
		
	}
	
	/** 
	 * 返回指定分组下的联系人
	 * @param name 分组名称
	 * @return
	 */
	public ArrayList<Contacter> getContactsByGroupName(String name){
		
		// Matches the group name exactly and skips null group entries. name must be non-null
		// whenever a contact has a non-null group.
		ArrayList<Contacter> listContact = new ArrayList<Contacter>();
		if(mContacts != null){
			
			int size = mContacts.size();
			for(int i = 0; i < size; i ++){
				
				Contacter contact = mContacts.get(i);
				int groupSize = contact.mGroups.size();
				for(int j = 0; j < groupSize; j ++){
					
					ContactGroup group = contact.mGroups.get(j);
					if(group != null){
						if(name.equals(group.mName)){
							listContact.add(contact);
							break;
						}
					}
					
				}
				
			}
		}
		
		return listContact;
		
	}
	
	/**
	 * Returns null, not an empty list, when the id list or the contact store is null or empty.
	 * Otherwise it takes, for each id in turn, the first contact with that mContactid, so the
	 * result follows the id order. Repeated ids add the contact only once, and the cost grows as
	 * ids times contacts.
	 */
	public ArrayList<Contacter> getContacts(ArrayList<Long> list){
		
		if(list == null || list.size() == 0 || mContacts == null || mContacts.size() == 0)
			return null;
		
		int size = list.size();
		ArrayList<Contacter> listContact = new ArrayList<Contacter>();
		
		for(int i = 0; i < size; i ++){
			
			// Unboxing a null element of the list throws NullPointerException.
			long id = list.get(i);
			Iterator<Contacter> iterator = mContacts.iterator();
			while(iterator.hasNext()){
				
				Contacter contact = iterator.next();
				if(id == contact.mContactid){
					
					if(!listContact.contains(contact)){
						listContact.add(contact);
					}
					break;
				}
			}
		}
		return listContact;
	}
	
	/**
	 * 按手机号码获取相同号码的一个联系人
	 * @param number
	 * @return
	 */
	
	public Contacter getContactByNumber(String number){
		
		// An empty number returns null at once. The ret variable doubles as the loop variable, so
		// reaching the end without a match returns null explicitly instead of the last contact
		// visited.
		Contacter ret = null;
		if(Tools.strIsEmpty(number)){
			return ret;
		}
		
		if(mContacts != null){
			int psize = mContacts.size();
			for(int i = 0; i < psize; i ++){

				ret = mContacts.get(i);
				ArrayList<TypeMember> listPhone = ret.mPhoneList;
				if(listPhone != null && listPhone.size() > 0){
					
					int phonesize = listPhone.size();
					for(int j = 0; j < phonesize; j ++){
						
						TypeMember phone = listPhone.get(j);
	          	// A number matches when it is equal to the stored text, or when one side equals
	          	// the other with "+86" added in front. For example, "123" matches a stored
	          	// "+86123", and "+86123" matches a stored "123".
	          	if(number.equals(phone.typeContent) 
							|| ("+86" + number).equals(phone.typeContent)
							|| number.equals("+86" + phone.typeContent)){
							return ret;
						}
					}
				}
			}
		}
		return null;
	}
	
	
	
	/**
	 * Returns every contact that isMathNumber accepts, that is, a prefix match on the keypad
	 * digits of the name or on a phone number. The input order is kept.
	 */
	public ArrayList<Contacter> getContactsFormNumber(String number){
		
		ArrayList<Contacter> list = new ArrayList<Contacter>();
		
		int count = mContacts.size();
		for(int i = 0;i < count;i++){
			
			if(isMathNumber(mContacts.get(i), number)){
				list.add(mContacts.get(i));
				
			}
		}

		return list;
	}
	
	/** 
	 * 返回指定id的联系人
	 * @param ids
	 * @return
	 */
	public ArrayList<Contacter> getContactsByContact_id(long[] ids){
		
		// A null array returns null. The result follows the order of ids, and an id that appears
		// twice contributes one entry. Ids with no contact are skipped.
		if(ids == null)
			return null;
		
		int size = ids.length;
		
		ArrayList<Contacter> listContact = new ArrayList<Contacter>();
		int contactSize = mContacts.size();
		for(int i = 0; i < size; i ++){
			
			for(int j = 0; j < contactSize; j ++){

				Contacter contact = mContacts.get(j);
				if(ids[i] == contact.mContactid){
					
					if(!listContact.contains(contact)){
						listContact.add(contact);
					}
					break;
				}
			}
		}
		return listContact;
		
	}
	
	

	/**
	 * Returns the first contact whose mDisplayName equals displayname exactly. An empty name or a
	 * missing list returns null.
	 */
	public Contacter getContactByDisplayName(String displayname){
		
		
		if(TextUtils.isEmpty(displayname)){
			return null;
		}
		
		if(mContacts != null){
			
			int size = mContacts.size();
	    	for(int i = 0; i < size; i ++){
	    		
	    		if(displayname.equals(mContacts.get(i).mDisplayName)){
	    			return mContacts.get(i);
	    		}
	    	}
		}
		
    	return null;
	}
    /**
     * Both names empty returns null. Otherwise only the non-empty names are compared. For example,
     * fname "A" with an empty lname returns the first contact whose first name is "A", whatever
     * its last name.
     */
    public Contacter getContactByName(String fname, String lname){
        
    	if(TextUtils.isEmpty(fname) && TextUtils.isEmpty(lname)){
			return null;
		}
    	
    	int size = mContacts.size();
    	for(int i = 0; i < size; i ++){
    		
    		Contacter contact = mContacts.get(i);
			if(!TextUtils.isEmpty(fname) && !TextUtils.isEmpty(lname)){
				
				if(fname.equals(contact.mFirstName) && lname.equals(contact.mLastName)){
					return contact;
				}
			}
			else if(!TextUtils.isEmpty(fname)){
				
				if(fname.equals(contact.mFirstName)){
					return contact;
				}
			}
			else if(!TextUtils.isEmpty(lname)){
				
				if(lname.equals(contact.mLastName)){
					return contact;
				}
			}
		}
		
    	return null;
    }
    
    /** 
     * 联系人一些数据的更新
     * @param src 	被更新的联系人
     * @param des	提供数据的联系人
     */
    public void setContactData(Context context, Contacter src, Contacter des){

		// Plain fields are overwritten outright, even when des holds null.
		src.mNickname = des.mNickname;
		src.mLevel = des.mLevel;
		src.mNote = des.mNote;
		src.mNativespace = des.mNativespace;
		src.mSchool = des.mSchool;
		src.mBirthday = des.mBirthday;
		src.mAnniversary = des.mAnniversary;
		src.mWebsite = des.mWebsite;
		//设置联系人的电话,如果没有数据就添加
		String typename = context.getString(R.string.contact_phone);
		TypeMember fObj = src.getPhone(
			typename, 2);
		TypeMember tObj = des.getPhone(
			typename, 2);
		
		if(!setTypeMember(fObj, tObj)){
			// tObj is non-null here, because setTypeMember returns false only when tObj exists and
			// fObj is null.
			fObj = new TypeMember(tObj.typeName, tObj.typeContent, 0);
    		fObj._id = -1;
			src.addPhone(fObj);
		}
		
		//设置联系人的电话,如果没有数据就添加
		typename = context.getString(
			R.string.contact_homephone1);
		fObj = src.getPhone(typename, 1);
		tObj = des.getPhone(typename, 1);
		if(!setTypeMember(fObj, tObj)){
			
			fObj = new TypeMember(tObj.typeName, tObj.typeContent, 0);
    		fObj._id = -1;
    		
			src.addPhone(fObj);
		}
		
		//设置联系人的电话
		typename = context.getString(
			R.string.contact_homephone2);
		fObj = src.getPhone(typename, -1);
		tObj = des.getPhone(typename, -1);
		if(!setTypeMember(fObj, tObj)){

			fObj = new TypeMember(tObj.typeName, tObj.typeContent, 0);
    		fObj._id = -1;
    		
			src.addPhone(fObj);
		}
		
		//设置联系人的电话,如果没有数据就添加
		typename = context.getString(
			R.string.contact_company_phone);
		fObj = src.getPhone(typename, 3);
		tObj = des.getPhone(typename, 3);
		if(!setTypeMember(fObj, tObj)){

			fObj = new TypeMember(tObj.typeName, tObj.typeContent, 0);
    		fObj._id = -1;
    		
			src.addPhone(fObj);
		}
		
		//设置联系人的电话,如果没有数据就添加
		typename = context.getString(
			R.string.contact_company_main_phone);
		fObj = src.getPhone(typename, 10);
		tObj = des.getPhone(typename, 10);
		if(!setTypeMember(fObj, tObj)){

			fObj = new TypeMember(tObj.typeName, tObj.typeContent, 0);
    		fObj._id = -1;
    		
			src.addPhone(fObj);
		}
		
		//设置联系人的电话,如果没有数据就添加
		typename = context.getString(
			R.string.contact_company_fax);
		fObj = src.getPhone(typename, 4);
		tObj = des.getPhone(typename, 4);
		if(!setTypeMember(fObj, tObj)){
			
			fObj = new TypeMember(tObj.typeName, tObj.typeContent, 0);
    		fObj._id = -1;

			src.addPhone(fObj);
		}
		
		//设置联系人的QQ,如果没有数据就添加
		typename = context.getString(
			R.string.contact_imqq);
		// IM and email entries follow the same pattern as phones, but they are added through addIM
		// and addEmail.
		fObj = src.getContactIM(typename, 4);
		tObj = des.getContactIM(typename, 4);
		if(!setTypeMember(fObj, tObj)){

			fObj = new TypeMember(tObj.typeName, tObj.typeContent, 0);
    		fObj._id = -1;
			src.addIM(fObj);
		}
		
		//设置联系人的MSN,如果没有数据就添加
		typename = context.getString(
			R.string.contact_immsn);
		fObj = src.getContactIM(typename, 1);
		tObj = des.getContactIM(typename, 1);
		if(!setTypeMember(fObj, tObj)){
			
			fObj = new TypeMember(tObj.typeName, tObj.typeContent, 0);
    		fObj._id = -1;

			src.addIM(fObj);
		}
		
		//设置联系人的个人邮箱,如果没有数据就添加
		typename = context.getString(
			R.string.contact_myemail);
		fObj = src.getEmail(typename, -1);
		tObj = des.getEmail(typename, -1);
		if(!setTypeMember(fObj, tObj)){
			
			fObj = new TypeMember(tObj.typeName, tObj.typeContent, 0);
    		fObj._id = -1;
    		
			src.addEmail(fObj);
		}	
		
		//设置联系人的其它邮箱,如果没有数据就添加
		typename = context.getString(
			R.string.contact_otheremail);
		fObj = src.getEmail(typename, 3);
		tObj = des.getEmail(typename, 3);
		if(!setTypeMember(fObj, tObj)){
			
			fObj = new TypeMember(tObj.typeName, tObj.typeContent, 0);
    		fObj._id = -1;
    		
			src.addEmail(fObj);
		}
		
		//设置联系人的公司邮箱,如果没有数据就添加
		typename = context.getString(
			R.string.contact_company_email);
		fObj = src.getEmail(typename, 2);
		tObj = des.getEmail(typename, 2);
		if(!setTypeMember(fObj, tObj)){

			fObj = new TypeMember(tObj.typeName, tObj.typeContent, 0);
    		fObj._id = -1;
    		
			src.addEmail(fObj);
		}
		
		//设置联系人的所属群组
		src.mGroups.clear();
		int size = des.mGroups.size();
		if(size > 0){
			src.mGroups.addAll(des.mGroups);
			for(ContactGroup cg:src.mGroups){
				Log.e("恢复联系人数据所属的组的名称--------", "cg="+cg.getName());
			}
		}
		
		//设置联系公司
		if(des.mOrganization == null){
			if(src.mOrganization != null){
				src.mOrganization.mTypeid = -2;
			}
		}else{
			if(src.mOrganization != null){
				
				src.mOrganization.mName = des.mOrganization.mName;
				src.mOrganization.mPosition = des.mOrganization.mPosition;
				src.mOrganization.mTypeid = des.mOrganization.mTypeid;
				src.mOrganization.mDepartment = des.mOrganization.mDepartment;
			}else{
				
				src.mOrganization = new ContactOrganization();
				src.mOrganization.mName = des.mOrganization.mName;
				src.mOrganization.mPosition = des.mOrganization.mPosition;
				src.mOrganization.mTypeid = 0;
				src.mOrganization.mDepartment = des.mOrganization.mDepartment;
				src.mOrganization.mTypeName = 
					context.getString(R.string.contact_company);
				// The new organization has no row yet, so its mId is -1.
				src.mOrganization.mId = -1;
			}
		}
		
		//更新公司地址
		if(des.mCompanyAddress == null){
			if(src.mCompanyAddress != null){
				src.mCompanyAddress.mCity = null;
				src.mCompanyAddress.mStreet = null;
			}
		}else{
			if(src.mCompanyAddress != null){
				src.mCompanyAddress.mCity = des.mCompanyAddress.mCity;
				src.mCompanyAddress.mStreet = des.mCompanyAddress.mStreet;
			}else{
				src.mCompanyAddress = new ContactAddress();
				src.mCompanyAddress.mCity = des.mCompanyAddress.mCity;
				src.mCompanyAddress.mStreet = des.mCompanyAddress.mStreet;
				src.mCompanyAddress.mTypeid = des.mCompanyAddress.mTypeid;
				src.mCompanyAddress.mTypeName = des.mCompanyAddress.mTypeName;
				src.mCompanyAddress._id = -1;
			}
		}
	}

	/**
	 * Returns false only when tObj exists and fObj is null, which tells the caller to add a new
	 * entry. Both null returns true and changes nothing. A null tObj with an existing fObj blanks
	 * the content and sets typeid -2. When both exist, only typeContent is copied, so fObj keeps
	 * its own type id and name.
	 */
	public boolean setTypeMember(TypeMember fObj, TypeMember tObj){
		
		if(tObj == null){
			
			if(fObj == null)
				return true;
			
			fObj.typeContent = "";
			fObj.typeid = -2;
		}else{
			
			if(fObj == null)
				return false;
			
			fObj.typeContent = tObj.typeContent;
		}
		
		return true;
	}
    
	/**
	 * Follows the same name rules as getContactByName but collects every match. Both names empty
	 * gives an empty list rather than null, and mContacts must be non-null.
	 */
	public ArrayList<Contacter> getContacts(String fname, String lname){
		
		ArrayList<Contacter> list = new ArrayList<Contacter>();
		
		Iterator<Contacter> iterator = mContacts.iterator();
		while(iterator.hasNext()){
			
			Contacter contact = iterator.next();
			if(!TextUtils.isEmpty(fname) && !TextUtils.isEmpty(lname)){
				
				if(fname.equals(contact.mFirstName) && lname.equals(contact.mLastName)){
					list.add(contact);
				}
			}
			else if(!TextUtils.isEmpty(fname)){
				
				if(fname.equals(contact.mFirstName)){
					list.add(contact);
				}
			}
			else if(!TextUtils.isEmpty(lname)){
				
				if(lname.equals(contact.mLastName)){
					list.add(contact);
				}
			}
		}
		
		return list;
	}
    
	 
	/**
	 * Returns the first contact whose mContactid equals id. It returns null when there is none, or
	 * when the store is null or empty.
	 */
	public Contacter getContact(long id){
		
		if(mContacts == null || mContacts.size() == 0)
			return null;
		
		int size = mContacts.size();
		for(int i = 0; i < size; i ++){
    		
    		if(mContacts.get(i).mContactid == id){
    			return mContacts.get(i);
    		}
    	}
		return null;
	}
	/**
	 * Uses the same exact display-name search as getContactByDisplayName.
	 */
	public Contacter getContact(String displayname){
		
		if(TextUtils.isEmpty(displayname)){
			return null;
		}
		
		if(mContacts != null){
			
			int size = mContacts.size();
	    	for(int i = 0; i < size; i ++){
	    		
	    		if(displayname.equals(mContacts.get(i).mDisplayName)){
	    			return mContacts.get(i);
	    		}
	    	}
		}
		
    	return null;
	}
	
	/** 
	 * 批量发消息时，是否全部暂停
	 */
	public void pauseBatchSendMessage(boolean _isPause){
		
		// true calls pauseSendMsg on each notification, and false calls notifSendMsg. An
		// InterruptedException from one notification is printed, and the loop carries on with the
		// rest.
		if(mMsgNotifications != null){

			int size = mMsgNotifications.size();
			for(int i = 0; i < size; i ++){
				if(_isPause){
					try {
						mMsgNotifications.get(i).pauseSendMsg();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					mMsgNotifications.get(i).notifSendMsg();
				}
			}
		}
	}
	
	/** 
	 * 寻找指定id的消息通知
	 */
	public SendMessageNotification getNotificationById(int _id){
		
		// Returns the first notification whose noti_id matches, or null if none does.
		SendMessageNotification msgNotif = null;
		for(SendMessageNotification msn : mMsgNotifications){

			if(msn.noti_id == _id){
				msgNotif = msn;
				break;
			}
		}
		return msgNotif;
	}
    
    /**
     * Returns null when the store is null or empty. Otherwise it returns a possibly empty list of
     * the contacts whose mStarred is 1.
     */
    public ArrayList<Contacter> getFavoriteContacts(){
    	
    	if(mContacts == null || mContacts.size() == 0)
    		return null;
    	
    	ArrayList<Contacter> list = new ArrayList<Contacter>();
    	int size = mContacts.size();
    	for(int i = 0; i < size; i ++){
    		
    		Contacter contact = mContacts.get(i);
    		if(contact.mStarred == 1){
    			list.add(contact);
    		}
    	}
    	
    	return list;
    }
    
	/**
	 * Returns the first batch notification with this mNotificationId, or null if none matches.
	 */
	public BatchNotification getBatchNotification(int _id){
		
		int size = mBatchNotifications.size();
		for(int i = 0; i < size; i ++){
			BatchNotification bn = mBatchNotifications.get(i);
			if(bn.mNotificationId == _id){
				return bn;
			}
		}
		
		return null;
	}
	
	/**
	 * Removes only the first entry with a matching id; an unknown id changes nothing.
	 */
	public void removeNotification(int _notification_id){
		
		int size = mBatchNotifications.size();
		int index = -1;
		for(int i = 0; i < size; i ++){
			BatchNotification bn = mBatchNotifications.get(i);
			if(bn.mNotificationId == _notification_id){
				index = i;
				break;
			}
		}
		
		if(index != -1){
			mBatchNotifications.remove(index);
		}

	}
	
	/**
	 * Updates only the first contact with this id; an unknown id is ignored.
	 */
	public void setContactsFavorite(long id, int favorite){
		
		int size = mContacts.size();
		for(int i = 0; i < size; i ++){
			
			Contacter contact = mContacts.get(i); 
			if(contact.mContactid == id){
				contact.mStarred = favorite;
				break;
			}
		}
	}
	
	/**
	 * Maps a contact's mContactid to the mId of the first matching contact, or returns -1 when
	 * none matches.
	 */
	public long getRawContactid(long id){
		
		int size = mContacts.size();
		for(int i = 0; i < size; i ++){
			
			Contacter contact = mContacts.get(i);
			if(contact.mContactid == id){
				return contact.mId;
			}
		}
		
		return -1;
	}
	/**
	 * Always clears mSortKeyAlt first. For empty input, the method stops there and leaves
	 * mPinYinStart unchanged. Otherwise it splits on commas, joins the segments into the sort key
	 * and takes each segment's first letter for the initials, both upper-cased. For example,
	 * "zhang,san" gives "ZHANGSAN" and "ZS", and empty segments add nothing to the initials.
	 */
	public void setCustomPinYin(Contacter contact, String inputStr){
		
		contact.mSortKeyAlt = "";
		
		if(Tools.strIsEmpty(inputStr)){
			return;
		}
		String[] pinyins = inputStr.split(",");
		if(pinyins != null){
			
			int size = pinyins.length;
			StringBuilder pinyinBuffer = new StringBuilder();
			StringBuilder pinyinStrBuffer = new StringBuilder();
			for(int i = 0; i < size; i ++){
				
				String pinyin = pinyins[i];
				pinyinBuffer.append(pinyin);
				if(!TextUtils.isEmpty(pinyin)){
					pinyinStrBuffer.append(pinyin.charAt(0));
				}
			}
			
			contact.mSortKeyAlt = pinyinBuffer.toString().toUpperCase();
			contact.mPinYinStart = pinyinStrBuffer.toString().toUpperCase();
		}else{
			contact.mSortKeyAlt = inputStr.toString().toUpperCase();
			contact.mPinYinStart = inputStr.toString().toUpperCase();
		}
		
	}
	/**
	 * Does nothing when mPinYinStart is already set. An empty fullName leaves mSortKeyAlt as ""
	 * and mPinYinStart null. Unlike setCustomPinYin, the results here are not upper-cased.
	 */
	public void setPinYin(Contacter contact,String fullName){
		if(contact.mPinYinStart==null){
			contact.mSortKeyAlt = "";
		StringBuilder mQuanPin = new StringBuilder();
		StringBuilder mPinYin = new StringBuilder();
		if(!TextUtils.isEmpty(fullName)){
			boolean cnChar;
			// On Android the default charset is UTF-8, where any non-ASCII character encodes to
			// more than one byte. The byte count therefore exceeds the character count exactly
			// when the name has such a character.
			if(fullName.getBytes().length==fullName.length()){
				cnChar=false;
			}else{
				cnChar=true;
			}
			if(cnChar){
				// Splits on single spaces and keeps only the even-indexed tokens 0, 2, 4 and so
				// on. For example, tokens [t0, t1, t2, t3] give the sort key t0+t2 and the
				// initials from t0 and t2.
				String[] pinyins=fullName.split(" ");
				int size = pinyins.length;	
				for(int i = 0; i < size; i=i+2){
					mQuanPin.append(pinyins[i]);
					if(!TextUtils.isEmpty(pinyins[i])){
					mPinYin.append(pinyins[i].charAt(0));
					}
				}					
			}else{
				// An ASCII name without ", " is used whole for both fields. Otherwise it is split
				// on ", ", so "Smith, John" gives "SmithJohn" and "SJ".
				if(!fullName.contains(", ")){
					contact.mSortKeyAlt = fullName.toString();
					contact.mPinYinStart = fullName.toString();
					return;
				}			
				String[] pinyins=fullName.split(", ");
				int size = pinyins.length;				
				for(int i = 0; i < size; i++){
					mQuanPin.append(pinyins[i]);
					if(!TextUtils.isEmpty(pinyins[i])){
					mPinYin.append(pinyins[i].charAt(0));
					}
				}				
			}
			
			contact.mSortKeyAlt = mQuanPin.toString();
			contact.mPinYinStart = mPinYin.toString();

		}
		}
	}
	/**
	 * Skips null entries; mContacts itself must be non-null.
	 */
	public void fillContactPinYin(){
		int size = mContacts.size();
		for(int i = 0; i < size; i ++){
			
			Contacter contact = mContacts.get(i);
			if(contact != null){
				contact.getPinYin();
				contact.getLastNameToPinYin();
			}
		}
	}
	/**
	 * For each contact, mLastTime is replaced by the helper's value when that value is non-null.
	 * Then the later of mLastTime and mLastTimeContact is kept. For example, if mLastTime is 100
	 * and mLastTimeContact is 200, mLastTime ends at 200. The Date comparison orders the two
	 * millisecond values.
	 */
	public void setLastTime(Context mContext){
		
		int size=mContacts.size();
		for(int j=0;j<size;j++){
			// Runs one helper query per contact, keyed by display name.
			Long last_time = ContactsHepler.getInstance().getContactLastTime(mContext,mContacts.get(j).getDisplayName());
			if(last_time!=null){
				mContacts.get(j).mLastTime = last_time;
			}
			if(new Date(mContacts.get(j).mLastTimeContact).compareTo(new Date(mContacts.get(j).mLastTime))>0){
				mContacts.get(j).mLastTime = mContacts.get(j).mLastTimeContact;
				}
		}
		// Runs once, after every contact has been updated.
		AppConfig.getInstance().writeFirstGetTime(mContext, false);
	}
	
	/**
	 * Letter groups in phone keypad order, where index j stands for digit j+2. For example, 'K' is
	 * in "jklJKL" at index 3, so it maps to digit 5.
	 */
	private final String pinyinnumber[] = new String[] { "abcABC", "defDEF", "ghiGHI","jklJKL", "mnoMNO", "pqrsPQRS", "tuvTUV", "wxyzWXYZ" };
	/**
	 * Rebuilds mNameNumber from the initials in mPinYinStart. Characters that are in no group,
	 * such as digits or spaces, add nothing, so "ZS" gives "97". A null contact or empty initials
	 * leave mNameNumber unchanged. Each letter appears in exactly one group, so each letter adds
	 * one digit.
	 */
	public void setPinYinNumber(Contacter contact){
		if(contact==null){
			return;
		}
		String pinyin=contact.mPinYinStart;
		if(TextUtils.isEmpty(pinyin)){
			return;		
		}
		int count=pinyin.length();
		int size=pinyinnumber.length;
		int c;
		contact.mNameNumber="";
		
		for(int i=0;i<count;i++){
			  c = (int) pinyin.charAt(i);
			  
			for(int j=0;j<size;j++){
				if(pinyinnumber[j].indexOf(c)!=-1){
					contact.mNameNumber=contact.mNameNumber+(j+2);
				}
			}   
		}

	}
	/**
	 * If the digit string is missing, contact.getPinYin() is called before the check. The number
	 * then matches when it is a prefix of the name digits or of any phone number, including a
	 * number that has a leading "+86" removed by substring(3). For example, "138" matches
	 * "+86138...". Because startsWith("") is true, an empty number matches any contact with a
	 * non-null digit string.
	 */
	public boolean isMathNumber(Contacter contact,String number){
		
	   if(contact.mNameNumber==null){
		   contact.getPinYin();
	   }
	   if(contact.mNameNumber!=null&&contact.mNameNumber.startsWith(number)){
		   return true;
	   }else{
		   Iterator<TypeMember> listPhone = contact.getPhoneIterator();
		   if(listPhone != null){
			   while(listPhone.hasNext()){
			 	  TypeMember member = listPhone.next();
               	if(member.typeContent!=null&&(member.typeContent.startsWith(number)||(member.typeContent.startsWith("+86")&&
               			member.typeContent.substring(3).startsWith(number)))){
               		return true;
               	}
               }
		   }
	   }
	
	  
	   return false;
	}
	
	/**
	 * Tries each test in order and stops at the first hit. The sort key and then the initials are
	 * tested as case-insensitive substrings. Next come the display name, as a case-sensitive
	 * substring, or isMathNumber. Then the organization's name, department or position is tested,
	 * but only when its mId is not -1. Group names are tested last. str must be non-null.
	 */
	public boolean matchContact(Contacter contact, String str){
		
		boolean value = false;
		String nameNumber = contact.mSortKeyAlt;
		//判断姓名的拼音
		if(!TextUtils.isEmpty(nameNumber) &&  
		  nameNumber.toUpperCase().indexOf(str.toUpperCase()) != -1){
			value = true;  
		}else{
              nameNumber=contact.mPinYinStart; 
              if(!TextUtils.isEmpty(nameNumber) &&  
      		  		nameNumber.toUpperCase().indexOf(str.toUpperCase()) != -1){
            	  value = true;  
              }else{
                 nameNumber = contact.getDisplayName();
                	//判断姓名的字符串
                 if((nameNumber!=null&&nameNumber.indexOf(str) != -1)
                 		||(nameNumber!=null&&nameNumber.indexOf(str) != -1)||isMathNumber(contact,str)){
                     value = true;  
                 }else{
                	 ContactOrganization organizations=contact.getOrganization();
                	 if(organizations.mId!=-1&&((organizations.mName!=null&&organizations.mName.indexOf(str)!=-1)||
                			 (organizations.mDepartment!=null&&organizations.mDepartment.indexOf(str)!=-1)||
                			 (organizations.mPosition!=null&&organizations.mPosition.indexOf(str)!=-1))){
                		 value = true;    
                	 
                	 }else{
                		 
                		  int size = contact.mGroups.size();
                	       for(int j = 0; j < size; j ++){
                          	 
             				ContactGroup group = contact.mGroups.get(j);
             				if(group.mName!=null&&group.mName.indexOf(str) != -1){
             					value = true;
             					break;
             				}
             			}
                	 }

                 }
                 
              }
		    
		}
		return value;
	}
	
	/**
	 * Timed notifications keyed by a long id; cancelTimerTaskNotifi empties it.
	 */
	public HashMap<Long, TimerTaskNotification> mTimerTaskNotifications = new HashMap<Long, TimerTaskNotification>();
	public Map userIcons = new HashMap();
	public Boolean isFriend = false;//执行yunTongXun判断
	public int checkcounts = 10;//执行yunTongXun判断次数
	public Boolean isLogin = false;//yunTongXun登录成功
    /**
     * Cancels each non-null entry while iterating the keys. The map is cleared only after the
     * loop, so every entry is cancelled first.
     */
    public void cancelTimerTaskNotifi(){
    	
    	if(mTimerTaskNotifications != null && mTimerTaskNotifications.size() > 0){
    		
    		Iterator<Long> iter = mTimerTaskNotifications.keySet().iterator();  
    		while (iter.hasNext()) { 
    			long key = iter.next();
    			TimerTaskNotification td = mTimerTaskNotifications.get(key);
    			if(td != null){
    				td.cancelNotification();
    			}
    		}
    		mTimerTaskNotifications.clear();
    	}
    	
    }
    //--------黑名单记录刷新
    public void dealwithInterceptData(Context mContext,String sender,String content,long interceptTime,int type,int sys_type,int is_from_service){
    	// The record is built with id -1 and fixed null and 0 values.
    	// InterceptService.addInterceptData stores it and returns the id used in the broadcast.
    	// The intercept notification is then refreshed.
    	InterceptObjInfo smsObj = new InterceptObjInfo(-1, interceptTime, 
				sender, content, null, 0, 
				type, sys_type, is_from_service);
		long id = InterceptService.addInterceptData(mContext, smsObj);
		InterceptSwitch.getInstance(mContext).reShowNotification();
		// Only a sys_type of 0 sends the update broadcast, which carries the new id under the
		// extra "id".
		if(sys_type == 0){
			Intent intent = new Intent("cn.miritix.app.pimsky.update_intercept_data");
			intent.putExtra("id", id);
			mContext.sendBroadcast(intent);
		}
		
    }
    /**
     * Starts true. Within this class, only getSamePhno writes it, and only ever to false.
     */
    public Boolean phone_flag = true;
    
    /**
     * Joins the mobile numbers of starred contacts with ";". Contacts with no mobile entry, or one
     * whose typeid is -1, are skipped. Two numbers "111" and "222" give "111;222". The method
     * returns null when mContacts is null or no contact qualifies.
     */
    public String getMyListeners(){
    	String listeners=null;
    	if(mContacts!=null){
    		StringBuilder sb=null;
    		int size=mContacts.size();
    		for(int i=0;i<size;i++){
    			Contacter contact=mContacts.get(i);
    			if(contact.mStarred==1){
    				TypeMember mobile=contact.getMobilePhone();
    				if(mobile!=null&&mobile.typeid!=-1){
    				  if(sb==null){
    					  sb=new StringBuilder();
    					  sb.append(mobile.typeContent);
    				  }else{
    					  sb.append(";").append(mobile.typeContent);
    				  }   				  
    				}
    			}			
    		}
    		if(sb!=null){
 			   listeners=sb.toString();
    		  }
    	}
    	
    	return listeners;
    }
    /**
     * Uses the same empty-name rules as getContactByName. When both names are given, though, it
     * compares the concatenated first and last names, so "Ab"+"c" equals "A"+"bc". The match is
     * passed to getSamePhno before it is returned.
     */
    public Contacter getContactByContacts(Contacter _contact){
		
		if(TextUtils.isEmpty(_contact.mFirstName) && TextUtils.isEmpty(_contact.mLastName)){
			return null;
		}
		int length = mContacts.size();
		
		for(int index = 0; index < length; index ++){
			
			Contacter c = mContacts.get(index);
			if(!TextUtils.isEmpty(_contact.mFirstName) && !TextUtils.isEmpty(_contact.mLastName)){
				
				String str1=_contact.mFirstName+_contact.mLastName;
				// Concatenating a null field yields the text "null". For example, a null first
				// name with last name "x" gives "nullx".
				String str2=c.mFirstName+c.mLastName;
				
				if(str1.equals(str2)){
					getSamePhno(_contact,c);
					return c;
				}
			}
			else if(!TextUtils.isEmpty(_contact.mFirstName)){
				
				if(_contact.mFirstName.equals(c.mFirstName)){
					getSamePhno(_contact,c);
					return c;
				}
			}
			else if(!TextUtils.isEmpty(_contact.mLastName)){
				
				if(_contact.mLastName.equals(c.mLastName)){
					getSamePhno(_contact,c);
					return c;
				}
			}
		}
		
		return null;
	}
	
	/* @param rember_check_me 登录备份页面的是否备份本人的记住checked
	 * @param rember_check_stranger 登录备份页面是否备份陌生人的记住checked
	 * @param rember_check_friend 登录备份页面是否备份好友的记住checked
	 * @param rember_check_date 登录后台备份间隔天数*/
	public Boolean rember_check_me = true;
	public Boolean rember_check_stranger = true;
	public Boolean rember_check_friend = true;
	public int rember_check_date = 30;//默认30天	
	
	/**
	 * Compares exact strings with List.contains. For example, if c holds {"1","2"} and _contact
	 * holds {"2","3"}, then "3" is missing and phone_flag becomes false. phone_flag also becomes
	 * false when c has no numbers but _contact has some. No branch sets the flag back to true.
	 */
	public void getSamePhno(Contacter _contact,Contacter c){
		List<String> ls = new ArrayList<String>();
		if(c.mPhoneList.size() > 0 && _contact.mPhoneList.size() > 0){
			for(int i = 0; i < c.mPhoneList.size(); i++){
				ls.add(c.mPhoneList.get(i).getTypeContent());
			}
			
			for(int j = 0; j < _contact.mPhoneList.size(); j++){
				if(!ls.contains(_contact.mPhoneList.get(j).getTypeContent())){
					phone_flag=false;
					break;
				}
			}
		}else if(c.mPhoneList.size() > 0 && _contact.mPhoneList.size() < 0){
			phone_flag=false;
			
		}else if(c.mPhoneList.size() == 0 && _contact.mPhoneList.size() > 0){
			phone_flag=false;
		}
	}
	
}
