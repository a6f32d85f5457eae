/*
 * Static helpers that each build a SOAP 1.1 request for one operation of the member web service,
 * send it through MyAndroidHttpTransport and hand back the response as a string. Every method
 * follows the same order: fill a SoapObject with named string properties, wrap it in a
 * dotNet-flagged envelope, call the transport, then read the response from that same envelope.
 * Failures are printed rather than thrown, so callers get either a string or null and must treat
 * null as a failed call.
 */
package cn.miritix.app.pimsky.contacts.pi.sao;

import android.util.Log;

import cn.miritix.component.MyAndroidHttpTransport;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class CallWebServiceLoginIn {

	// 登录
	public static String logon(String username,String password,String auditCode,String isSex,String isLogo)
	{
		// The empty namespace leaves the operation element unqualified, so only the local name
		// "logon" and the property names identify the call.
		String NAMESPACE = "";
		String url = "http://service.example:8000/app/services/MemberWService?wsdl";
		SoapObject soapObj = new SoapObject(NAMESPACE, "logon");
		// Property names are the keys the request carries; isSex and isLogo are passed through
		// exactly as the caller gives them.
		soapObj.addProperty("username", username);
		soapObj.addProperty("password", password);
		soapObj.addProperty("auditCode", auditCode);
		soapObj.addProperty("isSex", isSex);
		soapObj.addProperty("isLogo", isLogo);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// The dotNet flag switches ksoap2 to its .NET-style body encoding, which most other
		// requests in this package leave off.
		sse.dotNet = true;
		sse.bodyOut = soapObj;
		int timeout = 3000;
		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url, timeout);
		ht.debug = true;
		try {
			// A null SOAPAction is passed, so only the envelope body names the operation.
			ht.call(null, sse);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		Object soapObject = null;
		try {
			// getResponse reads the reply from the envelope's body and throws SoapFault when the
			// server answered with a fault; that case is printed and the method returns null.
			soapObject = sse.getResponse();
		} catch (SoapFault e) {
			e.printStackTrace();
		}
		// A primitive reply comes back as its text value, while a structured SoapObject reply
		// comes back in ksoap2's own toString form.
		return soapObject != null ? soapObject.toString() : null;
	}

	// 获取用户状态接口
	public static String getUserStatus(String username)
	{
		String NAMESPACE = "";
		String url = "http://service.example:8000/app/services/MemberWService?wsdl";
		// Same request pipeline as logon, with username as the only property.
		SoapObject soapObj = new SoapObject(NAMESPACE, "getUserStatus");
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
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		Object soapObject = null;
		try {
			soapObject = sse.getResponse();
		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return soapObject != null ? soapObject.toString() : null;
	}
	
	// 上报版本号和市场
	public static String saveVersionAndMarket(String logonCode,String app_version,String app_market)
	{
		String NAMESPACE = "";
		String url = "http://service.example:8000/app/services/MemberWService?wsdl";
		// Same pipeline again; logonCode, app_version and app_market are sent under exactly these
		// property names.
		SoapObject soapObj = new SoapObject(NAMESPACE, "saveVersionAndMarket");
		soapObj.addProperty("logonCode", logonCode);
		soapObj.addProperty("app_version", app_version);
		soapObj.addProperty("app_market", app_market);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sse.dotNet = true;
		sse.bodyOut = soapObj;
		int timeout = 3000;
		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url, timeout);
		Log.e("dsfffffffffffffff", "dfadsfffff");
		ht.debug = true;
		try {
			ht.call(null, sse);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		
		Object soapObject = null;
		try {
			soapObject = sse.getResponse();
			Log.e("soapObject------------", "" + soapObject);
		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return soapObject != null ? soapObject.toString() : null;
	}
}
