/*
 * Hosts the contact tree inside an activity and drives its browse and multi-select modes from a
 * main toolbar and a child select toolbar. Toolbar clicks toggle multi-choice on the ContactsView,
 * resize its container and open a batch menu, whose choices turn the selected tree elements into
 * contact ids and either start another activity or run a batch notification task. The inherited
 * contact cache appData and selection list mSelContacts are shared between these handlers. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, keeps the tree in sync
 * with changes made elsewhere.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConstants;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactGroup;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.app.pimsky.contacts.view.controller.customview.NicknameSelecter;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BatchAlertFieldNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BatchCityNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BatchDeleteNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BatchNicknameNotif;
import cn.miritix.component.ExitApplication;
import cn.miritix.component.PromptDialog;
import cn.miritix.component.Toolbar;
import cn.miritix.component.Toolbar.IOnToolsItemChangeListener;
import cn.miritix.utility.Tools;

import java.util.ArrayList;

public class ContactsActivity extends BaseActivity {

	/**
	 * Created in initControl, so every method that dereferences it assumes onCreate has already
	 * run.
	 */
	private ContactsView mContactsView;
	private FrameLayout mContactContainer;

	/**
	 * Static, so the count is shared across all instances; it grows by one on each mark-button
	 * toggle.
	 */
	public static int index = 0;
	private Dialog mNickNameDialog;
	private NicknameSelecter mNickView;

	/**
	 * Intent action captured in onCreate; it decides whether the contact context menu is
	 * registered.
	 */
	private String action = null;
	private Toolbar mToolbar;
	private ImageButton mSelAllBtn;
	private ImageButton mSelectModeBtn;
	private LinearLayout mChildToolbar;
		

	/**
	 * These values double as the toolbar item view ids: initToolbar passes them to addView and the
	 * listener switches on View.getId().
	 */
	public final int TOOLBAR_MENU = 0;
	public final int TOOLBAR_ADD_CONTACT = 1;
	public final int TOOLBAR_MARK = 2;
	public final int TOOLBAR_MU_OPTION = 3;
	public final int TOOLBAR_SENDMESSAGE = 4;

	/**
	 * Must match the positions of the labels built in showMuOptionDialog, because the dialog
	 * reports the clicked index as which.
	 */
	public final int BATCH_AUTO_NICKANME = 0;
	public final int BATCH_AUTO_LEVEL = 1;
	public final int BATCH_AUTO_CITY = 2;
	public final int BATCH_ALERT_CONTACT = 3;
	public final int BATCH_FAVORITE_CONTACT = 4;
	public final int BATCH_CANCEL_FAVORITE_CONTACT = 5;
	public final int BATCH_DELETE_CONTACT = 6;

	/**
	 * Tracks the select-all button state; it is reset to false after a message is sent from the
	 * selection.
	 */
	public boolean isSelectAll = false;

	private IOnToolsItemChangeListener toolbarlistener = new IOnToolsItemChangeListener() {

		@Override
		public void OnToolsItemChange(View id) {
			int cid = id.getId();
			switch (cid) {
			// The menu is opened on the parent activity, so nothing happens when this activity is
			// not embedded in one.
			case TOOLBAR_MENU:
				Activity activity = getParent();
				if (activity != null) {
					activity.openOptionsMenu();
				}
				break;
			case TOOLBAR_ADD_CONTACT:
				Intent person = new Intent(ContactsActivity.this,AddContactActivity.class);
				startActivity(person);
				break;
			case TOOLBAR_MARK:
				// Flips multi-choice, then shows or hides the child toolbar before refreshing so
				// the list redraws with or without check boxes.
				boolean uflag = mContactsView.getIsMultichoice();
				if (uflag) {
					uflag = false;
				} else {
					uflag = true;
				}
				index++;
				mContactsView.setIsMultichoice(uflag);
				setChildSelectTabVisiable();
				mContactsView.refreshAdapter();
				break;
			case TOOLBAR_MU_OPTION:
				// Batch actions are refused while contacts are still loading, because the
				// selection is resolved against appData.
				if(appData.isLoading){
					Tools.showToastMsg(ContactsActivity.this, getString(R.string.loading_data_wait));
					return;
				}
				ArrayList<TreeElement> result = mContactsView.getSelectItem();
				showMuOptionDialog(result);
				break;
			case TOOLBAR_SENDMESSAGE:
				result = mContactsView.getSelectItem();
				startSendMsgActivity(result);
				break;

			}
		}
	};

	private OnClickListener mToolbarChildListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int cid = v.getId();
			if(cid == R.id.btn_select_all_or_no){
				// Toggles select-all, applies it to every element in the view and swaps the icon
				// to match the new state.
				isSelectAll = isSelectAll ? false : true;
				mContactsView.setElementsCheck(isSelectAll);
				mSelAllBtn.setBackgroundResource(isSelectAll? R.drawable.ic_check:R.drawable.ic_uncheck);
			}else if(cid == R.id.btn_mul_option){
				if(appData.isLoading){
					Tools.showToastMsg(ContactsActivity.this, getString(R.string.loading_data_wait));
					return;
				}
				ArrayList<TreeElement> result = mContactsView.getSelectItem();
				showMuOptionDialog(result);
			}else if(cid == R.id.btn_back){
				// Back leaves multi-choice and hides the child toolbar through the explicit-flag
				// overload.
				mContactsView.setIsMultichoice(false);
				setChildSelectTabVisiable(false);
				mContactsView.refreshAdapter();
			}else if(cid == R.id.btn_show_mode){
				if(appData.isLoading){
					Tools.showToastMsg(ContactsActivity.this, getString(R.string.loading_data_wait));
					return;
				}
				// Inverts the current mode: true means switch to showing only the selected
				// contacts, false means return to the full list.
				boolean uflag = mContactsView.isViewSelectedContactsMode();
				if(uflag){
					uflag = false;
				}else{
					uflag = true;
				}
				mSelectModeBtn.setBackgroundResource(uflag? R.drawable.checked:R.drawable.ic_user);
				if(uflag){
					ArrayList<TreeElement> selElements = mContactsView.getSelectItem();
					long[] ids = PimskyController.toLongArrays(selElements);
					// A null id array means nothing is selected; the icon is reverted and the mode
					// is left unchanged.
					if(ids != null){
						mSelContacts = appData.getContactsByContact_id(ids);
					}else{
						Tools.showToastMsg(ContactsActivity.this, getString(R.string.no_select_contacts));
						mSelectModeBtn.setBackgroundResource(R.drawable.ic_user);
						return;
					}	
					
					// show only the selected contacts
					mContactsView.toViewMode(2, null);
				}else{
					// show all contacts
					mContactsView.toViewMode(1, appData.mContacts);
				}
			}

		}
	};

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initControl and initToolbar, which look up the container
		// and toolbars by id; handlerIntent must run before initControl so the action is known.
		setContentView(R.layout.main_contacts_list);
		handlerIntent();

		initControl();
		
		initToolbar();
		// The list is filled only if the cached contacts are already loaded; later updates arrive
		// through the receiver.
		if (appData.mContacts != null) {
			updateContactsList(appData.mContacts);
			setContactCount();
		}
		
		// Paired with unRegisterReceive in onDestroy, so the receiver lives for the whole activity
		// lifetime.
		registerReceive();
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterReceive();
		
		ExitApplication.getInstance().removeActivity(this);
	}

	private void handlerIntent() {
		Intent intent = getIntent();
		action = intent.getAction();
	}

	private void registerReceive(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.miritix.app.pimsky.updata_contacts_group");
		intentFilter.addAction("cn.miritix.app.pimsky.contacts.resort_element");
		intentFilter.addAction("cn.miritix.app.pimsky.contacts.update_adapter");
		intentFilter.addAction("cn.miritix.app.pimsky.contacts.update_favorite");
		intentFilter.addAction("cn.miritix.app.pimsky.contacts.edit_contact");
		registerReceiver(updateContactList, intentFilter);
	}
	
	private void unRegisterReceive(){
		unregisterReceiver(updateContactList);
	}
	public int getCurPageMode(){
		// Returns 0 when the view has not been created yet.
		return mContactsView != null ? mContactsView.getPageMode() : 0;
	}
	
	public void setCurPageMode(int mode){
		if(mContactsView != null){
			 mContactsView.setPageMode(mode);
		}
	}

	@Override
	protected void initControl() {
		mContactsView = new ContactsView(this);
		mContactContainer = (FrameLayout) findViewById(R.id.container);
		mContactContainer.addView(mContactsView);
		
		// The context menu is left off when the activity was opened to pick contacts.
		if (!"cn.miritix.app.pimsky.contacts.to_select_contacts".equals(action)) {
			mContactsView.registerContextListener();
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The view handles the item first; the return value still comes from the base
		// implementation.
		mContactsView.onContextItemSelected(item);
		return super.onContextItemSelected(item);
	}

	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar_main);
		// The mark button id is later used to highlight or clear it as multi-choice changes.
		mToolbar.addView(TOOLBAR_MENU, R.drawable.btn_menu);
		mToolbar.addView(TOOLBAR_ADD_CONTACT, R.drawable.btn_add_contact);
		mToolbar.addView(TOOLBAR_MARK, R.drawable.btn_mu_select);		
		mToolbar.addView(TOOLBAR_SENDMESSAGE, R.drawable.toolbar_msg_btn_style);
		
		mToolbar.setOnItemChangeListener(toolbarlistener);
		

		// The child toolbar holds select-all, batch options, show-mode and back; all four share
		// mToolbarChildListener.
		mChildToolbar = (LinearLayout) findViewById(R.id.select_tab);
		mSelAllBtn = (ImageButton) mChildToolbar.findViewById(R.id.btn_select_all_or_no);
		mSelAllBtn.setOnClickListener(mToolbarChildListener);
		ImageButton btnMulOption = (ImageButton) mChildToolbar.findViewById(R.id.btn_mul_option);
		btnMulOption.setOnClickListener(mToolbarChildListener);
		mSelectModeBtn = (ImageButton) mChildToolbar.findViewById(R.id.btn_show_mode);
		mSelectModeBtn.setOnClickListener(mToolbarChildListener);
		ImageButton btnBack = (ImageButton) mChildToolbar.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mToolbarChildListener);
	}

	
	/**
	 * Reserves bottom space for the toolbars: 100dp when the child toolbar is also shown, 50dp
	 * otherwise. Adding 0.5 before the int cast rounds to the nearest pixel, e.g. density 1.5
	 * gives 100*1.5+0.5=150.5 → 150px and 50*1.5+0.5=75.5 → 75px.
	 */
	private void setContainerLayout(boolean uflag){
		if (uflag) {
			float density = getResources().getDisplayMetrics().density;
			int marginButtom = (int) (100 * density + 0.5f);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.ALIGN_BOTTOM);
			lp.setMargins(0, 0, 0, marginButtom);
			mContactContainer.setLayoutParams(lp);
		} else {
			float density = getResources().getDisplayMetrics().density;
			int marginButtom = (int) (50 * density + 0.5f);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.ALIGN_BOTTOM);
			lp.setMargins(0, 0, 0, marginButtom);
			mContactContainer.setLayoutParams(lp);
		}
	}
	public void updateListviewWidth() {
		mContactsView.updateListViewWidth();
	}

	public boolean isMultichoice() {
		return mContactsView.getIsMultichoice();
	}

	@Override
	public void updateSelectPeopleCount() {}

	@Override
	public void setSelectModePeopleCount() {}

	@Override
	public void notifyDataSet() {}

	public void setContactCount(int count) {
		mContactsView.setContactCount(count);
	}

	public void updateCountactsCount(int curCount) {}

	/**
	 * A null list is ignored, leaving the current contents in place.
	 */
	public void updateContactsList(ArrayList<Contacter> mlist) {
		if (mlist != null) {
			mContactsView.setContacts(mlist);
		}

	}
	public void setContactCount() {
		mContactsView.setContactsCount();
	}
	public void refreshAdapter() {
		mContactsView.refreshAdapter();
	}

	@Override
	public void reSortElements() {
		mContactsView.reSortElements(appData.mContacts);
		updateListviewWidth();
		cancelDialog();
		mSelectModeBtn.setBackgroundResource(R.drawable.ic_user);
	}

	public void initSelectElements(ArrayList<Contacter> contacts) {
		mContactsView.initSelectElements(contacts);
	}
	
	public void resetDefaultElements(){
		mContactsView.resetDefaultElements(appData.mContacts);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes on every resume so edits made in other activities are reflected.
		mContactsView.refreshAdapter();
	}

	/**
	 * Derives the child toolbar state from the view's multi-choice flag and highlights or clears
	 * the mark button to match.
	 */
	private void setChildSelectTabVisiable() {
		if (mToolbar != null&&mChildToolbar!=null) {
			if (mContactsView.getIsMultichoice()) {
				if (mChildToolbar.getVisibility() == View.GONE) {
					mChildToolbar.setVisibility(View.VISIBLE);
				}
				setContainerLayout(true);
				mToolbar.highlightChild(TOOLBAR_MARK);
			} else {
				if (mChildToolbar.getVisibility() == View.VISIBLE) {
					mChildToolbar.setVisibility(View.GONE);
				}
				setContainerLayout(false);
				mToolbar.setChildUnSelect(TOOLBAR_MARK);
			}
			
			// When the main toolbar is hidden, the child toolbar is hidden too, overriding the
			// multi-choice result.
			int visiable = mToolbar.getVisibility();
			if(visiable == View.GONE){
				mChildToolbar.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Uses the given flag instead of the view state; only hiding clears the mark button highlight.
	 */
	private void setChildSelectTabVisiable(boolean uflag) {

		if (mChildToolbar != null) {
			if (uflag) {
				if (mChildToolbar.getVisibility() == View.GONE) {
					mChildToolbar.setVisibility(View.VISIBLE);
				}
				
				setContainerLayout(true);
			} else {
				if (mChildToolbar.getVisibility() == View.VISIBLE) {
					mChildToolbar.setVisibility(View.GONE);
				}
				setContainerLayout(false);
				mToolbar.setChildUnSelect(TOOLBAR_MARK);
			}

		}
	}

	

	/**
	 * 显示多项设置对话框
	 * @param result 所指定的联系人
	 */
	private void showMuOptionDialog(final ArrayList<TreeElement> result) {
		String[] items = new String[] { getString(R.string.batch_alert_nickname), getString(R.string.batch_level),
				getString(R.string.batch_city), getString(R.string.batch_contacts),
				getString(R.string.batch_faorite_contacts), getString(R.string.cancel_faorite_contacts),
				getString(R.string.batch_delete) };
		String title = getString(R.string.batch_option);
		// The title gets the selection size only when something is selected, e.g. 3 selected
		// elements give the batch title followed by the count text for 3.
		if (result != null && result.size() > 0) {
			title = title + " " + getString(R.string.contacts_selected1, result.size());
		}
		Tools.createDialogSelecter(this, title, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case BATCH_AUTO_NICKANME:
					// Every option except the favorite ones checks the selection here;
					// batchFavorite does its own check.
					if (result == null || result.size() == 0) {
						Tools.showToastMsg(ContactsActivity.this, getString(R.string.must_select_info));
						return;
					}
					// The previous selection is emptied before mSelContacts is replaced with
					// contacts looked up by the selected ids, which the nickname dialog then uses.
					if (mSelContacts != null && mSelContacts.size() > 0) {
						mSelContacts.clear();
					}
					long[] ids = PimskyController.toLongArrays(result);

					mSelContacts = appData.getContactsByContact_id(ids);
					showAlertNickNameDialog();
					break;
				case BATCH_AUTO_LEVEL:
					if (result == null || result.size() == 0) {
						Tools.showToastMsg(ContactsActivity.this, getString(R.string.must_select_info));
						return;
					}
					Intent levelInten = new Intent(ContactsActivity.this, LevelActivity.class);
					long[] selid = PimskyController.toLongArrays(result);
					// LevelActivity gets the selected ids plus an action that marks this as a
					// partial, selection-only level update.
					levelInten.setAction("set_part_contact_level");
					levelInten.putExtra("sel_contact_id", selid);
					startActivity(levelInten);
					break;
				case BATCH_AUTO_CITY:
					if (result == null || result.size() == 0) {
						Tools.showToastMsg(ContactsActivity.this, getString(R.string.must_select_info));
						return;
					}
					if (mSelContacts != null && mSelContacts.size() > 0) {
						mSelContacts.clear();
					}
					long[] ids2 = PimskyController.toLongArrays(result);

					mSelContacts = appData.getContactsByContact_id(ids2);
					showAlertCityDialog();
					break;
				case BATCH_ALERT_CONTACT:
					if(result == null || result.size() == 0){
						Tools.showToastMsg(ContactsActivity.this, getString(R.string.must_select_info));
						return;
					}
					Intent intent = new Intent(ContactsActivity.this,BatchActivity.class);
					long[] ids5 = PimskyController.toLongArrays(result);
					intent.putExtra("ids", ids5);
					startActivity(intent);
					break;
				case BATCH_FAVORITE_CONTACT:					
					// "1" marks the selection as favorite and "0" clears it; both go through the
					// same batch field update.
					batchFavorite(result, "1");
					break;
				case BATCH_CANCEL_FAVORITE_CONTACT:
					batchFavorite(result, "0");
					break;
					
				case BATCH_DELETE_CONTACT:
					if (result == null || result.size() == 0) {
						Tools.showToastMsg(ContactsActivity.this, getString(R.string.must_select_info));
						return;
					}
					showDeleteDialog(result);
					
					break;

				}
			}
		}, items).show();
	}

	/**
	 * The dialog and its NicknameSelecter are built once and reused; setDefaultValue resets the
	 * inputs before every show.
	 */
	private void showAlertNickNameDialog() {
		if (mNickNameDialog == null) {
			View view = mInflater.inflate(R.layout.batch_nickname, null);
			mNickView = new NicknameSelecter(view);
			mNickView.setOnSureClickListener(mNicknameSureListener);
			mNickView.setOnCancelClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// mNickNameDialog is assigned below, but this runs only on a click after the
					// dialog exists.
					mNickNameDialog.cancel();

				}
			});
			mNickNameDialog = new Dialog(this);
			mNickNameDialog.setTitle(getString(R.string.alert_callog));
			mNickNameDialog.setContentView(view);
		}
		mNickView.setDefaultValue();
		mNickNameDialog.show();
	}

	private OnClickListener mNicknameSureListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no selected contacts the click is ignored and the dialog stays open.
			if (mSelContacts != null && mSelContacts.size() > 0) {
				Handler handler = null;
				// The shared handler may be null when MainActivity.mMgr is not set; the
				// notification still starts with it.
				if (MainActivity.mMgr != null) {
					handler = MainActivity.mMgr.mHander;
				}
				BatchNicknameNotif notification = new BatchNicknameNotif(ContactsActivity.this, mSelContacts.size(), handler,
						mSelContacts, mNickView);
				notification.start();
				mNickNameDialog.cancel();
			}
		}
	};

	private void showAlertCityDialog() {
		final PromptDialog dialog = new PromptDialog(this);
		final StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.update_workcity));
		String contacts = PimskyController.getContactsStr(mSelContacts, 5, "\n");
		// The dialog is shown only when the contact summary string is non-null; otherwise the city
		// action does nothing.
		if (contacts != null) {
			sb.append(contacts);
			dialog.setMessage(sb.toString());
			dialog.setTitle(getString(R.string.batch_city));
			dialog.show();
			dialog.setSureListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Handler handler = null;
					if (MainActivity.mMgr != null) {
						handler = MainActivity.mMgr.mHander;
					}
					// Uses mSelContacts as set in showMuOptionDialog, so it must not be replaced
					// while this dialog is open.
					BatchCityNotif notification = new BatchCityNotif(ContactsActivity.this, mSelContacts.size(), mSelContacts, handler);
					notification.start();
					
					dialog.cancel();
				}
			});
		}
	}
	
	private void batchFavorite(final ArrayList<TreeElement> result,String value) {
		if (result == null || result.size() == 0) {
			Tools.showToastMsg(ContactsActivity.this, getString(R.string.must_select_info));
			return;
		}
		long[] ids3 = PimskyController.toLongArrays(result);
		// The contacts are looked up fresh from the selected ids and kept local, leaving
		// mSelContacts untouched.
		ArrayList<Contacter> selContacts = appData.getContactsByContact_id(ids3);

		

		if (selContacts != null) {
			
			Handler handler = null;
			if (MainActivity.mMgr != null) {
				handler = MainActivity.mMgr.mHander;
			}
			// 12: update the favorite field
			BatchAlertFieldNotif alertFavorite = new BatchAlertFieldNotif(this,
					selContacts.size(), 12, value, selContacts,
					handler);
			alertFavorite.start();
			
		}

	}
	
	private void showDeleteDialog(final ArrayList<TreeElement> result){
		final PromptDialog dialog = new PromptDialog(this);
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.is_delete_contacts));
		// The prompt lists the elements to be deleted under the confirmation text before the user
		// confirms.
		sb.append(PimskyController.getTreeElementsStr(result,5,"\n"));
		dialog.setIcon(R.drawable.ic_all_delete);
		dialog.setTitle(getString(R.string.app_delete_prompt));
		dialog.setMessage(sb.toString());
		dialog.setSureListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Handler handler = null;
				if (MainActivity.mMgr != null) {
					handler = MainActivity.mMgr.mHander;
				}
				// The tree elements themselves, not resolved contacts, are handed to the delete
				// task.
				BatchDeleteNotif delNotifi = new BatchDeleteNotif(ContactsActivity.this, result, handler);
				delNotifi.start();
				
				dialog.cancel();
				
			}
		});
		dialog.show();
	}
	public void startSendMsgActivity(ArrayList<TreeElement> result) {
		Intent intent = new Intent(this,MsgActivity.class);
		long[] selid = PimskyController.toLongArrays(result);
		// A null id array means nothing is selected; the message screen is then told so through
		// the no_contact action instead of ids.
		if (selid != null) {
			intent.putExtra("sel_contact_id", selid);
		} else {
			intent.setAction("no_contact");
		}
		startActivityForResult(intent, AppConstants.REQ_CONTACT_SEND_MSG);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case AppConstants.REQ_CONTACT_SEND_MSG:
			switch (resultCode) {
			case AppConstants.RES_CONTACT_SEND_MSG:
				// After a successful send, selections are cleared only if the child toolbar is
				// visible, i.e. multi-choice is still active.
				if(mToolbar != null&&mChildToolbar!=null){
	            	if(mChildToolbar.getVisibility() == View.VISIBLE){
	            		isSelectAll = false;
	    				mContactsView.setElementsCheck(isSelectAll);
	    				mSelAllBtn.setBackgroundResource(R.drawable.ic_uncheck);
	            	}
	            }
				break;

			}
			break;

		}
	}
	
	private BroadcastReceiver updateContactList = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The group is looked up by the broadcast id (-1 when absent); only a found group
			// replaces the cached group and reloads the list.
			if ("cn.miritix.app.pimsky.updata_contacts_group".equals(action)) {
				long groupid = intent.getLongExtra("groupid", -1);
				ContactGroup group = PimskyController.getGroupById(getApplication(), groupid);
				if (group != null) {
					appData.setContactsGroup(group);
					if (mContactsView != null) {
						mContactsView.setContacts(appData.mContacts);
					}
				}
			}else if ("cn.miritix.app.pimsky.contacts.resort_element".equals(action)){
				// The default elements are rebuilt before resorting so the sort starts from the
				// current contacts.
				resetDefaultElements();
				reSortElements();
			}else if("cn.miritix.app.pimsky.contacts.update_adapter".equals(action)){
				refreshAdapter();
			}else if("cn.miritix.app.pimsky.contacts.update_favorite".equals(action)){
				long contactid = intent.getLongExtra("contactid", -1);
				boolean value = intent.getBooleanExtra("favorite_value", false);
				// A missing contactid arrives as -1 and is ignored; the favorite flag defaults to
				// false.
				if(mContactsView != null && contactid != -1){
					mContactsView.setElementItemFavorite(contactid, value);
				}
			}else if("cn.miritix.app.pimsky.contacts.edit_contact".equals(action)){
				long contactid = intent.getLongExtra("contactid", -1);
				String contactDisName = intent.getStringExtra("contactDisName");
				// The new display name is applied to the matching element, with -1 passed through
				// when the extra is missing.
				mContactsView.setElementItemName(contactid, contactDisName);
			}
			
		}
	};
}
