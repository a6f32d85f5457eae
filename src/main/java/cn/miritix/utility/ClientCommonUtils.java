/*
 * Converts between byte data and two text forms: unseparated uppercase hex pairs, or signed
 * decimal values joined by a separator. On top of those it does DES encryption, storing DES keys
 * in files, and splitting file content into chunks for upload and download. encodeFile runs the
 * full chain: hex-encode the data, create a key file, read the key back, encrypt, then interleave
 * the key file's bytes into the ciphertext with joinFile. decodeFile reverses it: splitFile pulls
 * the key bytes back out, rewrites the key file, loads the key and decrypts. encode and decode are
 * a separate byte-shift scheme on comma-separated integers.
 */
package cn.miritix.utility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

public class ClientCommonUtils {
	
	/**
	 * 字符串加密
	 * @param source
	 * @return
	 * @throws Exception
	 */
	public static String encode(String source)throws Exception{
		if(source==null||"".equals(source)){
			throw new Exception("字符串为NULL或者为空，不能加密！");
		}
		String retStr = null;
		// Each comma-separated value is shifted by its position and wrapped into byte range, for
		// example "5,3,7" becomes "15,-7,27", which decode turns back into "5,3,7".
		if(source.indexOf(",")!=-1){
			String[] strs = source.split(",");
			StringBuffer sb = new StringBuffer();
			int i=0;
			try{
				// The index is still zero here, so the first value always gets the same +10 shift
				// as a single value.
				if(i == 0){
					int k = new Integer(strs[0]);
					k=k+10;
					// Subtracting 256 keeps the result a valid signed byte, for example 120
					// becomes 130 and then -126.
					if(k>127){
						k=k-256;
					}
					sb.append(String.valueOf((byte)k));
					i++;
				}
				for(;i<strs.length;i++){
					int k = new Integer(strs[i]);
					// Odd positions are shifted down by 10 and wrap upward below -127; even
					// positions after the first are shifted up by 20 and wrap downward above 127.
					if(i%2 != 0){
				    	k=k-10;
				    	if(k < -127){
				    		k=k+256;
				    	}
						sb.append(","+String.valueOf((byte)k));
					}else{
						k = k +20;
						if(k > 127){
							k=k-256;
						}
						sb.append(","+String.valueOf((byte)k));
					}
					
				}
				retStr = sb.toString();
				return retStr;
			}catch(NumberFormatException e){
				throw new Exception("字符串不合法，不能含有在-127到127之间的数字！");
			}catch(Exception e){
				throw new Exception("字符串加密处理失败！"+e.getMessage());
			}
		}else{
			try{
				int k = new Integer(source);
				k=k+10;
				if(k>127){
					k=k-256;
				}
				retStr = String.valueOf((byte)k);
				return retStr;
			}catch(NumberFormatException e){
				throw new Exception("字符串不合法，不能含有在-127到127之间的数字！");
			}catch(Exception e){
				throw new Exception("字符串加密处理失败！"+e.getMessage());
			}
		}
	}
	
	/**
	 * 字符串解密
	 * @param source
	 * @return
	 * @throws Exception
	 */
	public static String decode(String source)throws Exception{
		if(source==null||"".equals(source)){
			throw new Exception("字符串为NULL或者为空，不能解密！");
		}
		String retStr = null;
		// Applies the exact inverse of encode's shifts: the first value -10, odd positions +10,
		// even positions -20. For example -126 becomes -136, which wraps to 120.
		if(source.indexOf(",")!=-1){
			String[] strs = source.split(",");
			StringBuffer sb = new StringBuffer();
			int i=0;
			try{
				if(i==0){
					int k = new Integer(strs[0]);
					k=k-10;
					if(k<-127){
						k=k+256;
					}
					sb.append(String.valueOf((byte)k));
					i++;
				}
				for(;i<strs.length;i++){
					int k = new Integer(strs[i]);
					if(i%2 != 0){
				    	k=k+10;
				    	if(k > 127){
				    		k=k-256;
				    	}
						sb.append(","+String.valueOf((byte)k));
					}else{
						k = k -20;
						if(k < -127){
							k=k+256;
						}
						sb.append(","+String.valueOf((byte)k));
					}
					
				}
				retStr = sb.toString();
				return retStr;
			}catch(NumberFormatException e){
				throw new Exception("字符串不合法，不能含有在-127到127之间的数字！");
			}catch(Exception e){
				throw new Exception("字符串解密处理失败！"+e.getMessage());
			}
		}else{
			try{
				int k = new Integer(source);
				k=k-10;
				if(k<-127){
					k=k+256;
				}
				retStr = String.valueOf((byte)k);
				return retStr;
			}catch(NumberFormatException e){
				throw new Exception("字符串不合法，不能含有在-127到127之间的数字！");
			}catch(Exception e){
				throw new Exception("字符串解密处理失败！"+e.getMessage());
			}
		}
	}
	
