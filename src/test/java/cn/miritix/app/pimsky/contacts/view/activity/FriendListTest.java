/*
 * Drives the friend screens opened from the location tab's menu against the account server that
 * AccountRun starts. Each test checks both the toasts shown and the member data the server holds.
 * A test registers members, may file friend requests straight on the server with FrendCollection
 * under another member's logon, then starts the main screen and logs in. The screens load on
 * background threads, so the helpers wait on list counts or toasts. settle joins a screen's own
 * threads when a test must show that nothing appeared. The last test stops the server partway and
 * expects each call to end in a toast or an empty field, with the test completing normally.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.pi.sao.FrendCollection;
import cn.miritix.host.AppRun;

/** Friends, requests and a friend's profile, from the map's menu. */
@RunWith(RobolectricTestRunner.class)
public class FriendListTest {

	@Before
	public void setUp() throws Exception {
		// start can throw, hence the throws clause. It pairs with AccountRun.stop in tearDown,
		// around every test.
		AccountRun.start();
	}

	@After
	public void tearDown() {
		AccountRun.stop();
	}

	/** 我的好友, from the map's menu. */
	private static AttentionFriendActivity launch(MainActivity main) {
		// The location tab must be current before its menu item "我的好友" can be picked.
		// AccountRun.next returns the activity that the location screen started.
		main.getTabHost().setCurrentTab(MainActivity.TAB_LOCATION);
		LocationActivity loc = (LocationActivity) main.getActivity(MainActivity.TAB_LOCATION_STR);
		LocationRun.menu(loc, "我的好友");
		return AccountRun.next(loc, AttentionFriendActivity.class).get();
	}

	/** Row i of the screen's list, once the server's answer has filled it. */
	private static View row(Activity activity, int i, int count) {
		ListView list = (ListView) activity.findViewById(R.id.stranger_list);
		// The adapter is set or refilled when the server answers, so the wait checks both that an
		// adapter exists and that it holds count rows. getView with a null convertView builds a
		// fresh row view.
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list.getAdapter().getView(i, null, list);
	}

