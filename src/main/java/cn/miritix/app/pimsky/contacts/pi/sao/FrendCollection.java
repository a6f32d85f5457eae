/*
 * Instance implementation of CalWebServiceFriendCollection that calls friend-relationship
 * operations on the AssignLocationService endpoint over SOAP 1.1. Each method names one remote
 * operation, adds the caller's name, the token and the target as string properties, sends the
 * envelope through MyAndroidHttpTransport with a timeout of 5000 and returns the response's
 * toString. Any exception is printed and turned into a null return, and a null response also
 * yields null. Each response is also stored in the shared soapObject field, which every call
 * overwrites.
 */
package cn.miritix.app.pimsky.contacts.pi.sao;

import cn.miritix.component.MyAndroidHttpTransport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class FrendCollection implements CalWebServiceFriendCollection {
	
	/**
	 * Unlike the member-service classes, this namespace is non-empty, so the operation element is
	 * qualified with it.
	 */
	String NAMESPACE = "http://controller.web.assignlocation.pimsky.application.prs.com";
	String url = "http://service.example:8000/app/services/AssignLocationService";
	/**
	 * Holds the last response from any method; each method reads it only right after its own call
	 * assigns it.
	 */
	Object soapObject = null;

	@Override
	public String addWillBeFriend(String name, String token, 
			String username, String memoInfo) {
		SoapObject soapObj = new SoapObject(NAMESPACE, "addWillBeFriend");
		// This operation sends the caller as "name", while every other operation in this class
		// sends it as "username".
		soapObj.addProperty("name", name);
		soapObj.addProperty("token", token);
		soapObj.addProperty("username", username);
		soapObj.addProperty("memoInfo",memoInfo );
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sse.bodyOut = soapObj;
		// The timeout of 5000 matches the member-account implementation and is above the 3000 used
		// by the static helpers.
		int timeout = 5000;
		try {
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url, timeout);
			ht.debug = true;
			ht.call(null, sse);
			soapObject = sse.getResponse();
			if (soapObject != null) {
				return soapObject.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	//关系
	@Override
	public String hasBeenFriend(String username, String token, String friendName) {
		
		// Same pipeline as addWillBeFriend, asking about the relation between username and
		// friendName.
		SoapObject soapObj = new SoapObject(NAMESPACE, "hasBeenFriend");
		soapObj.addProperty("username", username);
		soapObj.addProperty("token", token);
		soapObj.addProperty("friendName",friendName);
		
		try
		{
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sse.bodyOut = soapObj;
		int timeout = 5000;
		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url, timeout);
		ht.debug = true;
		ht.call(null, sse);
		soapObject = sse.getResponse();
		if (soapObject != null) {
			return soapObject.toString();
		}
	
		} catch (Exception e) {
			// Catching Exception also swallows SoapFault, so callers cannot tell a server-side
			// rejection from a network failure.
			e.printStackTrace();
	
		}
		return null;	
	}

	@Override
	public String receiveBeFriend(String name, String token, String friendName, String isReceive) {
		SoapObject soapObj = new SoapObject(NAMESPACE, "receiveBeFriend");
		soapObj.addProperty("username", name);
		soapObj.addProperty("token", token);
		soapObj.addProperty("friendName", friendName);
		// isReceive is passed as a string chosen by the caller; the method does not check its
		// value.
		soapObj.addProperty("isReceive", isReceive);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sse.bodyOut = soapObj;
		int timeout = 5000;
		try {
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url, timeout);
			ht.debug = true;
			ht.call(null, sse);
			soapObject = sse.getResponse();
			if (soapObject != null) {
				return soapObject.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;	
	}
	
	//搜索对方
	@Override
	public String searchWillBeFriend(String name, String token, String phone) {
		SoapObject soapObj = new SoapObject(NAMESPACE, "searchWillBeFriend");
		soapObj.addProperty("username", name);
		soapObj.addProperty("token", token);
		// The search is keyed by the phone property rather than by a username.
		soapObj.addProperty("phone", phone);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sse.bodyOut = soapObj;
		int timeout = 5000;
		try {
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url, timeout);
			ht.debug = true;
			ht.call(null, sse);
			soapObject = sse.getResponse();
			if (soapObject != null) {
				return soapObject.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	//尚未加好友
	@Override
	public String willReceivedBeFriend(String name, String token, String friendName) {
		// Sends the same three properties as hasBeenFriend under a different operation name.
		SoapObject soapObj = new SoapObject(NAMESPACE, "willReceivedBeFriend");
		soapObj.addProperty("username", name);
		soapObj.addProperty("token", token);
		soapObj.addProperty("friendName", friendName);
		try
		{
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sse.bodyOut = soapObj;
		int timeout = 5000;
		MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url, timeout);
		ht.debug = true;
		ht.call(null, sse);
		soapObject = sse.getResponse();
		if (soapObject != null) {
			return soapObject.toString();
		}
	
		} catch (Exception e) {
			e.printStackTrace();	
		}
		return null;
	}

	// 安卓 删除好友的接口
	@Override
	public String delHasBeenFriend(String username, String token,
			String friendName) {
		// The Java method delHasBeenFriend maps to the remote operation deleteHasBeenFriend.
		SoapObject soapObj = new SoapObject(NAMESPACE, "deleteHasBeenFriend");
		soapObj.addProperty("username", username);
		soapObj.addProperty("token", token);
		soapObj.addProperty("friendName", friendName);
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sse.bodyOut = soapObj;
		int timeout = 5000;
		try {
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url, timeout);
			ht.debug = true;
			ht.call(null, sse);
			soapObject = sse.getResponse();
			if (soapObject != null) {
				return soapObject.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
