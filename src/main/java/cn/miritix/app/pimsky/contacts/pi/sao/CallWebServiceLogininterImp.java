/*
 * Instance implementation of CallWebServiceLogininter that talks to the member service with
 * ksoap2. Each method builds a SoapObject named after one remote operation, fills it with string
 * properties, sends it in a SOAP 1.1 envelope through MyAndroidHttpTransport with a timeout of
 * 5000, and returns the response's toString. All exceptions are caught and printed, so every
 * method returns null on any failure or empty response. The latest response is also kept in the
 * shared soapObject field, which each call overwrites.
 */
package cn.miritix.app.pimsky.contacts.pi.sao;

import android.util.Log;

import cn.miritix.component.MyAndroidHttpTransport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class CallWebServiceLogininterImp implements CallWebServiceLogininter {

	// 名空间
	String NAMESPACE = "";
	// 请求地址
	String url = "http://service.example:8000/app/services/MemberWService";
	// 自定义返回类型
	Object soapObject = null;
	
	// 登录接口 
	@Override
	public String ResponseGetLogin(String name, String pwd, String auditCode) {

		// 声明SoapObject对象
		SoapObject soapObj = new SoapObject(NAMESPACE, "logon");
		// 添加参数
		soapObj.addProperty("username", name);
		soapObj.addProperty("password", pwd);
		soapObj.addProperty("auditCode", auditCode);
		// Sex and logo flags are fixed to "0", so ResponseGetLogin("u","p","c") sends the same
		// properties as CallWebServiceLoginIn.logon("u","p","c","0","0"), only with a timeout of
		// 5000 instead of 3000 and the address without the query.
		soapObj.addProperty("isSex", "0");
		soapObj.addProperty("isLogo", "0");

		// 将自己创建好的soapObject填充给envelope
		try {
			SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// This is the only method in the class that turns on dotNet encoding; the others keep
			// ksoap2's default.
			sse.dotNet = true;
			sse.bodyOut = soapObj;
			int timeout = 5000;

			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url, timeout);
			ht.debug = true;
			ht.call(null, sse);

			// 获取服务器响应返回的对象
			soapObject = sse.getResponse();

			if (soapObject != null) {
				return soapObject.toString();
			}

		} catch (Exception e) {
			// The catch takes every exception, including SoapFault from getResponse and runtime
			// errors, so callers only ever see null.
			e.printStackTrace();

		}
		return null;
	}

	
	// 注册接口
	@Override
	public String ResponseGetRegist(String name, String pwd, String phone, String auditCode, String sex, String logo) {
		String registname = name;
		String registpwd = pwd;
		String registphone = phone;
		String registsex = sex;
		String registlogo = logo;
		Log.e("-------", sex + " " + logo);
		// The remote operation is registerWithPhone; the properties are named sex and logo, not
		// the interface's parameter names registsex and registlogo.
		SoapObject soapObj = new SoapObject(NAMESPACE, "registerWithPhone");

		// 添加参数
		soapObj.addProperty("username", registname);
		soapObj.addProperty("password", registpwd);
		soapObj.addProperty("phone", registphone);
		soapObj.addProperty("auditCode", auditCode);
		soapObj.addProperty("sex", registsex);
		soapObj.addProperty("logo", registlogo);

		// 将自己创建好的soapObject填充给envelope
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		sse.bodyOut = soapObj;

		// 5 * 1000 is the same 5000 that the other methods use.
		int timeout = 5 * 1000;

		try {
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url, timeout);
			ht.debug = true;
			ht.call(null, sse); // 发起请求

			// 获取服务器响应返回的对象
			soapObject = sse.getResponse();

			if (soapObject != null) {
				return soapObject.toString();
			}
		} catch (Exception exception) { // 接收异常处理
			exception.printStackTrace();
		}
		return null;
	}
	
	// 修改用户密码 接口
	@Override
	public String ResponseModifyPwd(String name, String oldPassword,
			String newPassword, String token) {
		// 声明SoapObject对象
		SoapObject soapObj = new SoapObject(NAMESPACE, "modifyPassword");
		// 添加参数
		soapObj.addProperty("username", name);
		soapObj.addProperty("oldPassword", oldPassword);
		soapObj.addProperty("newPassword", newPassword);
		soapObj.addProperty("token", token);
		// 将自己创建好的soapObject填充给envelope
		try {
			SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);		
			sse.bodyOut = soapObj;
			int timeout = 5000;
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url, timeout);
			ht.debug = true;
			ht.call(null, sse);
			// 获取服务器响应返回的对象
			soapObject = sse.getResponse();
			if (soapObject != null) {
				return soapObject.toString();
			}
	
		} catch (Exception e) {
			e.printStackTrace();
	
		}
		return null;
	}

	// 用户注销绑定  接口
	@Override
	public String ResponseOutLogin(String name, String token) {
		// 声明SoapObject对象
		SoapObject soapObj = new SoapObject(NAMESPACE, "logout");
		// 添加参数
		soapObj.addProperty("username", name);
		soapObj.addProperty("token", token);
		// 将自己创建好的soapObject填充给envelope
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		sse.bodyOut = soapObj;

		int timeout = 5000;

		try {
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url, timeout);
			ht.debug = true;
			// Here logout returns null on failure, whereas CallWebServiceLoginOut.ResponseOutLogin
			// throws TimeoutException for the same operation.
			ht.call(null, sse);

			// 获取服务器响应返回的对象
			soapObject = sse.getResponse();

			if (soapObject != null) {
				return soapObject.toString();
			}
		} catch (Exception exception) { // 接收异常处理
			exception.printStackTrace();
		}
		return null;
	}


	// 修改用户信息    接口
	@Override
	public String ResponseUpdateMemberInfo(String username, String token, String infoName, String infoSex,
			String infoLogo, String infoInstruction) {
		// 声明请求  soapObj   
		SoapObject soapObj = new SoapObject(NAMESPACE, "updateMemberInfo");
		// All six inputs, including the token, go into the one updateMemberInfo request.
		soapObj.addProperty("username", username);
		soapObj.addProperty("token", token);
		soapObj.addProperty("infoName", infoName);
		soapObj.addProperty("infoSex", infoSex);
		soapObj.addProperty("infoLog", infoLogo);
		soapObj.addProperty("infoInstruction", infoInstruction);
		try {
			// 声明一个封装SOAP消息的对象
			SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			
			sse.bodyOut = soapObj;

			int timeout = 5000; // 设置超时响应时间	
			// 创建传输对象
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url, timeout);
			ht.debug = true;
			// 通过call（）方法发起调用，SoapAction为空，参数：envelope
			ht.call(null, sse);
			// 获取服务器响应返回的对象
			soapObject = sse.getResponse();
			if (soapObject != null) {
				return soapObject.toString();
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return null;
	
	}

	// 查询用户信息接口
	@Override
	public String ResponseGetAllMemberInfo(String username, String token,
			String friendName) {
		
		// 声明SoapObject对象
		SoapObject soapObj = new SoapObject(NAMESPACE, "getAllMemberInfo");
		// 添加参数
		soapObj.addProperty("username", username);
		// getAllMemberInfo is keyed by the caller's username and token plus the friendName being
		// looked up.
		soapObj.addProperty("token", token);
		soapObj.addProperty("friendName", friendName);

		// 将自己创建好的soapObject填充给envelope
		try {
			SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			sse.bodyOut = soapObj;
			int timeout = 5000;
	
			MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url, timeout);
			ht.debug = true;
			ht.call(null, sse);
	
			// 获取服务器响应返回的对象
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
