/*
 * Registers a member by phone. ResponseGetRegist sends the username, password, phone and audit
 * code as the registerWithPhone SOAP 1.1 operation and returns the reply as text. Every failure
 * reaches the caller as a TimeoutException: a transport error, a parse error, a SOAP fault or an
 * empty reply.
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

public class CalRegistWebService {
	
	public static String ResponseGetRegist(String name,String pwd,String phone,String auditCode) throws TimeoutException{
		String NAMESPACE = "";

		String url="http://www.contacts-server.example:8000/app/services/MemberWService?wsdl";

		String registname=name;

		String registpwd=pwd;

		String registphone=phone;

		SoapObject soapObj = new SoapObject(NAMESPACE, "registerWithPhone");

		soapObj.addProperty("username", registname);

		soapObj.addProperty("password", registpwd);

		soapObj.addProperty("phone", registphone);

		soapObj.addProperty("auditCode", auditCode);

		// /用SoapSerializationEnvelope来建立SOAP对象

		// /使用SOAP1.1协议创建Envelop

		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(

		SoapEnvelope.VER11);
		// /序列化

		sse.bodyOut = soapObj;
		// 3000 is passed to the transport here, while the other service calls in this package pass
		// 5000.
		int timeout=3000;
		// /创建MyAndroidHttpTransport对象，传递服务地址给其构造函数

		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url,timeout);
		// /调试

		ht.debug = true;

		try {

			ht.call(null, sse);

		} catch (IOException e) {

			e.printStackTrace();
			// Network errors and XML parse errors are both rethrown as TimeoutException carrying
			// the original message, so callers cannot tell a real timeout from other failures.
			throw new TimeoutException(e.toString());

		} catch (XmlPullParserException e) {

			e.printStackTrace();
			throw new TimeoutException(e.toString());

		}

		// /接收返回值

		Object soapObject = null;

		try {

			soapObject = sse.getResponse();

		} catch (SoapFault e) {

			// A SOAP fault is only printed, so soapObject stays null and the check below throws
			// "no response".
			e.printStackTrace();
		}

		if (soapObject == null) {
			throw new TimeoutException("no response");
		}
		return soapObject.toString();
	}
}
