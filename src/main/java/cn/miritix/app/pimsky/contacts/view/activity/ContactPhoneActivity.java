/*
 * Runs as a dialog-only screen that lists actions for one contact and finishes after the user
 * picks one or cancels. handleIntent reads the contact id, builds the menu text from the contact's
 * phones, and shows it in a selector dialog. itemClickListener matches the picked text against
 * string resources and starts the call, message, forward, master, view or edit screen.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.app.pimsky.contacts.view.controller.WidgetController;
import cn.miritix.component.ExitApplication;
import cn.miritix.utility.Tools;

import java.util.ArrayList;

public class ContactPhoneActivity extends Activity {

	private long contactId;
	/**
	 * Dialog entries as shown; the click listener matches them by their text, so it depends on the
	 * same string resources used to build them.
	 */
	private String[] menuItems;

	private OnClickListener itemClickListener = new OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			int length = menuItems.length;

			// Ignores any index outside the menu, and in that case the dialog and activity stay
			// open.
			if (which >= 0 && which < length) {
				String value = menuItems[which];

				// Any entry containing the call label is a call entry; the number is the text
				// between the first and second colon, and the -1 limit keeps empty trailing parts.
				if (value.indexOf(getString(R.string.app_call)) != -1) {
					String phones[] = value.split(":", -1);
					if (!Tools.strIsEmpty(phones[1])) {
						PimskyController.callPhone(ContactPhoneActivity.this,
								phones[1]);
					}

				} else if (getString(R.string.menu_send_message).equals(value)) {
					long selids[] = { contactId };

					Intent intent = new Intent(ContactPhoneActivity.this,
							MsgActivity.class);
					intent.putExtra("sel_contact_id", selids);
					startActivity(intent);
				} else if (getString(R.string.menu_send_contact).equals(value)) {

					Contacter contact = PimskyController
							.getContactByContactID(ContactPhoneActivity.this,
									contactId);
					// Stays empty when no contact is found for the id, so the message screen opens
					// with empty content.
					String contactInfo = "";
					if (contact != null) {
						contactInfo = AppConfig.getInstance()
								.formattingContact(ContactPhoneActivity.this,
										contact);
					}
					Intent sendContact = new Intent(ContactPhoneActivity.this,
							MsgActivity.class);
					sendContact.putExtra("msg_content",
							contactInfo);
					startActivity(sendContact);

				} else if (getString(R.string.menu_send_master).equals(value)) {
					long contactid[] = { contactId };
					Intent sendMaster = new Intent(ContactPhoneActivity.this,
							MasterActivity.class);
					sendMaster.setAction("action_send_master_info");
					sendMaster
							.putExtra("senders", contactid);
					startActivity(sendMaster);
				} else if (getString(R.string.app_view_contact).equals(value)) {
					Intent viewContact = new Intent(ContactPhoneActivity.this,
							ViewContactActivity.class);
					viewContact.putExtra("contactid",
							contactId);
					startActivity(viewContact);

				} else if (getString(R.string.menu_edit_contact).equals(value)) {
					Intent editorContact = new Intent(ContactPhoneActivity.this,
							EditContactActivity.class);
					editorContact.putExtra(
							"contactid", contactId);
					startActivity(editorContact);

				}
				// Any in-range choice closes the dialog and the activity, even if the text matched
				// no branch.
				dialog.dismiss();
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		handleIntent(getIntent());
		ExitApplication.getInstance().addActivity(this);
	}

	private void handleIntent(Intent intent) {

		if (intent != null) {

			// -1 is the default for a missing extra, so an intent without a contact id closes the
			// screen at once.
			contactId = intent.getLongExtra("contactid", -1);

			if (contactId == -1) {
				finish();
				return;
			}

			String contactName = intent.getStringExtra("displayname");

			ArrayList<TypeMember> phones = PimskyController
					.getContactPhones(ContactPhoneActivity.this,
							contactId);

			menuItems = WidgetController.getWidgetItemMenu(
					ContactPhoneActivity.this, phones);

			// A null menu means there is nothing to offer, so the activity finishes instead of
			// showing an empty dialog.
			if (menuItems != null) {

				AlertDialog alertdialog = Tools.createDialogSelecter(
						ContactPhoneActivity.this, contactName,
						itemClickListener, menuItems);

				alertdialog.show();

				alertdialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// The check skips finish when a menu choice has already finished the
						// activity.
						if (!isFinishing())
							finish();		
					}
				});
			
			}else {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate, so the exit helper keeps no reference to
		// this destroyed activity.
		ExitApplication.getInstance().removeActivity(this);
	}
}
