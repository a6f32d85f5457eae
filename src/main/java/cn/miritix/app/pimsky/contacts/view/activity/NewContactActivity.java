/*
 * Collects a new contact's details on a three-tab Android screen and copies them into one shared
 * Contacter, mContact, through setContact. onCreate builds the tabs and forces the two lazily
 * built tabs to create their fields. It then binds the remaining views and loads the company list
 * into three parallel arrays whose slots 0 and 1 are reserved rows with ids -2 and -1. Button
 * listeners open selectors and input dialogs that write choices back into button text and tags,
 * which setContact reads later. Tapping the photo opens a chooser; camera shots are cropped, and
 * onActivityResult hands the cropped or gallery bitmap to updateIcon, which keeps it in mUserBmp
 * until setContact encodes it.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.action.ContactsAction;
import cn.miritix.app.pimsky.contacts.biz.action.SwitchAction;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactAddress;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactGroup;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactOrganization;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.TypeMember;
import cn.miritix.app.pimsky.contacts.common.AppTool;
import cn.miritix.app.pimsky.contacts.common.MultiChoiceGroupsDlg;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.utility.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * As a TabActivity the screen gets its TabHost from getTabHost, which initTabs fills with three
 * tabs.
 */
public class NewContactActivity extends TabActivity {
	protected EditText mEditFirstname, mWorkCity, mEditLastname, mEditNote,
			mEditNickname, mContactMobilePhone, mContactMobilePhone2,
			mContactMobilePhone3, mContactSearch;
	protected Button mBtnSave, mBtnCancel, mContactOrganizationButton,
			mContactLevelButton, mContactGroupButton;
	protected EditText mEditDepartment, mEditPosition, mEditBirthday,
			mContactNative, mEditSchool, mContactHomePhone, mContactHomePhone2,
			mContactImQQ, mContactImMSN, mContactEmail, mOtherEmail,
			mEditAnniversary, mCompanyEmail, mCompanyPhone, mCompanyMainPhone,
			mCompanyFax;
	protected TextView tv_dial_search;
	private MultiChoiceGroupsDlg selGroupDlg;
	protected EditText mEditWebsite;
	protected Button mCompanyAddress;
	protected ProgressDialog mDialog;
	protected EditText mLevel, mAddDialogText;
	private LayoutInflater mInflater;
	/**
	 * Parallel to mOrganizationName and mOrganizationAddress: index 0 holds -2 for the no-company
	 * row, index 1 holds -1 for the row that opens a free-text dialog, and later slots hold stored
	 * company ids.
	 */
	protected long[] mContactOrganizationId;
	/**
	 * mLevels holds the no-level text at index 0 followed by the digits 1 to 9, which setContact
	 * parses back into mContact.mLevel.
	 */
	protected String[] mOrganizationName, mLevels, mOrganizationAddress;
	/**
	 * The one contact object this screen fills; groups are written into it as soon as they are
	 * chosen, all other fields only when setContact runs.
	 */
	protected Contacter mContact;
	protected CheckBox mCkFavorite;// 是否快捷拨号
	protected ImageView mContactImage;
	protected Button mBtnSetDate, mBtnSetBriDate;
	private Calendar dateNow = null;
	protected EditText mContactBirEditText = null;
	protected EditText mContactJinianEditText = null;
	/**
	 * The field that the next picked date is written into, chosen by whichever date button was
	 * tapped last; set before the dialog opens and read by its callback.
	 */
	private EditText mTmpEdittext = null;
	/**
	 * The date dialog currently open; ToolDialog reads this field to retitle itself.
	 */
	private ToolDialog mTmpDialog = null;
	/**
	 * Toggle state of the native-place blank button; true means the field was set to two spaces.
	 */
	private Boolean native_flage = false;
	protected Button mContactNativeNull, mSchoolNull;
	/**
	 * Toggle state of the school blank button, kept the same way as native_flage.
	 */
	private Boolean school_flage = false;

	private View.OnClickListener setDateListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The birthday and anniversary buttons share this listener; the view id picks which
			// field the dialog edits, and any other id keeps the field chosen before.
			int id = v.getId();
			switch (id) {
			case R.id.contact_setdata_bir:
				NewContactActivity.this.mTmpEdittext = NewContactActivity.this.mContactBirEditText;
				break;
			case R.id.contact_setdata_anni:
				NewContactActivity.this.mTmpEdittext = NewContactActivity.this.mContactJinianEditText;
				break;
			default:
				break;
			}

