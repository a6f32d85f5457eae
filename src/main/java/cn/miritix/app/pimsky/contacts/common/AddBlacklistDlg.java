/*
 * A dialog with four checkboxes for handling a contact: add to the blacklist, remove the contact,
 * delete the communication record, and report. Pressing confirm passes the four checked states to
 * an OnAddBlacklistListener. The report box needs a logged-in user. Checking it while AppData.user
 * is null opens a LoginDlg. If that login is cancelled and no user exists, the box is unchecked
 * again. Call setDefaultCheck before each showing to reset the boxes.
 */
package cn.miritix.app.pimsky.contacts.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.utility.Tools;

public class AddBlacklistDlg extends Dialog {
	
	private LoginDlg mLoginDlg;
	private AppData appData;
	private Context mContext;
	private CheckBox mCkAddBlack;
	private CheckBox mCkRemoveContacter;
	private CheckBox mCkDeleteRecord;
	private CheckBox mCkReprot;
	
	public OnAddBlacklistListener listener;
	
	/**
	 * 接收到开始处理黑名单事件监听器
	 */
	public static interface OnAddBlacklistListener {
		void startDealwith(boolean isAddBlacklist, boolean isDeleteContact,
				boolean isDeleteCommunicationRecord, boolean isReportMsg);
	}
	
	public void setOnAddBlackListener(OnAddBlacklistListener l) {
		this.listener = l;
	}

	/**
	 * The layout is inflated and the views are looked up during construction, so setDefaultCheck
	 * can be called straight away.
	 */
	public AddBlacklistDlg(Context context) {
		super(context);
		mContext = context;
		appData = AppData.getInstance();
		init();
	}
	
	private void init() {
		setTitle(R.string.menu_add_blacklist);
		setContentView(R.layout.add_blacklist_dlg_0);
		
		mCkAddBlack = (CheckBox) findViewById(R.id.ck_addblack);
		mCkRemoveContacter = (CheckBox) findViewById(R.id.ck_remove_contacter);
		mCkDeleteRecord = (CheckBox) findViewById(R.id.ck_delete_record);
		mCkReprot = (CheckBox) findViewById(R.id.ck_report);
		
		Button btn = (Button) findViewById(R.id.btn_sure);
		btn.setOnClickListener(mAddBlacklistListener);
		
		btn = (Button) findViewById(R.id.btn_cancel);
		btn.setOnClickListener(mAddBlacklistListener);
		
		mCkReprot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isCheck = mCkReprot.isChecked();
				// Unchecking, or checking while a user is already logged in, needs no login and
				// does nothing more here.
				if (isCheck && appData.user == null) {
					// The LoginDlg is created once and reused on later clicks, so its listeners
					// are attached only once.
					if (mLoginDlg == null) {
						mLoginDlg = new LoginDlg(mContext);
						mLoginDlg.setLoginListener(loginListener);
						mLoginDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								if (appData.user == null) {
									mCkReprot.setChecked(false);
								}
							}
						});
					}
					// setDefaultValue is called before every show so that each attempt starts from
					// reset fields.
					mLoginDlg.setDefaultValue();
					mLoginDlg.show();
				}
			}
		});
	}

	private LoginDlg.LoginListener loginListener = new LoginDlg.LoginListener() {

		@Override
		public void loginresult(Message msg) {
			if (msg.obj != null) {
				Tools.showToastMsg(mContext, msg.obj.toString());
				// The toast shows the message text whether or not the login succeeded, and only
				// arg1 == 1 marks success.
				if (msg.arg1 == 1) {
					mCkReprot.setChecked(true);
				}
			}
		}
	};
	
	/**
	 * Adding to the blacklist and deleting the record are on by default, while removing the
	 * contact is off. Report is turned on only when the network is available and a user is logged
	 * in.
	 */
	public void setDefaultCheck() {
		mCkRemoveContacter.setChecked(false);
		mCkAddBlack.setChecked(true);
		mCkDeleteRecord.setChecked(true);
		mCkReprot.setChecked(false);
		
		if (Tools.checkCurrentNetwork(mContext) && appData.user != null) {
			mCkReprot.setChecked(true);
		}
	}
	
	private View.OnClickListener mAddBlacklistListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId())
			{
			case R.id.btn_sure:
				// Confirm does not close the dialog, so closing it is left to the listener. Any
				// exception the listener throws is shown as a toast instead of propagating.
				try {
					startDealWithAddBlacklist();
				} catch (Exception e) {
					Tools.showToastMsg(mContext, e.toString());
				}
				
				break;
				
			case R.id.btn_cancel:
				cancel();
				break;
			}
		}
	};
	
	/**
	 * Nothing happens when no listener has been set.
	 */
	public void startDealWithAddBlacklist() {
		if (listener != null) {
			boolean isAdd = mCkAddBlack.isChecked();
			boolean isDeleteContact = mCkRemoveContacter.isChecked();
			boolean isDelete = mCkDeleteRecord.isChecked();
			boolean isReport = mCkReprot.isChecked();
			listener.startDealwith(isAdd, isDeleteContact, isDelete, isReport);
		}
	}
}
