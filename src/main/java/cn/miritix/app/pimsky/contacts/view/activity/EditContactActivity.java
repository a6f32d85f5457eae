/*
 * Edits an existing contact by filling the form inherited from NewContactActivity with a stored
 * contact and saving it back. onCreate wires the buttons and phone slots, then myhandleIntent
 * loads the contact by the "contactid" extra, keeps its cached sort data and fills every field.
 * Tapping a phone slot lets the user pick one of the contact's numbers to swap into or move into
 * that slot. Saving runs on a pool thread and reloads the contact; mHandler then refreshes the
 * AppData cache, broadcasts the change and finishes unless the save-and-continue button was used.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.action.ContactsAction;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactAddress;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactOrganization;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;
import cn.miritix.app.pimsky.contacts.common.AppTool;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.component.ExitApplication;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.util.Iterator;

public class EditContactActivity extends NewContactActivity {
	/**
	 * Used both as the Message.what code that mHandler handles and as the result code passed to
	 * setResult.
	 */
	public static final int EDIT_SUCCESS = 1;
	private Button mBtnSaveContinue;
	/**
	 * Set by the save thread from the clicked button's id before EDIT_SUCCESS is sent, so the
	 * handler knows whether to keep the screen open.
	 */
	private boolean isContinue = false;
	/**
	 * Phone slot the user tapped (srcPhone) and the number picked for it from the contact's list
	 * (desPhone); exChangePhone works on the pair.
	 */
	private TypeMember srcPhone;
	private TypeMember desPhone;

	private TextView txtMobilePhone;
	private TextView txtHome1Phone;
	private TextView txtHome2Phone;
	private TextView txtWorkPhone;
	private TextView txtCompanyPhone;
	private TextView txtFaxPhone;
	private TextView txtMobilePhone2;
	private TextView txtMobilePhone3;
	/**
	 * Sort data (last contact time and contact count) copied from the AppData cache in
	 * myhandleIntent and written back onto the reloaded contact in mHandler.
	 */
	private long lastTime;
	private int times;
	/**
	 * Group text shown when the form was filled; mHandler compares it with the current group
	 * button text to decide whether the main list needs re-sorting.
	 */
	private String team;
	private AppData appData;
	public boolean mIsEdited = false;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EDIT_SUCCESS:
				// The dialog was shown in saveListener right after the save task was queued.
				mDialog.cancel();
				AppData.getInstance().isChangeLately = true;
				Tools.showToastMsg(EditContactActivity.this,
						getString(R.string.save_success));

				Intent intent = new Intent();
				intent.putExtra("contactid", mContact.mContactid);
				// Removes the cached entry and adds the reloaded contact back with its pinyin
				// number recomputed and the saved sort data restored. Without the restore, the
				// reloaded contact would carry whatever time and count the controller gives it.
				AppData.getInstance().removeContact(mContact.mContactid);
				AppData.getInstance().setPinYinNumber(mContact);
				mContactSearch.setText(mContact.mPinYinStart);
				mContact.mLastTime = lastTime;
				mContact.mContactTimes = times;
				AppData.getInstance().addContact(mContact);
				mIsEdited = true;

				// Re-sorting happens only when the group text changed since the form was filled
				// and the main activity's manager exists.
				if (!mContactGroupButton.getText().toString().equals(team)
						&& MainActivity.mMgr != null) {
					MainActivity.mMgr.reSortElements();
				}

				setResult(EDIT_SUCCESS, intent);
				/**
				 * 更新UI
				 */
				Intent updateUi = new Intent("cn.miritix.app.pimsky.contacts.edit_contact");
				updateUi.putExtra("contactid", mContact.mContactid);
				updateUi.putExtra("contactDisName",mContact.mDisplayName);//修改的名称
				sendBroadcast(updateUi);
				if (!isContinue) {
					EditContactActivity.this.finish();
				}

				break;

			// What 2 clears the edited flag and closes the screen without saving.
			case 2:
				mIsEdited = false;
				finish();
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			EditContactActivity.this.finish();
		}
	};
	private android.view.View.OnClickListener txtPhoneClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both are cleared so a choice left over from an earlier tap cannot be reused. Each of
			// the eight views that initPhoneView registers matches one case, so srcPhone is always
			// set before the list opens.
			desPhone = null;
			srcPhone = null;
			switch (v.getId()) {
			case R.id.txt_mobile:
				// Looks the slot up by its label and type id. If the contact has no such number,
				// an empty TypeMember with that label and id stands in for it; it is not added to
				// the contact's list.
				srcPhone = mContact
						.getPhone(
								getString(R.string.contact_phone),
								2);
				if (srcPhone == null) {
					srcPhone = new TypeMember(
							getString(R.string.contact_phone), "",
							2);
				}
				break;
			case R.id.txt_workphone:
				srcPhone = mContact
						.getPhone(
								getString(R.string.contact_company_phone),
								3);
				if (srcPhone == null) {
					srcPhone = new TypeMember(
							getString(R.string.contact_company_phone), "",
							3);
				}
				break;
			case R.id.txt_fax_phone:
				srcPhone = mContact.getPhone(
						getString(R.string.contact_company_fax),
						4);
				if (srcPhone == null) {
					srcPhone = new TypeMember(
							getString(R.string.contact_company_fax), "",
							4);

				}
				break;
			case R.id.txt_mobile2:
				srcPhone = mContact
						.getPhone(
								getString(R.string.contact_workphone),
								17);
				if (srcPhone == null) {
					srcPhone = new TypeMember(
							getString(R.string.contact_workphone), "",
							17);
				}
				break;
			case R.id.txt_mobile3:
				srcPhone = mContact
						.getPhone(
								getString(R.string.contact_otherphone),
								7);
				if (srcPhone == null) {
					srcPhone = new TypeMember(
							getString(R.string.contact_otherphone), "",
							7);
				}
				break;
			case R.id.txt_cmp_phone:
				srcPhone = mContact
						.getPhone(
								getString(R.string.contact_company_main_phone),
								10);
				if (srcPhone == null) {
					srcPhone = new TypeMember(
							getString(R.string.contact_company_main_phone), "",
							10);
				}
				break;
			case R.id.txt_home1:
				srcPhone = mContact
						.getPhone(
								getString(R.string.contact_homephone1),
								1);
				if (srcPhone == null) {
					srcPhone = new TypeMember(
							getString(R.string.contact_homephone1), "",
							1);
				}
				break;
			case R.id.txt_home2:
				srcPhone = mContact.getPhone(getString(R.string.contact_homephone2),-1);
				if (srcPhone == null) {
					srcPhone = new TypeMember(
							getString(R.string.contact_homephone2), "",
							0);
				}
				break;
			}
			showContactPhoneList();

		}
	};

	/**
	 * Lists every phone as "label:number" in list order, so the clicked index maps directly to
	 * mPhoneList. For example, with two phones, choosing index 1 sets desPhone to the second
	 * entry.
	 */
	private void showContactPhoneList() {
		int size = mContact.mPhoneList.size();

		String[] items = new String[size];
		for (int i = 0; i < size; i++) {
			TypeMember phone = mContact.mPhoneList.get(i);
			items[i] = phone.typeName + ":" + phone.typeContent;
		}
		Tools.createDialogSelecter(this, "号码列表",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							int size = mContact.mPhoneList.size();
							// The index is checked against the list's size at click time. Any
							// exception is printed rather than thrown.
							if (which >= 0 && which < size) {
								desPhone = mContact.mPhoneList.get(which);
								exChangePhone();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, items).show();
	}

	/**
	 * When the tapped slot is empty, the picked number is moved into that slot by giving it the
	 * slot's label and type id. Otherwise the two entries swap numbers: slot "111" and picked
	 * "222" become "222" and "111". Either way, the form is redrawn from the changed list.
	 */
	private void exChangePhone() {
		if (desPhone != null) {
			String desNumber = desPhone.typeContent;
			if (Tools.strIsEmpty(srcPhone.typeContent)) {
				desPhone.typeName = srcPhone.typeName;
				desPhone.typeid = srcPhone.typeid;
				srcPhone = null;
			} else {
				desPhone.typeContent = srcPhone.typeContent;
				srcPhone.typeContent = desNumber;
			}
			setContactsPhone(mContact);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appData = AppData.getInstance();
		// Replaces the parent's save and cancel handlers. appData must be set before
		// myhandleIntent, which scans appData.mContacts, and the dialog must be initialised before
		// any save can show it.
		mBtnSave.setOnClickListener(saveListener);
		mBtnCancel.setOnClickListener(cancelListener);
		initPhoneView();
		initDalogStyle(getString(R.string.app_saveing));
		myhandleIntent();
		ExitApplication.getInstance().addActivity(this);
	}

	private void initPhoneView() {
		txtMobilePhone = (TextView) findViewById(R.id.txt_mobile);
		txtHome1Phone = (TextView) findViewById(R.id.txt_home1);
		txtHome2Phone = (TextView) findViewById(R.id.txt_home2);
		txtWorkPhone = (TextView) findViewById(R.id.txt_workphone);
		txtCompanyPhone = (TextView) findViewById(R.id.txt_cmp_phone);
		txtFaxPhone = (TextView) findViewById(R.id.txt_fax_phone);
		txtMobilePhone2 = (TextView) findViewById(R.id.txt_mobile2);
		txtMobilePhone3 = (TextView) findViewById(R.id.txt_mobile3);
		// Save and save-and-continue share saveListener; the button id decides whether the
		// activity closes after saving.
		mBtnSaveContinue = (Button) findViewById(R.id.contact_save_contin_btn);
		mBtnSaveContinue.setOnClickListener(saveListener);
		txtMobilePhone.setOnClickListener(txtPhoneClickListener);
		txtMobilePhone2.setOnClickListener(txtPhoneClickListener);
		txtMobilePhone3.setOnClickListener(txtPhoneClickListener);
		txtHome1Phone.setOnClickListener(txtPhoneClickListener);
		txtHome2Phone.setOnClickListener(txtPhoneClickListener);
		txtWorkPhone.setOnClickListener(txtPhoneClickListener);
		txtCompanyPhone.setOnClickListener(txtPhoneClickListener);
		txtFaxPhone.setOnClickListener(txtPhoneClickListener);

		txtMobilePhone.setBackgroundResource(R.drawable.select_text);
		txtMobilePhone2.setBackgroundResource(R.drawable.select_text);
		txtMobilePhone3.setBackgroundResource(R.drawable.select_text);
		txtHome1Phone.setBackgroundResource(R.drawable.select_text);
		txtHome2Phone.setBackgroundResource(R.drawable.select_text);
		txtWorkPhone.setBackgroundResource(R.drawable.select_text);
		txtCompanyPhone.setBackgroundResource(R.drawable.select_text);
		txtFaxPhone.setBackgroundResource(R.drawable.select_text);
	}

	/**
	 * The six labels keep a fixed order that matches cases 0 to 5 in myhandleIntent's chooser. A
	 * label becomes "label:number" only when the contact already has a number under that name.
	 */
	private String[] getUpdateContacterPhoneStr() {
		String[] items = {
				getString(R.string.contact_phone),
				getString(R.string.contact_homephone1),
				getString(R.string.contact_homephone2),
				getString(R.string.contact_company_phone),
				getString(R.string.contact_company_main_phone),
				getString(R.string.contact_company_fax) };

		if (mContact != null) {
			for (int i = 0; i < items.length; i++) {
				TypeMember phone = mContact.getPhoneByTypeName(items[i]);
				if (phone != null) {
					items[i] = items[i] + ":" + phone.typeContent;
				}
			}
		}
		return items;
	}

	public void myhandleIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// Without a "contactid" extra (-1), mContact keeps whatever the parent set and the
			// cache scan is skipped.
			long contactId = intent.getLongExtra("contactid", -1);
			if (contactId != -1) {
				mContact = PimskyController.getContactByContactID(this,
						contactId);
				// keep the last contact time and count used for sorting
				for (int i = 0; i < appData.mContacts.size(); i++) {
					// Ids are compared as strings. The last matching cached entry wins; if none
					// matches, lastTime and times keep their defaults.
					if (String.valueOf(appData.mContacts.get(i).mContactid)
							.equals(String.valueOf(contactId))) {
						lastTime = appData.mContacts.get(i).mLastTime;
						times = appData.mContacts.get(i).mContactTimes;
					}
				}
			}
			if (mContact != null) {
				String action = intent.getAction();
				initContactData(mContact);
				// For the "update_contact" action, the "phone" extra is offered for one of six
				// fields. Picking a field only sets that field's text, so nothing is stored until
				// the user saves.
				if ("update_contact".equals(action)) {
					final String number = intent.getStringExtra("phone");
					String[] items = getUpdateContacterPhoneStr();
					DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								mContactMobilePhone.setText(number);
								break;
							case 1:
								mContactHomePhone.setText(number);
								break;
							case 2:
								mContactHomePhone2.setText(number);
								break;
							case 3:
								mCompanyPhone.setText(number);
								break;
							case 4:
								mCompanyMainPhone.setText(number);
								break;
							case 5:
								mCompanyFax.setText(number);
								break;
							}

						}
					};
					Tools.createDialogSelecter(this,
							getString(R.string.contact_update), dialogListener,
							items).show();
				}
			}
		}

	}

	public void initContactData(Contacter contact) {
		tv_dial_search.setVisibility(View.VISIBLE);
		mContactSearch.setVisibility(View.VISIBLE);
		mEditFirstname.setText(contact.mFirstName);
		mEditLastname.setText(contact.mLastName);
		mEditNickname.setText(contact.mNickname);
		mContactSearch.setText(contact.mPinYinStart);
		mEditNote.setText(contact.mNote);
		mCkFavorite.setChecked(contact.mStarred == 1 ? true : false);
		int level = contact.mLevel;
		// A level of 0 shows the first entry of mLevels; any other level shows its number.
		mContactLevelButton
				.setText(level == 0 ? mLevels[0] : String.valueOf(level));
		mEditBirthday.setText(contact.mBirthday);
		mEditAnniversary.setText(contact.mAnniversary);
		mEditWebsite.setText(contact.mWebsite);
		mEditSchool.setText(contact.mSchool);
		mContactNative.setText(contact.mNativespace);
        
		Bitmap bp = ContactsAction.getPhotoByPhotoID(this, contact);
		// Without a photo, the image view keeps what the parent layout set.
		if (bp != null) {
			mContactImage.setImageBitmap(bp);
		}
		setContactsPhone(contact);
		setContactsEmail(contact);
		setContactsIm(contact);
		setContactsAddress(contact);
		setContactsOrganization(contact);
		// The second argument is the fallback text for a contact with no groups; the result is
		// kept in team for the later comparison.
		team = AppTool.getInstance().getContactGroupsText(contact, "无分组");
		mContactGroupButton.setText(team);
	}

	private void setContactsEmail(Contacter contact) {
		Iterator<TypeMember> iter = contact.getEmailIterator();
		if (iter != null) {
			while (iter.hasNext()) {
				TypeMember email = iter.next();
				// Checks run in a fixed order and the first match wins; the first field matches by
				// label only, the others by label or type id. Each field's tag holds the row _id
				// of the entry it shows.
				if (getString(R.string.contact_myemail).equals(email.typeName)) {
					mContactEmail.setText(email.typeContent);
					mContactEmail.setTag(email._id);
				} else if (getString(R.string.contact_otheremail).equals(
						email.typeName)
						|| 3 == email.typeid) {
					mOtherEmail.setText(email.typeContent);
					mOtherEmail.setTag(email._id);
				} else if (getString(R.string.contact_company_email).equals(
						email.typeName)
						|| 2 == email.typeid) {
					mCompanyEmail.setText(email.typeContent);
					mCompanyEmail.setTag(email._id);
				}
			}
		}
	}

	private void setContactsPhone(Contacter contact) {
		Iterator<TypeMember> iter = contact.getPhoneIterator();
		if (iter != null) {
			// All eight fields are cleared before refilling. Without this, a number moved or
			// swapped by exChangePhone would leave its old text behind. If the iterator is null,
			// the fields are left as they are.
			mContactMobilePhone.setText("");
			mContactMobilePhone2.setText("");
			mContactMobilePhone3.setText("");
			mContactHomePhone.setText("");
			mContactHomePhone2.setText("");
			mCompanyPhone.setText("");
			mCompanyFax.setText("");
			mCompanyMainPhone.setText("");
			while (iter.hasNext()) {
				TypeMember phone = iter.next();
				// A phone matches its field by label or type id, with the first branch winning.
				// Home phone 2 matches by label only. If two entries map to the same field, the
				// later one in the list is shown.
				if (getString(R.string.contact_phone).equals(phone.typeName)
						|| 2 == phone.typeid) {
					mContactMobilePhone.setText(phone.typeContent);
				} else if (getString(R.string.contact_workphone).equals(
						phone.typeName)
						|| 17 == phone.typeid) {
					mContactMobilePhone2.setText(phone.typeContent);
				} else if (getString(R.string.contact_otherphone).equals(
						phone.typeName)
						|| 7 == phone.typeid) {
					mContactMobilePhone3.setText(phone.typeContent);
				} else if (getString(R.string.contact_homephone1).equals(
						phone.typeName)
						|| 1 == phone.typeid) {
					mContactHomePhone.setText(phone.typeContent);
				} else if (getString(R.string.contact_homephone2).equals(
						phone.typeName)) {
					mContactHomePhone2.setText(phone.typeContent);
				} else if (getString(R.string.contact_company_phone).equals(
						phone.typeName)
						|| 3 == phone.typeid) {
					mCompanyPhone.setText(phone.typeContent);
				} else if (getString(R.string.contact_company_main_phone)
						.equals(phone.typeName)
						|| 10 == phone.typeid) {
					mCompanyMainPhone.setText(phone.typeContent);
				} else if (getString(R.string.contact_company_fax).equals(
						phone.typeName)
						|| 4 == phone.typeid) {
					mCompanyFax.setText(phone.typeContent);
				}
			}
		}
	}

	private void setContactsIm(Contacter contact) {
		Iterator<TypeMember> iter = contact.getIMIterator();
		if (iter != null) {
			while (iter.hasNext()) {
				TypeMember im = iter.next();
				// Two IM fields, each matched by label or type id; the tag keeps the entry's row
				// _id.
				if (getString(R.string.contact_imqq).equals(im.typeName)
						|| 4 == im.typeid) {
					mContactImQQ.setText(im.typeContent);
					mContactImQQ.setTag(im._id);
				} else if (getString(R.string.contact_immsn)
						.equals(im.typeName)
						|| 1 == im.typeid) {
					mContactImMSN.setText(im.typeContent);
					mContactImMSN.setTag(im._id);
				}
			}
		}
	}

	private void setContactsOrganization(Contacter contact) {
		ContactOrganization organization = contact.getOrganization();
		// An id of -1 leaves every organization field untouched.
		if (organization.mId == -1) {
			return;
		}
		String name = contact.mOrganization.mName;
		// A name that is null, empty or only whitespace shows the "nothing" text with tag -2.
		// Otherwise the trimmed name is shown and tagged with the organization id, so "  Sales "
		// shows as "Sales".
		if (!TextUtils.isEmpty(name)) {
			name = name.trim();
			if (!TextUtils.isEmpty(name)) {
				mContactOrganizationButton.setText(name);
				mContactOrganizationButton
						.setTag(contact.mOrganization.mId);
			} else {
				mContactOrganizationButton
						.setText(getString(R.string.nothing));
				mContactOrganizationButton.setTag(-2);
			}
		} else {
			mContactOrganizationButton.setText(getString(R.string.nothing));
			mContactOrganizationButton.setTag(-2);
		}

		mEditDepartment.setText(contact.mOrganization.mDepartment);
		mEditPosition.setText(contact.mOrganization.mPosition);
	}

	private void setContactsAddress(Contacter contact) {
		// Only the company address is shown: city, street and the street field's tag holding the
		// row _id.
		ContactAddress address = contact.getCompanyAddress();
		if (address != null) {
			mWorkCity.setText(address.mCity);
			mCompanyAddress.setText(address.mStreet);
			mCompanyAddress.setTag(address._id);
		}
	}

	private View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {

			// Saving runs off the main thread, and the handler finishes the activity once it is
			// done, except for "save and continue". The progress dialog is shown right after the task is queued and is cancelled
			// in the handler.
			ThreadPoolMgr.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// setContact runs first, before mContact is read and saved.
					setContact();
					if (v.getId() == R.id.contact_save_contin_btn) {
						isContinue = true;
					} else {
						isContinue = false;
					}
					// The controller saves the contact and its starred flag, then mContact is
					// replaced by a fresh reload, so the handler refreshes the cache from stored
					// data.
					if (mContact != null) {
						mContact.mPinYinStart = null;
						mContact.mDisplayName = mContact.getName();
						PimskyController.updateContact(
								EditContactActivity.this, mContact);
						PimskyController.updateContactFavorite(
								EditContactActivity.this,
								mContact.mStarred, mContact.mContactid);
						mContact = PimskyController
								.getContactByContactID(
										EditContactActivity.this,
										mContact.mContactid);
					}
					// EDIT_SUCCESS is sent whether or not mContact was present.
					Message msg = new Message();
					msg.what = EDIT_SUCCESS;
					mHandler.sendMessage(msg);
				}
			});
			mDialog.show();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate, so the exit registry no longer holds this
		// activity.
		ExitApplication.getInstance().removeActivity(this);
	}
}
