/*
 * Holds one scheduled SMS task as public fields; recipient numbers, names and IDs are each kept as
 * a single string.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

public class TimerTaskInfo {
	
	public long _id;  // 任务ID
	public String mSendNumbers;  // 接收端号码
	public String mSendNames;  // 接收端名称
	public String mSendIDs;  // 接收端ID
	public String mContent;   // 短信内容
	public long mSendTime;  // 发送时间
	public long mCreateTime;  // 任务创建时间
	public boolean mIsRunning;  // 是否正在发送
	public boolean isAutoDivision;   // 是否自动分隔短信
	public boolean isRun;   // 是否执行
	
	public TimerTaskInfo(long _id, String sendnums, String content, 
			long sendtime, long createTime, String sendNames, 
			String ids, boolean isAuto) {
		this._id = _id;
		this.mSendNumbers = sendnums;
		this.mContent = content;
		this.mSendTime = sendtime;
		this.mCreateTime = createTime;
		this.mSendNames = sendNames;
		this.mSendIDs = ids;
		// New tasks start with mIsRunning false and isRun true, and neither flag is a constructor
		// argument.
		this.mIsRunning = false;
		this.isAutoDivision = isAuto;
		this.isRun = true;
	}
}
