/*
 * Passes a Context and phone string to PhoneService.callPhone, adding no checks or state of its
 * own.
 */
package cn.miritix.app.pimsky.contacts.biz.action;

import android.content.Context;

import cn.miritix.app.pimsky.contacts.biz.service.PhoneService;

/**
 * @Title: PhoneAction
 * @Description:动作层，向UI透露方法
 */
public class PhoneAction {
	
	public static void callPhone(Context p_context,String p_phone){
		PhoneService.callPhone(p_context, p_phone);
	}
}
