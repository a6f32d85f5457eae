/*
 * Uploads and lists SMS templates through the TemplateUploadWService SOAP endpoint. Each method
 * builds a SoapObject from its arguments, wraps it in a SOAP 1.1 envelope in .NET style and posts
 * it with MyAndroidHttpTransport using a timeout value of 3000. Failures are printed and replaced
 * by a fixed result: -100 for the upload and null for the listing. The methods share no state and
 * may be called independently.
 */
package cn.miritix.app.pimsky.contacts.pi.sao;

import android.util.Log;

import cn.miritix.component.MyAndroidHttpTransport;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class TemplateMsgWebService {

	private static final String  CONTACT_WBESERVICE="http://www.contacts-host.example:8000/svc/services/TemplateUploadWService?wsdl";
	/**
	 * 短信模板上传
	 */
	public static int uploadMsgTemplate(String username,String token,String firstCategory,String secondCategroy,String content)
	{
		// Stays -100 unless the reply parses as an integer.
		int resultCode=-100;
		String NAMESPACE = "";
		SoapObject soapObj = new SoapObject(NAMESPACE, "uploadMsgTemplate");
		soapObj.addProperty("username", username);
		soapObj.addProperty("token", token); 
		soapObj.addProperty("firstCategory",firstCategory);
		// The property names must match the service's parameter names exactly, so "secondCategroy"
		// is sent as written here, unlike "secondCategory" in getTemplateInfos.
		soapObj.addProperty("secondCategroy",secondCategroy);
		soapObj.addProperty("content",content);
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
				Log.i("Test", soapObject.toString());
				// The reply text is parsed inside the main try, so a non-numeric reply raises
				// NumberFormatException, which the generic Exception catch absorbs, leaving -100.
				resultCode=Integer.valueOf(soapObject.toString());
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
		return resultCode;
	}
	
	/**
	 * Returns the raw reply text for one page of templates, or null when the call fails or the
	 * reply is empty; parsing it is left to the caller.
	 */
	public static String getTemplateInfos(String username,String token, String firstCategory,String secondCategory,int pageSize,int page,int orderBy)
	{
		String NAMESPACE = "";
		SoapObject soapObj = new SoapObject(NAMESPACE, "getTemplateInfos");
		soapObj.addProperty("username", username);
		soapObj.addProperty("token", token); 
		soapObj.addProperty("firstCategory",firstCategory);
		soapObj.addProperty("secondCategory",secondCategory);
		// These three are added as ints, so ksoap2 encodes them as integer values rather than
		// strings.
		soapObj.addProperty("pageSize",pageSize);
		soapObj.addProperty("page",page);
		soapObj.addProperty("orderBy",orderBy);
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
		return null;
	}
	
	public static int gradeMsgTemplate(String username,String token,String msgID,int score)
	{
		
		return-1;
	}
}
