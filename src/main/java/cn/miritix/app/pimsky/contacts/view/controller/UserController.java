/*
 * Turns the results of UserAction and web-service calls into Android Message objects or split
 * string arrays for the screens. It covers login, registration, verification codes, password
 * change and recovery, profile updates, and block-wise upload and download of backup data. Server
 * replies are either numeric codes or semicolon-separated strings, and most methods map each known
 * negative code to a Chinese text in obj with the code in arg1 or arg2. The methods share the
 * cached user in the AppData singleton. login and autoLogin set it; downFile and uploadBlockFile
 * read it; alertPwd and updateUserInfo change it. A successful login must therefore come before
 * those calls. Each call blocks until the underlying action returns.
 */
package cn.miritix.app.pimsky.contacts.view.controller;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.action.UserAction;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.User;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceLoginIn;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceLogininter;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceLogininterImp;
import cn.miritix.utility.ClientCommonUtils;
import cn.miritix.utility.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户操作的控制层
 */
public class UserController {
	
	/**
	 * Data-type codes that downFile and uploadBlockFile switch on. A type not listed matches no
	 * case, so no request is made for it.
	 */
	public static final int CONTACTS_DATA = 1;   //同步通信录数据
	public static final int MMS_DATA	  = 2;   //同步短信数据
	public static final int CALLLOGS_DATA = 3;   //同步通话记录数据
	public static final int APP_CONFIG_DATA = 5;   //同步程序的配置数据
	public static final int CATEGORY_DATA = 7;   //同步登陆者好友的圈子数据
	/**
	 * Message.what codes for user operations. USER_LOGIN and CONTACTS_DATA share the value 1
	 * without clashing, because these go in what while downFile stores the data type in arg1.
	 */
	public static final int USER_LOGIN  = 1;
	public static final int USER_DOWNFILE = 2; //用户下载文件
	public static final int USER_ALERT_PWD = 3;   // 用户修改密码
	public static final int USER_LOGOUT   = 4;
	public static final int USER_GETCODE=5;//用户的验证码
	public static final int USER_REPORT_CALLLOG = 100; // 用户登陆上报通话记录
	public static final int USER_REGISTER = 103;//用户注册
	
	AppData appData = AppData.getInstance();
	/**
	 * 获取用户的状态
	 * @param username
	 * @return
	 */
	public static int getUserStatus(String username){
		return UserAction.getUserStatus(username);
	}
	
