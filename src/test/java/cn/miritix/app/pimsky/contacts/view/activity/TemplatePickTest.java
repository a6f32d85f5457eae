/*
 * Drives the template pick from AddIwantActivity through TemplateActivity and then
 * MsgTemplateActivity, and back. Each screen is started by hand from the intent its parent
 * recorded, and each result is delivered by hand to the activity that asked for it. The first test
 * walks three levels of system templates. The second writes a custom template file, deletes
 * entries through the context menu and reads the file back after each step. setUp reports mounted
 * storage and records whether /sdcard already existed, so that tearDown removes only what the test
 * made.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.host.AppRun;

/**
 * Picking a template into the I-want editor: system templates by category (raw/sys_msg_template)
 * and the custom ones in /sdcard/PimSky/MyMsg.msg, one of which is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplatePickTest {

	private static final File DIR = new File("/sdcard/PimSky");
	private static final File CUSTOM = new File(DIR, "MyMsg.msg");
	/**
	 * True when /sdcard was absent at setUp, so tearDown may delete it; an existing one is left
	 * alone.
	 */
	private boolean madeSdcard;

	@Before
	public void setUp() {
		AppRun.reset();
		// Robolectric reports external storage as mounted, so the app sees the storage as
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		madeSdcard = !DIR.getParentFile().exists();
	}

	@After
	public void tearDown() {
		// Order matters: File.delete fails on a non-empty directory, so the file goes first, then
		// its directory. Delete returns false without throwing when the target is absent, as it is
		// after the system-template test.
		CUSTOM.delete();
		DIR.delete();
		if (madeSdcard) {
			DIR.getParentFile().delete();
		}
	}

	private static Activity start(Intent intent, Class<? extends Activity> cls) {
		// Checks that the recorded intent names the expected class before building that activity
		// from it.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Runs the whole lifecycle up to visible, as the system would before the user can tap.
		return Robolectric.buildActivity(cls, intent).create().start().resume().visible().get();
	}

	/** Clicks the row whose element_name reads the text. */
	private static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row is inflated fresh, and only its element_name text is compared.
			if (text.equals(((TextView) row.findViewById(R.id.element_name)).getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// Failing with the missing text tells which level of the tree lacked the row.
		throw new AssertionError("no row " + text);
	}

	private static Activity pickFromMenu(Activity editor) {
		// The options item with id 4 must start TemplateActivity; start() asserts the recorded
		// intent's class.
		editor.onOptionsItemSelected(new RoboMenuItem(4));
		return start(shadowOf(editor).getNextStartedActivity(), TemplateActivity.class);
	}

	/** Hands the activity's result back to the one that started it, as the system does. */
	private static void returnResult(Activity from, Activity to) {
		// The activity's result is read only after it has finished.
		assertTrue(from.isFinishing());
		// Uses the request intent the receiving activity recorded for its result, so receiveResult
		// can match it.
		Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	@Test
	public void systemTemplateIntoIwantEditor() {
		Activity editor = Robolectric.buildActivity(AddIwantActivity.class,
				new Intent("cn.miritix.app.pimsky.contacts.add_iwanttask")).setup().get();
		Activity tree = pickFromMenu(editor);
		ListView list = tree.findViewById(R.id.listview);
		// At first the tree shows a single root row, which is opened below.
		assertEquals(1, list.getAdapter().getCount());
		clickRow(list, "短信模板");
		clickRow(list, "日常问候");
		// The third click, on a leaf, starts MsgTemplateActivity rather than opening another
		// level.
		clickRow(list, "早安");
		Activity msgs = start(shadowOf(tree).getNextStartedActivity(), MsgTemplateActivity.class);
		ListView msgList = msgs.findViewById(R.id.listview);
		// The chosen leaf holds three templates.
		assertEquals(3, msgList.getAdapter().getCount());
		msgList.performItemClick(null, 0, 0);
		// Picking a template opens a confirmation dialog; confirming sets the result and finishes
		// the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();

		// Results go from the innermost screen outward, because each screen's result feeds the one
		// that started it.
		returnResult(msgs, tree);
		returnResult(tree, editor);
		String text = ((EditText) editor.findViewById(R.id.item_content)).getText().toString();
		// Only the start is checked, so the test keeps holding if the template's text grows.
		assertTrue(text, text.startsWith("早上好"));
	}

	@Test
	public void customTemplatesPickedAndDeleted() throws Exception {
		DIR.mkdirs();
		// Two templates, one per line; the second contains "@#@", which the editor shows as a line
		// break.
		Files.write(CUSTOM.toPath(), Arrays.asList("周末一起爬山吧", "生日快乐@#@天天开心"), StandardCharsets.UTF_8);
		Activity editor = Robolectric.buildActivity(AddIwantActivity.class,
				new Intent("cn.miritix.app.pimsky.contacts.add_iwanttask")).setup().get();
		Activity tree = pickFromMenu(editor);
		ListView list = tree.findViewById(R.id.listview);
		clickRow(list, "我的模板");
		// Kept, so that the same screen can be started again later to delete the last template.
		Intent open = shadowOf(tree).getNextStartedActivity();
		Activity msgs = start(open, MsgTemplateActivity.class);
		ListView msgList = msgs.findViewById(R.id.listview);
		assertEquals(2, msgList.getAdapter().getCount());

		// delete the first one through the list's context menu
		final View row = msgList.getAdapter().getView(0, null, msgList);
		// An anonymous item supplies the context-menu info, which tells the activity which row was
		// chosen.
		msgs.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		List<String> left = Files.readAllLines(CUSTOM.toPath(), StandardCharsets.UTF_8);
		// The file is rewritten with only the remaining line.
		assertEquals(Arrays.asList("生日快乐@#@天天开心"), left);

		// the one left goes into the editor, its line breaks restored
		msgList.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		returnResult(msgs, tree);
		returnResult(tree, editor);
		assertEquals("生日快乐\n天天开心",
				((EditText) editor.findViewById(R.id.item_content)).getText().toString());

		// deleting the last one removes the file
		msgs = start(open, MsgTemplateActivity.class);
		msgs.onContextItemSelected(new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		// Removing the last template deletes the file instead of leaving it empty.
		assertFalse(CUSTOM.exists());
	}
}
