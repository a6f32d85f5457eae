/*
 * Runs a tabbed screen where the user edits their own contact card and then either saves it or
 * sends it as a message. onCreate builds the tabs and binds the views. It then loads the 24
 * field-selection checkboxes and the card values from the "config" preferences, and builds the
 * organization choices. Last, it reads the intent to pick the mode (mMode). Save and send both run
 * saveMasterInfo on a ThreadPoolMgr worker and then post a message to mHandler, which finishes the
 * flow on the main thread. A phone-number lookup uses the same handler to fill in the work city.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.action.SwitchAction;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactOrganization;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.component.ExitApplication;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Holds all view references and shared state. Background runnables and mHandler read and write
 * these fields, so the views must be bound before any listener can fire.
 */
public class MasterActivity extends TabActivity
{
	/**
	 * Set only by the edit intent's "isEditSign" extra. When true, onCreate focuses the signature
	 * field, and a successful save closes the screen instead of showing a toast.
	 */
	private boolean isEditSign = false;

	private LayoutInflater mInflater;
	private LocalActivityManager actMgr;
	private Calendar dateNow = null;
	protected EditText mContactBirEditText = null;
	protected EditText mContactJinianEditText = null;
	
	protected EditText mEditFirstname;
	protected EditText mEditLastname;
	protected ProgressDialog mDialog;
	protected EditText mEditNote;
	protected EditText mEditSign;
	protected Button mBtnSave;	
	protected Button mBtnCancel;
	private String mNumber;

	/**
	 * 1 means send mode, 2 means edit mode, and 0 (the default) means the intent carried neither
	 * action. The save button maps mode 1 to handler message 2 and every other mode to message 1.
	 */
	private int mMode;

	/**
	 * Contact ids from the send intent's "senders" extra. They are forwarded to MsgActivity as
	 * "sel_contact_id" when not null.
	 */
	private long[] mSenderId;
	
	protected EditText mEditBirthday;
	protected EditText mContactNative;
	protected EditText mEditSchool;
	protected EditText mContactHomePhone;
	protected EditText mContactHomePhone2;

	protected EditText mContactImQQ;
	protected EditText mContactImMSN;
	protected EditText mContactEmail;
	protected EditText mOtherEmail;
	
	protected EditText mContactMobilePhone;
	
	protected EditText mEditAnniversary;
	protected EditText mWorkCity;
	protected Button mContactOrganizationButton;
	protected EditText mEditDepartment;
	protected EditText mEditPosition;
	
	protected EditText mCompanyAddress;
	protected EditText mEditWebsite;

	protected EditText mCompanyEmail;

