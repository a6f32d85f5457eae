/*
 * Serializable contact record holding name parts, pinyin keys, typed phone, email and IM lists,
 * groups, a company address and an organization. Several getters also write: getMobilePhone adds a
 * placeholder phone to an empty list, getOrganization creates and stores a placeholder
 * organization, and getDisplayName and getName overwrite mDisplayName with "未知" when both name
 * parts are null. getName chooses a display format from AppConfig.mViewContactMode and draws on
 * getWorkCity, getOrganization and getMobilePhone. getPinYin passes the pinyin work to the AppData
 * singleton.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import android.text.TextUtils;

import cn.miritix.utility.PinYin;
import cn.miritix.utility.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class Contacter implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * True when the contact already has a row in the people table; FirstLoadLastTime updates only
	 * such contacts, and FirstLoadThread inserts rows for the others and then sets this flag.
	 */
	public boolean hasExtraData = false;
	public long mContactid;
	public String mNameNumber;
	public String mSortKeyAlt;
	public String mAnniversary;
	public String mBirthday;
	public String mFirstName;
	public String mLastName;
	public String mNickname;
	public String mNote;	
	public String mWebsite;
	public byte[] mBytePhoto;
	public int mStarred;	
	public String photoID;

	public ArrayList<TypeMember> mEmailList = new ArrayList<TypeMember>();	
	public ArrayList<TypeMember> mIMList = new ArrayList<TypeMember>();	
	public ArrayList<TypeMember> mPhoneList = new ArrayList<TypeMember>();	
	public ArrayList<ContactGroup> mGroups = new ArrayList<ContactGroup>();
	
	public ContactAddress mCompanyAddress;	
	public ContactOrganization mOrganization;
	public long mId = -1;
	/**
	 * Usage count that FirstLoadThread adds ContactTimes records into and writes to
	 * people.contact_times.
	 */
	public int mContactTimes;
	
	public String mDisplayName;
	
	public String mNativespace = " ";
	public String mSchool = " ";
	public String mPinYinLastName;
	
	public String mPinYinStart;
	public String mName;
	public long mLastTimeContact;

	public String mWorkCity;
	
	/**
	 * Written to people.contact_time_last by FirstLoadLastTime.
	 */
	public long mLastTime;
	
	public String mCreateDate;
	
    public int mLevel;

	public void addGroup(ContactGroup group)
	{
		// Duplicates, as judged by ContactGroup.equals, are not added twice.
		if (!mGroups.contains(group))
			mGroups.add(group);	
	}

	public void removeGroup(ContactGroup group) {
		int index = mGroups.indexOf(group);
		// Removes only the first equal entry and does nothing when the group is absent.
		if (index != -1) mGroups.remove(index);
	}	
	
	/*
	 * 获取工作地址  
	 * */
	public ContactAddress getCompanyAddress() {
		return mCompanyAddress;
	}

   /** 
     　* 返回工作所在城市
     * 如果为空返回" "
     　*/
	public String getWorkCity() {
		
		// Never returns null or an empty string: a missing address, or a null or empty city, gives
		// a single space.
		if(mCompanyAddress == null){
			return " ";
		}else if(mCompanyAddress.mCity == null || "".equals(mCompanyAddress.mCity)){
			return " ";
		}else
			{
			return mCompanyAddress.mCity;
			}
		
	}
	
	/*
	 * 获取部门名称名称
	 * */
	public ContactOrganization getOrganization() {
		// Stores the placeholder in mOrganization, so later direct reads see it too; a null or
		// empty department becomes a single space, which lets DepartmentComparator call compareTo
		// without a null check.
		if(mOrganization==null){
			 mOrganization =new ContactOrganization(-1,
					 " ",
					 " ",
					 " ", 
					 -2);  
			 mOrganization.mDepartment=" ";
		}
		
		if(mOrganization.mDepartment == null || "".equals(mOrganization.mDepartment)){
			mOrganization.mDepartment=" ";	 
		}
		
		return mOrganization;
	}

	public TypeMember getMobilePhone() {
		// An empty list gets a placeholder built with -1 as its last argument, and that entry
		// stays in mPhoneList afterwards, so later size checks and lookups see it.
		if (mPhoneList == null || mPhoneList.size() == 0) {
			if (mPhoneList == null) mPhoneList = new ArrayList<TypeMember>();
			TypeMember member = new TypeMember("nophone", "no_phone",-1);
			addPhone(member);
			return mPhoneList.get(0);
		}
		Iterator<TypeMember> iterator = mPhoneList.iterator();
		TypeMember phone;
		while (iterator.hasNext()) {
			// Prefers the first entry whose type name is 手机 or whose typeid is 2; if none matches,
			// falls back to the first entry.
			if ("手机".equals((phone = iterator.next()).typeName)
			|| phone.typeid == 2)
				return phone;
		}
		return mPhoneList.get(0);
	}	
	
	public TypeMember getPhone(String typename, int typeid) {

		if (mPhoneList == null)
			return null;
		// With both criteria absent there is no match; otherwise an entry matches on either its
		// type name or its typeid, and the first such entry wins.
		if (TextUtils.isEmpty(typename) && typeid == -1)
			return null;
		Iterator<TypeMember> iterator = mPhoneList.iterator();
		while (iterator.hasNext()) {
			TypeMember member = iterator.next();
			if (typename.equals(member.typeName)
					|| member.typeid == typeid) {
				return member;
			}
		}
		return null;
	}
	
	public TypeMember getEmail(String typename, int typeid)
	{
		if (mEmailList == null) return null;
		if (TextUtils.isEmpty(typename) && typeid == -1) return null;		
		Iterator<TypeMember> iterator = mEmailList.iterator();
		while (iterator.hasNext())
		{
			TypeMember member = iterator.next(); 
			if (typename.equals(member.typeName) 
					|| member.typeid == typeid)
				return member;
		}
		return null;		
	}

	public TypeMember getContactIM(String typename, int typeid)
	{
		if (mIMList == null) return null;
		if (TextUtils.isEmpty(typename) && typeid == -1) return null;		
		Iterator<TypeMember> iterator = mIMList.iterator();
		
		while (iterator.hasNext())
		{
			TypeMember member = iterator.next(); 
			if (typename.equals(member.typeName)
					|| member.typeid == typeid)
				return member;
		}
		return null;		
	}

	public Iterator<TypeMember> getPhoneIterator() {
		return mPhoneList == null ? null : mPhoneList.iterator();
	}
	
	public Iterator<TypeMember> getEmailIterator() {
		return mEmailList == null ?  null : mEmailList.iterator();
	}

	public Iterator<TypeMember> getIMIterator() {
		return mIMList == null ? null : mIMList.iterator();
	}
	
	public void addIM(TypeMember im) {
		if (mIMList == null) mIMList = new ArrayList<TypeMember>();
		mIMList.add(im);
	}
	
	public void addEmail(TypeMember email) {
		if (mEmailList == null) mEmailList = new ArrayList<TypeMember>();
		mEmailList.add(email);
	}

	public void addPhone(TypeMember email)
	{
		if (mPhoneList == null) mPhoneList = new ArrayList<TypeMember>();
		mPhoneList.add(email);
	}
	
	public void clearEmailList()
	{
		if ((mEmailList != null) && (mEmailList.size()> 0)) mEmailList.clear();
	}

	public void clearIMList()
	{
		if ((mIMList != null) && (mIMList.size()> 0)) mIMList.clear();
	}
	
	/*
	 * 获取姓的拼音
	 * */
	public String getLastNameToPinYin(){
        if(mPinYinLastName==null||"".equals(mPinYinLastName)){
        	// Computed once from the first character of the display name and cached; setting it to
        	// null or empty through setmPinYinLastName forces a recompute on the next call.
        	mPinYinLastName = PinYin.GetChineseSpell(String.valueOf(getDisplayName().charAt(0)));
        }
		return mPinYinLastName;
	}

	/**
	 * 获取联系人全名的拼音全拼
	 */
	public String getPinYin() {
		String name = " ";
		// With a non-empty mPinYinStart, only the pinyin number is refreshed; with an empty one,
		// pinyin is rebuilt from the sort key or display name, and the method returns mPinYinStart
		// as it stands after the AppData calls.
		if (mPinYinStart != null) {

			if(!"".equals(mPinYinStart)){
				
				AppData.getInstance().setPinYinNumber(this);
				
			} else if ((mPinYinStart != null && mNameNumber != null) || mSortKeyAlt == null) {
				// With mPinYinStart non-null, the enclosing condition reduces to mNameNumber !=
				// null or mSortKeyAlt == null, so the else branch below runs only when a sort key
				// exists and no name number does.
				if ((Tools.strIsEmpty(mSortKeyAlt) || Tools
						.strIsEmpty(mNameNumber))) {
					/*
					 * 如果联系人未设置排序拼音则使用显示名称获取拼音
					 */
					String pinyin = PinYin.GetChineseSpell(mDisplayName);
					if (!TextUtils.isEmpty(pinyin)) {
						pinyin = pinyin.replaceAll(" ", "");
						AppData.getInstance().setCustomPinYin(this, pinyin);
						AppData.getInstance().setPinYinNumber(this);
					}
				}
			} else {
				AppData.getInstance().setPinYin(this, mSortKeyAlt);
				AppData.getInstance().setPinYinNumber(this);
			}

			/*
			 * 如果是自定义的拼音名称
			 */
			name = mPinYinStart;

		} else {

			// With mPinYinStart null the first operand is false, so this branch is taken only when
			// mSortKeyAlt is null; any non-null sort key goes straight to setPinYin.
			if ((mPinYinStart != null && mNameNumber != null) || mSortKeyAlt == null) {
				if ((Tools.strIsEmpty(mSortKeyAlt) || Tools
						.strIsEmpty(mNameNumber))) {
					/*
					 * 如果联系人未设置排序拼音则使用显示名称获取拼音
					 */
					String pinyin = PinYin.GetChineseSpell(mDisplayName);
					if (!TextUtils.isEmpty(pinyin)) {
						pinyin = pinyin.replaceAll(" ", "");
						AppData.getInstance().setCustomPinYin(this, pinyin);
						AppData.getInstance().setPinYinNumber(this);
					}
				}
			} else {
				AppData.getInstance().setPinYin(this, mSortKeyAlt);
				AppData.getInstance().setPinYinNumber(this);
			}

			// The returned key prefers the sort key, then the display name, then a single space;
			// for example, sort key "" with display name "Wang" gives "Wang".
			if(mSortKeyAlt == null || "".equals(mSortKeyAlt)){
				if(mDisplayName == null || "".equals(mDisplayName)){
					name = " ";
				}else{
					name = mDisplayName;
				}
			}else{
				name = mSortKeyAlt;
			}
		}

		return name;
	}
	
	
	public void setmPinYinLastName(String pinyin){
		this.mPinYinLastName = pinyin;
	}
	
	public String getDisplayName(){
		
		// A stored display name is replaced with 未知 when both name parts are null; otherwise
		// mDisplayName is returned unchanged, even if it is null.
		if(mLastName == null && mFirstName == null){
			mDisplayName = "未知";
		}
		return mDisplayName;
		
	}
	
	/*
	 * 根据显示类型 返回相应的名称
	 * */
	public String getName() {
        if(mLastName == null && mFirstName == null){
        	mDisplayName = "未知";
		}
    	
        AppConfig _appConfig = AppConfig.getInstance();
		// Mode 1 and any unlisted mode give the display name alone; the other modes add the
		// nickname, city, organization name or mobile phone content.
		switch (_appConfig.mViewContactMode) {
		case 1:
			return mDisplayName;
		case 2:{
			if(!TextUtils.isEmpty(mNickname)){
				return mNickname;
			}else{
				return " ";
			}
		}
		case 3: {
			if (!TextUtils.isEmpty(mNickname) && !mNickname.equals(""))
				return mDisplayName + "(" + mNickname + ")";
			else {
				return mDisplayName;
			}
		}
		case 4: {
			// getWorkCity never returns an empty string, so the city is always appended, for
			// example "Li( )" when no company address is set.
			if (!TextUtils.isEmpty(getWorkCity()) && !getWorkCity().equals(""))
				return mDisplayName + "(" + getWorkCity() + ")";
			else {
				return mDisplayName;
			}
		}
		case 5: {
			if (!TextUtils.isEmpty(getOrganization().mName) && !getOrganization().mName.equals(""))
				return mDisplayName + "(" + getOrganization().mName + ")";
			else {
				return mDisplayName;
			}
		}
		case 6: {
			String displayName = mDisplayName;
			if (TextUtils.isEmpty(mNickname)) {
				// The parentheses are always added, for example "Li()" without a nickname or
				// "Li(Xiao)" with one.
				displayName += "()";
			} else {
				displayName += "(" + mNickname + ")";
			}
			TypeMember member;
			// getMobilePhone may add its placeholder to an empty phone list here; the phone
			// content is appended with no separator, and only when the chosen entry's typeid is
			// not -1.
			if((member=getMobilePhone()).typeid != -1)
				displayName += member.typeContent;
			return displayName;
		}
		case 7:{
			String displayName = mDisplayName + "(" + getWorkCity() + ")";
			TypeMember member;
			if((member=getMobilePhone()).typeid != -1)
				displayName += member.typeContent;
			return displayName;
		}
		default:
			return mDisplayName;
		}

	}

	public TypeMember getPhoneByTypeName(String typeName) {
			if(typeName == null) return null;
			// Matches on type name only, ignoring typeid, and returns the first match or null.
			Iterator<TypeMember> iterator = mPhoneList.iterator();
			while (iterator.hasNext())
			{
				TypeMember menber = iterator.next();
				if (typeName.equals(menber.typeName)){
					return menber;
				}
			}
		return null;
	}
	
	public TypeMember getPhoneById(int id) {
		// An id of 0 counts as no match, without scanning the list.
		if(id == 0 || mPhoneList==null) return null;
		Iterator<TypeMember> iterator = mPhoneList.iterator();
		while(iterator.hasNext()){
			TypeMember menber = iterator.next();
			if(menber.typeid == id)
				return menber;
		}
		return null;
	}

	public int getPhoneId(String  typeName) {
		if(typeName == null) return -1;
		if(mPhoneList == null) return -1;
		// Returns the position in mPhoneList of the first entry with this type name, not its
		// typeid; getEmailId and getIMId do the same for their lists, and all three return -1 when
		// nothing matches.
		for(int i=0;i<mPhoneList.size();i++){
			if(typeName.equals(mPhoneList.get(i).typeName)){
				return i;
			}
		}
		return -1;
		
	}
	
	
	public int getEmailId(String  typeName) {
		if(typeName == null) return -1;
		if(mEmailList == null) return -1;
		for(int i=0;i<mEmailList.size();i++){
			if(typeName.equals(mEmailList.get(i).typeName)){
				return i;
			}
		}
		return -1;
		
	}
	
	
	public int getIMId(String  typeName) {
		if(typeName == null) return -1;
		if(mIMList == null) return -1;
		for(int i=0;i<mIMList.size();i++){
			if(typeName.equals(mIMList.get(i).typeName)){
				return i;
			}
		}
		return -1;
		
	}

    public String getLevel() {
    	// A level of 0 is shown as a single space; any other value is shown as its decimal text.
    	if(mLevel == 0)
    		return " ";
        return String.valueOf(mLevel);
    }
}
