/*
 * Places a call through the PhoneSvr singleton, and does nothing when the number is empty or
 * rejected by PhoneNumberUtils.isGlobalPhoneNumber.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import cn.miritix.app.pimsky.contacts.pi.sao.IPhoneService;
import cn.miritix.app.pimsky.contacts.pi.sao.PhoneSvr;

public class PhoneService {
	
	/**
	 * 功能实现：打电话
	 * @param context Context
	 * @param number String
	 */
	public static void callPhone(Context context, String number) {
		if(TextUtils.isEmpty(number)){
			return;
		}
		if(PhoneNumberUtils.isGlobalPhoneNumber(number)){
			IPhoneService phoneservice = PhoneSvr.getInstance();
			phoneservice.callPhone(context, number);
		}
	}
	
	
}
