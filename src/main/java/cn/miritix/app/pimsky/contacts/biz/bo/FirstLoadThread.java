/*
 * Acts as a BatchNotification handler that adds usage counts recorded since the last run to the
 * cached contacts and stores them in the people table. dealWithData queries ContactTimes newer
 * than the saved timestamp, matches each record to a cached contact by display name and adds the
 * count. It then inserts rows for contacts without a people row and updates the rest. Inserts run
 * before updates, and the query time is saved at the end; the handler receives message 8, or
 * message 12 when nothing was found.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.miritix.app.pimsky.contacts.pi.dao.ContactsHepler;
import cn.miritix.app.pimsky.contacts.pi.dao.DatabaseHelper;
import cn.miritix.component.BatchNotification;

import java.util.ArrayList;

public class FirstLoadThread implements BatchNotification.NotificationHandler  {

	/**
	 * Set by the caller; the final message gets arg1 1 when this is true and 2 otherwise.
	 */
	public boolean mIsFirstLoad = true;
	private Context mContext;
	private Handler mHandler;
	private NotificationManager mNotifiMgr;
	private BatchNotification mNotification;	

	public FirstLoadThread(Context context, Handler handler)
	{
		mContext = context;
		mHandler = handler;
		mNotifiMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);	
		mNotification = new BatchNotification(mContext, "更新数据" , 1);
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
		ContactsHepler contactaccress = ContactsHepler.getInstance();
		
		/*
		 * 获取上一次更新联系人使用次数的时间
		 * */
		AppConfig config = AppConfig.getInstance();
		
		long lastUpdateTimes = config.getUpdateCommonTimes(mContext);
		// Taken before the query and saved as the new starting point, so records that arrive while
		// this run works are fetched next time.
		long queryTimes = System.currentTimeMillis();
		ArrayList<ContactTimes> _contactTimesList = contactaccress.getContactTimes(mContext,lastUpdateTimes);


		if (mNotification.mIsRunning)
		{
			// With nothing new, message 12 is sent and the timestamp is not saved, so the same
			// window is queried again on the next run.
			if (_contactTimesList == null || _contactTimesList.size() == 0)
			{
				Message msg = mHandler.obtainMessage(12);
				msg.sendToTarget();
				mNotification.cancelNotification(mNotifiMgr);
				return;
			}
			
			int length = _contactTimesList.size();

			mNotification.setMax(length + 2);
			mNotification.showNotification(mNotifiMgr);
			
			/*
			 * 本次更新的时间
			 * */
			long timeStamps = System.currentTimeMillis();
			
			
			/*
			 * 上一个联系人的使用次数
			 * */
			int preTimes = 0;
			
			/*
			 * 使用次数相同的联系人id
			 * */
			StringBuilder updatePrimaryId = null;
			
			/*
			 * 合并更新语句UPDATE/INSERT INTO 
			 * */
			String strUpdateTime = "UPDATE people SET contact_times=%d WHERE contact_id in (%s);";
			String strInsertTime = "INSERT INTO people (contact_id,contact_times)";
			String strTimesSelect = " SELECT %d,%d ";
			StringBuilder insertValue = new StringBuilder();
			StringBuilder strBuilder = new StringBuilder();
			int insertNum =0;
			int i;
			
			for (i = 0; i < length; i++) {
				
				ContactTimes times = _contactTimesList.get(i);
				Contacter contact = AppData.getInstance().getContact(times.mDisplayname);
				

				if (contact == null){

					continue;
					
				}
				
				contact.mContactTimes += times.mTimes;
				
				if (contact.hasExtraData) {
					
					
					// Consecutive contacts with equal totals share one UPDATE; for example, totals
					// 3, 3 and 5 for ids 1, 2 and 7 give contact_times=3 for (1,2), and the group
					// for id 7 is written out after the loop.
					if(preTimes == 0)
						preTimes = contact.mContactTimes;

					/*
					 * 把相同的抽取出来 同时更新，减少ContentValues操作
					 * */
					if(contact.mContactTimes == preTimes){
						
						if(updatePrimaryId == null){
							updatePrimaryId = new StringBuilder();
							updatePrimaryId.append(contact.mContactid);
						}else{
							updatePrimaryId.append(",").append(contact.mContactid);
						}
							
						
						
					}else{
						
						if (updatePrimaryId != null) {
							strBuilder.append(String.format(strUpdateTime,preTimes, updatePrimaryId.toString()));
						}
						
						
						preTimes = contact.mContactTimes;
						
						updatePrimaryId = new StringBuilder();
						updatePrimaryId.append(contact.mContactid);
						
						
						
					}
					
				} else {
					
					/*
					 * 为存储的联系人新建立extra联系人记录，采用合并插入 
					 * */
					insertNum++;
					// Each new row adds a SELECT id,count fragment followed by UNION ALL, and
					// every 50th row ends a batch with a semicolon, so one INSERT carries at most
					// 50 rows.
					insertValue.append(String.format(strTimesSelect,contact.mContactid,contact.mContactTimes)).append("UNION ALL");
					
					if(insertNum == 50){
						insertNum = 0;
						insertValue.append(";");
					}
					
					
					// Marks the contact so that a repeat record later in this run takes the UPDATE
					// path, which is why inserts are executed before updates.
					contact.hasExtraData = true;
					
				}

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
			
			if (updatePrimaryId != null) {
				ids = updatePrimaryId.toString();
			}
			
			
			if(!"".equals(ids)&&ids!=null){
				
				strBuilder.append(String.format(strUpdateTime,preTimes, ids));
			}
			
			
			String strTimes = strBuilder.toString();
			
			DatabaseHelper dbHelp = DatabaseHelper.getInstance(mContext);
			
			if(insertValue.length() > 0){
				
				
				String strInsert = insertValue.toString();
				
				// split drops the trailing empty piece when the row count is a multiple of 50;
				// each piece then loses its last 9 characters, the final UNION ALL, giving for
				// example INSERT INTO people (contact_id,contact_times) SELECT 4,2 UNION ALL
				// SELECT 8,1.
				String[] insertSqls = strInsert.split(";");
				
				for (String sql : insertSqls) {
					
					// 去掉末尾多余的"UNION ALL"
					sql = sql.substring(0,sql.length()-9);
					
					sql = strInsertTime + sql;
					
					dbHelp.executeSqlNoClose(sql);
					
				}
				
				mNotification.updateProgressbar(length + 2);
				mNotification.showNotification(mNotifiMgr);
				
				
			}
			
			if(!TextUtils.isEmpty(strTimes)){
				
				
				String[] timesArray = strTimes.split(";");
				
				for (String ss : timesArray) {
					
					 dbHelp.executeSqlNoClose(ss);
					
				}
				
				mNotification.updateProgressbar(length + 1);
				mNotification.showNotification(mNotifiMgr);
				
			}
			
			mNotification.updateProgressbar(length);
			mNotification.showNotification(mNotifiMgr);
			
			timeStamps = queryTimes;
			
			config.saveUpdateCommonTimes(mContext, timeStamps);
			Message msg = mHandler.obtainMessage(8);
			
			if (mIsFirstLoad)
				msg.arg1 = 1;
			
			msg.arg1 = mIsFirstLoad ? 1 : 2;
			
			msg.sendToTarget();			
			mNotification.cancelNotification(mNotifiMgr);
		}
	}


}
