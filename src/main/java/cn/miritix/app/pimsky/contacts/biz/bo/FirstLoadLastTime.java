/*
 * Acts as a BatchNotification handler that copies each cached contact's last-contact time into the
 * people table while showing progress. The constructor registers this object as the notification's
 * handler, and start shows the notification and calls startDeal. dealWithData does the work only
 * while mIsRunning is set: it reads AppData.mContacts, builds one UPDATE per contact that already
 * has a people row and runs these one by one. It then clears the first-load flag and messages the
 * handler.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.miritix.app.pimsky.contacts.pi.dao.DatabaseHelper;
import cn.miritix.component.BatchNotification;

import java.util.ArrayList;

public class FirstLoadLastTime implements BatchNotification.NotificationHandler  {

	private Context mContext;
	private Handler mHandler;
	private AppData appData;
	private NotificationManager mNotifiMgr;
	private BatchNotification mNotification;

	public FirstLoadLastTime(Context context, Handler handler)
	{
		mContext = context;
		mHandler = handler;
		appData = AppData.getInstance();		
		mNotifiMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);	
		mNotification = new BatchNotification(mContext, "联系人排序中", 1);
		mNotification.setHandler(this);
	}

	@Override
	public void start() {
		mNotification.showNotification(mNotifiMgr);
		mNotification.startDeal();
	}

	public void setNotificationMgr(NotificationManager mgr) {
		mNotifiMgr = mgr;
	}

	@Override
	public void dealWithData() {
		
		ArrayList<Contacter> all = appData.mContacts;
		
		if (mNotification.mIsRunning)
		{
			// An empty cache sends message 12 and returns without clearing the first-load flag.
			if (all == null || all.size() == 0)
			{
				Message msg = mHandler.obtainMessage(12);
				msg.sendToTarget();
				mNotification.cancelNotification(mNotifiMgr);
				return;
			}
			
			int length = all.size();
			mNotification.setMax(length + 2);
			mNotification.showNotification(mNotifiMgr);
			
			Long pr_time = 0l;
			
			StringBuilder _updateContactTime = null;
			
			String strUpdateTime = "UPDATE people SET contact_time_last=%d WHERE contact_id in (%s);";
			StringBuilder strBuilder = new StringBuilder();
			int i;
			
			for (i = 0; i < length; i++) {
				
				
				Contacter contact = all.get(i);
				
				if(contact == null)
					continue;
				
				// A contact's statement is written out when the next flagged contact appears, and
				// the id builder is then replaced, so each UPDATE carries exactly one id; for
				// example, ids 5 (time 100) and 9 (time 200) give two statements, setting 100 and
				// 200.
				if (contact.hasExtraData) {
					
					if(pr_time == 0){
						
						pr_time = contact.mLastTime;
					}
					
					if (_updateContactTime != null) {
						strBuilder.append(String.format(strUpdateTime,pr_time, _updateContactTime.toString()));
					}

					pr_time = contact.mLastTime;
					_updateContactTime = new StringBuilder();
					_updateContactTime.append(contact.mContactid);
					
				}
				
				

				// Every tenth contact updates the progress bar and sleeps 500 ms, so 1000 contacts
				// take at least 50 seconds.
				if ((i + 1) % 10 == 0) {
					mNotification.updateProgressbar(i + 1);
					mNotification.showNotification(mNotifiMgr);
				}
				
				
				if ((i + 1) % 10 == 0) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				
			}
			
			
			String ids = "";
			
			if (_updateContactTime != null) {
				ids = _updateContactTime.toString();
			}
			
			
			if(!"".equals(ids)&&ids!=null){
				
				strBuilder.append(String.format(strUpdateTime,pr_time, ids));
				
				
			}
			
			
			String strTimes = strBuilder.toString();
			
			DatabaseHelper dbHelp = DatabaseHelper.getInstance(mContext);
			
			
			if(strBuilder.length() > 0){
				
				
				// Statements are split on their closing semicolons and run on one open connection,
				// which is closed once after the loop.
				String[] timesArray = strTimes.split(";");
				
				for (String ss : timesArray) {
					
					dbHelp.executeSqlNoClose(ss);
					
				}
				
				dbHelp.colseDb();
				
				mNotification.updateProgressbar(length + 2);
				mNotification.showNotification(mNotifiMgr);
				
				
			}
			
			mNotification.updateProgressbar(length);
			mNotification.showNotification(mNotifiMgr);
			
			
			Message msg = mHandler.obtainMessage(1);
			msg.arg1 = 1;
			
			// The first-load flag is cleared only after the updates have run; the handler then
			// receives message 1 with arg1 set to 1.
			AppConfig.getInstance().writeFirstGetTime(mContext, false);
			msg.sendToTarget();
			mNotification.cancelNotification(mNotifiMgr);
		}
	}

}
