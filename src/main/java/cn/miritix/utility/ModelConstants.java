/*
 * Holds public static lookup tables and limits: attribute names and node paths for SMS and
 * call-log records, plus labels and sizes for file transfer.
 */
package cn.miritix.utility;

/**
 * Every field is public static but not final, so any class can reassign these arrays or limits at
 * run time.
 */
public class ModelConstants {
	
	/**
	 * sms 参数常量,与 SMSModel 属性对应
	 */
	public static String[] SMS_MODEL_ATTRS = new String[]{"address","subject","body","person",
		"service_center","type","date","read","status","reply_path_present","locked"};
	// sms 根路径
	public static String SMS_MODEL_NODE = "/SMSROOT/SMS";
	
	/**
	 * CALLLOG 参数常量,与CallLogModel 属性对应
	 */
	public static String []  CALL_LOGS_ATTRS = new String[]{"number","date","duration","type","new","name","phonetype","typename"};
	// CALLLOG 根路径
	public static String CALL_LOGS_NODE = "/CALLLOGROOT/CALLLOG";
	
	
	/**
	 * 上传文件的类型
	 */
	public static String[] FILE_TYPE_CONSTANTS = new String[]{"联系人备份文件","短信模板文件","通话记录文件","签到信息图片"}; 
	
	/**
	 * 上传 /下载 
	 */
	public static String[] UPDOWNLAOD_CONSTANTS = new String[]{"上传","下载"};
	
	/**
	 * 服务器，客户端通信常量，判别是否为同一个文件
	 */
	public static String[] IS_THE_SAME_CONSTANTS = new String[]{"同一个文件","非同一个文件"};
	
	
	/**
	 * 上传文件时的  buffer 尺寸 
	 */
	public static int UPLOAD_FILE_BUFFER_SIZE = 64;
	/**
	 * 定义文件的最大尺寸
	 */
	public static int MAX_UPLOAD_FILE_SIZE = 512;
	
	public static int FIRST_UPLOAD_RETURN = -10;
}
