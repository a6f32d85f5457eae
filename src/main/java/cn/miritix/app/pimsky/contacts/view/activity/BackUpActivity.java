/*
 * Runs a three-tab screen that backs up, restores and deletes contacts, SMS, call logs, app
 * configuration and a category file, both as sdcard files and on a server for the logged-in user.
 * A row tap stores its view id in selectID. A shared selector then routes to backupInfo,
 * recoverInfo or deleteInfo, which confirm with a PromptDialog and start a notif worker or a
 * thread. Results come back through mHandler, which toasts, refreshes rows, chains category steps
 * and clears busy flags on the AppData singleton. Backup times and counts are cached under
 * AppConfig keys, where -1 means unknown and forces a file or server lookup.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CallLogBean;
import cn.miritix.app.pimsky.contacts.biz.bo.SMSBean;
import cn.miritix.app.pimsky.contacts.common.LoginDlg;
import cn.miritix.app.pimsky.contacts.view.controller.BackupController;
import cn.miritix.app.pimsky.contacts.view.controller.UserController;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BackupAll;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BackupCallLogsNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BackupCategoryNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BackupConfigNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BackupContactsNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BackupSMSNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.RecoverAll;
import cn.miritix.app.pimsky.contacts.view.controller.notification.RecoverCallLogsNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.RecoverCategoryNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.RecoverConfigNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.RecoverContactsNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.RecoverSMSNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.RemoveAll;
import cn.miritix.component.ExitApplication;
import cn.miritix.component.PromptDialog;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * As a TabActivity it owns the tab host filled in initTabItem. The update receiver lives from
 * onCreate to onDestroy, and the wake lock created in onCreate is held only between onResume and
 * onPause.
 */
public class BackUpActivity extends TabActivity {

	/**
	 * What-codes that mHandler switches on. They must stay distinct from one another and from the
	 * literal codes the handler also uses (-1001, -1, 1, 2, 3, 4, 13, 110), since a repeated case
	 * label will not compile.
	 */
	public static final int BACKUP_ALL_RESULT = 25;// 一键备份结果
	public static final int RECOVER_ALL_RESULT = 26;// 一键恢复结果
	public static final int REMOVE_ALL_RESULT = 27;// 一键删除结果
	public static final int BACKUP_CONTACTS_RESULT = 20;//备份通讯录结果
	public static final int BACKUP_CATEGORY_RESULT =28;
	public static final int BACKUP_MMS_RESULT = 21;//备份短信结果
	public static final int BACKUP_CALLOGS_RESULT = 22;//备份通话记录结果
	public static final int BACKUP_CONFIG_RESULT = 24;//备份配置结果
	
	/**
	 * mHandler's cases for these set a local row title from msg.arg2 and its info line from
	 * msg.obj, and skip the update when the view or the object is null.
	 */
	private final int UPDATE_BACKUP_CONTACTS_INFO = 10;
	private final int UPDATE_BACKUP_MMS_INFO = 11;
	private final int UPDATE_BACKUP_CALLLOGS_INFO = 12;
			
	/**
	 * For upload results, mHandler treats arg1 >= 0 as success and refreshes both the network and
	 * the local row, while arg1 -1 or -2 logs the user out locally.
	 */
	public static final int UPLOAD_CONTACTS_RESULT = 30;//上传通讯录结果
	public static final int UPLOAD_MMS_RESULT = 31;//上传短信结果
	public static final int UPLOAD_CALLLOGS_RESULT = 32;//上传通话记录结果
	public static final int UPLOAD_CATEGORY_RESULT =33;
	public static final int UPLOAD_CONFIG_RESULT = 34;//上传配置结果
	
	/**
	 * Posted by the setUploadInfo workers after a server lookup. msg.arg2 carries the item count
	 * and stays 0 when the server had no usable data, because obtainMessage hands out a message
	 * with zeroed args.
	 */
	public static final int GET_CONTACT_INFO_RESULT = 40;//获取上传通信录信息
	public static final int GET_MMS_INFO_RESULT = 41;//获取上传短信信息
	public static final int GET_CALLLOGS_INFO_RESULT = 42;//获取上传通话记录信息
	public static final int GET_CONFIG_INFO_RESULT = 44;//获取上传配置信息
	
	public static final int RECOVER_APPCONFIG = 51;//恢复配置结果
	public static final int RECOVER_CONTACTS_RESULT = 60;//恢复通讯录结果
	
	/**
	 * SETTING_NETWORK_REQUEST and REGISTER_REQUEST are read back in onActivityResult and are also
	 * handed to LoginDlg through setRequestCode.
	 */
	public static final int REQUEST_BACKUP_MANAGER = 3;//备份恢复设置
	public static final int SETTING_NETWORK_REQUEST = 2;
	public static final int REGISTER_REQUEST = 1;
	
	/**
	 * Passed to UserController.deleteUserData along with the data-type code. mHandler's cases for
	 * them cancel the progress dialog, drop the user on arg1 -1, -2 or -3, and broadcast
	 * intentFilterString on success.
	 */
	private final int DELETE_CONTACTS_RESULT = 52;
	private final int DELETE_CALLLOGS_RESULT = 53;
	private final int DELETE_MMS_RESULT = 54;
	private final int DELETE_CONFIG_RESULT =55;
	/**
	 * Set to true by the DELETE_* handler cases once a server delete reports arg1 >= 0.
	 */
	private boolean isDeleteBackupInfo=false;
	
	private final int DELETED_CONTACTS_RESULT = 56;
	private final int DELETED_CALLLOGS_RESULT = 57;
	private final int DELETED_MMS_RESULT = 58;
	private final int DELETED_CONFIG_RESULT =59;
	
	public final int RECOVER_MASTERINFO =50;
	
	/**
	 * View id of the row the user last tapped. It is kept apart from selectID so that, after a
	 * login prompted by that tap, dealWithNetworld can reopen the operation menu for the same row.
	 */
	public int userOptionID =-1;// 当前用户想对网络数据的操作
	/**
	 * One shared progress dialog reference. Each download, delete or logout replaces it, and
	 * cancelProgress closes whichever dialog was stored last.
	 */
	ProgressDialog progressDialog = null;
	AppConfig config;
	AppData appData;
	 
	/**
	 * The running one-key jobs. updateBackupAll and updateRecoverAll clear their isBusy flag after
	 * each step result, and the matching *_ALL_RESULT message sets the field back to null.
	 */
	BackupAll mBackupAll;
	RecoverAll mRecoverAll;
	RemoveAll mRemoveAll;
	
	/**
	 * Title and info views for the local tab rows. A title shows a count in parentheses when one
	 * is known, and an info line shows the backup time or a status text.
	 */
	TextView txtContactsTitle;
	TextView txtCalllogsTitle;
	TextView txtMmsTitle;
	TextView txtContactsInfo;
	TextView txtCalllogsInfo;
	TextView txtMmsInfo;
	TextView txtAppConfigInfo;
	
	/**
	 * Network tab counterparts. setUploadInfo fills them from cached AppConfig values or from a
	 * server lookup.
	 */
	TextView txtContactNetTitle;
	TextView txtCalllogNetTitle;
	TextView txtMmsNetTitle;
	TextView txtContactsNetInfo;
	TextView txtCalllogsNetInfo;
	TextView txtMmsNetInfo;
	TextView txtAppConfigNetInfo;
	TextView txtCategoryTitle;
	TextView txtCategoryNetInfo;
	TextView txtCategoryInfo;
	/**
	 * Labels for the single selector used by every row. mClickListener and dealWithNetworld
	 * rewrite entries in place before showing it, so the labels reflect the last opener. Index 0,
	 * 1 and 2 map to backup, recover and delete in mBackupDealListener.
	 */
	private String backup_operate[]= {"备份","恢复","删除"};
	/**
	 * View id of the selected row, or -1 when there is none. deleteInfo and the delete dialogs
	 * read it directly. A confirmed server delete resets it to -1, after which mBackupDealListener
	 * ignores menu picks until another row is tapped.
	 */
	private int selectID =-1;
	/**
	 * config and appData must be set before initView, which reads cached counts and cached lists
	 * from them. The tab listener is attached after the tabs exist, and the receiver is registered
	 * for the activity's lifetime. The wake lock is only created here and is acquired in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.backup_recover_layout);
		config = AppConfig.getInstance();
		appData = AppData.getInstance();
		initTabItem();
		initView();
		checkIsLogin();
		getTabHost().setOnTabChangedListener(onTabChangeListener);// 设置监听
		this.registerReceiver();
		ExitApplication.getInstance().addActivity(this);
		PowerManager mpow=(PowerManager) getSystemService(Context.POWER_SERVICE);
		// Wake lock at level 1 with a tag. onResume calls isHeld on this object, so it must exist
		// by the first resume, and onCreate always runs before that.
		myWakeLock=mpow.newWakeLock(1, "DoNotDimScreen");
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy. unRegisterReceiver swallows the exception thrown
		// when the receiver is not registered.
		this.unRegisterReceiver();
		super.onDestroy();
		
	}
	/**
	 * 初始化tab
	 */
	private void initTabItem() {

		// The three tabs share the tab_indicator layout, each with its own icon and label. The tag
		// strings double as tab ids, and onTabChangeListener compares against the network tag
		// literally, so renaming that tag disables the network check.
		LayoutInflater mInflater = getLayoutInflater();

		TabHost mTabHost = getTabHost();
		// 实例化一个TabSpec,设置tab的名称和视图
		RelativeLayout tabLocal = (RelativeLayout) mInflater.inflate(
				R.layout.tab_indicator, null);
		TextView title = (TextView) tabLocal.findViewById(android.R.id.title);
		ImageView icon = (ImageView) tabLocal.findViewById(R.id.tab_icon);
		icon.setBackgroundResource(R.drawable.ic_menu_local);
		title.setText("本地");

		RelativeLayout tabNetworld = (RelativeLayout) mInflater.inflate(
				R.layout.tab_indicator, null);
		TextView networldTitle = (TextView) tabNetworld.findViewById(android.R.id.title);
		ImageView networldIcon = (ImageView) tabNetworld.findViewById(R.id.tab_icon);
		networldIcon.setBackgroundResource(R.drawable.tab_networld);
		networldTitle.setText("网络");

		RelativeLayout tabSetting = (RelativeLayout) mInflater.inflate(
				R.layout.tab_indicator, null);
		TextView settingTitle = (TextView) tabSetting.findViewById(android.R.id.title);
		ImageView settingIcon = (ImageView) tabSetting.findViewById(R.id.tab_icon);
		settingIcon.setBackgroundResource(R.drawable.tab_backup_setting);
		settingTitle.setText("设置");

		TabHost.TabSpec localSpec = mTabHost.newTabSpec("本地");
		localSpec.setIndicator(tabLocal);
		localSpec.setContent(R.id.tab_local);
		mTabHost.addTab(localSpec);

		TabHost.TabSpec netSpec = mTabHost.newTabSpec("网络");
		netSpec.setIndicator(tabNetworld);
		netSpec.setContent(R.id.tab_netword);
		mTabHost.addTab(netSpec);

		TabHost.TabSpec settingSpec = mTabHost.newTabSpec("设置");
		settingSpec.setIndicator(tabSetting);
		// The settings tab hosts BackupSettingActivity as embedded content instead of a view from
		// this layout.
		final Intent intent = new Intent(this, BackupSettingActivity.class);
		settingSpec.setContent(intent);
		mTabHost.addTab(settingSpec);

	}
	
	/**
	 * 监听tab切换,当选择网络标签时先检查网络是否可以,如果网络不可以，提示跳转到网络设置界面
	 */
	private TabHost.OnTabChangeListener onTabChangeListener = new TabHost.OnTabChangeListener()
	{
		@Override
		public void onTabChanged(String tabId) {
			if("网络".equals(tabId))
			{
				// Without a network, the user is sent to the system network settings with
				// SETTING_NETWORK_REQUEST. onActivityResult rechecks and toasts if the device is
				// still offline, and the network tab stays selected either way.
				if(!Tools.checkCurrentNetwork(BackUpActivity.this))
				{
					Tools.showToastMsg(BackUpActivity.this, "请检查网络是否可用!");
					Tools.toSettingNetwork(BackUpActivity.this,SETTING_NETWORK_REQUEST,null);
				}
			}
		}
	};
	
