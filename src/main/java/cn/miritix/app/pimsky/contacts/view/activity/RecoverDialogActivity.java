/*
 * Shows a backed-up copy and a phone copy of the same contact side by side and passes the user's
 * choice back to the RecoverContactsNotif held in AppData. onCreate reads both Contacter extras in
 * handleIntent and fills the two name rows in initAttr; tapping a row pops up that contact's full
 * details. Confirm sends option 1 or 2 from the radio group together with an all-sleep flag, while
 * Cancel and Back send -1.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.view.controller.notification.RecoverContactsNotif;
import cn.miritix.component.ExitApplication;
import cn.miritix.component.PopupDialog;
import cn.miritix.utility.Tools;

/**
 * Dialog for choosing between a backed-up contact and the phone's copy. Every way out sets an
 * option on the shared RecoverContactsNotif and then calls setSleeping(false). With no recover
 * notification there is nothing to answer and the screen finishes at once.
 */
public class RecoverDialogActivity extends Activity {

	/**
	 * Taken from AppData in handleIntent; it stays null when there is no pending recover
	 * notification.
	 */
	RecoverContactsNotif mRecoverThread;
	/**
	 * Index 0 is the backup copy and index 1 the phone copy; either slot is null when its extra is
	 * missing.
	 */
	Contacter[] mContacts;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 背景色
		this.getWindow().setBackgroundDrawableResource(R.drawable.dialog_box);
		
		this.setContentView(R.layout.recover_contacts_dialog_layout);
		
		handleIntent(this.getIntent());
		// handleIntent leaves this null when AppData has no recover notification, so the screen
		// closes before initAttr runs.
		if (mRecoverThread == null) {
			finish();
			return;
		}
		
		initAttr();
		ExitApplication.getInstance().addActivity(this);
	}

	private void handleIntent(Intent intent) {
		if (AppData.getInstance().mRecoverNotification != null) {
			mRecoverThread = AppData.getInstance().mRecoverNotification;
			
			mContacts = new Contacter[2];
			// A missing extra casts to null; initAttr then skips that row.
			mContacts[0] = (Contacter) intent.getSerializableExtra("backup");
			mContacts[1] = (Contacter) intent.getSerializableExtra("phone");
		}
		
	}

	private void initAttr() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("恢复联系人");

		Button btn = (Button) findViewById(R.id.btn_sure);
		btn.setOnClickListener(mClickListener);
		
		Button btn_c = (Button) findViewById(R.id.btn_cancel);
		btn_c.setOnClickListener(mClickListener);
		
		TextView contact = (TextView) findViewById(R.id.contact_one);
		LinearLayout contact_anchor = (LinearLayout) findViewById(R.id.anchor_one);
		CheckBox ckbox = (CheckBox) findViewById(R.id.ck_timing);
		
		// The last name and first name are joined with no separator, e.g. "Li" and "Ming" become
		// "LiMing(备份)"; empty parts are skipped.
		String name = "";
		if (mContacts[0] != null) {
			if (!Tools.strIsEmpty(mContacts[0].mLastName))
				name += mContacts[0].mLastName;
			if (!Tools.strIsEmpty(mContacts[0].mFirstName))
				name += mContacts[0].mFirstName;

			contact.setText(name+"(备份)");
			// The detail popup is wired only for a contact that is present, so mShowPopListener
			// never formats a null slot.
			contact_anchor.setOnClickListener(mShowPopListener);
		}
		
		// Reset so the phone row does not start with the backup contact's name.
		name = "";
		TextView contact2 = (TextView) findViewById(R.id.contact_two);
		LinearLayout contact_anchor2 = (LinearLayout) findViewById(R.id.anchor_two);
		if (mContacts[1] != null) {
			if (!Tools.strIsEmpty(mContacts[1].mLastName))
				name += mContacts[1].mLastName;
			if (!Tools.strIsEmpty(mContacts[1].mFirstName))
				name += mContacts[1].mFirstName;
			
			contact2.setText(name+"(手机)");
			contact_anchor2.setOnClickListener(mShowPopListener);
		}
	}
	
    private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			int id = v.getId();
			
			RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
			CheckBox ckbox = (CheckBox) findViewById(R.id.ck_timing);
			// Option 1 is used only when new_radio is checked; any other state, including no
			// selection (-1), gives 2.
			int option = (radiogroup.getCheckedRadioButtonId() == R.id.new_radio) ? 1 : 2;
			// The flag is the inverse of the checkbox: a checked box sends false.
			boolean isAllSleep = ckbox.isChecked() ? false : true;
			
			switch (id) {
			case R.id.btn_sure:
				mRecoverThread.setOption(option);
				mRecoverThread.setAllSleep(isAllSleep);
				
				// The option and flag are set before setSleeping(false), so the waiting
				// notification reads the new values when it is released.
				mRecoverThread.setSleeping(false);
				break;
			case R.id.btn_cancel:
				mRecoverThread.setOption(-1);
				
				mRecoverThread.setSleeping(false);
				break;
			}
			
			// Every button click closes the dialog, after whichever branch ran.
			RecoverDialogActivity.this.finish();
		}
	};
	
	private View.OnClickListener mShowPopListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			int id = v.getId();
			
			String info = null;
			switch (id) {
			case R.id.anchor_one:
				info = AppConfig.getInstance().formatContactAllInfo(RecoverDialogActivity.this, mContacts[0]);
				break;
			case R.id.anchor_two:
				info = AppConfig.getInstance().formatContactAllInfo(RecoverDialogActivity.this, mContacts[1]);
				break;
			}
			
			// info stays null for any other view id, and then no popup is shown.
			if (info != null) {
				PopupDialog infoDlg = new PopupDialog(v, true);
				TextView textview = new TextView(RecoverDialogActivity.this);
				textview.setTextSize(17);
				textview.setTextColor(Color.BLACK);
				textview.setText(info);
				textview.setPadding(20, 0, 0, 0);
				infoDlg.setContainer(textview);
				infoDlg.setWidthSpace(40);
				infoDlg.show();
			}
		}
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is treated like Cancel, and super.onKeyDown then performs the normal Back
			// handling.
			mRecoverThread.setOption(-1);
			mRecoverThread.setSleeping(false);
		}
		return super.onKeyDown(keyCode, event);
	}
}