	/** Waits until the screen's own threads have ended, then runs what they posted. */
	static void settle(Class<?> screen) {
		// Threads are matched by class name: any thread whose class name starts with the screen's
		// name plus "$" is nested in the screen class. Each such thread is joined for up to ten
		// seconds; one that is still running after that is left as it is. AppRun.idle then runs
		// what the threads posted.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(screen.getName() + "$")) {
				try {
					t.join(10000);
				} catch (InterruptedException e) {
					// An interruption becomes an AssertionError, so the test fails instead of
					// going on with an unsettled screen.
					throw new AssertionError(e);
				}
			}
		}
		AppRun.idle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void requestsAnsweredFriendAddedViewedAndDeleted() {
		AccountRun.register("13800138000", "secret1", "小明", "");
		AccountRun.register("13912345678", "secret2", "小红", "");
		AccountRun.register("13611112222", "secret3", "小刚", "");
		AccountRun.register("13700001234", "secret4", "阿强", "");
		// Requests from 小红 and 小刚 to 13800138000 are filed on the server before the app starts,
		// each under the sender's own logon.
		FrendCollection others = new FrendCollection();
		others.addWillBeFriend("13912345678", AccountRun.logon("13912345678", "secret2"), "13800138000", "我是小红");
		others.addWillBeFriend("13611112222", AccountRun.logon("13611112222", "secret3"), "13800138000", "我是小刚");
		MainActivity main = AppRun.startMain().get();
		AccountRun.login(main, "13800138000", "secret1");

		AttentionFriendActivity friends = launch(main);
		// With no friends yet, the list load ends in the no-friend toast, and the test waits for
		// it before it opens the add dialog.
		AppRun.waitFor(() -> "没有13800138000的好友信息,请添加好友！".equals(ShadowToast.getTextOfLatestToast()));
		friends.findViewById(R.id.be_addfrend).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		AccountRun.type(add, R.id.add_friendname, "13700001234");
		AccountRun.type(add, R.id.add_note, "你好");
		add.findViewById(R.id.add_friend).performClick();
		// Right after the click the latest toast is still the old one, so the add runs in the
		// background. Once "添加成功" shows, the server holds the note "你好" in the target's requests
		// map, keyed by the sender.
		assertEquals("没有13800138000的好友信息,请添加好友！", ShadowToast.getTextOfLatestToast());
		AppRun.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("你好", AccountRun.<Map<String, String>>member("13700001234", "requests").get("13800138000"));

		// the requests: accept 小红, ignore 小刚
		friends.findViewById(R.id.be_message).performClick();
		ReciveFriendActivity requests = AccountRun.next(friends, ReciveFriendActivity.class).get();
		View first = row(requests, 0, 2);
		assertEquals("13912345678", text(first, R.id.recive_name));
		assertEquals("我是小红", text(first, R.id.recive_note));
		ListView pending = requests.findViewById(R.id.stranger_list);
		first.findViewById(R.id.recive_yes).performClick();
		// Accepting does not remove the row at once: the count stays 2 until the server answers,
		// after which only 小刚's request is left.
		assertEquals(2, pending.getAdapter().getCount());
		AppRun.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		View second = row(requests, 0, 1);
		assertEquals("13611112222", text(second, R.id.recive_name));
		second.findViewById(R.id.recive_no).performClick();
		// Ignoring behaves the same way: the count is still 1 right after the click and only drops
		// to 0 once the server replies.
		assertEquals(1, pending.getAdapter().getCount());
		AppRun.waitFor(() -> pending.getAdapter().getCount() == 0);
		assertTrue(AccountRun.<Map<String, String>>member("13800138000", "requests").isEmpty());
		// After both answers the requests map is empty, and only the accepted member is in
		// friends.
		assertEquals(Set.of("13912345678"), AccountRun.member("13800138000", "friends"));

		// the list again: the friend's profile, then the friend deleted
		AttentionFriendActivity list = launch(main);
		View friend = row(list, 0, 1);
		assertEquals("13912345678", text(friend, R.id.strangername));
		friend.findViewById(R.id.add_look).performClick();
		SingleInfomationActivity info = AccountRun.next(list, SingleInfomationActivity.class).get();
		AppRun.waitFor(() -> "小红".equals(AccountRun.text(info, R.id.info_nickname)));
		// The sex field reads "男" for a member that was registered with an empty last argument.
		assertEquals("男", AccountRun.text(info, R.id.info_sex));
		friend.findViewById(R.id.add_stranger).performClick();
		// Deleting also leaves the row in place until the server confirms. Afterwards neither
		// member lists the other, so the link is gone on both sides.
		assertEquals(1, ((ListView) list.findViewById(R.id.stranger_list)).getAdapter().getCount());
		AppRun.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(AccountRun.<Set<String>>member("13800138000", "friends").isEmpty());
		assertTrue(AccountRun.<Set<String>>member("13912345678", "friends").isEmpty());
	}

	@Test
	public void unknownOrRepeatedFriendIsNotAddedTwice() {
		AccountRun.register("13800138000", "secret1", "小明", "");
		AccountRun.register("13912345678", "secret2", "小红", "");
		MainActivity main = AppRun.startMain().get();
		AccountRun.login(main, "13800138000", "secret1");
		AttentionFriendActivity friends = launch(main);
		AppRun.waitFor(() -> "没有13800138000的好友信息,请添加好友！".equals(ShadowToast.getTextOfLatestToast()));

		// no such member: no request, no message, the dialog stays
		friends.findViewById(R.id.be_addfrend).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		AccountRun.type(add, R.id.add_friendname, "13000000000");
		// The toast record is cleared first, so a null latest toast after settle shows that the
		// unknown number produced none. The dialog still showing shows that nothing was added.
		ShadowToast.reset();
		add.findViewById(R.id.add_friend).performClick();
		settle(AttentionFriendActivity.class);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertTrue(add.isShowing());
		// by friend-sky number, then again
		AccountRun.type(add, R.id.add_friendname, "100002");
		add.findViewById(R.id.add_friend).performClick();
		AppRun.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// The second add, by 小红's phone number, must meet the earlier request. The toast says it
		// is already added, and her requests map still holds a single entry.
		friends.findViewById(R.id.be_addfrend).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		AccountRun.type(again, R.id.add_friendname, "13912345678");
		again.findViewById(R.id.add_friend).performClick();
		AppRun.waitFor(() -> "已经添加了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, AccountRun.<Map<String, String>>member("13912345678", "requests").size());
	}

	@Test
	public void serverDownTheCallsFailWithoutACrash() {
		AccountRun.register("13800138000", "secret1", "小明", "");
		AccountRun.register("13912345678", "secret2", "小红", "");
		new FrendCollection().addWillBeFriend("13912345678", AccountRun.logon("13912345678", "secret2"), "13800138000", "我是小红");
		MainActivity main = AppRun.startMain().get();
		AccountRun.login(main, "13800138000", "secret1");
		AttentionFriendActivity friends = launch(main);
		friends.findViewById(R.id.be_message).performClick();
		// The request row is built while the server is up and is kept so it can be clicked after
		// AppRun.noServer.
		View request = row(AccountRun.next(friends, ReciveFriendActivity.class).get(), 0, 1);
		AppRun.noServer();

		// the list: the progress closes on the maintenance message
		AttentionFriendActivity list = launch(main);
		// Right after the launch the progress dialog is the latest dialog, and it must be closed
		// once the maintenance toast appears.
		Dialog progress = ShadowDialog.getLatestDialog();
		AppRun.waitFor(() -> "系统正在维护中".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
		// adding: no message, the dialog stays
		list.findViewById(R.id.be_addfrend).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		AccountRun.type(add, R.id.add_friendname, "13912345678");
		ShadowToast.reset();
		add.findViewById(R.id.add_friend).performClick();
		settle(AttentionFriendActivity.class);
		// A failed add shows no toast at all, unlike the request answers below.
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(add.isShowing());
		// accepting, ignoring: the maintenance message each
		request.findViewById(R.id.recive_yes).performClick();
		request.findViewById(R.id.recive_no).performClick();
		settle(ReciveFriendActivity.class);
		// Accepting and ignoring each show one toast, two in all, and the last one is the
		// maintenance text.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("系统正在维护中", ShadowToast.getTextOfLatestToast());
		// a profile opens with its fields empty
		Bundle who = new Bundle();
		who.putString("name", "13912345678");
		SingleInfomationActivity info = Robolectric.buildActivity(SingleInfomationActivity.class,
				new Intent(main, SingleInfomationActivity.class).putExtra("info", who)).setup().get();
		settle(SingleInfomationActivity.class);
		assertEquals("", AccountRun.text(info, R.id.info_nickname));
	}
}