	protected EditText mCompanyPhone;
	protected EditText mCompanyMainPhone;
	protected EditText mCompanyFax;
	private View btnLayout;
	private View tabContent;
	/**
	 * One checkbox per a_ck1..a_ck24 view id. The index order matches the character order of the
	 * master_args flag string.
	 */
	private CheckBox[] mCheckboxs = new CheckBox[24];
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.master_info);

		mInflater = LayoutInflater.from(this);
		actMgr = getLocalActivityManager();
		// Tabs must exist before initView, because the tab content container and the section views
		// it looks up come from the tab setup.
		initTabs();
		
		initView();
		initCheckBox();

		// Must follow initCheckBox, which fills mCheckboxs; otherwise setChecked would hit null
		// entries.
		setCkValues();
		
		initOrganizationData();
		
		mContactOrganizationButton.setText(mOrganizationName[0]);
		mContactOrganizationButton.setTag(mContactOrganizationId[0]);
		
		initDalogStyle(getString(R.string.getting_data));

		showDialog();
		
		// initMasterData runs synchronously on the main thread, so the dialog is cancelled again
		// before onCreate returns.
		initMasterData();
		
		cancelDialog();
		
		Tools.setTabHostFontSize(getTabHost(), 16);
		
		initFocusListener();
		
		// Runs after initView because it relabels mBtnSave, and before the isEditSign check below
		// because it is what sets that flag.
		handleIntent(getIntent());
		//提示取得自己名片....
		Tools.showToastMsg(this, getString(R.string.prompt_get_master));
		if (isEditSign) {
			mEditSign.requestFocus();
		}
		// Registers with the ExitApplication registry; onDestroy removes the entry again.
		ExitApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
	}

	private void handleIntent(Intent intent)
	{
		if (intent != null)
		{
			// Any other action, or no action, leaves mMode at 0 and keeps the button label from
			// the layout.
			String action = intent.getAction();
			if ("action_send_master_info".equals(action))
			{
				mMode = 1;
				mSenderId = intent.getLongArrayExtra("senders");
				// mNumber is only filled from the intent when it is still null, so a number
				// already present would be kept.
				if (mNumber == null)
				{
					mNumber = intent.getStringExtra("phone");
				}

				mBtnSave.setText(getString(R.string.send));
			}
			else if ("action_edit_master_info".equals(action)) 
			{
				mMode = 2;
				mBtnSave.setText(getString(R.string.app_save));

				isEditSign = intent.getBooleanExtra("isEditSign", false);
			}
		}
	}

	/**
	 * Guards the work-city lookup so only one runs at a time. The worker clears it on an
	 * exception; handler message 3 clears it on success.
	 */
	private boolean isGetingSpace = false;

	private void initFocusListener()
	{

		
		mContactMobilePhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus)
			{
				//没有焦点，执行查询并且当前不是在查询
				if (!hasFocus && !isGetingSpace)
				{
					isGetingSpace = true;
					//开启线程
					ThreadPoolMgr.getInstance().execute(
							new Runnable()
							{

								public void run()
								{
									//获取号码
									String number = mContactMobilePhone.getText().toString();
									
									String city = null;
									try
									{
										// The lookup runs off the main thread; its result,
										// possibly null, is handed to mHandler as message 3, so
										// mWorkCity is only touched on the main thread.
										city = Tools.getSpaceByNumber(MasterActivity.this, number);
										
										Message msg = mHandler.obtainMessage(3);
										msg.obj = city;
										msg.sendToTarget();
										
									} catch (Exception e)
									{
										// Without this reset, a failed lookup would block every
										// later lookup for the life of the screen.
										isGetingSpace = false;
									}
								}

							}
					);
				}
			}
		});
	}
	

	/**
	 * Both helpers check isShowing, so calling cancel twice or show twice is harmless.
	 */
	private void cancelDialog()
	{
		if (mDialog != null && mDialog.isShowing())
		{
			mDialog.cancel();
		}
	}
	
	private void showDialog()
	{
		if (mDialog != null && !mDialog.isShowing())
		{
			mDialog.show();
		}
	}
	private void initView()
	{
		tabContent = findViewById(android.R.id.tabcontent);
		btnLayout = findViewById(R.id.btn_layout);
		// Created here, but its style and message are set later in onCreate by initDalogStyle.
		mDialog = new ProgressDialog(this);
		dateNow = Calendar.getInstance(); 
		mContactBirEditText = (EditText) findViewById(R.id.contact_birthday); 
		mContactJinianEditText = (EditText) findViewById(R.id.contact_anniversary); 
		
		mEditFirstname = (EditText) findViewById(R.id.contact_firstname);
		mEditLastname = (EditText) findViewById(R.id.contact_lastname);
		mEditNote = (EditText) findViewById(R.id.contact_note);

		mContactMobilePhone = (EditText) findViewById(R.id.contactPhone);

		mBtnSave = (Button) findViewById(R.id.contact_save_btn);
		mBtnCancel = (Button) findViewById(R.id.contact_cancel_btn);
		
		mEditSign = (EditText) findViewById(R.id.contact_sign);
		
		mBtnSave.setOnClickListener(mBtnClickListener);
		mBtnCancel.setOnClickListener(mBtnClickListener);
		
		// The personal and business fields are searched inside their tab containers,
		// contact_personal and contact_business, rather than the whole window.
		View view = findViewById(R.id.contact_personal);

		mEditBirthday = (EditText) view.findViewById(R.id.contact_birthday);
		mContactNative = (EditText) view.findViewById(R.id.contact_native_space);
		mEditSchool = (EditText) view.findViewById(R.id.contact_school);

		mContactHomePhone = (EditText) view.findViewById(R.id.contact_homephone1);
		mContactHomePhone2 = (EditText) view.findViewById(R.id.contact_homephone2);
		
		mContactImQQ = (EditText) view.findViewById(R.id.contact_imqq);
		mContactImMSN = (EditText) view.findViewById(R.id.contact_immsn);
		
		mContactEmail = (EditText) view.findViewById(R.id.contact_myemail);
		mOtherEmail = (EditText) view.findViewById(R.id.contact_otheremail);
		
		mEditAnniversary = (EditText) view.findViewById(R.id.contact_anniversary);
		// Both date buttons share setDateListener, which tells them apart by view id.
		Button mBtnSetDate = (Button)view.findViewById(R.id.contact_setdata_anni);
		Button mBtnSetBriDate = (Button)view.findViewById(R.id.contact_setdata_bir);
		
		mBtnSetDate.setOnClickListener(setDateListener);
		mBtnSetBriDate.setOnClickListener(setDateListener);
		
		view = findViewById(R.id.contact_business);
		
		mWorkCity = (EditText) view.findViewById(R.id.contact_workcity); 
		mContactOrganizationButton = (Button) view.findViewById(R.id.contact_company_name);
		mEditDepartment = (EditText) view.findViewById(R.id.contact_company_depart);
		mEditPosition = (EditText) view.findViewById(R.id.contact_company_position);
		
		mCompanyAddress = (EditText) view.findViewById(R.id.contact_company_address);

		mEditWebsite = (EditText) view.findViewById(R.id.contact_company_website);
		mCompanyEmail = (EditText) view.findViewById(R.id.contact_company_email);
		
		mCompanyPhone = (EditText) view.findViewById(R.id.contact_company_phone);
		mCompanyMainPhone = (EditText) view.findViewById(R.id.contact_company_main_phone);
		mCompanyFax = (EditText) view.findViewById(R.id.contact_company_fax);
		
		mContactOrganizationButton.setOnClickListener(mSelecterListener);
		
	}
	
	private void initCheckBox()
	{
		// Resolves ids by name through reflection on R.id instead of listing 24 constants. If no
		// field named a_ckN exists, id stays 0 for that box.
		Field[] fields = R.id.class.getDeclaredFields();
		
		
		for(int i=0; i< 24; i++)
		{
			int id = 0;
			
			for(Field field : fields)
			{
				if (("a_ck" + (i + 1)).equals(field.getName()))
				{
					try
					{
						// The fields are static, so the object argument to getInt is not used for
						// the read.
						id = field.getInt(R.id.class);
					} catch (IllegalArgumentException e)
					{
						e.printStackTrace();
					} catch (IllegalAccessException e)
					{
						e.printStackTrace();
					}
					
					break;
				}
			}
			
			mCheckboxs[i] = (CheckBox) findViewById( id);
		}
	}
	
	private void setCkValues()
	{
		// The default has one character per checkbox. For example, "110000000000000100101100"
		// checks a_ck1, a_ck2, a_ck16, a_ck19, a_ck21 and a_ck22. A stored string must hold at
		// least 24 characters or charAt throws.
		SharedPreferences setting = getSharedPreferences("config", Context.MODE_PRIVATE);
		String str = setting.getString("master_args", "110000000000000100101100");
		
		int len = mCheckboxs.length;
		for(int i=0 ; i< len; i++)
		{
			// Any character other than '0' counts as checked.
			mCheckboxs[i].setChecked(str.charAt(i) != '0');
		}
	}

	private View.OnClickListener mBtnClickListener = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			int id = v.getId();
			switch (id)
			{
			case R.id.contact_save_btn:
				// The save runs on a worker. The result is reported through mHandler because only
				// the main thread may dismiss the dialog, show a toast or start an activity.
				mDialog.setMessage(MasterActivity.this.getString(R.string.app_saving));
				showDialog();
				ThreadPoolMgr.getInstance().execute(
						new Runnable()
						{
							public void run()
							{
								saveMasterInfo();
								
								Message msg = new Message();
								// Send mode goes to message 2, which opens the message composer;
								// every other mode goes to message 1, which toasts or finishes.
								msg.what = mMode == 1 ? 2 : 1;
								mHandler.sendMessage(msg);
							}
						}
				);
				break;
			case R.id.contact_cancel_btn:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Picks which date field the dialog edits, seeds the picker from that field's "year-month-day"
	 * text, and falls back to today's date.
	 */
	private View.OnClickListener setDateListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			
			int id = v.getId();
			
			switch (id)
			{
			case R.id.contact_setdata_bir:
				mTmpEdittext = mContactBirEditText;
				break;

			case R.id.contact_setdata_anni:
				mTmpEdittext = mContactJinianEditText;
				break;
				
			default:
				break;
			}
			// The result is written without zero padding. For example, picking 3 January 2000
			// gives "2000-1-3", which the split on "-" below parses back as year 2000, month index
			// 0, day 3.
			DatePickerDialog.OnDateSetListener  datasetListener = new DatePickerDialog.OnDateSetListener()    
			{
				public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
				{
					//设置editextvidew中的显示内容
					mTmpEdittext.setText(new StringBuilder().append(view.getYear()).append("-").append(view.getMonth()+1).append("-").append(view.getDayOfMonth())); 
				}
			};

			int contact_year = dateNow.get(Calendar.YEAR); 
			int contact_month = dateNow.get(Calendar.MONTH); 
			int contact_day = dateNow.get(Calendar.DATE);
			
			// For example, "1990-5-17" yields year 1990, month index 4 (Calendar months start at
			// 0) and day 17. Input such as "1990-5" or "abc" throws, and the catch falls back to
			// today.
			String tmp = mTmpEdittext.getText().toString();
			if(!tmp.equalsIgnoreCase("")){
				try {
					contact_year = Integer.parseInt(tmp.split("-")[0]);
					contact_month = Integer.parseInt(tmp.split("-")[1])-1;
					contact_day = Integer.parseInt(tmp.split("-")[2]);
				} catch (RuntimeException e) {
					contact_year = dateNow.get(Calendar.YEAR);
					contact_month = dateNow.get(Calendar.MONTH);
					contact_day = dateNow.get(Calendar.DATE);
				}
			}
			
			mTmpDialog = new ToolDialog(MasterActivity.this, datasetListener, contact_year, contact_month, contact_day); 
			mTmpDialog.show();
		}
	};
	
	
	/**
	 * Set by setDateListener just before the dialog is shown and read by the callbacks. Only one
	 * date dialog is tracked at a time.
	 */
	private EditText mTmpEdittext = null;	
	private ToolDialog mTmpDialog = null;

	/**
	 * Date picker whose title is rebuilt through SwitchAction.dateTitle on every change.
	 */
	class ToolDialog extends DatePickerDialog{
		
		public ToolDialog(Context context,OnDateSetListener callBack,int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			
			super.onDateChanged(view, year, month, day);
			
			Log.i("grid01", "ondateChanged..........");
	        // Only the year passed to the title formatter is limited to 1901..2049; the picker's
	        // own value is not changed. For example, 2060 is titled as 2049.
	        if (year > 2049) {  
	        	year = 2049;  
	        } else if (year < 1901) {  
	        	year = 1901;  
	        }
	        // mTmpDialog is this dialog instance, because setDateListener stores it right before
	        // show().
	        mTmpDialog.setTitle(SwitchAction.dateTitle(year, (month+1), day));	
		}
	}

	/**
	 * Runs on the main thread, so worker results that touch the UI are routed through here.
	 */
	private Handler  mHandler = new Handler(){
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Save finished: close the progress dialog, then either close the screen
			// (signature-edit entry) or confirm with a toast.
			case 1:
				cancelDialog();
				if (isEditSign)
				{
					finish();
				}
				else
				{
					Tools.showToastMsg(MasterActivity.this, getString(R.string.save_success));
				}
				break;
			// Save finished in send mode or from the menu: the card text from
			// AppConfig.formattingMaster becomes the message body, and this screen closes after
			// starting MsgActivity.
			case 2:
				
				cancelDialog();
				Intent startSendMsg = new Intent(MasterActivity.this, MsgActivity.class);

				String info = AppConfig.getInstance().formattingMaster(MasterActivity.this);
				startSendMsg.putExtra("msg_content", info);

				
				// In both branches a known number adds action "unknown_contact" plus a "phone"
				// extra; sender ids are added only when present.
				if (mSenderId != null)
				{
					startSendMsg.putExtra("sel_contact_id", mSenderId);
					if (mNumber != null)
					{
						startSendMsg.setAction("unknown_contact");
						startSendMsg.putExtra("phone", mNumber);
					}
				}
				else if (mNumber != null)
				{
					startSendMsg.setAction("unknown_contact");
					startSendMsg.putExtra("phone", mNumber);
				}
				
				MasterActivity.this.startActivity(startSendMsg);
				
				finish();
				
				//发送消息之后直接画面跳转
				break;
			case 3:
				
				// A null result leaves the work city as it was. The flag is cleared either way, so
				// the next focus loss can look up again.
				if (msg.obj != null)
				{
					String city = msg.obj.toString();
					
					if (city != null)
					{
						mWorkCity.setText(city);
					}
				}
				
				isGetingSpace = false;
				break;

			default:
				break;
			}
			
		}
	};

	/**
	 * Shows the organization list. Index 1 (id -1) asks for a new name; any other pick stores its
	 * id as the button tag and its name as the label.
	 */
	private View.OnClickListener mSelecterListener = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			try
			{
				int viewid = v.getId();
				switch (viewid)
				{
				case R.id.contact_company_name:
					
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
					{
						
						public void onClick(DialogInterface dialog, int item)
						{
							// The list index maps straight into the parallel id array, because
							// both arrays are built in the same order.
							long id = mContactOrganizationId[item];
							
							if (id == -1)
							{//点击了添加
								DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
								{
									
									public void onClick(DialogInterface dialog, int which)
									{
										
										String txt = mAddDialogText.getText().toString();
										// An empty entry leaves the button unchanged. A typed name
										// is marked with tag -1, since it has no stored
										// organization id.
										if (txt == null || txt.length() == 0)
										{
											return;
										}

										if (txt != null)
										{
											txt = txt.trim();
											if (txt != null)
											{
												mContactOrganizationButton.setTag(-1);
												mContactOrganizationButton.setText(txt);
											}
										}
									}
								};
								
								showDialog(
										getString(R.string.add_organization),
										clickListener,
										mContactOrganizationButton.getText().toString());
							}
							else
							{
								mContactOrganizationButton.setTag(id);
								mContactOrganizationButton.setText(mOrganizationName[item]);
							}	
						}
					};
					

					Tools.createDialogSelecter(MasterActivity.this, getString(R.string.select_organization), listener, mOrganizationName).show();
					break;	
				}
			} catch (Exception ex)
			{
				// Any failure while building the selector is shown to the user as a toast rather
				// than thrown.
				Tools.showToastMsg(MasterActivity.this, ex.toString());
			}
		}
		
	};
	
	/**
	 * The input box from the last showDialog call, read by the add-organization click listener.
	 */
	protected EditText mAddDialogText;
	/**
	 * Parallel to mContactOrganizationId. Index 0 is the "nothing" entry (id -2), index 1 is the
	 * entry for typing a new name (id -1), and stored organizations follow from index 2.
	 */
	protected String[] mOrganizationName;
	protected long[] mContactOrganizationId;

	private void initOrganizationData()
	
	{
		try
		{
			ArrayList<ContactOrganization> organizations = PimskyController.getOrganizations(this);
			
			if (organizations != null)
			{
				// Blank names are gathered first and removed after the loop, because removing
				// during a for-each loop over an ArrayList throws ConcurrentModificationException.
				ArrayList<ContactOrganization> tmpOrg = new ArrayList<ContactOrganization>();
				
				for(ContactOrganization item : organizations)
				{
					String name = item.mName;
					if (Tools.strIsEmpty(name))
					{
						tmpOrg.add(item);
					}
				}
				
				organizations.removeAll(tmpOrg);
				tmpOrg.clear();
			}
			
			int length = organizations == null ? 0 : organizations.size();
			if (length > 0)
			{
				
				// The two fixed entries come first, so 3 organizations give arrays of length 5,
				// with organization k at index k + 2.
				mOrganizationName = new String[length + 2];
				mContactOrganizationId = new long[length + 2];
				
				mOrganizationName[0] = getString(R.string.nothing);
				mContactOrganizationId[0] = -2;
				
				mOrganizationName[1] = getString(R.string.undefine);
				mContactOrganizationId[1] = -1;
				
				for(int i=2, len = length + 2 ; i< len; i++)
				{
					mOrganizationName[i] = organizations.get(i - 2).mName;
					
					mContactOrganizationId[i] = organizations.get(i - 2).mId;
				}
				return;
			}
			else
			{
				// A null, empty or all-blank list, and any exception below, leave only the two
				// fixed entries.
				mOrganizationName = new String[2];
				mContactOrganizationId = new long[2];
				
				mOrganizationName[0] = getString(R.string.nothing);
				mContactOrganizationId[0] = -2;
				
				mOrganizationName[1] = getString(R.string.undefine);
				mContactOrganizationId[1] = -1;
			
			}
		}
		catch (Exception ex)
		{
			mOrganizationName = new String[2];
			mContactOrganizationId = new long[2];
			
			mOrganizationName[0] = getString(R.string.nothing);
			mContactOrganizationId[0] = -2;
			
			mOrganizationName[1] = getString(R.string.undefine);
			mContactOrganizationId[1] = -1;
		}
	}
	
	/**
	 * Opens a text-input dialog. The box is pre-filled with the current button label unless that
	 * label is one of the two fixed entries, so a new name starts blank.
	 */
	public void showDialog(String title, DialogInterface.OnClickListener clickListener, String values)
	{
		mAddDialogText = new EditText(this);

		if (!mOrganizationName[0].equals(values) && !mOrganizationName[1].equals(values))
		{
			mAddDialogText.setText(values);
		}
		Tools.showInputDialog(this, title, clickListener, mAddDialogText);
	}
	
	/**
	 * Not cancelable, so the back key cannot dismiss the spinner while a save is still running.
	 */
	public void initDalogStyle(String msg)
	{
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setCancelable(false);
		mDialog.setMessage(msg);
	}
	
	/**
	 * Builds four tabs from one indicator layout. The first three show sections of master_info.
	 * The fourth runs MyInfoUpdataActivity inside the host, with the R.string.pimsky text as its
	 * tab tag.
	 */
	private void initTabs()
	{
		TabHost tabhost = getTabHost();
		RelativeLayout tabCommon, tabPersonal, tabBusiness,tabUserInfo;
		TextView titleCommon, titlePersonal, titleBusiness,titleUserInfo;		
/*		** groovy ** */
        tabCommon = (RelativeLayout) mInflater.inflate(R.layout.tab_indicator, null);
        titleCommon = (TextView) tabCommon.findViewById(android.R.id.title);
        (((ImageView) tabCommon.findViewById(R.id.tab_icon)))
        	.setBackgroundResource(R.drawable.ic_tab_common);
        titleCommon.setText(R.string.groovy);
/*		** personal ** */
        tabPersonal = (RelativeLayout) mInflater.inflate(R.layout.tab_indicator, null);
        titlePersonal = (TextView) tabPersonal.findViewById(android.R.id.title);
        (((ImageView) tabPersonal.findViewById(R.id.tab_icon)))
        	.setBackgroundResource(R.drawable.ic_tab_personal);
        titlePersonal.setText(R.string.personal);
/*		** business ** */
        tabBusiness = (RelativeLayout) mInflater.inflate(R.layout.tab_indicator, null);
        titleBusiness = (TextView) tabBusiness.findViewById(android.R.id.title);
        (((ImageView) tabBusiness.findViewById(R.id.tab_icon)))
        	.setBackgroundResource(R.drawable.ic_tab_business);
        titleBusiness.setText(R.string.business);
/*		** userinfo ** */
        tabUserInfo =(RelativeLayout) mInflater.inflate(R.layout.tab_indicator, null);
        titleUserInfo = (TextView) tabUserInfo.findViewById(android.R.id.title);
        ((ImageView) tabUserInfo.findViewById(R.id.tab_icon)).setBackgroundResource(R.drawable.ic_tab_business);
        titleUserInfo.setText(R.string.pimsky);
		
/*		 ** groovy tabDetailInfo ** */
		TabHost.TabSpec spec = tabhost.newTabSpec(getString(R.string.groovy));
		spec.setIndicator(tabCommon);
		spec.setContent(R.id.contact_groovy);
		tabhost.addTab(spec);
/*		 ** personal tabDetailInfo ** */
		spec = tabhost.newTabSpec(getString(R.string.personal));
		spec.setIndicator(tabPersonal);
		spec.setContent(R.id.contact_personal);
		tabhost.addTab(spec);
/*		 ** business tabDetailInfo ** */
		spec = tabhost.newTabSpec(getString(R.string.business));
		spec.setIndicator(tabBusiness);
		spec.setContent(R.id.contact_business); 
		tabhost.addTab(spec);
/*		 ** userinfo tabDetailInfo 用户信息 ** */
		spec = tabhost.newTabSpec(getString(R.string.pimsky));
		spec.setIndicator(tabUserInfo);
		Intent userInfoUpdata = new Intent(this,MyInfoUpdataActivity.class);
		// An intent-backed tab is run by the LocalActivityManager, which is why getActivity can
		// look it up by this tab tag.
		spec.setContent(userInfoUpdata);
		tabhost.addTab(spec);
		
		tabhost.setOnTabChangedListener(onTabChangeListener);
	}
	
	/**
	 * Returns the embedded activity registered under the given tab tag, or null if there is no
	 * activity manager.
	 */
	public Activity getActivity(String myActivityId)
	{
		return actMgr != null ? actMgr.getActivity(myActivityId) : null;
	}
	
    private TabHost.OnTabChangeListener onTabChangeListener = new TabHost.OnTabChangeListener() 
    {
		// On the user-info tab the save/cancel bar is hidden and the embedded activity is asked to
		// show its login dialog. Every other tab brings the bar back.
		public void onTabChanged(String tabId)
		{
			if (getString(R.string.pimsky).equals(tabId))
			{
				setBtnLayoutVisiable(false);
				Activity activity = getActivity(getString(R.string.pimsky));
				if ( activity != null && activity instanceof MyInfoUpdataActivity)
				{
					((MyInfoUpdataActivity)activity).showLoginDlg();
				}
			}
			else
			{
				setBtnLayoutVisiable(true);
			}
		}
    };
	
	private void setBtnLayoutVisiable(boolean visiabel)
	{
		if (btnLayout != null && tabContent != null)
		{
			// Converts 60dp to pixels with rounding. For example, density 1.5 gives (int)(90 +
			// 0.5) = 90 px of bottom margin, which leaves room for the button bar.
			final float scale = getResources().getDisplayMetrics().density;
			int margin_b = (int) (60 * scale + 0.5f);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			if (visiabel)
			{
				// Both branches rebuild full-size params below the tab strip and differ only in
				// the bottom margin and the bar's visibility.
				lp.setMargins(0, 0, 0, margin_b);
				lp.addRule(RelativeLayout.BELOW, android.R.id.tabs);  
				tabContent.setLayoutParams(lp);  
				btnLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				lp.setMargins(0, 0, 0, 0);
				lp.addRule(RelativeLayout.BELOW, android.R.id.tabs);  
				tabContent.setLayoutParams(lp);  
				btnLayout.setVisibility(View.GONE);
			}
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.master_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int itemid = item.getItemId();
		switch (itemid)
		{
		// The menu always saves and then goes to the composer (message 2), whatever mMode is.
		case R.id.send_master_info:
			
			mDialog.setMessage(MasterActivity.this.getString(R.string.app_saving));
			showDialog();
			ThreadPoolMgr.getInstance().execute(
					new Runnable()
					{
						public void run()
						{
							saveMasterInfo();
							
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						}
					}
			);
			
			break;
		default:
			break;
		}
		
		return true;
	}
	
	/**
	 * 数据绑定
	 */
	private void initMasterData()
	{
		// Reads the same preference file and keys that saveMasterInfo writes into its map. A
		// missing key gives null.
		SharedPreferences sp = MasterActivity.this.getSharedPreferences("config",Context.MODE_PRIVATE);
		
		String fname = sp.getString("fname",null);
		String lname = sp.getString("lname",null);
		String note = sp.getString("note", null);
		String nativespace = sp.getString("nativespace", null);
		String school = sp.getString("school", null);
		String workcity = sp.getString("workcity", null);
		String website = sp.getString("website", null);
		String birthday = sp.getString("birthday", null);
		String anniversary = sp.getString("anniversary", null);
		String homephone = sp.getString("homephone", null);
		String homephone2 = sp.getString("homephone2", null);
		String mobilePhone = sp.getString("mobilePhone", null);
		String qq = sp.getString("qq", null);
		String msn = sp.getString("msn", null);
		String personalemail = sp.getString("personalemail", null);
		String otheremail = sp.getString("otheremail", null);
		String companyname =sp.getString("companyname", null);
		String department =sp.getString("department", null);
		String position =sp.getString("position", null);
		String company_add =sp.getString("company_add", null);
		String company_email = sp.getString("company_email", null);
		String company_phone = sp.getString("company_phone", null);
		String company_main_phone = sp.getString("company_main_phone", null);

		String company_fax = sp.getString("company_fax", null);
		String sign = sp.getString("sign", null);
		
		mEditFirstname.setText(fname);
		mEditLastname.setText(lname);
		mEditNote.setText(note);
		mContactMobilePhone.setText(mobilePhone);
		mEditSign.setText(sign);
		
		mContactNative.setText(nativespace);
		mEditSchool.setText(school);
		mContactHomePhone.setText(homephone);
		mContactHomePhone2.setText(homephone2);
		mContactImQQ.setText(qq);
		mContactImMSN.setText(msn);
		mContactEmail.setText(personalemail);
		mOtherEmail.setText(otheremail);
		
		mEditBirthday.setText(birthday);
		mEditAnniversary.setText(anniversary);
		
		mWorkCity.setText(workcity);
		mEditDepartment.setText(department);
		mEditPosition.setText(position);
		mCompanyAddress.setText(company_add);
		
		if (!Tools.strIsEmpty(website))
		{
			if (website.indexOf("http://") == -1 && website.indexOf("https://") == -1)
			{
				website = "http://" + website;
			}

			mEditWebsite.setText(website);
		}
		mCompanyEmail.setText(company_email);
		
		mCompanyPhone.setText(company_phone);
		mCompanyEmail.setText(company_email);
		mCompanyMainPhone.setText(company_main_phone);
		mCompanyFax.setText(company_fax);

		// Only the label changes; the button tag keeps the -2 set in onCreate.
		if(companyname != null){
			mContactOrganizationButton.setText(companyname);
		}
	}
	
	/**
	 * Called on a worker thread. It packs every field into a map of 26 entries (25 fields plus the
	 * checkbox flags) and passes it to PimskyController.saveMasterInfo.
	 */
	private void saveMasterInfo()
	{
		HashMap<String, String> masterinfo = new HashMap<String, String>();

		StringBuilder sb = new StringBuilder();
		int len = mCheckboxs.length;
		// Writes one character per checkbox in index order. For example, boxes 1 and 3 checked
		// gives "101" followed by 21 zeros, the format setCkValues reads back.
		for(int i=0; i< len; i++)
		{
			sb.append(mCheckboxs[i].isChecked() ? "1"  : "0");
		}
		masterinfo.put("master_args", sb.toString());
		
		masterinfo.put("fname", mEditFirstname.getText().toString());
		masterinfo.put("lname", mEditLastname.getText().toString());
		masterinfo.put("note", mEditNote.getText().toString());
		masterinfo.put("nativespace", mContactNative.getText().toString());
		masterinfo.put("school", mEditSchool.getText().toString());
		masterinfo.put("workcity", mWorkCity.getText().toString());
		masterinfo.put("website", mEditWebsite.getText().toString());
		masterinfo.put("birthday", mEditBirthday.getText().toString());
		masterinfo.put("anniversary", mEditAnniversary.getText().toString());
		masterinfo.put("homephone", mContactHomePhone.getText().toString());
		masterinfo.put("homephone2", mContactHomePhone2.getText().toString());
		masterinfo.put("qq", mContactImQQ.getText().toString());
		masterinfo.put("msn", mContactImMSN.getText().toString());
		masterinfo.put("personalemail", mContactEmail.getText().toString());
		// Stores the organization label only; the id held in the button tag is not saved.
		masterinfo.put("companyname", mContactOrganizationButton.getText().toString());
		masterinfo.put("department", mEditDepartment.getText().toString());
		masterinfo.put("position", mEditPosition.getText().toString());
		masterinfo.put("company_add", mCompanyAddress.getText().toString());
		masterinfo.put("company_email", mCompanyEmail.getText().toString());
		masterinfo.put("company_phone", mCompanyPhone.getText().toString());

		masterinfo.put("company_main_phone", mCompanyMainPhone.getText().toString());
		masterinfo.put("company_fax", mCompanyFax.getText().toString());
		masterinfo.put("sign", mEditSign.getText().toString());
		masterinfo.put("otheremail", mOtherEmail.getText().toString());
		masterinfo.put("mobilePhone", mContactMobilePhone.getText().toString());
		
		PimskyController.saveMasterInfo(this, masterinfo);
	}
}