	/**
	 * 	用户登陆的控制层
	 * @param user 用户信息 name,pwd
	 * @param code 验证码
	 * @return  登陆结果消息, arg1 为 1 表示登陆成功
	 */
	public static Message login(User user,String code, Context mContext){
		// The returned Message always has what USER_LOGIN. On success arg1 is 1; on failure arg1
		// is the server code and obj is the text shown to the user.
		String result = UserAction.login(user,code);
		// 成功时结果以令牌开头,日志中不输出令牌
		Log.e("Test", result.substring(result.indexOf(';') + 1));
		Message msg = new Message();
		msg.what = USER_LOGIN;
		// Each known failure code is tested in turn. Any other reply, including an unexpected one,
		// falls through to the success branch and is parsed as a login record.
		if("-1".equals(result)){
			msg.arg1 = -1;
			msg.obj = "用户不存在，请重试";
		}else if("-3".equals(result)){
			msg.arg1 = -3;
			msg.obj = "登陆令牌保存失败，请重试";
		}else if("-5".equals(result)){
			msg.arg1 = -5;
			msg.obj = "验证码错误请重试，请重试";
		}else if("-9".equals(result)){
			msg.arg1 = -9;
			msg.obj = "系统错误，请重试";
		}else if("-2".equals(result)){
			msg.arg1 = -2;
			msg.obj = "密码错误,请重试";
		}else if("-4".equals(result)){
			msg.arg1 = -4;
			msg.obj = "注册错误导致的登录失败";
		}else if("-6".equals(result)){
			msg.arg1 = -6;
			msg.obj = "验证码为空";
		}else{
			// Success fields by index are 0 token, 1 account name (stored as both name and phone),
			// 2 nickname and 3 friend-sky number. For example "T;alice;Bob;42" gives token T, name
			// alice, nickname Bob and number 42. A reply with fewer than four fields throws an
			// index exception here.
			String[] datas = result.split(";");
			user.name = datas[1];
			user.phone = datas[1];
			user.nickname = datas[2];
			user.token = datas[0];
			user.friendSkyNumber = datas[3];
			// Persists the friend-sky number in the app configuration under "friendsky_number", so
			// it is available apart from the in-memory user.
			AppConfig
			.getInstance()
			.writeAppConfigString(mContext, "friendsky_number",
					user.friendSkyNumber);
			// Fetches the full profile using the fresh token. Reply fields are 0 nickname, 1 sex,
			// 2 picture data, 3 sign, 4 email and 5 status. They are applied only when there are
			// at least six fields and the status is "0". Otherwise login still succeeds, keeping
			// the nickname from the login reply.
			CallWebServiceLogininterImp trans1 = new CallWebServiceLogininterImp();
			result = trans1.ResponseGetAllMemberInfo(user.name, user.token, null);
			Log.i("Test","result: " + result);
			String[] items = result.split(";");
			if(items.length >= 6 && "0".equals(items[5])){
				user.nickname = items[0];
				user.sex = items[1];
				// The picture string is first written to a file named "me" and then read back from
				// a fixed path. BitmapFactory.decodeFile returns null if it cannot decode the
				// file, which leaves user.bt null.
				Tools.changeStringToPicFile(items[2],"me");
				user.bt = BitmapFactory.decodeFile("sdcard/pimsky/location/me.jpg");
				// The literal text "null" marks an absent field, so sign and email keep their
				// previous values in that case.
				if(!"null".equals(items[3])){
					user.sign = items[3];
				}
				if(!"null".equals(items[4])){
					user.email = items[4];
				}
			}
			
			//保存AppData数据
			msg.arg1 = 1;
			msg.obj = "登录成功";
			// The user is cached before the version and market report. That report's reply is only
			// logged and never changes the returned message.
			AppData.getInstance().user = user;
			// 上报程序版本和市场信息
			Resources res = mContext.getResources();
			String app_version = res.getString(R.string.app_version);
			String app_market = res.getString(R.string.app_market);
			Log.i("appinfo", app_version+":"+app_market);
			 result = CallWebServiceLoginIn.saveVersionAndMarket(user.name, app_version, app_market);
			 Log.i("marketAndVersion", result + "---------------------"+user.name);
		}
		return msg;
	}
	/**
	 * 获取验证码图片
	 * @param username
	 * @param width
	 * @param height
	 * @return 验证码图片
	 */
	public static Bitmap getAuditCode(String username,int width,int height){
		// The reply is split on ';' and its first field on ','. For example "3,8,1,5;x" passes the
		// digits {3,8,1,5} to Tools.getCheckBmp to draw the image. A null reply is turned into a
		// NullPointerException with a message, so callers must catch it.
		String code = UserAction.getAuditCode(username);
		if (code == null){
			throw new NullPointerException("验证码获取为null");
		}
		String [] strs = code.split(";");
		String [] nums = strs[0].split(",");
		return Tools.getCheckBmp(nums,width,height);
		
	}
	/**
	 * 获取验证码的数字字符串
	 * @param username
	 * @return 验证码出的数字串
	 */
	public static Message getCode(String username){
		// Unlike getAuditCode, the raw reply string is returned unparsed in obj, with what
		// USER_GETCODE. A null reply also throws NullPointerException here.
		String code = UserAction.getAuditCode(username);
		Log.i("Test", code);
		Message msg=new Message();
		msg.what=USER_GETCODE;
		if (code == null){
			throw new NullPointerException("获取验证码失败");
		}
		msg.obj = code;
		return msg;
	}