			// Reads the date back from the picker and writes it as year-month-day without zero
			// padding, so March 7, 2021 becomes "2021-3-7", the same form the parsing below reads
			// on the next tap.
			DatePickerDialog.OnDateSetListener datasetListener = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {

					NewContactActivity.this.mTmpEdittext.setText(new StringBuilder()

					.append(view.getYear()).append("-")
							.append((view.getMonth() + 1))// 日期时间默认是从0开始，将其加1
							.append("-").append(view.getDayOfMonth())
							.toString());

				}

			};

			// Today's date is the picker's default start; Calendar.MONTH counts from 0, which is
			// what DatePickerDialog expects.
			NewContactActivity.this.dateNow = Calendar.getInstance();

			int contact_year = NewContactActivity.this.dateNow.get(Calendar.YEAR) ;
			int contact_month = NewContactActivity.this.dateNow
					.get(Calendar.MONTH);
			int contact_day = NewContactActivity.this.dateNow.get(Calendar.DATE);

			String tmp = NewContactActivity.this.mTmpEdittext.getText()
					.toString();

			// A date field in year-month-day form split by '-', as written by onDateSet, opens
			// the picker on that date; any other text opens it on today. The month is stored
			// counting from 1 and the picker counts from 0, so "2021-3-7" opens the picker at year
			// 2021, month 2, day 7.
			if (!tmp.trim().equals("")) {
				// Text that splits into fewer than three parts or holds a non-number part, such as
				// "2021-3" or "abc", throws here and the catch resets all three values to today,
				// so a half-parsed date never mixes with today's values.
				try {

					contact_year =  Integer.parseInt(tmp.split("-")[0]);

					contact_month =  Integer.parseInt(tmp.split("-")[1]) - 1;

					contact_day =  Integer.parseInt(tmp.split("-")[2]);

				} catch (RuntimeException e) {
					contact_year = NewContactActivity.this.dateNow.get(Calendar.YEAR);
					contact_month = NewContactActivity.this.dateNow.get(Calendar.MONTH);
					contact_day = NewContactActivity.this.dateNow.get(Calendar.DATE);
				}
			}

			// Stored in mTmpDialog so ToolDialog.onDateChanged can set the title of this same
			// dialog.
			NewContactActivity.this.mTmpDialog = new ToolDialog(

			NewContactActivity.this, datasetListener, contact_year,
					contact_month, contact_day);

			NewContactActivity.this.mTmpDialog.show();

		}

	};

	/**
	 * 选择执行按钮的监听
	 */
	private View.OnClickListener mSelecterListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				// One listener serves the company, address, level, group and two blank-toggle
				// buttons, and the view id picks the branch. An exception thrown in any branch is
				// caught below, and the click then has no further effect.
				int viewid = v.getId();
				switch (viewid) {
				case R.id.contact_company_name:
					DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							// item indexes the parallel arrays built by initOrganizationData, so
							// row 1 yields id -1 and row 0 yields -2.
							long id = mContactOrganizationId[item];

							if (id == -1) {// 新建
								// 点击确定添加公司
								DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog1,
											int which) {
										String txt = mAddDialogText.getText()
												.toString();
										// Empty input leaves the button as it was; otherwise the
										// trimmed text becomes the company name and the tag is set
										// to -1, which setContact treats as a named company.
										if (txt == null || txt.length() == 0) {
										} else {
											txt = txt.trim();
											if (txt != null) {
												mContactOrganizationButton
														.setTag(-1);
												mContactOrganizationButton
														.setText(txt);
											}
										}

									}
								};
								// The input is pre-filled with the current company text unless
								// that text is one of the two reserved rows.
								showDialog(
										getString(R.string.app_new),
										clickListener,
										mContactOrganizationButton.getText()
												.toString());
							} else {
								// The tag carries the stored company id so setContact can tell the
								// no-company row (-2) from a real choice.
								mContactOrganizationButton.setTag(id);
								mContactOrganizationButton
										.setText(mOrganizationName[item]);
							}
						}
					};
					Tools.createDialogSelecter(NewContactActivity.this,
							getString(R.string.select_organization), listener1,
							mOrganizationName).show();
					break;
				case R.id.contact_company_address:
					DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int item) {
							// Address selection looks in the company id array to detect the
							// free-text row; this works because both arrays are built with the
							// same length and the same reserved slots 0 and 1.
							long id = mContactOrganizationId[item];

							if (id == -1) {// 新建
								// 点击确定添加公司地址
								DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog1, int which) {
										String txt = mAddDialogText.getText()
												.toString();
										if (txt == null || txt.length() == 0) {
										} else {
											txt = txt.trim();
											if (txt != null) {
												mCompanyAddress.setTag(-1);
												mCompanyAddress.setText(txt);
											}
										}

									}
								};
								showDialog1(getString(R.string.app_new),
										clickListener, mCompanyAddress
												.getText().toString());
							} else {
								// The address button's tag receives the company id of the same
								// row; setContact reads only the company button's tag.
								mCompanyAddress.setTag(id);
								mCompanyAddress
										.setText(mOrganizationAddress[item]);
							}
						}
					};
					Tools.createDialogSelecter(NewContactActivity.this,
							getString(R.string.contact_company_address),
							listener2, mOrganizationAddress).show();
					break;

				case R.id.contact_level:
					DialogInterface.OnClickListener levelListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the row index in mLevels, so row 0 puts the no-level text
							// on the button and row n puts the digit n.
							String levelStr = mLevels[which];
							mContactLevelButton.setText(levelStr);
						}
					};

					Tools.createDialogSelecter(NewContactActivity.this,
							getString(R.string.select_level), levelListener,
							mLevels).show();
					break;
				case R.id.contact_category:
					showChoiceGroupDlg();
					break;

				case R.id.contact_native_null:
					// Each tap flips the flag: on sets the field to two spaces and shows the
					// checked drawable, off clears the field and shows the unchecked one.
					// setContact saves the two spaces as the native place.
					if (!native_flage) {
						native_flage = true;
						mContactNativeNull
								.setBackgroundResource(R.drawable.btn_check_on_selected);
						mContactNative.setText("  ");
					} else {
						native_flage = false;
						mContactNativeNull
								.setBackgroundResource(R.drawable.btn_check_off_selected);
						mContactNative.setText("");
					}
					break;

				case R.id.contact_school_null:
					// The same toggle as above, applied to the school field with school_flage.
					if (!school_flage) {
						school_flage = true;
						mSchoolNull
								.setBackgroundResource(R.drawable.btn_check_on_selected);
						mEditSchool.setText("  ");
					} else {
						school_flage = false;
						mSchoolNull
								.setBackgroundResource(R.drawable.btn_check_off_selected);
						mEditSchool.setText("");
					}
					break;

				} // switch
			} catch (Exception ex) {
			}
		}
	};

	/**
	 * 显示select选择提示框
	 */
	private void showChoiceGroupDlg() {

		// The dialog and its listener are built on first use and reused on later taps.
		if (selGroupDlg == null) {
			selGroupDlg = new MultiChoiceGroupsDlg();
			selGroupDlg.setListener(new MultiChoiceGroupsDlg.onChoiceListener() {
				@Override
				public void onClick(long[] groupids) {
					int len;
					// The chosen ids replace the contact's groups outright: -1 ids and ids that
					// PimskyController cannot resolve are skipped, so an empty choice leaves the
					// contact with no groups.
					mContact.mGroups.clear();
					len = groupids.length;
					for (int i = 0; i < len; i++) {
						if (groupids[i] != -1) {
							ContactGroup group = PimskyController
									.getContactGroup(NewContactActivity.this,
											groupids[i]);
							if (group != null)
								mContact.addGroup(group);
						}
					}
					updateGroupBtnText();
				}
			});
		}
		// The contact's current groups are passed so the dialog can show them as already chosen;
		// null is passed when there is no contact.
		if (mContact == null) {
			selGroupDlg.showSelGroupDlg(this, null);
		} else {
			selGroupDlg.showSelGroupDlg(this, mContact.mGroups);
		}

	}

	/**
	 * 更新Group的提示
	 */
	private void updateGroupBtnText() {
		// The label is built by AppTool from mContact's current groups, so it must run after
		// mGroups has been rebuilt.
		String groupStr = AppTool.getInstance().getContactGroupsText(mContact,
				"无分组");
		mContactGroupButton.setText(groupStr);
	}

	private ArrayList<String> nicknames;
	private View.OnClickListener nicknameClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showNicknameDlg();
		}// onclick();
	};// nicknameClicklistener()

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initTabs must run before initView, because findViewById only finds the
		// birthday and anniversary fields once the personal tab's content exists.
		// initOrganizationData must run before the closing statements, which index its arrays and
		// use the business tab's buttons.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_contact);
		mInflater = LayoutInflater.from(this);
		// The no-level text is followed by "1" to "9"; setContact parses any row but the first as
		// an integer.
		mLevels = new String[] { getString(R.string.nothing), "1", "2", "3",
				"4", "5", "6", "7", "8", "9" };
		initTabs();// 显示tab页
		mContact = new Contacter();// 联系人UI->BO
		initView();// 加载整个新增联系人的确认和取消
		initOrganizationData();// 得到所有的公司名称
		Tools.setTabHostFontSize(getTabHost(), 16);// 动态设置TabActivity标签字体大小
		// The screen starts on the reserved no-company row, id -2, so saving without choosing a
		// company stores a blank name and address.
		mContactOrganizationButton.setText(mOrganizationName[0]);// 公司名称:无
		mContactOrganizationButton.setTag(mContactOrganizationId[0]);// 与公司名称配套的ID
		mContactLevelButton.setText(mLevels[0]);// 级别
		mCompanyAddress.setText(mOrganizationAddress[0]);// 公司地址
	}

	/**
	 * 加载整个新增联系人界面控件
	 */
	private void initView() {
		// The progress dialog is only configured, by initDalogStyle; this screen does not show it.
		mDialog = new ProgressDialog(this);
		dateNow = Calendar.getInstance();
		mContactBirEditText = (EditText) findViewById(R.id.contact_birthday);
		mContactJinianEditText = (EditText) findViewById(R.id.contact_anniversary);
		mContactImage = (ImageView) findViewById(R.id.contact_image);
		mEditFirstname = (EditText) findViewById(R.id.contact_firstname);
		mEditLastname = (EditText) findViewById(R.id.contact_lastname);
		mEditNote = (EditText) findViewById(R.id.contact_note);
		mEditNickname = (EditText) findViewById(R.id.contact_nickname);
		mContactMobilePhone = (EditText) findViewById(R.id.contactPhone);
		mContactMobilePhone2 = (EditText) findViewById(R.id.contactPhone2);
		mContactMobilePhone3 = (EditText) findViewById(R.id.contactPhone3);
		// Both views are hidden on this screen; setContact still reads the field's text into
		// mPinYinStart.
		tv_dial_search = (TextView) findViewById(R.id.tv_dial_search);
		mContactSearch = (EditText) findViewById(R.id.dial_search);
		tv_dial_search.setVisibility(View.GONE);
		mContactSearch.setVisibility(View.GONE);

		mBtnSave = (Button) findViewById(R.id.contact_save_btn);
		mBtnCancel = (Button) findViewById(R.id.contact_cancel_btn);
		// 联系人级别
		mContactLevelButton = (Button) findViewById(R.id.contact_level);
		mContactLevelButton.setOnClickListener(mSelecterListener);// 级别监听

		// 分组
		mContactGroupButton = (Button) findViewById(R.id.contact_category);
		mContactGroupButton.setOnClickListener(mSelecterListener);// 分组监听
		// 是否快捷拨号
		mCkFavorite = (CheckBox) findViewById(R.id.ck_favorite);
		final Button selNicknameBtn = (Button) findViewById(R.id.btn_select);
		selNicknameBtn.setOnClickListener(nicknameClickListener);
		mContactImage.setOnClickListener(contactImageClickListener);
	}

	/**
	 * 初始化公司所有名称的数据
	 */
	private void initOrganizationData() {
		try {

			ArrayList<ContactOrganization> organizations = PimskyController
					.getOrganizations(this);
			ArrayList<ContactOrganization> tmpOrg;
			// Organizations whose name Tools.strIsEmpty reports as empty are collected first and
			// removed after the loop, because removing inside the for-each loop would throw
			// ConcurrentModificationException.
			if (organizations != null) {
				tmpOrg = new ArrayList<ContactOrganization>();
				for (ContactOrganization item : organizations) {
					String name = item.mName;
					if (Tools.strIsEmpty(name)) {
						tmpOrg.add(item);
					}
				}
				organizations.removeAll(tmpOrg);
				tmpOrg.clear();
			}
			int length = 0;
			if (organizations != null)
				length = organizations.size();
			if (length > 0) {
				// 只保留最后10个公司
				if (length > 10) {
					// With 13 companies the loop copies the first 3 into tmpOrg, stops when 13 - 3
					// == 10 and removes them, which keeps the last 10 in list order; length is
					// then fixed at 10.
					int index = 0;
					tmpOrg = new ArrayList<ContactOrganization>();
					for (ContactOrganization item : organizations) {
						tmpOrg.add(item);
						index++;
						if (length - index == 10) {
							length = length - index;
							organizations.removeAll(tmpOrg);
							break;
						}
					}
					length = 10;
				}
				// Sorting comes after trimming, so the kept ten are chosen by the list's original
				// order and then reordered by ContactOrganization's natural ordering.
				Collections.sort(organizations);
				// Two extra slots hold the reserved rows, so every array has length + 2 entries
				// and company i of the sorted list sits at index i + 2.
				mOrganizationName = new String[length + 2];
				mContactOrganizationId = new long[length + 2];
				mOrganizationName[0] = getString(R.string.nothing);// 无
				mContactOrganizationId[0] = -2;
				mOrganizationName[1] = getString(R.string.undefine);// 未定义
				mContactOrganizationId[1] = -1;

				mOrganizationAddress = new String[length + 2];
				mOrganizationAddress[0] = getString(R.string.nothing);// 无
				mOrganizationAddress[1] = getString(R.string.undefine);// 未定义

				length += 2;
				for (int i = 2; i < length; i++) {
					mOrganizationName[i] = organizations.get(i - 2).mName;
					mContactOrganizationId[i] = organizations.get(i - 2).mId;
					Log.i("devlog", "公司地址："
							+ organizations.get(i - 2).mAddress);
					// A company without an address gets a fixed address text, so every address row
					// has a non-null label.
					if (organizations.get(i - 2).mAddress == null) {
						mOrganizationAddress[i] = "示例街100号";
					} else {
						mOrganizationAddress[i] = organizations.get(i - 2).mAddress;
					}

				}
			} else {

				// With no companies only the two reserved rows exist, so the selectors show just
				// those.
				mOrganizationName = new String[2];
				mContactOrganizationId = new long[2];
				mOrganizationName[0] = getString(R.string.nothing);// 无
				mContactOrganizationId[0] = -2;
				mOrganizationName[1] = getString(R.string.undefine);// 未定义
				mContactOrganizationId[1] = -1;

				mOrganizationAddress = new String[2];
				mOrganizationAddress[0] = getString(R.string.nothing);// 无
				mOrganizationAddress[1] = getString(R.string.undefine);// 未定义

			}
		} catch (Exception ex) {
			// Any failure while loading falls back to the same two reserved rows, so onCreate can
			// always read index 0 of all three arrays.
			mOrganizationName = new String[2];
			mContactOrganizationId = new long[2];
			mOrganizationName[0] = getString(R.string.nothing);
			mContactOrganizationId[0] = -2;
			mOrganizationName[1] = getString(R.string.undefine);
			mContactOrganizationId[1] = -1;

			mOrganizationAddress = new String[2];
			mOrganizationAddress[0] = getString(R.string.nothing);// 无
			mOrganizationAddress[1] = getString(R.string.undefine);// 未定义

		}
	}

	/**
	 * @description 实现输入框，包括弹出和输入的
	 * 
	 * @param title
	 *            输入框的title
	 * @param clickListener
	 *            输入框监听器
	 * @param values
	 *            输入框的值
	 */
	public void showDialog(String title,
			DialogInterface.OnClickListener clickListener, String values) {
		// Each call replaces mAddDialogText with a new EditText; the confirm listener reads this
		// field, so it sees the text of the most recent dialog.
		mAddDialogText = new EditText(this);
		// Reserved labels are not pre-filled, so choosing the free-text row from the no-company
		// state opens an empty input, while re-editing a typed name shows that name.
		if (!mOrganizationName[0].equals(values)
				&& !mOrganizationName[1].equals(values))
			mAddDialogText.setText(values);
		Tools.showInputDialog(this, title, clickListener, mAddDialogText);
	}

	/**
	 * @description 实现输入框，包括弹出和输入的
	 * 
	 * @param title
	 *            输入框的title
	 * @param clickListener
	 *            输入框监听器
	 * @param values
	 *            输入框的值
	 */
	public void showDialog1(String title,
			DialogInterface.OnClickListener clickListener, String values) {
		// Works like showDialog, but the reserved labels are checked against the address array.
		mAddDialogText = new EditText(this);
		if (!mOrganizationAddress[0].equals(values)
				&& !mOrganizationAddress[1].equals(values))
			mAddDialogText.setText(values);
		Tools.showInputDialog(this, title, clickListener, mAddDialogText);
	}

	/**
	 * 初始化弹出框的风格
	 */
	public void initDalogStyle(String msg) {
		// Sets a spinner style, a non-cancelable mode and the message on mDialog without showing
		// it.
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setCancelable(false);
		mDialog.setMessage(msg);

	}

	/**
	 * 显示groovy,personal,buisness标签页
	 */
	private void initTabs() {
		// Each tab gets its own inflated tab_indicator view with its own icon and title.
		TabHost tabhost = getTabHost();
		// 设置mTabCommon的界面
		RelativeLayout tabCommon = (RelativeLayout) mInflater.inflate(
				R.layout.tab_indicator, null);
		TextView title = (TextView) tabCommon.findViewById(android.R.id.title);
		ImageView icon = (ImageView) tabCommon.findViewById(R.id.tab_icon);
		icon.setBackgroundResource(R.drawable.ic_tab_common);
		title.setText(R.string.groovy);

		// 设置mTabPersonal的界面
		RelativeLayout tabPersonal = (RelativeLayout) mInflater.inflate(
				R.layout.tab_indicator, null);
		TextView title1 = (TextView) tabPersonal
				.findViewById(android.R.id.title);
		ImageView icon1 = (ImageView) tabPersonal.findViewById(R.id.tab_icon);
		icon1.setBackgroundResource(R.drawable.ic_tab_personal);
		title1.setText(R.string.personal);

		// 设置mTabBusiness的界面
		RelativeLayout tabBusiness = (RelativeLayout) mInflater.inflate(
				R.layout.tab_indicator, null);
		TextView title2 = (TextView) tabBusiness
				.findViewById(android.R.id.title);
		ImageView icon2 = (ImageView) tabBusiness.findViewById(R.id.tab_icon);
		icon2.setBackgroundResource(R.drawable.ic_tab_business);
		title2.setText(R.string.business);

		// groovy布局mTabCommon
		TabHost.TabSpec groovSpec = tabhost.newTabSpec(getString(R.string.groovy));
		groovSpec.setIndicator(tabCommon);
		// The common tab's content is already part of the activity layout, so initView finds its
		// fields; the other two tabs build their views in factories.
		groovSpec.setContent(R.id.contact_groovy);
		tabhost.addTab(groovSpec);

		// personalmTabPersonal
		TabHost.TabSpec personalSpec = tabhost.newTabSpec(getString(R.string.personal));
		personalSpec.setIndicator(tabPersonal);
		personalSpec.setContent(new TabHost.TabContentFactory() {

			@Override
			public View createTabContent(String Tag) {
				// Runs when the personal tab is first shown; until then every personal field, such
				// as mEditBirthday and mContactEmail, is null, and setContact or setContactPhone
				// would throw.
				View personalView = mInflater.inflate(R.layout.personal_info,
						null);
				mEditBirthday = (EditText) personalView
						.findViewById(R.id.contact_birthday);

				mContactNative = (EditText) personalView
						.findViewById(R.id.contact_native_space);

				mContactNativeNull = (Button) personalView
						.findViewById(R.id.contact_native_null);

				// The blank toggles and the date buttons get their listeners here because these
				// buttons exist only after this inflation.
				mContactNativeNull.setOnClickListener(mSelecterListener);

				mEditSchool = (EditText) personalView
						.findViewById(R.id.contact_school);

				mSchoolNull = (Button) personalView
						.findViewById(R.id.contact_school_null);

				mSchoolNull.setOnClickListener(mSelecterListener);

				mContactHomePhone = (EditText) personalView
						.findViewById(R.id.contact_homephone1);
				mContactHomePhone2 = (EditText) personalView
						.findViewById(R.id.contact_homephone2);
				mContactImQQ = (EditText) personalView
						.findViewById(R.id.contact_imqq);
				mContactImMSN = (EditText) personalView
						.findViewById(R.id.contact_immsn);

				mContactEmail = (EditText) personalView
						.findViewById(R.id.contact_myemail);
				mOtherEmail = (EditText) personalView
						.findViewById(R.id.contact_otheremail);
				mEditAnniversary = (EditText) personalView
						.findViewById(R.id.contact_anniversary);

				// 设置日期和设置生日按钮
				mBtnSetDate = (Button) personalView
						.findViewById(R.id.contact_setdata_anni);

				mBtnSetBriDate = (Button) personalView
						.findViewById(R.id.contact_setdata_bir);

				// 设置监听
				mBtnSetDate.setOnClickListener(setDateListener);

				mBtnSetBriDate.setOnClickListener(setDateListener);

				return personalView;
			}

		});
		tabhost.addTab(personalSpec);

		// businessmTabBusiness
		TabHost.TabSpec businessSpec = tabhost.newTabSpec(getString(R.string.business));
		businessSpec.setIndicator(tabBusiness);
		businessSpec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String Tag) {
				// Runs when the business tab is first shown and assigns the company buttons and
				// fields that onCreate and setContact read.
				View buisnessView = mInflater.inflate(R.layout.business_info,
						null);
				mWorkCity = (EditText) buisnessView
						.findViewById(R.id.contact_workcity);
				mContactOrganizationButton = (Button) buisnessView
						.findViewById(R.id.contact_company_name);
				mEditDepartment = (EditText) buisnessView
						.findViewById(R.id.contact_company_depart);
				mEditPosition = (EditText) buisnessView
						.findViewById(R.id.contact_company_position);
				mCompanyAddress = (Button) buisnessView
						.findViewById(R.id.contact_company_address);
				mEditWebsite = (EditText) buisnessView
						.findViewById(R.id.contact_company_website);
				mCompanyEmail = (EditText) buisnessView
						.findViewById(R.id.contact_company_email);
				mCompanyPhone = (EditText) buisnessView
						.findViewById(R.id.contact_company_phone);
				mCompanyMainPhone = (EditText) buisnessView
						.findViewById(R.id.contact_company_main_phone);
				mCompanyFax = (EditText) buisnessView
						.findViewById(R.id.contact_company_fax);
				mContactOrganizationButton
						.setOnClickListener(mSelecterListener);
				mCompanyAddress.setOnClickListener(mSelecterListener);
				return buisnessView;
			}

		});
		tabhost.addTab(businessSpec);

		// 依次切换以创建各标签页的内容
		tabhost.setCurrentTab(1);
		// Switching to tabs 1 and 2 runs their factories now; without it onCreate would set text
		// on a null company button. Ending on tab 0 leaves the common tab showing.
		tabhost.setCurrentTab(2);
		tabhost.setCurrentTab(0);
	}

	/**
	 * 联系人IM
	 * 
	 * @param contact
	 *            联系人BO对象
	 */
	protected void setContactIM(Contacter contact) {
		// The list is cleared first so repeated saves rebuild it instead of appending copies;
		// empty QQ or MSN fields add nothing, and both entries use type id -1.
		contact.mIMList.clear();

		String qq = mContactImQQ.getText().toString();
		String msn = mContactImMSN.getText().toString();

		TypeMember member;
		if (!Tools.strIsEmpty(qq)) {
			member = new TypeMember(getString(R.string.contact_imqq), qq, -1);
			contact.addIM(member);
		}
		if (!Tools.strIsEmpty(msn)) {
			member = new TypeMember(getString(R.string.contact_immsn), msn, -1);
			contact.addIM(member);
		}
	}

	/**
	 * 联系人地址
	 * 
	 * @param contact
	 *            联系人BO对象
	 */
	protected void setContactAddress(Contacter contact) {
		// 先获取公司的地址、 工作的城市
		String address = mCompanyAddress.getText().toString();
		// The no-address label counts as empty text.
		if (address.equals(mOrganizationAddress[0]))
			address = "";
		Log.i("devlog", "保存时的地址：" + address);
		String city = mWorkCity.getText().toString();
		// A company address is built only when the address or the work city has text, with 0 and
		// two single-space strings as the first three arguments; otherwise mCompanyAddress is not
		// assigned here.
		if (!TextUtils.isEmpty(address) || !TextUtils.isEmpty(city)) {
			contact.mCompanyAddress = new ContactAddress(0, " ", " ", city,
					address);
			contact.mCompanyAddress.mTypeName = getString(R.string.contact_company_address);

		}

	}

	/**
	 * 联系人邮箱
	 * 
	 * @param contact
	 *            联系人BO对象
	 */
	protected void setContactEmail(Contacter contact) {
		// Cleared and rebuilt like the IM list, with up to three entries in the order personal,
		// other and company, each with type id 0.
		contact.mEmailList.clear();
		String myemail = mContactEmail.getText().toString();
		String otheremail = mOtherEmail.getText().toString();
		String companyemail = mCompanyEmail.getText().toString();

		TypeMember member;
		if (!Tools.strIsEmpty(myemail)) {
			member = new TypeMember(getString(R.string.contact_myemail),
					myemail, 0);
			contact.addEmail(member);
		}
		if (!Tools.strIsEmpty(otheremail)) {
			member = new TypeMember(getString(R.string.contact_otheremail),
					otheremail, 0);
			contact.addEmail(member);
		}
		if (!Tools.strIsEmpty(companyemail)) {
			member = new TypeMember(getString(R.string.contact_company_email),
					companyemail, 0);
			contact.addEmail(member);
		}
	}

	/**
	 * 联系人电话
	 * 
	 * @param contact
	 *            联系人BO对象
	 */
	protected void setContactPhone(Contacter contact) {
		// Cleared and rebuilt from eight fields spread over all three tabs, in the fixed order
		// mobile, work, other, two home numbers, company, company main and fax; empty fields are
		// skipped and every entry gets type id 0.
		contact.mPhoneList.clear();

		String phone = mContactMobilePhone.getText().toString();
		String work_phone = mContactMobilePhone2.getText().toString();
		String other_phone = mContactMobilePhone3.getText().toString();
		String home_phone = mContactHomePhone.getText().toString();
		String home_phone2 = mContactHomePhone2.getText().toString();
		String company_phone = mCompanyPhone.getText().toString();
		String company_main_phone = mCompanyMainPhone.getText().toString();
		String company_fax = mCompanyFax.getText().toString();

		TypeMember member;
		if (!Tools.strIsEmpty(phone)) {
			member = new TypeMember(getString(R.string.contact_phone), phone, 0);
			contact.addPhone(member);
		}
		if (!Tools.strIsEmpty(work_phone)) {
			member = new TypeMember(getString(R.string.contact_workphone),
					work_phone, 0);
			contact.addPhone(member);
		}
		if (!Tools.strIsEmpty(other_phone)) {
			member = new TypeMember(getString(R.string.contact_otherphone),
					other_phone, 0);
			contact.addPhone(member);
		}
		if (!Tools.strIsEmpty(home_phone)) {
			member = new TypeMember(getString(R.string.contact_homephone1),
					home_phone, 0);
			contact.addPhone(member);
		}
		if (!Tools.strIsEmpty(home_phone2)) {
			member = new TypeMember(getString(R.string.contact_homephone2),
					home_phone2, 0);
			contact.addPhone(member);
		}
		if (!Tools.strIsEmpty(company_phone)) {
			member = new TypeMember(getString(R.string.contact_company_phone),
					company_phone, 0);
			contact.addPhone(member);
		}
		if (!Tools.strIsEmpty(company_main_phone)) {
			member = new TypeMember(
					getString(R.string.contact_company_main_phone),
					company_main_phone, 0);
			contact.addPhone(member);
		}
		if (!Tools.strIsEmpty(company_fax)) {
			member = new TypeMember(getString(R.string.contact_company_fax),
					company_fax, 0);
			contact.addPhone(member);
		}
	}

	/**
	 * 得到View控件中的联系人姓名、分组、年龄等
	 */
	protected void setContact() {
		// Reads fields from all three tabs, so the lazy tab views must already exist; groups are
		// not read here because showChoiceGroupDlg already wrote them into mContact.
		mContact.mFirstName = mEditFirstname.getText().toString();
		mContact.mLastName = mEditLastname.getText().toString();
		mContact.mNote = mEditNote.getText().toString();
		mContact.mNickname = mEditNickname.getText().toString();
		mContact.mAnniversary = mEditAnniversary.getText().toString();
		mContact.mSchool = mEditSchool.getText().toString();
		mContact.mBirthday = mEditBirthday.getText().toString();
		mContact.mWebsite = mEditWebsite.getText().toString();

		// 籍贯
		mContact.mNativespace = mContactNative.getText().toString();
		// 是否快捷拨号.
		mContact.mStarred = mCkFavorite.isChecked() ? 1 : 0;
		mContact.mPinYinStart = mContactSearch.getText().toString();
		// Photo bytes are set only while a bitmap is held; without one, mBytePhoto keeps whatever
		// value it had.
		if (mUserBmp != null)
			mContact.mBytePhoto = Tools.bitmap2Bytes(mUserBmp);
		// The no-level label maps to 0; any other button text is one of the digits 1 to 9 and
		// parses to that number.
		if (!getString(R.string.nothing).equals(
				mContactLevelButton.getText().toString())) {
			mContact.mLevel = Integer.valueOf(mContactLevelButton.getText()
					.toString());
		} else {
			mContact.mLevel = 0;
		}
		// The company tag holds either a long id from mContactOrganizationId or the int -1 set
		// after free-text entry; converting through its string form handles both, so tag -2 gives
		// uflag -2.
		long uflag = Integer.valueOf(
				String.valueOf(mContactOrganizationButton.getTag())).intValue();
		mContact.mOrganization = new ContactOrganization();

		// 公司地址的设置
		long uflag1 = Integer.valueOf(
				String.valueOf(mContactOrganizationButton.getTag())).intValue();
		// The address is kept whenever a company is chosen, judged by the company button's tag
		// rather than the address button's; on the no-company row both name and address become a
		// single space.
		if (uflag1 != -2) {
			mContact.mOrganization.mAddress = mCompanyAddress.getText()
					.toString();
		} else {
			mContact.mOrganization.mAddress = " ";
		}

		// 公司名称的设置
		if (uflag != -2) {
			mContact.mOrganization.mName = mContactOrganizationButton.getText()
					.toString();
		} else {
			mContact.mOrganization.mName = " ";
		}

		mContact.mOrganization.mDepartment = mEditDepartment.getText()
				.toString();

		mContact.mOrganization.mTypeid = 0;
		mContact.mOrganization.mTypeName = getString(R.string.contact_company);
		mContact.mOrganization.mPosition = mEditPosition.getText().toString();

		// mTypeid becomes -2 instead of 0 only when no company is chosen and both department and
		// position are empty.
		if ((uflag == -2)
				&& TextUtils.isEmpty(mContact.mOrganization.mDepartment)
				&& TextUtils.isEmpty(mContact.mOrganization.mPosition)) {
			mContact.mOrganization.mTypeid = -2;
		}

		// The list and address helpers run last and write into the same mContact.
		setContactPhone(mContact);
		setContactEmail(mContact);
		setContactAddress(mContact);
		setContactIM(mContact);
	}

	/**
	 * 根据姓名弹出昵称选择框
	 */
	private void showNicknameDlg() {
		// Nickname suggestions come from the names as currently typed; the result is kept in
		// nicknames, and mEditNickname is handed to the chooser dialog.
		String firstname = mEditFirstname.getText().toString();
		String lastname = mEditLastname.getText().toString();

		this.nicknames = Tools.getNicknames(firstname, lastname);
		AppTool.getInstance().showSelectNicknameDlg(NewContactActivity.this,
				nicknames, mEditNickname);
	}

	// ----------------------------------------------------------摄影照片-------------------------------------------------------------------------
	private final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * A new file name is made on every photo tap, so each camera shot targets its own file.
	 */
	public File mCurrentPhotoFile;// 照相机拍照得到的图片
	/**
	 * The two request codes only need to differ, so that onActivityResult can send camera results
	 * to cropping and crop or gallery results to updateIcon.
	 */
	private final int PICK_CAMERA_DATA = 2012;// 照相图片回调
	private final int PICK_PHOTO_DATA = 2013;// 图库图片回调
	/**
	 * The bitmap shown in mContactImage and encoded by setContact; updateIcon recycles the
	 * previous one before replacing it.
	 */
	private Bitmap mUserBmp;
	private View.OnClickListener contactImageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			toSelectPhoto();
		}
	};

	/**
	 * 准备照片文件并弹出选择头像对话框
	 */
	private void toSelectPhoto() {
		// mkdirs creates the camera folder if it is absent; the file is named before the chooser
		// opens because the camera branch needs it.
		PHOTO_DIR.mkdirs();
		mCurrentPhotoFile = new File(PHOTO_DIR, Tools.getPhotoFileName());
		doPickPhotoAction();
	}

	/**
	 * 裁剪照片
	 * 
	 * @param f
	 */
	protected void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			final Intent intent = new Intent("com.android.camera.action.CROP");
			// Requests a square 80 by 80 crop returned as a bitmap in the data extra. It reuses
			// PICK_PHOTO_DATA, so the result takes the same path as a gallery pick. If no activity
			// handles the intent, the exception is printed and nothing else happens.
			intent.setDataAndType(Uri.fromFile(f), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);// 输出是X方向的比例
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 80);// 输出X方向的像素
			intent.putExtra("outputY", 80);
			intent.putExtra("return-data", true);// 是否将数据保留在Bitmap中返回
			startActivityForResult(intent, PICK_PHOTO_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateIcon(Bitmap icon) {
		// The old bitmap is recycled before the new one is stored; null resets the image to the
		// default drawable and leaves mUserBmp null, so setContact stores no photo bytes.
		if (mUserBmp != null) {
			mUserBmp.recycle();
			mUserBmp = null;
		}
		mUserBmp = icon;
		if (mUserBmp == null) {
			mContactImage.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.contact_default));
		} else {
			// A new non-null icon for a contact whose id is not -1 first deletes its stored icon
			// through ContactsAction.
			if (mContact.mContactid != -1) {
				ContactsAction.delContactIcon(NewContactActivity.this,
						mContact.mContactid);
			}
			// 加载图片
			mContactImage.setImageBitmap(mUserBmp);
		}
	}

	// 弹出选择照相图片还是从图库中选择对话框
	public void doPickPhotoAction() {
		// The light theme wrapper styles only the chooser dialog.
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		final String cancel = getString(R.string.app_cancel);
		String[] choices = new String[] { getString(R.string.app_take_a_picture),
				getString(R.string.app_from_pictures),
				getString(R.string.app_delete_photo)};
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle(R.string.app_select_picture);
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rows are 0 for camera, 1 for gallery and 2 for removing the photo; the
						// dialog is dismissed before any of them runs.
						dialog.dismiss();

						switch (which) {
						case 0: {
							String status = Environment
									.getExternalStorageState();
							// The camera starts only when external storage is mounted, since the
							// shot is written under PHOTO_DIR; otherwise a toast asks for an SD
							// card.
							if (status.equals(Environment.MEDIA_MOUNTED)) {
								if (mCurrentPhotoFile != null
										&& PHOTO_DIR != null)
									Tools.doTakePhoto(NewContactActivity.this,
											mCurrentPhotoFile, PHOTO_DIR,
											PICK_CAMERA_DATA);
							} else {
								Tools.showToastMsg(NewContactActivity.this,
										"请插入sdcard!");
							}
							break;
						}
						case 1:
							Tools.doPickPhotoFromGallery(
									NewContactActivity.this, PICK_PHOTO_DATA);

							break;
						case 2:
							// Removing clears the shown bitmap and, for a contact with an id, also
							// deletes its stored icon.
							updateIcon(null);
							if (mContact.mContactid != -1) {
								ContactsAction.delContactIcon(
										NewContactActivity.this,
										mContact.mContactid);
							}
							break;
						}
					}
				});
		builder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Camera results go to cropping only when the shot succeeded and a target file exists.
		// Crop and gallery results arrive as PICK_PHOTO_DATA with the bitmap in the data extra,
		// and resultCode is not checked for them.
		switch (requestCode) {
		// 如果是照相时的请求参数
		case PICK_CAMERA_DATA:
			if (mCurrentPhotoFile == null || resultCode != RESULT_OK) {
				return;
			}
			doCropPhoto(mCurrentPhotoFile);
			break;

		// 如果是图片处理后返回的数据。
		case PICK_PHOTO_DATA:
			// A missing intent is ignored, while an intent without the extra gives null and resets
			// the image to the default.
			if (data != null) {
				final Bitmap photo = data.getParcelableExtra("data");
				updateIcon(photo);
			}
			break;
		}

		return;
	}

	// ----------------------------------------西洋式日期设置按钮弹出框----------------------------------------
	class ToolDialog extends DatePickerDialog {

		/**
		 * A thin DatePickerDialog subclass; the starting month counts from 0.
		 */
		public ToolDialog(Context context, OnDateSetListener callBack,

		int year, int monthOfYear, int dayOfMonth) {

			super(context, callBack, year, monthOfYear, dayOfMonth);

		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {

			// The base class updates its own state first, and only then is the title replaced.
			super.onDateChanged(view, year, month, day);

			Log.i("grid01", "ondateChanged..........");
			// The year clamp to 1901..2049 only affects the value passed to dateTitle for the
			// title. The picker's own date is not limited. Its month counts from 0, hence month +
			// 1.
			if (year > 2049)
				year = 2049;
			else if (year < 1901)
				year = 1901;

			// Retitles through mTmpDialog, which setDateListener assigns before show, so the title
			// changes on the dialog being shown.
			NewContactActivity.this.mTmpDialog
					.setTitle(SwitchAction.dateTitle(year, month + 1, day));

		}

	}
	// ----------------------------------------西洋式日期设置按钮弹出框----------------------------------------

}