	private DialogInterface.OnClickListener mBackupDealListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the selector index: 0 backs up, 1 recovers, 2 deletes. deleteInfo takes no
			// argument because it reads selectID itself. The -1 guard drops picks made after a
			// server delete reset selectID.
			if(selectID !=-1){
				switch(which){
				case  0:
					backupInfo(selectID);
					break;
				case 1:
					recoverInfo(selectID);
					break;
				case 2:
					deleteInfo();
					break;
				}
			}
			
		}
	};
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both ids are set before the login check, so that when login succeeds loginListener
			// can replay this tap through dealWithNetworld.
			selectID = v.getId();
			userOptionID = selectID;
			String title=null;
			// Entries 0 and 1 are reset on every tap because dealWithNetworld may have changed
			// them to upload and import labels. Entry 2 is set per case to local or network
			// deletion.
			backup_operate[0]="备份";
			backup_operate[1]="恢复";
			switch(selectID){
			case R.id.backup_contacts:
				title ="联系人";
				backup_operate[2]="从本地删除";
				break;
			case R.id.backup_message:
				title ="短信记录";
				backup_operate[2]="从本地删除";
				break;
			case R.id.backup_calllog:
				title ="通话记录";
				backup_operate[2]="从本地删除";
				break;
			case R.id.backup_app_config:
				backup_operate[2]="从本地删除";
				title ="系统配置";
				break;
			case R.id.backup_contacts_net:
				// Network rows require a user. For example, tapping backup_message_net while
				// logged out shows the login toast and dialog, then returns before any menu
				// appears and leaves userOptionID on that row for the later replay.
				if(appData.user==null){
					Tools.showToastMsg(BackUpActivity.this, "请先登录");
					showLoginDlg();
					return;
				}else{
					title ="联系人";
					backup_operate[2]="从网络删除";
				}
				break;
			case R.id.backup_message_net:
				if(appData.user==null){
					Tools.showToastMsg(BackUpActivity.this, "请先登录");
					showLoginDlg();
					return;
				}else{
					title ="短信记录";
					backup_operate[2]="从网络删除";
				}
				break;
			case R.id.backup_calllog_net:
				if(appData.user==null){
					Tools.showToastMsg(BackUpActivity.this, "请先登录");
					showLoginDlg();
					return;
				}else{
					title ="通话记录";
					backup_operate[2]="从网络删除";
				}
				break;
			case R.id.backup_app_config_net:
				if(appData.user==null){
					Tools.showToastMsg(BackUpActivity.this, "请先登录");
					showLoginDlg();
					return;	
				}else{
					backup_operate[2]="从网络删除";
					title ="系统配置";
				}
				break;
			}
			// An id outside the eight rows leaves title null, so no menu opens.
			if(title !=null){
				Tools.createDialogSelecter(BackUpActivity.this, title, mBackupDealListener,backup_operate).show();
			}
		}
	};
	
	private View.OnClickListener mBackupAllListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// While a one-key backup runs, both buttons only toast. The network button checks
			// connectivity first and login second, so an offline user is sent to network settings
			// without a login prompt.
			if(appData.isBackupAll){
				Tools.showToastMsg(BackUpActivity.this, "正在执行一键备份...");
			}else{
				int id = v.getId();
				switch(id){
				case R.id.btn_backup_all:
					showLocalOneKeyDlg();
					break;
				case R.id.btn_backup_all_net:
					if(!Tools.checkCurrentNetwork(BackUpActivity.this)){
						Tools.showToastMsg(BackUpActivity.this, "请检查网络是否可用!");
						Tools.toSettingNetwork(BackUpActivity.this,SETTING_NETWORK_REQUEST,null);
					}else{
						if(appData.user == null){
							showLoginDlg();
							Tools.showToastMsg(BackUpActivity.this, "");
						}else{
							showNetOneKeyDlg();
						}
					}
					
					break;
				}
			}
			
		}
	};
	
	/**
	 * Selector index 0, 1 and 2 starts local one-key backup, recovery or removal. Each of those
	 * asks for confirmation again before acting.
	 */
	private void showLocalOneKeyDlg(){
		String[] items = {"一键备份","一键恢复","一键删除" };
		Tools.createDialogSelecter(BackUpActivity.this, "操作", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					localBackupAll();
					break;
				case 1:
					localRecoverAll();
					break;
				case 2:
					localRemoveAll();
					break;
							
				}
			}
		}, items).show();
	}
	
	/**
	 * Same layout as the local dialog, but routed to the server variants.
	 */
	private void showNetOneKeyDlg(){
		String[] items = {"一键备份到网络","一键从网络恢复","一键从网络删除"};
		Tools.createDialogSelecter(BackUpActivity.this, "操作", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					serviceBackupall();
					break;
				case 1:
					serviceRecoverAll();
					break;
				case 2:
					serviceRemoveAll();
					break;
							
				}			
			}
		}, items).show();		
	}
	/**
	 * Asks for confirmation before starting. The job is kept in mBackupAll so that handler results
	 * can clear its busy flag. serviceBackupall differs only in its confirmation text and in
	 * passing true rather than false as the last constructor argument.
	 */
	private void localBackupAll() {
		if(appData.isBackupAll){
			Tools.showToastMsg(BackUpActivity.this,"正在执行一键备份...");
		}else{
			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage("是否执行备份联系人、短信记录、通话记录、配置信息的备份?\n"
					+ "若之前备份过,将覆盖之前的备份数据。");
			dialog.setTitle("一键备份");
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mBackupAll = new BackupAll(BackUpActivity.this, mHandler, "一键备份",false);
					mBackupAll.start();
					dialog.cancel();
				}
			});
			dialog.show();			
		}
	}

	/**
	 * Guarded by isRecoverAll and confirmed first. The job is kept in mRecoverAll, whose isBusy
	 * flag updateRecoverAll clears after each recovery step result and which RECOVER_ALL_RESULT
	 * drops.
	 */
	private void localRecoverAll() {
		if(appData.isRecoverAll){
			Tools.showToastMsg(BackUpActivity.this, "正在执行一键恢复...");
		}else{
			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage("是否一键从本地恢复备份联系人、短信记录、通话记录、配置信息?");
			dialog.setTitle("一键恢复");
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRecoverAll = new RecoverAll(BackUpActivity.this, mHandler, "一键恢复",false);
					mRecoverAll.start();
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}

	/**
	 * Runs on the UI thread without a worker. The four deletes happen in order, each toasting its
	 * own success or failure, and the contacts id also removes category.xml, so up to five toasts
	 * queue. setBackupDataInfo then rewrites the local rows.
	 */
	private void localRemoveAll() {
		if(appData.isRemoveAll){
			Tools.showToastMsg(BackUpActivity.this, "正在执行一键删除...");
		}else{
			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage("是否一键从本地删除备份联系人、短信记录、通话记录、配置信息?");
			dialog.setTitle("一键删除");
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteLocalBackupFile(R.id.backup_contacts);
					deleteLocalBackupFile(R.id.backup_message);
					deleteLocalBackupFile(R.id.backup_calllog);
					deleteLocalBackupFile(R.id.backup_app_config);
					setBackupDataInfo();
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * Server counterpart of localBackupAll. mBackupAllListener made the connectivity and login
	 * checks before this menu opened.
	 */
	private void serviceBackupall() {
		if(appData.isBackupAll){
			Tools.showToastMsg(BackUpActivity.this,"正在执行一键备份...");
		}else{
			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage("是否上传联系人、短信记录、通话记录、配置信息的备份到服务器?\n"
					+ "若之前备份过,将覆盖之前的备份数据。");
			dialog.setTitle("一键备份");
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mBackupAll = new BackupAll(BackUpActivity.this, mHandler, "一键备份",true);
					mBackupAll.start();
					dialog.cancel();
				}
			});
			dialog.show();			
		}
	}

	/**
	 * Server counterpart of localRecoverAll, started with true as the last RecoverAll argument.
	 */
	private void serviceRecoverAll() {
		if(appData.isRecoverAll){
			Tools.showToastMsg(BackUpActivity.this, "正在执行一键恢复...");
		}else{
			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage("是否从服务端下载联系人、短信记录、通话记录、配置信息的备份信息并恢复?");
			dialog.setTitle("一键恢复");
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRecoverAll = new RecoverAll(BackUpActivity.this, mHandler, "一键恢复",true);
					mRecoverAll.start();
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}

	/**
	 * The five server deletes run one after another on a pool thread, with type codes 1, 7, 2, 3
	 * and 6. Their returned messages are not posted, so no handler case runs for them. Each cached
	 * count, or the config time, is set to -1 so that the next setUploadInfo call queries the
	 * server.
	 */
	private void serviceRemoveAll() {
		if(appData.isRemoveAll){
			Tools.showToastMsg(BackUpActivity.this, "正在执行一键删除...");
		}else{
			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage("是将服务端联系人、短信记录、通话记录、配置信息的备份删除?");
			dialog.setTitle("一键删除");
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ThreadPoolMgr.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							UserController.deleteUserData(appData.user, 1,DELETE_CONTACTS_RESULT);
							config.writeBackupInt(BackUpActivity.this,"upload_contacts_count", -1);
							UserController.deleteUserData(appData.user, 7,DELETE_CONTACTS_RESULT);
							config.writeBackupInt(BackUpActivity.this,"uoload_category-count", -1);
							UserController.deleteUserData(appData.user, 2,DELETE_MMS_RESULT);
							config.writeBackupInt(BackUpActivity.this,"upload_mms_count", -1);
							UserController.deleteUserData(appData.user, 3,DELETE_CALLLOGS_RESULT);
							config.writeBackupInt(BackUpActivity.this,"upload_calllogs_count", -1);
							UserController.deleteUserData(appData.user, 6,DELETE_CONFIG_RESULT);
							config.writeBackupLong(BackUpActivity.this,"upload_backup_config_times", -1);
						}
					});
					// The network rows are reset and success is toasted at once on the UI thread,
					// before the pool task has finished or reported anything.
					txtContactsNetInfo.setText("网络文件不存在");
					txtContactNetTitle.setText("联系人");
					txtMmsNetInfo.setText("网络文件不存在");
					txtMmsNetTitle.setText("短信记录");
					txtCalllogsNetInfo.setText("网络文件不存在");
					txtCalllogNetTitle.setText("通话记录");
					txtAppConfigNetInfo.setText("网络文件不存在");
					Toast.makeText(BackUpActivity.this, "一键删除成功!", Toast.LENGTH_LONG).show();
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * Clears isBusy on the running one-key recovery, if any. It is called after each download
	 * result and recovery step.
	 */
	private void updateRecoverAll(){
		if(mRecoverAll !=null){
			mRecoverAll.isBusy=false;
		}
	}
	
	/**
	 * Clears isBusy on the running one-key backup, if any. It is called after each single-item
	 * backup or upload result.
	 */
	private void updateBackupAll()
	{
		if(this.mBackupAll !=null){
			this.mBackupAll.isBusy =false;
		}
	}
	/**
	 * Does nothing when no dialog was ever shown or the stored one is already closed, so every
	 * handler case can call it unconditionally.
	 */
	private void cancelProgress(){
		if(progressDialog !=null&&progressDialog.isShowing()){
			progressDialog.cancel();
		}
	}
	
	/**
	 * Built with the no-argument Handler constructor while the activity is created on the main
	 * thread, so it is bound to the main looper and every case below may touch views. Pool tasks
	 * and raw threads post their results here.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){			
			// Posted by getBackCount after each backup file it parses. It sets titles from the
			// cached list sizes and leaves a title alone when its list is null or empty.
			case -1001:
				if(appData.loc_contact!=null&&appData.loc_contact.size()>0){
					txtContactsTitle.setText("联系人"+" (" + appData.loc_contact.size() + ")");
				}
				if(appData.loc_sms!=null&&appData.loc_sms.size()>0){
					txtMmsTitle.setText("短信记录"+" (" + appData.loc_sms.size() + ")");
				}
				if(appData.loc_callLog!=null&&appData.loc_callLog.size()>0){
					txtCalllogsTitle.setText("通话记录"+" (" + appData.loc_callLog.size() + ")");
				}
				break;
			// Login result, handled like loginListener. Any non-null text is toasted, and arg1 ==
			// 1 refreshes the welcome banner and the network rows, then replays the last tapped
			// row.
			case 1:
				cancelProgress();
				if (msg.obj != null) {
					String result = msg.obj.toString();
					Tools.showToastMsg(BackUpActivity.this, result);
					if(msg.arg1 ==1){// 登录成功
						checkIsLogin();
						setUploadDataInfo();
						dealWithNetworld(userOptionID);
					}
				}
				break;
			// Password-change result in arg1. Success (0) and an expired or missing login (-1)
			// both clear the user locally, while the other codes only toast their reason.
			case 3:// 修改密码
				cancelProgress();
				switch (msg.arg1) {
				case 0: // 操作成功
					Tools.showToastMsg(BackUpActivity.this, "修改密码成功!");
					setUserOut();
					break;
				case -1: // 登陆过期或者不存在
					Tools.showToastMsg(BackUpActivity.this, "出错啦,请重新登录.");
					setUserOut();
					break;
				case -2:
					Tools.showToastMsg(BackUpActivity.this, "修改不成功,新旧密码相同!");
					break;
				case -3:
					Tools.showToastMsg(BackUpActivity.this, "修改不成功,旧密码错误,请重新登录.");
					break;
				case -4:
					Tools.showToastMsg(BackUpActivity.this, "出错啦,该用户名不存在.");
					break;
				case -5:
					Tools.showToastMsg(BackUpActivity.this, "出错啦,新密码为空.");
					break;
				case -9:
					Tools.showToastMsg(BackUpActivity.this, "出错啦,修改失败.");
					break;
				default:
					break;
				}
				break;
			// Posted by logout. arg1 carries the server result, but the user is cleared locally
			// whatever it is.
			case 4:// 注销
				cancelProgress();
				setUserOut();
				break;
			// Download result. arg1 is the data type, using the same codes this class passes to
			// downFile (1 contacts, 2 SMS, 3 call logs, 5 config, 7 category), and the sign of
			// arg2 selects failure or success. arg2 == 0 only cancels the dialog and clears the
			// recover-all busy flag.
			case 2:// 网络数据操作
				cancelProgress();
				updateRecoverAll();
				// On failure, arg1 -2, -1 or -10 also logs the user out. The per-type flag set by
				// the down* method is cleared so the user can retry. For contacts,
				// mRecoverNotification is cleared too, since downContactsData also checks it.
				if (msg.arg2 < 0) {
					String result = msg.obj.toString();
					if(msg.arg1==-2||msg.arg1==-1||msg.arg1==-10){// 登陆已过期或登陆不存在,或账号被停用
						setUserOut();
					}
					switch(msg.arg1){
					case 1:
						appData.mRecoverNotification=null;
						appData.isRecoverContacts = false;
						break;
					case 2:
						appData.isRecoverSMSs = false;
						break;
					case 3:
						appData.isRecoverCallLogs = false;
						break;
					case 5:
						appData.isRecoverAppConfg = false;
						break;
					case 7:
						appData.isRecovertxtCategoryinfo=false;
						break;
					}
					Tools.showToastMsg(BackUpActivity.this, result);
				} else if (msg.arg2 > 0) {
					Tools.showToastMsg(BackUpActivity.this, "下载文件成功!");
					switch (msg.arg1) {
					case 1:
						writeUploadInfo("upload_contacts_times",
								"upload_contacts_count", msg.obj.toString());
						recoverContacts(false, "upload_contacts_times",
								"upload_contacts_count", "contacts.data.tmp");
						break;
					case 2:
						writeUploadInfo("upload_mms_times", "upload_mms_count",
								msg.obj.toString());
						recoverMessages(false, "upload_mms_times",
								"upload_mms_count", "mms.data.tmp");
						break;
					case 3:
						writeUploadInfo("upload_calllogs_times",
								"upload_calllogs_count", msg.obj.toString());
						recoverCallLogs(false, "upload_calllogs_times",
								"upload_calllogs_count", "calllogs.data.tmp");
						break;
					case 5:
						writeUploadInfo("upload_backup_config_times", null,	msg.obj.toString());
						recoverAppConfig(false, "upload_backup_config_times",
								"config.xml.tmp");
						break;
					// The category file is recovered through the handler in MainActivity.mMgr, not
					// mHandler. When mMgr is null nothing starts and isRecovertxtCategoryinfo
					// stays unchanged.
					case 7:
						writeUploadInfo("upload_category_times", "uoload_category-count",	msg.obj.toString());
						
						if(MainActivity.mMgr !=null){
							RecoverCategoryNotif recoverCategory   = new RecoverCategoryNotif(BackUpActivity.this, MainActivity.mMgr.mHander,"category.xml.tmp");
							appData.isRecovertxtCategoryinfo=true;
							recoverCategory.start();
						}
					}
				}
				break;
			case -1:
				if (msg.obj != null) {
					Tools.showToastMsg(BackUpActivity.this, msg.obj.toString());
				}
				break;
			case UPDATE_BACKUP_CONTACTS_INFO:
				if(txtContactsInfo !=null && msg.obj!=null){
					txtContactsTitle.setText(getString(R.string.backup_contacts_title, msg.arg2));
					txtContactsInfo.setText(msg.obj.toString());
				}
				break;
			case UPDATE_BACKUP_MMS_INFO:
				if(txtMmsInfo !=null && msg.obj!=null){
					txtMmsTitle.setText(getString(R.string.backup_mms_title, msg.arg2));
					txtMmsInfo.setText(msg.obj.toString());
				}
				break;
		
			case UPDATE_BACKUP_CALLLOGS_INFO:
				if(txtCalllogsInfo !=null && msg.obj!=null){
					txtCalllogsTitle.setText(getString(R.string.backup_calllog_title, msg.arg2));
					txtCalllogsInfo.setText(msg.obj.toString());
				}
				break;
			// A local contacts backup is followed here by a category.xml backup, and
			// BACKUP_CATEGORY_RESULT later clears isBackupCategoryInfo. The title is rebuilt from
			// the stored count after setBackupInfo, which replaces the plain label that method
			// writes when the file is missing.
			case BACKUP_CONTACTS_RESULT:
				if(msg.obj!=null){
					Tools.showToastMsg(BackUpActivity.this, msg.obj.toString());
				}
				setBackupInfo("last_backup_time",
						"local_backup_contacs_count", "contacts.data", UPDATE_BACKUP_CONTACTS_INFO, txtContactsInfo,txtContactsTitle);
				txtContactsTitle.setText("联系人"+"  (" + config.getBackupInt(BackUpActivity.this, "local_backup_contacs_count") + ")");
				updateBackupAll();
				BackupCategoryNotif contactCatrgory = new BackupCategoryNotif(BackUpActivity.this, mHandler, "category.xml", "备份圈子配置");
				appData.isBackupCategoryInfo=true;
				contactCatrgory.start();
				break;
			case BACKUP_CATEGORY_RESULT:
				cancelProgress();
				if(msg.obj!=null){
					Tools.showToastMsg(BackUpActivity.this, msg.obj.toString());
				}
				updateBackupAll();
				appData.isBackupCategoryInfo=false;
				break;
			case BACKUP_MMS_RESULT:
				if(msg.obj!=null){
					Tools.showToastMsg(BackUpActivity.this, msg.obj.toString());
				}
				setBackupInfo("last_backup_mms_time",
						"local_backup_mms_count", "mms.data", UPDATE_BACKUP_MMS_INFO,txtMmsInfo, txtMmsTitle);
				txtMmsTitle.setText("短信记录"+"  (" + config.getBackupInt(BackUpActivity.this, "local_backup_mms_count") + ")");
				updateBackupAll();
				break;
			case BACKUP_CALLOGS_RESULT:
				if(msg.obj!=null){
					Tools.showToastMsg(BackUpActivity.this, msg.obj.toString());
				}
				setBackupInfo("last_backup_calllogs_time",
						"local_backup_calllogs_count", "calllogs.data", UPDATE_BACKUP_CALLLOGS_INFO,txtCalllogsInfo, txtCalllogsTitle);
				txtCalllogsTitle.setText("通话记录"+"  ("	+ config.getBackupInt(BackUpActivity.this, "local_backup_calllogs_count") + ")");
				updateBackupAll();
				break;
			// A plain success text is replaced with a config-specific one. Any other object,
			// including null, goes through String.valueOf, so a null result toasts the text null.
			case BACKUP_CONFIG_RESULT:
				cancelProgress();
				Tools.showToastMsg(BackUpActivity.this, "备份成功!".equals(msg.obj) ? "备份配置信息成功!" : String.valueOf(msg.obj));
				setBackupInfo("local_backup_config","config.xml", txtAppConfigInfo);
				updateBackupAll();
				appData.isBackupConfig=false;
				break;
			// Dropping the job reference stops updateBackupAll and updateRecoverAll from touching
			// a finished job.
			case BACKUP_ALL_RESULT:
				Tools.showToastMsg(BackUpActivity.this, "全部备份成功");
				mBackupAll=null;
				break;
			case RECOVER_ALL_RESULT:
				Tools.showToastMsg(BackUpActivity.this, "全部恢复成功");
				mRecoverAll=null;
				break;
			case REMOVE_ALL_RESULT:
				Tools.showToastMsg(BackUpActivity.this, "全部删除成功");
				mRemoveAll=null;
				break;
			// The arg2 count feeds the title format. When the server had no data, arg2 is 0 and
			// obj holds the no-backup text, so the title shows a zero count.
			case GET_CONTACT_INFO_RESULT:
				if(msg.obj !=null && txtContactsNetInfo !=null){
					txtContactNetTitle.setText(getString(R.string.backup_contacts_title, msg.arg2));
					txtContactsNetInfo.setText(msg.obj.toString());
				}
				break;
			case GET_MMS_INFO_RESULT:
				if(msg.obj!=null && txtMmsNetInfo !=null){
					txtMmsNetTitle.setText(getString(R.string.backup_mms_title, msg.arg2));
					txtMmsNetInfo.setText(msg.obj.toString());
				}
				break;
			case GET_CALLLOGS_INFO_RESULT:
				if(msg.obj !=null && txtCalllogsNetInfo !=null){
					txtCalllogNetTitle.setText(getString(R.string.backup_calllog_title, msg.arg2));
					txtCalllogsNetInfo.setText(msg.obj.toString());
				}
				break;
			// The config row has no count, so only its info line changes.
			case GET_CONFIG_INFO_RESULT:
				if(msg.obj !=null && txtAppConfigNetInfo !=null){
					txtAppConfigNetInfo.setText(msg.obj.toString());
				}
				break;
			// Success (arg1 >= 0) refreshes the network row through setUploadInfo and the local
			// row through setBackupInfo, and arg1 -1 or -2 clears the user. The category upload is
			// started after every contacts upload result, including a failed one.
			case UPLOAD_CONTACTS_RESULT:
				if(msg.obj!=null){
					Tools.showToastMsg(BackUpActivity.this, msg.obj.toString());
					if(msg.arg1 >= 0){
						setUploadInfo("upload_contacts_times","upload_contacts_count",GET_CONTACT_INFO_RESULT, 
								txtContactsNetInfo,txtContactNetTitle);
						setBackupInfo("last_backup_time",
								"local_backup_contacs_count", "contacts.data", UPDATE_BACKUP_CONTACTS_INFO, txtContactsInfo,txtContactsTitle);
					}else if(msg.arg1 == -1 || msg.arg1 ==-2){
						setUserOut();
					}
				}else{
					Tools.showToastMsg(BackUpActivity.this, "上传失败!");
				}
				BackupCategoryNotif backuppCategoryNotification = new BackupCategoryNotif(BackUpActivity.this, mHandler, "category.xml", "备份圈子数据");
				backuppCategoryNotification.setIsUpload(true);
				appData.isBackupCategoryInfo=true;
				backuppCategoryNotification.start();
				updateBackupAll();
				break;
			case UPLOAD_MMS_RESULT:
				if(msg.obj!=null){
					Tools.showToastMsg(BackUpActivity.this, msg.obj.toString());
					if(msg.arg1>=0){
						setUploadInfo("upload_mms_times","upload_mms_count",GET_MMS_INFO_RESULT, txtMmsNetInfo,txtMmsNetTitle);
						setBackupInfo("last_backup_mms_time",
								"local_backup_mms_count", "mms.data", UPDATE_BACKUP_MMS_INFO,txtMmsInfo, txtMmsTitle);
					}else if(msg.arg1 == -1 || msg.arg1 ==-2){
						setUserOut();
					}
				}else{
					Tools.showToastMsg(BackUpActivity.this, "上传失败!");
				}
				updateBackupAll();
				break;
			case UPLOAD_CALLLOGS_RESULT:
				if(msg.obj!=null){
					Tools.showToastMsg(BackUpActivity.this, msg.obj.toString());
					if(msg.arg1>=0){
						Log.e("上传备份通话记录结果","upload_calllogs_times"+" "+"upload_calllogs_count");
						setUploadInfo("upload_calllogs_times","upload_calllogs_count",GET_CALLLOGS_INFO_RESULT, txtCalllogsNetInfo,txtCalllogNetTitle);
						setBackupInfo("last_backup_calllogs_time",
								"local_backup_calllogs_count", "calllogs.data", UPDATE_BACKUP_CALLLOGS_INFO,txtCalllogsInfo, txtCalllogsTitle);
					}else if(msg.arg1 == -1 || msg.arg1 ==-2){
						setUserOut();
					}
				}else{
					Tools.showToastMsg(BackUpActivity.this, "上传失败!");
				}
				updateBackupAll();
				break;
			// Only a missing object counts as a failed upload here, and an arg1 of -1 or -2 logs
			// the user out.
			case UPLOAD_CATEGORY_RESULT:
				if(msg.obj!=null){
					Tools.showToastMsg(BackUpActivity.this, msg.obj.toString());
					if(msg.arg1 < 0 && (msg.arg1 == -1 || msg.arg1 ==-2)){
						setUserOut();
					}
				}else{
					Tools.showToastMsg(BackUpActivity.this, "上传失败!");
				}
				updateBackupAll();
				break;
			// Unlike the other upload results, this one also cancels the progress dialog.
			case UPLOAD_CONFIG_RESULT:
				cancelProgress();
				if(msg.obj!=null){
					Tools.showToastMsg(BackUpActivity.this, msg.obj.toString());
					if(msg.arg1 >= 0){
						setUploadInfo("upload_backup_config_times",GET_CONFIG_INFO_RESULT,
								txtAppConfigNetInfo);
						setBackupInfo("local_backup_config", "config.xml", txtAppConfigInfo);
					}else if(msg.arg1 == -1 || msg.arg1 ==-2){
						setUserOut();
					}				
				}else{
					Tools.showToastMsg(BackUpActivity.this, "上传失败!");
				}
				updateBackupAll();
				break;
			// Server delete results. arg1 -1, -2 or -3 sets appData.user to null directly without
			// checkIsLogin, so the welcome banner stays until the next refresh. On success the
			// broadcast reaches updateUploadInfo, which reruns setUploadDataInfo. The counts that
			// deleteBackupFile reset to -1 make it query the server again.
			case DELETE_CONTACTS_RESULT:
				cancelProgress();
				if(msg.arg1 ==-1 ||msg.arg1 ==-2||msg.arg1==-3){//过期或不存在
					appData.user=null;
				}
				if(msg.obj !=null){
					Tools.showToastMsg(BackUpActivity.this, msg.obj.toString());
				}
				if(msg.arg1>=0){
					isDeleteBackupInfo=true;
					Intent intent = new Intent(intentFilterString);
					sendBroadcast(intent);
				}
				break;
			case DELETE_CALLLOGS_RESULT:
				cancelProgress();
				if(msg.arg1 ==-1 ||msg.arg1 ==-2||msg.arg1==-3){//过期或不存在
					appData.user=null;
				}
				if(msg.obj !=null){
					Tools.showToastMsg(BackUpActivity.this, msg.obj.toString());
				}
				if(msg.arg1>=0){
					isDeleteBackupInfo=true;
					Intent intent = new Intent(intentFilterString);
					sendBroadcast(intent);
				}
				break;
			case DELETE_MMS_RESULT:
				cancelProgress();
				if(msg.arg1 ==-1 ||msg.arg1 ==-2||msg.arg1==-3){//过期或不存在
					appData.user=null;
				}
				if(msg.obj !=null){
					Tools.showToastMsg(BackUpActivity.this, msg.obj.toString());
				}
				if(msg.arg1>=0){
					isDeleteBackupInfo=true;			
					Intent intent = new Intent(intentFilterString);
					sendBroadcast(intent);
				}
				break;
			case DELETE_CONFIG_RESULT:
				cancelProgress();
				if(msg.arg1 ==-1 ||msg.arg1 ==-2||msg.arg1==-3){//过期或不存在
					appData.user=null;
				}
				if(msg.obj !=null){
					Tools.showToastMsg(BackUpActivity.this, msg.obj.toString());
				}
				if(msg.arg1>=0){
					isDeleteBackupInfo=true;
					Intent intent = new Intent(intentFilterString);
					sendBroadcast(intent);
				}
				break;
			// The follow-up depends on the exact success text. The plain text recovers the local
			// category.xml through MainActivity.mMgr. The text announcing category recovery
			// downloads category.xml.tmp on a new thread and posts the result back here. Any other
			// text only toasts and clears the recover-all busy flag.
			case RECOVER_CONTACTS_RESULT:
				if(msg.obj !=null){
					Tools.showToastMsg(BackUpActivity.this, msg.obj.toString());
				}
				updateRecoverAll();
				if(msg.obj.equals("联系人数据恢复成功!")){
					if(MainActivity.mMgr !=null){
						RecoverCategoryNotif recoverCategory   = new RecoverCategoryNotif(BackUpActivity.this, MainActivity.mMgr.mHander,"category.xml");
						appData.isRecovertxtCategoryinfo=true;
						recoverCategory.start();
					}
				}else if(msg.obj.equals("联系人数据恢复成功!开始恢复圈子数据!")){
					new Thread(){
						public void run() {
							Message message = UserController.downFile(7, "category.xml.tmp",false);
							mHandler.sendMessage(message);
						};
					}.start();
				}
				break;
			case RECOVER_MASTERINFO:
				cancelProgress();
				Tools.showToastMsg(BackUpActivity.this, "恢复机主名片成功!");
				break;
			// A restored configuration needs a restart, so the exit prompt is shown beside the
			// success toast.
			case RECOVER_APPCONFIG:
				cancelProgress();
				updateRecoverAll();
				showExitAppDlg();
				Tools.showToastMsg(BackUpActivity.this, "恢复配置信息成功!");				
				
				break;
			// These codes only release the recover-all step lock.
			case 110:
				updateRecoverAll();		
				break;
			case 13:
				Log.i("Test", "recover contacts!");
				updateRecoverAll();
				break;
			}
		}
	};
	
	

	/**
	 * Refreshes all four local rows. When the sdcard root is missing, each setBackupInfo call has
	 * already written its not-loaded text. The block below then overwrites the contacts, SMS and
	 * call-log lines with the load-failure text and leaves the config line as written.
	 */
	private void setBackupDataInfo() {
		String rootPath = Tools.getSdcardRoot();
		this.setBackupInfo("last_backup_time", "local_backup_contacs_count", "contacts.data", UPDATE_BACKUP_CONTACTS_INFO,txtContactsInfo,this.txtContactsTitle);
		this.setBackupInfo("last_backup_mms_time", "local_backup_mms_count", "mms.data", UPDATE_BACKUP_MMS_INFO, txtMmsInfo,this.txtMmsTitle);
		setBackupInfo("last_backup_calllogs_time", "local_backup_calllogs_count", "calllogs.data", UPDATE_BACKUP_CALLLOGS_INFO,txtCalllogsInfo, this.txtCalllogsTitle);
		setBackupInfo("local_backup_config", "config.xml", this.txtAppConfigInfo);
		if (rootPath == null) {
			txtCalllogsInfo.setText("加载sdcard失败");
			this.txtMmsInfo.setText("加载sdcard失败");
			this.txtContactsInfo.setText("加载sdcard失败");
		}
	}

	/**
	 * Shows a local row's status. A missing sdcard or file gets a status text, and a missing
	 * contacts.data, mms.data or calllogs.data also resets the title to its plain label, dropping
	 * any count. Otherwise the time comes from timeKey. When that is -1, the file's lastModified
	 * is used and written back, so later calls show the stored value even if the file changes. For
	 * example, a stored -1 and a lastModified of 1500000000000 stores and shows that value.
	 */
	private void setBackupInfo(String timeKey, String countKey, String filename, int type, TextView infoView,TextView titleView) {

		String rootPath = Tools.getSdcardRoot();
		if (rootPath == null) {
			infoView.setText("sdcard没有加载.");
			return ;
		}

		String fullname = rootPath + "/Pimsky/backup/" + filename;
		File file = new File(fullname);
		if (!file.exists()) {
			infoView.setText("本地备份文件不存在.");
			if(filename.equals("contacts.data")){
				titleView.setText("联系人");
			}else if(filename.equals("mms.data")){
				titleView.setText("短信记录");
			}else if(filename.equals("calllogs.data")){
				titleView.setText("通话记录");
			}
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long times = config.getBackupLong(this, timeKey);
			if(times !=-1){
				infoView.setText(getString(R.string.backup_summary1,sdf.format(new Date(times))));
			}else{
				times = file.lastModified();
				config.writeBackupLong(BackUpActivity.this, timeKey, times);
				infoView.setText(getString(R.string.backup_summary1,sdf.format(new Date(times))));
			}
		}
		
	}
	
	/**
	 * Same lookup as the six-argument form, for a row without a count or title; it is used for
	 * config.xml.
	 */
	private void setBackupInfo(String timeKey,String filename,TextView infoView){
		String rootPath = Tools.getSdcardRoot();
		if (rootPath == null) {
			infoView.setText("sdcard没有加载.");
			return ;
		}
		String fullname = rootPath + "/Pimsky/backup/" + filename;
		File file = new File(fullname);
		if (!file.exists()) {
			infoView.setText("本地备份文件不存在.");
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long times = config.getBackupLong(this, timeKey);
			if(times !=-1){
				infoView.setText(getString(R.string.backup_summary1,sdf.format(new Date(times))));
			}else{
				times = file.lastModified();
				config.writeBackupLong(BackUpActivity.this, timeKey, times);
				infoView.setText(getString(R.string.backup_summary1,sdf.format(new Date(times))));
			}
		}
	}

	/**
	 * Refreshes the four network rows, and each of them may start its own server lookup.
	 */
	private void setUploadDataInfo() {
		this.setUploadInfo("upload_contacts_times", "upload_contacts_count",GET_CONTACT_INFO_RESULT, txtContactsNetInfo, txtContactNetTitle);
		setUploadInfo("upload_mms_times", "upload_mms_count", GET_MMS_INFO_RESULT, txtMmsNetInfo, txtMmsNetTitle);
		setUploadInfo("upload_calllogs_times", "upload_calllogs_count", GET_CALLLOGS_INFO_RESULT, txtCalllogsNetInfo, txtCalllogNetTitle);
		this.setUploadInfo("upload_backup_config_times", GET_CONFIG_INFO_RESULT,txtAppConfigNetInfo);// 上传配置无统计信息
	}
	
	/**
	 * When both the time key and the count key hold values other than -1, the row is filled at
	 * once and the title shows the count. Otherwise a lookup needs a user and a network, and each
	 * missing case writes a status text. The lookup then runs on a pool thread, which posts type
	 * to mHandler with the formatted time in obj and the count in arg2.
	 */
	private void setUploadInfo(final String timeKey, final String countKey,final int type,TextView infoView,TextView titleView){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long times = config.getBackupLong(this, timeKey);
		int count = config.getBackupInt(this, countKey);
		if (times == -1 || count==-1) {
			if (appData.user == null) {
				infoView.setText(",获取更多信息.");
				return;
			}
			if(!Tools.checkCurrentNetwork(BackUpActivity.this)){
				infoView.setText("无法访问服务器");
				return ;
			}
			infoView.setText("正在从网络获取文件信息中...");
			ThreadPoolMgr.getInstance().execute(new Runnable() {
										
				@Override
				public void run() {
					String[] info = null;
					Message msg = mHandler.obtainMessage(type);
					// type selects the UserController call. Any other type leaves info null and
					// yields the no-backup text.
					if(type == GET_CONTACT_INFO_RESULT){
						info = UserController.getUploadContactsInfo(appData.user);
					}else if(type == GET_MMS_INFO_RESULT){
						info = UserController.getUploadMmsInfo(appData.user);
					}else if(type == GET_CALLLOGS_INFO_RESULT){
						info = UserController.getUploadCalllogsInfo(appData.user);
					}
					// info[0] is the count and info[1] the time in milliseconds. For example,
					// {"35", "1500000000000"} caches 35 and that time and posts arg2 35. A
					// non-numeric field throws from valueOf before sendToTarget, so no message is
					// posted and the row keeps its loading text.
					if(info == null || info.length <2){
						msg.obj ="服务器不存在备份信息!";
					}else{
						if(Tools.strIsEmpty(info[0])||Tools.strIsEmpty(info[1])){
							msg.obj ="服务器不存在备份信息!";
						}else{
							int count = Integer.valueOf(info[0]);
							long times = Long.valueOf(info[1]);
							config.writeBackupInt(BackUpActivity.this, countKey, count);
							config.writeBackupLong(BackUpActivity.this, timeKey, times);
							msg.obj = getString(R.string.backup_summary1,sdf.format(new Date(times)));
							msg.arg2 =count;
						}
					}
					msg.sendToTarget();
				}
			});
		}else{
			infoView.setText(getString(R.string.backup_summary1,sdf.format(new Date(times))));
			if(type == GET_CONTACT_INFO_RESULT){
				titleView.setText(getString(R.string.backup_contacts_title, count));
			}else if(type == GET_MMS_INFO_RESULT){
				titleView.setText(getString(R.string.backup_mms_title, count));
			}else if(type == GET_CALLLOGS_INFO_RESULT){
				titleView.setText(getString(R.string.backup_calllog_title, count));
			}
		}
	}
	
	/**
	 * Count-less variant for the config row. Only info[1], the time, is read and cached, and only
	 * GET_CONFIG_INFO_RESULT leads to a server call.
	 */
	private void setUploadInfo(final String timeKey,final int type,TextView infoView){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long times = config.getBackupLong(this, timeKey);
		if (times == -1) {
			if (appData.user == null) {
				infoView.setText(",获取更多信息.");
				return;
			}
			if(!Tools.checkCurrentNetwork(BackUpActivity.this)){
				infoView.setText("无法访问服务器");
				return ;
			}
			infoView.setText("正在从网络获取文件信息中...");
			ThreadPoolMgr.getInstance().execute(new Runnable() {
										
				@Override
				public void run() {
					String[] info = null;
					Message msg = mHandler.obtainMessage(type);
					if(type == GET_CONFIG_INFO_RESULT){
						info = UserController.getUploadAppConfigInfo(appData.user);
					}
					if(info == null || info.length <2){
						msg.obj ="服务器不存在备份信息!";
					}else{
						if(Tools.strIsEmpty(info[1])){
							msg.obj ="服务器不存在备份信息!";
						}else{
							long times = Long.valueOf(info[1]);
							config.writeBackupLong(BackUpActivity.this, timeKey, times);
							msg.obj = getString(R.string.backup_summary1,sdf.format(new Date(times)));
						}
					}
					msg.sendToTarget();
				}
			});
		}else{
			infoView.setText(getString(R.string.backup_summary1,sdf.format(new Date(times))));
		}
	}
	
	/**
	 * Shows the welcome banner with the nickname when a user exists and hides it otherwise.
	 * setUserOut and the login paths call it to keep the banner in step with appData.user.
	 */
	private void checkIsLogin() {
		if (appData.user != null) {
			RelativeLayout container = (RelativeLayout) findViewById(R.id.logined_container);
			container.setVisibility(View.VISIBLE);
			TextView text = (TextView) container.findViewById(R.id.login_info);
			text.setText("欢迎回来," + appData.user.nickname);
		} else {
			RelativeLayout container = (RelativeLayout) findViewById(R.id.logined_container);
			container.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Local views must be found before setBackupDataInfo, and network views before
	 * setUploadDataInfo, since both write to them immediately.
	 */
	private void initView() {
		RelativeLayout layoutContacts = (RelativeLayout) findViewById(R.id.backup_contacts);
		layoutContacts.setOnClickListener(mClickListener);
		RelativeLayout layoutMessage = (RelativeLayout) findViewById(R.id.backup_message);
		layoutMessage.setOnClickListener(mClickListener);
		RelativeLayout layoutCallLog = (RelativeLayout) findViewById(R.id.backup_calllog);
		layoutCallLog.setOnClickListener(mClickListener);
		RelativeLayout layoutAppConfig = (RelativeLayout) findViewById(R.id.backup_app_config);
		layoutAppConfig.setOnClickListener(mClickListener);
		RelativeLayout layoutContactsNet = (RelativeLayout) findViewById(R.id.backup_contacts_net);
		layoutContactsNet.setOnClickListener(mClickListener);
		RelativeLayout layoutMessageNet = (RelativeLayout) findViewById(R.id.backup_message_net);
		layoutMessageNet.setOnClickListener(mClickListener);
		RelativeLayout layoutCallLogNet = (RelativeLayout) findViewById(R.id.backup_calllog_net);
		layoutCallLogNet.setOnClickListener(mClickListener);
		RelativeLayout layoutAppConfigNet = (RelativeLayout) findViewById(R.id.backup_app_config_net);
		layoutAppConfigNet.setOnClickListener(mClickListener);
		//本地
		txtContactsInfo = (TextView) findViewById(R.id.contacts_info);
		txtCalllogsInfo = (TextView) findViewById(R.id.calllogs_info);
		txtMmsInfo = (TextView) findViewById(R.id.mms_info);
		this.txtAppConfigInfo = (TextView) findViewById(R.id.app_config_info);
		txtContactsTitle = (TextView) findViewById(R.id.backup_contacts_text);
		txtMmsTitle = (TextView) findViewById(R.id.backup_mms_text);
		txtCalllogsTitle = (TextView) findViewById(R.id.backup_calllog_text);
		// Title counts come from one of three sources in order: stored local counts when the
		// contacts count is positive, else the lists cached in appData, else getBackCount parsing
		// the files in the background. Stored SMS and call-log counts are shown only inside the
		// first branch, so a zero contacts count hides them even when they are stored.
		if(config.getBackupInt(BackUpActivity.this, "local_backup_contacs_count")>0){
			txtContactsTitle.setText("联系人"+" (" + config.getBackupInt(BackUpActivity.this, "local_backup_contacs_count") + ")");
			if(config.getBackupInt(BackUpActivity.this,"local_backup_mms_count")>0){
				txtMmsTitle.setText("短信记录"+" (" + config.getBackupInt(BackUpActivity.this, "local_backup_mms_count") + ")");
			}
			if(config.getBackupInt(BackUpActivity.this,"local_backup_calllogs_count")>0){
				txtCalllogsTitle.setText("通话记录"+" (" + config.getBackupInt(BackUpActivity.this, "local_backup_calllogs_count") + ")");
			}
		}else if(appData.loc_contact!=null){
			if(appData.loc_contact.size()>0){
				txtContactsTitle.setText("联系人"+" (" + appData.loc_contact.size() + ")");
			}
			if(appData.loc_sms!=null&&appData.loc_sms.size()>0){
				txtMmsTitle.setText("短信记录"+" (" + appData.loc_sms.size() + ")");
			}	
			if(appData.loc_callLog!=null&&appData.loc_callLog.size()>0){
				txtCalllogsTitle.setText("通话记录"+" (" + appData.loc_callLog.size() + ")");
			}
		}else{
			this.getBackCount();
		}
		
		setBackupDataInfo();
		//网络
		this.txtContactsNetInfo = (TextView) findViewById(R.id.contacts_net_info);
		this.txtCalllogsNetInfo = (TextView) findViewById(R.id.calllogs_net_info);
		this.txtMmsNetInfo = (TextView) findViewById(R.id.mms_net_info);
		this.txtAppConfigNetInfo = (TextView) findViewById(R.id.appconfig_net_info);
		this.txtContactNetTitle = (TextView) findViewById(R.id.upload_contacts_text);
		this.txtMmsNetTitle = (TextView) findViewById(R.id.upload_mms_text);
		this.txtCalllogNetTitle = (TextView) findViewById(R.id.upload_calllogs_text);
		setUploadDataInfo();
		Button btnLocal = (Button) findViewById(R.id.btn_backup_all);
		btnLocal.setOnClickListener(mBackupAllListener);
		Button btnNet = (Button) findViewById(R.id.btn_backup_all_net);
		btnNet.setOnClickListener(mBackupAllListener);
	}
	
	

	/**
	 * Returning false stops the search key from opening a search UI on this screen.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
	/**
	 * Local row ids start sdcard backups. Network row ids run the same notif workers with
	 * setIsUpload(true).
	 */
	private void backupInfo(int id){
		switch(id){
		case R.id.backup_contacts:
			backupContacts();
			break;
		case R.id.backup_message:
			backupMessages();
			break;
		case R.id.backup_calllog:
			backupCallLog();
			break;
		case R.id.backup_app_config:
			backupAppConfig();
			break;
		case R.id.backup_contacts_net:
			uploadContactsData();
			break;
		case R.id.backup_message_net:
			uploadMmsData();
			break;
		case R.id.backup_calllog_net:
			uploadCallLogsData();
			break;
		case R.id.backup_app_config_net:
			uploadAppConfig();
			break;
		}
	}
	
	/**
	 * Local rows recover directly, with isCheck true and the local keys. Network rows only start a
	 * download. The download result in mHandler then calls the same recover methods with isCheck
	 * false, the upload keys and the .tmp file.
	 */
	private void recoverInfo(int id){
		switch(id){
		case R.id.backup_contacts:
			recoverContacts(true, "last_backup_time", "local_backup_contacs_count", "contacts.data");
			break;
		case R.id.backup_message:
			recoverMessages(true, "last_backup_mms_time", "local_backup_mms_count", "mms.data");
			break;
		case R.id.backup_calllog:
			recoverCallLogs(true, "last_backup_calllogs_time", "local_backup_calllogs_count", "calllogs.data");
			break;
		case R.id.backup_app_config:
			recoverAppConfig(true, "local_backup_config", "config.xml");
			break;
		case R.id.backup_contacts_net:
			downContactsData();
			break;
		case R.id.backup_message_net:
			downMmsData();
			break;
		case R.id.backup_calllog_net:
			downCallLogsData();
			break;
		case R.id.backup_app_config_net:
			downAppConfig();
			break;
		}
	}
	
	/**
	 * 备份联系人
	 */
	private void backupContacts() {
		// A running one-key backup blocks every single-item backup before the per-item flag is
		// checked.
		if(appData.isBackupAll){
			Tools.showToastMsg(BackUpActivity.this, "正在一键本地备份数据,请稍候操作!");
		}else if (appData.isBackupContacts) {
			Tools.showToastMsg(this, "正在备份联系人数据");
		} 
		else {
			long backuptime = config.getBackupLong(this, "last_backup_time");
			int count = config.getBackupInt(this, "local_backup_contacs_count");
			String msgContent = "";
			// The summary needs both a stored time and a stored count. If either is -1, a generic
			// question is shown instead.
			if (backuptime != -1&&count!=-1) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String tmp = sdf.format(new Date(backuptime));
				msgContent = getString(R.string.backup_prompt, "联系人数据", count, tmp);
			} else {
				msgContent = "备份联系人数据?";
			}

			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage(msgContent);
			dialog.setTitle(getString(R.string.app_prompt));
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BackupContactsNotif backup=new BackupContactsNotif(BackUpActivity.this, mHandler, "contacts.data", "备份联系人");
					// The busy flag is set before start, so a second tap while the worker runs
					// shows a toast instead of starting another worker.
					appData.isBackupContacts= true;
					backup.start();
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * 备份通话记录
	 */
	private void backupCallLog(){
		if(appData.isBackupAll){
			Tools.showToastMsg(BackUpActivity.this, "正在一键本地备份数据,请稍候操作!");
		}else if (appData.isBackupCallLogs) {
			Tools.showToastMsg(this, "正在备份通话记录");
		} 
		else {
			long backuptime = config.getBackupLong(this, "last_backup_calllogs_time");
			int count = config.getBackupInt(this, "local_backup_calllogs_count");
			String msgContent = "";
			if (backuptime != -1&& count !=-1) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String tmp = sdf.format(new Date(backuptime));
				msgContent = getString(R.string.backup_prompt, "通话记录", count, tmp);
			} else {
				msgContent = "备份所有通话记录数据?";
			}
			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage(msgContent);
			dialog.setTitle(getString(R.string.app_prompt));
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BackupCallLogsNotif backup = new BackupCallLogsNotif(BackUpActivity.this,
							mHandler, "calllogs.data", "备份通话记录");
					appData.isBackupCallLogs=true;
					backup.start();
					dialog.cancel();
					
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * 备份短信记录
	 */
	protected void backupMessages() {
		if(appData.isBackupAll){
			Tools.showToastMsg(BackUpActivity.this, "正在一键本地备份数据,请稍候操作!");
		}else if (appData.isBackupSMSs) {
			Tools.showToastMsg(this, "正在备份短信记录");
		} 
		else {
			long backuptime = config.getBackupLong(this, "last_backup_mms_time");
			int count = config.getBackupInt(this, "local_backup_mms_count");
			String msgContent = "";
			// Only the time is checked here, so the summary appears whenever a time is stored,
			// whatever the stored count.
			if (backuptime != -1) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String tmp = sdf.format(new Date(backuptime));
				msgContent = getString(R.string.backup_prompt, "短信记录", count, tmp);
			} else {
				msgContent = "备份所有短信记录数据?";
			}

			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage(msgContent);
			dialog.setTitle(getString(R.string.app_prompt));
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BackupSMSNotif backup = new BackupSMSNotif(BackUpActivity.this,
							mHandler, "mms.data", "备份短信记录");
					appData.isBackupSMSs=true;
					backup.start();
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}
	
	private void backupAppConfig(){
		if(appData.isBackupAll){
			Tools.showToastMsg(BackUpActivity.this, "正在一键本地备份数据,请稍候操作!");
		}else if(appData.isBackupConfig){
			Tools.showToastMsg(this, "正在系统配置");
		}
		else {
			// Config has no count, so backup_prompt1 takes only the name and the time.
			long backuptime = config.getBackupLong(this, "local_backup_config");
			String msgContent = "";
			if (backuptime != -1) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String tmp = sdf.format(new Date(backuptime));
				msgContent = getString(R.string.backup_prompt1, "系统配置", tmp);
			} else {
				msgContent = "备份系统配置?";
			}

			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage(msgContent);
			dialog.setTitle(getString(R.string.app_prompt));
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BackupConfigNotif backup = new BackupConfigNotif(BackUpActivity.this,
							mHandler, "config.xml", "备份配置信息");
					appData.isBackupConfig=true;
					backup.start();
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}
	/**
	 * 恢复联系人
	 * @param isCheck 为true时需要判断该操作是否已在进行，为false时则直接进行
	 * @param timeKey
	 * @param countKey
	 * @param filename
	 */
	private void recoverContacts(boolean isCheck,String timeKey,String countKey,final String filename){
		if(appData.isRecoverAll){
			Tools.showToastMsg(BackUpActivity.this, "正在一键恢复数据,请稍候操作!");
		}else if(isCheck&&(appData.mRecoverNotification != null || appData.isRecoverContacts)){
			Tools.showToastMsg(this, "联系人数据正在恢复中...");
		}else{
			String msgContent = "确定要恢复联系人吗?";
			long backuptime = config.getBackupLong(this, timeKey);
			int count = config.getBackupInt(this, countKey);
			if (backuptime != -1&&count !=-1) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String tmp = sdf.format(new Date(backuptime));
				msgContent += getString(R.string.recover_prompt, count,tmp);
			}
			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage(msgContent);
			dialog.setTitle(getString(R.string.app_prompt));
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Recovery needs the handler in MainActivity.mMgr. When mMgr is null the
					// dialog closes without starting anything and isRecoverContacts keeps its
					// value.
					if (MainActivity.mMgr != null) {
						RecoverContactsNotif recover = new RecoverContactsNotif(BackUpActivity.this,
								mHandler, MainActivity.mMgr.mHander, filename);
						appData.mRecoverNotification = recover;
						appData.isRecoverContacts=true;
						recover.start();
					}
					dialog.cancel();
				}
			});
			dialog.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancelling clears the flag, which releases the lock that downContactsData
					// set before the download.
					appData.isRecoverContacts=false;
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}
	/**
	 * 恢复通话记录
	 * @param isCheck
	 * @param timeKey
	 * @param countKey
	 * @param filename
	 */
	protected void recoverCallLogs(boolean isCheck, String timeKey, String countKey, final String filename) {
		if(appData.isRecoverAll){
			Tools.showToastMsg(BackUpActivity.this, "正在一键恢复数据,请稍候操作!");
		}else if (isCheck&&appData.isRecoverCallLogs) {
			Tools.showToastMsg(this, "正在导入通话记录中...");
		} else {
			String msgContent = "确定要导入通话记录数据吗?";
			long backuptime = config.getBackupLong(this, timeKey);
			int count = config.getBackupInt(this, countKey);
			if (backuptime != -1&&count !=-1) {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String tmp = sdf.format(new Date(backuptime));
				msgContent += getString(R.string.recover_prompt, count, tmp);
			}

			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage(msgContent);
			dialog.setTitle(getString(R.string.app_prompt));
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This worker reports only to the handler in MainActivity.mMgr, and finish()
					// closes this screen right after starting it, so no result returns here. SMS
					// recovery below follows the same pattern.
					if (MainActivity.mMgr != null) {
						RecoverCallLogsNotif recover = new RecoverCallLogsNotif(BackUpActivity.this,
								MainActivity.mMgr.mHander, filename);
						appData.isRecoverCallLogs = true;
						recover.start();
						finish();
					}
					dialog.cancel();
				}
			});
			dialog.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					appData.isRecoverCallLogs=false;
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * 恢复短信
	 * @param isCheck
	 * @param timeKey
	 * @param countKey
	 * @param filename
	 */
	protected void recoverMessages(boolean isCheck, String timeKey, String countKey, final String filename) {
		if(appData.isRecoverAll){
			Tools.showToastMsg(BackUpActivity.this, "正在一键恢复数据,请稍候操作!");
		}else if(isCheck && appData.isRecoverSMSs){
			Tools.showToastMsg(BackUpActivity.this, "正在导入短信记录中...");
		}else{
			String msgContent = "确定要导入短信记录数据吗?";
			long backuptime = config.getBackupLong(this, timeKey);
			int count = config.getBackupInt(this, countKey);
			
			if (backuptime != -1&&count !=-1) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String tmp = sdf.format(new Date(backuptime));
				msgContent += getString(R.string.recover_prompt, count, tmp);
			}

			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage(msgContent);
			dialog.setTitle(getString(R.string.app_prompt));
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (MainActivity.mMgr != null) {
						RecoverSMSNotif recover = new RecoverSMSNotif(BackUpActivity.this,
								MainActivity.mMgr.mHander, filename);
						appData.isRecoverSMSs=true;
						recover.start();
						finish();
					}
					dialog.cancel();
				}
			});
			dialog.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					appData.isRecoverSMSs=false;
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}
	/**
	 * 恢复应用配置
	 * @param isCheck
	 * @param timeKey
	 * @param filename
	 */
	private void recoverAppConfig(boolean isCheck, String timeKey, final String filename) {
		if(appData.isRecoverAll){
			Tools.showToastMsg(BackUpActivity.this, "正在一键恢复数据,请稍候操作!");
		}else if(isCheck && appData.isRecoverAppConfg){
			Tools.showToastMsg(this, "正在应用配置文件...");
		}else {
			String msgContent = "确定要恢复应用配置文件?";
			long backuptime = config.getBackupLong(this, timeKey);
			if (backuptime != -1) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String tmp = sdf.format(new Date(backuptime));
				msgContent += getString(R.string.recover_prompt1, tmp);
			}
			
			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage(msgContent);
			dialog.setTitle(getString(R.string.app_prompt));
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the SMS and call-log recoveries, this worker is given mHandler, and
					// the screen stays open.
					appData.isRecoverAppConfg=true;
					RecoverConfigNotif notification = new RecoverConfigNotif(BackUpActivity.this, mHandler, filename);
					notification.start();
					dialog.cancel();
				}
			});
			dialog.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					appData.isRecoverAppConfg=false;
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * 上传联系人数据
	 */
	private void uploadContactsData() {
		// Upload shares isBackupContacts and the one-key guard with the local backup, so a local
		// contacts backup and a contacts upload exclude each other. It names contacts.data, while
		// the SMS and call-log uploads use .tmp file names.
		if(appData.isBackupAll){
			Tools.showToastMsg(BackUpActivity.this, "正在一键本地备份数据,请稍候操作!");
		}else if (appData.isBackupContacts) {
			Tools.showToastMsg(this, "正在备份联系人数据");
		} 
		else {
			long uploadtime = config.getBackupLong(
					this, "upload_contacts_times");
			int count = config.getBackupInt(this, "upload_contacts_count");
			String tmp = "";
			if (uploadtime != -1 && count != -1) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				tmp = "\n" + getString(R.string.recover_prompt, count, sdf.format(new Date(uploadtime)));
			}
			// upload_str1 is used here and upload_str2 for SMS and call logs. The count-and-time
			// suffix is appended only when both are cached.
			String content = getString(R.string.upload_str1, "联系人数据")+tmp;
			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage(content);
			dialog.setTitle(getString(R.string.app_prompt));
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BackupContactsNotif backup = new BackupContactsNotif(BackUpActivity.this,
							mHandler, "contacts.data", "备份联系人");
					backup.setIsUpload(true);
					appData.isBackupContacts=true;
					backup.start();
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}
	/**
	 * 上传短信数据
	 */
	private void uploadMmsData() {
		if(appData.isBackupAll){
			Tools.showToastMsg(BackUpActivity.this, "正在一键本地备份数据,请稍候操作!");
		}else if (appData.isBackupSMSs) {
			Tools.showToastMsg(this, "正在备份短信记录");
		} 
		else {
			long uploadTime = config.getBackupLong(this, "upload_mms_times");
			int count = config.getBackupInt(this, "upload_mms_count");
			String tmp = "";
			if (uploadTime != -1 && count != -1) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				tmp = "\n" + getString(R.string.recover_prompt, count, sdf.format(new Date(uploadTime)));
			}
			String content = getString(R.string.upload_str2, "短信数据")+tmp;
			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage(content);
			dialog.setTitle(getString(R.string.app_prompt));
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BackupSMSNotif backup = new BackupSMSNotif(BackUpActivity.this,mHandler, "mms.data.tmp", "备份短信记录");
					appData.isBackupSMSs=true;
					backup.setIsUpload(true);
					backup.start();
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}
	
	private void uploadCallLogsData(){
		if(appData.isBackupAll){
			Tools.showToastMsg(BackUpActivity.this, "正在一键本地备份数据,请稍候操作!");
		}else if (appData.isBackupCallLogs) {
			Tools.showToastMsg(this, "正在备份通话记录");
		} 
		else {
			long uploadTime = config.getBackupLong(this,"upload_calllogs_times");
			int count = config.getBackupInt(this, "upload_calllogs_count");
			String tmp = "";
			if (uploadTime != -1 && count != -1) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				tmp = "\n" + getString(R.string.recover_prompt, count, sdf.format(new Date(uploadTime)));
			}
			String content = getString(R.string.upload_str2, "通话数据")+tmp;
			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage(content);
			dialog.setTitle(getString(R.string.app_prompt));
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BackupCallLogsNotif backup = new BackupCallLogsNotif(BackUpActivity.this,mHandler, "calllogs.data.tmp", "备份通话记录");
					backup.setIsUpload(true);
					appData.isBackupCallLogs=true;
					backup.start();
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}
	
	private void uploadAppConfig(){
		if(appData.isBackupAll){
			Tools.showToastMsg(BackUpActivity.this, "正在一键本地备份数据,请稍候操作!");
		}else if(appData.isBackupConfig){
			Tools.showToastMsg(this, "正在备份系统配置");
		}
		else {
			long backuptime = config.getBackupLong(this, "upload_backup_config_times");
			String msgContent = "";
			if (backuptime != -1) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String tmp = sdf.format(new Date(backuptime));
				msgContent = getString(R.string.backup_prompt1, "系统配置", tmp);
			} else {
				msgContent = "备份上传系统配置?";
			}

			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage(msgContent);
			dialog.setTitle(getString(R.string.app_prompt));
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BackupConfigNotif backup = new BackupConfigNotif(BackUpActivity.this,
							mHandler, "config.xml", "备份配置信息");
					backup.setIsUpload(true);
					appData.isBackupConfig=true;
					backup.start();
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * Unlike recoverContacts, this does not check isRecoverAll. The flag is set right after the
	 * thread starts. Because mHandler runs on this same UI thread, the flag is in place before the
	 * download result can be handled, and case 2 then clears it or hands off to recoverContacts.
	 */
	private void downContactsData() {
		if(appData.mRecoverNotification != null || appData.isRecoverContacts){
			Tools.showToastMsg(this, "联系人数据正在恢复中...");
		}else{
			String msgContent = "确定要从网络下载联系人数据,并恢复吗?\n";
			long backuptime = config.getBackupLong(this, "upload_contacts_times");
			int count = config.getBackupInt(this, "upload_contacts_count");
			if (backuptime != -1 &&count != -1) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String tmp = sdf.format(new Date(backuptime));
				msgContent += getString(R.string.recover_prompt, count, tmp);
			} 
			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage(msgContent);
			dialog.setTitle(getString(R.string.app_prompt));
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The progress dialog stored here is cancelled by mHandler's case 2.
					progressDialog = ProgressDialog.show(BackUpActivity.this,getString(R.string.down_strtitle),getString(R.string.down_strinfo,"联系人备份"),true);
					new Thread(){
						public void run() {
							Message msg = UserController.downFile(1, "contacts.data.tmp",false);
							mHandler.sendMessage(msg);
						};
					}.start();
					appData.isRecoverContacts=true;
					dialog.cancel();
				}
			});
			dialog.show();			
		}
		
	}
	
	/**
	 * Same flow as downContactsData, using type 2 and mms.data.tmp. Only isRecoverSMSs guards it.
	 */
	private void downMmsData() {
		if(appData.isRecoverSMSs){
			Tools.showToastMsg(BackUpActivity.this, "正在导入短信记录中...");
		}else{
			String msgContent = "确定要从网络下载短信记录,并导入吗?\n";
			long backuptime = config.getBackupLong(this, "upload_mms_times");
			int count = config.getBackupInt(this, "upload_mms_count");
			
			if (backuptime != -1&&count != -1) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String tmp = sdf.format(new Date(backuptime));
				msgContent += getString(R.string.recover_prompt, count, tmp);
			}

			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage(msgContent);
			dialog.setTitle(getString(R.string.app_prompt));
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					progressDialog = ProgressDialog.show(BackUpActivity.this,getString(R.string.down_strtitle),getString(R.string.down_strinfo,"短信记录备份"),true);
					new Thread(){
						public void run() {
							Message msg = UserController.downFile(2, "mms.data.tmp",false);
							mHandler.sendMessage(msg);
						};
					}.start();
					appData.isRecoverSMSs=true;
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}

	/**
	 * 下载通话记录数据
	 */
	private void downCallLogsData() {
		if(appData.isRecoverCallLogs){
			Tools.showToastMsg(BackUpActivity.this, "正在导入通话记录中...");
		}else{
			String msgContent = "确定要从网络下载通话记录数据,并导入吗?\n";
			long backuptime = config.getBackupLong(this, "upload_calllogs_times");
			int count = config.getBackupInt(this, "upload_calllogs_count");
			if (backuptime != -1&&count !=-1) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String tmp = sdf.format(new Date(backuptime));
				msgContent += getString(R.string.recover_prompt, count, tmp);
			}
			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage(msgContent);
			dialog.setTitle(getString(R.string.app_prompt));
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					progressDialog = ProgressDialog.show(BackUpActivity.this,getString(R.string.down_strtitle),getString(R.string.down_strinfo,"通话记录备份"),true);
					new Thread(){
						public void run() {
							Message msg = UserController.downFile(3, "calllogs.data.tmp",false);
							mHandler.sendMessage(msg);
						};
					}.start();
					appData.isRecoverCallLogs=true;
					dialog.cancel();
				}
			});
			dialog.show();		
		}
	}

	/**
	 * 下载配置信息
	 */
	private void downAppConfig() {
		// Type 5. The success path in mHandler caches only the time, since writeUploadInfo is
		// given a null count key.
		if(appData.isRecoverAppConfg){
			Tools.showToastMsg(this, "正在导入系统配置...");
		}else{
			String msgContent = "确定要从网络下载系统配置?\n";
			long backuptime = config.getBackupLong(this, "upload_backup_config_times");
			if (backuptime != -1) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String tmp = sdf.format(new Date(backuptime));
				msgContent += getString(R.string.recover_prompt1, tmp);
			}
			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage(msgContent);
			dialog.setTitle(getString(R.string.app_prompt));
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					progressDialog = ProgressDialog.show(BackUpActivity.this,getString(R.string.down_strtitle),getString(R.string.down_strinfo,"系统配置"),true);
					new Thread(){
						public void run() {
							Message msg = UserController.downFile(5, "config.xml.tmp",false);
							mHandler.sendMessage(msg);
						};
					}.start();
					appData.isRecoverAppConfg=true;
					dialog.cancel();
				}
			});
			dialog.show();			
		}
	}

	/**
	 * Downloads contacts, category, SMS and call logs one after another on a single thread. The
	 * returned messages are discarded, so mHandler sees none of them.
	 */
	private void startDownAllData() {
		new Thread() {
			public void run() {
				/*
				 * 下载顺序 联系人 圈子 短信 通话记录
				 */
				UserController.downFile(1, "contacts.data.tmp",false);
				UserController.downFile(7, "category.xml.tmp",false);
				UserController.downFile(2, "mms.data.tmp",false);
				UserController.downFile(3,"calllogs.data.tmp",false);
			};
		}.start();
	}

	
	
	/**
	 * Created lazily by showLoginDlg and reused, so onActivityResult can put a newly registered
	 * nickname into the same dialog.
	 */
	LoginDlg mLoginDlg = null;
	private LoginDlg.LoginListener loginListener = new LoginDlg.LoginListener() {
		@Override
		public void loginresult(Message msg) {
			if (msg.obj != null) {
				String result = msg.obj.toString();
				Tools.showToastMsg(BackUpActivity.this, result);
				if(msg.arg1 ==1){// 登录成功
					checkIsLogin();
					setUploadDataInfo();
					dealWithNetworld(userOptionID);
				}
			}

		}
	};

	// 注册回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A registration that finishes with resultCode 1 reopens the login dialog if needed and
		// fills in the nickname extra. A return from network settings only rechecks connectivity.
		if (requestCode == REGISTER_REQUEST && resultCode == 1) {
			if (mLoginDlg != null) {
				if (!mLoginDlg.isShowing())
					mLoginDlg.show();
				String nickname = data.getStringExtra("nickname");
				mLoginDlg.setUserName(nickname);
			}
		}else if(requestCode ==SETTING_NETWORK_REQUEST){// 设置返回
			if(!Tools.checkCurrentNetwork(this)){
				Tools.showToastMsg(BackUpActivity.this, "无法连接到网络!");
			}
		}
	}

	/**
	 * setDefaultValue runs on every show, which resets the fields of the reused dialog.
	 */
	private void showLoginDlg() {
		if (mLoginDlg == null) {
			mLoginDlg = new LoginDlg(this);
			mLoginDlg.setRequestCode(SETTING_NETWORK_REQUEST,REGISTER_REQUEST);
			mLoginDlg.setLoginListener(loginListener);
		}
		mLoginDlg.setDefaultValue();
		mLoginDlg.show();
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Does nothing without a user. Otherwise it runs the server logout on a pool thread and posts
	 * what 4 with the result in arg1, and mHandler clears the user whatever that result is.
	 */
	private void logout(){
		if(appData.user !=null){
			progressDialog = ProgressDialog.show(this, "注销","注销中,请稍候...");
			ThreadPoolMgr.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					int result = UserController.logout(appData.user);
					Message msg = new Message();
					msg.what =4;
					msg.arg1 = result;
					mHandler.sendMessage(msg);
				}
			});
		}
	}
	
	private void toBackupSetting(){
		Intent intent = new Intent(BackUpActivity.this, BackupSettingActivity.class);
		startActivityForResult(intent, REQUEST_BACKUP_MANAGER);
	}
	
	/**
	 * Replays a network row tap after login. When offline, it only opens network settings.
	 * Otherwise it relabels the shared menu and shows it; for example, backup_message_net gives
	 * upload, import and delete-from-server. The labels persist until mClickListener resets
	 * entries 0 and 1 on the next tap.
	 */
	private void dealWithNetworld(int id){
		if(!Tools.checkCurrentNetwork(BackUpActivity.this)){
			Tools.toSettingNetwork(BackUpActivity.this, BackUpActivity.SETTING_NETWORK_REQUEST,null);
		}else{
			String title=null;
			backup_operate[0]="上传";
			backup_operate[2]="从服务器上删除";
			switch(id){
			case R.id.backup_contacts_net:
				title ="联系人";
				backup_operate[1]="恢复";
				break;
			case R.id.backup_message_net:
				title ="短信记录";
				backup_operate[1]="导入";
				break;
			case R.id.backup_calllog_net:
				title ="通话记录";
				backup_operate[1]="导入";
				break;
			case R.id.backup_app_config_net:
				title ="系统配置";
				backup_operate[1]="恢复";
				break;
			}
			if(title !=null){
				Tools.createDialogSelecter(BackUpActivity.this, title, mBackupDealListener,backup_operate).show();
			}
		}
	}
	
	/**
	 * Clears only the in-memory user and hides the banner. Cached upload times and counts are
	 * kept.
	 */
	private void setUserOut(){
		appData.user =null;
		checkIsLogin();
	}
	
	/**
	 * Parses "count,time" from a download result. For example, "120,1500000000000" stores 120
	 * under countKey and the time under timeKey. Fewer than two parts or an empty part leaves the
	 * config untouched, and a null key skips that write, as for the config download. Non-numeric
	 * parts throw NumberFormatException on the UI thread.
	 */
	private void writeUploadInfo(String timeKey,String countKey,String info){
		String[] tmp = info.split(",");
		if(tmp.length < 2 || Tools.strIsEmpty(tmp[0]) 
				|| Tools.strIsEmpty(tmp[1])){// 服务器不存在
		}else{
			int count = Integer.valueOf(tmp[0]);
			long times = Long.valueOf(tmp[1]);
			if(timeKey !=null)
			config.writeBackupLong(BackUpActivity.this,timeKey, times);
			if(countKey !=null)
			config.writeBackupInt(BackUpActivity.this, countKey, count);
		}
	}
	
	
	/**
	 * The sure button closes the dialog and exits through Tools.exitApp.
	 */
	private void showExitAppDlg() {
		final PromptDialog dialog = new PromptDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("系统配置已恢复.需要重新启动应用程序生效.\n"
				+ "是否退出");
		dialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Tools.exitApp();
			}
		});
		dialog.show();
		
	}
	
	/**
	 * Registers updateUploadInfo for intentFilterString. It is called from onCreate and again
	 * after each confirmed server delete.
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter(intentFilterString);
		
		this.registerReceiver(updateUploadInfo, intentFilter);
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
	 * and the catch keeps onDestroy going in that case.
	 */
	private void unRegisterReceiver() {
		try{
			unregisterReceiver(updateUploadInfo);
		}catch(Exception e){
		}
	}
	
	/**
	 * Action broadcast by the DELETE_* handler cases and matched by updateUploadInfo.
	 */
	final String intentFilterString = "cn.miritix.app.pimsky.contacts.update_backupinfo";
	/**
	 * Refreshes the network rows after a server delete reported success.
	 */
	private BroadcastReceiver updateUploadInfo = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (intentFilterString.equals(action)) {
				setUploadDataInfo();
			}			
		}
    };
    /**
     * Maps the selected row to its title and AppConfig keys. Local rows go to
     * showDeleteLocalPromptDlg and network rows to showDeleteServicePromptDlg. Both config rows
     * pass a null count key, so their summary shows the date alone.
     */
    private void deleteInfo(){
    	String title="";
    	String timeKey="";
    	String countKey = null;
    	switch(selectID){
    	case R.id.backup_contacts:
    		title="联系人";
    		timeKey="last_backup_time";
    		countKey="local_backup_contacs_count";
    		showDeleteLocalPromptDlg(title,timeKey,countKey);
    		break;
    	case R.id.backup_message:
    		title="短信记录";
    		timeKey="last_backup_mms_time";
    		countKey="local_backup_mms_count";
    		showDeleteLocalPromptDlg(title,timeKey,countKey);
    		break;
    	case R.id.backup_calllog:
    		title="通话记录";
    		timeKey="last_backup_calllogs_time";
    		countKey="local_backup_calllogs_count";
    		showDeleteLocalPromptDlg(title,timeKey,countKey);
    		break;
    	case R.id.backup_app_config:
    		title="系统配置";
    		timeKey="local_backup_config";
    		showDeleteLocalPromptDlg(title,timeKey,countKey);
    		break;
    	case R.id.backup_contacts_net:
    		title="联系人";
    		timeKey="upload_contacts_times";
    		countKey="upload_contacts_count";
    		showDeleteServicePromptDlg(title,timeKey,countKey);
    		break;
    	case R.id.backup_message_net:
    		title="短信记录";
    		timeKey="upload_mms_times";
    		countKey="upload_mms_count";
    		showDeleteServicePromptDlg(title,timeKey,countKey);
    		break;
    	case R.id.backup_calllog_net:
    		title="通话记录";
    		timeKey="upload_calllogs_times";
    		countKey="upload_calllogs_count";
    		showDeleteServicePromptDlg(title,timeKey,countKey);
    		break;
    	case R.id.backup_app_config_net:
    		title="系统配置";
    		timeKey="upload_backup_config_times";
    		showDeleteServicePromptDlg(title,timeKey,null);
    		break;
    	}
    	
    	
    }
    
