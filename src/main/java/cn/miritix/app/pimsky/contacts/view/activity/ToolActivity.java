/*
 * Tool menu screen that starts background refreshes of contact data and a batch city update, then
 * shows their results when the workers report back. The click listener sends each row to its own
 * method. Each long job is guarded by a boolean flag that is set when it starts and cleared in
 * mHandler when the worker posts its completion code. The workers (FirstLoadThread, a pooled
 * Runnable, BatchCityNotif) all receive mHandler, so the follow-up UI work runs in handleMessage
 * on the main thread. Contact refreshes show a progress dialog that the handler dismisses on code
 * 4 or 5.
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

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.FirstLoadThread;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BatchCityNotif;
import cn.miritix.component.ExitApplication;
import cn.miritix.component.PromptDialog;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具菜单Activity
 */
public class ToolActivity extends Activity {
	/**
	 * Shared singleton. Its isLoading and mIsSorting flags block refreshes, and its mContacts list
	 * feeds the re-sort check and the city update.
	 */
	private AppData       appData;
	private ProgressDialog mProgresDlg;	 //进度条
	/**
	 * Set once the common-contacts dialog is confirmed; cleared when message 8 or 12 arrives.
	 */
	private boolean        mIsRefreshCommon;
	/**
	 * Set when BatchCityNotif starts; cleared by message 4 or 5.
	 */
	private boolean        mIsUpdateCity;
	/**
	 * Locks quick and full refresh together; while it is true, further taps on either row are
	 * ignored without a prompt.
	 */
	private boolean        mIsRefressContacts;
	/**
	 * The quick refresh row passes false and the full refresh row passes true, which picks the
	 * dialog title and the completion code.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			switch(id) {
				case R.id.refresh_common_data :
					refreshCommonData();
					break;
				case R.id.refresh_contact_data :
					refreshContactsData(false);
					break;
				case R.id.refresh_all_contact_data :
					refreshContactsData(true);
					break;
				case R.id.auto_set_level :
					toAutoSetLevel();
					break;
				case R.id.auto_set_city :
					toAutoCity();
					break;
				default :
					break;
			}
		}
	};
	//消息处理
	private Handler mHandler = new Handler() {
		//这里，处理其它线程传来的消息
		@Override
		public void handleMessage(Message msg) {
			// The handler is built with no Looper, so it binds to the thread that constructs the
			// activity (the main thread); that is why these branches may touch views.
			ContactsActivity contactsAct;
			switch(msg.what) {
				case 8 : //常用联系人刷新完成
					Tools.showToastMsg(ToolActivity.this,  "\u5e38\u7528\u8054\u7cfb\u4eba\u66f4\u65b0\u6210\u529f!");
					mIsRefreshCommon=false;
					break;
				case 12 :
					mIsRefreshCommon=false;
					Tools.showToastMsg(ToolActivity.this, "\u8054\u7cfb\u4eba\u6570\u636e\u5df2\u66f4\u65b0!");
					break;
				case 18 : //排序完成
					Tools.showToastMsg(ToolActivity.this,  "\u6392\u5e8f\u6210\u529f!");
					break;
				// All of this case, including closing the dialog and clearing the locks, runs only
				// when MainActivity.mMgr is non-null. The re-sort is skipped when mContacts is
				// empty.
				case 4 : {// 刷新全部或更新城市完成后，到指定Activity中更新数据
					if (MainActivity.mMgr != null) {
						//更新联系人显示
						contactsAct = (ContactsActivity) MainActivity.mMgr.getActivity(MainActivity.TAB_ALL_STR);
						if(contactsAct != null) {
							MainActivity.mMgr.reloadContacts();
							contactsAct.refreshAdapter();
							int size = appData.mContacts.size();
							if (size != 0) {
							    contactsAct.reSortElements();
							}
						}
						cancelPrgressDlg();
						mIsUpdateCity = false; //解锁
						mIsRefressContacts = false; //解锁
						Tools.showToastMsg(ToolActivity.this, getString(R.string.favorite_success));
					}
				}
				break;					
				// Unlike case 4, this case closes the dialog and clears the locks whether or not
				// mMgr exists.
				case 5 : //在快速刷新完成时解锁
					cancelPrgressDlg();
					if (MainActivity.mMgr != null) {
						MainActivity.mMgr.reloadContacts();
					}
					mIsUpdateCity = false; //解锁
					mIsRefressContacts = false; //解锁
					Tools.showToastMsg(ToolActivity.this, getString(R.string.favorite_success));
					break;
				default :
					break;
		    }
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sys_tool);
		
		appData = AppData.getInstance();
		initView();
		// Registered with ExitApplication here and removed in onDestroy, so the two must stay
		// paired.
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mIsRefreshCommon = false;
		mIsUpdateCity = false;
		mIsRefressContacts = false;
		View layout = findViewById(R.id.refresh_common_data);
		layout.setOnClickListener(mClickListener);
		
		layout = findViewById(R.id.refresh_contact_data);
		layout.setOnClickListener(mClickListener);
		
		layout = findViewById(R.id.refresh_all_contact_data);
	    layout.setOnClickListener(mClickListener);
	    
		layout = findViewById(R.id.auto_set_level);
		layout.setOnClickListener(mClickListener);
		
		layout = findViewById(R.id.auto_set_city);
		layout.setOnClickListener(mClickListener);
	}
	
	/**
	 * 刷新常用联系人
	 */
	private void refreshCommonData() {
		// The activity's own in-progress flag is checked first, then the global loading flag.
		if (mIsRefreshCommon) { //正在刷新
			Tools.showToastMsg(this, getString(R.string.loading_common_contacts));
		}
		else if (appData.isLoading) { //数据正在装载
			Tools.showToastMsg(this, getString(R.string.prompt1));
		}
		else {
			showRefreshCommonContactsDlg();
		}
	}
	
