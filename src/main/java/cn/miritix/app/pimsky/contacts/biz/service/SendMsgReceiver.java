/*
 * Receives the sent-status broadcast for outgoing SMS. With a notification_id, it counts success
 * or failure on the matching SendMessageNotification held by AppData and sets the stored message's
 * type. Once the sent count reaches the message count, it cancels the notification and shows one
 * toast. The action_update_sms_type path only sets the type of a single stored message. Any
 * exception is logged and swallowed.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.view.controller.CallLogController;
import cn.miritix.app.pimsky.contacts.view.controller.notification.SendMessageNotification;
import cn.miritix.utility.Tools;

/**
 * 短信发送广播类
 *
 */
public class SendMsgReceiver extends BroadcastReceiver {

	private static final String TAG = "SendMsgReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
		
		if(intent!=null){	
			int notifiId = intent.getIntExtra("notification_id", -1);
			String action = intent.getAction();
			
			AppData appData = AppData.getInstance();
			if(notifiId != -1)
			{
				SendMessageNotification mNotification = appData.getNotificationById(notifiId);
			
				// An id with no notification in AppData ends handling at once.
				if(mNotification==null)
					return;

				long id = intent.getLongExtra("data_id", -1);
				// RESULT_OK counts as success and marks the record OUTGOING_TYPE; any other result
				// code counts as failure. A data_id of -1 skips the record update.
				switch(getResultCode()){					
		               case Activity.RESULT_OK:			               
		            	   Log.i("Test","sendMsg success!");
		            	   mNotification.mSuccess++;
		            	   if(id!=-1)
		            		   CallLogController.updateSmsType(context, id, CallLog.Calls.OUTGOING_TYPE);
		            	   break;
		               default:
		            	   mNotification.mFail++;
		            	   // 5: failed message type
		            	   if(id!=-1)
		            		   CallLogController.updateSmsType(context, id, 5);
		            	   break;
				}
				
				// mCurSendedCount is not changed in this receiver. A single failed part makes the
				// final toast report failure for the whole batch.
				if(mNotification.mCurSendedCount>=mNotification.mMsgCount){
					mNotification.cancelNotification();
					if(appData.mMsgNotifications.contains(mNotification))
						appData.mMsgNotifications.remove(mNotification);
					if(mNotification.mFail>0)
						Tools.showToastMsg(context, "信息发送失败!");
					else
						Tools.showToastMsg(context, context.getString(R.string.send_msg_success));
				}				
			}else if("action_update_sms_type".equals(action)){
				long id = intent.getLongExtra("data_id", -1);
				if(id!=-1){
					switch(getResultCode()){					
		               case Activity.RESULT_OK:			               
		            	   CallLogController.updateSmsType(context, id, CallLog.Calls.OUTGOING_TYPE);
		            	 	Log.i("CallLogInfoActivity","update : " + id);
		            	   break;
		               default:
		            	   CallLogController.updateSmsType(context, id, 5);
		            	   Tools.showToastMsg(context, "信息发送失败!");
		            	   break;
					}
				}

			}
			
		}
		}catch(Exception ex){
			Log.e(TAG,ex.toString()+"1111111111");
		}
	}

}
