/*
 * Drives the owner's card screen end to end: it fills in and saves the card with chosen share
 * boxes, then reopens it to check what was kept. It then sends the card to a number through the
 * message screen's menu and checks that the text reaching SmsManager holds only the ticked fields.
 * Each test is wrapped in AccountRun.start and AccountRun.stop, and AccountRun opens the card from
 * the main screen.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.host.AppRun;

/** The owner's card, opened from the header's name, saved and sent. */
@RunWith(RobolectricTestRunner.class)
public class MasterCardTest {

	@Before
	public void setUp() throws Exception {
		AccountRun.start();
	}

	@After
	public void tearDown() {
		AccountRun.stop();
	}

	/**
	 * Looks up one share checkbox on the card; the cast throws ClassCastException if the id is not
	 * a CheckBox.
	 */
	private static CheckBox box(MasterActivity card, int id) {
		return (CheckBox) card.findViewById(id);
	}

	@Test
	public void cardSavedWithChosenFieldsAndSentAsMessage() {
		MainActivity main = AppRun.startMain().get();
		MasterActivity card = AccountRun.openCard(main);
		// Defaults before any edit: a_ck2 starts ticked and a_ck15 unticked, and the later asserts
		// rely on the test flipping both.
		assertTrue(box(card, R.id.a_ck2).isChecked());
		assertFalse(box(card, R.id.a_ck15).isChecked());
		AccountRun.type(card, R.id.contact_lastname, "王");
		AccountRun.type(card, R.id.contact_firstname, "明");
		EditText phone = (EditText) card.findViewById(R.id.contactPhone);
		phone.setText("13800138000");
		// leaving the mobile number looks up its city
		phone.getOnFocusChangeListener().onFocusChange(phone, false);
		// The city lookup finishes asynchronously, so the test polls until the work-city field
		// shows 北京 before it changes the boxes.
		AppRun.waitFor(() -> "北京".equals(AccountRun.text(card, R.id.contact_workcity)));
		// share the city, not the mobile number
		box(card, R.id.a_ck2).setChecked(false);
		box(card, R.id.a_ck15).setChecked(true);
		card.findViewById(R.id.contact_save_btn).performClick();
		// Saving reports by toast; waiting for the save_success text keeps the reopen below from
		// racing the write.
		AppRun.waitFor(() -> card.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
		card.finish();

		// A fresh card screen has to load the saved name, number and box states, because the first
		// instance has been finished.
		MasterActivity again = AccountRun.openCard(main);
		assertEquals("明", AccountRun.text(again, R.id.contact_firstname));
		assertEquals("13800138000", AccountRun.text(again, R.id.contactPhone));
		assertFalse(box(again, R.id.a_ck2).isChecked());
		assertTrue(box(again, R.id.a_ck15).isChecked());

		again.finish();

		// sent to a number: the message screen's menu opens the card to send, whose menu sends it
		Intent compose = new Intent(main, MsgActivity.class).setAction("unknown_contact")
				.putExtra("phone", "13912345678");
		// The message screen is built directly from an unknown_contact intent with a target
		// number, not opened from the main screen.
		MsgActivity first = org.robolectric.Robolectric.buildActivity(MsgActivity.class, compose).setup().get();
		first.onOptionsItemSelected(new RoboMenuItem(R.id.send_master));
		MasterActivity sending = AccountRun.next(first, MasterActivity.class).get();
		sending.onOptionsItemSelected(new RoboMenuItem(R.id.send_master_info));
		// Choosing send_master_info finishes the card screen and starts MsgActivity with the card
		// text in the msg_content extra.
		AppRun.waitFor(sending::isFinishing);
		Intent send = shadowOf((android.app.Activity) sending).getNextStartedActivity();
		assertEquals(MsgActivity.class.getName(), send.getComponent().getClassName());
		String content = send.getStringExtra("msg_content");
		assertTrue(content, content.contains("王 明"));
		assertTrue(content, content.contains("北京"));
		// The mobile number's box was unticked, so its absence here shows that the boxes filter
		// the sent text.
		assertFalse(content, content.contains("13800138000"));
		MsgActivity msg = org.robolectric.Robolectric.buildActivity(MsgActivity.class, send).setup().get();
		assertEquals(content, AccountRun.text(msg, R.id.sendmsg_content));
		msg.findViewById(R.id.sendmsg_btn_send).performClick();
		// Sending goes through a confirm dialog, and btn_sure on it is what leads to the
		// SmsManager call polled for below.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		SmsManager sms = SmsManager.getDefault();
		AppRun.waitFor(() -> shadowOf(sms).getLastSentMultipartTextMessageParams() != null);
		assertEquals("13912345678", shadowOf(sms).getLastSentMultipartTextMessageParams().getDestinationAddress());
		// Joining the multipart parts must give back the whole content, which shows that splitting
		// lost nothing.
		assertEquals(content, String.join("", shadowOf(sms).getLastSentMultipartTextMessageParams().getParts()));
	}
}
