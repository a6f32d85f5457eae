/*
 * Drives MainActivity's I-want tab. Its grid lists stored tasks followed by an add cell; clicking
 * a cell opens AddIwantActivity, and the grid's context menu edits, retitles, deletes or sends a
 * task. Results are checked in TaskController's storage, in adapter counts and in
 * ShadowSmsManager's last multipart message. setUp stores the signature "小明" under "sign" and adds
 * two contacts. openTab sets the contact-id fields, and next() and start() capture and build each
 * screen the app starts.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.TaskInfo;
import cn.miritix.app.pimsky.contacts.view.controller.TaskController;
import cn.miritix.host.AppRun;

/** The I-want tab: tasks added, edited, renamed, retyped, deleted and sent. */
@RunWith(RobolectricTestRunner.class)
public class IwantTaskTest {

	/**
	 * zhang and li are set only in openTab, so they are valid only after it has run.
	 */
	private Application app;
	private long zhang;
	private long li;

	@Before
	public void setUp() {
		AppRun.reset();
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("sign", "小明").commit();
		AppRun.addContact("张三", "13800138000");
		AppRun.addContact("李四", "13912345678");
	}

	private IWantActivity openTab() {
		MainActivity main = AppRun.startMain().get();
		main.getTabHost().setCurrentTab(MainActivity.TAB_IWANT);
		AppRun.idle();
		IWantActivity tab = (IWantActivity) main.getActivity(main.getString(R.string.tab_iwant));
		// The grid fills after the tab is shown, so openTab waits for it and reads the contact ids
		// only afterwards.
		AppRun.waitFor(() -> grid(tab).getAdapter().getCount() > 0);
		zhang = AppData.getInstance().getContactByNumber("13800138000").mContactid;
		li = AppData.getInstance().getContactByNumber("13912345678").mContactid;
		return tab;
	}

	private static GridView grid(Activity tab) {
		return tab.findViewById(R.id.grid);
	}

