/*
 * Sends the logout SOAP operation for a user and token and returns the reply as text. Unlike the
 * login helpers it does not return null on failure: transport errors, XML parsing errors and SOAP
 * faults are all rethrown as TimeoutException with the original exception as the cause, so callers
 * need to catch only that one checked type.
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

public class CallWebServiceLoginOut {

	// 用户注销
	public static String ResponseOutLogin(String name, String token) throws TimeoutException {
		String NAMESPACE = "";
		String url = "http://service.example:8000/app/services/MemberWService?wsdl";
		SoapObject soapObj = new SoapObject(NAMESPACE, "logout");
		soapObj.addProperty("username", name);
		soapObj.addProperty("token", token);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// No dotNet flag is set here, so the envelope uses ksoap2's default encoding.
		sse.bodyOut = soapObj;
		int timeout = 3000;
		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url, timeout);
		ht.debug = true;

		try {
			ht.call(null, sse);
		} catch (IOException e) {
			e.printStackTrace();
			// initCause returns Throwable, hence the cast back to TimeoutException so it can be
			// thrown as the declared type.
			throw (TimeoutException) new TimeoutException(e.getMessage()).initCause(e);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw (TimeoutException) new TimeoutException(e.getMessage()).initCause(e);
		}

		Object soapObject = null;
		try {
			soapObject = sse.getResponse();
		} catch (SoapFault e) {
			e.printStackTrace();
			throw (TimeoutException) new TimeoutException(e.getMessage()).initCause(e);
		}
		return soapObject.toString();
	}

}
