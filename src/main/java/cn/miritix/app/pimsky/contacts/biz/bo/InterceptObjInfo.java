/*
 * Holds one intercepted message record as public fields. The full constructor fills every field
 * except displayname, and SYS_TYPE_FROM_BLACKLIST and SYS_TYPE_FROM_OTHER are the two values named
 * for sys_type.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

public class InterceptObjInfo {

	public static final int SYS_TYPE_FROM_BLACKLIST = 0;
	public static final int SYS_TYPE_FROM_OTHER = 1;

	public long _id;
	public long date;
	public String address;
	public String body;
	public int seen;   // 是否已读
	public int type;  // 类型
	public String subject;
	public String displayname;   // 显示人的姓名
	public int sys_type;   // 本地系统类型，0表示从黑名单中过滤的、1标识从其他系统过滤的
	public int is_from_service; // 是否从服务器下载的
	
	public InterceptObjInfo() {		
	}

	public InterceptObjInfo(long _id, long date, String addr, String body, String subject, 
			int seen, int type, int sysType, int isFromService) {
		this._id = _id;
		this.date = date;
		this.address = addr;
		this.body = body;
		this.seen = seen;
		this.type = type;
		this.subject = subject;
		// No name is passed in, so displayname stays null until a caller sets it.
		this.displayname = null;
		this.sys_type = sysType;
		this.is_from_service = isFromService;
	}
}