	private static Activity start(Intent intent, Class<? extends Activity> cls) {
		// Asserting the target class first makes a wrong screen fail here instead of inside a
		// later click.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Chooses an item of the grid's context menu on the cell at the position. */
	private static void contextItem(Activity tab, int position, int itemId) {
		// The position only picks which cell view is built; the menu info always carries position
		// 0 and id 0, so the activity has the cell view itself to tell which task was chosen.
		GridView grid = grid(tab);
		final View cell = grid.getAdapter().getView(position, null, grid);
		tab.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(cell, 0, 0);
			}
		});
	}

	/** Fills the open title dialog (EditIwantTitleDlg): title, and type from its type chooser. */
	private static void editTitle(String title, int type) {
		// The title dialog is held in a variable because the type chooser becomes the latest
		// dialog; sure must then be pressed on the title dialog, not on the chooser.
		Dialog titleDlg = ShadowDialog.getLatestDialog();
		((EditText) titleDlg.findViewById(R.id.text_title)).setText(title);
		titleDlg.findViewById(R.id.select_type).performClick();
		ShadowDialog.getLatestDialog().findViewById(type).performClick();
		titleDlg.findViewById(R.id.btn_sure).performClick();
	}

	private static boolean sent(ShadowSmsManager sms, String number, String text) {
		// The sent parts are joined before comparing, so a message split into several parts still
		// matches its full text; null means nothing has been sent.
		ShadowSmsManager.TextMultipartParams last = sms.getLastSentMultipartTextMessageParams();
		return last != null && number.equals(last.getDestinationAddress())
				&& text.equals(String.join("", last.getParts()));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void addEditRenameDelete() {
		IWantActivity tab = openTab();
		GridView grid = grid(tab);
		// four tasks come with the app, then the "add" cell
		assertEquals(5, grid.getAdapter().getCount());
		// Position 4 is the add cell, after the four tasks the app ships with.
		grid.performItemClick(null, 4, 4);
		Activity editor = start(next(), AddIwantActivity.class);

		// recipients from the contact picker
		editor.findViewById(R.id.select_contacts).performClick();
		// Result code 100 with the sel_contact_id array fills the recipients, shown as names
		// joined by ";".
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, 100,
				new Intent().putExtra("sel_contact_id", new long[] { zhang, li }));
		assertEquals("张三;李四", text(editor, R.id.text_contacts));

		// text with the {Nick} and signature inserts
		EditText content = editor.findViewById(R.id.item_content);
		content.setText("周六聚餐 ");
		// The cursor is moved to the end so both inserts append: "{Nick}", then "\r\n" and the
		// stored signature.
		content.setSelection(content.length());
		editor.findViewById(R.id.btn_insert_nickname).performClick();
		editor.findViewById(R.id.btn_insert_sign).performClick();
		assertEquals("周六聚餐 {Nick}\r\n小明", content.getText().toString());

		// title, type
		editor.findViewById(R.id.btn_edit_title).performClick();
		// type_yundong is stored as typeid 2 and type_family as 0.
		editTitle("聚餐", R.id.type_yundong);
		editor.findViewById(R.id.btn_save).performClick();
		assertTrue(editor.isFinishing());
		AppRun.idle();

		List<TaskInfo> tasks = TaskController.getTasks(app);
		assertEquals(5, tasks.size());
		TaskInfo task = tasks.get(4);
		assertEquals("聚餐", task.title);
		assertEquals(2, task.typeid);
		assertEquals("13800138000;13912345678", task.getAddress());
		// Six cells: five tasks plus the add cell.
		assertEquals(6, grid.getAdapter().getCount());

		// edit its text
		contextItem(tab, 4, 100);
		editor = start(next(), AddIwantActivity.class);
		assertEquals("张三;李四", text(editor, R.id.text_contacts));
		((EditText) editor.findViewById(R.id.item_content)).setText("周日聚餐");
		editor.findViewById(R.id.btn_save).performClick();
		// Editing the text keeps the title set earlier.
		task = TaskController.getTaskInfo(app, task.id);
		assertEquals("周日聚餐", task.content);
		assertEquals("聚餐", task.title);

		// rename and retype from the grid
		contextItem(tab, 4, 103);
		editTitle("家庭聚会", R.id.type_family);
		task = TaskController.getTaskInfo(app, task.id);
		assertEquals("家庭聚会", task.title);
		assertEquals(0, task.typeid);

		// delete
		contextItem(tab, 4, 101);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertEquals(4, TaskController.getTasks(app).size());
		// The grid shrinks back to five cells: four tasks and the add cell.
		assertEquals(5, grid.getAdapter().getCount());
	}

	@Test
	public void sendNowThroughMsgActivityAndEditor() {
		// The task is stored before openTab, so it fills position 4 and the add cell moves to 5.
		TaskInfo task = new TaskInfo(-1L, "13800138000", "{Nick}你好", "问候", 0, "", 0L);
		TaskController.addTask(app, task);
		IWantActivity tab = openTab();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

		// "send" on the grid: the message screen loads the recipients and asks to send
		contextItem(tab, 4, 102);
		Activity msg = start(next(), MsgActivity.class);
		AppRun.waitFor(() -> text(msg, R.id.sendmsg_receivers).contains("13800138000"));
		// The message screen asks before sending; sure confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		// {Nick} becomes the contact's nickname, none here
		AppRun.waitFor(() -> sent(sms, "13800138000", "你好"));

		// the editor's own send button
		sms.clearLastSentMultipartTextMessageParams();
		// Cell 4 is now the stored task, so the editor opens with its recipient already set.
		grid(tab).performItemClick(null, 4, 4);
		Activity editor = start(next(), AddIwantActivity.class);
		((EditText) editor.findViewById(R.id.item_content)).setText("晚上见");
		editor.findViewById(R.id.btn_send).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertTrue(editor.isFinishing());
		AppRun.waitFor(() -> sent(sms, "13800138000", "晚上见"));
	}

	@Test
	public void viewMessageToATypedNumber() {
		grid(openTab()).performItemClick(null, 4, 4);
		Activity editor = start(next(), AddIwantActivity.class);
		// Tapping the recipients opens an input dialog; a typed number that matches no contact
		// reaches ViewMsgActivity as "未知名称<10086>".
		editor.findViewById(R.id.text_contacts).performClick();
		android.app.AlertDialog input = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(input).getView()).setText("10086");
		input.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		((EditText) editor.findViewById(R.id.item_content)).setText("查话费");
		editor.findViewById(R.id.btn_viewmsg).performClick();
		Intent view = next();
		assertEquals(ViewMsgActivity.class.getName(), view.getComponent().getClassName());
		assertEquals("未知名称<10086>", view.getStringExtra("receivers"));
	}
}
