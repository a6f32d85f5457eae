/*
 * Places a phone call by starting the Android dialer activity through one shared IPhoneService
 * instance.
 */
package cn.miritix.app.pimsky.contacts.pi.sao;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneSvr implements IPhoneService {

	private static IPhoneService mInstance = null;
	
	/**
	 * Creates the instance lazily on first call and returns that same object afterwards.
	 */
	public static IPhoneService getInstance(){
		
		if(mInstance == null)
		{
			mInstance = new PhoneSvr();
		}
				
		return mInstance;
	}
	
	@Override
	public void callPhone(Context context, String phonenumber)
	{
		// ACTION_CALL dials the number at once.
		Intent callphone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phonenumber));
		context.startActivity(callphone);
	}
}
