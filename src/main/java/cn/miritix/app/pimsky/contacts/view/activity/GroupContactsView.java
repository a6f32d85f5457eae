/*
 * A screen for one group's contacts: a FrameLayout that wraps a ContactsView, a main toolbar and a
 * child toolbar that appears in multi-select mode. setContacts loads the list and resets all
 * selection state, so callers supply contacts before users act on them. The toolbar listeners
 * switch multi-choice on and off and resize the list container to fit. The batch dialog dispatches
 * the selected tree elements to nickname, level, city, contact, favorite and delete operations;
 * background work is started through notification objects, passing the MainActivity manager's
 * handler when one exists. mSelContacts is shared state: the nickname and city branches fill it
 * before their confirm listeners read it.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.app.pimsky.contacts.view.controller.customview.NicknameSelecter;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BatchAlertFieldNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BatchCityNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BatchDeleteNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BatchNicknameNotif;
import cn.miritix.component.PromptDialog;
import cn.miritix.component.Toolbar;
import cn.miritix.utility.Tools;

import java.util.ArrayList;

public class GroupContactsView extends FrameLayout {

	private Toolbar mToolbar;
	private LinearLayout mChildToolbar;
	private ImageButton mSelectModeBtn;
	private ImageButton mSelAllBtn;
	/**
	 * Public toggle driven by the select-all button; setDefaultValue puts it back to false, while
	 * the child toolbar's back button leaves it as it is.
	 */
	public boolean isSelectAll=false;
	
	private Dialog mNickNameDialog;
	private NicknameSelecter mNickView;
	
	/**
	 * Contacters resolved from the selected ids by AppData. The show-mode, nickname and city paths
	 * replace it, the nickname and city confirm handlers read it, and setDefaultValue nulls it.
	 */
	protected ArrayList<Contacter> mSelContacts;
	private ArrayList<Contacter> mContacts;

	/**
	 * These values serve both as the ids given to Toolbar.addView and as the cases matched against
	 * view.getId() in toolbarListener, so each must stay distinct and agree with that switch.
	 */
	public final int TOOLBAR_MENU=0;
	public final int TOOLBAR_MARK=1;
	public final int TOOLBAR_SENDMESSAGE=2;
	public final int TOOLBAR_BACK=3;
	/**
	 * Each value equals the position of its label in the items array of showMuOptionDialog,
	 * because the dialog reports the clicked position as which; reordering the labels requires
	 * renumbering these.
	 */
	public final int BATCH_AUTO_NICKANME=0;
	public final int BATCH_AUTO_LEVEL=1;
	public final int BATCH_AUTO_CITY=2;
	public final int BATCH_ALERT_CONTACT=3;
	public final int BATCH_FAVORITE_CONTACT=4;
	public final int BATCH_CANCEL_FAVORITE_CONTACT=5;
	public final int BATCH_DELETE_CONTACT=6;
	
	private ContactsView mContactsView;
	private FrameLayout mContactContainer;

	private Activity mActivity;
	private LayoutInflater mInflater;
	
	private AppData appData;

	/**
	 * The AppData singleton is captured before initView, since the toolbar listeners consult its
	 * isLoading flag and lookups.
	 */
	public GroupContactsView(Activity context) {
		super(context);
		
		mActivity = context;
		mInflater = LayoutInflater.from(mActivity);
		appData=AppData.getInstance();
		initView();
		
	}
	
	/**
	 * Hiding the child tab also sets the container's bottom margin back to 50dp and unselects the
	 * mark item; ContactsView then leaves multi-choice and group mode.
	 */
	private void setDefaultValue(){
		setChildSelectTabVisiable(false);
		mSelContacts=null;
		isSelectAll=false;
		mContactsView.setIsMultichoice(false);
		mContactsView.setDefaultValue();
		mContactsView.setIsViewGroup(false);
	}
	
	/**
	 * Order matters: root must be added to this layout before initToolbar runs, because
	 * initToolbar looks up toolbar_main and select_tab through this view's own findViewById.
	 */
	private void initView() {
		mContactsView = new ContactsView(mActivity);
		View root = mInflater.inflate(R.layout.group_contacts_layout, null);
		
		mContactContainer = (FrameLayout) root.findViewById(R.id.container);
		mContactContainer.addView(mContactsView);
		addView(root);

		// Context menu selections on the list come back through onContextItemSelected at the end
		// of this class, which forwards them to ContactsView.
		mContactsView.registerContextListener();
		
		initToolbar();
	}
	
	public void resetDefaultElements(){
		mContactsView.resetDefaultElements(mContacts);
	}
	/**
	 * Also resets the show-mode button to its ic_user icon, the same icon used when the full list
	 * is shown.
	 */
	public void reSortElements(){
		mContactsView.reSortElements(mContacts);
		mSelectModeBtn.setBackgroundResource(R.drawable.ic_user);
	}
	
	public void setElementItemFavorite(long contactid, boolean value){
		if(mContactsView!=null){
			mContactsView.setElementItemFavorite(contactid, value);
		}
	}
	
	private void initToolbar() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar_main);
		mToolbar.addView(TOOLBAR_MENU, R.drawable.btn_menu);
		mToolbar.addView(TOOLBAR_MARK, R.drawable.btn_mu_select);
		mToolbar.addView(TOOLBAR_SENDMESSAGE, R.drawable.toolbar_msg_btn_style);
		mToolbar.addView(TOOLBAR_BACK, R.drawable.toolbar_back);
		mToolbar.setOnItemChangeListener(toolbarListener);
		
		// All four child buttons share mToolbarChildListener, which branches on the clicked view's
		// id.
		mChildToolbar=(LinearLayout)findViewById(R.id.select_tab);
		//全 或 反
		mSelAllBtn=(ImageButton)mChildToolbar.findViewById(R.id.btn_select_all_or_no);
		mSelAllBtn.setOnClickListener(mToolbarChildListener);
		//批量操作
		ImageButton btnMulOption=(ImageButton)mChildToolbar.findViewById(R.id.btn_mul_option);
		btnMulOption.setOnClickListener(mToolbarChildListener);
		//显示模式
		mSelectModeBtn=(ImageButton)mChildToolbar.findViewById(R.id.btn_show_mode);
		mSelectModeBtn.setOnClickListener(mToolbarChildListener);
		//返回
		ImageButton btnBack=(ImageButton)mChildToolbar.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mToolbarChildListener);
	}

	/**
	 * The list is kept so the show-mode button and reSortElements can return to the full list
	 * later; setDefaultValue runs last so each new list starts unselected and outside
	 * multi-choice.
	 */
	public void setContacts(ArrayList<Contacter> contacts){
		this.mContacts=contacts;
		mContactsView.setContacts(contacts);
		mContactsView.setContactsCount();
		
		setDefaultValue();	
	}
	
	private View.OnClickListener mToolbarChildListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id=v.getId();
			if(id==R.id.btn_select_all_or_no){
				 // Flip the flag first, then push it to every element and swap the icon between
				 // ic_check and ic_uncheck to match.
				 isSelectAll=isSelectAll?false:true;
				//更新数据
				mContactsView.setElementsCheck(isSelectAll);;
				mSelAllBtn.setBackgroundResource(isSelectAll?R.drawable.ic_check:R.drawable.ic_uncheck);
			}
			else if(id==R.id.btn_mul_option){
				// Batch operations and show-mode are refused with a toast while AppData reports a
				// load in progress.
				if(appData.isLoading==true){
					Tools.showToastMsg(mActivity, mActivity.getString(R.string.loading_data_wait));
				}
				else{
					// The selection may be null or empty; each branch of the batch dialog checks
					// that for itself.
					ArrayList<TreeElement> result=mContactsView.getSelectItem();
					showMuOptionDialog(result);
				}
			}
			else if(id==R.id.btn_back){
				// Leaves multi-choice and hides the tab without clearing the selection or
				// isSelectAll.
				mContactsView.setIsMultichoice(false);
				setChildSelectTabVisiable(false);
			}
			else if(id==R.id.btn_show_mode){
				if(appData.isLoading==true){
					Tools.showToastMsg(mActivity, mActivity.getString(R.string.loading_data_wait));
				}
				else{
					// Toggles between mode 2, which shows only the selected contacts, and mode 1,
					// which reloads the full mContacts list.
					boolean isSelectMode=mContactsView.isViewSelectedContactsMode();
					if(isSelectMode){
						isSelectMode=false;
					}
					else{
						isSelectMode=true;
					}
					mSelectModeBtn.setBackgroundResource(isSelectMode?R.drawable.checked:R.drawable.ic_user);
					
					if(isSelectMode){
						//查找
						ArrayList<TreeElement> selElements=mContactsView.getSelectItem();
						long[] ids=PimskyController.toLongArrays(selElements);
						// A null id array means nothing is selected: a toast is shown and the icon
						// reverts, so the view stays in full-list mode.
						if(ids!=null){
							mSelContacts=appData.getContactsByContact_id(ids);
							mContactsView.toViewMode(2, null);
						}
						else{
							Tools.showToastMsg(mActivity, mActivity.getString(R.string.no_select_contacts));
							mSelectModeBtn.setBackgroundResource(R.drawable.ic_user);
						}
					}
					else{
						mContactsView.toViewMode(1, mContacts);
					}
				}
			}
		}
	};
	
	/**
	 * The sel_contact_id extra is only added when ids exist, so with no selection MsgActivity
	 * starts with no preset recipients.
	 */
	private void startSendMsgActivity(ArrayList<TreeElement> result) {
		
		Intent intent = new Intent(mActivity, MsgActivity.class);
		long[] selid=PimskyController.toLongArrays(result);
		if(selid!=null){
			intent.putExtra("sel_contact_id", selid);
		}
		mActivity.startActivity(intent);
	}

	/**
	 * Derives the tab state from ContactsView's multi-choice flag and highlights or unselects the
	 * mark item to match. If the main toolbar itself is GONE, the child tab is forced hidden at
	 * the end whatever the flag says.
	 */
	private void setChildSelectTabVisiable() {
		if(mToolbar==null || mChildToolbar==null){
			return;
		}
		
        if (mContactsView.getIsMultichoice()) {
        	if(mChildToolbar.getVisibility()==View.GONE){
        		mChildToolbar.setVisibility(View.VISIBLE);
        	}
        	setContainerLayout(true);
        	mToolbar.highlightChild(TOOLBAR_MARK);
        } else {
        	if(mChildToolbar.getVisibility()==View.VISIBLE){
        		mChildToolbar.setVisibility(View.GONE);
        	}
        	setContainerLayout(false);
        	mToolbar.setChildUnSelect(TOOLBAR_MARK);
        }
        
        int visiable=mToolbar.getVisibility();
        if(visiable==View.GONE){
        	mChildToolbar.setVisibility(View.GONE);
        }
        
    }
	
	/**
	 * Variant taking an explicit flag, used when resetting and by the child back button; showing
	 * the tab here does not highlight the mark item.
	 */
	private void setChildSelectTabVisiable(boolean uflag) {
		if(mChildToolbar==null){
			return;
		}
		
		if(uflag){
			if(mChildToolbar.getVisibility()==View.GONE){
				mChildToolbar.setVisibility(View.VISIBLE);
			}
			setContainerLayout(true);
		}
		else{
			if(mChildToolbar.getVisibility()==View.VISIBLE){
				mChildToolbar.setVisibility(View.GONE);
			}
			setContainerLayout(false);
			mToolbar.setChildUnSelect(TOOLBAR_MARK);
		}
	}
	
	/**
	 * The bottom margin leaves room for the toolbars: 100dp when the child tab is shown, 50dp
	 * otherwise. It is converted to pixels with +0.5 rounding; at density 1.5 that gives
	 * 100*1.5+0.5=150.5, truncated to 150 px, and 75 px for 50dp.
	 */
	private void setContainerLayout(boolean uflag){
		/*set the container view height*/
        if(uflag){
		   int marginButtom=(int) (100 * getResources().getDisplayMetrics().density + 0.5f);
		   RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		   lp.addRule(RelativeLayout.ALIGN_BOTTOM);
		   lp.setMargins(0, 0, 0, marginButtom);
		   mContactContainer.setLayoutParams(lp);
        }
        else{
        	int marginButtom=(int) (50 * getResources().getDisplayMetrics().density + 0.5f);
        	RelativeLayout.LayoutParams  lp=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        	lp.addRule(RelativeLayout.ALIGN_BOTTOM);
        	lp.setMargins(0, 0, 0, marginButtom);
        	mContactContainer.setLayoutParams(lp);
        }
        
	}
	
	private Toolbar.IOnToolsItemChangeListener toolbarListener = new Toolbar.IOnToolsItemChangeListener() {

		public void OnToolsItemChange(View view) {
			int id = view.getId();
			switch (id) {
			case TOOLBAR_MENU:
				// getParent is non-null only when this activity is embedded in another, so the
				// menu opens on the hosting activity and does nothing otherwise.
				Activity parent = mActivity.getParent();
				if (parent != null) {
					parent.openOptionsMenu();
				}
				break;
			case TOOLBAR_MARK:
				// Flip multi-choice, sync the child tab and container margin, then refresh the
				// adapter so the list redraws in the new mode.
				boolean isMultichoice=mContactsView.getIsMultichoice();
				if(isMultichoice){
					isMultichoice=false;
				}
				else{
					isMultichoice=true;
				}
				mContactsView.setIsMultichoice(isMultichoice);
				
				setChildSelectTabVisiable();
				mContactsView.refreshAdapter();
				break;
			case TOOLBAR_SENDMESSAGE:
				ArrayList<TreeElement> result = mContactsView.getSelectItem();
				startSendMsgActivity(result);
				break;
			case TOOLBAR_BACK:
				changeToCategoryView();
				break;

			default:
				break;
			}

		}
	};
	
	private void showMuOptionDialog(final ArrayList<TreeElement> result){
		String[] items = { mActivity.getString(R.string.batch_alert_nickname),
				        mActivity.getString(R.string.batch_level), 
				        mActivity.getString(R.string.batch_city),
				        mActivity.getString(R.string.batch_contacts),
				        mActivity.getString(R.string.batch_faorite_contacts),
				        mActivity.getString(R.string.cancel_faorite_contacts),
				        mActivity.getString(R.string.batch_delete)
		                 };
		String title=mActivity.getString(R.string.batch_option);
		// With a selection the count is appended to the title; with 3 selected, contacts_selected1
		// is formatted with 3.
		if(result!=null&&result.size()>0){
			title+=" "+mActivity.getString(R.string.contacts_selected1, result.size());
		}
		Dialog dialog=Tools.createDialogSelecter(mActivity, title, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				  case BATCH_AUTO_NICKANME:
					   // mSelContacts is refilled before the dialog opens because
					   // mNicknameSureListener reads it later instead of taking the selection as
					   // an argument.
					   if(result!=null && result.size()!=0){
						    if(mSelContacts!=null&&mSelContacts.size()>0){
						    	mSelContacts.clear();
						    }
						    long[] ids=PimskyController.toLongArrays(result);
						    mSelContacts=appData.getContactsByContact_id(ids);
							showAlertNickNameDialog();
					   }
					   else{
						   Tools.showToastMsg(mActivity, mActivity.getString(R.string.must_select_info));
					   }
					break;
				  case BATCH_AUTO_LEVEL:
					   if(result==null||result.size()==0){
						   Tools.showToastMsg(mActivity, mActivity.getString(R.string.must_select_info));
					   }
					   else{
						   // LevelActivity receives the set_part_contact_level action along with
						   // the selected ids.
						   Intent levelInten=new Intent(mActivity, LevelActivity.class);
						   long[] selid=PimskyController.toLongArrays(result);
						   levelInten.setAction("set_part_contact_level");
						   levelInten.putExtra("sel_contact_id", selid);
						   mActivity.startActivity(levelInten);
					   }
					break;
				  case BATCH_AUTO_CITY:
					   if(result==null||result.size()==0){
						   Tools.showToastMsg(mActivity, mActivity.getString(R.string.must_select_info));
					   }
					   else{
						   if(mSelContacts!=null&&mSelContacts.size()>0){
							   mSelContacts.clear();
						   }
						   long[] ids=PimskyController.toLongArrays(result);
						   mSelContacts=appData.getContactsByContact_id(ids);
						   showAlertCityDialog();
					   }
					break;
				  case BATCH_ALERT_CONTACT:
					  if(result==null||result.size()==0){
						   Tools.showToastMsg(mActivity, mActivity.getString(R.string.must_select_info));
					  }
					  else{
						   Intent intent=new Intent(mActivity, BatchActivity.class);
						   long[] ids=PimskyController.toLongArrays(result);
						   intent.putExtra("ids", ids);
						   mActivity.startActivity(intent);
					  }
					break;
				 /* batch favorite my contacts */
				  case BATCH_FAVORITE_CONTACT:
					  
					  // The string "1" sets favorite and "0" clears it; the empty-selection check
					  // happens inside batchFavorite.
					  batchFavorite(result, "1");
					break;
				  /* batch cancel favorite my contacts */
				  case BATCH_CANCEL_FAVORITE_CONTACT:
					  
					  batchFavorite(result, "0");
					break;
				  case BATCH_DELETE_CONTACT:
					  if(result==null||result.size()==0){
						   Tools.showToastMsg(mActivity, mActivity.getString(R.string.must_select_info));
						}
						else{
							showDeleteDialog(result);
						}
					break;
				}
			}
		}, items);
		dialog.show();
	}
	
	/*显示昵称对话框*/
	private void showAlertNickNameDialog() {
		// The dialog and its NicknameSelecter are built once and reused; setDefaultValue on each
		// show clears the previous input.
		if (mNickNameDialog == null) {
			View view = mInflater.inflate(R.layout.batch_nickname,null);
			mNickView = new NicknameSelecter(view);
			mNickView.setOnSureClickListener(mNicknameSureListener);
			mNickView.setOnCancelClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mNickNameDialog.cancel();
				}
			});
			mNickNameDialog = new Dialog(mActivity);
			mNickNameDialog.setTitle(mActivity.getString(R.string.alert_callog));
			mNickNameDialog.setContentView(view);
		}
		mNickView.setDefaultValue();
		mNickNameDialog.show();
	}
	
	/*显示批量设置联系人工作地点对话框*/
	private void showAlertCityDialog(){
		final PromptDialog dialog=new PromptDialog(mActivity);
		StringBuilder sb=new StringBuilder();
		sb.append(mActivity.getString(R.string.update_workcity));
		String contacts=PimskyController.getContactsStr(mSelContacts, 5, "\n");
		// When getContactsStr returns null the dialog is never shown and the click has no visible
		// effect.
		if(contacts!=null){
			sb.append(contacts);
			dialog.setMessage(sb.toString());
			dialog.setTitle(mActivity.getString(R.string.batch_city));
			dialog.show();
			dialog.setSureListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Handler handler=null;
					 if(MainActivity.mMgr!=null){
						 handler=MainActivity.mMgr.mHander;
					 }
					 // The handler stays null when MainActivity has no manager; the city
					 // notification still starts with it.
					 BatchCityNotif notification=new BatchCityNotif(mActivity, mSelContacts.size(), mSelContacts, handler);
					 notification.start();
					 dialog.cancel();
				}
			});
		}
	}
	
	/**
	 * Unlike the dialog-based branches, this starts the batch update at once, with no
	 * confirmation. If AppData returns no contacts for the ids, nothing happens and no message is
	 * shown.
	 */
	private void batchFavorite(final ArrayList<TreeElement> result, final String value){
		
		if(result==null||result.size()==0){
			   Tools.showToastMsg(mActivity, mActivity.getString(R.string.must_select_info));
		}
		else{
			long[] ids=PimskyController.toLongArrays(result);
			ArrayList<Contacter> selContacts=appData.getContactsByContact_id(ids);
			if(selContacts!=null){
				 Handler handler=null;
				 if(MainActivity.mMgr!=null){
					 handler=MainActivity.mMgr.mHander;
				 }
				 BatchAlertFieldNotif alertFavorite = new BatchAlertFieldNotif(mActivity, selContacts.size(), 
						   12, value, selContacts, handler);
				 alertFavorite.start();
				
			}
			
		}
	}
	
	/*批量删除联系人*/
	private void showDeleteDialog(final ArrayList<TreeElement> result){
		final PromptDialog dialog=new PromptDialog(mActivity);
		StringBuffer sb=new StringBuffer();
		sb.append(mActivity.getString(R.string.is_delete_contacts));
		// The message lists the selected elements via getTreeElementsStr, while the delete itself
		// receives the tree elements directly rather than resolved Contacters.
		sb.append(PimskyController.getTreeElementsStr(result, 5, "\n"));
		
		dialog.setIcon(R.drawable.ic_all_delete);
		dialog.setTitle(mActivity.getString(R.string.app_delete_prompt));
		dialog.setMessage(sb.toString());
		dialog.setSureListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Handler handler=null;
				 if(MainActivity.mMgr!=null){
					 handler=MainActivity.mMgr.mHander;
				 }
				 BatchDeleteNotif delNotifi=new BatchDeleteNotif(mActivity, result, handler);
				 delNotifi.start();
				 dialog.cancel();
			}
		});
		dialog.show();
		
	}
	
	private OnClickListener mNicknameSureListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// With no resolved contacts the click is ignored and the dialog stays open.
			if(mSelContacts==null || mSelContacts.size()<=0 ){
				return;
			}
			 Handler handler=null;
			 if(MainActivity.mMgr!=null){
				 handler=MainActivity.mMgr.mHander;
			 }
			 // The NicknameSelecter is passed in so the notification can read the nickname choice
			 // from it.
			 BatchNicknameNotif notification=new BatchNicknameNotif(mActivity,mSelContacts.size(), handler, mSelContacts, mNickView);
			 notification.start();
			 mNickNameDialog.cancel();
		}
	};
	
	private void changeToCategoryView(){
		// Back only works when the hosting activity is a CategoryActivity, which switches to
		// container view 1; otherwise the click is ignored.
		if(mActivity instanceof CategoryActivity){
			((CategoryActivity)mActivity).changeContainView(1, null);
		}
	}

	/**
	 * Context menu handling is delegated entirely to ContactsView, which decides whether the item
	 * was consumed.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		return mContactsView.onContextItemSelected(item);
	}
}
