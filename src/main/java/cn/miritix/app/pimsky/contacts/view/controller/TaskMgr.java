/*
 * Marshals UI work onto the thread of the Handler created here, which runs on the looper of the
 * thread that built TaskMgr, and forwards it to the contact and call-log tab activities hosted by
 * MainActivity. Tab activities are fetched through getActivity, which caches what MainActivity
 * returns. Contact loading arrives in order: message 0 resets a chunk buffer, each message 1
 * appends a slice of appData.mContacts and redraws, and message 3 finishes the load, starts the
 * background service and broadcasts a group-count refresh. Other codes show toasts, dialogs or
 * record upload results.
 */
package cn.miritix.app.pimsky.contacts.view.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.FirstLoadThread;
import cn.miritix.app.pimsky.contacts.biz.service.BackgroundService;
import cn.miritix.app.pimsky.contacts.view.activity.BaseActivity;
import cn.miritix.app.pimsky.contacts.view.activity.CallLogListActivity;
import cn.miritix.app.pimsky.contacts.view.activity.ContactsActivity;
import cn.miritix.app.pimsky.contacts.view.activity.MainActivity;
import cn.miritix.app.pimsky.contacts.view.controller.notification.InterceptSwitch;
import cn.miritix.component.PromptDialog;
import cn.miritix.utility.Tools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Action controller
 * 
 */
public class TaskMgr {

	private AppData appData;
	private AppConfig config;
	private MainActivity mMainAct;
	public ArrayList<Contacter> mTmpContacts;
	/**
	 * Start index in appData.mContacts for the next fillBuffer call. It advances by 200 per call
	 * however many items were copied, and cases 0 and 3 set it back to 0.
	 */
	private int mTmpOffset = 0;
	/**
	 * Tab tag to activity cache; getActivity adds only non-null lookups and removes nothing.
	 */
	public HashMap<String, Activity> mActivitys = new HashMap<String, Activity>();
	public int mRefreshTimes = 0;

	public TaskMgr(MainActivity main) {
		mMainAct = main;
		config = AppConfig.getInstance();
		appData = AppData.getInstance();
	}

	/*
	 * get a activity by TAB_NAME string format xx_xx_xx
	 */
	public Activity getActivity(String tag) {
		Activity act = null;
		// A cache hit is returned directly; on a miss MainActivity is asked and only a non-null
		// answer is cached, so a tab not yet created is asked for again next time.
		Activity tmpact = mActivitys.get(tag);
		if (tmpact == null) {
			tmpact = mMainAct.getActivity(tag);
			if (tmpact != null) {
				mActivitys.put(tag, tmpact);
				act = tmpact;
			} else {
				act = null;
			}
		} else {
			act = tmpact;
		}
		return act;
	}

	/* fill the appData mContatcs into buffer mTmpContacts */
	private void fillBuffer(int tmpsize) {
		// tmpsize is an end index (exclusive), not a count: with offset 0 and tmpsize 200, items
		// 0..199 are copied and the offset becomes 200; a next tmpsize of 350 copies 200..349.
		// mTmpContacts must already exist, which case 0 arranges.
		for (int i = mTmpOffset; i < tmpsize; ++i) {
			mTmpContacts.add(appData.mContacts.get(i));
		}
		mTmpOffset += 200;
	}

