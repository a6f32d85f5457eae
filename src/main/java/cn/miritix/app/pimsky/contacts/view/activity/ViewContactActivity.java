/*
 * Shows one stored contact on a four-tab screen. The first three tabs are sections of this
 * activity's own layout, and the fourth runs CallLogInfoActivity inside the tab. onCreate first
 * binds the views and toolbar in initView, then loads the contact in handleIntent, which fills the
 * views through initContactData. It builds the tabs only if a contact was found. The phone, email
 * and web listeners read their targets back from the text views, so the text written by the set*
 * methods drives both what is shown and what the buttons do. Tab switches and horizontal flings
 * share mCurTabIndex, and a deletion is finished through mHandler.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.action.ContactsAction;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactAddress;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactOrganization;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;
import cn.miritix.app.pimsky.contacts.common.AppTool;
import cn.miritix.app.pimsky.contacts.view.controller.CallLogController;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.component.ExitApplication;
import cn.miritix.component.PromptDialog;
import cn.miritix.component.Toolbar;
import cn.miritix.utility.Tools;

import java.util.Iterator;

/**
 * Implements the touch and gesture interfaces so that touches on the first tab's scroll view reach
 * onTouch, which passes them to mGestureDetector, which calls onFling with the activity as its
 * listener.
 */