	/**
	 * 刷新常用联系人对话框
	 */
	private void showRefreshCommonContactsDlg() {
		 final PromptDialog dialog = new PromptDialog(this);
		 String content = getString(R.string.is_refresh_contacts);
		 // -1 means no earlier update is recorded. Otherwise the millisecond value is formatted as
		 // yyyy-MM-dd HH:mm and appended to the message.
		 long lastUpdateTimes = AppConfig.getInstance().getUpdateCommonTimes(this);
		 if (lastUpdateTimes != -1) {
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			 content += "\n\u4e0a\u6b21\u66f4\u65b0\u7684\u65f6\u95f4\u4e3a:\n" + sdf.format(new Date(lastUpdateTimes));
		 }
		 dialog.setMessage(content);
		 dialog.setTitle(getString(R.string.app_prompt));
		 dialog.show();
		 dialog.setSureListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 FirstLoadThread notification = new FirstLoadThread(ToolActivity.this, mHandler);
				 // Set before start() so the new thread reads the value.
				 notification.mIsFirstLoad = false;
				 notification.start();
				 // Set on the main thread right after the thread starts; cleared only by message 8
				 // or 12.
				 mIsRefreshCommon = true;
				 dialog.cancel();
			 }
		 });
	}
	
	/**
	 * 刷新联系人数据
	 * @param isRefreshAll 有无刷新全部参数
	 */
	private void refreshContactsData(final Boolean isRefreshAll) {
		String title; //标题
		if (isRefreshAll.equals(false)) { //如果快速刷新
			title = "\u5feb\u901f\u5237\u65b0\u6570\u636e";
		}
		else {
			title = "\u5237\u65b0\u5168\u90e8\u6570\u636e";
		}
		
		// Loading and sorting both show the same prompt and start nothing.
		if (appData.isLoading) {
			Tools.showToastMsg(this, getString(R.string.prompt1));
		}
		else if (appData.mIsSorting) {
			Tools.showToastMsg(this, getString(R.string.prompt1));
		}
		else if (mIsRefressContacts) { //未解锁前不允许操作
		}
		else {
			mProgresDlg = ProgressDialog.show(this, title, 
					getString(R.string.calllog_refreshing));
			// The user can dismiss the dialog, but mIsRefressContacts stays true until message 4
			// or 5 arrives.
			mProgresDlg.setCancelable(true);
			mIsRefressContacts = true; //锁定快速刷新与刷新全部
			ThreadPoolMgr.getInstance().execute(new Runnable() {
				public void run() {
					// Runs on a pool thread and may post its own messages to mHandler. Afterwards,
					// code 5 (quick) or code 4 (full) is sent so the handler unlocks.
					PimskyController.fillContactsList(ToolActivity.this, mHandler);
					Message msg;
					if (isRefreshAll.equals(false)) {
						msg  = mHandler.obtainMessage(5); //发送消息
					}
					else {
						msg  = mHandler.obtainMessage(4); //发送消息
					}
					msg.sendToTarget();
				}
			});
		}
	}
	
	/**
	 * 转入设置联系人级别界面
	 */
	private void toAutoSetLevel() {
   	 	 // Opens LevelActivity with the action set_all_contact_level; no flag is set and no result
   	 	 // is awaited.
   	 	 Intent levelInten = new Intent(this, LevelActivity.class);
   	 	 levelInten.setAction("set_all_contact_level");
	   	 startActivity(levelInten);
	}
	
	/**
	 * 自动更新城市
	 */
	private void toAutoCity() {
		if (mIsUpdateCity) { //正在更新时不允许操作
			Tools.showToastMsg(this, "\u6b63\u5728\u81ea\u52a8\u66f4\u65b0\u8054\u7cfb\u4eba\u6240\u5728\u57ce\u5e02!");
		}
		else {
			final PromptDialog dialog = new PromptDialog(this);
			StringBuffer sb = new StringBuffer();
			sb.append(getString(R.string.update_workcity));
			String contacts = PimskyController.getContactsStr(appData.mContacts, 5, "\n");
			// If getContactsStr returns null, no dialog appears and the city update cannot start.
			if (contacts != null) {
				sb.append(contacts);
				dialog.setMessage(sb.toString());
				dialog.setTitle(getString(R.string.batch_city));
				dialog.show();
				dialog.setSureListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Receives the whole mContacts list, its size and mHandler; mIsUpdateCity
						// is raised right after start.
						BatchCityNotif notification = new BatchCityNotif(ToolActivity.this, 
								appData.mContacts.size(), appData.mContacts, mHandler);
						notification.start();
						mIsUpdateCity = true;
						dialog.cancel();
					}
				});
			}
		}
	}
	
	/**
	 * 取消进度条
	 */
	private void cancelPrgressDlg() {
		 // The null and showing checks let the handler call this even when no refresh dialog was
		 // ever created, such as after a city update.
		 if (mProgresDlg != null && mProgresDlg.isShowing()) {
			 mProgresDlg.cancel();
		 }
	}
}
