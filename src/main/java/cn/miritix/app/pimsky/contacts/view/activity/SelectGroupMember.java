/*
 * Lets the user pick contacts to add to, or remove from, a named group, with the mode chosen by
 * the intent action. handleIntent resolves the name to every matching ContactGroup and loads the
 * candidate contacts. Pressing sure maps the checked ids to contacts, then a confirmation dialog
 * starts a pool-thread job. That job updates each contact's groups, broadcasts "resort_element"
 * and posts FINISH_SELF. The handler then closes the progress dialog, returns
 * RESULT_CODE_REFRESH_UI and finishes.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactGroup;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.component.PromptDialog;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.util.ArrayList;

public class SelectGroupMember extends Activity implements View.OnClickListener {

	private AppData				appData;

	private ContactsView		mContactsView;
	private FrameLayout			mContactContainer;
	private TextView			textTitle;

	/**
	 * mContacts holds the candidates shown in the list, and mSelContacts holds the checked subset
	 * resolved when sure is pressed.
	 */
	private ArrayList<Contacter>	mContacts;
	private ArrayList<Contacter>	mSelContacts;

	private String				action;
	private String				groupName;
	private ContactGroup[]		curGroups	= null;

	public static final int		RESULT_CODE_REFRESH_UI	= 100;

	private ProgressDialog		progressDlg;

	/**
	 * This is a message code for mHandler and is separate from the result code of the same value.
	 */
	private final int			FINISH_SELF				= 100;
	private Handler				mHandler				= new Handler() {

															@Override
															public void handleMessage(Message msg) {
																switch (msg.what) {
																case FINISH_SELF: {
																	cancelProgressDlg();
																	setResult(RESULT_CODE_REFRESH_UI);
																	finish();
																	break;
																}
																}
															}
														};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.category_select_group_member);

		appData = AppData.getInstance();
		handleIntent();
		// finish() does not end onCreate, so initView still runs on the empty or null list.
		if (mContacts == null || mContacts.size() == 0) {
			finish();
		}
		initView();
	}

	private void handleIntent() {
		Intent intent = getIntent();
		action = intent.getAction();
		groupName = intent.getStringExtra("GroupName");

		// One name can match several group ids, and every matching group is applied.
		// The list shows the starred system group under its display name (DBHelper.changeSystemName).
		long[] ids = PimskyController.getGroupIdByName(this,
				"收藏".equals(groupName) ? "Starred in Android" : groupName);
		if (ids != null) {
			final int len = ids.length;
			curGroups = new ContactGroup[len];
			for (int i = 0; i < len; i++) {
				curGroups[i] = PimskyController.getContactGroup(this, ids[i]);
			}
		}

		// Add and delete differ only in the flag passed to getContactByGroupName. Any other action
		// leaves mContacts null.
		if ("cn.miritix.app.pimsky.contacts.add_groupmember".equals(action)) {
			mContacts = appData.getContactByGroupName(groupName, false);
		} else if ("cn.miritix.app.pimsky.contacts.delete_groupmember".equals(action)) {
			mContacts = appData.getContactByGroupName(groupName, true);
		}
	}

	private void initView() {
		mContactsView = new ContactsView(this);
		mContactContainer = (FrameLayout) findViewById(R.id.container);
		mContactContainer.addView(mContactsView);
		mContactsView.setIsMultichoice(true);

		textTitle = (TextView) findViewById(R.id.title);

		findViewById(R.id.btn_sure).setOnClickListener(this);

		mContactsView.setContacts(mContacts);
		mContactsView.setContactsCount();

		updateTitle();
	}

	private void cancelProgressDlg() {
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.cancel();
		}
	}

	private void updateTitle() {
		if ("cn.miritix.app.pimsky.contacts.add_groupmember".equals(action)) {
			textTitle.setText("添加到‘" + groupName + "’组");
		} else if ("cn.miritix.app.pimsky.contacts.delete_groupmember".equals(action)) {
			textTitle.setText("从‘" + groupName + "’组移除");
		}
	}

	private void addToGroup() {
		// Runs on a pool thread. Each selected contact gets every non-null matched group, then one
		// updateGroup write.
		for (Contacter c : mSelContacts) {
			for (ContactGroup g : curGroups) {
				if (g != null) {
					c.addGroup(g);
				}
			}
			PimskyController.updateGroup(this, c);
		}
	}

	private void deleteFromGroup() {
		for (Contacter c : mSelContacts) {
			for (ContactGroup g : curGroups) {
				if (g != null) {
					c.removeGroup(g);
				}
			}
			PimskyController.updateGroup(this, c);
		}
	}

	private void dealwithAddGroup(final long[] contactIds) {
		final PromptDialog dialog = new PromptDialog(this);
		dialog.setTitle(getString(R.string.app_prompt));
		dialog.setMessage("是否将:" + getContactStr() + "成员添加到'" + groupName + "'组?");
		dialog.setSureListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				progressDlg = ProgressDialog.show(SelectGroupMember.this,
						"操作", "正在添加联系人到'" + groupName + "'中,请稍候...");
				progressDlg.setCancelable(true);
				// 后台线程更新联系人分组，完成后通知handler关闭页面
				ThreadPoolMgr.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						addToGroup();
						// Tells other screens listening for this action to re-sort their contact
						// lists.
						Intent updateUI = new Intent("cn.miritix.app.pimsky.contacts.resort_element");
						sendBroadcast(updateUI);
						Message msg = mHandler.obtainMessage(FINISH_SELF);
						msg.sendToTarget();
					}
				});
				// The prompt closes right away while the group update continues behind the
				// progress dialog.
				dialog.cancel();
			}
		});
		dialog.show();
	}

	private String getContactStr() {
		StringBuilder sb = null;
		final int len = mSelContacts.size();
		// At most five names are listed. With 7 selected, five names are followed by "...等7位联系人",
		// and with none selected the result is an empty string.
		final int size = len >= 5 ? 5 : len;
		for (int i = 0; i < size; i++) {
			Contacter c = mSelContacts.get(i);
			if (sb == null) {
				sb = new StringBuilder();
				sb.append(c.mDisplayName);
			} else {
				sb.append("\n" + c.mDisplayName);
			}
		}
		if (len > size) {
			sb.append("\n...等" + len + "位联系人");
		}
		return sb != null ? sb.toString() : "";
	}

	private void dealwithDeleteFromGroup(final long[] contactIds) {
		final PromptDialog dialog = new PromptDialog(this);
		dialog.setTitle(getString(R.string.app_prompt));
		dialog.setMessage("是否将:\n" + getContactStr() + "\n成员从'" + groupName + "'组中移除?");
		dialog.setSureListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				progressDlg = ProgressDialog.show(SelectGroupMember.this,
						"操作", "正在从'" + groupName + "'组中移除联系人,请稍候...");
				progressDlg.setCancelable(true);
				// 后台线程更新联系人分组，完成后通知handler关闭页面
				ThreadPoolMgr.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						deleteFromGroup();
						Intent updateUI = new Intent("cn.miritix.app.pimsky.contacts.resort_element");
						sendBroadcast(updateUI);
						Message msg = mHandler.obtainMessage(FINISH_SELF);
						msg.sendToTarget();
					}
				});
				dialog.cancel();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		ArrayList<TreeElement> result = mContactsView.getSelectItem();
		if (result != null) {
			long[] selid = PimskyController.toLongArrays(result);
			// When the selection is empty the activity just finishes. When the action is neither
			// add nor delete, it returns without finishing.
			if (selid != null  && selid.length > 0) {
				mSelContacts = appData.getContactsByContact_id(selid);
				if ("cn.miritix.app.pimsky.contacts.add_groupmember".equals(action)) {
					dealwithAddGroup(selid);
					return;
				} else if ("cn.miritix.app.pimsky.contacts.delete_groupmember".equals(action)) {
					dealwithDeleteFromGroup(selid);
					return;
				}
				return;
			}
		}
		finish();
	}
}
