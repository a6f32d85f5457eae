/*
 * Handles incoming SMS broadcasts: joins the message parts, checks the text for a verification
 * code, then lets InterceptMgr decide on interception through the inner SMSIntercept callbacks. A
 * message let through either sets the readsms flag or is taken over: the broadcast is aborted and
 * the message is shown in ReceiveSmsActivity. Which one happens depends on is_auto_receive_sms.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.IIntercept;
import cn.miritix.app.pimsky.contacts.common.AppTool;
import cn.miritix.app.pimsky.contacts.view.activity.ReceiveSmsActivity;

/**
 * 短信广播类
 *
 */
public class MsgReceiver extends BroadcastReceiver{
	/**
	 * 内部类，短信拦截
	 *
	 */
	private class SMSIntercept implements IIntercept{
		public void intercept() {
			// abortBroadcast only takes effect on an ordered broadcast, where it stops delivery to
			// lower-priority receivers.
			abortBroadcast();
			Log.i("Test", "i'm abort");
		}

		/**
		 * Interception is on unless is_open_intercept_msg has been set to false.
		 */
		public boolean isOpenIntercept(Context context) {
			//获取拦截开关状态
			return (boolean)AppConfig.getInstance().getAppConfigBoolean(context, "is_open_intercept_msg", true);
		}

		public int getInterceptMode() {
			return 1;
		}
	}
	
	static final String SMS_RECEIVED="android.provider.Telephony.SMS_RECEIVED";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(SMS_RECEIVED.equals(action)){
			
		StringBuilder body= new StringBuilder();
		
		
		String sms_number ="",sms_body="";
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			Object[] pdus = (Object[]) bundle.get("pdus");
			SmsMessage[] messages = new SmsMessage[pdus.length];
			for(int i=0; i<pdus.length; i++){
				messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
			}

			// Parts are appended in PDU order to rebuild a long message; the sender is taken from
			// the last part.
			for(SmsMessage cSm : messages) {
				body.append(cSm.getDisplayMessageBody());
				sms_number = cSm.getDisplayOriginatingAddress();
			}
			sms_body = body.toString();
			
			// 检查是否包含验证码
			AppTool.getInstance().checkAuthCode(context, sms_body, sms_number);
			
			long time = System.currentTimeMillis();
			InterceptMgr itm = new InterceptMgr(context, new SMSIntercept(),sms_number,sms_body,time);
			boolean abort = itm.dealwithIntercept();
			boolean isReceiveSms = AppConfig.getInstance().getAppConfigBoolean(context, "is_auto_receive_sms", true);
			if(!abort&&!isReceiveSms){
				AppConfig.getInstance().writeAppConfigBoolean(context, "readsms", true);
			}
			// The app consumes the SMS itself here. FLAG_ACTIVITY_NEW_TASK is needed to start an
			// activity from a receiver's context.
			if(!abort&&isReceiveSms){
				itm.mIntercept.intercept();
				Intent it = new Intent(context,ReceiveSmsActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("address", sms_number);
				it.putExtra("body", sms_body);
				it.putExtra("date", time);
				context.startActivity(it);
			}
		}
		
		}
		

	}

}
