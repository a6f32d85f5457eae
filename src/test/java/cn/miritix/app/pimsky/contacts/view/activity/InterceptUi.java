package cn.miritix.app.pimsky.contacts.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelecomManager;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;
import cn.miritix.app.pimsky.contacts.biz.service.BackgroundService;
import cn.miritix.app.pimsky.contacts.view.controller.adapter.TreeArrayAdapter;
import cn.miritix.component.Toolbar;
import cn.miritix.host.AppRun;

/** The firewall's screens driven as a user drives them, and the host's phone-state broadcast. */
public class InterceptUi {

	/** The host's TelecomManager shadow, counting the calls ended. */
	@Implements(TelecomManager.class)
	public static class EndCallShadow extends ShadowTelecomManager {
		public static int ended;

		@Implementation
		@Override
		public boolean endCall() {
			ended++;
			return true;
		}
	}

	/** Opens the firewall from the main screen's menu. */
	public static InterceptMainActivity openFirewall() {
		return openFirewall(AppRun.startMain().get());
	}

	/** Opens the firewall from this main screen's menu. */
	public static InterceptMainActivity openFirewall(MainActivity main) {
		main.onOptionsItemSelected(new RoboMenuItem(R.id.firewall));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		InterceptMainActivity act = Robolectric.buildActivity(InterceptMainActivity.class, next)
				.setup().get();
		AppRun.idle();
		return act;
	}

	/** Selects a toolbar entry (1 black, 2 white, 3 words, 4 settings) and waits for its list. */
	public static View tab(InterceptMainActivity act, int id) {
		((Toolbar) act.findViewById(R.id.toolbar)).setChildSelected(id);
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() == null
				|| !ShadowDialog.getLatestDialog().isShowing());
		return ((FrameLayout) act.findViewById(R.id.container)).getChildAt(0);
	}

	/** The list's group header view (0 local, 1 server), as the list shows it. */
	public static View group(View listView, int group) {
		ExpandableListView list = (ExpandableListView) ((ViewGroup) listView).getChildAt(0);
		return list.getExpandableListAdapter().getGroupView(group, true, null, list);
	}

	/** The add button, then "手动添加", filled in and confirmed. */
	public static void addByHand(View listView, String name, String number, boolean fuzzy) {
		group(listView, 0).findViewById(R.id.add_list).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		fillInput(name, number, fuzzy);
	}

	/** The words list's "custom input" button, filled in and confirmed. */
	public static void addWord(View wordsView, String word) {
		group(wordsView, 0).findViewById(R.id.custom_input).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.name)).setText(word);
		dlg.findViewById(R.id.btn_sure).performClick();
		AppRun.idle();
	}

	/** Presses the sure button of the latest dialog (PromptDialog and the input dialogs). */
	public static void sure() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		AppRun.idle();
	}

	/** Clicks a list row as a user taps it. */
	public static void clickChild(View listView, int group, int child) {
		ExpandableListView list = (ExpandableListView) ((ViewGroup) listView).getChildAt(0);
		list.expandGroup(group);
		View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(row, flat, child);
		AppRun.idle();
	}

	/** The list's rows of a group, as its adapter gives them. */
	public static java.util.List<Object> children(View listView, int group) {
		ExpandableListView list = (ExpandableListView) ((ViewGroup) listView).getChildAt(0);
		java.util.List<Object> result = new java.util.ArrayList<>();
		for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(group); i++) {
			result.add(list.getExpandableListAdapter().getChild(group, i));
		}
		return result;
	}

	/** The add button, then the picker at this item; returns the picker started for a result. */
	public static Intent addFrom(InterceptMainActivity act, View listView, int item) {
		group(listView, 0).findViewById(R.id.add_list).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf((android.app.Activity) act).getNextStartedActivityForResult().intent;
	}

	/** Picks the first row of SelectInfoActivity (SMS or call log) and hands the result back. */
	public static void pickInfo(InterceptMainActivity act, Intent request) {
		SelectInfoActivity sel = Robolectric.buildActivity(SelectInfoActivity.class, request).setup().get();
		android.widget.ListView lv = (android.widget.ListView) sel.findViewById(R.id.listview);
		AppRun.waitFor(() -> lv.getAdapter().getCount() > 0);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		sel.findViewById(R.id.btn_yes).performClick();
		giveBack(act, request, sel);
	}

	/** Ticks the contact in SelectContactActivity and hands the result back. */
	public static void pickContact(InterceptMainActivity act, Intent request, long contactId) {
		SelectContactActivity sel = Robolectric.buildActivity(SelectContactActivity.class, request).setup().get();
		ContactsView cv = (ContactsView) ((FrameLayout) sel.findViewById(R.id.container)).getChildAt(0);
		android.widget.ListView lv = cv.getListview();
		AppRun.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		if (position(lv, contactId) < 0) {
			// The contacts sit under their folded group: open it.
			lv.performItemClick(null, 0, 0);
		}
		int pos = position(lv, contactId);
		lv.performItemClick(null, pos, pos);
		sel.findViewById(R.id.btn_sure).performClick();
		giveBack(act, request, sel);
	}

	private static int position(android.widget.ListView lv, long contactId) {
		java.util.List<TreeElement> rows = ((TreeArrayAdapter) lv.getAdapter()).getList();
		for (int i = 0; rows != null && i < rows.size(); i++) {
			if (rows.get(i).type == 9 && rows.get(i).mContactid == contactId) {
				return i;
			}
		}
		return -1;
	}

	private static void giveBack(InterceptMainActivity act, Intent request, android.app.Activity sel) {
		shadowOf((android.app.Activity) act).receiveResult(request, shadowOf(sel).getResultCode(),
				shadowOf(sel).getResultIntent());
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() == null
				|| !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Fills the latest input dialog and presses its sure button. */
	public static void fillInput(String name, String number, boolean fuzzy) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		if (name != null) {
			((EditText) dlg.findViewById(R.id.name)).setText(name);
		}
		if (number != null) {
			((EditText) dlg.findViewById(R.id.number)).setText(number);
		}
		CheckBox ck = (CheckBox) dlg.findViewById(R.id.ck_intercept_op);
		if (ck != null) {
			ck.setChecked(fuzzy);
		}
		dlg.findViewById(R.id.btn_sure).performClick();
		AppRun.idle();
	}

	/** The scheduled alarm whose broadcast has this action, or null. */
	public static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a;
			}
		}
		return null;
	}

	/** The host fires the alarm with this action. */
	public static void fire(String action) {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE);
		shadowOf(am).fireAlarm(alarm(action));
		AppRun.idle();
	}

	/** Starts the background service as the app does. */
	public static BackgroundService startService() {
		return Robolectric.buildService(BackgroundService.class).create().get();
	}

	/** The phone-state broadcast the host sends when a call rings. */
	public static void ring(String number) {
		Intent intent = new Intent("android.intent.action.PHONE_STATE");
		intent.putExtra("state", "RINGING");
		intent.putExtra("incoming_number", number);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		AppRun.idle();
	}
}
