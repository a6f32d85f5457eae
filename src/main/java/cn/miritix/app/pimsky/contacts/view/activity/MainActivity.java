/*
 * Hosts the app's main tabbed screen. It builds six tab activities under a local activity manager,
 * picks the starting tab, and loads contacts on a pool thread that reports back through the static
 * TaskMgr's handler. A header strip shows login state from AppData.user or, when logged out, from
 * the "config" preferences, and is refreshed by a status broadcast, login callbacks and logout
 * results posted to mHandler. Incoming intents and menu items switch tabs or open other screens, a
 * pinch on the contacts tab resizes the shared content font, and startup may reset intercept mode
 * from a stored schedule.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConstants;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;
import cn.miritix.app.pimsky.contacts.biz.service.BackgroundService;
import cn.miritix.app.pimsky.contacts.common.LoginDlg;
import cn.miritix.app.pimsky.contacts.view.activity.smstemplate.SmsTempalteMain;
import cn.miritix.app.pimsky.contacts.view.controller.CallLogController;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.app.pimsky.contacts.view.controller.TaskMgr;
import cn.miritix.app.pimsky.contacts.view.controller.UserController;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BatchDeleteNotif;
import cn.miritix.app.pimsky.contacts.view.controller.notification.InterceptSwitch;
import cn.miritix.component.ExitApplication;
import cn.miritix.component.MyTabHost;
import cn.miritix.component.MyTouchListener;
import cn.miritix.component.PromptDialog;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Tab container; tab activities share state through the static mMgr, the static tab tags and the
 * AppConfig/AppData singletons rather than through fields of this instance.
 */
public class MainActivity extends TabActivity {
	/**
	 * These indices must match the addTab order in initTabhost: dial 0, category 1, all contacts
	 * 2, record 3, iwant 4, location 5.
	 */
	public static final int TAB_DIAL = 0;
	public static final int TAB_CATEGORY = 1;
	public static final int TAB_ALL = 2;
	public static final int TAB_RECORD = 3;
	public static final int TAB_IWANT=4;
	public static final int TAB_LOCATION=5;
	
	/**
	 * Tab tags are read from string resources in initVar and serve both as TabSpec tags and as
	 * keys for getActivity, so they must be set before initTabhost and before any tab lookup;
	 * being static, the last created instance's values win.
	 */
	public static String TAB_DIAL_STR;
	public static String TAB_CATEGORY_STR;
	public static String TAB_ALL_STR;
	public static String TAB_RECORD_STR;
    public static String TAB_IWANT_STR;
	public static String TAB_LOCATION_STR;
	
	/**
	 * Request codes handed to LoginDlg and to the network-settings screen opened by setUserLogin.
	 */
	public static final int REQUEST_SETTING_NETWORD=10;
	public static final int REQUEST_REGISTER=11;
	/**
	 * Used for the settings screen; onActivityResult reads resultCode 1 under this code as
	 * settings changes and any other result under it as check-in data.
	 */
	private final int SETTING_REQUESTCODE=2;
	private final int AUTO_IP_DIAL=1;
	
