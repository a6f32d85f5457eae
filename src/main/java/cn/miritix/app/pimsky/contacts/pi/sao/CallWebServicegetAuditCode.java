/*
 * Requests an audit code for a username through the getAuditCode SOAP operation of the member
 * service and returns the reply text. The call and the response read sit in one try block, so a
 * transport error, a parsing error or a SOAP fault skips the read entirely and the method returns
 * null.
 */
package cn.miritix.app.pimsky.contacts.pi.sao;

import cn.miritix.component.MyAndroidHttpTransport;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class CallWebServicegetAuditCode {
	
	// 获取验证码
	public static String GetAuditCode(String username)
	{
		String NAMESPACE = "";
		String url = "http://service.example:8000/app/services/MemberWService?wsdl";
		SoapObject soapObj = new SoapObject(NAMESPACE, "getAuditCode");
		soapObj.addProperty("username",username);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		sse.dotNet = true;
		sse.bodyOut = soapObj;
		int timeout = 3000;
		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url, timeout);
		ht.debug = true;
		try {
			ht.call(null, sse);
			Object soapObject = sse.getResponse();
			if (soapObject != null) {
				return soapObject.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();		
		}
		return null;
	}

}
