/*
 * Backs a screen for entering a new contact, which can be pre-filled from an existing contact or
 * given a phone number through the launching intent. On save, the form is checked first. If a
 * contact with the same name exists, the user chooses to update one of them or add a new one.
 * Inserts and updates run on a thread pool, and their results come back through mHandler. There
 * they update the shared AppData cache and either close the screen or clear the form for another
 * entry. A focus listener on the mobile field looks up the number's city in the background and
 * writes it into the work-city field.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactAddress;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactGroup;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactOrganization;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;
import cn.miritix.app.pimsky.contacts.common.AppTool;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.component.ExitApplication;
import cn.miritix.component.PromptDialog;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 添加联系人
 */
public class AddContactActivity extends NewContactActivity {

	private static final String TAG = "AddContactActivity";
	/**
	 * Message codes for mHandler. The phone-location result uses the literal code 3, which must
	 * stay distinct from these two values.
	 */
	public static final int ADD_CONTACT_SUCCESS = 1;
	public static final int UPDATE_CONTACT = 2;
	/**是否继续添加*/
	private boolean isContinue = false;
	private Uri uri;
	private Button mBtnSaveContinue;

	/**是否添加了联系人*/
	private boolean isAddContact = false;
	private AppData appData;
	/**是否正在加载号码归属地*/
	private volatile boolean mIsLoadSpace = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent's onCreate must run first, because it sets up the form fields, mBtnSave,
		// mBtnCancel and mDialog that the following lines use.
		super.onCreate(savedInstanceState);
		appData = AppData.getInstance();
		initView();
		mBtnSave.setOnClickListener(saveListener);
		mBtnSaveContinue.setOnClickListener(saveListener);
		mBtnCancel.setOnClickListener(cancelListener);
		// The intent is handled after the listeners are attached, so any pre-filled values go into
		// fields that already exist.
		myHandleIntent( getIntent() );
		initDalogStyle(getString(R.string.app_saveing));
		initFocusListener();
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * 初始化视图
	 */
	private void initView(){
		mBtnSaveContinue = (Button)findViewById(R.id.contact_save_contin_btn);
		mBtnSaveContinue.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 自定义处理Intent对象
	 * 
	 * @param intent
	 */
	public void myHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			// For the copy_contact action, the stored contact is loaded by the contactid extra,
			// which defaults to -1. Its data is copied into the form only when the lookup returns
			// non-null. A phone extra, when present, then overrides the copied mobile number.
			if ("copy_contact".equals(action)) {
            	long contactid = intent.getLongExtra("contactid", -1);
            	Contacter contact = PimskyController.getContactByContactID(
						this, contactid);
            	if ( contact != null ){
            		initContactData( contact );
            	}
            	if ( intent.hasExtra("phone") )
            		mContactMobilePhone.setText( intent.getStringExtra("phone") );
            } else if ("new_contact".equals(action)) {
            	String phone = intent.getStringExtra("phone");
            	mContactMobilePhone.setText( phone );
            }
		}
	}
	
	/**同名的联系人列表*/
	public ArrayList<Contacter> mSameNameContacts;
	/**待更新的联系人*/
	public Contacter mUpdateContact;
	/**保存监听器*/
	private android.view.View.OnClickListener saveListener = new android.view.View.OnClickListener(){

		@Override
		public void onClick(View v) {
			String firstName = mEditFirstname.getText().toString();
			String lastName = mEditLastname.getText().toString();
			String mobile = mContactMobilePhone.getText().toString();
			// A save needs at least one name part and a mobile number. For example, an empty first
			// name, a last name of Li and an empty mobile still show the warning toast.
			if ( (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName) )
				|| TextUtils.isEmpty( mobile ) ){
				Tools.showToastMsg(AddContactActivity.this, getString(R.string.name_must_has_values) );
			}else{
				if ( v.getId() == R.id.contact_save_contin_btn ){
					isContinue = true;
				}else{
					isContinue = false;
				}
				/*
				 * 如果联系人已经存在，显示选择视图，询问用户是选择覆盖，还是添加新联系人
				 */
				if ( !appData.checkContact(firstName,lastName) ){
					addNewContact();
				}else{
					mSameNameContacts = appData.getContacts(firstName,lastName);
					String[] items;
					items = new String[]{ getString(R.string.update_contact),
							getString(R.string.add_new_contact),getString(R.string.app_cancel)};
					AlertDialog mAlertDialog = Tools.createDialogSelecter(AddContactActivity.this, 
							getString(R.string.exis_contact) , mUpdateOrAddContact, items);
					mAlertDialog.show();
				}
			}
		}
		
	};
	
	/**
	 * 是否更新，还是新添加联系人
	 */
	private DialogInterface.OnClickListener mUpdateOrAddContact = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The which values follow the item order built in saveListener, so that array and
			// these cases must change together.
			switch (which) {
			/*
			 * 更新联系人
			 */
			case 0:
				showSameContactsList( mUpdateContactClick );
				break;
			/*
			 * 添加新联系人
			 */
			case 1:
				addNewContact();
				break;
			case 2:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	/***
	 * 更新联系人点击监听事件
	 */
	private DialogInterface.OnClickListener mUpdateContactClick = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The index is checked against mSameNameContacts before use, so a stray value from the
			// list dialog is ignored.
			if ( which >= 0 && which < mSameNameContacts.size() ){
				mUpdateContact = mSameNameContacts.get(which);
				final PromptDialog mydialog = new PromptDialog(AddContactActivity.this);
				mydialog.setTitle( getString(R.string.contact_update) );
				// The confirmation dialog shows the chosen existing contact as formatted by
				// AppConfig, so the user sees what will be overwritten.
				String contact_info = AppConfig.getInstance().formattingContact(
						AddContactActivity.this, mUpdateContact);
				mydialog.setMessage( contact_info );
				mydialog.setButtonText( getString(R.string.app_update) );
				mydialog.setSureListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mydialog.cancel();
						if ( mUpdateContact != null ){
							showDialog();
							ThreadPoolMgr.getInstance().execute(new Runnable() {
								
								@Override
								public void run() {
									// fillContact reads the form into mContact, and updateContact
									// then merges mContact and the raw field values into
									// mUpdateContact. The merge must happen before the write to
									// storage.
									fillContact();
									updateContact();
									PimskyController.updateContact(
											AddContactActivity.this, mUpdateContact);
									// The contact is reloaded after the write so that the cached
									// copy carries the ids and values as stored. The pinyin is
									// computed here on the worker, so the handler does not have to
									// do it.
									mUpdateContact =
											PimskyController.getContactByContactID(
													AddContactActivity.this, 
													mUpdateContact.mContactid);
									mUpdateContact.getPinYin();
									Message msg = mHandler.obtainMessage(UPDATE_CONTACT);
									msg.sendToTarget();
								}
							});
						}
					}
					
				});
				mydialog.show();
			}
		}
	};
	
	/**
	 * 更新联系人
	 */
	public void updateContact(){
		// The organization button's tag must hold a number, because it is turned into a string and
		// parsed. A null tag would become the text "null" and make Long.valueOf throw.
		String companyName = mContactOrganizationButton.getText().toString();
		String department = mEditDepartment.getText().toString();
		String position = mEditPosition.getText().toString();
		long organizationid = Long.valueOf( String.valueOf(
				mContactOrganizationButton.getTag() ) );
		String companyAddr = mCompanyAddress.getText().toString();
		String workcity = mWorkCity.getText().toString();
		
		// Level and starred are always taken from the form. The text fields below replace the
		// existing value only when the form value is non-empty, so blank fields keep what the
		// stored contact already had.
		mUpdateContact.mLevel = mContact.mLevel;
		if ( !TextUtils.isEmpty(mContact.mNickname) )
			mUpdateContact.mNickname = mContact.mNickname;
		if ( !TextUtils.isEmpty(mContact.mNote) )
			mUpdateContact.mNote = mContact.mNote;
		if ( !TextUtils.isEmpty(mContact.mNativespace) )
			mUpdateContact.mNativespace = mContact.mNativespace;
		if ( !TextUtils.isEmpty(mContact.mSchool) )
			mUpdateContact.mSchool = mContact.mSchool;
		if ( !TextUtils.isEmpty(mContact.mBirthday) )
			mUpdateContact.mBirthday = mContact.mBirthday;
		if ( !TextUtils.isEmpty(mContact.mAnniversary) )
			mUpdateContact.mAnniversary = mContact.mAnniversary;
		if ( !TextUtils.isEmpty(mContact.mWebsite) )
			mUpdateContact.mWebsite = mContact.mWebsite;
		mUpdateContact.mStarred = mCkFavorite.isChecked()?1:0;
		setPhones();
		setEmails();
		setIms();
		/*
		 * 更新机构信息
		 */
		if ( !TextUtils.isEmpty(companyName) || !TextUtils.isEmpty(department) 
				|| !TextUtils.isEmpty(position) ){
			ContactOrganization organization = mUpdateContact.getOrganization();
			// An mId of -1 is treated as having no stored organization, as in
			// setContactsOrganization. A new one is created only if the tag is not -2. When an
			// organization already exists, each non-empty part is overwritten on its own, and the
			// name is skipped for a -2 tag.
			if ( organization.mId == -1 ){
				if( organizationid != -2 ){
					ContactOrganization neworganization = new ContactOrganization(-1, companyName, 
							getString(R.string.contact_company), position, 0 );
					neworganization.mDepartment = department;
					mUpdateContact.mOrganization = neworganization;
				}
			}else{
				if ( !TextUtils.isEmpty(companyName) && organizationid != -2 )
					mUpdateContact.mOrganization.mName = companyName;
				if ( !TextUtils.isEmpty(department) )
					mUpdateContact.mOrganization.mDepartment = department;
				if ( !TextUtils.isEmpty(position) )
					mUpdateContact.mOrganization.mPosition = position;
			}
		}
		
		/*
		 * 更新公司地址
		 */
		if ( !TextUtils.isEmpty(companyAddr) || !TextUtils.isEmpty(workcity) ){
			ContactAddress address = mUpdateContact.mCompanyAddress;
			// If a company address exists, only its non-empty city and street are replaced.
			// Otherwise a new address with _id -1 is built from the two fields.
			if ( address != null ){
				if ( !TextUtils.isEmpty(workcity) )
					mUpdateContact.mCompanyAddress.mCity = workcity;
				if ( !TextUtils.isEmpty(companyAddr) )
					mUpdateContact.mCompanyAddress.mStreet = companyAddr;
			}else{
				mUpdateContact.mCompanyAddress = new ContactAddress(0, "", "", workcity, companyAddr);
				mUpdateContact.mCompanyAddress._id = -1;
				mUpdateContact.mCompanyAddress.mTypeName = getString(R.string.contact_company_address);
			}
		}
	}
	/**
	 * 更新或添加聊天软件信息
	 */
	private void setIms(){
		// Each instant-messaging field is merged under its localized type name, so an empty field
		// leaves any existing entry untouched.
		String qq = mContactImQQ.getText().toString();
		String msn = mContactImMSN.getText().toString();
		updateOrAddIM(getString(R.string.contact_imqq), qq);
		updateOrAddIM(getString(R.string.contact_immsn), msn);
	}
	
	/**
	 * 初始化输入框焦点监听器
	 */
	private void initFocusListener(){
		mContactMobilePhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The lookup starts only when the mobile field loses focus and no other lookup is
				// running. The text is read on the worker thread at run time, not when focus was
				// lost.
				if ( !hasFocus && !mIsLoadSpace ){
					mIsLoadSpace = true;
					ThreadPoolMgr.getInstance().execute( new Runnable() {
						@Override
						public void run() {
							String number = mContactMobilePhone.getText().toString();
							try {
								String city = PimskyController.getPhoneNumberCity(
										AddContactActivity.this, number);
								// A null city still posts code 3, so the handler clears
								// mIsLoadSpace. An exception instead clears the flag here, and no
								// message is sent.
								Message msg = mHandler.obtainMessage(3);
								msg.obj = city;
								msg.sendToTarget(); 
							} catch (Exception ex) {
								Log.e(TAG, "setOnFocusChangeListener ==> " + ex.toString());
								mIsLoadSpace = false;
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * 更新、添加邮件信息
	 */
	private void setEmails(){
		// Each email field is merged under its localized type name. Empty fields are skipped by
		// updateOrAddEmail.
		String personalEmail = mContactEmail.getText().toString();
		String otherEmail = mOtherEmail.getText().toString();
		String company_email = mCompanyEmail.getText().toString();
		updateOrAddEmail(getString(R.string.contact_myemail), personalEmail);
		updateOrAddEmail(getString(R.string.contact_otheremail), otherEmail);
		updateOrAddEmail(getString(R.string.contact_company_email), company_email);
	}
	
	/**
	 * 更新或者是添加电话号码信息
	 */
	private void setPhones(){
		// There are six phone fields, each merged under its own localized type name. Only
		// non-empty values change mUpdateContact.
		String mobile = mContactMobilePhone.getText().toString();
		String home1 = mContactHomePhone.getText().toString();
		String home2 = mContactHomePhone2.getText().toString();
		String work_phone = mCompanyPhone.getText().toString();
		String company_main_phone = mCompanyMainPhone.getText().toString();
		String company_fax = mCompanyFax.getText().toString();
		updateOrAddPhone(getString(R.string.contact_phone), mobile);
		updateOrAddPhone(getString(R.string.contact_homephone1), home1);
		updateOrAddPhone(getString(R.string.contact_homephone2), home2);
		updateOrAddPhone(getString(R.string.contact_company_phone), work_phone);
		updateOrAddPhone(getString(R.string.contact_company_main_phone), company_main_phone);
		updateOrAddPhone(getString(R.string.contact_company_fax), company_fax);
	}
	
	/**
	 * 更新或者是添加即时聊天信息
	 * @param typeName
	 * @param content
	 */
	private void updateOrAddIM(String typeName, String content){
		// getIMId looks up the entry by type name, and its result is used as the index into
		// mIMList. With -1, a new member with _id -1 is appended. Calling this twice with the same
		// type updates one entry rather than adding a second one.
		if ( !TextUtils.isEmpty(content) ){
			int typeid = mUpdateContact.getIMId(typeName);
			if ( typeid != -1 ){
				mUpdateContact.mIMList.get(typeid).typeContent = content;
			}else{
				TypeMember member = new TypeMember(typeName, content, -1);
				member._id = -1;
				mUpdateContact.addIM(member);
			}
		}
	}
	
	/**
	 * 更新或者是添加邮件信息
	 * @param typeName
	 * @param content
	 */
	private void updateOrAddEmail(String typeName, String content){
		if ( !TextUtils.isEmpty(content) ){
			int typeid = mUpdateContact.getEmailId(typeName);
			if ( typeid != -1 ){
				mUpdateContact.mEmailList.get(typeid).typeContent = content;
			}else{
				// Unlike updateOrAddIM, which passes -1, new email and phone members are built
				// with 0 as their third constructor argument.
				TypeMember member = new TypeMember(typeName, content, 0);
				member._id = -1;
				mUpdateContact.addEmail(member);
			}
		}
	}
	
	/**
	 * 更新或者是添加指定电话号码信息
	 * @param typeName 
	 * @param content
	 */
	private void updateOrAddPhone(String typeName, String content){
		if ( !TextUtils.isEmpty(content) ){
			// If a phone of this type name already exists, its content is replaced in place.
			// Otherwise a new member with _id -1 is added.
			int typeid = mUpdateContact.getPhoneId(typeName);
			if ( typeid != -1 ){
				mUpdateContact.mPhoneList.get(typeid).typeContent = content;
			}else{
				TypeMember member = new TypeMember(typeName, content, 0);
				member._id = -1;
				mUpdateContact.addPhone(member);
			}
		}
	}
	
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	/***
	 * 取消监听器
	 */
	private android.view.View.OnClickListener cancelListener = new android.view.View.OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
		}
		
	};
	
	/**初始化联系人内容*/
	public void initContactData( Contacter contact ){
		// The copy suffix string is appended to the first name, so the copied entry does not carry
		// exactly the source's name.
		mEditFirstname.setText(contact.mFirstName + getString(R.string.contact_copy));
		mEditLastname.setText(contact.mLastName);
		mEditNickname.setText(contact.mNickname);
		mEditNote.setText(contact.mNote);
		mEditBirthday.setText( contact.mBirthday );
		mEditAnniversary.setText( contact.mAnniversary );
		mCkFavorite.setChecked( contact.mStarred == 1 );
		
		int level = contact.mLevel;
		// A level of 0 is shown as the first entry of mLevels. Any other level is shown as its
		// number.
		mContactLevelButton.setText( level == 0 ? mLevels[0] : String.valueOf(level) );
		mEditWebsite.setText( contact.mWebsite );
		mEditSchool.setText( contact.mSchool );
		mContactNative.setText( contact.mNativespace );
		setContactsPhone( contact );
		setContactsEmail(contact);
		setContactsIm( contact );
		setContactsAddress(contact);
		setContactsOrganization( contact );
		
		// The contact's groups are rendered as text, with the given fallback string passed for a
		// contact without groups.
		String groupStr = AppTool.getInstance()
				.getContactGroupsText(contact, "无分组");
		mContactGroupButton.setText(groupStr);
	}
	
	/**
	 * 设置联系人联系邮件箱
	 */
	private void setContactsEmail(Contacter contact){
		Iterator<TypeMember> iter = contact.getEmailIterator();
		if ( iter != null ){
			while( iter.hasNext() ){
				TypeMember email = iter.next();
				// Entries match by localized type name, or for two of the types by a numeric
				// typeid. If several entries match the same field, the last one in the iterator
				// wins.
				if ( getString(R.string.contact_myemail).equals(email.typeName) ){
					mContactEmail.setText( email.typeContent );
				}else if ( getString(R.string.contact_otheremail).equals(email.typeName)
						|| 3 == email.typeid ){
					mOtherEmail.setText( email.typeContent );
				}else if ( getString(R.string.contact_company_email).equals(email.typeName)
						|| 2 == email.typeid){
					mCompanyEmail.setText( email.typeContent );
				}
			}
		}
	}
	
	/**
	 * 设置联系电话号码
	 */
	private void setContactsPhone( Contacter contact ){
		Iterator<TypeMember> iter = contact.getPhoneIterator();
		if ( iter != null ){
			while( iter.hasNext() ){
				TypeMember phone = iter.next();
				// The if/else chain tests the branches in order and takes the first match, so an
				// entry whose typeid is 2 fills the mobile field even if its type name belongs to
				// another field. Home phone 2 matches by name only.
				if ( getString(R.string.contact_phone).equals(phone.typeName)||2 == phone.typeid ){
					mContactMobilePhone.setText( phone.typeContent );
				}else if ( getString(R.string.contact_homephone1).equals(phone.typeName)||1 == phone.typeid ){
					mContactHomePhone.setText( phone.typeContent );
				}else if ( getString(R.string.contact_homephone2).equals(phone.typeName)){
					mContactHomePhone2.setText( phone.typeContent );
				}else if ( getString(R.string.contact_company_phone).equals(phone.typeName)||3 == phone.typeid ){
					mCompanyPhone.setText( phone.typeContent );
				}else if ( getString(R.string.contact_company_main_phone).equals(phone.typeName)||10 == phone.typeid){
					mCompanyMainPhone.setText( phone.typeContent );
				}else if ( getString(R.string.contact_company_fax).equals(phone.typeName)||4 == phone.typeid){
					mCompanyFax.setText( phone.typeContent );
				}
			}
		}
	}
	
	/**
	 * 设置即时聊天工具
	 */
	private void setContactsIm( Contacter contact ){
		Iterator<TypeMember> iter = contact.getIMIterator();
		if ( iter != null ){
			while( iter.hasNext() ){
				TypeMember im = iter.next();
				// QQ matches by name or typeid 4, and MSN by name or typeid 1. Other
				// instant-messaging types are not shown.
				if ( getString(R.string.contact_imqq).equals(im.typeName) || 4 == im.typeid ){
					mContactImQQ.setText( im.typeContent );
				}else if ( getString(R.string.contact_immsn).equals(im.typeName) || 1 == im.typeid){
					mContactImMSN.setText( im.typeContent );
				}
			}
		}
	}
	
	/**
	 * 设置机构组织信息
	 */
	private void setContactsOrganization( Contacter contact ){
		ContactOrganization organization = contact.getOrganization();
		// The fields are filled only when the organization's mId is not -1. The values come from
		// contact.mOrganization, the field that getOrganization's result is compared against.
		if ( organization.mId != -1 ){
			mContactOrganizationButton.setText( contact.mOrganization.mName );
			mEditDepartment.setText( contact.mOrganization.mDepartment );
			mEditPosition.setText( contact.mOrganization.mPosition );
		}
	}
	
	/**
	 * 设置联系地址
	 */
	private void setContactsAddress( Contacter contact ){
		ContactAddress address = contact.getCompanyAddress();
		if ( address != null ){
			mWorkCity.setText( address.mCity );
			// The street field receives address.toString() rather than a single street part, while
			// the city field gets mCity on its own.
			mCompanyAddress.setText( address.toString() );
		}
	}
	
	/**
	 * 联系人数据填充
	 */
	private void fillContact(){
		setContact();
	}
	
	/*
	 * 插入新联系人
	 */
	private void insertContact(){
		// The pinyin start is computed only when it is null or empty. The URI returned by the
		// insert is then parsed as a raw contact id and mapped to its contact id.
		if ( mContact.mPinYinStart == null || mContact.mPinYinStart.equals("") )
			mContact.mPinYinStart = mContact.getPinYin();
		uri = PimskyController.insertContact( AddContactActivity.this, mContact);
		long raw_id = ContentUris.parseId(uri);
		long contact_id = PimskyController.getContactIdByRawId( this, raw_id );
		mContact.mContactid = contact_id;
		mContact.mId = raw_id;
		// mContact is replaced on this worker thread with the stored copy, which mHandler reads
		// after ADD_CONTACT_SUCCESS arrives.
		mContact = PimskyController.getContactByContactID(AddContactActivity.this, contact_id);
		mContact.getPinYin();
		Message msg = new Message();
		msg.what = ADD_CONTACT_SUCCESS;
		mHandler.sendMessage(msg);
	}
	
	
	
	@Override
	protected void onDestroy() {
		// The re-sort runs only when this screen added or updated a contact and MainActivity's
		// static manager is present.
		if ( isAddContact && MainActivity.mMgr != null) {
			MainActivity.mMgr.reSortElements();
		}
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
	}
	
	/**显示同名联系人列表*/
	private void showSameContactsList( DialogInterface.OnClickListener listener ){
		// If formatting the same-name list returns null, no selection dialog is shown and the save
		// flow stops silently.
		String[] items = PimskyController.getContactsFomat(this.mSameNameContacts);
		if ( items != null ){
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			builder.setTitle( getString(R.string.select_contact) );
			builder.setItems( items , listener );
			builder.setNegativeButton( getString(R.string.app_cancel) , null);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * 显示加载视图
	 */
	private void showDialog(){
		if ( mDialog != null  && !mDialog.isShowing() )
			mDialog.show();
	}
	
	/**
	 * 取消加载视图
	 */
	private void cancelDialog(){
		if ( mDialog != null  && mDialog.isShowing() ){
			mDialog.cancel();
		}
	}
	
	/**添加联系人*/
	private void addNewContact(){
		// The form is copied into mContact on the UI thread before the worker starts, so
		// insertContact never reads view fields itself.
		fillContact();
		ThreadPoolMgr.getInstance().execute( new Runnable(){

			@Override
			public void run() {
				insertContact();
			}
			
		});
		mDialog.show();
	}
	
	/**
	 * 消息响应
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_CONTACT_SUCCESS:
				cancelDialog();
				Tools.showToastMsg(AddContactActivity.this, getString(R.string.add_contact_success));
				isAddContact = true;
				// The new contact gets its pinyin number before it is added to the AppData cache.
				// mMaxContactid only ever grows, for example from 120 to 121 when the new id is
				// 121.
				appData.setPinYinNumber(mContact);
				appData.addContact(mContact);
				appData.isChangeLately = true;
				
				if ( appData.mMaxContactid < mContact.mContactid ){
					appData.mMaxContactid = mContact.mContactid;
				}
				if ( !isContinue ){
					finish();
				}else{
					// When continuing, the last contact's group list is carried into a fresh
					// Contacter, so the next entry starts in the same groups while the form fields
					// are cleared.
					ArrayList<ContactGroup> Group = mContact.mGroups;
					AddContactActivity.this.mContact = null;
					mContact = new Contacter();
					mContact.mGroups = Group;
					setDefaultValue();
				}
				break;
			case UPDATE_CONTACT:
				Tools.showToastMsg(AddContactActivity.this, getString(R.string.update_success));
				cancelDialog();
				isAddContact = true;
				
				// The cached entry is removed by contact id before the reloaded contact is added,
				// which keeps a single copy in the cache.
				appData.removeContact(mUpdateContact.mContactid);
				appData.addContact( mUpdateContact );
				appData.isChangeLately = true;
				if ( !isContinue ){
					finish();
				}else{
					setDefaultValue();
				}
				break;
			// 号码归属地加载完成
			case 3:
				// The city is written only when the lookup produced a non-null result.
				// mIsLoadSpace is cleared either way, so the next loss of focus can start a new
				// lookup.
				if ( msg.obj != null ){
					String city = msg.obj.toString();
					if ( city != null )
						mWorkCity.setText(city);
				}
				mIsLoadSpace = false;
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 重置默认值
	 */
	private void setDefaultValue(){
		mEditFirstname.setText("");
		mEditLastname.setText("");
		mEditNickname.setText("");
		mEditNote.setText("");
		mEditBirthday.setText("");
		mEditAnniversary.setText("");
		mEditWebsite.setText("");
		mEditSchool.setText("");
		mContactNative.setText("");
		// The organization button returns to the first entry of mOrganizationName with its
		// matching id as the tag, keeping the tag parseable for updateContact.
		mContactOrganizationButton.setText( mOrganizationName[0] );
		mContactOrganizationButton.setTag( mContactOrganizationId[0] );
		mContactLevelButton.setText( mLevels[0] );
		mContactMobilePhone.setText("");
		mContactHomePhone.setText("");
		mContactHomePhone2.setText("");
		mCompanyPhone.setText("");
		mCompanyMainPhone.setText("");
		mCompanyFax.setText("");
		mContactEmail.setText("");
		mOtherEmail.setText("");
		mCompanyEmail.setText("");
		mContactImQQ.setText("");
		mContactImMSN.setText("");
		mWorkCity.setText("");
		mCompanyAddress.setText("");
		// Focus goes back to the first-name field, ready for the next entry.
		mEditFirstname.requestFocus();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
