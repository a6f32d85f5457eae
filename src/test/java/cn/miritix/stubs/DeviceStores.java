package cn.miritix.stubs;

import android.content.ContentProvider;

import org.robolectric.Robolectric;

import cn.miritix.stubs.provider.CallLogStoreProvider;
import cn.miritix.stubs.provider.ContactsStoreProvider;
import cn.miritix.stubs.provider.MediaStoreProvider;
import cn.miritix.stubs.provider.SmsStoreProvider;

/**
 * Registers the stand-ins for the phone's own stores (stubs/cn/miritix/stubs/provider) for the
 * current Robolectric run: call install() before the code under test touches the contacts, SMS,
 * call log or media store. Each call gives new, empty stores and closes the ones of the call before.
 */
public class DeviceStores {

	private static ContentProvider[] sStores = new ContentProvider[0];

	public static void install() {
		for (ContentProvider store : sStores) {
			store.shutdown();
		}
		sStores = new ContentProvider[] {
				Robolectric.setupContentProvider(ContactsStoreProvider.class, ContactsStoreProvider.AUTHORITY),
				Robolectric.setupContentProvider(SmsStoreProvider.class, SmsStoreProvider.AUTHORITY),
				Robolectric.setupContentProvider(CallLogStoreProvider.class, CallLogStoreProvider.AUTHORITY),
				Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY) };
	}
}
