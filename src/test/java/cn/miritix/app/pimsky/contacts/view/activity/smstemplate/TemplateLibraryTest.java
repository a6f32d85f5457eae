/*
 * Tests the SMS template library: the root list of categories and favourites, a category's
 * templates, and the actions on each template row. Screens are started by hand from the intents
 * their parents record, and each list is read only once its loader has filled it. Rows are
 * inflated fresh from the adapter, and results are passed back by hand. Favourites are checked
 * twice: in the store through MyFavoriteController, and in the library's favourites root row,
 * whose count updates later and so is polled.
 */
package cn.miritix.app.pimsky.contacts.view.activity.smstemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.TemplateMsgInfo;
import cn.miritix.app.pimsky.contacts.view.activity.MsgActivity;
import cn.miritix.app.pimsky.contacts.view.controller.MyFavoriteController;
import cn.miritix.host.AppRun;

/**
 * The template library (SmsTempalteMain): categories from raw/sms_templatemsg and the favourites,
 * a category's templates (LocalTemplateMessage), using, favouriting, copying, editing and
 * deleting them.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateLibraryTest {

	private Context app;

	@Before
	public void setUp() {
		AppRun.reset();
		// Read after reset, so it is the application of this run.
		app = RuntimeEnvironment.getApplication();
	}

	private static Activity start(Intent intent, Class<? extends Activity> cls) {
		// Checks the recorded intent's target before building that activity from it.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).create().start().resume().visible().get();
	}

	/** The list of a screen, once its loader has filled it with at least n rows. */
	private static ListView list(Activity activity, final int n) {
		final ListView list = activity.findViewById(R.id.listview);
		// Lists fill on the app's threads, so the main looper runs until at least n rows exist.
		AppRun.waitFor(() -> list.getAdapter().getCount() >= n);
		return list;
	}

	private static View row(ListView list, int position) {
		// A null convertView gives a new view that reflects the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String rootRow(ListView list, int position) {
		View row = row(list, position);
		// Title and count joined, for example "节日祝福" and "(9)" give "节日祝福(9)".
		return ((TextView) row.findViewById(R.id.template_title)).getText() + ""
				+ ((TextView) row.findViewById(R.id.msgs_count)).getText();
	}

	/** Clicks a button of a template row (the list's row 0 is the category header). */
	private static void clickInRow(ListView list, int template, int button) {
		// Template i sits at list row i + 1, so template 0 is row 1.
		row(list, template + 1).findViewById(button).performClick();
		// Runs what the button click posted, such as toasts and dialogs.
		AppRun.idle();
	}

	private static Activity openCategory(Activity library, ListView roots, int position) {
		// Clicking a root row must start LocalTemplateMessage, which start() asserts.
		roots.performItemClick(row(roots, position), position, position);
		return start(shadowOf(library).getNextStartedActivity(), LocalTemplateMessage.class);
	}

	private static void returnResult(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
		// Answers the request the receiving activity recorded with the finished activity's code
		// and data.
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private Activity openLibraryFromMain() {
		Activity main = AppRun.startMain().get();
		// The main screen's options item with id 4 must start SmsTempalteMain.
		main.onOptionsItemSelected(new RoboMenuItem(4));
		return start(shadowOf(main).getNextStartedActivity(), SmsTempalteMain.class);
	}

	@Test
	public void browseFavouriteCopyAndUse() {
		Activity library = openLibraryFromMain();
		// The library shows at least four root rows once loaded.
		ListView roots = list(library, 4);
		assertEquals("节日祝福(9)", rootRow(roots, 0));
		// Row 3 is the favourites, empty after reset.
		assertEquals("我的收藏(0)", rootRow(roots, 3));
		// an empty category does not open
		roots.performItemClick(row(roots, 3), 3, 3);
		assertEquals("该类别下没有短信模板", ShadowToast.getTextOfLatestToast());
		// No recorded intent means the empty category started no screen.
		assertNull(shadowOf(library).getNextStartedActivity());

		Activity category = openCategory(library, roots, 0);
		ListView templates = list(category, 4);
		// Row 1 is the first template, row 0 being the header.
		String first = ((TextView) row(templates, 1).findViewById(R.id.template_msg_content)).getText().toString();
		assertTrue(first, first.contains("春"));

		// favourite it: the store holds it and the library's favourites count follows
		clickInRow(templates, 0, R.id.msg_favorite);
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
		// Saved under "春节", which is this template's category; the favourites screen later shows
		// it as its header.
		ArrayList<TemplateMsgInfo> saved = MyFavoriteController.getTemplateMsgList(app, "春节");
		assertEquals(1, saved.size());
		assertEquals(first, saved.get(0).content);
		// The root row's count catches up with the store later, so it is polled.
		AppRun.waitFor(() -> "我的收藏(1)".equals(rootRow(roots, 3)));

		// copy it
		clickInRow(templates, 0, R.id.msg_option);
		// Item 1 of the row's options dialog copies the template to the clipboard.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(first, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// use it: opens a new message with it
		clickInRow(templates, 0, R.id.msg_sendmsg);
		Intent compose = shadowOf(category).getNextStartedActivity();
		assertEquals(MsgActivity.class.getName(), compose.getComponent().getClassName());
		// The use button opens a new message whose content extra is the template.
		assertEquals(first, compose.getStringExtra("msg_content"));

		// from the message screen's load button the library returns the template as msg
		Activity msg = start(compose, MsgActivity.class);
		((EditText) msg.findViewById(R.id.sendmsg_content)).setText("");
		msg.findViewById(R.id.sendmsg_btn_load).performClick();
		// Peek leaves the request recorded, so returnResult can take it later with
		// getNextStartedActivityForResult.
		Activity select = start(shadowOf(msg).peekNextStartedActivityForResult().intent, SmsTempalteMain.class);
		ListView selectRoots = list(select, 4);
		// Root row 1 opens another category, whose first template is the one picked.
		Activity greetings = openCategory(select, selectRoots, 1);
		ListView greetingList = list(greetings, 4);
		String morning = ((TextView) row(greetingList, 1).findViewById(R.id.template_msg_content)).getText().toString();
		// When the library was opened to pick, the use button returns the template instead of
		// starting a new message.
		clickInRow(greetingList, 0, R.id.msg_sendmsg);
		returnResult(greetings, select);
		// Passed back in two steps: category to library, then library to the message screen.
		returnResult(select, msg);
		assertEquals(morning, ((EditText) msg.findViewById(R.id.sendmsg_content)).getText().toString());
	}

	@Test
	public void editDeleteAndClearFavourites() {
		Activity library = openLibraryFromMain();
		ListView roots = list(library, 4);
		ListView festival = list(openCategory(library, roots, 0), 4);
		clickInRow(festival, 0, R.id.msg_favorite);
		// Three templates are favourited, all from the same category.
		clickInRow(festival, 1, R.id.msg_favorite);
		clickInRow(festival, 2, R.id.msg_favorite);
		AppRun.waitFor(() -> "我的收藏(3)".equals(rootRow(roots, 3)));

		Activity favourites = openCategory(library, roots, 3);
		ListView list = list(favourites, 4);
		// Row 0 is the category header, a TextView of its own.
		assertEquals("春节", ((TextView) row(list, 0)).getText().toString());
		// a favourite has no favourite button; delete one
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.msg_favorite).getVisibility());
		clickInRow(list, 2, R.id.msg_option);
		// Item 3 of the options dialog deletes, once the dialog that follows is confirmed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		// Three favourites less the deleted one leaves two.
		assertEquals(2, MyFavoriteController.getFavoriteMsgCount(app));

		// edit one into a new category: the list then shows that category
		clickInRow(list, 0, R.id.msg_option);
		// Item 2 opens the edit dialog, with fields for the content and the category.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txt_content)).setText("新年快乐，万事如意");
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.select_type)).setText("新年");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		ArrayList<TemplateMsgInfo> renamed = MyFavoriteController.getTemplateMsgList(app, "新年");
		assertEquals(1, renamed.size());
		assertEquals("新年快乐，万事如意", renamed.get(0).content);
		// The list now shows the new category: its header plus one template makes 2 rows.
		AppRun.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("新年", ((TextView) row(list, 0)).getText().toString());

		// clear the category shown: the other one is shown next
		favourites.onOptionsItemSelected(new RoboMenuItem(10));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		// With that category gone, the list moves on to the remaining one.
		AppRun.waitFor(() -> "春节".equals(((TextView) row(list, 0)).getText().toString()));
		assertTrue(MyFavoriteController.getTemplateMsgList(app, "新年").isEmpty());
		// Of the two favourites, one moved to "新年" and was cleared, so one remains.
		assertEquals(1, MyFavoriteController.getFavoriteMsgCount(app));
		AppRun.waitFor(() -> "我的收藏(1)".equals(rootRow(roots, 3)));
	}
}