	/**
	 * Logs in without user input by using the username and password saved at indices 1 and 2 of
	 * the stored user info. It returns true only when login reports arg1 == 1. Missing credentials
	 * or a null code return false without sending anything.
	 */
	public static boolean autoLogin(Context context,Handler mHandler){
		String[] userinfo = AppConfig.getInstance().getUserInfo(context);
		
		if (userinfo[1] != null && userinfo[2] != null){//已保存用户名和密码
			//获取验证码的数字字符串
			String code = UserAction.getAuditCode(userinfo[1]);
			//获取成功后登陆
			if (code != null ){
			    Log.i("Test", code);
			    String []strs  = code.split(";");
	    	    Log.v("Test", strs.length + "");
	    	    for(String s : strs){
	    	    	Log.v("Test", s);
	    	    }
	    	    // Joins the digits of the first field into one string. For example "3,8,1,5;x"
	    	    // becomes "3815", which is passed to login as the verification code.
	    	    strs = strs[0].split(",");
	    	    code = "";
	    	    for(String s : strs){
	    	    	code += s;
	    	    }
	    	    User user = new User();
				user.name =userinfo[1];
				user.pwd = userinfo[2];
				Message msg = UserController.login(user, code,context);
				//保存当前用户
				if(msg.arg1 == 1){
			    	AppData.getInstance().user = user;
				}
				// The handler receives the login message whether login succeeded or failed, so it
				// must check arg1 itself.
				if(mHandler != null){
					//回调发送消息
					mHandler.sendMessage(msg);
				}
				if(msg.arg1 == 1){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}else{
			return false;
		}
		
	}
	
/**************************************************
	上传注册用户信息
**************************************************/
	public static Message register(User user, String code,String sex,String pic ){
		// The outcome is reported in arg2, not arg1. arg2 starts at -100 and becomes 1 only on
		// success, while arg1 keeps the Message default.
		CallWebServiceLogininter c = new CallWebServiceLogininterImp();
		String resultCode = c.ResponseGetRegist(user.name,user.pwd,user.phone,code,sex,pic);
		Message msg = new Message();
		msg.what = USER_REGISTER;
		msg.arg2 = -100;
		// An empty reply is treated as a server error. Codes -1 to -11 have their own texts, and
		// any other non-empty reply counts as a successful registration.
		if(Tools.strIsEmpty(resultCode)){
			msg.obj = "服务端出错";
		}else if(resultCode.equals("-1")){
			msg.obj = "用户已注册";
		}else if(resultCode.equals("-2")){
			msg.obj = "密码为空";
		}else if(resultCode.equals("-3")){
			msg.obj = "用户注册失败,请重新尝试.";
		}else if(resultCode.equals("-4")){
			msg.obj = "手机号码为空";
		}else if(resultCode.equals("-5")){
			msg.obj = "手机号码已经注册,不能再注册!";
		}else if(resultCode.equals("-6")){
			msg.obj = "手机号码不规范!";
		}else if(resultCode.equals("-7")){
			msg.obj = "没有采用自己的手机号码作为用户名";
		}else if(resultCode.equals("-8")){
			msg.obj = "用户名为空!";
		}else if(resultCode.equals("-9")){
			msg.obj = "验证码验证失败!";
		}else if(resultCode.equals("-10")){
			msg.obj = "用户名含有不合法的字符";
		}else if(resultCode.equals("-11")){
			msg.obj = "头像编码异常!";
		}else {
			msg.arg2 = 1;
			msg.obj = "注册成功!";
		}
		return msg;
	}
	
	//上传联系人数据
	public static int uploadContactsData(String infoStr,User user,int partcount,long times,
			String deskey,int totalFileSize,String isContinueUpload,String isDeleteUncomplete,String isSameFile){
		
		// Forwards every argument unchanged. The int result is the upload code that
		// getUploadResult turns into text.
		return UserAction.uploadContactsData(infoStr, user, partcount, times, deskey,totalFileSize,isContinueUpload,isDeleteUncomplete,isSameFile);
	}

	//上传短信记录
	public static int uploadMmsData(String infoStr,User user,int partcount,long times,
			String deskey,int totalFileSize,String isContinueUpload,String isDeleteUncomplete,String isSameFile){
		
		// Same pass-through for text message data. The same nine arguments are forwarded
		// unchanged.
		return UserAction.uploadMmsData(infoStr, user, partcount, times, deskey,totalFileSize,isContinueUpload,isDeleteUncomplete,isSameFile);
	}
	
	//上传通话记录
	public static int uploadCallLogsData(String infoStr,User user,int partcount,long times,
			String deskey,int totalFileSize,String isContinueUpload,String isDeleteUncomplete,String isSameFile)
	{
		return UserAction.uploadCallLogsData(infoStr, user, partcount, times, deskey,totalFileSize,isContinueUpload,isDeleteUncomplete,isSameFile);
	}

	//上传圈子信息
	public static int uploadCategoryData(String infoStr,User user,int partcount,long times,
			String deskey,int totalFileSize,String isContinueUpload,String isDeleteUncomplete,String isSameFile){
		
		return UserAction.uploadCategoryData(infoStr, user, partcount, times, deskey,totalFileSize,isContinueUpload,isDeleteUncomplete,isSameFile);
	}
	
	//上传主人数据
	public static int uploadMasterData(String infoStr,User user,int partcount,long times,
			String deskey,int totalFileSize,String isContinueUpload,String isDeleteUncomplete,String isSameFile){
		
		return UserAction.uploadMasterData(infoStr, user, partcount, times, deskey,totalFileSize,isContinueUpload,isDeleteUncomplete,isSameFile);
	}
	
	//上传程序配置数据
	public static int uploadAppConfigData(String infoStr,User user,int partcount,long times,
			String deskey,int totalFileSize,String isContinueUpload,String isDeleteUncomplete,String isSameFile){
		
		return UserAction.uploadAppConfigData(infoStr, user, partcount, times, deskey,totalFileSize,isContinueUpload,isDeleteUncomplete,isSameFile);
	}
/**************************************************
  下载用户信息
**************************************************/
	//下载联系人
	public static String downContactsData(User user,String encodeKey,int buffersize){
		// The download methods forward the user, key and block size unchanged. Each returns the
		// raw semicolon-separated reply that downFile parses.
		return UserAction.downContactsData(user,encodeKey,buffersize);
		
	}
	
	//下载圈子数据
	public static String downCategoryData(User user,String encodeKey,int buffersize){
		return UserAction.downCategoryData(user,encodeKey,buffersize);
		
	}

	//下载短信记录
	public static String downMmsData(User user,String encodeKey,int buffersize){
		
		return UserAction.downMmsData(user,encodeKey,buffersize);
	}
	//下载通话记录
	public static String downCallLogsData(User user,String encodeKey,int buffersize){
		
		return UserAction.downCallLogsData(user,encodeKey,buffersize);
	}
	//下载主人数据
	public static String downMasterData(User user,String encodeKey,int buffersize){
		
		return UserAction.downMasterData(user,encodeKey,buffersize);
	}
	//下载程序配置数据
	public static String downAppConfigData(User user,String encodeKey,int buffersize){
		
		return UserAction.downAppConfigData(user,encodeKey,buffersize);
	}
	//下载文件
	public static Message downFile(int type,String fname, boolean isencrypt){	
		// arg1 encodes early failures: -100 means no logged-in user, -101 means no SD card root,
		// and -102 means an empty reply. Otherwise arg1 holds the requested type. arg2 is 1 when
		// the download finished and -1 when getDownResult recognised a server error.
		Message msg = new Message();
		msg.what = USER_DOWNFILE;
		if(AppData.getInstance().user == null){
			msg.arg1 = -100;
			msg.obj = "请先登录";
			return msg;
		}else{
			String sdcardPath = Tools.getSdcardRoot();
			if (sdcardPath == null){
				msg.arg1 = -101;
				msg.obj = "Sdcard没挂上,请您确认Sdcard是否挂上";
				return msg;
			}else{
				
				String backUpDirName = "Pimsky/backup";
				Tools.createFile(backUpDirName, fname);
				// The target path is the SD card root followed by "/Pimsky/backup/" and fname. The
				// file is created before any chunk arrives.
				String fullfilename = sdcardPath + "/" + backUpDirName + "/" + fname;
			    String downStr = null;
			    boolean isDownSuccess = false;
				String downResult = null;
				String typename = "";
				List<String> retJoinFileStrList = new ArrayList<String>();
				msg.arg1 = type;
				Log.v("Test", "开始准备下载");
				// Requests blocks repeatedly until a final or error status ends the loop. Each
				// reply has the form field0;field1;data;status;…. Status "0" marks the last chunk,
				// "-6" means more chunks follow, and anything else is an error.
				while(true){
					try {
						// A type matching no case leaves downStr null, so the method returns
						// immediately with arg1 -102.
						switch (type){
						case CONTACTS_DATA:
							downStr = UserController.downContactsData(AppData.getInstance().user, "", 64);        
						    typename = "联系人数据";
						break;
						case MMS_DATA:
							downStr = UserController.downMmsData(AppData.getInstance().user, "", 64);
							typename = "短信记录数据";
						break;
						case CALLLOGS_DATA:
							downStr = UserController.downCallLogsData(AppData.getInstance().user, "", 64);
							typename = "通话记录数据";
						    break;
						    
						case APP_CONFIG_DATA:
							downStr = UserController.downAppConfigData(AppData.getInstance().user, "", 64);
							typename = "程序配置信息";
						    break;
						case CATEGORY_DATA:
							downStr = UserController.downCategoryData(AppData.getInstance().user, "", 64);
							typename = "圈子数据";
						    break;
						}
					    
						Log.v("Test", "downing: " + downStr);
				        if(downStr==null || "".equals(downStr)){
				        	msg.arg1 = -102;
							msg.obj = "上传文件为空";
				        	return msg;
				        }else{
				        	String[] list = downStr.split(";");
				        	// Reading list[3] requires at least four fields. A shorter reply
				        	// throws, and the catch below returns the message with arg1 still set
				        	// to the type and no obj.
				        	if("0".equals(list[3])){
				        		Log.v("Test", "downsuccess: " + downStr);
				        		// When isencrypt is true, the data field is decoded with the key
				        		// file "DownLoadDesKey2.txt" under the SD card's Pimsky folder.
				        		// Otherwise the field is saved as received.
				        		if(isencrypt){
				        			downStr = ClientCommonUtils.decodeFile(
					        				sdcardPath + "/Pimsky/DownLoadDesKey2.txt", list[2], ",");
				        		}else{	        		
					        		downStr = list[2];
				        		}
				        		// The list counts the chunks received in this call. The first
				        		// chunk is saved with the last flag false and every later chunk
				        		// with true.
				        		retJoinFileStrList.add(downStr);
				        		if(retJoinFileStrList.size()>1){		        						        		
		        					ClientCommonUtils.saveFileByBytesArray(fullfilename, 
									new String[]{downStr}, ",", 64, true);	        						        						
				        		}else{
				        			ClientCommonUtils.saveFileByBytesArray(fullfilename, 
									new String[]{downStr}, ",", 64, false);
				        		}	        
				        		// On the final chunk, the first two reply fields joined by a comma
				        		// become obj. For example, a reply beginning "12;3;" gives "12,3".
				        		downResult = list[0] + "," + list[1];
				        		isDownSuccess = true;
				        		msg.arg2 = 1;
				        		break;
				        	}
				        	else if("-6".equals(list[3])){
				        		Log.v("Test", "downpart: " + downStr);
				        		if(isencrypt){
				        			downStr = ClientCommonUtils.decodeFile(
					        				sdcardPath + "/Pimsky/DownLoadDesKey2.txt", list[2], ",");
				        		}else{	        		
					        		downStr = list[2];
				        		}
				        		retJoinFileStrList.add(downStr);
				        		if(retJoinFileStrList.size()==1){
				        			ClientCommonUtils.saveFileByBytesArray(fullfilename, 
									new String[]{downStr}, ",", 64, false);
				        		}else{
        							ClientCommonUtils.saveFileByBytesArray(fullfilename, 
									new String[]{downStr}, ",", 64, true);
				        		}	        	
				        	}else{
				        		Log.v("Test", "downerror: " + downStr);
				        		// Sets obj and arg2 only for codes that getDownResult knows. For
				        		// other codes obj stays null and arg2 stays 0.
				        		getDownResult(list[3],typename,msg);
				        		// The log reads list[4], so an error reply with fewer than five
				        		// fields throws here and is handled by the catch.
				        		Log.e("Test", list[3] + "----" + list[4]);
				        		break;
				        	}
				        }
					} catch (Exception e) {
						e.printStackTrace();
						return msg;
					}
				}
				if(isDownSuccess){
					msg.obj = downResult;
				}
				return msg;
			}
		}		
	}
    //分块上传,返回上传结果
	public static int uploadBlockFile(String blockStr, int totalSize, long times, String isContinueUpload, int type, int count, boolean encrypt){
		//encrypt标识 true为需要加密
		String uploadStr = null;
		// Without encryption the block is sent exactly as given.
		if(!encrypt){
			uploadStr = blockStr;
		}
		// -100 is returned when type matches no case, so it also signals an unsupported data type.
		int uploadSize = -100;
		switch (type){
    		case CONTACTS_DATA:
    			// Every upload passes an empty key and "0" for both isDeleteUncomplete and
    			// isSameFile. Only isContinueUpload varies per call.
    			uploadSize = uploadContactsData(uploadStr, AppData.getInstance().user, count, times, "", totalSize, isContinueUpload, "0", "0");
    	    break;
    		case MMS_DATA:
    			uploadSize = uploadMmsData(uploadStr, AppData.getInstance().user, count, times, "", totalSize, isContinueUpload, "0", "0");
    		break;
    		case CALLLOGS_DATA:
    			uploadSize = uploadCallLogsData(uploadStr, AppData.getInstance().user, count, times, "", totalSize, isContinueUpload, "0", "0");
    		break;					    
    		case APP_CONFIG_DATA:
    			uploadSize = uploadAppConfigData(uploadStr, AppData.getInstance().user, count, times, "", totalSize, isContinueUpload, "0", "0");
    		break;
    		case CATEGORY_DATA:
    			uploadSize = uploadCategoryData(uploadStr, AppData.getInstance().user, count, times, "", totalSize, isContinueUpload, "0", "0");
    		break;
		}
		return uploadSize;
	}
	/**
	 * Builds text from the upload code. A code of 0 or more adds 成功 and a negative code adds 失败,
	 * followed by a reason for the known codes. For example, -2 with typename "联系人" gives
	 * "上传联系人失败,用户令牌错误,请重新登录!". A code of 0 adds no reason.
	 */
	public static String getUploadResult(int result, String typename){
    	String info = "上传"+typename;
    	if(result>=0){
    		info = info + "成功";
    	}else{
    		info = info + "失败";
    	}
    	switch (result){
    	case -9:
    		info = info + ",信息上传失败.";
    	break;
    	case -4:
    		info = info + ",用户名为空.";
    	break;
    	case -5:
    		info = info + ",日期格式不正确.";
    	break;
    	case -1:
    		info = info + ",用户不存在,请换账号登录!";
    	break;
    	case -2:
    		info = info + ",用户令牌错误,请重新登录!";
    	break;
    	case -3:
    		info = info + ",上传信息为空.";
    	break;
    	case 0:
    	break;
    	default:
    		info = info + ",未知错误.";
    	}
		return info;
	}
	/**
	 * Only the six listed codes set obj and arg2 = -1; any other code leaves msg unchanged. For
	 * example, "-3" with "联系人数据" gives "下载联系人数据失败,您没有备份过文件!". The -10 text is appended without a
	 * separating comma.
	 */
	static private void getDownResult(String result, String typename, Message msg) {
		String info = "下载" + typename + "失败";
		if ("-10".equals(result)) {
			info += "客户端错误或者无法连接到服务端,请重新登录尝试!";
			msg.obj = info;
			msg.arg2 = -1;
		} else if ("-1".equals(result)) {
			info += ",令牌错误,请重新登录!";
			msg.obj = info;
			msg.arg2 = -1;
		} else if ("-2".equals(result)) {
			info += ",用户不存在,请登录!";
			msg.obj = info;
			msg.arg2 = -1;
		} else if ("-3".equals(result)) {
			info += ",您没有备份过文件!";
			msg.obj = info;
			msg.arg2 = -1;
		} else if ("-4".equals(result)) {
			info += ",文件信息为空!";
			msg.obj = info;
			msg.arg2 = -1;
		} else if ("-9".equals(result)) {
			info += ",服务端错误!";
			msg.obj = info;
			msg.arg2 = -1;
		}
	}
	/**************************************************
	修改密码
	**************************************************/
	public static Message alertPwd(User nowUser,String pwd) {
		Message msg = new Message();
		msg.arg1 = -100;
		// arg1 becomes the action's return code. A code with no case leaves obj as the empty
		// string.
		int retcode = UserAction.alertPwd(nowUser, pwd);
		String info = "";
		msg.arg1 = retcode;
		switch (retcode) {
		case -10:
			 info = "客户端访问出错!!";
		break;
		case -9:
			 info = "修改失败,服务端错误!";
		break;
		case -5:
			 info = "新密码为空!";
		break;
		case -4:
			 info = "用户名不存在!";
		break;
		case -3:
			 info = "旧密码不正确!";
		break;
		case -2:
			 info = "新旧密码相同!";
		break;
		case -1:
			 info = "令牌错误!";
		break;
		case 0:
			 info = "操作成功!";
			 // On success the cached user's password is updated, which requires AppData's user to
			 // be non-null at that point.
			 AppData.getInstance().user.pwd = pwd;
		break;
		}
		msg.obj = info;
		return msg;
	}
	/**
	 * 用户登出的控制层
	 * @param user 用户信息
	 * @return  登出结果码
	 */
	public static int logout(User user){
		return UserAction.logout(user);
	}
	/**
	 * 获取已上传数据的信息,出错时返回null
	 */
	public static String [] getUploadContactsInfo(User user){
		// Any of the six error codes -1, -2, -3, -4, -5 or -9 returns null. Any other reply is
		// split on ';' into its info fields.
		String result = UserAction.getUploadContactsInfo(user);
		Log.v("Test", "result : " + result);
		if("-1".equals(result) || "-2".equals(result) || "-3".equals(result)
				|| "-4".equals(result) || "-5".equals(result) || "-9".equals(result)){
			return null;
		}
		String [] infos = result.split(";");
		return infos;
	}
	public static String [] getUploadMmsInfo(User user){
		// Same error filter and split as getUploadContactsInfo, applied to the text message data
		// info.
		String result = UserAction.getUploadMmsInfo(user);
		if("-1".equals(result) || "-2".equals(result) || "-3".equals(result)
				|| "-4".equals(result) || "-5".equals(result) || "-9".equals(result)){
			return null;
		}
		String [] infos = result.split(";");
		return infos;
	}
	public static String [] getUploadCalllogsInfo(User user){
		// Same error filter and split, applied to call log data info.
		String result = UserAction.getUploadCalllogsInfo(user);
		Log.i("Test", "===>" + result);
		if("-1".equals(result) || "-2".equals(result) || "-3".equals(result)
				|| "-4".equals(result) || "-5".equals(result) || "-9".equals(result)){
			return null;
		}
		String [] infos = result.split(";");
		return infos;
	}
    public static String [] getUploadCategoryInfo(User user){
		        // Same error filter and split, applied to the category data info.
		        String result = UserAction.getUploadCategoryInfo(user);
		        Log.i("Test", "===>" + result);
		        if("-1".equals(result) || "-2".equals(result) || "-3".equals(result)
				|| "-4".equals(result) || "-5".equals(result) || "-9".equals(result)){
			        return null;
		        }
		        Log.e("------result---", result+ "");
		        String [] infos = result.split(";");
		        return infos;
	}
	public static String [] getUploadAppConfigInfo(User user){
		// Same error filter and split, applied to the app configuration data info.
		String result = UserAction.getUploadAppConfigInfo(user);
		Log.i("Test", "===>" + result);
		if("-1".equals(result) || "-2".equals(result) || "-3".equals(result)
				|| "-4".equals(result) || "-5".equals(result) || "-9".equals(result)){
			return null;
		}
		String [] infos = result.split(";");
		return infos;
	}
	public static String [] getUploadMasterInfo(User user){
		// Same error filter and split, applied to the master data info.
		String result = UserAction.getUploadMasterInfo(user);
		Log.i("Test", "===>" + result);
		if("-1".equals(result) || "-2".equals(result) || "-3".equals(result)
				|| "-4".equals(result) || "-5".equals(result) || "-9".equals(result)){
			return null;
		}
		String [] infos = result.split(";");
		return infos;
	}
	/**
	 * 删除服务端的用户数据
	 * @param msgWhat 发送的消息编码
	 * @param user 用户对象
	 * @param category 类别编码
	 */
	public static Message deleteUserData(User user, int category, int msgWhat){
		Message msg = new Message();
		// The caller supplies what, so several screens can share this method and still tell their
		// replies apart. arg1 holds the raw code.
		msg.what = msgWhat;
		int retcode = UserAction.deleteUserData(user, category);
		msg.arg1 = retcode;
		msg.obj = getDeleteResultStr(retcode);
		return msg;
	}
	
	/**
	 * Maps a delete code to text. 0 is success and every unlisted code gives 未知错误.
	 */
	private static String getDeleteResultStr(int retcode) {
		String info = "";
		switch (retcode) {
		case -1:
			info = "删除失败,用户不存在!";
			break;
		case -2:
			info = "删除失败,用户令牌错误,请重新登录尝试!";
			break;
		case -3:
			info = "删除失败,用户名为空!";
			break;
		case -9:
			info = "删除失败!";
			break;
		case 0:
			info = "删除成功!";
			break;
		default:
			info = "未知错误";
			break;
		}
		return info;
	}
	
	/************************************************
	* 注册用户
	* @param user  包含用户名,密码,手机号信息
	* @return 返回注册成功与否
	*********************************************/
	public static Message registerWithAuthCode( User user ,String problemID ,String answer ,String authCode ){
		// The whole Message, including what and arg fields, is built by UserAction.register.
		return UserAction.register(user,problemID,answer,authCode);
	}
	/**************************************************
	申请密码保护
	**************************************************/
	public static Message applySecurityProblem(String pn,String qid,String answer){
		Message msg = new Message();
		// A null result leaves arg1 0 and obj null. A non-numeric result makes Integer.valueOf
		// throw NumberFormatException.
		String result= UserAction.applySecurityProblem(pn, qid, answer);
		if(result!=null)
		{
			msg.arg1=Integer.valueOf(result);
				String info="";
			    switch(msg.arg1){
			    case -1:info="用户名为空!";break;
			    case -2:info="问题列表为空!";break;
			    case -3:info="答案为空!";break;
			    case -9:info="系统错误!";break;
			    case -10:info="客户端访问出错!";break;
				case 0:info="修改密码保护成功!";break;
				      }
			    msg.obj=info;	
			}
		return msg;
	}
	//更新用户个人信息
	 public static Message updateUserInfo( User user ) {
		String code = UserAction.updateUserInfo( user );
		Message msg = new Message();
		// -10 stays in arg1 only when the action returns null; in that case obj is also left null.
		msg.arg1 = -10;
		if(code!=null){
			msg.arg1 = Integer.valueOf(code);
			String info = "";
			switch(msg.arg1){
			case -1 : info = "用户名为空!";break;
    		case -2 : info = "令牌错误,请重新登录!";break;
    		case -3 : info = "用户不存在!";break;
    		case -4 : info = "没用用户的回忆信息!";break;
    		case -9 : info = "系统错误!";break;
    		case -10 : info = "本地出错啦!";break;
    		case 0  : {
    			info = "修改成功!";
    			// On success the edited fields are copied into the cached user. The old bitmap is
    			// recycled before it is replaced, so any view still drawing it must switch to the
    			// new one.
    			AppData temp_ad = AppData.getInstance();
    			temp_ad.user.nickname = user.nickname;
    			temp_ad.user.email = user.email;
    			temp_ad.user.sign = user.sign;
    			temp_ad.user.sex = user.sex;
    			if(temp_ad.user.bt != null){
    				temp_ad.user.bt.recycle();
    				temp_ad.user.bt = null;
    			}
    			temp_ad.user.bt = user.bt;
    		}break;
			}
			msg.obj = info;
		}
		return msg ;
	}
	 /**
	  * 获取用户的问题列表
	  * @param mobile
	  * @return
	  */
	 public static Message getUserProblem( String mobile )
	 {
		 // arg1 stays -100 and obj stays null when the reply is "-10", because parsing is skipped.
		 Message msg = new Message();
		 msg.arg1 = -100;
		 String retstr = UserAction.getUserProblem(mobile);
		 if(!"-10".equals(retstr)){
		 String[] records = retstr.split("]");
		 int i,rcdsz;
		 rcdsz = records.length;
		 for(i=0;i<rcdsz;i++){
			 String rcd = records[i];
			 if(rcd==null)
			 {
				 continue;
			 }
		      // Only the first ']'-separated record is read. With three ';' fields, for
		      // example "a;b;-4" gives arg1 -4 and obj "a;b"; a shorter record carries only the code.
		      if(i==0){
		    	String[] fields = rcd.split(";");
		    	// A single-field record such as "-4" uses index 0 as the code. A record whose code
		    	// field is not numeric throws NumberFormatException.
		    	msg.arg1 = Integer.valueOf(fields[fields.length >= 3 ? 2 : fields.length - 1]);
				if(fields.length >= 3 && !Tools.strIsEmpty(fields[0]) && !Tools.strIsEmpty(fields[1]))
				{
					msg.obj = fields[0]+";"+fields[1];
				}else
				{
					// -2 and -3 map to the same text. Codes with no case leave obj null.
					switch(msg.arg1){
					case -4 : msg.obj = "没有用户的问题列表!";break;
					case -3 : msg.obj = "用户不存在!";break;
					case -2 : msg.obj = "用户不存在!";break;
					case -1 : msg.obj = "用户名为空!";break;
					case -9 : msg.obj = "系统错误!";break;
					default : ;break;
					}
				}
				
		     }
		  }
		 }
		 	return msg;
	 }
	 /**
	  * 校验用户找回密码的问题ID和答案列表
	  * @param mobile
	  * @param answer
	  * @return
	  */
	 public static Message checkUserProblemAnswer(String mobile, String answer) {
		 Message msg = new Message();
		 msg.arg1 = -100;
		 String retstr = UserAction.checkUserProblemAnswer(mobile, answer);
		 // The -100 set just above is replaced by the parsed reply, so a non-numeric reply throws
		 // here instead of returning -100.
		 msg.arg1 = Integer.valueOf(retstr);
		 String info = "";
		 // 0 means the answers matched. Codes with no case leave obj as the empty string.
		 switch(msg.arg1){
		 case -1 : info = "用户名为空!";break;
		 case -2 : info = "令牌错误!";break;
		 case -3 : info = "用户不存在!";break;
		 case -4 : info = "用户找回密码的问题ID和答案列表为空!";break;
		 case -5 : info = "用户找回密码的问题ID和答案列表格式不正确!";break;
		 case -6 : info = "用户没有申请密码保护!";break;
		 case -7 : info = "找回密码回答错误!";break;
		 case -9 : info = "系统错误!";break;
		 case -10 : info = "客户端出错!";break;
		 case 0 : info = "问题验证成功!";break;
		 }
		 msg.obj = info;
		 return msg;
	}
	/**
	 * 重置用户密码
	 * @param mobile
	 * @param pwd
	 * @return
	 */
	public static Message resetUserPwd(String mobile, String pwd) {
		Message msg = new Message();
		 msg.arg1 = -100;
		 String retstr = UserAction.resetUserPwd(mobile, pwd);
		 // As in checkUserProblemAnswer, the reply must be numeric, or Integer.valueOf throws.
		 msg.arg1 = Integer.valueOf(retstr);
		 String info = "";
		 switch(msg.arg1){
		 case -4 : info = "用户名不存在!" ;break;
		 case -5 : info = "新密码为空!" ;break;
		 case -9 : info = "修改失败!" ;break;
		 case -10 : info = "本地出错啦!" ;break;
		 case 0 : info = "操作成功!" ;break;
		 }
		 msg.obj = info;
		 return msg;
	}
	/**************************************************
	验证手机号码联网
	**************************************************/
	public static Message checkPhoneNumber(String phoneNumber) {
			// arg1 holds the raw code from the action. 0 means the number is not yet registered.
			int code = UserAction.checkPhoneNumber(phoneNumber);
			Message msg = new Message();
			msg.arg1 = code;
			
			// Codes with no case leave obj null, so callers should check arg1 before showing obj.
			switch(msg.arg1){
				case -1:
					//<!--该号码已注册被过-->
					msg.obj = "该号码已注册被过";
					break;
				case -4:
					//<!--手机号码为空-->
					msg.obj = "手机号码为空!";
					break;
				case -6:
					//<!--手机号码不规范-->
					msg.obj = "手机号码不规范!";
					break;
				case -9:
					//<!--提醒用户-系统错误，请稍后再试-->
					msg.obj = "服务端系统出错,请稍候再试..";
					break;
				case -10:
					msg.obj = "本地错误!";
					break;
				case 0:
					//<!--告诉用户，号码没有被注册-->
					msg.obj = "恭喜您,该号码未注册";
					break;
				
			}
			return msg;
	}
}
