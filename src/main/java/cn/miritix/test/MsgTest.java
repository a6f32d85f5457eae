/*
 * Sends five text messages through the default SMS manager, each body ending with its count from 1
 * to 5.
 */
package cn.miritix.test;

import android.telephony.SmsManager;
import android.test.AndroidTestCase;

public class MsgTest extends AndroidTestCase{
	public void testSend() throws Throwable{
		SmsManager sms = SmsManager.getDefault();
		for(int i = 0; i<5; i++){
			int num = i + 1;				//可替换成你自己的手机号
			sms.sendTextMessage("123456", null, "Hello, friend. I'm your friend. Android test"+num, null, null);
		}
	}
}
