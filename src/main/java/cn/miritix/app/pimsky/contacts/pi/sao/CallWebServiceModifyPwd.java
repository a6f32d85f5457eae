/*
 * Sends the modifyPassword SOAP operation and returns the reply text, reporting every failure as a
 * TimeoutException instead of returning null. Transport and XML errors are rethrown with their
 * toString as the message. A SOAP fault is only printed; the response then stays null, and that
 * null raises a TimeoutException with the message "no response".
 */
package cn.miritix.app.pimsky.contacts.pi.sao;

import cn.miritix.component.MyAndroidHttpTransport;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class CallWebServiceModifyPwd {
	
	// 修改密码 
		public static String ResponseGetLogin(String name, String oldPassword,
				String newPassword, String token) throws TimeoutException {
			String url = "http://service.example:8000/app/services/MemberWService?wsdl";
			String NAMESPACE = "";
			SoapObject soapObj = new SoapObject(NAMESPACE, "modifyPassword");
			soapObj.addProperty("username", name);
			soapObj.addProperty("oldPassword", oldPassword);
			soapObj.addProperty("newPassword", newPassword);
			soapObj.addProperty("token", token);
			SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			sse.bodyOut = soapObj;
			int timeout = 3000;
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url, timeout);
			ht.debug = true;
			try {
				ht.call(null, sse);
			} catch (IOException e1) {
				e1.printStackTrace();
				// The new exception carries only the text of e1 as its message, not e1 itself as
				// its cause.
				throw new TimeoutException(e1.toString());
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
				throw new TimeoutException(e1.toString());
			}
			Object soapObject = null;
			try {
				soapObject = sse.getResponse();
			} catch (SoapFault e1) {
				e1.printStackTrace();
			}
			// The response is null here both when getResponse threw SoapFault and when the body
			// held no response, so the two cases share one message.
			if (soapObject == null) {
				throw new TimeoutException("no response");
			}
			return soapObject.toString();
		}

}
