/*
 * Client for the location check-in SOAP service. Each public method packs its arguments as named
 * properties of one SOAP operation, sends a SOAP 1.1 envelope through MyAndroidHttpTransport to
 * the fixed service address, and turns the reply into a String or an int. Every method builds a
 * fresh envelope and transport, so no call depends on an earlier one, but all of them write their
 * reply into the shared response field before reading it. Failures are caught and printed inside
 * each method, and the caller sees only a fallback value: null for most methods, -110 for
 * saveSignateInfo4String and "-100" for getSignateInfo4String.
 */
package cn.miritix.app.pimsky.contacts.pi.sao;

import cn.miritix.component.MyAndroidHttpTransport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class CallWebServiceCheckInterImp implements CallWebServiceCheckInter{
	/**
	 * Every request in this class is built with this empty namespace, unlike
	 * getSignateInfoByInfoSeq in CallWebServiceDownInterImp, which sets one.
	 */
	String NAMESPACE = "";
	String url="http://www.contacts-server.example:8000/app/services/AssignLocationService";
    /**
     * Holds the last reply for every method. Each getResponse overwrites it, and each method reads
     * it only right after its own assignment.
     */
    Object response =null;

	/**
	 * Sends deleteSignateInfo for the record identified by infoSeq and returns the reply text, or
	 * null if the reply is null or any step throws.
	 */
	public String responseDelCheck(String infoSeq,String name,String token){
		String delCheckInfo=null;
		try {
			  SoapObject soapObj = new SoapObject(NAMESPACE, "deleteSignateInfo");
			  soapObj.addProperty("infoSeq", infoSeq);
			  soapObj.addProperty("username", name);
			  soapObj.addProperty("token", token);
			  
		    // 用SoapSerializationEnvelope来建立SOAP对象
		    // SoapSerialisationEnvelope简单的说，就是一个SOAP对象
			
		    // 使用SOAP1.1协议创建Envelop
		    SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
		
		    SoapEnvelope.VER11);
		
		    // 序列化
		
		    sse.bodyOut = soapObj;
		    // Every call in this class passes 5000 to the transport, while the registration call
		    // in CalRegistWebService passes 3000.
		    int timeout=5000;
		    // 创建MyAndroidHttpTransport对象，传递服务地址给其构造函数
		    MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url,timeout);
		
		    // 调试
		    ht.debug = true;
		    
		    // A null soapAction is passed for every operation here, so the operation name travels
		    // only as the element name of the body object.
		    ht.call(null, sse);// /接收返回值
		
		    // In ksoap2, getResponse throws SoapFault when the server answers with a fault; that
		    // lands in the catch below, and the method returns null.
		    response = sse.getResponse();
		    
		    if(response!=null){
		    	delCheckInfo=response.toString();
		    }
		
		} catch (Exception e) {
		
			e.printStackTrace();
		}
		return delCheckInfo;
	}

	/**
	 * Uses the getSignateInfoInDays operation but sends only username, token and days, with days
	 * as a String. By contrast, responseGetSignateInfoInDays and getSignateInfoInDays send days as
	 * an int and add paging, and getSignateInfoInDays also adds location fields.
	 */
	public String responseFindCheckByDays(String name,String token,String days){
		String result=null;
		
		SoapObject soapObj = new SoapObject(NAMESPACE, "getSignateInfoInDays");

		soapObj.addProperty("username", name);
		

		soapObj.addProperty("token",token);
		
		soapObj.addProperty("days",days);
		try{
			// 使用SOAP1.1协议创建Envelop
            SoapSerializationEnvelope sse = new SoapSerializationEnvelope(

            SoapEnvelope.VER11);

            // /序列化

            sse.bodyOut = soapObj;
           
            int timeout=5000;

            MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url,timeout);

            // 调试

            ht.debug = true;

            // 调用

            ht.call(null, sse);// /接收返回值

            response = sse.getResponse();// /得到返回值

            if (response != null) {	

           	  result=response.toString();

           	  return result;

            }
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends saveSignateInfo4String with only the seven basic fields and returns the raw reply
	 * text. saveSignateInfo4String below sends thirteen fields and parses the reply as an int.
	 */
	public String responseGetCheckIn(String name,String token,String memoInfo,String privateConfig,String longitude,String latitude,
			String photoStr){
		String result=null;
		
		SoapObject soapObj = new SoapObject(NAMESPACE, "saveSignateInfo4String");

		soapObj.addProperty("username", name);
		

		soapObj.addProperty("token",token);
		
		soapObj.addProperty("memoInfo", memoInfo);
		
		soapObj.addProperty("privateConfig", privateConfig);
		
		soapObj.addProperty("longitude", longitude);
		
		soapObj.addProperty("latitude", latitude);
		
		// The photo goes as one string property, so the whole payload is carried in this single
		// request.
		soapObj.addProperty("photoStr", photoStr);
		
		try{
			// 使用SOAP1.1协议创建Envelop
            SoapSerializationEnvelope sse = new SoapSerializationEnvelope(

            SoapEnvelope.VER11);

            // /序列化

            sse.bodyOut = soapObj;
           
            int timeout=5000;

            MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url,timeout);

            // 调试

            ht.debug = true;

            // 调用

            ht.call(null, sse);// /接收返回值

            response = sse.getResponse();// /得到返回值

            if (response != null) {	

           	  result=response.toString();

           	  return result;

            }
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends days as an int, with privateConfig and the beginNum and endNum strings passed through
	 * unchanged; no location fields are sent.
	 */
	public String responseGetSignateInfoInDays(String username,String token ,int days,String privateConfig,String beginNum,String endNum){
		String s=null;
		SoapObject soapObj = new SoapObject(NAMESPACE, "getSignateInfoInDays");

		soapObj.addProperty("username", username);
		
		soapObj.addProperty("token",token);
		
		soapObj.addProperty("days", days);
		
		soapObj.addProperty("privateConfig", privateConfig);
		
		soapObj.addProperty("beginNum", beginNum);
		
		soapObj.addProperty("endNum", endNum);

		try {

			// 使用SOAP1.1协议创建Envelop
            SoapSerializationEnvelope sse = new SoapSerializationEnvelope(

            SoapEnvelope.VER11);

			// 序列化

			sse.bodyOut = soapObj;

			// 创建MyAndroidHttpTransport对象，传递服务地址给其构造函数
            int timeout=5000;

            MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url,timeout);

			// 调试

			ht.debug = true;

			// 调用

			ht.call(null, sse);// /接收返回值

			response = sse.getResponse();// /得到返回值

			if (response != null) {

				s = response.toString();
				
			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		return s;
	}
	
	/**
	 * Sends getSignateInfo4String with signateDate as an int and no location fields, and returns
	 * the reply text or null. getSignateInfo4String instead takes the date as a String and falls
	 * back to "-100".
	 */
	public String responseGetCheckInfo(String name,String token,int signaterDate,String privateConfig,String beginNum,String endNum){
		String result=null;
		
		SoapObject soapObj = new SoapObject(NAMESPACE, "getSignateInfo4String");

		soapObj.addProperty("username", name);
		

		soapObj.addProperty("token",token);
		
		soapObj.addProperty("signateDate", signaterDate);
		
		soapObj.addProperty("privateConfig", privateConfig);
		
		soapObj.addProperty("beginNum", beginNum);
		
		soapObj.addProperty("endNum", endNum);
		
		try{
			// 使用SOAP1.1协议创建Envelop
            SoapSerializationEnvelope sse = new SoapSerializationEnvelope(

            SoapEnvelope.VER11);

            // /序列化

            sse.bodyOut = soapObj;
           
            int timeout=5000;

            MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url,timeout);

            // 调试

            ht.debug = true;

            // 调用

            ht.call(null, sse);// /接收返回值

            response = sse.getResponse();// /得到返回值

            if (response != null) {	

           	  result=response.toString();

           	  return result;

            }
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends every upload field, including photoStrSize and the continue, delete and same-file
	 * flags, and expects the reply to be a decimal integer: a reply "42" returns 42.
	 */
	public int saveSignateInfo4String(String username,String token,String memoInfo,String privateConfig,
			String longitude,String latitude,String photoStr,int photoStrSize,String isContinueUpload,String isDeleteUncomplete,
			String encodeKey,String isSameFile,String regionArea){
		
		SoapObject soapObj = new SoapObject(NAMESPACE, "saveSignateInfo4String");

		soapObj.addProperty("username", username);

		soapObj.addProperty("token", token);

		soapObj.addProperty("memoInfo", memoInfo);

		soapObj.addProperty("privateConfig", privateConfig);

		soapObj.addProperty("longitude", longitude);

		soapObj.addProperty("latitude", latitude);

		soapObj.addProperty("photoStr", photoStr);

		soapObj.addProperty("photoStrSize", photoStrSize);

		soapObj.addProperty("isContinueUpload", isContinueUpload);

		soapObj.addProperty("isDeleteUncomplete", isDeleteUncomplete);

		soapObj.addProperty("encodeKey", encodeKey);

		soapObj.addProperty("isSameFile", isSameFile);

		soapObj.addProperty("regionArea", regionArea);

		try {

			// /使用SOAP1.1协议创建Envelop

			SoapSerializationEnvelope sse = new SoapSerializationEnvelope(

			SoapEnvelope.VER11);

			// /序列化

			sse.bodyOut = soapObj;
           
            int timeout=5000;

            MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url,timeout);
			// /调试

			ht.debug = true;

			//调用

			ht.call(null, sse);// /接收返回值

			response = sse.getResponse();// /得到返回值

			if (response != null) {

				// A non-numeric reply makes parseInt throw NumberFormatException, which is caught
				// below. The method then returns -110, exactly as for a null reply or a network
				// error.
				return Integer.parseInt(response.toString());

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		return -110;
	}
	
	/**
	 * Queries getSignateInfoByName for friendName, passing beginNum and endNum through unchanged,
	 * and returns the reply text or null.
	 */
	public String responsegetSignateInfoByName(String username,String token,String friendName,String beginNum,String endNum){
		String result=null;
		
		SoapObject soapObj = new SoapObject(NAMESPACE, "getSignateInfoByName");

		soapObj.addProperty("username", username);
		

		soapObj.addProperty("token",token);
		
		soapObj.addProperty("friendName", friendName);
		
		soapObj.addProperty("beginNum", beginNum);
		
		soapObj.addProperty("endNum", endNum);
		
		try{
			// 使用SOAP1.1协议创建Envelop
            SoapSerializationEnvelope sse = new SoapSerializationEnvelope(

            SoapEnvelope.VER11);

            // /序列化

            sse.bodyOut = soapObj;
           
            int timeout=5000;

            MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url,timeout);

            // 调试

            ht.debug = true;

            // 调用

            ht.call(null, sse);// /接收返回值

            response = sse.getResponse();// /得到返回值

            if (response != null) {	

           	  result=response.toString();

           	  return result;

            }
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 以指定经纬度为中心，按半径获取区域内的定位信息
	 * */
	public String getSignateInfoByRegion(String username,String token,String longitude,String latitude,String dimenssion,
			String radious,String beginNum,String endNum){
		
        // Queries getSignateInfoByRegion with the given longitude, latitude, radious and paging
        // bounds, and returns the reply text or null.
        SoapObject soapObj = new SoapObject(NAMESPACE, "getSignateInfoByRegion");

		soapObj.addProperty("username", username);

		soapObj.addProperty("token", token);

		soapObj.addProperty("longitude", longitude);

		soapObj.addProperty("latitude", latitude);

		soapObj.addProperty("dimenssion", "111");//经纬度

		soapObj.addProperty("radious", radious);

		soapObj.addProperty("beginNum", beginNum);

		soapObj.addProperty("endNum", endNum);

		try {

			// /使用SOAP1.1协议创建Envelop

			SoapSerializationEnvelope sse = new SoapSerializationEnvelope(

			SoapEnvelope.VER11);

			// /序列化

			sse.bodyOut = soapObj;
            int timeout=5000;
            
            MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url,timeout);
			// /调试

			ht.debug = true;

			// /调用

			ht.call(null, sse);

			// /接收返回值

			response = sse.getResponse();

			if (response != null) {

				return response.toString();

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		return null;
	}
	
	
	/**
	 * 以指定位置为中心，按天数向前回阅检测信息
	 * */
	public String getSignateInfoInDays(String username,String token,int days,String privateConfig,String beginNum,String endNum,
			String longitude,String latitude,String dimenssion,String radious){
		
		// The only method here that sends getSignateInfoInDays with all ten fields, covering both
		// paging and location.
		SoapObject soapObj = new SoapObject(NAMESPACE, "getSignateInfoInDays");

		soapObj.addProperty("username", username);

		soapObj.addProperty("token", token);

		soapObj.addProperty("days", days);

		soapObj.addProperty("privateConfig", privateConfig);

		soapObj.addProperty("beginNum", beginNum);

		soapObj.addProperty("endNum", endNum);

		soapObj.addProperty("longitude", longitude);

		soapObj.addProperty("latitude", latitude);

		soapObj.addProperty("dimenssion", dimenssion);

		soapObj.addProperty("radious", radious);

		try {

			// /使用SOAP1.1协议创建Envelop

			SoapSerializationEnvelope sse = new SoapSerializationEnvelope(

			SoapEnvelope.VER11);

			// /序列化

			sse.bodyOut = soapObj;
            int timeout=5000;
            
            MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url,timeout);
			// /调试

			ht.debug = true;

			// /调用

			ht.call(null, sse);

			// /接收返回值

			response = sse.getResponse();

			if (response != null) {

				return response.toString();

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		return null;
	}
	
	/**
	 * Takes signateDate as a String (responseGetCheckInfo sends it as an int) and adds the
	 * location fields.
	 */
	public String getSignateInfo4String(String username, String token,
			String signateDate, String privateConfig, String beginNum,
			String endNum, String longitude, String latitude,
			String dimenssion, String radious) {


		SoapObject soapObj = new SoapObject(NAMESPACE, "getSignateInfo4String");

		soapObj.addProperty("username", username);

		soapObj.addProperty("token", token);

		soapObj.addProperty("signateDate", signateDate);

		soapObj.addProperty("privateConfig", privateConfig);

		soapObj.addProperty("beginNum", beginNum);

		soapObj.addProperty("endNum", endNum);

		soapObj.addProperty("longitude", longitude);

		soapObj.addProperty("latitude", latitude);

		soapObj.addProperty("dimenssion", dimenssion);

		soapObj.addProperty("radious", radious);

		try {

			// /使用SOAP1.1协议创建Envelop

			SoapSerializationEnvelope sse = new SoapSerializationEnvelope(

			SoapEnvelope.VER11);

			// /序列化

			sse.bodyOut = soapObj;
            int timeout=5000;
            
            MyAndroidHttpTransport ht = new MyAndroidHttpTransport(url,timeout);
			// /调试

			ht.debug = true;

			// /调用

			ht.call(null, sse);

			// /接收返回值

			response = sse.getResponse();

			// Unlike the other query methods, failure here yields "-100" rather than null, so
			// callers must check for that string.
			if (response != null) {
				return response.toString();

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		// /访问失败

		return "-100";

	}

}
