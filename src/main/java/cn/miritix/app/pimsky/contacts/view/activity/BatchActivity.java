/*
 * Reuses the new-contact form to apply one set of level, location, school and company fields to
 * several contacts at once, with the personal fields locked. handleIntent loads the target
 * contacts from the "ids" extra. Save first asks PimskyController for a summary of the entered
 * values and, only when that summary is non-empty, shows a confirmation dialog listing the
 * contacts. On confirmation, getSaveContacts turns the form into one template Contacter, and
 * BatchContacts is started with that template and the contact list. It reports back through
 * mHandler, where UPDATE_SUCCESS shows a toast and re-sorts the main list when MainActivity.mMgr
 * exists.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactAddress;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactOrganization;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BatchContacts;
import cn.miritix.component.ExitApplication;
import cn.miritix.utility.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class BatchActivity extends NewContactActivity {
	BatchContacts mNotification;
	NotificationManager mNotificationMgr;
	/**
	 * Stays null when the intent carries no "ids" extra.
	 */
	private ArrayList<Contacter> contacts = null;
	public static final int UPDATE_SUCCESS = 1;
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity. BatchContacts receives it to report progress.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPDATE_SUCCESS:
				Tools.showToastMsg(BatchActivity.this, getString(R.string.update_success));
				// The main screen's manager is static and may not exist, so the re-sort is skipped
				// when it is null.
				if (MainActivity.mMgr != null)
					MainActivity.mMgr.reSortElements();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Attached in onCreate to the save and cancel buttons, replacing whatever listener the form
	 * had set on them.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.contact_save_btn:
				showDialogBeforeSave();
				break;
			case R.id.contact_cancel_btn:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Keys each current form value by the string resource id of its label, so PimskyController can
	 * build a readable summary. The organization button's tag must hold a number: String.valueOf
	 * turns a null tag into "null", which makes Integer.valueOf throw NumberFormatException.
	 */
	private String getSaveedStr() {
		HashMap<Integer, String> changeMap = new HashMap<Integer, String>();
		changeMap.put(R.string.contact_level, mContactLevelButton.getText().toString());
		changeMap.put(R.string.contact_native_space, mContactNative.getText().toString());
		changeMap.put(R.string.contact_school, mEditSchool.getText().toString());
		changeMap.put(R.string.contact_workcity, mWorkCity.getText().toString());
		changeMap.put(R.string.contact_company_address, mCompanyAddress.getText().toString());
		changeMap.put(R.string.contact_company_website, mEditWebsite.getText().toString());
		changeMap.put(R.string.contact_company_main_phone, mCompanyMainPhone.getText().toString());
		changeMap.put(R.string.contact_company_fax, mCompanyFax.getText().toString());
		changeMap.put(R.string.contact_company_name, mContactOrganizationButton.getText().toString());
		changeMap.put(R.string.contact_company_depart, mEditDepartment.getText().toString());
		int organizationId = Integer.valueOf(String.valueOf(mContactOrganizationButton.getTag()));

		return PimskyController.getSaveedStr(this, changeMap, organizationId);
	}

	private void showDialogBeforeSave() {
		final String alertStr = getSaveedStr();
		// An empty summary means there is nothing to apply, so no dialog is shown and nothing is
		// saved.
		if (TextUtils.isEmpty(alertStr)) {
			return;
		}

		final Dialog dialog = new Dialog(BatchActivity.this);
		dialog.setTitle(getString(R.string.app_prompt));
		dialog.setContentView(R.layout.batch_prompt);

		// Passes a limit of 10 and the "、" separator to PimskyController for the list of affected
		// contacts shown in the prompt.
		String contactstr = PimskyController.getContactsStr(this.contacts, 10, "、");
		TextView txtView = (TextView) dialog.findViewById(R.id.alert_contacts);
		txtView.setText(contactstr);
		TextView txtView1 = (TextView) dialog.findViewById(R.id.alert_info);
		txtView1.setText(alertStr);

		Button button = (Button) dialog.findViewById(R.id.btn_update);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog is closed before the activity finishes. The batch update then
				// continues in BatchContacts, which holds its own references to the template and
				// the list.
				dialog.cancel();
				Contacter changeContact = getSaveContacts();
				mNotification = new BatchContacts(mHandler, BatchActivity.this, changeContact, contacts);
				mNotification.start();
				// The screen closes right after starting the update. The result arrives later as
				// UPDATE_SUCCESS on mHandler.
				finish();
			}
		});

		Button button1 = (Button) dialog.findViewById(R.id.btn_cancel);
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initDalogStyle(getString(R.string.app_saveing));
		// Uses the form fields bound by the parent's onCreate, so it must come after
		// super.onCreate.
		this.setViewDisable();
		handleIntent(getIntent());
		mBtnSave.setOnClickListener(clickListener);
		mBtnCancel.setOnClickListener(clickListener);
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * Despite the name, this locks a field: TYPE_NULL stops the keyboard from editing it, and
	 * setEnabled(false) greys it out.
	 */
	public void setEditTextEditable(EditText view) {
		view.setInputType(InputType.TYPE_NULL);
		view.setEnabled(false);
	}

	public void setViewDisable() {
		this.setEditTextEditable(mEditFirstname);
		this.setEditTextEditable(mEditLastname);
		this.setEditTextEditable(mEditPosition);
		this.setEditTextEditable(mEditNote);
		this.setEditTextEditable(mEditNickname);
		this.setEditTextEditable(mEditBirthday);
		this.setEditTextEditable(mEditAnniversary);
		this.setEditTextEditable(mContactMobilePhone);
		this.setEditTextEditable(mContactMobilePhone2);
		this.setEditTextEditable(mContactMobilePhone3);
		this.setEditTextEditable(mContactHomePhone2);
		this.setEditTextEditable(mContactHomePhone);
		this.setEditTextEditable(mContactImQQ);
		this.setEditTextEditable(mContactImMSN);
		this.setEditTextEditable(mContactEmail);
		this.setEditTextEditable(mOtherEmail);
		this.setEditTextEditable(mCompanyEmail);
		this.setEditTextEditable(mOtherEmail);
		this.setEditTextEditable(mCompanyPhone);
		mBtnSetBriDate.setEnabled(false);
		mBtnSetDate.setEnabled(false);
		mCkFavorite.setEnabled(false);
		this.mContactGroupButton.setEnabled(false);
	}

	/**
	 * Writes the form values into the activity's own mContact and returns that same object, not a
	 * copy. A level showing the "nothing" text becomes 0; any other text must parse as an integer.
	 * Each call appends the main-phone and fax entries again, so it is meant to run once per
	 * confirmation.
	 */
	public Contacter getSaveContacts() {
		String levelStr = mContactLevelButton.getText().toString();
		int level;
		if (getString(R.string.nothing).equals(levelStr)) {
			level = 0;
		} else {
			level = Integer.valueOf(levelStr);
		}
		String nativespace = mContactNative.getText().toString();
		String school = mEditSchool.getText().toString();
		String workCity = mWorkCity.getText().toString();
		String addr = mCompanyAddress.getText().toString();
		// The address's "nothing" entry, like the level's, means no address.
		if (mOrganizationAddress[0].equals(addr)) {
			addr = "";
		}
		String company_website = mEditWebsite.getText().toString();
		String company_main_phone = mCompanyMainPhone.getText().toString();
		String company_fax = mCompanyFax.getText().toString();

		String company_name = mContactOrganizationButton.getText().toString();
		String company_department = mEditDepartment.getText().toString();
		int organizationId = Integer.valueOf(String.valueOf(mContactOrganizationButton.getTag()));
		Contacter contact = mContact;
		contact.mLevel = level;
		contact.mNativespace = nativespace;
		contact.mSchool = school;
		contact.mWorkCity = workCity;
		contact.mWebsite = company_website;

		// Work city and company address become the contact's company address. The other
		// constructor arguments are left as 0 and null.
		ContactAddress address = new ContactAddress(0, null, null, workCity, addr);
		TypeMember mainPhone = new TypeMember(getString(R.string.contact_company_main_phone), company_main_phone, 0);
		TypeMember fax = new TypeMember(getString(R.string.contact_company_fax), company_fax, 0);
		// The organization keeps the id read from the button's tag, so the batch refers to the
		// selected organization rather than creating a new one by name.
		ContactOrganization organization = new ContactOrganization(organizationId, company_name, getString(R.string.contact_company), "", 0);
		organization.mDepartment = company_department;

		contact.mCompanyAddress = address;
		contact.addPhone(mainPhone);
		contact.addPhone(fax);
		contact.mOrganization = organization;

		return contact;
	}

	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		// The ids are resolved to Contacter objects through the shared AppData instance.
		long[] contact_ids = intent.getLongArrayExtra("ids");
		if (contact_ids != null) {
			contacts = AppData.getInstance().getContactsByContact_id(contact_ids);
		}
	}
}
