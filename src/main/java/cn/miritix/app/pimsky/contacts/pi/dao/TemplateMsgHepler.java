/*
 * Loads SMS templates for a contacts app from three sources: GBK-encoded asset files read line by
 * line, raw XML resources parsed with a pull parser, and a single user file on external storage.
 * The user file holds one template per line; writeTemplate encodes embedded newlines as "@#@" and
 * getCustomTemplate decodes them again. saveMyMsgTemplateFile appends one line, while
 * writeTemplate truncates and rewrites the whole file. All methods are static and share only the
 * fixed directory and file-name constants. The asset readers return null on failure, and the XML
 * readers log the error and return whatever list was built so far.
 */
package cn.miritix.app.pimsky.contacts.pi.dao;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.LocalTemplateMsgInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TemplateMsgInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;
import cn.miritix.utility.Tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class TemplateMsgHepler {
	private final static String TAG = "TemplateMsgHepler";
	private final static String CUSTOM_FILE_DIR = "/sdcard/PimSky" ;
	private final static String CUSTOM_FILE_NAME = "MyMsg.msg";
	
	/**
	 * Each line of the asset becomes one TemplateMsgInfo carrying three -1 values, the app name,
	 * the line text and the caller's title and nodeTitle. Returns null if the asset cannot be
	 * opened or reading fails, and an empty list for an empty asset.
	 */
	public static ArrayList<TemplateMsgInfo> getSysTemplateMsgList(final Context context, final String resFileName, final String title, final String nodeTitle){
		ArrayList<TemplateMsgInfo> array = null;
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader br = null;
		try{

			inputStream = Tools.getAssets(context, resFileName);
			if (inputStream != null){
				inputStreamReader = new InputStreamReader(inputStream, "GBK");
				br = new BufferedReader(inputStreamReader);
				array = new ArrayList<TemplateMsgInfo>();
				String line = br.readLine();
				while(line != null){
					TemplateMsgInfo tmpBean = new TemplateMsgInfo(-1, -1, -1, context.getString(R.string.app_name), line, title, nodeTitle) ;
					array.add(tmpBean);
					line = br.readLine();
				}
			}
		}catch ( Exception e ) {
			array = null;
		} finally {
			try {
				if(br != null) { br.close(); br = null; }
				if(inputStreamReader != null) { inputStreamReader.close(); inputStreamReader = null; }
				if(inputStream != null) { inputStream.close() ; inputStream = null; }
			} catch (Exception e2) { }
		}
		return array; 
	}

	/**
	 * Each "root" start tag yields one LocalTemplateMsgInfo filled from its attributes, with
	 * "categorynames" and "filenames" split on "|" into arrays.
	 */
	public static ArrayList<LocalTemplateMsgInfo> getSysTemplateMsgs(Context context) {
		
		InputStream inputStream = context.getResources().openRawResource(R.raw.sms_templatemsg);

		
		ArrayList<LocalTemplateMsgInfo> result= null;
		LocalTemplateMsgInfo current = null;
		String tag= null;
		
		XmlPullParser xmlParser = Xml.newPullParser();
		
		try {
			xmlParser.setInput(inputStream, "utf-8");
			int eventType = xmlParser.getEventType();
			
			while( eventType != XmlPullParser.END_DOCUMENT ) {
				switch(eventType) {
				case XmlPullParser.START_DOCUMENT:
					// After setInput the parser reports START_DOCUMENT first, so the list exists
					// before any END_TAG tries to add to it.
					result = new ArrayList<LocalTemplateMsgInfo>();
					break;
					
				case XmlPullParser.START_TAG:
					tag = xmlParser.getName();
				
					if ("root".equals(tag)) {
						current = new LocalTemplateMsgInfo();
						int count = xmlParser.getAttributeCount();
						for(int i = 0; i < count; i ++) {
							String key = xmlParser.getAttributeName(i);
							String value = xmlParser.getAttributeValue(i);
							if ("type".equals(key)) {
								// A non-numeric value throws NumberFormatException; the catch
								// below ends parsing and the method returns the entries collected
								// before it.
								current.type = Integer.valueOf(value);
							} else if ("author".equals(key)) {
								current.author = value;
							} else if ("resid".equals(key)) {
								current.resID = Integer.valueOf(value);
							} else if ("count".equals(key)) {
								current.count = Integer.valueOf(value);
							} else if ("title".equals(key)) {
								current.title = value;
							} else if ("categorynames".equals(key)) {
								current.categoryNames = value.split("\\|");
							} else if ("filenames".equals(key)) {
								current.fileNames = value.split("\\|");
							}
						}
					}
					break;
				// Any end tag commits the pending descriptor, so a root element is added at the
				// first end tag after its start; later end tags find current null and add nothing.
				case XmlPullParser.END_TAG:
					if (current != null)
						result.add(current);
					current = null;
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		return result;
	}
	
	/**
	 * True only when external storage is mounted and both the directory and the file already
	 * exist.
	 */
	public static boolean checkCustomFile(){
		boolean exist = false;
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			File dir = new File(CUSTOM_FILE_DIR);
			if (dir.exists()){
				File templateFile = new File(CUSTOM_FILE_DIR + "/" + CUSTOM_FILE_NAME);
				if(templateFile.exists()){
					exist = true;
				}
			}
		}
		return exist;
	}
	public static boolean saveMyMsgTemplateFile(String content){
		// The file is created here only when the directory was missing too; otherwise the
		// append-mode stream below creates a missing file itself.
		if (!checkCustomFile()){
			File dir = new File(CUSTOM_FILE_DIR);
			if (!dir.exists()){
				dir.mkdirs();
				File templateFile = new File(CUSTOM_FILE_DIR + "/" + CUSTOM_FILE_NAME);
				if(!templateFile.exists()){
					try {
						templateFile.createNewFile();
					} catch (IOException e) {
							e.printStackTrace();
					}
				}
			}
		}
		BufferedWriter bw = null;
		try {
			bw	 = new BufferedWriter( new OutputStreamWriter(new FileOutputStream(CUSTOM_FILE_DIR + "/"+ CUSTOM_FILE_NAME, true),
							"utf-8"));
			// writeContent closes the writer itself, so the close in the finally block acts on an
			// already closed writer. If opening failed, bw is null and the empty catch absorbs the
			// resulting exception.
			writeContent(bw, content);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try{
				bw.close();
			}catch(Exception e2){}
		}
		return true;
	}
	/**
	 * 写入一行内容并关闭写入流
	 * @param bw
	 * @param content
	 * @throws Exception
	 */
	public  static void writeContent( BufferedWriter bw,String content) throws Exception {
			// The content is written unchanged, so it must already have its newlines replaced by
			// "@#@" to read back as a single template.
			bw.write(content);
			bw.newLine();
			bw.close();
	}
	
	public static ArrayList<String> getCustomTemplate(){
		ArrayList<String> array = null;
		FileInputStream fIn = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try{
			// A missing file throws FileNotFoundException, which the catch turns into a null
			// result.
			fIn = new FileInputStream(CUSTOM_FILE_DIR + "/" + CUSTOM_FILE_NAME);
			if (fIn != null){
				isr = new InputStreamReader(fIn, "UTF-8"); // 以utf-8读取模版文件
				br = new BufferedReader(isr);
				array = new ArrayList<String>();
				String line = br.readLine();
				while(line != null){
					// Reverses the encoding done in writeTemplate, so the stored line "Hi@#@Bye"
					// becomes the two-line template "Hi\nBye".
					line = line.replaceAll("@#@", "\n");
					array.add(line);
					line = br.readLine();
				}
			}
		}catch ( Exception e ) {
			array = null;
		} finally {
			try {
				if(br != null) br.close(); 
				if(isr != null) isr.close();
				if(fIn != null) fIn.close() ;
			} catch (Exception e2) { }
		}
		return array; 
	}
	
	
	
	/**
	 * 使用文件流读入短信模版
	 * @param context
	 * @param resFileName
	 */
	public static ArrayList<String> getSysTemplate(final Context context, final String resFileName){
		// Same reading loop as getSysTemplateMsgList, but it keeps the raw lines as strings.
		ArrayList<String> array = null;
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader br = null;
		try{

			inputStream = Tools.getAssets(context, resFileName);
			if (inputStream != null){
				inputStreamReader = new InputStreamReader(inputStream, "GBK");
				br = new BufferedReader(inputStreamReader);
				array = new ArrayList<String>();
				String line = br.readLine();
				while(line != null){
					array.add(line);
					line = br.readLine();
				}
			}
		}catch ( Exception e ) {
			array = null;
		} finally {
			try {
				if(br != null) br.close(); 
				if(inputStreamReader != null) inputStreamReader.close();
				if(inputStream != null) inputStream.close() ;
			} catch (Exception e2) { }
		}
		return array; 
	}
	
	public static void deleteCustomTemplate(){
		File file = new File(CUSTOM_FILE_DIR + "/" + CUSTOM_FILE_NAME);
		// The boolean result of delete is ignored, so a missing file is not reported.
		file.delete();
	}

	/**
	 * 通过文件流的形式回写短信模版
	 * @param array
	 * @throws Exception 
	 */
	public static  void writeTemplate( ArrayList<String> array) throws Exception {

		// Append mode is off, so the file is truncated and fully replaced by the list. The
		// constructor throws if the directory does not exist.
		BufferedWriter bw = new BufferedWriter( new OutputStreamWriter(new FileOutputStream(CUSTOM_FILE_DIR + "/" + CUSTOM_FILE_NAME, false),
				"UTF-8"));
		try {
			for(String contentBean : array){
				// Keeps each template on one physical line, so "Hi\nBye" is stored as "Hi@#@Bye".
				String content = contentBean.replaceAll("\n", "@#@");
				bw.write(content);
				bw.newLine();
			}
		} finally {
			bw.close();
		}
	}

	/**
	 * Builds a flat list of TreeElement nodes linked by parent id and level. A "root" element
	 * gives level 0 with type 0. A "msgType" gives level 1 with type 1 under the most recent root.
	 * A "type" gives type 9 under the most recent msgType and stores its second attribute as
	 * number.
	 */
	public static ArrayList<TreeElement> readMsgTemplateXMl(Context context) throws Exception {
		InputStream inputStream = context.getResources().openRawResource(R.raw.sys_msg_template);
		ArrayList<TreeElement> msgTempList = null;
		TreeElement rootEle = null;
		TreeElement msgTypeEle = null;
		TreeElement typeEle = null;
		
		XmlPullParser xmlParser = Xml.newPullParser();
		
		try {
			xmlParser.setInput(inputStream, "utf-8");
			int eventType = xmlParser.getEventType();
			
			while( eventType != XmlPullParser.END_DOCUMENT ) {
				String nodeValue = "";
				switch(eventType) {
				case XmlPullParser.START_DOCUMENT:
					msgTempList = new ArrayList<TreeElement>();
					break;
					
				case XmlPullParser.START_TAG:
					String eleName = xmlParser.getName();
					// Every element's first attribute is read as its node value, so each element
					// in the resource needs at least one attribute.
					nodeValue = xmlParser.getAttributeValue(0);
					if ("root".equals(eleName)){
						rootEle = new TreeElement(nodeValue, false, true, -1, 0);
						rootEle.type = 0;
						msgTempList.add(rootEle);
					}else if("msgType".equals(eleName)){
						// A msgType that appears before any root is skipped, and the same holds
						// for a type that appears before any msgType.
						if (rootEle != null){
							msgTypeEle = new TreeElement(nodeValue, true, true, rootEle.id, rootEle.level + 1);
							msgTypeEle.type = 1;
							msgTempList.add(msgTypeEle);
						}
					}else if("type".equals(eleName)){
						if (msgTypeEle != null){
							// A "type" element also needs a second attribute, which is kept as the
							// node's number string.
							String nodeNumber = xmlParser.getAttributeValue(1);
							typeEle = new TreeElement(nodeValue, true, false, msgTypeEle.id, msgTypeEle.level + 1);
							typeEle.type = 9;
							typeEle.number = nodeNumber;
							msgTempList.add(typeEle);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlParser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "error=====> " + e.toString());
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return msgTempList;
	}	
}
