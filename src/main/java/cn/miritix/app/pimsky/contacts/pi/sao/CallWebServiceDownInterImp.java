/*
 * Three SOAP calls for downloading. getAuditCode asks the member service for a user's audit code,
 * and getSignateInfoByInfoSeq fetches one location record by infoSeq. testDownloadInfo fetches a
 * record, reads the first ';'-separated segment of the reply as comma-separated decimal bytes, and
 * writes them to a JPEG file. Each call builds its own envelope and transport, stores the reply in
 * the shared response field, and turns any error into a printed trace plus a fallback return
 * value.
 */
package cn.miritix.app.pimsky.contacts.pi.sao;

import cn.miritix.component.MyAndroidHttpTransport;

import java.io.File;
import java.io.FileOutputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class CallWebServiceDownInterImp implements CallWebServiceDownInter {
	
	/**
	 * Holds the last reply; each method's getResponse overwrites it, and the method reads it right
	 * after.
	 */
	Object response=null;
	
	public String getAuditCode(String username){
		String NAMESPACE = "";

		String url = "http://www.contacts-server.example:8000/app/services/MemberWService";
	
		try {

			SoapObject soapObj = new SoapObject(NAMESPACE, "getAuditCode");

			soapObj.addProperty("username", username);
			
			// /用SoapSerializationEnvelope来建立SOAP对象

			// /使用SOAP1.1协议创建Envelop

			SoapSerializationEnvelope sse = new SoapSerializationEnvelope(

			SoapEnvelope.VER11);
			// dotNet is set only in this call, so this request is serialized differently from
			// every other request in these classes.
			sse.dotNet=true;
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

		// "0" is returned for a null reply or any exception, so it cannot be told apart from a
		// genuine reply of "0".
		return "0";
	}
	
	public String getSignateInfoByInfoSeq(String username,String token,String infoSeq,String isContinueDownload,
			String isDeleteUncomplete,String encodeKey,int downloadBufferSize){
		
		// Unlike the check-in calls, this operation is built with a non-empty namespace.
		String NAMESPACE = "http://controller.web.assignlocation.pimsky.application.prs.com";

		String url = "http://www.contacts-server.example:8000/app/services/AssignLocationService";

		

		SoapObject soapObj = new SoapObject(NAMESPACE, "getSignateInfoByInfoSeq");

		soapObj.addProperty("username", username);

		soapObj.addProperty("token", token);
		
		soapObj.addProperty("infoSeq", infoSeq);
		
		soapObj.addProperty("isContinueDownload", isContinueDownload);
		
		soapObj.addProperty("isDeleteUncomplete", isDeleteUncomplete);

		soapObj.addProperty("encodeKey", encodeKey);

		// downloadBufferSize is sent as an int property; every other property here is a String.
		soapObj.addProperty("downloadBufferSize", downloadBufferSize);

		try {

			// /使用SOAP1.1协议创建Envelop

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

				return response.toString();

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		return null;
	}
	
	public String testDownloadInfo(String name,String toke,String infoSeq){
		
			 String NAMESPACE = "http://controller.web.assignlocation.pimsky.application.prs.com";

				String url = "http://www.contacts-server.example:8000/app/services/AssignLocationService";

				

				// Uses the same operation as getSignateInfoByInfoSeq, but sends only username,
				// token and infoSeq, leaving out the continue, delete, key and buffer-size fields.
				SoapObject soapObj = new SoapObject(NAMESPACE, "getSignateInfoByInfoSeq");

				soapObj.addProperty("username", name );

				soapObj.addProperty("token", toke);
				
				soapObj.addProperty("infoSeq", infoSeq);

				try {

					// /使用SOAP1.1协议创建Envelop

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

										// 将返回的逗号分隔字节串写入图片文件
										FileOutputStream os = null;
										try {
										   // These are relative paths, so they resolve against the
										   // process's working directory, and mkdir creates only
										   // the last directory level.
										   File file=new File("sdcard/location");
										   File f = new File("sdcard/location/"+infoSeq+".jpg");
										   if(!file.exists()){
											   file.mkdir();
										   }
										   
										   if(!f.exists()){
											   f.createNewFile();
										   }
										   os = new FileOutputStream("sdcard/location/"+infoSeq+".jpg");
										   
										   // Only the text before the first ';' is decoded: for a
										   // reply "12,-7,100;meta" the bytes 12, -7 and 100 are
										   // written. A reply with no ';' is decoded whole.
										   String test1=response.toString().split(";")[0];
											
											String[] res=test1.split(",");
								           
										   // Byte.valueOf accepts only decimal values from -128 to
										   // 127; anything else throws NumberFormatException into
										   // the catch below.
										   byte[] test=new byte[res.length];
											for(int i=0;i<res.length;i++){
												test[i]=Byte.valueOf(res[i]).byteValue();
											}
										   for(int l=0;l<test.length;l++){
											os.write(test[l]);
										   }
										}catch (Exception e) {
										   // Any failure while writing, including a null response
										   // failing at toString, deletes the partial file and
										   // rethrows to the outer catch, so the method returns
										   // null.
										   new File("sdcard/location/"+infoSeq+".jpg").delete();
										   throw e;
										} finally {
										   try {
											if(os!=null)
											os.close();
										   } catch (Exception e2) {
										   }
										}

					
					
					// On success, the whole reply text is returned, including anything after the
					// ';'.
					if (response != null) {	

						return response.toString();

					}

				} catch (Exception e) {

					e.printStackTrace();

				}

		return null;
	}

}