/**
 * The summary shows count and date when both are stored, the date alone when only the time is
 * stored, and nothing otherwise. The date uses yyyy-MM-dd, without the time shown elsewhere. Sure
 * deletes the file for selectID and then refreshes the local rows.
 */
private void showDeleteLocalPromptDlg(String infoStr,String timeKey,String countKey){
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String tmp = "";
		long times=-1;
		int count =-1;
		if(timeKey !=null)
			times = config.getBackupLong(BackUpActivity.this, timeKey);
		if(countKey !=null)
			count= config.getBackupInt(BackUpActivity.this, countKey);
		if(times !=-1&& count!=-1){
			tmp = getString(R.string.backup_summary,count,sdf.format(new Date(times)));
		}else if(count ==-1&&times!=-1){
			tmp = getString(R.string.backup_summary1,sdf.format(new Date(times)));
		}
		
		final PromptDialog dialog = new PromptDialog(this);
		dialog.setTitle("删除提示");
		dialog.setIcon(android.R.drawable.ic_menu_delete);
		dialog.setMessage(getString(R.string.delete_local_backupfile,infoStr)+tmp);
		dialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteLocalBackupFile(selectID);
				dialog.cancel();
				setBackupDataInfo();
			}
		});
		dialog.show();
	}

	/**
	 * Contacts also deletes category.xml, which gives a second toast. An id outside the four local
	 * rows leaves both paths empty, so nothing is deleted or toasted. A missing sdcard only
	 * toasts.
	 */
	private void deleteLocalBackupFile(int id){
		String rootPath = Tools.getSdcardRoot();
		if (rootPath == null) {
			Tools.showToastMsg(BackUpActivity.this, "请插入sdcard!");
		}else{
			String fullname = "";
			String fullname2="";
			switch(id){
			case R.id.backup_contacts:
				fullname=fullname+rootPath +"/Pimsky/backup/contacts.data";
				fullname2 = fullname2+rootPath+"/Pimsky/backup/category.xml";
				break;
			case R.id.backup_message:
				fullname = fullname+rootPath+"/Pimsky/backup/mms.data";
				break;
			case R.id.backup_calllog:
				fullname = fullname+rootPath+"/Pimsky/backup/calllogs.data";
				break;
			case R.id.backup_app_config:
				fullname = fullname+ rootPath+"/Pimsky/backup/config.xml";
				break;
			}
			if(fullname!=null&&!"".equals(fullname)){
				Log.i("Test", fullname);
				File file = new File(fullname);
				if(file.exists()){
					file.delete();
					Tools.showToastMsg(BackUpActivity.this, "删除成功");
				}
				else{
					Tools.showToastMsg(BackUpActivity.this, "删除失败,不存在备份文件!");
				}
			}
			if(fullname2!=null&&!"".equals(fullname2)){
				Log.i("Test", fullname2);
				File file = new File(fullname2);
				if(file.exists()){
					file.delete();	
					Tools.showToastMsg(BackUpActivity.this, "圈子备份文件删除成功");
				}
				else{
					Tools.showToastMsg(BackUpActivity.this, "删除失败,不存在圈子备份文件!");
				}
			}
		}
			
	}
	
     /**
      * When offline, the user is only sent to network settings and no dialog appears.
      */
     private void showDeleteServicePromptDlg(String infoStr,String timeKey,String countKey){
		
		
		if(!Tools.checkCurrentNetwork(this)){
			Tools.toSettingNetwork(this,SETTING_NETWORK_REQUEST,null);
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String tmp = "";
			long times=-1;
			int count =-1;
			if(timeKey !=null)
				times = config.getBackupLong(BackUpActivity.this, timeKey);
			if(countKey !=null)
			{
				Log.e("countKey---", ""+countKey);
				count= config.getBackupInt(BackUpActivity.this, countKey);
			}
			if(times !=-1&& count!=-1){
				tmp = getString(R.string.backup_summary,count,sdf.format(new Date(times)));
			}else if(count ==-1&&times!=-1){
				tmp = getString(R.string.backup_summary1,sdf.format(new Date(times)));
			}
			final PromptDialog dialog = new PromptDialog(this);
			dialog.setTitle("删除提示");
			dialog.setIcon(android.R.drawable.ic_menu_delete);
			dialog.setMessage(getString(R.string.delete_backupfile,infoStr)+tmp);
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// selectID is read before it is reset to -1. After that, mBackupDealListener
					// ignores picks until a new row is tapped.
					deleteBackupFile(selectID,infoStr);
					selectID=-1;
					dialog.cancel();
					registerReceiver();
				}
			});
			dialog.show();
		}	
	}
     
     /**
 	 * 删除备份文件
 	 */
 	private void deleteBackupFile(final int id,final String title){
 		progressDialog = ProgressDialog.show(this, "删除备份","正在删除 "+title+"中,请稍候...");
 		ThreadPoolMgr.getInstance().execute(new Runnable() {
 			
 			
 			@Override
 			public void run() {
 				Message msg = null;
 				// Contacts deletes type 1 and then type 7, and only the second call's message is
 				// posted, so DELETE_CONTACTS_RESULT reflects the category delete. The count keys,
 				// or the config time, are set to -1 before the result is handled, so the refresh
 				// triggered by the success broadcast queries the server.
 				switch(id){
 				case R.id.backup_contacts_net:
 					UserController.deleteUserData(appData.user, 1,DELETE_CONTACTS_RESULT);
 					config.writeBackupInt(BackUpActivity.this,"upload_contacts_count", -1);
 					msg = UserController.deleteUserData(appData.user, 7,DELETE_CONTACTS_RESULT);
 					config.writeBackupInt(BackUpActivity.this,"uoload_category-count", -1);
 					break;
 				case R.id.backup_message_net:
 					msg = UserController.deleteUserData(appData.user, 2,DELETE_MMS_RESULT);
 					config.writeBackupInt(BackUpActivity.this,"upload_mms_count", -1);
 					break;
 				case R.id.backup_calllog_net:
 					msg = UserController.deleteUserData(appData.user, 3,DELETE_CALLLOGS_RESULT);
 					config.writeBackupInt(BackUpActivity.this,"upload_calllogs_count", -1);
 					break;
 				case R.id.backup_app_config_net:
 					msg = UserController.deleteUserData(appData.user, 6,DELETE_CONFIG_RESULT);
 					config.writeBackupLong(BackUpActivity.this,"upload_backup_config_times", -1);
 					break;
 				}
 				mHandler.sendMessage(msg);
 			}
 		});
 	}
	/**
	 * 获取备份数量
	 */
	private void getBackCount(){
		ThreadPoolMgr.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				String rootPath = Tools.getSdcardRoot();
				ArrayList<String> dataList =new ArrayList<String>();
				ArrayList<CallLogBean> calllogs=new ArrayList<CallLogBean>();
				ArrayList<SMSBean> mms=new ArrayList<SMSBean>();
				// contacts.data, calllogs.data and mms.data are each read independently when they
				// exist. Each one posts -1001, so the titles update as soon as that file is
				// parsed. A list replaces the appData cache only when it is non-empty, so an empty
				// file keeps any earlier cache.
				if (rootPath != null) {// sdcard已经加载
					String filepath = rootPath+ "/" + "Pimsky/"+ "backup/"+ "contacts.data";
					if(Tools.checkFileExists(filepath)){
						// Contacts are counted by lines in the UTF-8 file. Call logs and SMS are
						// counted by the items that BackupController parses from XML.
						dataList = Tools.getFileLines(filepath,"utf-8");	
						if(dataList != null && dataList.size()>0){
							appData.loc_contact =dataList;
						}
						Message msg =new Message();
						msg.what=-1001;
						mHandler.sendMessage(msg);
					}
					String calllog_filepath = rootPath+ "/" + "Pimsky/"+ "backup/"+ "calllogs.data";
					if(Tools.checkFileExists(calllog_filepath)){
						InputStream inStream = null;
						try {
							inStream = new FileInputStream(calllog_filepath);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						calllogs  = BackupController.analysisCallLogFromXml(inStream, "utf-8");
						if(calllogs != null && calllogs.size()>0){
							appData.loc_callLog =calllogs;
						}
						Message msg =new Message();
						msg.what=-1001;
						mHandler.sendMessage(msg);
					}
					String msm_filepath= rootPath+ "/" + "Pimsky/"+ "backup/"+ "mms.data";
					if(Tools.checkFileExists(msm_filepath)){
						InputStream inStream = null;
						try {
							inStream = new FileInputStream(msm_filepath);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						mms=BackupController.analysisSMSFromXml(inStream,"utf-8");	
						if(mms != null && mms.size()>0){
							appData.loc_sms =mms;
						}
						Message msg =new Message();
						msg.what=-1001;
						mHandler.sendMessage(msg);
					}
				}
			}
		});
	}
	/**
	 * Created in onCreate, acquired in onResume and released in onPause.
	 */
	private PowerManager.WakeLock myWakeLock; 
	

	/**
	 * Acquires only when the lock is not already held, so repeated resumes do not stack
	 * acquisitions. onPause releases it, which limits the lock to the time the screen is in the
	 * foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		boolean bo=myWakeLock.isHeld();
		if(myWakeLock==null||bo==false) {
		myWakeLock.acquire();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(myWakeLock!=null&&myWakeLock.isHeld()) {
			myWakeLock.release();
		}
	}
	
	
}
