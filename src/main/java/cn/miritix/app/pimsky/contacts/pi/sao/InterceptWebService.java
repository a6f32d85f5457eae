/*
 * Wraps the SOAP operations of the FireWallWService endpoint as static calls that each return the
 * server's reply as plain data. Every method sends a SOAP 1.1 request with ksoap2: it builds a
 * SoapObject whose properties are the call arguments, puts it in a serialization envelope and
 * posts it through MyAndroidHttpTransport. It then turns the first value of the response into a
 * String or int. No state is kept between calls, so the methods may be called in any order.
 */
package cn.miritix.app.pimsky.contacts.pi.sao;

import cn.miritix.component.MyAndroidHttpTransport;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class InterceptWebService
{
	/**
	 * Shared by all three methods; only this service address is used here.
	 */
	private static final String CONTACT_WBESERVICE ="http://www.contacts-host.example:8000/svc/services/FireWallWService?wsdl";
	
	/**
	 * Returns the response text, or null when the call fails or the response body carries no
	 * value, so callers must check for null before parsing.
	 */
	public static String downloadFilterUserList(String username,String token,String userType,String isNeedAllFields)
	{
		String result =null;	
		
		// The operation element is built with an empty namespace, and dotNet = true makes ksoap2
		// write the body in the .NET document style the service expects.
		String NAMESPACE = "";
		SoapObject soapObj = new SoapObject(NAMESPACE, "downloadFilterUserList");
		soapObj.addProperty("username", username);
		soapObj.addProperty("token", token); 
		soapObj.addProperty("userType",userType);
		soapObj.addProperty("isNeedAllFields",isNeedAllFields);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11); 
		sse.dotNet = true; 
		sse.bodyOut = soapObj; 
		// The transport is given 3000 as its timeout, ten times shorter than the value the contact
		// and member calls in UserWebService use.
		int timeout = 3000;
		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(CONTACT_WBESERVICE,timeout); 
		ht.debug = true;
		try
		{ 
			
			// Passing null as the SOAPAction leaves that header empty; getResponse then reads the
			// first value of the reply body, and any exception is printed and swallowed.
			ht.call(null, sse); // 获取服务器响应返回的SoapObject
			Object soapObject = sse.getResponse();
			if(soapObject != null)
			{
				result=soapObject.toString();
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
	 * 举报
	 */
	public static int infoAgainst(String username,String token,String phone,String content,String method)
	{
		// resultStr starts as "-100", so a failed call still parses below to -100 instead of
		// throwing.
		String resultStr = "-100";
		int resultInt=-100;
		String NAMESPACE = "";
		SoapObject soapObj = new SoapObject(NAMESPACE, "infoAgainst");
		soapObj.addProperty("username", username);
		soapObj.addProperty("token", token); 
		soapObj.addProperty("phone",phone);
		soapObj.addProperty("content",content);
		soapObj.addProperty("method",method);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11); 
		sse.dotNet = true; 
		sse.bodyOut = soapObj; 
		int timeout = 3000;
		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(CONTACT_WBESERVICE,timeout); 
		ht.debug = true;
		try
		{ 
			
			ht.call(null, sse); // 获取服务器响应返回的SoapObject
			Object soapObject = sse.getResponse();
			if(soapObject != null)
			{
				resultStr=soapObject.toString();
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
		try
		{
			// Parsing happens in its own try so that a non-numeric reply, for example "ok", keeps
			// resultInt at -100 instead of escaping as NumberFormatException.
			resultInt=resultStr!=null?Integer.valueOf(resultStr):resultInt;
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return resultInt;
	}
	/**
	 * 下载关键字列表
	 */
	public static String downloadKeywordList(String username,String token,String isNeedAllFields)
	{
		String result =null;	
		
		String NAMESPACE = "";
		// Same request flow as downloadFilterUserList without userType: response text on success,
		// null on failure or an empty reply.
		SoapObject soapObj = new SoapObject(NAMESPACE, "downloadKeywordList");
		soapObj.addProperty("username", username);
		soapObj.addProperty("token", token); 
		soapObj.addProperty("isNeedAllFields",isNeedAllFields);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11); 
		sse.dotNet = true; 
		sse.bodyOut = soapObj; 
		int timeout = 3000;
		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(CONTACT_WBESERVICE,timeout); 
		ht.debug = true;
		try
		{ 
			
			ht.call(null, sse); // 获取服务器响应返回的SoapObject
			Object soapObject = sse.getResponse();
			if(soapObject != null)
			{
				result=soapObject.toString();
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
}
