package cn.miritix.host;

import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Robolectric's SmsManager records what is sent, but on SDK 35 the default manager asks the
 * phone's SMS service (absent here) for its subscription, so divideMessage throws "Sms is not
 * supported". This shadow (robolectric.properties) answers with the default SMS subscription instead.
 */
@Implements(SmsManager.class)
public class SmsSubscription extends ShadowSmsManager {

	@Implementation
	protected int getSubscriptionId() {
		return SubscriptionManager.getDefaultSmsSubscriptionId();
	}
}
