/*
 * Drives the contact add, view and edit screens under Robolectric, then checks what reached the
 * contacts store and the app's own database. Each test starts from AppRun's reset state, starts
 * the main activity and moves to a tab. It then builds each following screen from the intent the
 * previous one asked for, using ContactRun.next. Dialogs are answered through the dialog shown
 * last. AppRun.idle or waitFor runs pending work before each check, since saves, reloads and
 * lookups finish only after the click returns.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.widget.TextView;

import java.util.HexFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.component.Toolbar;
import cn.miritix.host.AppRun;

/** Adding and editing a contact, its photo and its work city. */
@RunWith(RobolectricTestRunner.class)
public class ContactEditJobsTest {

	@Before
	public void setUp() {
		// Runs before each test so that ids, groups and name counts start from AppRun's reset
		// state, not from whatever the previous test left behind.
		AppRun.reset();
	}

	@Test
	public void addContactWithGroupBirthdayAndPhotoThenSameNameAsks() throws Exception {
		// The group is made first so that its row id can be compared with the membership row the
		// save writes.
		long groupId = ContactRun.addGroup("同事");
		// A contact already in the store; its name is typed again at the end so that saving raises
		// the same-name question.
		AppRun.addContact("张三", "13800138000");
		MainActivity main = AppRun.startMain().get();
		ContactsActivity tab = ContactRun.contactsTab(main);
		// Toolbar item 1 on the contacts tab opens the add screen; tap dispatches a down and an up
		// touch event rather than a click.
		ContactRun.tap((Toolbar) tab.findViewById(R.id.toolbar_main), 1);
		// The tab sits inside the main activity, so next also checks the tab's parent activity for
		// the started intent.
		AddContactActivity add = ContactRun.next(tab);

		ContactRun.type(add, R.id.contact_lastname, "李");
		ContactRun.type(add, R.id.contact_firstname, "四");
		ContactRun.type(add, R.id.contactPhone, "13912345678");
		ContactRun.type(add, R.id.contact_myemail, "ls@mail.example");
		ContactRun.type(add, R.id.contact_nickname, "小四");
		ContactRun.type(add, R.id.contact_workcity, "上海");
		ContactRun.type(add, R.id.contact_imqq, "10001");
		// company: item 1 of the choice lets one type a new name
		add.findViewById(R.id.contact_company_name).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The name dialog opens only after idle has run the choice's handler; edit then finds that
		// dialog's first EditText.
		AppRun.idle();
		AlertDialog company = ShadowAlertDialog.getLatestAlertDialog();
		ContactRun.edit(company).setText("华为");
		company.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		ContactRun.type(add, R.id.contact_note, "老同学");
		ContactRun.type(add, R.id.contact_company_website, "www.ls.example");
		add.findViewById(R.id.contact_category).performClick();
		ShadowAlertDialog groups = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Item 0 is taken to be the single group made above, so the category field then shows its
		// title.
		groups.clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals("同事", ((TextView) add.findViewById(R.id.contact_category)).getText().toString());
		add.findViewById(R.id.contact_setdata_bir).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 4 is May, and the field shows 1990-5-6
		// without zero padding.
		picker.updateDate(1990, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals("1990-5-6", ((TextView) add.findViewById(R.id.contact_birthday)).getText().toString());

		// the gallery's result becomes the contact's photo, then one taken with the camera
		add.findViewById(R.id.contact_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Item 1 of the photo choice starts the gallery for a result; its intent is the one the
		// result must answer.
		Intent pick = shadowOf((Activity) add).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// The gallery answers with an 8x8 bitmap in the data extra.
		shadowOf((Activity) add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The camera choice is taken only after external storage is set to mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		add.findViewById(R.id.contact_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// takePhoto writes a 160x160 red JPEG where the app asked, then answers the crop with a
		// scaled copy; its first pixel is kept to compare with the stored photo.
		int shot = ContactRun.takePhoto(add, Color.RED).getPixel(0, 0);

		// Save-and-continue keeps the screen open and clears its fields, so the wait checks both
		// the new contact and an empty phone field.
		add.findViewById(R.id.contact_save_contin_btn).performClick();
		AppRun.waitFor(() -> ContactRun.contactIds("李四").size() == 1
				&& ((TextView) add.findViewById(R.id.contactPhone)).getText().length() == 0);
		long id = ContactRun.contactIds("李四").get(0);
		// Each data kind is read back by contact id and mimetype; a one-element list also shows
		// that no duplicate row was written.
		assertEquals(List.of("13912345678"), ContactRun.data(id, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertEquals(List.of("ls@mail.example"), ContactRun.data(id, Email.CONTENT_ITEM_TYPE, Email.DATA));
		assertEquals(List.of("小四"), ContactRun.data(id, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME));
		// The work city is stored as the city of a postal address row.
		assertEquals(List.of("上海"), ContactRun.data(id, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.CITY));
		// The birthday is stored as the event start date, in the same unpadded form shown on
		// screen.
		assertEquals(List.of("1990-5-6"), ContactRun.data(id, Event.CONTENT_ITEM_TYPE, Event.START_DATE));
		assertEquals(List.of("10001"), ContactRun.data(id, Im.CONTENT_ITEM_TYPE, Im.DATA));
		assertEquals(List.of("华为"), ContactRun.data(id, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY));
		assertEquals(List.of("老同学"), ContactRun.data(id, Note.CONTENT_ITEM_TYPE, Note.NOTE));
		assertEquals(List.of("www.ls.example"), ContactRun.data(id, Website.CONTENT_ITEM_TYPE, Website.URL));
		assertEquals(List.of(String.valueOf(groupId)), ContactRun.data(id,
				GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID));
		// The photo blob is read through SQL hex() because data returns strings; parsing the hex
		// gives back the JPEG bytes.
		List<String> saved = ContactRun.data(id, Photo.CONTENT_ITEM_TYPE, "hex(" + Photo.PHOTO + ")");
		assertEquals(1, saved.size());
		byte[] jpeg = HexFormat.of().parseHex(saved.get(0));
		// A single photo row whose first pixel matches the camera shot shows that the later photo
		// replaced the gallery one.
		assertEquals(shot, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(0, 0));
		// Save-and-continue must leave the activity running.
		assertTrue(!add.isFinishing());

		// the same name again: asked to update or add; "add" makes a second 张三
		ContactRun.type(add, R.id.contact_lastname, "张");
		ContactRun.type(add, R.id.contact_firstname, "三");
		ContactRun.type(add, R.id.contactPhone, "13611112222");
		// A plain save on a display name already in the store shows a three-item choice instead of
		// saving at once.
		add.findViewById(R.id.contact_save_btn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, ask.getListView().getCount());
		// Item 1 adds a new contact: the screen finishes and two contacts now share the name.
		shadowOf(ask).clickOnItem(1);
		AppRun.waitFor(() -> add.isFinishing());
		assertEquals(2, ContactRun.contactIds("张三").size());
	}

	@Test
	public void editContactSwapsNumbersAndSavesFieldsGroupsAndPeopleRow() throws Exception {
		long groupId = ContactRun.addGroup("同事");
		long id = AppRun.addContact("张三", "13800138000");
		// A second number of the work type, so the edit screen has two numbers to choose between.
		ContactRun.addData(id, Phone.CONTENT_ITEM_TYPE, Phone.TYPE, Phone.TYPE_WORK, Phone.NUMBER, "01088886666");
		MainActivity main = AppRun.startMain().get();
		ContactsActivity tab = ContactRun.contactsTab(main);
		ContactRun.clickRow(tab, "张三");
		ViewContactActivity view = ContactRun.next(tab);
		// Toolbar item 0 on the view screen opens the edit screen.
		ContactRun.tap((Toolbar) view.findViewById(R.id.view_toolbar), 0);
		EditContactActivity edit = ContactRun.next(view);

		ContactRun.type(edit, R.id.contact_firstname, "叁");
		ContactRun.type(edit, R.id.contact_nickname, "三哥");
		ContactRun.type(edit, R.id.contact_school, "北大");
		edit.findViewById(R.id.txt_mobile).performClick();
		// Tapping the mobile label lists the contact's numbers; item 1 is the work number, which
		// then fills the main phone field.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppRun.idle();
		assertEquals("01088886666", ((TextView) edit.findViewById(R.id.contactPhone)).getText().toString());
		edit.findViewById(R.id.contact_category).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		edit.findViewById(R.id.contact_save_btn).performClick();
		// A plain save finishes the edit screen once the write is done.
		AppRun.waitFor(() -> edit.isFinishing());

		// Only the first name changed, so the display name is the old last name joined to the new
		// first name.
		assertEquals(List.of("张叁"), List.of(ContactRun.contactColumn(id, "display_name")));
		// Rows come back in data row id order: the first row, which held the mobile, now holds the
		// work number, so the save swapped the values and dropped neither.
		assertEquals(List.of("01088886666", "13800138000"), ContactRun.data(id, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
		assertEquals(List.of("三哥"), ContactRun.data(id, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME));
		assertEquals(List.of(String.valueOf(groupId)), ContactRun.data(id,
				GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID));
		// The school is read from the app's own people table through appDb.
		assertEquals("北大", ContactRun.people(id, "school"));
		// the edit_contact broadcast renamed the row on the contacts tab
		assertTrue(ContactRun.hasRow(tab.findViewById(R.id.listview), "张叁"));
	}

	@Test
	public void mobileNumberFillsWorkCityAndCopyFromRecordsKeepsNumber() throws Exception {
		// Two mobile numbers; the first is also the number of the call log row added below.
		long id = AppRun.addContact("张三", "13800138000", "13611112222");
		android.content.ContentValues call = new android.content.ContentValues();
		call.put(CallLog.Calls.NUMBER, "13800138000");
		call.put(CallLog.Calls.CACHED_NAME, "张三");
		call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		call.put(CallLog.Calls.DATE, System.currentTimeMillis());
		// The incoming call gives the records tab a row to copy from.
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		MainActivity main = AppRun.startMain().get();
		ContactsActivity tab = ContactRun.contactsTab(main);
		ContactRun.tap((Toolbar) tab.findViewById(R.id.toolbar_main), 1);
		AddContactActivity add = ContactRun.next(tab);
		TextView mobile = (TextView) add.findViewById(R.id.contactPhone);
		mobile.requestFocus();
		mobile.setText("13810011234");
		// Moving focus off the phone field after typing is what starts the city lookup; the wait
		// covers its later result.
		add.findViewById(R.id.contact_lastname).requestFocus();
		TextView city = (TextView) add.findViewById(R.id.contact_workcity);
		AppRun.waitFor(() -> city.getText().length() > 0);
		assertEquals("北京", city.getText().toString());

		// copy_contact from the records screen's menu keeps the record's number
		main.getTabHost().setCurrentTab(MainActivity.TAB_RECORD);
		AppRun.idle();
		CallLogListActivity records = (CallLogListActivity) main.getActivity(MainActivity.TAB_RECORD_STR);
		android.widget.ListView list = (android.widget.ListView) records.findViewById(R.id.lately_contacts_list);
		// row 0 heads the day; row 1 is the call
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() > 1);
		// A real row view from the adapter, so the menu info carries what a long press would
		// carry.
		android.view.View row = list.getAdapter().getView(1, null, list);
		// Menu item id 3 in menu group 2 is the copy entry, as the action checked below shows;
		// getMenuInfo is overridden because a built item has no menu info of its own.
		org.robolectric.fakes.RoboMenuItem item = new org.robolectric.fakes.RoboMenuItem(3) {
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return new android.widget.AdapterView.AdapterContextMenuInfo(row, 0, 0);
			}
		};
		item.setGroupId(2);
		records.onContextItemSelected(item);
		// The records tab's parent is the main activity, and next looks there for the started
		// intent.
		AddContactActivity copy = ContactRun.next(records);
		assertEquals("copy_contact", copy.getIntent().getAction());
		// The copy keeps the record's own number rather than the contact's second number.
		assertEquals("13800138000", ((TextView) copy.findViewById(R.id.contactPhone)).getText().toString());
		// The name on the record is split into last and first name, so the first-name field begins
		// with the part after the surname.
		assertTrue(((TextView) copy.findViewById(R.id.contact_firstname)).getText().toString().startsWith("三"));
	}
}