	/**
	 * DES加密
	 * @param dataStr
	 * @param desKeyStr
	 * @return
	 * @throws Exception
	 */
	public static String encryptRes(String dataStr,Key desKeyStr)throws Exception{
		try{
			// The input must be hex-pair text as produced by convertBytes2Str, and the ciphertext
			// comes back in that same form. DES is requested without a mode or padding, so the
			// provider's defaults apply.
			byte[] data = ClientCommonUtils.convertStr2Bytes(dataStr, ",", 0);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE,desKeyStr);
			String retStr = ClientCommonUtils.convertBytes2Str(cipher.doFinal(data), ",");
			return retStr;
		}catch(Exception e){
			e.printStackTrace();
		    throw new Exception("DES加密失败!"
		                + e.getLocalizedMessage());
		}
	}
	
	/**
	 * DES解密
	 * @param dataStr
	 * @param desKeyStr
	 * @return
	 * @throws Exception
	 */
	public static String decryptRes(String dataStr,Key desKeyStr)throws Exception{
		try{
			// Decrypts hex-pair ciphertext with the given key and returns the plaintext as hex
			// pairs, which encryptRes reverses.
			byte[] data = ClientCommonUtils.convertStr2Bytes(dataStr, ",", 0);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE,desKeyStr);
			String strTmp = ClientCommonUtils.convertBytes2Str(cipher.doFinal(data), ",");
			return strTmp;
		}catch(Exception e){
			e.printStackTrace();
		    throw new Exception("DES解密失败！"
		                + e.getLocalizedMessage());
		}
	}
	
	/**
	 * 生成密钥文件
	 * @param fileName
	 * @throws Exception
	 */
	public static void saveDesKey(String fileName)throws Exception{
		try{
			// Creates a new random DES key on every call and writes it as a serialized Java
			// object, replacing any existing file.
			FileOutputStream fos = new FileOutputStream(fileName);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            KeyGenerator kg = KeyGenerator.getInstance("DES");
            SecureRandom sr = new SecureRandom();
            kg.init(sr);
            Key key = kg.generateKey();
            oos.writeObject(key);
            fos.close();
		}catch(Exception e){
			e.printStackTrace();
		    throw new Exception("保存Des加密密钥失败！"
		                + e.getLocalizedMessage());
		}
	}
	
	/**
	 * 从密钥文件获取密钥
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	public static Key getDesKey(String fileName)throws Exception{
		try{
			FileInputStream fi = new FileInputStream(fileName);
			try{
			// The overridden resolveClass checks each class named in the stream against isKeyClass
			// before resolving it, so a file naming any other class fails with
			// InvalidClassException before that class is loaded.
			ObjectInputStream ois = new ObjectInputStream(fi){
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException{
					if(!isKeyClass(desc.getName())){
						throw new InvalidClassException(desc.getName(), "不支持的密钥类型");
					}
					return super.resolveClass(desc);
				}
			};
			Key key = (Key)ois.readObject();
			return key;
			}finally{
				fi.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		    throw new Exception("获取DES加密密钥失败！"
		                + e.getLocalizedMessage());
		}
	}
	/**
	 * Accepts exactly the seven names listed: the key replacement form and its type enum, Enum,
	 * String, byte array, SecretKeySpec, and the provider's DES key class.
	 */
	private static boolean isKeyClass(String name){
		return "java.security.KeyRep".equals(name)
				|| "java.security.KeyRep$Type".equals(name)
				|| "java.lang.Enum".equals(name)
				|| "java.lang.String".equals(name)
				|| "[B".equals(name)
				|| "javax.crypto.spec.SecretKeySpec".equals(name)
				|| "com.sun.crypto.provider.DESKey".equals(name);
	}
	/**
	 * 从密钥文件中获取密钥的字节数组字符串
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	public static String getDesKeyBytesStr(String fileName)throws Exception{
		try{
			FileInputStream fi = new FileInputStream(fileName);
			try{
			StringBuffer sb = null;
			int c;
			// Reads the raw file one byte at a time and writes each byte as a signed decimal, for
			// example 0xAC becomes 172 and then -84, giving text like "-84,-19,0,5".
			while((c = fi.read()) != -1){
				if(c >= 128){
					c = c-256;
				}
				if(sb == null){
					sb = new StringBuffer();
					sb.append(c);
				}else{
					sb.append(","+c);
				}
			}
			return sb.toString();
			}finally{
				fi.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		    throw new Exception("获取DES加密密钥的字节数组字符串失败！"
		                + e.getLocalizedMessage());
		}
	}
	
	/**
	 * 将十进制转化成十六进制（仅仅对两位数处理）
	 * @param bytes
	 * @return
	 */
	public static String convert10To16(int bytes){
		String byteChars[] = {  
			     "0","1", "2", "3", "4", "5", "6", "7",  
			     "8", "9", "A","B", "C", "D", "E", "F"  
		};
		
		// Expects a value from 0 to 255 and gives exactly two uppercase digits, for example 255
		// gives "FF" and 10 gives "0A". Values outside that range index past the table.
		String tmp1 = byteChars[bytes%16];
		String tmp2 = byteChars[(bytes-(bytes%16))/16];
		String tmp = tmp2+tmp1;
		return tmp;
	}
	
	/**
	 * 将字符串转成字节流
	 * @param source
	 * @param split
	 * @return
	 * @throws Exception
	 */
	public static byte[] convertStr2Bytes(String source,String split,int k)throws Exception{
		try{
			int length = source.length();
			// The source is read as unseparated hex pairs, so an odd trailing character is dropped
			// by the integer division. The split and k arguments are not read.
			String[] tmp = new String[length/2];
			
			int l = 0;
			
			for(int i=0;i<length-1;i=i+2){
				tmp[l] = source.substring(i,i+2);
				l++;
			}
			length = tmp.length;
			int offset = 0;
			
			// 跳过"<?xml"前面的三个字节
			if(length>8){
				// The check runs only when there are at least nine pairs. It compares pairs 3 to
				// 7, and on a match it drops the first three bytes from the result.
				int c = Integer.parseInt(tmp[3],16);
				int c1 = Integer.parseInt(tmp[4],16);
				int c2 = Integer.parseInt(tmp[5],16);
				int c3 = Integer.parseInt(tmp[6],16);
				int c4 = Integer.parseInt(tmp[7],16);
				if(c == 60 && c1 == 63 && c2 == 120 && c3 == 109 && c4 == 108){
					offset = 3;
				}
			}
			byte[] retBytes = new byte[length-offset];
			
			for(int i=offset;i<length;i++){
		          int c = Integer.parseInt(tmp[i],16);
			      // Pair values 128 to 255 map to negative bytes, for example "FF" gives 255 and
			      // then -1.
			      if(c>=128){
			    	  retBytes[i-offset] = (byte)(c-256);
			      }else{
			    	  retBytes[i-offset] = (byte)c;
			      }
			}
			return retBytes;
		}catch(Exception e){
			e.printStackTrace();
		    throw new Exception("将字符串转成字节流失败！"
		                + e.getLocalizedMessage());
		}
	}
	/**
	 * 将字节流转成字符串
	 * @param source
	 * @param split
	 * @return
	 * @throws Exception
	 */
	public static String convertBytes2Str(byte[] source,String split)throws Exception{
		StringBuffer sb = new StringBuffer();
		try{
			if(source.length==0){
				throw new Exception("转换的字节流为空！");
			}
			for(int i=0;i<source.length;i++){
				// A negative byte is lifted by 256 so convert10To16 gets 0 to 255, for example -1
				// becomes 255 and then "FF".
				int tmp = source[i];
				if(tmp<0){
					tmp = tmp + 256;
				}
				sb.append(convert10To16(tmp));
			}
			return sb.toString();
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("将字节流转成字符串失败！"+e.getLocalizedMessage());
		}
	}
	
	public static byte[] convertStr2Bytes10(String source,String split,int k)throws Exception{
		try{
			// This is the decimal counterpart of convertStr2Bytes. It splits on the given
			// separator, which String.split treats as a regular expression, and applies the same
			// three-byte skip once there are at least eight parts.
			String[] tmpStrs = source.split(split);
			int length = tmpStrs.length;
			int offset=0;
			if(tmpStrs.length>7){
				int c = Integer.parseInt(tmpStrs[3]);
				int c1 = Integer.parseInt(tmpStrs[4]);
				int c2 = Integer.parseInt(tmpStrs[5]);
				int c3 = Integer.parseInt(tmpStrs[6]);
				int c4 = Integer.parseInt(tmpStrs[7]);
				if(c == 60 && c1 == 63 && c2 == 120 && c3 == 109 && c4 == 108){
					offset = 3;
				}
			}
			byte[] retBytes = new byte[length-offset];
			for(int i=offset;i<length;i++){
		          int c = Integer.parseInt(tmpStrs[i]);
			      if(c>=128){
			    	  retBytes[i-offset] = (byte)(c-256);
			      }else{
			    	  retBytes[i-offset] = (byte)c;
			      }
			}
			return retBytes;
		}catch(Exception e){
			e.printStackTrace();
		    throw new Exception("将字符串转成字节流失败！"
		                + e.getLocalizedMessage());
		}
	}
	
	public static String convertBytes2Str10(byte[] source,String split)throws Exception{
		StringBuffer sb = new StringBuffer();
		try{
			if(source.length==0){
				throw new Exception("转换的字节流为空！");
			}
			// Writes signed decimal values joined by the separator, for example bytes {1,-2}
			// become "1,-2" with ",".
			sb.append(source[0]);
			for(int i=1;i<source.length;i++){
				sb.append(split+source[i]);
			}
			return sb.toString();
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("将字节流转成字符串失败！"+e.getLocalizedMessage());
		}
	}
	
	/**
	 * 将密钥文件与原文件进行合并
	 * @param fileStrFirst
	 * @param fileSecond
	 * @param split
	 * @return
	 * @throws Exception
	 */
	public static String joinFile(String fileStrFirst,String fileSecond,String split)throws Exception{
		StringBuffer sb = new StringBuffer();
		try{
			if(fileStrFirst.length()==0){
				throw new Exception("转换的字节流为空！");
			}
			if(fileSecond.length()==0){
				throw new Exception("密钥文件的字节流为空！");
			}
			// Both arguments must be hex-pair text. They are decoded to bytes and the result is
			// returned as decimal text joined by split.
			byte[] firstStrs = convertStr2Bytes(fileStrFirst,split,0);
			byte[] secondStrs = convertStr2Bytes(fileSecond,split,0);
			
			int lengthFir = firstStrs.length;
			int lengthSec = secondStrs.length;
			int m = 0;
			int count = 0;
			// The header stores the second part's length as ASCII digits, preceded by one byte
			// holding the digit count. For example, 24 key bytes give a header of 2, '2', '4'.
			String tmpLen = String.valueOf(lengthSec);
			byte[] tmpByteLen = tmpLen.getBytes();
			int length = lengthFir+lengthSec+1+tmpByteLen.length;
			byte[] source = new byte[length];

			source[m] = (byte)tmpByteLen.length;
			m++;
			for(int i=0;i<tmpByteLen.length;i++){
				source[m] = tmpByteLen[i];
				m++;
			}
			for(int i=0;i<lengthFir;i++){
				source[m] = firstStrs[i];
				m++;
				// After first-part bytes 0, 15, 30 and so on, the next five bytes of the second
				// part are inserted, or fewer when fewer remain.
				if(i%15==0){
					if((count+1)*5<lengthSec){
						for(int j=count*5;j<(count+1)*5;j++){
							source[m] = secondStrs[j];
							m++;
						}
						count++;
					}else{
						for(int j=count*5;j<lengthSec;j++){
							source[m] = secondStrs[j];
							m++;
						}
						count++;
					}
				}
				// After the last first-part byte, whatever remains of the second part is appended,
				// so both arrays end up fully copied.
				if(i==lengthFir-1){
					while((count+1)*5<lengthSec){
						for(int j=count*5;j<(count+1)*5;j++){
							source[m] = secondStrs[j];
							m++;
						}
						count++;
					}
					for(int j=count*5;j<lengthSec;j++){
						source[m] = secondStrs[j];
						m++;
					}
					count++;
				}
			}
			
			// The merged bytes are written as signed decimals, not hex pairs.
			sb.append(source[0]);
			for(int i=1;i<source.length;i++){
				sb.append(split+source[i]);
			}
			return sb.toString();
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("将加密密钥文件和源文件合并失败！"
		                + e.getLocalizedMessage());
		}
	}
	
	public static String[] splitFile(String totalFileStr,String split)throws Exception{
		String[] retStrs = new String[2];
		try{
			if(totalFileStr.length()==0){
				throw new Exception("总文件的字节流为空！");
			}
			
			byte[] totalFileStrs = convertStr2Bytes(totalFileStr,split,0);
			int lengthTotal = totalFileStrs.length;
			
			int m=0;
			int n=0;
			int count = 0;
			int tmpK = 0;
			
			// Reads joinFile's header layout. Byte 0 is the digit count, and the following bytes
			// are the ASCII digits of the second part's length. tmpK ends up pointing just past
			// the header.
			int bytesLen = totalFileStrs[0];
			tmpK++;
			byte[] encodeBytesTmp = new byte[bytesLen];
			for(int i=1;i<bytesLen+1;i++){
				encodeBytesTmp[i-1] = totalFileStrs[i];
				tmpK++;
			}
			int encodeIntTmp = Integer.parseInt(new String(encodeBytesTmp));
			// The first part's length is everything left after the header and the second part. For
			// example, 100 total bytes with header 2,'2','4' give 100-24-1-2 = 73.
			int sourceFileLen = lengthTotal-encodeIntTmp-1-encodeBytesTmp.length;
			byte[] strBytesFir = new byte[sourceFileLen];
			byte[] strBytesSec = new byte[encodeIntTmp];
			
			int k = tmpK;
			while(k<lengthTotal){
				// Relative to the header end, each 20-byte period holds one first-part byte, then
				// five second-part bytes, then fifteen first-part bytes. Positions 1 to 5 of a
				// period go to the second part. Once the first part is full, every remaining byte
				// goes to the second part.
				if((m<encodeIntTmp&&k<((count*20)+6+tmpK)&&k>tmpK)||n==sourceFileLen){
					strBytesSec[m] = totalFileStrs[k];
					m++;
					k++;
					continue;
				}
				// Positions 6 to 20 of a period, and the very first body byte, go to the first
				// part. Once the second part is full, every remaining byte goes to the first part.
				if((n<sourceFileLen&&k>=((count*20)+6+tmpK)&&k<((count*20)+21+tmpK))||k==tmpK||m==encodeIntTmp){
					strBytesFir[n] = totalFileStrs[k];
					n++;
					k++;
					continue;
				}
				// Neither test matched, so k has reached the start of the next period; only the
				// period counter advances, and the same k is tested again.
				count++;
			}
			
			// Both parts are returned as hex pairs, with index 0 the original data and index 1 the
			// inserted bytes.
			retStrs[0] = convertBytes2Str(strBytesFir,split);
			retStrs[1] = convertBytes2Str(strBytesSec,split);
			return retStrs;
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("将合并后的文件拆分出来失败！"
		                + e.getLocalizedMessage());
	    }
	  }
	
	/**
	 * 分段读取文件
	 * @param fileName
	 * @param bufferSize
	 * @param split
	 * @return
	 * @throws Exception
	 */
	public static String[] readFileForBuffers(String fileName,int bufferSize,String split)throws Exception{
		String[] fileBytesStrs = null;
		FileInputStream fis = null;
		// bufferSize is capped before the zero default is applied, so a zero argument ends up as
		// the default buffer size.
		if(bufferSize>ModelConstants.MAX_UPLOAD_FILE_SIZE){
			bufferSize = ModelConstants.MAX_UPLOAD_FILE_SIZE;
		}
		if(bufferSize==0){
			bufferSize = ModelConstants.UPLOAD_FILE_BUFFER_SIZE;
		}
		if(split==null||"".equals(split)){
			split = ",";
		}
		try{
			File f = new File(fileName);
			fis = new FileInputStream(f);
			// The whole file is read into one array sized by available() with a single read call.
			int length = fis.available();
			byte[] tmpReadStr = new byte[length];
			fis.read(tmpReadStr);
			// Both sides are scaled by 1024, so this simply compares bufferSize with the default.
			// Smaller sizes give one hex string; otherwise the bytes are chunked with bufferSize
			// multiplied by 1024 bytes per chunk.
			if(bufferSize*1024<ModelConstants.UPLOAD_FILE_BUFFER_SIZE*1024){
				fileBytesStrs = new String[1];
				fileBytesStrs[0] = convertBytes2Str(tmpReadStr,split);
			}else{
				fileBytesStrs = getWaitUpDownloadFileBytesStr(tmpReadStr,bufferSize,",");
			}
			fis.close();
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("根据文件名和读取缓存的大小读取文件失败！"
	                + e.getLocalizedMessage());
			throw new Exception("根据文件名和读取缓存的大小读取文件失败！"
	                + e.getLocalizedMessage());
		}finally{
			if(fis!=null){
				try{
					fis.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return fileBytesStrs;
	}
	
	/**
	 * 根据文件字节流的字符串数组将数据保存到文件里面
	 * @param fileName
	 * @param fileByteses
	 * @param split
	 * @param bufferSize
	 * @param isAdd
	 * @throws Exception
	 */
	public static void saveFileByBytesArray(String fileName,String[] fileByteses,String split,int bufferSize,boolean isAdd)throws Exception{
		if(fileByteses==null||fileByteses.length==0){
			throw new Exception("文件字节流字符串数组不存在");
		}
		try{
			if(bufferSize>ModelConstants.MAX_UPLOAD_FILE_SIZE){
				bufferSize = ModelConstants.MAX_UPLOAD_FILE_SIZE;
			}
			File destFile = new File(fileName);
			String destDirStr = destFile.getParent();
			File destDir = new File(destDirStr);
			if(!destDir.exists()){
				destDir.mkdirs();
			}		
			StringBuffer sb = null;
			// The chunks are joined with nothing between them, which suits hex-pair text. The
			// joined text then goes through convertStr2Bytes, so its three-byte skip can apply to
			// the whole file.
			for(int i=0;i<fileByteses.length;i++){
				if(sb==null){
					sb = new StringBuffer();
					sb.append(fileByteses[i]);
				}else{
					sb.append(fileByteses[i]);
				}
			}
			byte[] writeFileBytes = convertStr2Bytes(sb.toString(),split,0);
			// isAdd chooses between appending to the file and replacing it.
			FileOutputStream fos = new FileOutputStream(destFile,isAdd);
			try{
			// A single chunk is written straight to the file. Several chunks go through a
			// BufferedOutputStream sized to bufferSize, used as given and not scaled by 1024.
			if(fileByteses.length == 1){
				fos.write(writeFileBytes);
			}else{
				BufferedOutputStream writer = new BufferedOutputStream(fos, bufferSize);
				writer.write(writeFileBytes);
				writer.flush();
				writer.close();
			}
			fos.flush();
			}finally{
				fos.close();
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("将下载的文件字节流字符串数组写到相应的文件里面失败！"
	                + e.getLocalizedMessage());
		}
	}
	
	/**
	 * 分段获取待上传文件的字节流
	 * @param fileByteses
	 * @param bufferSize
	 * @param hasUpdownloadFileSize
	 * @return
	 * @throws Exception
	 */
	public static String getWaitUpDownloadFileBytesStr(String[] fileByteses,int bufferSize,int hasUpdownloadFileSize)throws Exception{
		if(fileByteses==null||fileByteses.length==0){
			throw new Exception("文件字节流字符串数组不存在");
		}
		try{
			if(bufferSize>ModelConstants.MAX_UPLOAD_FILE_SIZE){
				bufferSize = ModelConstants.MAX_UPLOAD_FILE_SIZE;
			}
			// The cap is compared before scaling by 1024, so it is in the same unit as the
			// argument.
			if(bufferSize==0){
				bufferSize = ModelConstants.UPLOAD_FILE_BUFFER_SIZE*1024;
			}else{
				bufferSize = bufferSize*1024;
			}
			int length = fileByteses.length;
			// The chunk index comes from the byte count already transferred. For example, a buffer
			// of 64 gives 65536 bytes per chunk, and 131072 bytes done selects index 2.
			int count = hasUpdownloadFileSize/bufferSize;
			System.out.println("数组长度！"+length);
			System.out.println("索引！"+count);
			// An index past the last chunk means every chunk has already been sent.
			if(count>=length){
				throw new Exception("上传已经完成，请重新上传！");
			}
			return fileByteses[count];
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("将下载的文件字节流字符串数组写到相应的文件里面失败！"
	                + e.getLocalizedMessage());
		}
	}
	
	/**
	 * 分段获取待上传文件的字节流
	 * @param fileByteses
	 * @param bufferSize
	 * @param split
	 * @return
	 * @throws Exception
	 */
	public static String[] getWaitUpDownloadFileBytesStr10(byte[] fileByteses,int bufferSize,String split)throws Exception{
		if(fileByteses==null||fileByteses.length==0){
			throw new Exception("文件字节流字符串数组不存在");
		}
		try{
			if(bufferSize>ModelConstants.MAX_UPLOAD_FILE_SIZE){
				bufferSize = ModelConstants.MAX_UPLOAD_FILE_SIZE;
			}
			if(bufferSize==0){
				bufferSize = ModelConstants.UPLOAD_FILE_BUFFER_SIZE*1024;
			}else{
				bufferSize = bufferSize*1024;
			}
			int length = fileByteses.length;
			// The chunk count rounds up. For example, with a buffer of 1, 2500 bytes give 1024,
			// 1024 and 452 bytes in three chunks.
			int count = length/bufferSize;
			if(length%bufferSize!=0){
				count++;
			}
			String[] retStrs = new String[count];
			int k=0;
			StringBuffer sb = new StringBuffer();
			// Each chunk begins with a value that has no leading comma, and the following values
			// are comma-joined signed decimals. The split argument is not read.
			sb.append(fileByteses[0]);
			for(int i=1;i<length;i++){
				if(k<count){
					// Reaching a multiple of the chunk size closes the current chunk, and that
					// byte starts the next one.
					if(((k+1)*bufferSize)==i){
						retStrs[k] = sb.toString();
						sb = new StringBuffer();
						sb.append(fileByteses[i]);
						k++;
					}else{
						sb.append(","+(int)fileByteses[i]);
					}
				}
				if(i==length-1){
					retStrs[k] = sb.toString();
				}
			}
			return retStrs;
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("将下载的文件字节流字符串数组写到相应的文件里面失败！"
	                + e.getLocalizedMessage());
		}
	}
	
	/**
	 * 获取分段获取待上传文件的字节流
	 * @param fileByteses
	 * @param bufferSize
	 * @param split
	 * @return
	 * @throws Exception
	 */
	public static String[] getWaitUpDownloadFileBytesStr(byte[] fileByteses,int bufferSize,String split)throws Exception{
		if(fileByteses==null||fileByteses.length==0){
			throw new Exception("文件字节流字符串数组不存在");
		}
		try{
			if(bufferSize>ModelConstants.MAX_UPLOAD_FILE_SIZE){
				bufferSize = ModelConstants.MAX_UPLOAD_FILE_SIZE;
			}
			if(bufferSize==0){
				bufferSize = ModelConstants.UPLOAD_FILE_BUFFER_SIZE*1024;
			}else{
				bufferSize = bufferSize*1024;
			}
			int length = fileByteses.length;
			// Same chunking as the decimal version, but each chunk is hex pairs with no separator,
			// ready for convertStr2Bytes.
			int count = length/bufferSize;
			if(length%bufferSize!=0){
				count++;
			}
			String[] retStrs = new String[count];
			int k=0;
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<length;i++){
				if(k<count){
					// The boundary test runs before the byte is appended, so byte i opens the new
					// chunk.
					if(((k+1)*bufferSize)==i){
						retStrs[k] = sb.toString();
						sb = new StringBuffer();
						k++;
					}
					int tmp = fileByteses[i];
					if(tmp<0){
						tmp = tmp + 256;
					}
					sb.append(convert10To16(tmp));
				}
				// The last byte stores whatever chunk is still open.
				if(i==length-1){
					retStrs[k] = sb.toString();
				}
			}
			return retStrs;
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("将下载的文件字节流字符串数组写到相应的文件里面失败！"
	                + e.getLocalizedMessage());
		}
	}
	
	/**
	 * 获取上传流的总大小
	 * @param fileBytesStr
	 * @param split
	 * @return
	 * @throws Exception
	 */
	public static int fileUploadSize(String[] fileBytesStr,String split)throws Exception{
		if(fileBytesStr==null||fileBytesStr.length==0){
			throw new Exception("待上传文件的字节流字符串为空！");
		}
		int retSize = 0;
		try{
			// Each chunk is decoded on its own, so the three-byte skip in convertStr2Bytes is
			// applied per chunk.
			for(int i=0;i<fileBytesStr.length;i++){
				byte[] tmpBytes = convertStr2Bytes(fileBytesStr[i],split,0);
				retSize = retSize + tmpBytes.length;
			}
			return retSize;
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("获取待上传文件的字节流的字节总数失败！"
	                + e.getLocalizedMessage());
		}
	}
	
		/**
		 * 根据byte数组生成密钥文件
		 * @param encodeKeys
		 * @param fileName
		 * @throws Exception
		 */
		public static void saveDesKey(byte[] encodeKeys,String fileName)throws Exception{
			try{
				// Writes the raw bytes as given, replacing any existing file; getDesKey later
				// reads them back as a serialized key.
				FileOutputStream fos = new FileOutputStream(fileName);
				fos.write(encodeKeys);
				fos.close();
			}catch(Exception e){
				e.printStackTrace();
			    throw new Exception("保存Des加密密钥失败！"
			                + e.getLocalizedMessage());
			}
		}
		
		/**
		 * 文件加密
		 * @param encodeFileName
		 * @param info
		 * @param split
		 * @param isEncode
		 * @return
		 * @throws Exception
		 */
		public static String encodeFile(String encodeFileName,byte[] info,String split,boolean isEncode)throws Exception{
			// Without encryption the result is the data as hex pairs. With encryption it is
			// joinFile's decimal output.
			String str = convertBytes2Str(info,split);
			if(isEncode){
				// A fresh key file is written at encodeFileName and then read back, so that path
				// is overwritten.
				saveDesKey(encodeFileName);
				Key key = ClientCommonUtils.getDesKey(encodeFileName);
				str = ClientCommonUtils.encryptRes(str,key);
				// The key file's raw serialized bytes, not the bare key material, are converted to
				// hex pairs and interleaved with the ciphertext.
				String keyStr = convertBytes2Str(convertStr2Bytes10(ClientCommonUtils.getDesKeyBytesStr(encodeFileName),",",0),",");
				str = joinFile(str,keyStr,",");
			}
			return str;
		}
		
		/**
		 * 文件解密
		 * @param encodeFileName
		 * @param infoStr
		 * @param split
		 * @return
		 * @throws Exception
		 */
		public static String decodeFile(String encodeFileName,String infoStr,String split)throws Exception{
			// infoStr must be hex-pair text holding joinFile's layout. Index 0 is the ciphertext
			// and index 1 the serialized key bytes.
			String[] tmpStrs = splitFile(infoStr,",");
			byte[] encodeKeys = convertStr2Bytes(tmpStrs[1],",",0);
			// The extracted bytes are written over encodeFileName, then deserialized through
			// getDesKey's class filter.
			saveDesKey(encodeKeys,encodeFileName);
			Key key = ClientCommonUtils.getDesKey(encodeFileName);
			// The plaintext comes back as hex pairs, matching what encodeFile took in before
			// encryption.
			String str = ClientCommonUtils.decryptRes(tmpStrs[0],key);
			return str;
		}
}