public class ViewContactActivity extends TabActivity implements
		OnTouchListener,OnGestureListener{
	/**
	 * Request code for startActivityForResult when opening EditContactActivity; onActivityResult
	 * reacts only to this code.
	 */
	public static final int TO_EDIT_CONTACT = 3;
	
	/**
	 * Ids of the toolbar items; OnToolsItemChange switches on item.getId() against these, so each
	 * must stay distinct.
	 */
	private final int TOOLBAR_BACK = 3;
	private final int TOOLBAR_DELETE_CONTACT = 1;
	private final int TOOLBAR_EDIT_CONTACT = 0;
	private final int TOOLBAR_SEND_CONTACT = 2;
	

	/**
	 * Used both as the Handler message code for a finished delete and as the result code that
	 * onActivityResult accepts from the edit screen.
	 */
	public static final int DELETED_CONTACT = 1;
	public static final int EDIT_CONTACT = 2;

	/**
	 * Stays null when the intent carries no "contactid" extra or the lookup fails; initTabs is
	 * then skipped.
	 */
	private Contacter contact = null;
	/**
	 * Becomes true after the first successful star toggle; the back key and the back toolbar item
	 * use it to decide whether the main list adapter must be refreshed.
	 */
	private boolean isEditFavorite = false;
	/**
	 * Holds the latest starred value (1 starred, 0 not); onKeyDown copies it back into contact
	 * when leaving with back.
	 */
	private int mStarred;
	private AppConfig config;
	private AppData appData;
	private Toolbar mToolbar;
	protected TextView mTextName;
	protected TextView mTextDepartment;
	protected TextView mTextPosition;
	protected TextView mTextAnniversary;
	protected TextView mTextNote;
	protected TextView mTextNickname;
	protected TextView mTextSchool;
	protected TextView mTextWebsite;
	protected TextView mTextBirthday;
	protected TextView mContactMobilePhone;
	protected TextView mContactMobilePhone2;
	protected TextView mContactMobilePhone3;
	protected TextView mContactNative;
	protected TextView mLevel;
	protected TextView mContactHomePhone;
	protected TextView mContactHomePhone2;
	protected TextView mContactImQQ;
	protected TextView mContactImMSN;
	protected TextView mContactEmail;
	protected TextView mOtherEmail;
	protected TextView mWorkCity;
	protected TextView mCompanyAddress;
	protected TextView mCompanyEmail;
	protected TextView mCompanyPhone;
	protected TextView mCompanyMainPhone;
	protected TextView mCompanyFax;
	protected TextView mContactBirText;
	protected TextView mContactJinianText;
	protected TextView mContactOrganization;
	protected TextView mContactGroup;
	
	protected TextView ltv_dailsearch;

	protected ImageView mContactStarred;
	protected ImageButton mCallHome1;
	protected ImageButton mCallHome2;
	protected ImageButton mCallWorkPhone;
	protected ImageButton mCallCompanyMainPhone;
	protected ImageButton mCallCompanyFax;

	protected ImageButton mSendSms;
	protected ImageButton mSendWorkSms;
	protected ImageButton mSendOtherSms;

	protected ImageButton mSendPersonEmail;
	protected ImageButton mSendOtherEmail;
	protected ImageButton mSendCompanyEmail;

	protected ImageButton mViewCompanyWeb;
	protected ImageView view_image;
	private Bitmap bp;
	private LayoutInflater mInflater;
	GestureDetector mGestureDetector;
	/**
	 * Index 0 to 3 of the selected tab in add order; kept in step by initTabs, mTabChangeListener
	 * and onFling.
	 */
	private int mCurTabIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_view);
		config = AppConfig.getInstance();
		appData = AppData.getInstance();
		mInflater = LayoutInflater.from(this);
		// A font size of 0 is taken to mean the config has not been loaded yet, so it is read now;
		// setTextViewSize below depends on it.
		if (config.contentFontSize == 0) {
			config.getAppConfig(this);
		}
		// Must run before handleIntent, which reads mToolbar and, through initContactData, writes
		// into the bound views.
		initView();

		handleIntent();

		// initTabs reads the contact's id, name and mobile phone, so it runs only when
		// handleIntent found one.
		if (contact != null) {
			initTabs();
		}

		setTextViewSize();
		// Applied after the tabs exist, so that it reaches their indicators.
		Tools.setTabHostFontSize(this.getTabHost(), 16);
        setonTouchListener();
        // Registered after initTabs, so the first setCurrentTab there does not pass through the
        // listener; initTabs sets mCurTabIndex directly instead.
        this.getTabHost().setOnTabChangedListener(mTabChangeListener);
        // Registers this screen with the shared ExitApplication list; onDestroy removes it again,
        // so the two calls must stay paired.
        ExitApplication.getInstance().addActivity(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
	}

	 /**
	  * Only the first tab's scroll view forwards touches to the gesture detector. Setting it
	  * long-clickable lets it consume the down event, because onDown returns false, so the moves
	  * and the release of the same gesture still reach onTouch.
	  */
	 private void setonTouchListener()
	    {
	    	ScrollView sv = (ScrollView)findViewById(R.id.contact_groovy);
	    	sv.setOnTouchListener(this);
	    	sv.setLongClickable(true);
	    }
	
	/**
	 * Tab to select at startup; handleIntent may change it to 3 before initTabs reads it.
	 */
	private int mFirstTab = 0;
	private void initTabs() {
		TabHost tabhost = this.getTabHost();
		
		
		 
		// Each of the four indicators is inflated from the same tab_indicator layout and differs
		// only in its icon and title.
		RelativeLayout tab_common = (RelativeLayout)mInflater.inflate(R.layout.tab_indicator, null);
		 TextView title_common = (TextView)tab_common.findViewById(android.R.id.title);
		 ImageView img_common = (ImageView)tab_common.findViewById(R.id.tab_icon);
		 img_common.setBackgroundResource(R.drawable.ic_tab_common);
		 title_common.setText(R.string.groovy);
		 
		 
		 RelativeLayout tab_personal = (RelativeLayout)mInflater.inflate(R.layout.tab_indicator, null);
		 TextView title_personal = (TextView)tab_personal.findViewById(android.R.id.title);
		 ImageView img_personal = (ImageView)tab_personal.findViewById(R.id.tab_icon);
		 img_personal.setBackgroundResource(R.drawable.ic_tab_personal);
		 title_personal.setText(R.string.personal);
		 
		 RelativeLayout tab_business = (RelativeLayout)mInflater.inflate(R.layout.tab_indicator, null);
		 TextView title_business = (TextView)tab_business.findViewById(android.R.id.title);
		 ImageView img_business = (ImageView)tab_business.findViewById(R.id.tab_icon);
		 img_business.setBackgroundResource(R.drawable.ic_tab_business);
		 title_business.setText(R.string.business);
		 
		 
		 RelativeLayout tab_contact = (RelativeLayout)mInflater.inflate(R.layout.tab_indicator, null);
		 TextView title_contact= (TextView)tab_contact.findViewById(android.R.id.title);
		 ImageView img_contact = (ImageView)tab_contact.findViewById(R.id.tab_icon);
		 img_contact.setBackgroundResource(R.drawable.ic_tab_recent);
		 title_contact.setText(R.string.lately_contacts);
		 
		 
		// Each tab's tag is a localized string, and onTabChanged matches tabId against the same
		// resources, so a tag change must be made in both places.
		TabSpec tabCommon = tabhost.newTabSpec(getString(R.string.groovy))
									.setIndicator(tab_common)
									.setContent(R.id.contact_groovy);
		 TabSpec tabPersonal = tabhost.newTabSpec(getString(R.string.personal))
									.setIndicator(tab_personal)
									.setContent(R.id.contact_personal);
		 TabSpec tabBussiness = tabhost.newTabSpec(getString(R.string.business))
									.setIndicator(tab_business)
									.setContent(R.id.contact_business);
		 // The fourth tab's content is an intent, so CallLogInfoActivity runs embedded in the tab.
		 // It receives the contact id, display name and mobile phone, and the result of
		 // getMobilePhone() is dereferenced directly.
		 Intent calllogIntent = new Intent(this, CallLogInfoActivity.class);
		 calllogIntent.setAction("from_contact_view");
		 calllogIntent.putExtra("id", contact.mContactid);
		 calllogIntent.putExtra("name", contact.mDisplayName);
		 calllogIntent.putExtra("phone", contact.getMobilePhone().typeContent);
		 calllogIntent.putExtra("iscontact", true);
		 // The tag uses R.string.contact while the visible title uses R.string.lately_contacts;
		 // onTabChanged looks for the R.string.contact tag.
		 TabSpec tabRecord = tabhost.newTabSpec(getString(R.string.contact))
									.setIndicator(tab_contact)
									.setContent(calllogIntent);								
		
		// The add order fixes the indexes 0 (groovy), 1 (personal), 2 (business) and 3 (call log)
		// that mCurTabIndex, onTabChanged and onFling assume.
		tabhost.addTab(tabCommon);
		tabhost.addTab(tabPersonal);
		tabhost.addTab(tabBussiness);
		tabhost.addTab(tabRecord);
		tabhost.setCurrentTab(mFirstTab);
		mCurTabIndex = mFirstTab;
	}

	/**
	 * Reads the "contactid" extra, where the default of -1 means none was given and nothing is
	 * loaded. It also honours the "view_calllog" action and the "set_readed" flag.
	 */
	private void handleIntent() {
		Intent intent = this.getIntent();
		long contactid = intent.getLongExtra("contactid", -1);
		if (contactid != -1) {
			// The id is copied onto the returned contact, and the starred value is copied into
			// mStarred before the views are filled.
			contact = PimskyController.getContactByContactID(this, contactid);
			if (contact != null) {
				contact.mContactid = contactid;
				mStarred = contact.mStarred;
				initContactData();
			} else {
				// finish() does not end this method; the action and flag checks below still run,
				// and the read-marking step guards itself with contact != null.
				Tools.showToastMsg(this, getString(R.string.no_find_contact));
				finish();
			}

			String action = intent.getAction();
			// Opening with the "view_calllog" action starts on tab 3 and hides the toolbar,
			// matching what onTabChanged does when that tab is selected.
			if ("view_calllog".equals(action)) {
				mFirstTab = 3;
				mCurTabIndex = mFirstTab;
				if (mToolbar.getVisibility() == View.VISIBLE) {
					mToolbar.setVisibility(View.GONE);
				}
			}
			// Marks both the call log entries and the SMS messages for every number in
			// contact.mPhoneList as read, then broadcasts a widget refresh.
			boolean setreaded = intent.getBooleanExtra("set_readed", false);
			if (setreaded && contact != null) {
				CallLogController.setCalllogReaded(this, contact.mPhoneList);
				CallLogController.setSMSreaded(this, contact.mPhoneList);
				Intent updateWidget = new Intent("cn.miritix.app.pimsky.contact.refresh_widget");
				sendBroadcast(updateWidget);
			}
		}
	}

	/**
	 * Reacts only when the edit screen returns result 1 (DELETED_CONTACT) with data holding a
	 * "contactid". It reloads that contact from the AppData cache, not from PimskyController, and
	 * refills the views; any other result leaves the screen as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TO_EDIT_CONTACT && resultCode == DELETED_CONTACT && data != null) {
			long contactid = data.getLongExtra("contactid", -1);
			if (contactid != -1) {
				contact = appData.getContact(contactid);
				if (contact != null) {
					initContactData();
				}
			}
		}
	}

	/**
	 * Binds every field to its layout view, attaches the button listeners and builds the toolbar
	 * and gesture detector. The text views themselves get click listeners later, in
	 * checkBtnVisibility.
	 */
	private void initView() {

		mTextName = (TextView) findViewById(R.id.contact_fullname);
		mTextDepartment = (TextView) findViewById(R.id.contact_company_depart);
		mTextPosition = (TextView) findViewById(R.id.contact_company_position);
		mTextAnniversary = (TextView) findViewById(R.id.contact_anniversary);
		mTextNote = (TextView) findViewById(R.id.contact_note);
		mTextNickname = (TextView) findViewById(R.id.contact_nickname);
		mTextSchool = (TextView) findViewById(R.id.contact_school);
		mTextWebsite = (TextView) findViewById(R.id.contact_company_website);
		mTextBirthday = (TextView) findViewById(R.id.contact_birthday);
		mContactMobilePhone = (TextView) findViewById(R.id.contactPhone);
		mContactMobilePhone2 = (TextView) findViewById(R.id.contactWorkPhone);
		mContactMobilePhone3 = (TextView) findViewById(R.id.contactOtherPhone);
		mContactNative = (TextView) findViewById(R.id.contact_native_space);
		mLevel = (TextView) findViewById(R.id.contact_level);
		mContactHomePhone = (TextView) findViewById(R.id.contact_homephone1);
		mContactHomePhone2 = (TextView) findViewById(R.id.contact_homephone2);
		ltv_dailsearch = (TextView)findViewById(R.id.ltv_dailsearch);
		mContactImQQ = (TextView) findViewById(R.id.contact_imqq);
		mContactImMSN = (TextView) findViewById(R.id.contact_immsn);
		mContactEmail = (TextView) findViewById(R.id.contact_myemail);
		mOtherEmail = (TextView) findViewById(R.id.contact_otheremail);
		mWorkCity = (TextView) findViewById(R.id.contact_workcity);
		mCompanyAddress = (TextView) findViewById(R.id.contact_company_address);
		mCompanyEmail = (TextView) findViewById(R.id.contact_company_email);
		mCompanyPhone = (TextView) findViewById(R.id.contact_company_phone);
		mCompanyMainPhone = (TextView) findViewById(R.id.contact_company_main_phone);
		mCompanyFax = (TextView) findViewById(R.id.contact_company_fax);
		// Looks up the same view ids as mTextBirthday and mTextAnniversary, so each of these pairs
		// of fields refers to one TextView.
		mContactBirText = (TextView) findViewById(R.id.contact_birthday);
		mContactJinianText = (TextView) findViewById(R.id.contact_anniversary);
		mContactOrganization = (TextView) findViewById(R.id.contact_company_name);
		mContactGroup = (TextView) findViewById(R.id.contact_category);

		mContactStarred = (ImageView) findViewById(R.id.contact_starred);

		mCallHome1 = (ImageButton) findViewById(R.id.contact_call_home1);
		mCallHome2 = (ImageButton) findViewById(R.id.contact_call_home2);
		mCallWorkPhone = (ImageButton) findViewById(R.id.contact_call_workphone);
		mCallCompanyMainPhone = (ImageButton) findViewById(R.id.contact_call_company_main_phone);
		mCallCompanyFax = (ImageButton) findViewById(R.id.contact_call_company_fax);

		mSendSms = (ImageButton) findViewById(R.id.contact_send_message);
		mSendWorkSms = (ImageButton) findViewById(R.id.contact_work_send_message);
		mSendOtherSms = (ImageButton) findViewById(R.id.contact_other_send_message);

		mSendPersonEmail = (ImageButton) findViewById(R.id.contact_send_myemail);
		mSendOtherEmail = (ImageButton) findViewById(R.id.contact_send_otheremail);
		mSendCompanyEmail = (ImageButton) findViewById(R.id.contact_send_com_email);

		mViewCompanyWeb = (ImageButton) findViewById(R.id.navigation_company_web);
		view_image = (ImageView)findViewById(R.id.view_image);
		// All call and SMS buttons share phoneClickListener, which tells them apart by view id.
		mCallHome1.setOnClickListener(phoneClickListener);
		mCallHome2.setOnClickListener(phoneClickListener);
		mCallWorkPhone.setOnClickListener(phoneClickListener);
		mCallCompanyMainPhone.setOnClickListener(phoneClickListener);
		mCallCompanyFax.setOnClickListener(phoneClickListener);
		mSendSms.setOnClickListener(phoneClickListener);
		mSendWorkSms.setOnClickListener(phoneClickListener);
		mSendOtherSms.setOnClickListener(phoneClickListener);

		mViewCompanyWeb.setOnClickListener(webClickListener);

		mSendPersonEmail.setOnClickListener(emailClickListener);
		mSendOtherEmail.setOnClickListener(emailClickListener);
		mSendCompanyEmail.setOnClickListener(emailClickListener);

		mContactStarred.setOnClickListener(favoriteClickListener);

		initToolbar();
		mGestureDetector = new GestureDetector(this);

	}

	/**
	 * Adds the four items with their drawables; selections arrive at mToolbarListener, which
	 * switches on the TOOLBAR_* ids.
	 */
	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.view_toolbar);
		mToolbar.addView(TOOLBAR_EDIT_CONTACT, R.drawable.edit_contact);
		mToolbar.addView(TOOLBAR_DELETE_CONTACT, R.drawable.toolbar_delete_normal);
		mToolbar.addView(TOOLBAR_SEND_CONTACT, R.drawable.send_contact);
		mToolbar.addView(TOOLBAR_BACK, R.drawable.back_over);
		mToolbar.setOnItemChangeListener(mToolbarListener);
	}

	/**
	 * Applies the configured content font size to every text field. The fields that
	 * phoneClickListener, emailClickListener or webClickListener can act on are shown in blue.
	 */
	private void setTextViewSize() {
		mTextName.setTextSize(config.contentFontSize);
		mTextDepartment.setTextSize(config.contentFontSize);
		mTextPosition.setTextSize(config.contentFontSize);
		mTextAnniversary.setTextSize(config.contentFontSize);
		mTextNote.setTextSize(config.contentFontSize);
		mTextNickname.setTextSize(config.contentFontSize);
		mTextSchool.setTextSize(config.contentFontSize);
		mTextWebsite.setTextSize(config.contentFontSize);
		mTextBirthday.setTextSize(config.contentFontSize);
		mContactMobilePhone.setTextSize(config.contentFontSize);
		mContactMobilePhone2.setTextSize(config.contentFontSize);
		mContactMobilePhone3.setTextSize(config.contentFontSize);
		ltv_dailsearch.setTextSize(config.contentFontSize);
		mContactNative.setTextSize(config.contentFontSize);
		mLevel.setTextSize(config.contentFontSize);
		mContactHomePhone.setTextSize(config.contentFontSize);
		mContactHomePhone2.setTextSize(config.contentFontSize);
		mContactImQQ.setTextSize(config.contentFontSize);
		mContactImMSN.setTextSize(config.contentFontSize);
		mContactEmail.setTextSize(config.contentFontSize);
		mWorkCity.setTextSize(config.contentFontSize);
		mCompanyAddress.setTextSize(config.contentFontSize);
		mCompanyEmail.setTextSize(config.contentFontSize);
		mCompanyPhone.setTextSize(config.contentFontSize);
		mCompanyMainPhone.setTextSize(config.contentFontSize);
		mCompanyFax.setTextSize(config.contentFontSize);
		mContactBirText.setTextSize(config.contentFontSize);
		mContactJinianText.setTextSize(config.contentFontSize);
		mContactOrganization.setTextSize(config.contentFontSize);
		mContactGroup.setTextSize(config.contentFontSize);
		mOtherEmail.setTextSize(config.contentFontSize);

		mContactMobilePhone.setTextColor(Color.BLUE);
		mContactMobilePhone2.setTextColor(Color.BLUE);
		mContactMobilePhone3.setTextColor(Color.BLUE);
		mContactHomePhone.setTextColor(Color.BLUE);

		mContactHomePhone2.setTextColor(Color.BLUE);
		mContactEmail.setTextColor(Color.BLUE);
		mCompanyEmail.setTextColor(Color.BLUE);
		mCompanyPhone.setTextColor(Color.BLUE);
		mCompanyMainPhone.setTextColor(Color.BLUE);
		mCompanyFax.setTextColor(Color.BLUE);
		mOtherEmail.setTextColor(Color.BLUE);
		mTextWebsite.setTextColor(Color.BLUE);

	}

	/**
	 * Clears the three email fields, then walks the contact's emails. Each entry goes to the first
	 * rule that matches and is skipped by the rest. The personal field matches only by label; the
	 * other and company fields also match type ids 3 and 2. A later entry of the same kind
	 * overwrites an earlier one, so with two type-2 entries the second is shown.
	 */
	private void setContactEmail() {
		mContactEmail.setText("");
		mOtherEmail.setText("");
		mCompanyEmail.setText("");
		Iterator<TypeMember> iter = contact.getEmailIterator();
		if (iter != null) {
			while (iter.hasNext()) {
				TypeMember email = iter.next();
				if (getString(R.string.contact_myemail).equals(email.typeName)) {
					mContactEmail.setText(email.typeContent);
					continue;
				}

				if (getString(R.string.contact_otheremail).equals(email.typeName)
						|| 3 == email.typeid) {
					mOtherEmail.setText(email.typeContent);
					continue;
				}

				if (getString(R.string.contact_company_email).equals(email.typeName)
						|| 2 == email.typeid) {
					mCompanyEmail.setText(email.typeContent);
					continue;
				}
			}
		}

	}

	// Each entry is matched by its label first, then by its type id.
	private void setContactPhone() {
		// Clearing first keeps numbers from the previously shown contact from remaining when
		// initContactData runs again from onActivityResult.
		mContactMobilePhone.setText("");
		mContactMobilePhone2.setText("");
		mContactMobilePhone3.setText("");
		mContactHomePhone.setText("");
		mContactHomePhone2.setText("");
		mCompanyPhone.setText("");
		mCompanyMainPhone.setText("");
		mCompanyFax.setText("");
		// The order of the checks decides ties. Type ids 2, 17, 7, 1, 3, 10 and 4 map to mobile,
		// work, other, home 1, company, company main and fax, while home 2 matches only by label.
		// For example, an entry with an unknown label and typeid 17 fills the work field, and an
		// entry matching no rule is not shown.
		Iterator<TypeMember> iter = contact.getPhoneIterator();
		if (iter != null) {
			while (iter.hasNext()) {
				TypeMember phone = iter.next();
				if (getString(R.string.contact_phone).equals(phone.typeName)
						|| 2 == phone.typeid) {
					mContactMobilePhone.setText(phone.typeContent);
					continue;
				}

				if (getString(R.string.contact_workphone).equals(phone.typeName)
						|| 17 == phone.typeid) {
					mContactMobilePhone2.setText(phone.typeContent);
					continue;
				}

				if (getString(R.string.contact_otherphone).equals(phone.typeName)
						|| 7 == phone.typeid) {
					mContactMobilePhone3.setText(phone.typeContent);
					continue;
				}

				if (getString(R.string.contact_homephone1).equals(phone.typeName)
						|| 1 == phone.typeid) {
					mContactHomePhone.setText(phone.typeContent);
					continue;
				}

				if (getString(R.string.contact_homephone2).equals(phone.typeName)) {
					mContactHomePhone2.setText(phone.typeContent);
					continue;
				}

				if (getString(R.string.contact_company_phone).equals(phone.typeName)
						|| 3 == phone.typeid) {
					mCompanyPhone.setText(phone.typeContent);
					continue;
				}

				if (getString(R.string.contact_company_main_phone).equals(phone.typeName)
						|| 10 == phone.typeid) {
					mCompanyMainPhone.setText(phone.typeContent);
					continue;
				}

				if (getString(R.string.contact_company_fax).equals(phone.typeName)
						|| 4 == phone.typeid) {
					mCompanyFax.setText(phone.typeContent);
					continue;
				}

			}
		}
	}

	/**
	 * Same scheme for instant messaging: the label or type id 4 fills the first field, the label
	 * or type id 1 the second, and anything else is dropped.
	 */
	private void setContactIm() {
		mContactImQQ.setText("");
		mContactImMSN.setText("");
		Iterator<TypeMember> iter = contact.getIMIterator();

		if (iter != null) {
			while (iter.hasNext()) {
				TypeMember im = iter.next();
				if (getString(R.string.contact_imqq).equals(im.typeName)
						|| 4 == im.typeid) {
					mContactImQQ.setText(im.typeContent);
					continue;
				}

				if (getString(R.string.contact_immsn).equals(im.typeName)
						|| 1 == im.typeid) {
					mContactImMSN.setText(im.typeContent);
					continue;
				}
			}
		}

	}

	/**
	 * An organization with mId -1 is treated like a missing one, and all three company fields are
	 * cleared.
	 */
	private void setContactOrganization() {

		ContactOrganization org = contact.getOrganization();
		if (org != null && org.mId != -1) {
			mContactOrganization.setText(org.mName);
			mTextPosition.setText(org.mPosition);
			mTextDepartment.setText(org.mDepartment);
		} else {
			mContactOrganization.setText("");
			mTextPosition.setText("");
			mTextDepartment.setText("");
		}
	}

	/**
	 * Only the company address is shown, as city and street; without one, both fields are cleared.
	 */
	private void setContactAddress() {
		ContactAddress address = contact.getCompanyAddress();

		if (address != null) {
			mWorkCity.setText(address.mCity);
			mCompanyAddress.setText(address.mStreet);
		} else {
			mWorkCity.setText("");
			mCompanyAddress.setText("");
		}
	}

	/**
	 * Fills every view from contact and then fixes which actions are available. Both onCreate and
	 * onActivityResult rely on it.
	 */
	private void initContactData() {
		mTextName.setText(contact.mDisplayName);
		mTextNickname.setText(contact.mNickname);
		// The pinyin initials are computed only when they are missing or empty and are stored on
		// the contact, so later calls reuse them.
		if((contact.mPinYinStart == null || contact.mPinYinStart.equals(""))) {
			contact.mPinYinStart = contact.getPinYin();
		}
		ltv_dailsearch.setText(contact.mPinYinStart);
		// If no photo is found, view_image keeps whatever it showed before. The bitmap is not kept
		// in bp after it is handed to the view.
		bp = ContactsAction.getPhotoByPhotoID(this,contact);
		if(bp!=null){
			view_image.setImageBitmap(bp);
		}
		bp = null;
		
		int level = contact.mLevel;
		// A level of 0 is shown as a single space rather than as "0".
		mLevel.setText(level == 0 ? " " : String.valueOf(level));
		mTextNote.setText(contact.mNote);
		mTextSchool.setText(contact.mSchool);
		mContactNative.setText(contact.mNativespace);
		mTextBirthday.setText(contact.mBirthday);
		mTextAnniversary.setText(contact.mAnniversary);
		// Appended after setText, so the note is followed by a CRLF line with the contact count.
		mTextNote.append("\r\n" + "Times:" + contact.mContactTimes);
		if (!Tools.strIsEmpty(contact.mWebsite)) {
			if (contact.mWebsite.indexOf("http://") != -1 || contact.mWebsite.indexOf("https://") != -1) {
				mTextWebsite.setText(contact.mWebsite);
			} else {
				mTextWebsite.setText("http://" + contact.mWebsite);
			}
			mTextWebsite.setOnClickListener(webClickListener);
			mViewCompanyWeb.setVisibility(View.VISIBLE);
		} else {
			mViewCompanyWeb.setVisibility(View.GONE);
			mTextWebsite.setText("");
		}

		// These fill the text views that checkBtnVisibility reads next, so it has to stay after
		// them.
		setContactPhone();
		setContactEmail();
		setContactIm();
		setContactAddress();
		setContactOrganization();
		// Passes a fixed fallback label that AppTool uses when the contact belongs to no group.
		String groupStr = AppTool.getInstance().getContactGroupsText(contact, "无分组");
		mContactGroup.setText(groupStr);
		// Only mStarred == 1 counts as starred; any other value shows the grey star.
		if (contact.mStarred == 1) {
			mContactStarred.setImageResource(R.drawable.ic_starred);
		} else {
			mContactStarred.setImageResource(R.drawable.ic_stargray);
		}
		checkBtnVisibility();
	}

	/**
	 * For each field, empty text hides its action button and removes the click listener from the
	 * text view. Non-empty text attaches phoneClickListener or emailClickListener and shows the
	 * button. For the work and other mobile numbers the SMS buttons stay GONE in both branches,
	 * and only the text becomes clickable.
	 */
	public void checkBtnVisibility() {

		if (Tools.strIsEmpty(mContactMobilePhone.getText().toString())) {
			mSendSms.setVisibility(View.GONE);
			mContactMobilePhone.setOnClickListener(null);
		} else {
			mContactMobilePhone.setOnClickListener(phoneClickListener);
			mSendSms.setVisibility(View.VISIBLE);
		}

		if (Tools.strIsEmpty(mContactMobilePhone2.getText().toString())) {
			mContactMobilePhone2.setOnClickListener(null);
			mSendWorkSms.setVisibility(View.GONE);
		} else {
			mContactMobilePhone2.setOnClickListener(phoneClickListener);
			mSendWorkSms.setVisibility(View.GONE);
		}
		
		if (Tools.strIsEmpty(mContactMobilePhone3.getText().toString())) {
			mContactMobilePhone3.setOnClickListener(null);
			mSendOtherSms.setVisibility(View.GONE);
		} else {
			mContactMobilePhone3.setOnClickListener(phoneClickListener);
			mSendOtherSms.setVisibility(View.GONE);
		}
		
		
		if (Tools.strIsEmpty(mContactHomePhone.getText().toString())) {
			mCallHome1.setVisibility(View.GONE);
			mContactHomePhone.setOnClickListener(null);
		} else {
			mContactHomePhone.setOnClickListener(phoneClickListener);
			mCallHome1.setVisibility(View.VISIBLE);
		}

		if (Tools.strIsEmpty(mContactHomePhone2.getText().toString())) {
			mCallHome2.setVisibility(View.GONE);
			mContactHomePhone2.setOnClickListener(null);
		} else {
			mContactHomePhone2.setOnClickListener(phoneClickListener);
			mCallHome2.setVisibility(View.VISIBLE);
		}

		if (Tools.strIsEmpty(mCompanyPhone.getText().toString())) {
			mCallWorkPhone.setVisibility(View.GONE);
			mCompanyPhone.setOnClickListener(null);
		} else {
			mCompanyPhone.setOnClickListener(phoneClickListener);
			mCallWorkPhone.setVisibility(View.VISIBLE);
		}
		if (Tools.strIsEmpty(mCompanyMainPhone.getText().toString())) {
			mCallCompanyMainPhone.setVisibility(View.GONE);
			mCompanyMainPhone.setOnClickListener(null);
		} else {
			mCompanyMainPhone.setOnClickListener(phoneClickListener);
			mCallCompanyMainPhone.setVisibility(View.VISIBLE);
		}
		if (Tools.strIsEmpty(mCompanyFax.getText().toString())) {
			mCallCompanyFax.setVisibility(View.GONE);
			mCompanyFax.setOnClickListener(null);
			
		} else {
			mCompanyFax.setOnClickListener(phoneClickListener);
			mCallCompanyFax.setVisibility(View.VISIBLE);
		}
		if (Tools.strIsEmpty(mContactEmail.getText().toString())) {
			mSendPersonEmail.setVisibility(View.GONE);
			mContactEmail.setOnClickListener(null);
		} else {
			mContactEmail.setOnClickListener(emailClickListener);
			mSendPersonEmail.setVisibility(View.VISIBLE);
		}
		if (Tools.strIsEmpty(mOtherEmail.getText().toString())) {
			mSendOtherEmail.setVisibility(View.GONE);
			mOtherEmail.setOnClickListener(null);
		} else {
			mOtherEmail.setOnClickListener(emailClickListener);
			mSendOtherEmail.setVisibility(View.VISIBLE);
		}
		if (Tools.strIsEmpty(mCompanyEmail.getText().toString())) {
			mSendCompanyEmail.setVisibility(View.GONE);
			mCompanyEmail.setOnClickListener(null);
		} else {
			mCompanyEmail.setOnClickListener(emailClickListener);
			mSendCompanyEmail.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * When back is pressed after a star toggle, the latest starred value is written back into
	 * contact and the main list adapter is refreshed, if MainActivity.mMgr exists. The event still
	 * goes to super, so back behaves as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isEditFavorite) {
			contact.mStarred = mStarred;
			if (MainActivity.mMgr != null) {
				MainActivity.mMgr.updateAdapter();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles the four toolbar items; ids matching none of the TOOLBAR_* constants do nothing.
	 */
	private Toolbar.IOnToolsItemChangeListener mToolbarListener = new Toolbar.IOnToolsItemChangeListener() {

		@Override
		public void OnToolsItemChange(View item) {
			int id = item.getId();
			switch (id) {
			case TOOLBAR_EDIT_CONTACT:
				// Opens the editor for this contact; its result comes back through
				// onActivityResult under TO_EDIT_CONTACT.
				Intent intent = new Intent(ViewContactActivity.this, EditContactActivity.class);
				intent.putExtra("contactid", contact.mContactid);
				startActivityForResult(intent, TO_EDIT_CONTACT);
				break;
			case TOOLBAR_DELETE_CONTACT:
				    
				// Asks for confirmation before deleting. Confirming deletes by both mId and
				// mContactid, then posts DELETED_CONTACT to mHandler, which finishes the job after
				// the dialog is cancelled here.
				final PromptDialog dialog = new PromptDialog(ViewContactActivity.this);
				dialog.setTitle(getString(R.string.delete_contacter));
				dialog.setIcon(R.drawable.toolbar_delete_normal);
				dialog.setMessage(getString(R.string.delete_contact_prompt, contact.mDisplayName));
				dialog.setSureListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PimskyController.deleteContact(ViewContactActivity.this, contact.mId, contact.mContactid);
						Message msg = new Message();
						msg.what = DELETED_CONTACT;
						mHandler.sendMessage(msg);
						
						dialog.cancel();
					}
				});
				dialog.show();
				

				break;
			case TOOLBAR_SEND_CONTACT:
				// Formats the contact as text through AppConfig and opens MsgActivity with it as
				// the message body.
				String contactInfo = config.formattingContact(ViewContactActivity.this, contact);
				Intent sendContact = new Intent(ViewContactActivity.this, MsgActivity.class);
				sendContact.putExtra("msg_content", contactInfo);
				startActivity(sendContact);
				break;
			case TOOLBAR_BACK:
				// Refreshes the main list only when the star was changed on this screen, then
				// closes.
				if (isEditFavorite && MainActivity.mMgr != null) {
					MainActivity.mMgr.updateAdapter();
				}
				ViewContactActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Runs queued on the main thread after the delete confirmation. It removes the contact from
	 * the AppData cache, re-sorts the main list if it exists and closes this screen.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELETED_CONTACT:
				Tools.showToastMsg(ViewContactActivity.this, getString(R.string.delete_success));
				appData.removeContact(contact.mContactid);
				if (MainActivity.mMgr != null) {
					MainActivity.mMgr.reSortElements();
				}
				ViewContactActivity.this.finish();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Flips the starred value between 1 and 0; for example, a starred contact (1) is written as 0.
	 * The local state, icon, cache and the broadcast are updated only if the database update
	 * reports a non-zero row count; otherwise nothing changes.
	 */
	private View.OnClickListener favoriteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final int starred = (contact.mStarred == 1 ? 0 : 1);
			int effectRow = PimskyController.updateContactFavorite(ViewContactActivity.this, starred, contact.mContactid);
			if (effectRow != 0) {
				contact.mStarred = starred;
				mStarred = starred;
				mContactStarred.setImageResource(starred == 1 ? R.drawable.ic_starred
						: R.drawable.ic_stargray);
				if (!isEditFavorite) {
					isEditFavorite = true;
				}	
				appData.isChangeFavorite = true;
				appData.setContactsFavorite(contact.mContactid, starred);
				Intent intentUpdateFavorite = new Intent("cn.miritix.app.pimsky.contacts.update_favorite");
				intentUpdateFavorite.putExtra("contactid", contact.mContactid);
				// Receivers get the new state as a boolean under "favorite_value", along with
				// "contactid".
				intentUpdateFavorite.putExtra("favorite_value", starred == 1 ? true : false);
				sendBroadcast(intentUpdateFavorite);
			}
		}
	};

	private View.OnClickListener webClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String url = mTextWebsite.getText().toString();
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(it);
		}
	};

	/**
	 * Chooses the number to dial from the clicked view's id. The three mobile text views are
	 * trimmed and ignored when blank, and the other numbers are dialed exactly as shown. A null
	 * number means no call is placed.
	 */
	private View.OnClickListener phoneClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String number = null;
			String tmp = null;
			int viewId = v.getId();
			switch (viewId) {
			case R.id.contactPhone:
				tmp = mContactMobilePhone.getText().toString();
				if (!TextUtils.isEmpty(tmp)) {
					tmp = tmp.trim();
					if (!TextUtils.isEmpty(tmp)) {
						number = tmp;
					}
				}
				break;
			case R.id.contactWorkPhone:
				tmp = mContactMobilePhone2.getText().toString();
				if (!TextUtils.isEmpty(tmp)) {
					tmp = tmp.trim();
					if (!TextUtils.isEmpty(tmp)) {
						number = tmp;
					}
				}
				break;
			
			case R.id.contactOtherPhone:
				tmp = mContactMobilePhone3.getText().toString();
				if (!TextUtils.isEmpty(tmp)) {
					tmp = tmp.trim();
					if (!TextUtils.isEmpty(tmp)) {
						number = tmp;
					}
				}
				break;
				
				
				
			// The SMS button places no call; it opens MsgActivity with a one-element array holding
			// this contact's id.
			case R.id.contact_send_message:
				number = null;
				long[] selids = new long[1];
				selids[0] = contact.mContactid;
				Intent intent = new Intent(ViewContactActivity.this, MsgActivity.class);
				intent.putExtra("sel_contact_id", selids);
				startActivity(intent);
				break;
			case R.id.contact_company_phone:
			case R.id.contact_call_workphone:
				number = mCompanyPhone.getText().toString();
				break;
			case R.id.contact_homephone1:
			case R.id.contact_call_home1:
				number = mContactHomePhone.getText().toString();
				break;
			case R.id.contact_homephone2:
			case R.id.contact_call_home2:
				number = mContactHomePhone2.getText().toString();
				break;
			case R.id.contact_company_main_phone:
			case R.id.contact_call_company_main_phone:
				number = mCompanyMainPhone.getText().toString();
				break;
			case R.id.contact_company_fax:
			case R.id.contact_call_company_fax:
				number = mCompanyFax.getText().toString();
				break;

			default:
				break;
			}

			if (number != null) {
				PimskyController.callPhone(ViewContactActivity.this, number);
			}
		}
	};
	/**
	 * Shows the toolbar again, then sets mCurTabIndex from the tab tag. It hides the toolbar for
	 * the call log tab, so the toolbar is visible only on the first three tabs.
	 */
	private TabHost.OnTabChangeListener mTabChangeListener = new TabHost.OnTabChangeListener(){

		@Override
		public void onTabChanged(String tabId) {
			if(mToolbar.getVisibility() == View.GONE) {
				mToolbar.setVisibility(View.VISIBLE);
			}
			if(getString(R.string.groovy).equals(tabId)){
				mCurTabIndex = 0;
			} else if(getString(R.string.personal).equals(tabId)){
				mCurTabIndex = 1;
			} else if(getString(R.string.business).equals(tabId)){
				mCurTabIndex = 2;
			} else if(getString(R.string.contact).equals(tabId)){
				mCurTabIndex = 3;
				if(mToolbar.getVisibility() == View.VISIBLE) {
					mToolbar.setVisibility(View.GONE);
				}
			}
		}};
	/**
	 * Sends mail to the address shown in the field that matches the clicked button or text view,
	 * using a mailto URI with ACTION_SENDTO. checkBtnVisibility attaches this listener only when
	 * that field is non-empty.
	 */
	private View.OnClickListener emailClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			String emailAddr = null;
			mSendPersonEmail = (ImageButton) findViewById(R.id.contact_send_myemail);
			mSendOtherEmail = (ImageButton) findViewById(R.id.contact_send_otheremail);
			mSendCompanyEmail = (ImageButton) findViewById(R.id.contact_send_com_email);
			
			
			switch (viewId) {
			case R.id.contact_send_myemail:
			case R.id.contact_myemail:
				emailAddr = mContactEmail.getText().toString();
				break;
			case R.id.contact_send_otheremail:
			case R.id.contact_otheremail:
				emailAddr = mOtherEmail.getText().toString();
				break;
			case R.id.contact_send_com_email:
			case R.id.contact_company_email:
				emailAddr = mCompanyEmail.getText().toString();
				break;

			default:
				break;
			}
			if (emailAddr != null) {
				Uri uri = Uri.parse("mailto:" + emailAddr);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(it);
			}
		}
	};
	/**
	 * Passes every touch on the scroll view to the gesture detector and returns its result as the
	 * consumed flag.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
	}
	   /**
	    * A fling must move more than 50 pixels horizontally. A minimum velocity of 0 means any
	    * non-zero horizontal speed in either direction is enough.
	    */
	   private static final int FLING_MIN_DISTANCE = 50;
	    private static final int FLING_MIN_VELOCITY = 0;
		/**
		 * Returning false leaves the down event unconsumed here; the view's long-clickable state
		 * keeps the gesture flowing.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		// A horizontal swipe moves to the next or previous tab, wrapping around.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
	        // Any exception raised while switching tabs is caught and ignored, so a failed fling
	        // leaves the current tab unchanged.
	        try {
	        	
	            // A swipe to the left, for example from x=300 to x=200 (100 > 50), moves to the
	            // next tab, and tab 3 wraps to 0. A swipe to the right moves back, and tab 0 wraps
	            // to 3. Vertical movement is not checked.
	            if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
	                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) { 
		    		mCurTabIndex++;
		    		if(mCurTabIndex>3){
		    			mCurTabIndex = 0;
		    		}
		    		getTabHost().setCurrentTab(mCurTabIndex);
	            	
	            } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
	                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) { 
		    		mCurTabIndex--;
		    		if(mCurTabIndex<0){
		    			mCurTabIndex =3;
		    		}
		    		getTabHost().setCurrentTab(mCurTabIndex);
	            	
	            }
	        } catch (Exception e) {
	        	
	        }
			// Returning false leaves the fling unconsumed, so the scroll view still gets its
			// normal handling.
			return false;
		}

		/**
		 * The remaining gesture callbacks do nothing and report nothing as consumed, so only
		 * flings affect the screen.
		 */
		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
}
