/*
 * Sends contact-book and account requests to two SOAP endpoints, one for contact data and one for
 * member accounts, and hands back each reply as an int or a String. Every method follows the same
 * sequence: build a SoapObject in the shared namespace with one property per argument, wrap it in
 * a SOAP 1.1 envelope in .NET style, post it through MyAndroidHttpTransport with a timeout value
 * of 30000, and read the first value of the reply. Exceptions are printed and swallowed. Each
 * method then returns a fixed fallback: -10 or -100 for the int calls, "-10" or "-100" for the
 * String ones. Nothing is cached, so the calls are independent of each other.
 */
package cn.miritix.app.pimsky.contacts.pi.sao;

import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.bo.User;
import cn.miritix.component.MyAndroidHttpTransport;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class UserWebService
{
	/**
	 * The contact-data endpoint, used by deleteContactInfo, uploadInfo4String and
	 * downloadInfo4String.
	 */
	private static final String CONTACT_WBESERVICE ="http://www.contacts-host.example:8000/svc/services/ContactWService?wsdl";
	/**
	 * The member endpoint, used by register, the security-question calls, updateUserInfo,
	 * modifyPassword and checkPhoneNumber.
	 */
	private static final String MEMBER_WBESERVICE ="http://www.contacts-host.example:8000/svc/services/MemberWService?wsdl";

	
	/**
	 * Returns the service's integer reply. It returns -10 when the call fails, the reply is empty,
	 * or the reply text does not parse as an integer.
	 */
	public static int deleteContactInfo(String username,String token,String fileType)
	{
		int result = -10;	
		
		// Unlike the other services, these requests use a fixed namespace, so the operation
		// element is namespace-qualified.
		String NAMESPACE = "http://controller.web.contact.pimsky.application.prs.com";
		SoapObject soapObj = new SoapObject(NAMESPACE, "deleteContactInfo");
		soapObj.addProperty("username", username);
		soapObj.addProperty("token", token); 
		soapObj.addProperty("fileType",fileType);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11); 
		sse.dotNet = true; 
		sse.bodyOut = soapObj; 
		// This class uses 30000, ten times the value in the firewall and template services, since
		// these calls can carry whole contact files.
		int timeout = 30000;
		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(CONTACT_WBESERVICE,timeout); 
		ht.debug = true;
		try
		{ 
			
			ht.call(null, sse); // 获取服务器响应返回的SoapObject
			Object soapObject = sse.getResponse();
			if(soapObject != null)
			{
				// A non-numeric reply throws NumberFormatException here; the generic catch takes
				// it, and result keeps -10.
				result=Integer.valueOf(soapObject.toString());
			} 
		} 
		catch (IOException e) 
		{ 
			e.printStackTrace(); 
		}
		catch (XmlPullParserException e) 
		{ 
			e.printStackTrace(); 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Logs the final value, fallback included, so every delete attempt leaves one log line.
		Log.e("Test","delete -> "+result);
		return result;
	}
	
	/**
	 * 用户上传通讯录资料信息
	 */
    public static int uploadInfo4String(String infoStr,String username,String token,String fileType,int record,String encodeKey,
			String uploadDate,String isAdd,int totalFileSize,String isContinueUpload,String isDeleteUncomplete,String isSameFile)
	{
		// Stays -100 unless the reply parses as an integer; a non-numeric reply lands in the
		// generic catch.
		int result = -100;	
		
		String NAMESPACE = "http://controller.web.contact.pimsky.application.prs.com";
		SoapObject soapObj = new SoapObject(NAMESPACE, "uploadInfo4String");
		// ksoap2 writes properties in the order they are added, so this sequence is the order of
		// the parameters on the wire.
		soapObj.addProperty("infoStr", infoStr);
		soapObj.addProperty("username", username);
		soapObj.addProperty("token", token); 
		soapObj.addProperty("fileType",fileType);
		// record and totalFileSize go as integers; the flag arguments such as isAdd and isSameFile
		// go as strings, whatever values the caller supplies.
		soapObj.addProperty("record",record);
		soapObj.addProperty("encodeKey",encodeKey);
		soapObj.addProperty("uploadDate",uploadDate);
		soapObj.addProperty("isAdd",isAdd);
		soapObj.addProperty("totalFileSize",totalFileSize);
		soapObj.addProperty("isContinueUpload",isContinueUpload);
		soapObj.addProperty("isDeleteUncomplete",isDeleteUncomplete);
		soapObj.addProperty("isSameFile",isSameFile);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11); 
		sse.dotNet = true; 
		sse.bodyOut = soapObj; 
		int timeout = 30000;
		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(CONTACT_WBESERVICE,timeout); 
		ht.debug = true;
		try
		{ 
			
			ht.call(null, sse); // 获取服务器响应返回的SoapObject
			Object soapObject = sse.getResponse();
			if(soapObject != null)
			{
				result=Integer.valueOf(soapObject.toString());
			} 
		} 
		catch (IOException e) 
		{ 
			e.printStackTrace(); 
		}
		catch (XmlPullParserException e) 
		{ 
			e.printStackTrace(); 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 在通讯录资料下载中获取个人信息
	 */
	public static String downloadInfo4String(String username,String token,String fileType,String isDownLoadFile,String isGetLongDate,String isContinueDownload,String isDeleteUncomplete,String encodeKey,int downloadBufferSize)
	{
		
		// Returns the reply text when present. On failure or an empty reply it returns the string
		// "-10", so callers that compare against "-10" cannot tell that case from a server reply
		// of the same text.
		String NAMESPACE = "http://controller.web.contact.pimsky.application.prs.com";
		SoapObject soapObj = new SoapObject(NAMESPACE, "downloadInfo4String");
		soapObj.addProperty("username", username);
		soapObj.addProperty("token", token); 
		soapObj.addProperty("fileType",fileType);
		soapObj.addProperty("isDownLoadFile",isDownLoadFile);
		soapObj.addProperty("isGetLongDate",isGetLongDate);
		soapObj.addProperty("isContinueDownload",isContinueDownload);
		soapObj.addProperty("isDeleteUncomplete",isDeleteUncomplete);
		soapObj.addProperty("encodeKey",encodeKey);
		// downloadBufferSize is the only int parameter of this request.
		soapObj.addProperty("downloadBufferSize",downloadBufferSize);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11); 
		sse.dotNet = true; 
		sse.bodyOut = soapObj; 
		int timeout = 30000;
		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(CONTACT_WBESERVICE,timeout); 
		ht.debug = true;
		try
		{ 
			
			ht.call(null, sse); // 获取服务器响应返回的SoapObject
			Object soapObject = sse.getResponse();
			if(soapObject != null)
			{
				return soapObject.toString();
			} 
		} 
		catch (IOException e) 
		{ 
			e.printStackTrace(); 
		}
		catch (XmlPullParserException e) 
		{ 
			e.printStackTrace(); 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "-10";
	}
	
	/**
	 * 注册
	 */
	public static String register(User user,String picStr,String authCode)
	{
		// The Java method name differs from the remote operation: this sends registerWithPhone to
		// the member endpoint.
		String NAMESPACE = "http://controller.web.contact.pimsky.application.prs.com";
		SoapObject soapObj = new SoapObject(NAMESPACE, "registerWithPhone");
		// The User fields are read directly, so a null user throws NullPointerException before any
		// request is built.
		soapObj.addProperty("phoneNumber", user.phone);
		soapObj.addProperty("nickname", user.nickname); 
		soapObj.addProperty("email",user.email);
		soapObj.addProperty("pwd",user.pwd);
		soapObj.addProperty("sex",user.sex);
		soapObj.addProperty("picStr",picStr);
		// The authCode argument is sent under the parameter name "auditCode".
		soapObj.addProperty("auditCode",authCode);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11); 
		sse.dotNet = true; 
		sse.bodyOut = soapObj; 
		int timeout = 30000;
		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(MEMBER_WBESERVICE,timeout); 
		ht.debug = true;
		try
		{ 
			
			ht.call(null, sse); // 获取服务器响应返回的SoapObject
			Object soapObject = sse.getResponse();
			if(soapObject != null)
			{
				return soapObject.toString();
			} 
		} 
		catch (IOException e) 
		{ 
			e.printStackTrace(); 
		}
		catch (XmlPullParserException e) 
		{ 
			e.printStackTrace(); 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Registration falls back to "-100", while the other member calls fall back to "-10".
		return "-100";
	}

	/**
	 * 用于存储字典密保问题
	 */
	public static String applySecurityProblem(String phoneNumber,String questionContent,String answerContent)
	{
		String NAMESPACE = "http://controller.web.contact.pimsky.application.prs.com";
		// Sends the passwordSave operation; the phone number goes under the key "phoneNumer", the
		// name this request uses as written.
		SoapObject soapObj = new SoapObject(NAMESPACE, "passwordSave");
		soapObj.addProperty("phoneNumer", phoneNumber);
		soapObj.addProperty("questionContent", questionContent); 
		soapObj.addProperty("answerContent",answerContent);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11); 
		sse.dotNet = true; 
		sse.bodyOut = soapObj; 
		int timeout = 30000;
		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(MEMBER_WBESERVICE,timeout); 
		ht.debug = true;
		try
		{ 
			
			ht.call(null, sse); // 获取服务器响应返回的SoapObject
			Object soapObject = sse.getResponse();
			if(soapObject != null)
			{
				return soapObject.toString();
			} 
		} 
		catch (IOException e) 
		{ 
			e.printStackTrace(); 
		}
		catch (XmlPullParserException e) 
		{ 
			e.printStackTrace(); 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "-10";
	}
	
	/**
	 * 更新用户信息
	 */
	public static String updateUserInfo(User user,String picStr)
	{
		String NAMESPACE = "http://controller.web.contact.pimsky.application.prs.com";
		// Sends updateMemberInfo; the token comes from the User object rather than from a separate
		// argument, so it must be set on user before calling.
		SoapObject soapObj = new SoapObject(NAMESPACE, "updateMemberInfo");
		soapObj.addProperty("phoneNumber", user.phone);
		soapObj.addProperty("token", user.token); 
		soapObj.addProperty("nickname",user.nickname);
		soapObj.addProperty("email",user.email);
		soapObj.addProperty("sex",user.sex);
		soapObj.addProperty("picStr",picStr);
		// sign is the only field sent here that register does not send.
		soapObj.addProperty("sign", user.sign);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11); 
		sse.dotNet = true; 
		sse.bodyOut = soapObj; 
		int timeout = 30000;
		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(MEMBER_WBESERVICE,timeout); 
		ht.debug = true;
		try
		{ 
			
			ht.call(null, sse); // 获取服务器响应返回的SoapObject
			Object soapObject = sse.getResponse();
			if(soapObject != null)
			{
				return soapObject.toString();
			} 
		} 
		catch (IOException e) 
		{ 
			e.printStackTrace(); 
		}
		catch (XmlPullParserException e) 
		{ 
			e.printStackTrace(); 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "-10";
	}

	/**
	 * 根据手机号码获取用户密保问题列表
	 */
	public static String getUserProblem(String phoneNumber)
	{
		// Takes only the phone number and returns the reply text, or "-10" on failure or an empty
		// reply.
		String NAMESPACE = "http://controller.web.contact.pimsky.application.prs.com";
		SoapObject soapObj = new SoapObject(NAMESPACE, "getUserProblem");
		soapObj.addProperty("phoneNumber", phoneNumber);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11); 
		sse.dotNet = true; 
		sse.bodyOut = soapObj; 
		int timeout = 30000;
		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(MEMBER_WBESERVICE,timeout); 
		ht.debug = true;
		try
		{ 
			
			ht.call(null, sse); // 获取服务器响应返回的SoapObject
			Object soapObject = sse.getResponse();
			if(soapObject != null)
			{
				return soapObject.toString();
			} 
		} 
		catch (IOException e) 
		{ 
			e.printStackTrace(); 
		}
		catch (XmlPullParserException e) 
		{ 
			e.printStackTrace(); 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "-10";
	}
	/**
	 * 验证用户一列问题答案
	 */
	public static String checkUserProblemAnswer(String phoneNumber,String questAndAnswer)
	{
		String NAMESPACE = "http://controller.web.contact.pimsky.application.prs.com";
		SoapObject soapObj = new SoapObject(NAMESPACE, "checkUserProblemAnswer");
		soapObj.addProperty("phoneNumber", phoneNumber);
		// questAndAnswer is sent as one string; its format is whatever the caller builds.
		soapObj.addProperty("questAndAnswer", questAndAnswer);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11); 
		sse.dotNet = true; 
		sse.bodyOut = soapObj; 
		int timeout = 30000;
		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(MEMBER_WBESERVICE,timeout); 
		ht.debug = true;
		try
		{ 
			
			ht.call(null, sse); // 获取服务器响应返回的SoapObject
			Object soapObject = sse.getResponse();
			if(soapObject != null)
			{
				return soapObject.toString();
			} 
		} 
		catch (IOException e) 
		{ 
			e.printStackTrace(); 
		}
		catch (XmlPullParserException e) 
		{ 
			e.printStackTrace(); 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "-10";
	}

	/**
	 * 修改密码
	 */
	public static String modifyPassword(String username,String oldPassword,String newPassword,String token,String flag)
	{
		String NAMESPACE = "http://controller.web.contact.pimsky.application.prs.com";
		// The username and both passwords are sent as given; flag is passed through unchanged.
		SoapObject soapObj = new SoapObject(NAMESPACE, "modifyPassword");
		soapObj.addProperty("username", username);
		soapObj.addProperty("oldPassword", oldPassword); 
		soapObj.addProperty("newPassword",newPassword);
		soapObj.addProperty("token",token);
		soapObj.addProperty("flag",flag);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11); 
		sse.dotNet = true; 
		sse.bodyOut = soapObj; 
		int timeout = 30000;
		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(MEMBER_WBESERVICE,timeout); 
		ht.debug = true;
		try
		{ 
			
			ht.call(null, sse); // 获取服务器响应返回的SoapObject
			Object soapObject = sse.getResponse();
			if(soapObject != null)
			{
				return soapObject.toString();
			} 
		} 
		catch (IOException e) 
		{ 
			e.printStackTrace(); 
		}
		catch (XmlPullParserException e) 
		{ 
			e.printStackTrace(); 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "-10";
	}

	/**
	 * 验证用户注册信息
	 */
	public static String checkPhoneNumber(String phoneNumber)
	{
		String NAMESPACE = "http://controller.web.contact.pimsky.application.prs.com";
		SoapObject soapObj = new SoapObject(NAMESPACE, "checkPhoneNumber");
		// Uses the key "phoneNumer" like applySecurityProblem, while getUserProblem and
		// checkUserProblemAnswer send "phoneNumber".
		soapObj.addProperty("phoneNumer", phoneNumber);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11); 
		sse.dotNet = true; 
		sse.bodyOut = soapObj; 
		int timeout = 30000;
		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(MEMBER_WBESERVICE,timeout); 
		ht.debug = true;
		try
		{ 
			
			ht.call(null, sse); // 获取服务器响应返回的SoapObject
			Object soapObject = sse.getResponse();
			if(soapObject != null)
			{
				return soapObject.toString();
			} 
		} 
		catch (IOException e) 
		{ 
			e.printStackTrace(); 
		}
		catch (XmlPullParserException e) 
		{ 
			e.printStackTrace(); 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// As in the other member calls, "-10" stands for a failed call, an empty reply, or a reply
		// of that text.
		return "-10";
	}

}