	private  TextView mTextUser; 
	private  TextView mTextStatus; 
	private  TextView mTextFriendSky; 
	private LayoutInflater mInflater;
	/**
	 * Static so tab activities can reach it; recreated on every onCreate and set to null in
	 * onDestroy, so code running after destruction sees null.
	 */
	public static TaskMgr mMgr;
	private LocalActivityManager actMgr = null;
	public TabHost mTabHost;
	private AppConfig config;
	private AppData appData;
	private ProgressDialog progressDialog;
	private View mStatusLayout;
	private Dialog mIpSetDialog;
	private InputMethodManager mInputMgr;
	private String[] viewSortModeItems = null;
	/**
	 * Built with the default constructor during construction on the main thread, so messages
	 * posted by pool threads are handled on the UI thread; only what 4 (logout finished) is acted
	 * on.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Logout always ends in the logged-out header here, whatever result code arg1 holds.
			switch (msg.what) {
			case 4:
				if (progressDialog != null)
					progressDialog.cancel();
				appData.user=null;
				fillUserInfo();				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Tapping the name opens MasterActivity; tapping the status toggles between the login and
	 * logout flows.
	 */
	private View.OnClickListener statusClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id=v.getId();
			switch (id) {
			case R.id.user_name:				
				Intent masterIntent=new Intent(MainActivity.this,MasterActivity.class);
				startActivity(masterIntent);
				break;
			case R.id.user_status:
				showUserStatuChangeDlg();
				break;
	
			default:
				break;
			}
		}
	}; 

	@Override
	protected void onResume() {		
		super.onResume();	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.main_layout);
		this.config = AppConfig.getInstance();
		this.appData = AppData.getInstance();	
		// Configuration is loaded and written back before any view or tab reads it.
		this.config.getIsFirstLoad(MainActivity.this);
		this.config.getAppConfig(this);
		this.config.setAppConfig(this);

		// Any failure while building tabs shows a toast and exits the app instead of leaving a
		// half-built screen.
		try {
			mInputMgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			Display display = this.getWindowManager().getDefaultDisplay();
			this.config.getPhoneConfig(display);
			// initVar must come first: initTabhost needs its inflater, tab host and tag strings,
			// and handleIntent and the loader need mMgr.
			this.initVar();
			this.initView();
			this.initTabhost();
			Tools.setTabHostFontSize(mTabHost, 16);
			// When checkContactsNull reports true the all-contacts tab is forced; otherwise the
			// stored start_tab_index is used, defaulting to TAB_ALL.
			if(PimskyController.checkContactsNull()){
				mTabHost.setCurrentTab(TAB_ALL);	
			}else{	
				int startIndex = config.getAppConfigInt(this, "start_tab_index", TAB_ALL);
				this.mTabHost.setCurrentTab(startIndex);
			}	
			this.startGetContactsData();
			this.handleIntent(getIntent());		
			// The pinch listener can only be attached when the layout supplies the custom
			// MyTabHost.
			if (this.mTabHost instanceof MyTabHost) {
				((MyTabHost) this.mTabHost).setListener(zoomListener);
			}	
			registerReceive();
			ExitApplication.getInstance().addActivity(this);		
			startOpenSleep();
		} catch (Exception e) {
			Tools.showToastMsg(this, "程序启动异常,请重新打开！");
			Tools.exitApp();
		}
	}
	
	private void initView(){
		mTextUser= (TextView) findViewById(R.id.user_name);
		mTextStatus=(TextView) findViewById(R.id.user_status);
	    mTextFriendSky=(TextView) findViewById(R.id.user_friendsky_number);
	
		mTextUser.setOnClickListener(statusClickListener);
		mTextStatus.setOnClickListener(statusClickListener);		
	
		fillUserInfo();
	}
	
	/**
	 * Two sources for the header: the logged-in user object, or values cached in the "config"
	 * preferences when appData.user is null.
	 */
	private void fillUserInfo(){
		if(appData.user!=null){
			mTextUser.setText(appData.user.nickname);
			mTextStatus.setText(getString(R.string.user_status_online));
			mTextFriendSky.setText(getString(R.string.user_friendsky_number,appData.user.friendSkyNumber));	
			// A null name or password would throw here; the catch keeps that from breaking the
			// header update.
			try {
				if(appData.user.name.contains(appData.user.pwd)){
					  Tools.toTip(MainActivity.this,null);			
				}
			} catch (Exception e) {
			
			}
		}else{
			SharedPreferences sp=this.getSharedPreferences("config", MODE_PRIVATE);
			String fn=sp.getString("fname", null);
			String ln=sp.getString("lname", null);
			// Both parts are needed: last name "Li" and first name "Lei" display as "LiLei"; if
			// either is missing the not-logged-in label is shown.
			if(fn!=null&&ln!=null)
				mTextUser.setText(ln+fn);
			else
				mTextUser.setText("未登录");
            mTextStatus.setText(getString(R.string.user_status_offline));
            String friendSkyNumber=AppConfig.getInstance().getAppConfigString(this, "friendsky_number","");
            // An empty stored number clears the line rather than showing the format string with an
            // empty value.
            if(!"".equals(friendSkyNumber))
            	mTextFriendSky.setText(getString(R.string.user_friendsky_number,friendSkyNumber));
            else
            	mTextFriendSky.setText("");
		}
	    
	}
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as long
	 * as the activity.
	 */
	private void registerReceive(){
		IntentFilter intentFilter = new IntentFilter("cn.miritix.app.pimsky.contacts.update_user_status");
		registerReceiver(updateUserStatus, intentFilter);
	}
	private void unregisterReceive(){
		unregisterReceiver(updateUserStatus);
	}
	private BroadcastReceiver updateUserStatus=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter already limits the action; the check keeps the refresh to that one
			// action.
			if("cn.miritix.app.pimsky.contacts.update_user_status".equals(action)){
				Bundle mBundle=getIntent().getExtras();
				
				
				fillUserInfo();
			}
		}
	}; 
	
	
	/**
	 * Logged out starts the login flow; logged in asks to confirm logout.
	 */
	private void showUserStatuChangeDlg(){
		if(appData.user==null)
			setUserLogin();
		else setLogout();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		try {
			super.onNewIntent(intent);
			// Resets the contacts tab to page mode 0 before routing the new intent; all failures
			// are swallowed so a bad intent cannot crash the running screen.
			ContactsActivity contactsAct = (ContactsActivity) getActivity(TAB_ALL_STR);
			if (contactsAct != null)
				contactsAct.setCurPageMode(0);
			this.config = AppConfig.getInstance();
			this.handleIntent(intent);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		//1、查看设置返回信息
		if (requestCode == SETTING_REQUESTCODE && resultCode == 1) {
			if (data != null) {
				boolean changeViewmode = data.getBooleanExtra("view_mode",false);
				boolean changeFontsize = data.getBooleanExtra("font_size",false);
				if (changeViewmode)
					mMgr.reSortElements();
				if (changeFontsize) {
					config.getAppConfig(this);
					mMgr.updateAdapter();
				}
			}
		}
		else if(requestCode==SETTING_REQUESTCODE)
		{			     	
			//2、检测签到返回信息相应处理			
			Activity checkQueryInfoActivity=getActivity(TAB_LOCATION_STR);
			// Check-in fields are copied into this activity's own intent and returned as its
			// result under the same code, only when the location tab exists and data is present.
			if (checkQueryInfoActivity != null && data != null) {
				Bundle be=data.getExtras();
				Intent intent=getIntent();
				Bundle b=new Bundle();
				b.putString("latitude", be.getString("latitude"));
				b.putString("longitude", be.getString("longitude"));
				b.putString("name", be.getString("name"));
				b.putString("provate_set", be.getString("provate_set"));
				b.putString("text",be.getString("text"));
				b.putString("picture", be.getString("picture"));
				b.putString("Checktime", be.getString("Checktime"));
				b.putString("checkid", be.getString("checkid"));
				intent.putExtras(b);
				this.setResult(SETTING_REQUESTCODE, intent);
			}
		}
		
		else if(requestCode==3)
		{
			getActivity(TAB_LOCATION_STR);
			if(requestCode==3)
			{
				// Same copy as above for request 3, except that provate_set and Checktime are
				// blanked instead of copied.
				Activity locationActivity=getActivity(TAB_LOCATION_STR);
				if (locationActivity != null) {
                    Bundle be=data.getExtras(); 
                    String text=be.getString("text");
                    String c_pic=be.getString("picture");
                    String latitude,longitude,pic;
                    if(!text.equals("")||c_pic!=null)
                	 {
                    	latitude=be.getString("latitude");
                    	longitude=be.getString("longitude");
                    	pic=be.getString("picture");
                	 }
					Intent intent=getIntent();
					Bundle b=new Bundle();
					b.putString("latitude", be.getString("latitude"));
					b.putString("longitude", be.getString("longitude"));
					// A missing name or the literal text "null" is stored as an empty string.
					if(be.getString("name")!=null&&!be.getString("name").equals("null"))
						b.putString("name", be.getString("name"));
					else
						b.putString("name", "");
					b.putString("provate_set","");
			        b.putString("text",be.getString("text"));
					b.putString("picture", be.getString("picture"));
					b.putString("Checktime", "");
					intent.putExtras(b);
					this.setResult(3, intent);	
				}
				
			}			
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed while the contacts tab is in page mode 2; while contacts are loading
		// it sends the user to the home screen instead of taking the default back action.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Activity contactAct = getActivity(TAB_ALL_STR);
			if (contactAct != null && contactAct instanceof ContactsActivity) {
				if (((ContactsActivity) contactAct).getCurPageMode() == 2) {					
					return true;
				} else {
					if (appData.isLoading){						
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_HOME);
						startActivity(i);
					   return true;
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Intents missing an action or a MIME type are matched by custom action; intents with both are
	 * matched only as a VIEW of call log or SMS content, and any other combination is ignored.
	 */
	private void handleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			String mimiType = intent.getType();
			if (TextUtils.isEmpty(action) || TextUtils.isEmpty(mimiType)) {
				if (!TextUtils.isEmpty(action)) {
					// Each custom action opens the record tab first, then switches its sub-view or
					// marks SMS and calls as read and asks the widget to refresh.
					if ("to_record_intercept_tab".equals(action)) {
						mTabHost.setCurrentTab(TAB_RECORD);
						toInterceptData();
					} else if ("to_record_calllogs_tab".equals(action)) {
						mTabHost.setCurrentTab(TAB_RECORD);
						toRecordCalllogPanel();
					} else if ("to_record_tab_setunread".equals(action)) {
						mTabHost.setCurrentTab(TAB_RECORD);
                        CallLogController.setSMSreaded(this, null);
                        CallLogController.setCalllogReaded(this, null);
						Intent updateWidget = new Intent("cn.miritix.app.pimsky.contact.refresh_widget");
						sendBroadcast(updateWidget);
					}
				}
			} else {
				if ((Intent.ACTION_VIEW.equals(action) && CallLog.Calls.CONTENT_TYPE
						.equals(mimiType))
						|| (Intent.ACTION_VIEW.equals(action) && "vnd.android-dir/mms-sms"
								.equals(mimiType))) {
					// The flag is set before the record tab is shown so the tab can see that the
					// recent list changed.
					appData.isChangeLately = true;
					this.getTabHost().setCurrentTab(TAB_RECORD);					
				}
			}
		}
	}

	/**
	 * Record sub-view 1 is the call log panel, 2 the intercept list; both depend on mMgr being
	 * set.
	 */
	private void toRecordCalllogPanel() {

		mMgr.changeRecordView(1);

	}

	private void toInterceptData() {
		mMgr.changeRecordView(2);
	}

	/**
	 * Creates a new static TaskMgr on each call, replacing any earlier one.
	 */
	private void initVar() {
		mMgr = new TaskMgr(this);
		TAB_DIAL_STR = getString(R.string.dial);
		TAB_ALL_STR = getString(R.string.tab_all_contact);
		TAB_RECORD_STR = getString(R.string.lately_contacts);
		TAB_IWANT_STR=getString(R.string.tab_iwant);
		TAB_CATEGORY_STR=getString(R.string.tab_category);
		TAB_LOCATION_STR=getString(R.string.tab_location);
		this.mTabHost = this.getTabHost();
		this.actMgr = this.getLocalActivityManager();
		this.mInflater = LayoutInflater.from(this);
	}

	private void initTabhost() {
		// Five tabs get an inflated indicator with an icon and title; the location tab uses a
		// plain text label.
		RelativeLayout tabDial = (RelativeLayout) mInflater.inflate(R.layout.tab_indicator, null);
		TextView title = (TextView) tabDial.findViewById(android.R.id.title);
		ImageView icon = (ImageView) tabDial.findViewById(R.id.tab_icon);
		icon.setBackgroundResource(R.drawable.ic_tab_dialer);
		title.setText(R.string.dial);

		RelativeLayout tabContacts = (RelativeLayout) mInflater.inflate(R.layout.tab_indicator, null);
		TextView title1 = (TextView) tabContacts.findViewById(android.R.id.title);
		ImageView icon1 = (ImageView) tabContacts.findViewById(R.id.tab_icon);
		icon1.setBackgroundResource(R.drawable.ic_tab_contacts);
		title1.setText(R.string.tab_all_contact);

		RelativeLayout tabRecord = (RelativeLayout) mInflater.inflate(R.layout.tab_indicator, null);
		TextView title2 = (TextView) tabRecord.findViewById(android.R.id.title);
		ImageView icon2 = (ImageView) tabRecord.findViewById(R.id.tab_icon);
		icon2.setBackgroundResource(R.drawable.ic_tab_recent);
		title2.setText(R.string.lately_contacts);

		RelativeLayout tabIwant = (RelativeLayout) mInflater.inflate(R.layout.tab_indicator, null);
		TextView title3 = (TextView) tabIwant.findViewById(android.R.id.title);
		ImageView icon3 = (ImageView) tabIwant.findViewById(R.id.tab_icon);
		icon3.setBackgroundResource(R.drawable.ic_tab_iwant);
		title3.setText(R.string.tab_iwant);

		RelativeLayout tabCategory = (RelativeLayout) mInflater.inflate(R.layout.tab_indicator, null);
		TextView title4 = (TextView) tabCategory.findViewById(android.R.id.title);
		ImageView icon4 = (ImageView) tabCategory.findViewById(R.id.tab_icon);
		icon4.setBackgroundResource(R.drawable.ic_tab_business);
		title4.setText(R.string.tab_category);

		
		
		// addTab order fixes the tab indices, so the TAB_* constants must follow it: dial,
		// category, all, record, iwant, location.
		TabHost.TabSpec DialSpec = this.mTabHost.newTabSpec(TAB_DIAL_STR);
		Intent dialIntent = new Intent(this, DialActivity.class);
		DialSpec.setContent(dialIntent);
		DialSpec.setIndicator(tabDial);		
		mTabHost.addTab(DialSpec);
		
		TabHost.TabSpec categorySpec = this.mTabHost.newTabSpec(TAB_CATEGORY_STR);
		Intent categoryIntent = new Intent(this, CategoryActivity.class);
		categorySpec.setContent(categoryIntent);
		categorySpec.setIndicator(tabCategory);
		mTabHost.addTab(categorySpec);
		
		TabHost.TabSpec phoneContactSpec = this.mTabHost.newTabSpec(TAB_ALL_STR);
		Intent contactsIntent = new Intent(this, ContactsActivity.class);
		phoneContactSpec.setContent(contactsIntent);
		phoneContactSpec.setIndicator(tabContacts);
		mTabHost.addTab(phoneContactSpec);
		
		TabHost.TabSpec latelyContactSpec = this.mTabHost.newTabSpec(TAB_RECORD_STR);
		latelyContactSpec.setIndicator(tabRecord);
		Intent intent = new Intent(MainActivity.this,CallLogListActivity.class);		
		latelyContactSpec.setContent(intent);
		mTabHost.addTab(latelyContactSpec);
		
		TabHost.TabSpec iwantSpec = mTabHost.newTabSpec(TAB_IWANT_STR);
		Intent iwantIntent = new Intent(this, IWantActivity.class);
		iwantSpec.setContent(iwantIntent);
		iwantSpec.setIndicator(tabIwant);
		mTabHost.addTab(iwantSpec);

		TabHost.TabSpec locationSpec = mTabHost.newTabSpec(TAB_LOCATION_STR);
		locationSpec.setContent(new Intent(this, LocationActivity.class));
		locationSpec.setIndicator(TAB_LOCATION_STR);
		mTabHost.addTab(locationSpec);

		mTabHost.setClickable(isChild());
		this.mTabHost
				.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

					@Override
					public void onTabChanged(String tabId) {
						config.writeAppConfigString(MainActivity.this,
								"TabTag", mTabHost.getCurrentTabTag());
					}
				});

		// At this point the current tab is the first one added, so this listener sits on the dial
		// indicator and replaces its normal selection click.
		this.mTabHost.getCurrentTabView().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String tab = config.getAppConfigString(
								MainActivity.this, "TabTag", "号薄");

						// While contacts are loading, a toast is shown instead of switching to the
						// dial tab.
						if (!appData.isLoading) {
							mTabHost.setCurrentTab(TAB_DIAL);
						} else {
							Toast.makeText(MainActivity.this,
									"正在加载联系人中，请稍候", Toast.LENGTH_LONG).show();
						}

						// Cycles view_sort_mode only when the stored tag equals this literal; with
						// nothing stored the default "号薄" never matches. Example: stored 3 becomes
						// 1; values outside 1 to 3 are written back unchanged.
						if (tab.equals("拨号")) {
							// cycle the contact sort mode 1 -> 2 -> 3 -> 1
							int i = config.getAppConfigInt(MainActivity.this,
									"view_sort_mode", 1);
							switch (i) {
							case 1: {
								i = 2;
								break;
							}
							case 2: {
								i = 3;
								break;
							}
							case 3: {
								i = 1;
								break;
							}
							}
							config.writeAppConfigInt(MainActivity.this,
									"view_sort_mode", i);
							// Re-sorts the contacts tab directly and also broadcasts so other
							// listeners re-sort.
							if (mMgr != null)
								mMgr.resortAllContactsTab();
							Intent updateSort = new Intent(
									"cn.miritix.pimsky.contacts.updatesort_contact");
							sendBroadcast(updateSort);
						}
					}
				});
	}

	
	/**
	 * Confirm dialog for a batch delete; on confirm BatchDeleteNotif runs against mMgr's handler,
	 * which receives its progress.
	 */
	private void showDeleteDialog(final ArrayList<TreeElement> result) {
		final PromptDialog dialog = new PromptDialog(this);
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.is_delete_contacts));
		sb.append(PimskyController.getTreeElementsStr(result, 5, "\n"));
		dialog.setIcon(R.drawable.ic_all_delete);
		dialog.setTitle(getString(R.string.app_delete_prompt));
		dialog.setMessage(sb.toString());
		dialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BatchDeleteNotif delNotifi = new BatchDeleteNotif(MainActivity.this,result, mMgr.mHander);
				delNotifi.start();
				dialog.cancel();
			}
		});
		dialog.show();
	}

	private void startGetContactsData() {
		// Runs on the shared pool; isLoading is set before filling so the back key and dial tab
		// can react while the load runs.
		ThreadPoolMgr.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (PimskyController.checkContactsNull()) {
					appData.isLoading=true;
					PimskyController.fillContactsList(MainActivity.this,
							mMgr.mHander);
					try {
						mMgr.sendMessage(3, null);
					} catch (Exception e) {
					}
				} else {
					// Contacts already present: message 4 is sent straight away instead of
					// loading.
					mMgr.sendMessage(4, null);
				}
			}
		});
	}

	/**
	 * Uses the tab host's window token, so it works from whichever tab has focus; failures are
	 * only logged.
	 */
	public void hideKeyborkey() {
		try {
			mInputMgr.hideSoftInputFromWindow(mTabHost.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void startSendMsgActivity( ArrayList<TreeElement> result) {
		Intent intent = new Intent(MainActivity.this, MsgActivity.class); 
		// The extra is added only when there is a selection; MsgActivity then starts without
		// preselected contacts.
		long[] selid = PimskyController.toLongArrays(result);
		if (selid != null)
			intent.putExtra("sel_contact_id", selid);
		MainActivity.this.startActivity(intent);
	}	

	/**
	 * Returns null before initVar has run or when the tab's activity has not been created.
	 */
	public Activity getActivity(String myActivityId) {
		return actMgr != null ? actMgr.getActivity(myActivityId) : null;
	}

	// pinch zoom on the contacts tab changes the content font size
	private MyTouchListener zoomListener = new MyTouchListener() {
		@Override
		public void onTouchListener(MotionEvent event) {
			try {
				// Only the all-contacts tab reacts. A second finger records the starting spread,
				// and a spread over 10 px enters zoom mode 1.
				if (mTabHost.getCurrentTab() == TAB_ALL) {
					int action = event.getAction() & MotionEvent.ACTION_MASK;
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						oldDist = Tools.spacing(event);
						if (oldDist > 10f) {
							mode = 1;
						}
						break;
					case MotionEvent.ACTION_UP:
						break;
					case MotionEvent.ACTION_POINTER_UP:
						mode = -1;
						break;
					case MotionEvent.ACTION_MOVE:
						// Each move compares against the starting spread, not the last one: at
						// start 120, a spread of 150 gives 3 so the size goes up 1, 125 gives 0 so
						// nothing changes, and 100 gives -2 so it goes down 1. Holding the fingers
						// apart keeps stepping on every move event.
						if (mode == 1) {
							float newDist = Tools.spacing(event);
							int size = (int) ((newDist - oldDist) / 10);
							if (size < 0) {
								config.contentFontSize = config.contentFontSize - 1;
							} else if (size > 0) {
								config.contentFontSize = config.contentFontSize + 1;
							}
							// Clamped to the range 5 to 50 before the adapter is redrawn.
							if (config.contentFontSize <= 5)
								config.contentFontSize = 5;
							if (config.contentFontSize >= 50)
								config.contentFontSize = 50;
							mMgr.updateAdapter();
						}
						break;
					}
				}
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Pinch state: -1 idle, 1 zooming; oldDist is the finger spread at the second touch.
	 */
	int mode = -1;

	float oldDist = 1f;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		// The menu is rebuilt before every display: other tabs use the XML menu, the dial tab
		// builds seven items with ids 1 to 7, which onOptionsItemSelected handles next to the XML
		// ids.
		menu.clear();
		int curIndex = this.mTabHost.getCurrentTab();
		if (curIndex != TAB_DIAL) {
			this.getMenuInflater().inflate(R.menu.main_menu, menu);
		} else {

			menu.add(0,
					1, 0, "IP拨号").setIcon(R.drawable.record_phone);
			
			menu.add(1,
					2, 1, "备份")
					.setIcon(R.drawable.ic_menu_backup);
			menu.add(2,
					3, 2,
					"系统配置").setIcon(
					R.drawable.ic_menu_setting);
			menu.add(3,
					4, 3,
					"短信模板").setIcon(
					R.drawable.ic_menu_template);
			menu.add(4,
					5, 4,
					"实用工具").setIcon(
					R.drawable.ic_menu_tool);
			menu.add(5,
					6, 5,
					"关于").setIcon(
					R.drawable.ic_menu_about);
			menu.add(6,
					7, 6, "退出")
					.setIcon(R.drawable.ic_menu_quit);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 1:
			// IP dial needs a number chosen beforehand in appData.ip_tel_num; with no stored
			// prefix the setup dialog opens, otherwise prefix "12" and number "345" dial "12345"
			// and the chosen number is cleared.
			String s[]=config.getIpCfg(this);
			if(appData.ip_tel_num!=null){
				if(s[0]==null||s[0].equals(""))
					showIpSetDlg();
				else{
                    PimskyController.callPhone(this, s[0]+appData.ip_tel_num);
                    appData.ip_tel_num=null;
				}
			}else Toast.makeText(this, "请选择联系人", Toast.LENGTH_LONG).show();
			break;
		case 2:
		case R.id.backup:
			Intent backupIntent=new Intent(this,BackUpActivity.class);			
			startActivity(backupIntent);
			break;
		case 3:
		case R.id.sys_setting:
			Intent setting = new Intent(this, SettingActivity.class);
			startActivityForResult(setting, SETTING_REQUESTCODE);
			break;
		case 4:
		case R.id.msg_template:
			Intent template = new Intent(this, SmsTempalteMain.class);
			startActivity(template);
			break;
		case 5:
		case R.id.sys_tool:
			Intent toolIntent = new Intent(this, ToolActivity.class);
			startActivity(toolIntent);
			break;			
		case 6:
		case R.id.about:
			Intent mIntent = new Intent(this, AboutActivity.class);
			startActivity(mIntent);
			break;
		case 7:
		case R.id.exit:
			final PromptDialog dialog = new PromptDialog(this);
			dialog.setMessage(R.string.is_sure_to_exit);
			dialog.setTitle(getString(R.string.exit_prompt));
			dialog.setIcon(R.drawable.ic_menu_quit);
			// Exit tears down the timer task, the background service and the intercept
			// notification before the app process exits.
			dialog.setSureListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					appData.cancelTimerTaskNotifi();
					MainActivity.this.stopService(new Intent(MainActivity.this, BackgroundService.class));
					InterceptSwitch.getInstance(MainActivity.this).cancelNotification();
					dialog.cancel();
					Tools.exitApp();
				}
			});
			dialog.show();
			break;
        case R.id.firewall:
        	Intent intent=new Intent(MainActivity.this,InterceptMainActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Lets the task manager recompute list widths after rotation.
		if (mMgr != null)
			mMgr.updateListWidth();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		// Saves the font size changed by pinch zoom so it survives beyond this session.
		this.config.saveFontSize(this, config.contentFontSize);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clears the static manager so tab code sees null, then unregisters the status receiver.
		if (mMgr != null) {
			mMgr = null;
		}
		unregisterReceive();
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	private void showIpSetDlg(){
		// The dialog is built once and reused; it is prefilled with the stored prefix when one
		// exists.
		if(mIpSetDialog == null){
			mIpSetDialog= new Dialog(this);
			View view =  getLayoutInflater().inflate(R.layout.ip_setting_daiolge, null);
			final  EditText  et_ip=(EditText) view.findViewById(R.id.et_ipset);
			Button ip_btn_sure=(Button)view.findViewById(R.id.ip_btn_sure);
			Button ip_btn_cancel=(Button) view.findViewById(R.id.ip_btn_cancel);
			String s[]=config.getIpCfg(this);
	        if(s[0]==null||s[0].equals(""))
	        {
	        	
	        }else
	        {
	        	et_ip.setText(s[0]);
	        	
	        }
			ip_btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mIpSetDialog.dismiss();
				}
			});
			ip_btn_sure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The text is saved as entered, including an empty value.
					String s= et_ip.getText().toString();
					config.writeIpCfg(MainActivity.this, s);
					mIpSetDialog.dismiss();
				}
			});
            mIpSetDialog.setContentView(view);    
            mIpSetDialog.setTitle("IP前缀设置");
		}
		mIpSetDialog.show();
	}
	/*
	 * 功能：用户未登录时跳转至登录界面
	 */
	private LoginDlg mLoginDlg=null;
	/**
	 * Returns true only when the network is up and a user is already logged in; otherwise it opens
	 * network settings or the login dialog and returns false.
	 */
	public boolean setUserLogin(){
		boolean res=false;
		if(!Tools.checkCurrentNetwork(this))
			Tools.toSettingNetwork(this, REQUEST_SETTING_NETWORD,null);
		else{
			if(appData.user==null)
				showLoginDlg();
			else res=true;
		}
		return res;
	}
	public void showLoginDlg() {
		// The login dialog is created once; setDefaultValue resets its fields on every show.
		if(this.mLoginDlg==null){
			mLoginDlg=new LoginDlg(this);
			mLoginDlg.setRequestCode(REQUEST_SETTING_NETWORD, REQUEST_REGISTER);
			mLoginDlg.setLoginListener(new LoginDlg.LoginListener() {
				@Override
				public void loginresult(Message msg) {					
					// The login callback shows any message text and always refreshes the header.
					if(msg.obj!=null)
						Tools.showToastMsg(MainActivity.this, msg.obj.toString());
					fillUserInfo();
					int res=msg.arg1;
				}
			});
		}
		mLoginDlg.setDefaultValue();
		mLoginDlg.show();
	}
	private void setLogout(){		
	    final PromptDialog dialog=new PromptDialog(this);
	    dialog.setTitle(getString(R.string.app_prompt));
	    dialog.setMessage(R.string.user_logout_prompt);
	    dialog.setSureListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The progress dialog stays up until mHandler receives what 4 from the pool thread
				// after UserController.logout returns.
				progressDialog = ProgressDialog.show(MainActivity.this,"注销", "注销中,请稍候...");
				ThreadPoolMgr.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						int result=UserController.logout(appData.user);						
						Message msg = new Message();
						msg.what = 4;
						msg.arg1 = result;
						mHandler.sendMessage(msg);
					}
				});
				dialog.cancel();
			}
		});
	    dialog.show();
	}
	private void startOpenSleep() {
		
		String sleep = config.getInterceptAppConfig(this);
		// Reads a ';'-separated intercept config: field 3 equal to 2 enables the schedule, and
		// fields 6 and 7 hold start and end times in milliseconds.
		String[] args=sleep.split(";");              //6，循环拦截开始时间 7，循环拦截结束时间
		if(Integer.valueOf(args[3]).intValue()==2)
		{		
			long startTime = Long.valueOf(args[6]);
			long endTime =Long.valueOf(args[7]);		
		    String format="HH:mm:ss";
		    SimpleDateFormat sf=new SimpleDateFormat(format);
		    Long sys=System.currentTimeMillis();
		    String nowDate=sf.format(new Date(sys));
		    String staT=null,endT=null;
		    // Both times -1 mean no schedule was set, and 23:00:00 to 7:00:00 is used; otherwise
		    // both are formatted as local HH:mm:ss.
		    if(String.valueOf(startTime).equals("-1")&&String.valueOf(endTime).equals("-1"))
		    {
		    	staT="23:00:00";		
		    	endT="7:00:00";
		    }else{
		    	staT=sf.format(new Date(startTime));
		    	endT=sf.format(new Date(endTime));
		    }
		    // Tools.compTime(staT, endT) chooses how now is tested: in this branch both
		    // comparisons must hold, in the other either one is enough.
		    if(Tools.compTime(staT, endT))
		    {	
		        if (Tools.compTime(staT, nowDate)&&Tools.compTime(nowDate, endT))
		        {			  
					
				}else
				{
					// Outside the window, intercept mode is set to normal, the notification is
					// shown and a broadcast tells views to update; inside it nothing changes.
					AppConfig.getInstance().writeAppConfigInt(this,"intercept_mode",AppConstants.INTERCEPT_MODE_NORMAL);
					InterceptSwitch.getInstance(this).showNotification();
					Intent updateView1 = new Intent();
					updateView1.setAction("cn.miritix.app.pimsky.update_intercept_mode");
					
					sendBroadcast(updateView1);

				}
		         
		    }else
		    {
		    	if (Tools.compTime(staT, nowDate)||Tools.compTime(nowDate, endT))
		        {			
				}else
				{
					AppConfig.getInstance().writeAppConfigInt(this,"intercept_mode",AppConstants.INTERCEPT_MODE_NORMAL);
					InterceptSwitch.getInstance(this).showNotification();
					Intent updateView2 = new Intent();
					updateView2.setAction("cn.miritix.app.pimsky.update_intercept_mode");
					
					sendBroadcast(updateView2);
					
				}	
		   }		
	    }
	}
	
	
}
