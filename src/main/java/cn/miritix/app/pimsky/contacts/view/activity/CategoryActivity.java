/*
 * Hosts two screens in one activity, a category list and one group's contact list, and swaps them
 * inside a single FrameLayout container. changeContainView records the current screen in
 * mCurViewIndex. The back key, activity results and context menu choices are routed to the
 * matching view by that index. A broadcast receiver is registered in onCreate and unregistered in
 * onDestroy, as is the category view's content observer. It forwards contact-count, re-sort and
 * favorite updates to whichever views have been created.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.FrameLayout;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;

import java.util.ArrayList;

public class CategoryActivity extends Activity {

    public static final int CATEGORY_MAIN_VIEW = 1;
    public static final int CONTACTS_VIEW = 2;
   
    /**
     * Holds CATEGORY_MAIN_VIEW or CONTACTS_VIEW once initView has run, and the back key, result
     * and context menu handlers read it to decide where events go.
     */
    private int mCurViewIndex;
    
    private FrameLayout mContainer;
    private CategoryView mCategoryView;
    /**
     * Created on the first switch to the contacts screen and reused after that, so it stays null
     * until then, which the receiver and menu handler check.
     */
    private GroupContactsView mGroupContactsView;
    
    private BroadcastReceiver mUpdateReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if("cn.miritix.app.pimsky.contacts.update_category_contact_count".equals(action)) {
				if(mCategoryView != null) {
					mCategoryView.updateGroupContactsCount();
				}
			} else if("cn.miritix.app.pimsky.contacts.resort_element".equals(action)) {
				if(mGroupContactsView != null) {
					mGroupContactsView.resetDefaultElements();
					mGroupContactsView.reSortElements();
				}
			} else if("cn.miritix.app.pimsky.contacts.update_favorite".equals(action)) {
				// -1 is the default when the extra is missing, and such intents are ignored below.
				long contactid = intent.getLongExtra("contactid", -1);
				boolean value = intent.getBooleanExtra("favorite_value", false);
				if(mGroupContactsView != null && contactid != -1) {
					mGroupContactsView.setElementItemFavorite(contactid, value);
				}
			}
			
		}
    	
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout set here is replaced when initView makes the FrameLayout the content view.
        setContentView(R.layout.category_list);

        // initView must run before the observer is registered, because its first switch to the
        // category screen is what creates mCategoryView.
        initView();
        registerReceive();
        if(mCategoryView != null) {
        	mCategoryView.registerContentObserver();
        }
        
    }
    
    @Override
    protected void onDestroy() {
        unRegisterReceive();
        if(mCategoryView != null) {
        	mCategoryView.unRegisterContentObserver();
        }
    	super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Results are passed on only while the category screen is shown; on the contacts screen
    	// they are dropped.
    	if(mCurViewIndex == CATEGORY_MAIN_VIEW) {
    		mCategoryView.onActivityResult(requestCode, resultCode, data);
    	}
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the contacts screen returns to the category screen and consumes the key. Any
		// other key, or back on the category screen, gets default handling, which for back closes
		// the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK && mCurViewIndex == CONTACTS_VIEW) {
			changeContainView(CATEGORY_MAIN_VIEW, null);
			return true;
		} else  {
			return super.onKeyDown(keyCode, event);
		}

	}
    
    
    private void registerReceive() {
    	IntentFilter intentFilter = new IntentFilter("cn.miritix.app.pimsky.contacts.update_category_contact_count");
    	intentFilter.addAction("cn.miritix.app.pimsky.contacts.resort_element");
    	intentFilter.addAction("cn.miritix.app.pimsky.contacts.update_favorite");
    	registerReceiver(mUpdateReceive, intentFilter);
    }
    private void unRegisterReceive() { 
    	unregisterReceiver(mUpdateReceive);
    }
    
    private void initView() {
    	mContainer = new FrameLayout(this);
    	setContentView(mContainer);
    	changeContainView(CATEGORY_MAIN_VIEW, null);
    
    }
    
    //联系人分组主界面和分组联系人界面切换
    public  void changeContainView(int index, ArrayList<Contacter> contacts ) {
    	mCurViewIndex = index;
    	// Children are removed first because a cached view can have only one parent, and adding it
    	// while it is still attached would throw.
    	int count = mContainer.getChildCount();
    	if(count > 0) {
    		mContainer.removeAllViews();
    	}
    	
    	switch(mCurViewIndex) {
    	case CATEGORY_MAIN_VIEW:{
    		if(mCategoryView == null) {
    			mCategoryView = new CategoryView(this);
    		}
    		mContainer.addView(mCategoryView);
    	}
    		break;
    	case CONTACTS_VIEW: {
    		if(mGroupContactsView == null) {
    			mGroupContactsView = new GroupContactsView(this);
    		}
    		// A null list is passed on as an empty one, so the reused view does not keep showing
    		// the contacts it was last given.
    		mGroupContactsView.setContacts(contacts != null ? contacts : new ArrayList<Contacter>());
    		mContainer.addView(mGroupContactsView);
    	}
    		break;
    	}
    	
    }
    @Override
    
    public boolean onContextItemSelected(MenuItem item) {
    	
    	// Exceptions from either view's handler are printed and swallowed, and the superclass
    	// result is returned whether or not a view handled the item.
    	try{
    		switch(mCurViewIndex) {
    		case CATEGORY_MAIN_VIEW:
    			if(mCategoryView != null) {
    				mCategoryView.onContextItemSelected(item);
    			}
    			break;
    		case CONTACTS_VIEW:
    			if(mGroupContactsView != null) {
    				mGroupContactsView.onContextItemSelected(item);
    			}
    			break;
    		}
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
		return super.onContextItemSelected(item);
	}
}