	public Handler mHander = new Handler() {

		public void handleMessage(Message msg) {
			// Dispatch on msg.what; arg1 and obj carry per-code data such as counts, result codes
			// or text.
			switch (msg.what) {
			case 0:
				ContactsActivity ca = (ContactsActivity) getActivity(MainActivity.TAB_ALL_STR);
				if (ca != null) {
					ca.setContactCount(msg.arg1);
				}
				// Case 0 opens a chunked load: arg1 is the contact count shown, and a fresh buffer
				// with offset 0 is prepared for the case 1 messages that follow.
				mTmpContacts = new ArrayList<Contacter>();
				mTmpOffset = 0;
				break;
			case 1:
				int tmpsize = msg.arg1;
				// The whole buffer accumulated so far is handed to the list each time, not just
				// the new slice.
				fillBuffer(tmpsize);
				ca = (ContactsActivity) getActivity(MainActivity.TAB_ALL_STR);
				if (ca != null) {
					/*
					 * update the UI without clearing original data, which will
					 * insert new data into the original
					 */
					ca.updateContactsList(mTmpContacts);
				}
				break;

			case 3:
				appData.fillContactPinYin();
				ca = (ContactsActivity) getActivity(MainActivity.TAB_ALL_STR);
				// If the chunks did not cover the whole list, the full appData.mContacts is shown;
				// if they did, only the count is refreshed. The buffer is then emptied, so
				// getContactByDisplayname finds nothing after a completed load.
				if (mTmpContacts != null) {
					if (mTmpContacts.size() != appData.mContacts.size()
							&& ca != null) {
						ca.updateContactsList(appData.mContacts);
						ca.setContactCount();
					} else if (mTmpContacts.size() == appData.mContacts.size()
							&& ca != null) {
						ca.setContactCount();
					}

					if (mTmpContacts.size() > 0) {
						mTmpContacts.clear();
						mTmpOffset = 0;
					}
				} else if (ca != null) {
					/* here comes the first load contacts showing on the UI */
					ca.updateContactsList(appData.mContacts);
					ca.setContactCount();
				}
				if (config.mIsFirstLoad) {
					FirstLoadThread flt = new FirstLoadThread(mMainAct,
							mHander);
					flt.start();
				}
				// The loading flag is cleared here, after the list is in place and before the
				// service starts.
				appData.isLoading = false;

				// start the background service
				Intent serviceintent = new Intent(mMainAct,
						BackgroundService.class);
				mMainAct.startService(serviceintent);
				/*
				 * notify to update the count of contacts of groups immediately
				 * after load the contacts completely
				 */
				Intent updateCategoryIntent = new Intent(
						"cn.miritix.app.pimsky.contacts.update_category_contact_count");
				mMainAct.sendBroadcast(updateCategoryIntent);
				break;
			case 4:
				ca = (ContactsActivity) getActivity(MainActivity.TAB_ALL_STR);
				if (ca != null) {
					{
						ca.refreshAdapter();
						int size = appData.mContacts.size();
						// Resorting is skipped when the list is empty.
						if (size != 0) {
							/*
							 * resorting the contacts after editing a contact
							 */
							ca.reSortElements();
						}
					}
				}
				break;
			case 5:
				// Default mode is restored before sorting, the order reSortElements requires.
				changeToDefaultMode(mMainAct.mTabHost.getCurrentTab());
				reSortElements();
				Tools.showToastMsg(mMainAct,
						mMainAct.getString(R.string.favorite_success));
				break;
			case 8:
				// arg1 1 reports the first load and clears mIsFirstLoad, so a later case 3 starts
				// no further FirstLoadThread; arg1 2 reports an update; other values show nothing.
				if (msg.arg1 == 1) {
					Tools.showToastMsg(mMainAct, mMainAct
							.getString(R.string.first_load_data_success));
					config.mIsFirstLoad = false;
				} else if (msg.arg1 == 2){
					Tools.showToastMsg(mMainAct,
							mMainAct.getString(R.string.update_success));
				}
				break;
		
			case 10:
				ca = (ContactsActivity)getActivity(MainActivity.TAB_ALL_STR);
				if(ca != null){
					ca.setCurPageMode(1);
				}
				Tools.showToastMsg(mMainAct, mMainAct.getString(R.string.click_select_contact));
				// msg.obj must be non-null here. The number is stored, then the all-contacts tab
				// is shown in page mode 1 so the user can pick a contact for it.
				appData.mUpdateNumber = (msg.obj.toString());
				mMainAct.mTabHost.setCurrentTab(MainActivity.TAB_ALL);
				break;
			case 110:
				if (msg.obj != null) {
					String string = msg.obj.toString();
					Tools.showToastMsg(mMainAct, string);
				}
				break;
			/* note alert dialog */
			case 13:
				final PromptDialog progress_dialog = new PromptDialog(mMainAct);
				progress_dialog.setTitle(mMainAct
						.getString(R.string.app_prompt));
				progress_dialog
						.setMessage(mMainAct.getString(R.string.prompt_restart));
				progress_dialog.setSureListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						progress_dialog.cancel();
						Tools.exitApp();
					}
				});
				progress_dialog.show();
				break;
			/* show first load data note */
			case 14:
				final PromptDialog dialog = new PromptDialog(mMainAct);
				dialog.setTitle(mMainAct.getString(R.string.app_prompt));
				dialog.setMessage("请重启程序,刷新联系人数据!");
				dialog.setSureListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						Tools.exitApp();
					}
				});
				dialog.show();
				break;
			/* upload contacts */
			case 15:
				if (msg.obj != null) {
					String string = msg.obj.toString();
					Tools.showToastMsg(mMainAct, string);

					// arg1 0 stores the current time under this key; -1 and -2 drop the logged-in
					// user, as cases -1 and -2 do. A message built by sendMessage carries arg1 0,
					// so it would store the time.
					if (msg.arg1 == 0) {
						/* update upload time */
						config.writeBackupLong(mMainAct,
								"upload_contacts_times",
								System.currentTimeMillis());
					} else if ((msg.arg1 == -1) || (msg.arg1 == -2)) {
						appData.user = null;
					}
				}
				break;
			/* upload mms */
			case 16:
				if (msg.obj != null) {
					String string = msg.obj.toString();
					Tools.showToastMsg(mMainAct, string);

					if (msg.arg1 == 0) {
						/* update upload time */
						config.writeBackupLong(mMainAct,
								"upload_mms_times",
								System.currentTimeMillis());
					} else if ((msg.arg1 == -1) || (msg.arg1 == -2)) {
						appData.user = null;
					}
				}
				break;
			/* upload calllogs */
			case 17:
				if (msg.obj != null) {
					String string = msg.obj.toString();
					Tools.showToastMsg(mMainAct, string);

					if (msg.arg1 == 0) {
						/* update upload time */
						config.writeBackupLong(mMainAct,
								"upload_calllogs_times",
								System.currentTimeMillis());
					} else if ((msg.arg1 == -1) || (msg.arg1 == -2)) {
						appData.user = null;
					}
				}
				break;
			case 18:
				Tools.showToastMsg(mMainAct, "联系人排序成功!");
				break;
			case -2:
				appData.user = null;
				Tools.showToastMsg(mMainAct, "不存在用户");
				break;
			case -1:
				appData.user = null;
				Tools.showToastMsg(mMainAct, "登录过期,请重新登录!");
				break;
			case -3:
				Tools.showToastMsg(mMainAct, "服务端无内容");
				break;
			case -4:
				Tools.showToastMsg(mMainAct, "用户名为空");
				break;
			case -100:
				Tools.showToastMsg(mMainAct, "客户端出现错误!");
				break;
			case -9:
				Tools.showToastMsg(mMainAct, "服务端错误,请稍候重试!");
				break;
			case 12:
				Tools.showToastMsg(mMainAct,
						mMainAct.getString(R.string.common_data_is_new));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only what and obj are set; arg1 stays 0, so codes that read arg1 (0, 1, 8, 15, 16, 17) need
	 * a message built elsewhere to carry other values.
	 */
	public void sendMessage(int style, Object obj) {
		Message msg = new Message();
		msg.what = style;
		if (obj != null) {
			msg.obj = obj;
		}
		mHander.sendMessage(msg);
	}

	/* resorting the contacts needing to call resetDefaultElements first */
	public void reSortElements() {
		ContactsActivity ca = (ContactsActivity) getActivity(MainActivity.TAB_ALL_STR);
		if (ca != null) {
			ca.reSortElements();
		}
	}

	/*
	 * updating adapter 
	 */
	public void updateAdapter() {
		ContactsActivity ca = (ContactsActivity) getActivity(MainActivity.TAB_ALL_STR);
		if (ca != null) {
			ca.refreshAdapter();
		}
	}

	/**
	 * update selected list contacts count
	 * 
	 * @param tabindex
	 *            tab name
	 */
	public void updateSelectedPeopleCount(String tabindex) {
		BaseActivity ca = (BaseActivity) getActivity(tabindex);
		if (ca != null) {
			ca.updateSelectPeopleCount();
		}
	}

	/**
	 * notify dataset change 
	 * 
	 * @param tabindex
	 *            tab nme
	 */
	public void notifyAdapterDataSet(String tabindex) {
		BaseActivity ca = (BaseActivity) getActivity(tabindex);
		if (ca != null) {
			ca.notifyDataSet();
		}
	}

	/* change to selecting */
	public void changeToSelectMode(int index, ArrayList<Contacter> c) {
		switch (index) {
		// Only tab index 2 enters select mode; any other index does nothing.
		case 2:
			ContactsActivity ca = (ContactsActivity) getActivity(MainActivity.TAB_ALL_STR);
			if (ca != null) {
				ca.initSelectElements(c);
			}
			break;
		default:
			break;
		}
	}

	/* recovery default mode */
	public void changeToDefaultMode(int index) {
		switch (index) {
		// Only the all-contacts tab has a default mode to restore; other tabs are ignored.
		case MainActivity.TAB_ALL:
			ContactsActivity ca = (ContactsActivity) getActivity(MainActivity.TAB_ALL_STR);
			if (ca != null) {
				ca.resetDefaultElements();
			}
			break;
		default:
			break;
		}

	}

	public Contacter getContactByDisplayname(String name) {
		if (!TextUtils.isEmpty(name) && mTmpContacts != null) {
			// This searches only the chunk buffer, not appData.mContacts; before case 0 has run the
			// buffer is null and nothing is found. The first match by display name wins.
			for (Contacter ce : mTmpContacts) {
				if (name.equals(ce.mDisplayName)) {
					return ce;
				}
			}
		}
		return null;
	}

	/* get current tab index */
	public int getCurTabIndex() {
		return mMainAct.mTabHost.getCurrentTab();
	}

	public void updateListWidth() {
		ContactsActivity ca = (ContactsActivity) getActivity(MainActivity.TAB_ALL_STR);
		if (ca != null) {
			ca.updateListviewWidth();
		}
	}
	
	/* change to the page for record */
	public int changeRecordView(){
		// Returns -1 when the call-log tab has not been created, otherwise whatever that
		// activity's changeView returns.
		CallLogListActivity clla = (CallLogListActivity) getActivity(MainActivity.TAB_RECORD_STR);
		if(clla != null ){
			return clla.changeView();
		}else{
			return -1;
		}
	}
	
	/* set display of the page */
	public void changeRecordView(int model){
		CallLogListActivity clla = (CallLogListActivity) getActivity(MainActivity.TAB_RECORD_STR);
		if(clla != null ){
			clla.changeView(model);
			// Mode 2 refreshes the intercept view; mode 1 resets the seen flag, redraws the call
			// log and reshows the intercept notification; any other mode only switches the view.
			if(model == 2){
				clla.updateInterceptView();
			}else if (model == 1){
				/*when change to calllog mode, reset the isSeen flag and update the view*/
				InterceptController.setIsSeen(mMainAct);
				clla.updateCalllogView();
				InterceptSwitch.getInstance(mMainAct).showNotification();
			}
		}
	}
	
	/*call back when contacts changed*/
	public void resortAllContactsTab(){
		ContactsActivity ca = (ContactsActivity) getActivity(MainActivity.TAB_ALL_STR);
		if (ca != null) {
			ca.reSortElements();
		}
	}

	/* begin sync contacts */
	public void reloadContacts() {
		// Without a tab host the mode reset is skipped, but sorting still runs.
		if (mMainAct.mTabHost != null) {
			changeToDefaultMode(mMainAct.mTabHost.getCurrentTab());
		}
		reSortElements();
	}
	
}
