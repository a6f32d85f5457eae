/*
 * Holds static helpers for an Android contacts and check-in app. They cover phone-number region
 * lookup from GBK CSV assets, dialogs and toasts, SD-card file I/O, byte-list strings, an
 * offset-based number transform with its inverse, network checks, time text and time-window tests,
 * parsing of server strings, and bitmap processing. Most methods stand alone. getSdcardRoot and
 * checkSdcard gate the SD-card file helpers, and comma-separated decimal byte lists link
 * getFileString, createFileFromString and the getEncryption/getDeencryption pair, which pass key
 * work to ClientCommonUtils through a key file on the card. The only mutable state is the cached
 * password dialog and its owner activity, used by toTip.
 */
package cn.miritix.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CheckInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.ReciveInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.StrangerInfo;
import cn.miritix.app.pimsky.contacts.common.PwdModifyDialog;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceCheckInter;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceCheckInterImp;
import cn.miritix.component.ExitApplication;

import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Key;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {
	/**
	 * Cached password-change dialog that toTip reuses; it is rebuilt when missing or when a
	 * different activity asks for it.
	 */
	private static PwdModifyDialog pwdModifyDialog = null ;
	/**
	 * Activity that pwdModifyDialog was built for, compared by reference in toTip to decide
	 * whether a new dialog is needed.
	 */
	private static Activity pwdModifyOwner = null ;
	
	/**
	 * 弹出信息提示框
	 * @param context 程序上下文对象
	 * @param msg 信息内容
	 */
	public static void showToastMsg(Context context, String msg) {
		// Always uses LENGTH_LONG; Toast must be called from a thread with a Looper, normally the
		// main thread.
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 通过电话号码获取归属地信息
	 * @param context 程序上下文对象
	 * @param number 电话号码
	 * @return 获取到的电话号码归属地信息
	 */
	public static String getSpaceByNumber(Context context, String number) {
		// Null means the number was rejected before any lookup (empty, not a phone number, shorter
		// than 3). Once reading starts the result becomes the empty string, so an empty string
		// means no match or a read failure.
		String provinceCity = null;
		if (TextUtils.isEmpty(number)) {
			return provinceCity;
		}
		if (!PhoneNumberUtils.isGlobalPhoneNumber(number)) {
			return provinceCity;
		}
		if (number.length() < 3) {
			return provinceCity;
		}
		InputStream instream = null;
		InputStreamReader inStreamReader = null;
		BufferedReader reader = null;
		provinceCity = "";
		try {
			int firstchar = number.charAt(0);
			String filename = null;
			String area = null;
			String lines = null;
			int lineNum = 0;
			int count = 0;
			String tmpstr = null;
			// Numbers starting with 0 are matched by scanning 0.csv row by row and returning
			// column 1 of the first row whose trimmed prefix the number starts with. Row order
			// decides which prefix wins when several match.
			if (firstchar == '0') {
				filename = "0";
				instream = getAssets(context, filename + ".csv");
				if (instream == null)
					return provinceCity;
				// The CSV assets are decoded as GBK text.
				inStreamReader = new InputStreamReader(instream, "GBK");
				reader = new BufferedReader(inStreamReader);
				tmpstr = reader.readLine();
				while (tmpstr != null) {
					String[] arrs = tmpstr.split(",");
					arrs[0] = arrs[0].trim();
					if (number.startsWith(arrs[0])) {
						return arrs[1];
					}
					tmpstr = reader.readLine();
				}
				return provinceCity;
			} else if ((firstchar == '1') && number.length() >= 7) {
				area = number.substring(0, 4);
				lines = number.substring(4, 7);
				lineNum = getLineNumber(lines);
				instream = getAssets(context, area + ".csv");
				if (instream == null)
					return provinceCity;
				inStreamReader = new InputStreamReader(instream, "GBK");
				reader = new BufferedReader(inStreamReader);
				tmpstr = reader.readLine();
				// Reads forward until tmpstr holds the 0-based line lineNum or the file ends.
				while (tmpstr != null && count < lineNum) {
					tmpstr = reader.readLine();
					count++;
				}
				// A row is used only when the file was long enough and the row has exactly two
				// comma fields; otherwise the empty string is returned.
				if (count == lineNum && tmpstr != null) {
					String[] arrs = tmpstr.split(",");
					if (arrs.length == 2) {
						return arrs[1];
					}
				}
				return provinceCity;
			} else {
				return provinceCity;
			}
		} catch (Exception e) {
			// Any read or parse failure, including a missing asset, ends here and the method
			// returns the empty string.
			System.out.println("fillContactsCity ==>" + e.toString());
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (inStreamReader != null) {
					inStreamReader.close();
				}
				if (instream != null) {
					instream.close();
				}
			} catch (Exception ee) {
			}

		}
		return provinceCity;
	}

	/**
	 * 获取电话号码的线路组成号
	 * @param linestr 线路号字符串
	 * @return 获取到的线路号组成号
	 */
	public static int getLineNumber(String linestr) {
		// Skips up to three leading zeros before parsing, so '007' gives 7 and '040' gives 40.
		// '000' returns 0 directly, because all its characters would be stripped. Needs at least
		// three characters, and non-digits throw NumberFormatException.
		int startindex = 0;
		for (int i = 0; i < 3; i++) {
			char ch = linestr.charAt(i);
			if (ch == '0'){
				startindex++;
			}else{
				break;
			}
		}
		if(startindex == 3){
			return 0 ;
		}else{
			return Integer.valueOf(linestr.substring(startindex)).intValue();
		}
	}

	/**
	 * 通过asset获取相应的mobile number归属地对应CSV文件资源
	 * @param context 程序上下文对象
	 * @param filename 获取的文件名
	 * @return 获取到的INPUT流
	 */
	public static InputStream getAssets(Context context, String filename) throws Exception {
		// A missing asset throws rather than returning null; getSpaceByNumber's catch turns that
		// into the empty string.
		return context.getResources().getAssets().open(filename);
	}

	/**
	 * 计算多点触控时两个触摸点之间的距离
	 * @param event 触摸事件
	 * @return
	 */
	@SuppressLint("FloatMath")
	public static float spacing(MotionEvent event) {
		// Euclidean distance between pointer 0 and pointer 1, so the event must carry at least two
		// pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 获取图片资源
	 * @param bytes
	 * @return
	 */
	public static Bitmap getBitmap(byte[] bytes) {
		// Null input gives null; BitmapFactory also returns null for bytes it cannot decode.
		if(bytes != null){
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}else{
			return null;
		}
	}

	/**
	 * 获取Android系统SDK版本号
	 * @return
	 */
	public static int getSdkVersion() {
		// Build.VERSION.SDK holds the API level as a string, parsed here to an int.
		return Integer.parseInt(Build.VERSION.SDK);
	}

	/**
	 * 设置TabHost标签的字体大小
	 * @param tabhost
	 * @param size
	 */
	public static void setTabHostFontSize(TabHost tabhost, int size) {
		if (tabhost != null) {
			int count = tabhost.getTabWidget().getChildCount();
			for (int i = 0; i < count; i++) {
				// Expects each tab indicator to contain a TextView with id android.R.id.title. The
				// size goes through setTextSize's default unit, scaled pixels.
				TextView txtView = (TextView) tabhost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
				txtView.setTextSize(size);
			}
		}
	}

	/**
	 * 判断字符串是否为空
	 * @param str 需要判断的字符串
	 * @return result 字符串是否为空
	 */
	public static boolean strIsEmpty(String str){
		// True for null, empty or whitespace-only text; trim only runs after the null check has
		// passed.
		return TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim());
	}
	/**
	 * 调用输入对话栏
	 * @param context 程序上一下文对象
	 * @param title 信息提示框的标题信息
	 * @param listener
	 * @param inputView
	 */
	public static void showInputDialog(Context context, String title, DialogInterface.OnClickListener listener, EditText inputView){
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setView(inputView);
		// The positive button runs listener, which reads inputView itself; the neutral button only
		// dismisses the dialog.
		dialog.setPositiveButton(context.getString(R.string.app_sure), listener);
		dialog.setNeutralButton(context.getString(R.string.app_cancel), null);
		dialog.show();
	}
	/**
	 * 创建一个选择性的对话款
	 * @param context
	 * @param title
	 * @param listener
	 * @param items
	 * @return
	 */
	public static AlertDialog createDialogSelecter(Context context, String title, DialogInterface.OnClickListener listener, String[] items){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setItems(items, listener);
		// The dialog is created but not shown; the caller decides when to show it.
		AlertDialog alert = builder.create();
		return alert ;
	}
	
	/**
	 * 检测SDCARD是否可用
	 * @return Result 
	 * 		true ; 可用
	 * 		false ; 不可用
	 */
	public static boolean checkSdcard() {
		boolean result = false;
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only card returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			result = true;
		}
		return result;
	}

	/**
	 * 获取SDCARD的根路径
	 * @return
	 */
	public static String getSdcardRoot() {
		String result = null;
		// Null when the card is not mounted; createFile, getEncryption and getDeencryption check
		// for this before building paths.
		if (checkSdcard()) {
			result = Environment.getExternalStorageDirectory().toString();
		}
		return result;
	}
	
	/**
	 * 本地判断文件是否存在
	 * @param filename 文件的全路径名称
	 * @return true ;存在 <br />
	 * false ; 不存在
	 */
	public static boolean checkFileExists(String filename){
		File file = new File(filename);
		return file.exists();
	}

	/**
	 * 退出系统
	 */
	public static void exitApp() {
		ExitApplication.getInstance().exit();
	}

	/**
	 * 退出并重新启动应用程序
	 * @param context 程序上下文对象
	 */
	public static void exitApp(Context context) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks ActivityManager to restart this app's own package, identified by its package name.
		am.restartPackage(context.getPackageName()) ;
	}
	
	/**
	 * 创建文件
	 * @param dir 目录名称
	 * @param filename 文件名
	 * @return true ; 创建成功 <br />
	 * false ; 创建失败
	 */
	public static boolean createFile(String dir, String filename){
		// True only when a new file was actually created. An existing file, an unmounted card or
		// an IO error all give false, so false does not mean the file is absent.
		boolean result = false ;
		String sdcard_root = getSdcardRoot() ;
		if(sdcard_root != null){
			String path_str = sdcard_root+"/"+dir ;
			File path = new File(path_str) ;
			// Missing parent folders are created first. If mkdirs fails, createNewFile throws, the
			// exception is printed and the result stays false.
			if(!path.exists()){
				path.mkdirs() ;
			}
			String full_file_name = path_str+"/"+filename ;
			File file = new File(full_file_name) ;
			if(!file.exists()){
				try {
					result = file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result ;
	}
	/**
	 * 获取文件的所有行读取到相应的ArrayList中
	 * @param filename 文件的名称
	 * @param enc 文件读取的编码方式
	 * @return result 获取到的List集合
	 */
	public static ArrayList<String> getFileLines(String filename, String enc){
		// Returns null on any failure, such as a missing file or an unknown encoding name. An
		// empty file gives an empty list; otherwise there is one entry per line, without line
		// terminators.
		ArrayList<String> template = null ;
		InputStreamReader inStreamReader = null ;
		FileInputStream fInputStream = null ;
		BufferedReader reader = null ;
		try {
			fInputStream = new FileInputStream(filename);
			if(fInputStream != null){
				inStreamReader = new InputStreamReader(fInputStream,enc);
				reader = new BufferedReader(inStreamReader);
				template = new ArrayList<String>();
				String tmp = reader.readLine();
				while (tmp != null) {
					template.add(tmp);
					tmp = reader.readLine();
				}
			}
		} catch (Exception ex) {
			template = null ;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (inStreamReader != null) {
					inStreamReader.close();
				}
				if (fInputStream != null) {
					fInputStream.close();
				}
			} catch (Exception ex) {

			}
		}
		return template;
	}
	/**
	 * 删除文件
	 * @param filename 文件的全名称
	 * @return result 文件删除的结果
	 */
	public static boolean deleteFile(String filename){
		File file = new File(filename);
		// False when the file did not exist or could not be removed.
		return file.delete();
	}
	/**
	 * 写入一行内容并关闭BufferedWriter
	 * @param bw
	 * @param content
	 * @throws Exception
	 */
	public static void writeContent(BufferedWriter bw, String content) throws Exception{
		bw.write(content);
		bw.newLine() ;
		// Closing the writer here means each BufferedWriter can take only one call.
		bw.close();
	}
	/**
	 * XML格式数据处理
	 * @param str
	 * @return
	 */
	public static String formatXml(String str){
		// Null or empty input becomes a single space, not an empty string.
		if(TextUtils.isEmpty(str)){
			return " ";
		}else{
			// & is escaped first so that the & inside the entities added later is not escaped
			// again; '<a&b>' becomes '&lt;a&amp;b&gt;'.
			return str.replaceAll("&", "&amp;").replaceAll(">", "&gt;").replaceAll("<", "&lt;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
		}
	}
	/**
	 * XML格式数据处理
	 * @param str
	 * @return
	 */
	public static String reFormatxml(String str){
		if(TextUtils.isEmpty(str)){
			return " ";
		}else{
			// &amp; is restored last, so '&amp;lt;' becomes '&lt;' and not '<'.
			return str.replaceAll("&gt;", ">").replaceAll("&lt;", "<").replaceAll("&quot;", "\"").replaceAll("&apos;", "'").replaceAll("&amp;", "&");
		}
	}
	
	/**
	 * 设置图片验证码
	 * @param chars 验证码字符
	 * @return
	 */
	public static Bitmap getCheckBmp(String[] chars, int width, int height){
		// Draws each string on a gray RGB_565 canvas at x = 5 + i*width/5 with 30px text and
		// baseline height/2+10. With width 200 the first five land at 5, 45, 85, 125 and 165, and
		// a sixth would start at 205, outside the image. Twenty lines in dark random colours are
		// then drawn over the text.
		Bitmap bmp = Bitmap.createBitmap(width, height, Config.RGB_565);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		canvas.drawColor(Color.GRAY);
		Random ran = new Random();
		int len = chars.length;
		int color;
		for(int i=0;i<len;i++) {
			color = getRandomColor(false);
			paint.setColor(color);
			paint.setTextSize(30);
			paint.setStyle(Style.FILL_AND_STROKE);
			canvas.drawText(chars[i], 5+i*width/5, height/2+10, paint);
		}
		for(int i=1;i<=20;i++){
			color = getRandomColor(true);
			paint.setStyle(Style.FILL);
			paint.setColor(color);
			canvas.drawLine(ran.nextInt(width), ran.nextInt(height), ran.nextInt(width), ran.nextInt(height), paint);
		}
		return bmp;
	}
	/**
	 * 随机生成一个颜色值
	 * @param uflag true ; 生成较暗的颜色(各分量0-127)
	 * @return 随机生成的颜色
	 */
	public static int getRandomColor(boolean uflag){
		Random ran = new Random();
		// Creates a new Random on each call. Color.rgb always sets alpha to 255, so both branches
		// give opaque colours.
		return uflag ? Color.rgb(ran.nextInt(128), ran.nextInt(128), ran.nextInt(128)) : Color.rgb(ran.nextInt(256), ran.nextInt(256), ran.nextInt(256));
	}
	/**
	 * 加密函数
	 * @param source
	 * @return
	 * @throws Exception
	 */
	public static String encode(String source) throws Exception{
		// Input is either one integer or a comma-separated list of integers; null or empty input
		// is rejected with an Exception.
		if (source == null || "".equals(source)) {
			throw new Exception("字符串为NULL或者为空，不能加密！");
		}
		String retStr = null ;			
		// List form: the first value gets +10, odd positions -10, and even positions after the
		// first +20, each wrapped into byte range. '1,2,3' gives '11,-8,23'.
		if(source.indexOf(",") != -1){
			String[] strs = source.split(",");
			StringBuffer sb = new StringBuffer();
			int i ; int k ;
			try{
				k = new Integer(strs[0]).intValue();
				k = k+10 ;
				// Wraps upward overflow: 120+10=130 becomes -126, the same value the byte cast
				// would produce.
				if(k > 127){
					k -= 256 ;
				}
				// The appended value is the byte cast, so every output field lies in -128..127.
				sb.append(String.valueOf((byte)k));
				i = 1 ;
				while(i < strs.length){
					k = new Integer(strs[i]).intValue();
					if(i%2 != 0){
						k = k - 10 ;
						// Wraps downward: -120-10=-130 becomes 126.
						if(k < -127){
							k = k + 256 ;
						}
						sb.append(","+ String.valueOf((byte)k));
					}else{
						k = k + 20 ;
						if(k > 127){
							k = k - 256 ;
						}
						sb.append(","+ String.valueOf((byte)k));
					}
					i++ ;
				}
				retStr = sb.toString();
			}catch(NumberFormatException nfe){
				throw new Exception("字符串不合法，不能含有在-127到127之间的数字！");
			}catch(Exception ex){
				throw new Exception("字符串加密处理失败！"+ex.getMessage());
			}
		}else{
			try{
				// Single-value form applies only the +10 shift, so '5' gives '15' and '125' gives
				// '-121'.
				int k = new Integer(source).intValue();
				k = k+10 ;
				if(k > 127){
					k = k - 256 ;
				}
				retStr = String.valueOf((byte)k);
			}catch(NumberFormatException nfe){
				throw new Exception("字符串不合法，不能含有在-127到127之间的数字！");
			}catch(Exception ex){
				throw new Exception("字符串加密处理失败！"+ex.getMessage());
			}
		}
		return retStr ;
	}
	/**
	 * 解密函数
	 * @param source
	 * @return
	 * @throws Exception
	 */
	public static String decode(String source) throws Exception{
		if (source == null || "".equals(source)) {
			throw new Exception("字符串为NULL或者为空，不能解密！");
		}
		String retStr = null ;
		// Reverses encode position by position: the first value -10, odd positions +10, even
		// positions after the first -20, wrapping the same way. '11,-8,23' returns '1,2,3'.
		if(source.indexOf(",") != -1){
			String[] strs = source.split(",");
			StringBuffer sb = new StringBuffer();
			int i ; int k ;
			try{
				k = new Integer(strs[0]).intValue();
				k = k - 10 ;
				if(k < -127){
					k = k + 256 ;
				}
				sb.append(String.valueOf((byte)k));
				i = 1 ;
				while(i < strs.length){
					k = new Integer(strs[i]).intValue();
					if(i%2 != 0){
						k = k + 10 ;
						if(k > 127){
							k = k - 256 ;
						}
						sb.append(","+ String.valueOf((byte)k));
					}else{
						k = k - 20 ;
						if(k < -127){
							k = k + 256 ;
						}
						sb.append(","+ String.valueOf((byte)k));
					}
					i++ ;
				}
				retStr = sb.toString();
			}catch(NumberFormatException nfe){
				throw new Exception("字符串不合法，不能含有在-127到127之间的数字！");
			}catch(Exception ex){
				throw new Exception("字符串解密处理失败！"+ex.getMessage());
			}
		}else{
			try{
				int k = new Integer(source).intValue();
				k = k - 10 ;
				if(k < -127){
					k = k + 256 ;
				}
				retStr = String.valueOf((byte)k);
			}catch(NumberFormatException nfe){
				throw new Exception("字符串不合法，不能含有在-127到127之间的数字！");
			}catch(Exception ex){
				throw new Exception("字符串解密处理失败！"+ex.getMessage());
			}
		}
		return retStr ;		
	}
	
	/**
	 * 检测网络是否存在
	 * @param context 程序上下文对象
	 * @return
	 */
	public static boolean checkCurrentNetwork(Context context){
		boolean result = false ;
		// True when there is an active network that reports isAvailable; its connected state is
		// not checked here.
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    final NetworkInfo info = cManager.getActiveNetworkInfo() ;  
	    if(info !=null && info.isAvailable()){  
	       result = true ;
	    }
		return result ;
	}
	
	/**
	 * 通过程序上下文对象(Context)来判断当前网络类型是Wifi还是GPRS,或是无网络<br>
	 * @param context 程序上下文对象
	 * @return 1  : WIFI <br> 2  : GPRS <br> -1 : NULL
	 */
	public static int isWifiOrGprs(Context context) { 
		// Returns -1 without querying network types when checkCurrentNetwork finds nothing
		// available.
		if(checkCurrentNetwork(context)){
			boolean isWifiConnected, isGprsConnected;          
			ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiinfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Wi-Fi takes priority, so with both connected the result is 1. The mobile info is
			// null-checked because devices without a mobile radio can return null for it.
			isWifiConnected = wifiinfo.getState() == State.CONNECTED;
			NetworkInfo gprsInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			isGprsConnected = gprsInfo != null && gprsInfo.getState() == State.CONNECTED ;

			if (isWifiConnected) {
				return 1;
			} else {
				if (isGprsConnected) {
					return 2;
				}
			}
		}
		return -1;
	}

	/**
	 * 展示提示对话框，让用户设置网络
	 * @param context 上下文对象
	 * @param requestCode 设置网络返回识别码
	 * @param cancelListener 取消事件
	 */
	public static void toSettingNetwork(final Activity context,final int requestCode,DialogInterface.OnClickListener cancelListener){ 
		new AlertDialog.Builder(context).setTitle(context.getString(R.string.check_net_title))
		.setMessage(R.string.check_net_info)
		.setPositiveButton(context.getString(R.string.check_network), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton){
				// Opens the wireless settings screen for a result, so the activity gets
				// requestCode back in onActivityResult when settings closes.
				context.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), requestCode) ;
			}
		}).setNegativeButton("取消",cancelListener).create().show();
	}
	/**
	 * 展示提示对话框，提醒用户修改密码
	 * @param context
	 * @param cancelListener 取消对象监听器
	 */
	public static void toTip(final Activity context,DialogInterface.OnClickListener cancelListener){ 
		new AlertDialog.Builder(context).setTitle("密码修改提示:")
		.setMessage("为了您的信息安全，请修改登录密码")
		.setPositiveButton("修改密码", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The cached dialog is reused only for the same activity; a new owner gets a fresh
				// PwdModifyDialog, and both statics are updated together.
				if(pwdModifyDialog == null || pwdModifyOwner != context){
					pwdModifyDialog = new PwdModifyDialog(context) ;
					pwdModifyOwner = context ;
				}
				pwdModifyDialog.show();
			}
		}).setNegativeButton("取消",cancelListener).create().show();
	}
	
	/**
	 * 获取文件的二进制信息的String串<br>
	 * <strong>格式</strong>每个字节以0-255的整数表示，以逗号分隔
	 * @param filename
	 * @return
	 */
	public static String getFileString(String filename){
		// Each byte is written as an unsigned decimal 0 to 255, joined by commas; bytes 0x41 and
		// 0xFF give '65,255'.
		FileInputStream fis = null ;
		int c ;
		String result = null ;
		StringBuffer sb = null ;
		try{
			fis = new FileInputStream(filename);
			while((c = fis.read()) != -1){
				if(sb == null){
					sb = new StringBuffer();
					sb.append(c);
				}else{
					sb.append(","+c);
				}
			}
			// An empty file leaves sb null, so this line throws and the method returns null, as it
			// does for a missing file.
			result = sb.toString() ;
			return result ;
		}catch(Exception ex){
			if(fis != null){
				try{
					fis.close();
				}catch(IOException ioe){
					ioe.printStackTrace();
				}
			}
			return null ;
		}finally{
			if(fis != null){
				try{
					fis.close();
				}catch(IOException ioe){
					ioe.printStackTrace();
				}
			}
		}
	}
	/**
	 * 创建文件
	 * @param filename
	 * @param fileStr
	 * @return
	 */
	public static boolean createFileFromString(String filename,String fileStr){
		FileOutputStream fos = null ;
		try{
			fos = new FileOutputStream(filename);
			// The output file is opened, and so truncated, before parsing. Only the text before
			// the first ';' is used. Each comma field must be a signed byte from -128 to 127, so
			// '65,-1' writes 0x41 0xFF, while a field such as '255' throws, leaves an empty file
			// and returns false.
			String[] strs = fileStr.split(";")[0].split(",");
			byte[] info = new byte[strs.length];
			for(int i=0;i<strs.length;i++){
				info[i] = Byte.valueOf(strs[i]) ;
			}
			fos.write(info);
		}catch(Exception ex){
			ex.printStackTrace() ;
			return false ;
		}finally{
			if(fos != null){
				try{
					fos.close();
				}catch(IOException ioe){
					ioe.printStackTrace();
				}
			}
		}
		return true;
	}
	/**
	 * 获取指定文件的加密结果和密钥
	 * @param filename
	 * @param deskeyname
	 * @return
	 */
	public static String[] getEncryption(String filename, String deskeyname){
		// Reads the file as unsigned comma-separated bytes and ensures a key file named deskeyname
		// exists on the card. ClientCommonUtils then prepares the key and encrypts. Returns
		// {content ciphertext joined with the key string, encrypted key string}, or null when the
		// card is unmounted or any step throws.
		Log.i("Test", "start getEncryption") ;
		String[] result = null ;
		FileInputStream fis = null ;
		int c ;
		StringBuffer sb = null ;
		try{
			String sdcardroot = getSdcardRoot();
			if(sdcardroot != null){
				try{
					fis = new FileInputStream(filename);
					while((c = fis.read()) != -1){
						if(sb == null){
							sb = new StringBuffer();
							sb.append(c);
						}else{
							sb.append(","+c);
						}
					}
				}catch(Exception ex){
					// 读取失败时继续使用已读取的内容
				}finally{
					if(fis != null){
						try{
							fis.close();
							// fis is set to null so the outer finally does not close it again.
							fis = null ;
						}catch(IOException ioe){
							ioe.printStackTrace();
						}
					}
				}
				// The key file sits in a fixed folder under the SD card root; createFile creates
				// it empty when missing.
				String deskey_path = sdcardroot+"/Pimsky/"+deskeyname ;
				
				if(!checkFileExists(deskey_path)){
					createFile("Pimsky/",deskeyname) ;
				}
				// saveDesKey is called on the key path before getDesKeyBytesStr and getDesKey read
				// the same path. The key string and Key object therefore reflect what that call
				// left in the file.
				ClientCommonUtils.saveDesKey(deskey_path);
				String keyStr = ClientCommonUtils.getDesKeyBytesStr(deskey_path) ;
				Key key = ClientCommonUtils.getDesKey(deskey_path) ;
				// If nothing was read, sb is still null, this line throws, and the method returns
				// null.
				String str = ClientCommonUtils.encryptRes(sb.toString(),key);
				// The content ciphertext is joined with the key string using ','; the second array
				// slot holds the key string encrypted with the same key.
				str = ClientCommonUtils.joinFile(str, keyStr, ",");
				keyStr = ClientCommonUtils.encryptRes(keyStr,key);
				Log.i("Test", "end getEncryption") ;
				result = new String[]{
					str,keyStr	
				};
			}
		}catch(Exception ex){
			ex.printStackTrace() ;
		}finally{
			if(fis != null){
				try{
					fis.close();
				}catch(IOException ioe){
					ioe.printStackTrace();
				}
			}
		}
		return result ;
	}

	/**
	 * 获取服务器上的密文字符串，进行解密，存放在filename文件内，密钥生成在SDCARD的deskeyname文件内
	 * @param str
	 * @param filename
	 * @param deskeyname
	 * @return
	 */
	public static boolean getDeencryption(String str,String filename, String deskeyname) throws Exception {
		Log.i("Test", "start getDeencryption") ;
		// Null or empty str and an unmounted card are reported as NullPointerException, not as
		// false. False comes only from a failure while writing the output file; other exceptions
		// propagate to the caller.
		if (str != null && !"".equals(str)){
			byte[] bts = null ;
			String sdcardroot = Tools.getSdcardRoot();
			if(sdcardroot != null){
				String deskey_path = sdcardroot+"/Pimsky/"+deskeyname ;
				if(!checkFileExists(deskey_path)){
					Tools.createFile("Pimsky/",deskeyname) ;
				}   
				// Index 0 of the split result is used as the content byte list. Index 1 is
				// converted to bytes and saved to the key file before getDesKey reads that file
				// back.
				String[] tmpStrs = ClientCommonUtils.splitFile(str, ",") ;
				String[] strs = tmpStrs[0].split(",");
				byte[] encodeKeys = ClientCommonUtils.convertStr2Bytes(tmpStrs[1] , ",", 0);
				ClientCommonUtils.saveDesKey(encodeKeys,deskey_path);
				bts = new byte[strs.length];
				// Parsing to signed bytes and joining again normalises each field, so '007'
				// becomes '7'. Values outside -128..127 throw NumberFormatException.
				for(int i=0;i<strs.length;i++){
					bts[i] = Byte.valueOf(strs[i]) ;
				}
				StringBuffer sb = null ;
				for(int i=0;i<bts.length;i++){
					if(sb == null){
						sb = new StringBuffer();
						sb.append(bts[i]);
					}else{
						sb.append(","+bts[i]);
					}
				}
				Key key = ClientCommonUtils.getDesKey(deskey_path) ;
				strs = ClientCommonUtils.decryptRes(sb.toString(),key).split(",");
				bts = new byte[strs.length];
				// The decrypted text is again a comma-separated signed byte list, and each field
				// becomes one byte of the output file.
				for(int i=0;i<strs.length;i++){
					bts[i] = Byte.valueOf(strs[i]) ;
				}
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(filename);
					fos.write(bts);
					fos.close() ;
					Log.i("Test", "end getDeencryption") ;
				} catch (Exception e) {
					e.printStackTrace();
					return false ;
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception ex) {

						}
					}
				}
			}else{
				throw new NullPointerException("sdcard can't be used!"); 
			}
		}else{
			throw new NullPointerException("str can't be null");
		}
		return true;
	}
	/**
	 * 文件拷贝
	 * @param src 源文件地址
	 * @param dest 目标文件地址
	 * @throws IOException
	 */
	public static void copyFile(String src,String dest) throws IOException{
		File srcFile = new File(src);
		File destFile = new File(dest) ;	
		// The input is opened before the try. A missing source throws FileNotFoundException with
		// nothing to close, while a failing destination open still closes the input through the
		// outer finally.
		FileInputStream input = new FileInputStream(srcFile);
		try{
			FileOutputStream output = new FileOutputStream(destFile);
			try{
				byte[] buffer = new byte[1024];
				int n = 0;
				// Copies in 1 KB chunks until read returns -1 at end of file.
				while(-1 != (n = input.read(buffer))){
					output.write(buffer, 0, n);
				}
			}finally{
				if(output != null){
					try{
						output.close();
					}catch(IOException ioe){
						ioe.printStackTrace();
					}
				}
			}
		}finally{
			if(input != null){
				try{
					input.close();
				}catch(IOException ioe){
					ioe.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 通过传入的时间获得时间展示的格式（小时，天，月，年），以及前或后的表示
	 * @param times 时间基数
	 * @return 时间展示的格式
	 */
	public static String getTimeStr(long times){
		// Months are fixed at 30 days and years at 360, and each unit is truncated. A span of 90
		// minutes gives '1小时前', 45 days gives '1月前', and under one second gives '0秒前'.
		long curTimes = System.currentTimeMillis() ;
		long spanTimes = curTimes - times ;
		long second = 1000 ;
		long minute = second*60 ;
		long hour = minute*60 ;
		long day = hour*24 ;
		long month = day*30 ;
		long year = month*12 ;
		String startStr = "" ;
		String endStr = "前" ;
		long value = 0 ;
		// A negative span means a time in the future: the suffix becomes '后' and the magnitude is
		// used for the value.
		if(spanTimes < 0){
			endStr = "后" ;
			spanTimes = -spanTimes ;
		}
		if(spanTimes >= year){
			startStr = "年" ;
			value = spanTimes/year ;
		}else if(spanTimes >= month){
			startStr = "月" ;
			value = spanTimes/month ;
		}else if(spanTimes >= day){
			startStr = "天" ;
			value = spanTimes/day ;
		}else if(spanTimes >= hour){
			startStr = "小时" ;
			value = spanTimes/hour ;
		}else if(spanTimes >= minute){
			startStr = "分钟";
			value = spanTimes/minute ;
		}else{
			startStr = "秒";
			value = spanTimes/second ;
		}
		
		return value+startStr+endStr ;
	}
	/**
	 * 判断手机号码的格式</br>格式如下各式
	 * <code>
	 * ^(((\+86)?(13[0-9])|(\+86)?(15[^4, \D])|(\+86)?(18[0,5-9]))\d{8}$)|(((\+86)?[0-9]{1}[1-9]{1}[0-9]{1,2}-)?[1-9]{1}[0-9]{5,8}$)|((400|800)-[0-9]{3}-[0-9]{4}$)|(1[0-9]{2,6}$)|(9[0-9]{4})
	 * </code> 
	 * @param mobiles 手机号
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		// The pattern is compiled on every call. It accepts 11-digit 13x, 15x (not 154) and 18x
		// numbers with optional +86, and landlines with an optional area-code prefix and dash. It
		// also accepts 400/800 numbers as 3-3-4 with dashes, 3 to 7 digit numbers starting with 1,
		// and 5-digit numbers starting with 9.
		Pattern p = Pattern.compile("^(((\\+86)?(13[0-9])|(\\+86)?(15[^4, \\D])|(\\+86)?(18[0,5-9]))\\d{8}$)|" +
				"(((\\+86)?[0-9]{1}[1-9]{1}[0-9]{1,2}-)?[1-9]{1}[0-9]{5,8}$)|((400|800)-[0-9]{3}-[0-9]{4}$)|" +
				"(1[0-9]{2,6}$)|(9[0-9]{4})");
		// matches requires the whole string to fit one alternative; a null argument throws
		// NullPointerException.
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	/**
	 * 获得String中所有长度大于6的连续数字串，并以ArrayList的形式返回
	 * @param str 字符串
	 * @return
	 */
	public static List checkMobileInText(String str){
		// Splits on runs of non-digits and keeps digit runs of seven or more characters; 'call
		// 13812345678 or 12345' yields ['13812345678'].
		List ls = new ArrayList();
		String tStr[] = str.split("\\D+");
		for (String tmp : tStr) {
			if(tmp.length()>6){
				ls.add(tmp);
			}
		}
		return ls;
	}
	/**
	 * 用来检测是否能链接到该url链接
	 * @param url
	 * @return
	 */
	public static boolean checkURL(String url) {
		HttpURLConnection conn = null;
		boolean value = false;
		try {
			// Only HTTP 200 gives true; other status codes and connection errors give false.
			// getResponseCode performs a blocking request, so this must not run on the main
			// thread.
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != 200) {
				value = false;
			} else {
				value = true;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return value;
	}
	/**
	 * 检测当前时间是否在设置时间之内
	 * @param curTime
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public static boolean checkInTime(long curTime,long startTime,long endTime){
		Date startDate ;
		Date endDate ;
		// startTime -1 selects a fixed overnight window from 23:00 to 07:00 around curTime. Before
		// 07:00 the start moves to 23:00 of the previous day; otherwise the end moves to 07:00 of
		// the next day. At 02:00 the window runs from yesterday 23:00 to today 07:00 and the
		// result is true.
		if(startTime == -1){
			startDate = new Date(curTime);
			endDate = new Date(curTime);
			startDate.setHours(23);
			startDate.setMinutes(0);
			startDate.setSeconds(0);
			endDate.setHours(7);
			endDate.setMinutes(0);
			endDate.setSeconds(0);
			if(curTime < endDate.getTime()){
				startDate.setTime(startDate.getTime()-86400000);
			}else{
				endDate.setTime(endDate.getTime()+86400000);
			}
		}else{
			// When startTime is after endTime the window crosses midnight. The start takes
			// curTime's day with startTime's hour and minute, and the end takes the next day with
			// endTime's hour and minute. Seconds are zeroed, but curTime's milliseconds remain in
			// both bounds.
			if (startTime > endTime){
				Date tmp = new Date(startTime);
				startDate = new Date(curTime);
				startDate.setHours(tmp.getHours());
				startDate.setMinutes(tmp.getMinutes());
				startDate.setSeconds(0);
				Date tmp1 = new Date(endTime);
				endDate = new Date(curTime+86400000);
				endDate.setHours(tmp1.getHours());
				endDate.setMinutes(tmp1.getMinutes());
				endDate.setSeconds(0);
			}else{
				Date tmp = new Date(startTime);
				startDate = new Date(curTime);
				startDate.setHours(tmp.getHours());
				startDate.setMinutes(tmp.getMinutes());
				startDate.setSeconds(0);
				Date tmp1 = new Date(endTime);
				endDate = new Date(curTime);
				endDate.setHours(tmp1.getHours());
				endDate.setMinutes(tmp1.getMinutes());
				endDate.setSeconds(0);
			}
		}
		// Both bounds are inclusive.
		if(startDate.getTime() <= curTime && curTime <= endDate.getTime()){
			return true ;
		}else{
			return false ;
		}
	}
	/**
	 * 获得本地的地址信息
	 * @param p
	 * @param context
	 * @return
	 * @throws IOException
	 */
	public static String getLocaleAddress(GeoPoint p, Context context) throws IOException {
		// GeoPoint stores microdegrees, hence the division by 1E6, so 39904200 becomes 39.9042.
		// getFromLocation runs twice with the same arguments, first as a null test and then for
		// the result. Returns the first address's lines, each followed by a newline, an empty
		// string when no address comes back, or null when the geocoder returns null.
		Geocoder geoCoder =new Geocoder(context, Locale.getDefault()); 
		String s ;
		if(geoCoder.getFromLocation(
				p.getLatitudeE6()  /1E6, 
				p.getLongitudeE6() /1E6, 1) != null){ 
			List<Address> addresses = geoCoder.getFromLocation(
					p.getLatitudeE6()  /1E6, 
					p.getLongitudeE6() /1E6, 1); 
	        StringBuilder add = new StringBuilder();  
	        if (addresses.size() > 0){
	            for (int i=0; i<=addresses.get(0).getMaxAddressLineIndex(); i++){ 
	                add.append(addresses.get(0).getAddressLine(i)+"\n"); 
	            }
	        }  
	        s= add.toString() ;  
	    }else{
	    	s = null ;
	    }
		return s ; 
	}
	/**
	 * 服务器接收信号解析到checkInfo中
	 * @param str
	 * @return
	 */
	public static List<CheckInfo> parsePreInfo(String str){
		// Records are separated by ']' and fields by ';'. Each record needs at least 15 fields: 0
		// to 4 go to id, name, time, text and privacy, 5 and 6 to longitude and latitude, and 7 to
		// the picture. 11 is the region, 12 icon bytes and 13 the number; field 14 is read from
		// the first record only and stored in AppData.count.
		List<CheckInfo> list = new ArrayList<CheckInfo>();
		String[] str1 = str.split("]");
		// One random j from 0 to 5 shifts every record by the same amount: longitude by
		// (-1)^j*0.00004*j and latitude by (-1)^(j+1)*0.000023*j. For j=3, longitude drops 0.00012
		// and latitude rises 0.000069; j=0 leaves both unchanged.
		int j = (new Random()).nextInt(6);
		for(int i = 0; i < str1.length; i++){
			String[] str2 = str1[i].split(";");
			CheckInfo checkinfo = new CheckInfo();
			checkinfo.setCheckid(str2[0]);
			checkinfo.setName(str2[1]);
			checkinfo.setChecktime(str2[2]);
			checkinfo.setText(str2[3]);
			checkinfo.setPrivate_set(str2[4]);
			checkinfo.setLon(String.valueOf((Double.valueOf(str2[5]))
	        		+(Math.pow(-1.0, j))*0.00004*j));
			checkinfo.setLat(String.valueOf((Double.valueOf(str2[6]))
					+(Math.pow(-1.0, j+1))*0.000023*j));
			checkinfo.setPicture(str2[7]);
			checkinfo.setRegionArea(str2[11]);
			AppData appdata = AppData.getInstance();
			// split never yields null elements, so this branch runs for every record. The icon is
			// written under the name in field 1 and, if that path stays inside the location
			// folder, decoded into AppData.userIcons under that name.
			if(str2[12] != null){
				changeStringToPicFile(str2[12], str2[1]) ;
				File picFile = new File("sdcard/pimsky/location/"+ str2[1]+ ".jpg");
				if(isInsideDir(new File("sdcard/pimsky/location/"), picFile)){
			    	appdata.userIcons.put(str2[1], BitmapFactory.decodeFile(picFile.getPath()));
				}
			}
		    if(i == 0){
		    	appdata.count = str2[14];
		    }
			checkinfo.setNumber(str2[13]);
			list.add(checkinfo);
		}
		return list;
	}
	/**
	 * 将String类型的数据转化成图片文件
	 * @param pic
	 * @param infoseq
	 */
	public static void changeStringToPicFile(String pic,String infoseq){
		 FileOutputStream fos = null;
	            try {
	            	// The relative 'sdcard/...' paths resolve against the process working
	            	// directory. The target is checked before anything is created, so an infoseq
	            	// such as '../x' returns without writing.
	            	File file = new File("sdcard/pimsky/location/");
					File f  = new File("sdcard/pimsky/location/"+infoseq+".jpg");
					if(!isInsideDir(file, f)){
						return;
					}
					if(!file.exists()){
					  file.mkdirs();
					}
					if(!f.exists()){
					  f.createNewFile();
					}   
			  	    String fileName ="sdcard/pimsky/location/"+infoseq+".jpg";
					 fos = new FileOutputStream(fileName); 
					 // Bytes come from convertStr2Bytes with an empty separator and are written as
					 // the whole file content.
					 byte[] data = ClientCommonUtils.convertStr2Bytes(pic, "", 0);
					 fos.write(data);
					 fos.flush();
	            } catch (Exception e) {
	            	e.printStackTrace();
	            }finally {
	                try {
	                	if(fos!=null){
	                	   fos.close();
	                	}
	                } catch (Exception e) {}
	            }
	}
	/**
	 * 判断文件是否位于指定目录之内
	 * @param dir
	 * @param f
	 * @return
	 */
	private static boolean isInsideDir(File dir, File f){
		try {
			// Canonical paths resolve '..' and symbolic links. Appending the separator stops a
			// sibling such as 'location2' from passing as inside 'location'. Any IOException
			// counts as outside.
			String base = dir.getCanonicalPath() + File.separator;
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * 根据当前缩放级别返回偏移量
	 * @param zoom
	 * @param level
	 * @return
	 */
	public static int getZoom(int zoom,int level){
		// Levels 0 to 14 give 0 and levels 15 to 20 map to fixed values; any other level returns
		// the zoom argument unchanged.
		switch(level){
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
			zoom = 0;
			break;
		case 15:
			zoom = 61;
			break;
		case 16:
			zoom = 141;
			break;
		case 17:
			zoom = 301;
			break;
		case 18:
			zoom = 600;
			break;
		case 19:
			zoom = 1130;
			break;
		case 20:
			zoom = 2300;
			break;
		}
		return zoom;
	}
	/**
	 * 上传签到信息，有图片时读取图片数据一并上传
	 * @param username
	 * @param token
	 * @param memoInfo
	 * @param privateConfig
	 * @param longitude
	 * @param latitude
	 * @param photoStr 图片文件路径
	 * @param encodeKey
	 * @param regionArea
	 * @return
	 */
	public static int changeToStringsc(String username, String token, String memoInfo, String privateConfig, String longitude, String latitude, String photoStr, String encodeKey, String regionArea) {
		// Without a photo, one call sends '1' as content. With a photo, the file is read into
		// blocks of fileContentLength and size is computed from them. A single block goes in one
		// call; several blocks go in a loop where each returned taskId selects the next block.
		String paramStrs[] = null;
		    int result = 0;
			int fileContentLength = 64;
			int blockCount = 0;
			String blockStartIndex = "0";
			CallWebServiceCheckInter call = new CallWebServiceCheckInterImp();
			String isStartLocation = "1";
			 int size = 0;
			 if (photoStr != null) {
					String fileName = photoStr;
					try {
						paramStrs = ClientCommonUtils.readFileForBuffers(fileName, fileContentLength, ",");
						Log.e("param",paramStrs.length+"");
						blockCount = paramStrs.length;
						size = ClientCommonUtils.fileUploadSize(paramStrs, ",");
					} catch (Exception e) {
						e.printStackTrace();
						// -110 marks a local read or upload exception, as opposed to a code
						// returned by the service.
						return -110;
					}
						// A one-block photo is sent in a single call, and that call's return value
						// is the result.
						if (blockCount == 1) {
		                result = call.saveSignateInfo4String(
								username, token, memoInfo, privateConfig, longitude,latitude,paramStrs[0],size, "1",blockStartIndex,null,isStartLocation,regionArea);
		       			 }else{
				    int taskId = call.saveSignateInfo4String(
					    		username, token, memoInfo,privateConfig, longitude,latitude,paramStrs[0],size, "1",blockStartIndex,null,isStartLocation,regionArea);
				      // Each pass stops with result 0 when taskId is 0 or -6; otherwise it sends
				      // the block chosen by taskId. The reply becomes the next taskId, with -10
				      // mapped to 0, and the loop repeats while taskId is zero or positive. Any
				      // other negative reply ends the loop and becomes the result.
				      do{
					     if(taskId == 0||-6 == taskId){
			                return result;
					     }
					    try {
					    	taskId = call.saveSignateInfo4String(username, token, memoInfo,privateConfig, longitude,latitude,ClientCommonUtils.getWaitUpDownloadFileBytesStr(paramStrs, fileContentLength, taskId),size, "1",blockStartIndex,null,isStartLocation,regionArea);
					    } catch (Exception e) {
					    	e.printStackTrace();
					    	return -110;
					    }
					    if(-10 == taskId){
					    	taskId = 0;
					    }
				    }while (taskId >= 0 || taskId == -10);
				    result = taskId;
			           }
		    }else {
				     // No-photo path: the content argument is the literal '1' and size is 0.
				     result = call.saveSignateInfo4String(
				    		 username, token, memoInfo, privateConfig, longitude,latitude,"1",size, "1",blockStartIndex,null,isStartLocation,regionArea);
				     return result;
		    }
			return result;
	}
	/**
	 * 解析好友关系
	 * @param str
	 * @return
	 */
	public static List<ReciveInfo> parseRecivieFriendInfo(String str){
		// Records are split on ']' and fields on ';'. Each record needs at least two fields,
		// friend then note, or ArrayIndexOutOfBoundsException is thrown; an empty str yields one
		// empty record and so throws.
		List<ReciveInfo> list = new ArrayList<ReciveInfo>();
		String[] str1 = str.split("]");
		for(int i=0; i<str1.length; i++){
			String[] str2 = str1[i].split(";");
			ReciveInfo reciveInfo = new ReciveInfo();
			reciveInfo.setFriend(str2[0]);
			reciveInfo.setNote(str2[1]);
			list.add(reciveInfo);
		}
		return list;
	}
	/**
	 * 解析陌生人关系
	 * @param str
	 * @return
	 */
	public static List<StrangerInfo> parseStrangerInfo(String str){
		// Same record layout as parseRecivieFriendInfo: field 0 goes to the stranger name and
		// field 1 to the status.
		List<StrangerInfo> list = new ArrayList<StrangerInfo>();
		String[] str1 = str.split("]");
		for(int i=0; i<str1.length; i++){
			String[] str2 = str1[i].split(";");
			StrangerInfo strangerInfo = new StrangerInfo();
			strangerInfo.setStrangerName(str2[0]);
			strangerInfo.setStrangerStatus(str2[1]);
			list.add(strangerInfo);
		}
		return list;
	} 
	 /**
	  * 根据时间差处理图片：7天以内返回原图，7到90天按天数降低原图透明度，其余返回灰度图片
	 * @param bmpOriginal
	 * @param checktime
	 * @return
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal,String checktime){
		Bitmap bt = bmpOriginal;
		// checktime must match 'yyyy-MM-dd HH:mm:ss'. If it fails to parse, day stays 0 and the
		// original bitmap is returned.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Long times = System.currentTimeMillis();//当前时间毫秒数
		long day = 0;
		try {
			Date date = sdf.parse(checktime);//截至时间转化为毫秒数
			// Counts whole days elapsed, truncated, so 7 days and 23 hours counts as 7.
			day = (times - date.getTime())/(24 * 60 * 60 * 1000);//当前时间与截至时间相差的天数
		} catch (ParseException e) {
			e.printStackTrace();
		}
        int height = bmpOriginal.getHeight();
        int width = bmpOriginal.getWidth();    

        // The grayscale copy is always drawn, even when it is not returned; saturation 0 removes
        // all colour.
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444); 
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        // 0 to 7 days returns the input bitmap itself. 8 to 30 days uses alpha 48, 31 to 60 alpha
        // 32, and 61 to 90 alpha 21. A future checktime (negative days) or more than 90 days
        // returns the grayscale copy.
        if((int)day < 0||(int)day > 7){
        	if(7 < (int)day && (int)day <= 30 ){
        		bt = setAlpha(bmpOriginal,48);
        	}else if(30 < (int)day && (int)day <= 60){
        		bt = setAlpha(bmpOriginal,32);
        	}else if(60 < (int)day && (int)day <= 90){
        		bt = setAlpha(bmpOriginal,21);
        	}else{
        		bt = bmpGrayscale;
        	}
        }
        return bt;
    }
	/**
	 * 设置透明度
	 * @param sourceImg
	 * @param number
	 * @return
	 */
	public static Bitmap setAlpha(Bitmap sourceImg, int number) {  
        int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];  
        sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0,  
                sourceImg.getWidth(), sourceImg.getHeight());// 获得图片的ARGB值  
        // number is a percentage scaled to 0 to 255 with integer math: 48 gives 122, 32 gives 81
        // and 21 gives 53. Every pixel's alpha is replaced, not scaled, so fully transparent
        // pixels also take this value.
        number = number * 255 / 100;  
        for (int i = 0; i < argb.length; i++) {  
            argb[i] = (number << 24) | (argb[i] & 0x00FFFFFF);// 修改最高2位的值  
        }  
        // A new ARGB_8888 bitmap is built from the changed pixels; the source bitmap is only read.
        sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(), sourceImg  
                .getHeight(), Config.ARGB_8888);  
        return sourceImg;  
    }  
	/**
	 * 将原始图片压缩成缩略图
	 * @param path
	 * @return
	 */
	public static Bitmap fitSizeImg(String path){   
		Bitmap bitmap;
		  if (path != null && path.length() >= 1)
		  {
			File file = new File(path);
			 BitmapFactory.Options opts = new BitmapFactory.Options();
			 // The sample size follows file size in bytes, not pixel size: under 50 KB 1, under
			 // 300 KB 2, under 800 KB 3, under 1 MB 4, else 5. A 400 KB file gets 3.
			 if (file.length() < 50*1024){           //0-50k
			   opts.inSampleSize = 1;
			 }else if (file.length() < 300*1024){ //50-300k
			   opts.inSampleSize = 2;
			 }else if (file.length() < 800*1024){ //300-800k  
			   opts.inSampleSize = 3;
			 }else if (file.length() < 1024*1024){   //800k-1m
			   opts.inSampleSize = 4;
			 }else{    //1m以上
				opts.inSampleSize = 5;  
			 }
			 Bitmap resizeBmp = BitmapFactory.decodeFile(file.getPath(), opts);
			 opts.inTempStorage = new byte[16 * 1024];
			 int width;
			 int height;
		     width = 120;
		     height = 120;				    
			 // The result is stretched to 120x120 whatever the aspect ratio. It is null when the
			 // path is empty or the file cannot be decoded.
			 bitmap = resizeBmp == null ? null : Bitmap.createScaledBitmap(resizeBmp, width, height, false);

		  }else{
			bitmap = null;
		  }
		return bitmap;
	}
	/**
	 * 将图片进行编码保存在SDCARD卡上
	 * @param bitmap
	 * @return
	 */
	@SuppressLint("SdCardPath")
	public static String saveFile(Bitmap bitmap) {
		// Writes to one fixed file name, so each call replaces the previous image. The data is PNG
		// despite the .jpg name, and the path is returned even when bitmap is null or writing
		// failed.
		File f = new File("sdcard/Pimsky/location");
		if(!f.exists()){
			f.mkdirs();
		}
		String sfile = "sdcard/Pimsky/location/aa.jpg";
		if(bitmap != null){
		   File file = new File(sfile);
		try {		
			if(!file.exists()){
			   file.createNewFile();
		       Log.i("Test", " "+file.createNewFile()) ;
			}
		   } catch (IOException e1) {
			  e1.printStackTrace();
		   }
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();            
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
		return sfile;
	}
	/**
	 * 判断是否为主体的朋友
	 * @param name
	 * @param phoneNums
	 * @return
	 */
	public static Boolean isContactor(String name,String[] phoneNums){	
		// With null phoneNums, the list comes from AppData's listeners string split on ';'.
		// Matching is an exact equals against name; no data gives false.
		if(phoneNums == null){
			AppData app = AppData.getInstance();
			String nunmbers = app.getMyListeners();
			if(nunmbers !=null){
		    	phoneNums = nunmbers.split(";");  
		        }
		}
		if(phoneNums !=null){
		for(int i=0;i<phoneNums.length;i++){
			if(phoneNums[i].equals(name)){
	   			return true;
	   		    }
		   }
		}
		return false;
	}
	
	/**
	 * 调用本地摄像头拍照
	 * @param context
	 * @param photoFile
	 * @param saveDir
	 * @param reuqestCode
	 */
	public static void doTakePhoto(Activity context,File photoFile,File saveDir, int reuqestCode) {
		try {	
			// The camera app writes the picture to photoFile through EXTRA_OUTPUT; a missing
			// camera activity is caught and only printed.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			context.startActivityForResult(intent, reuqestCode);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 获得照片的存储名称
	 * @return
	 */
	public static String getPhotoFileName() {
		// Dots separate the time fields so the name has no colons. Two calls within the same
		// second produce the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		Date date = new Date(System.currentTimeMillis());
		return dateFormat.format(date) + ".jpg";
	}
	/**
	 * 从图库中选择图片并裁剪
	 * @param activity
	 * @param requestCode
	 */
	public static void doPickPhotoFromGallery(Activity activity, int requestCode) {
		try {
			// The extras ask the handling gallery app to crop to a 1:1, 80x80 image and return it
			// as data in the result Intent.
			final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 80);
			intent.putExtra("outputY", 80);
			intent.putExtra("return-data", true);
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 将Bitmap转化为byte[]
	 * @param bmp 需要转换的Bitmap
	 * @return result 转换的结果CODE信息
	 */
	public static byte[] bitmap2Bytes(Bitmap bmp) {
		byte[] result = null;
		if (bmp != null) {
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				// JPEG at quality 100 drops any transparency; null input returns null.
				bmp.compress(CompressFormat.JPEG, 100, baos);
				result = baos.toByteArray();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}

			}
		}
		return result;
	}

	/**
	 * 将View的截图保存到SDCARD上
	 * @param v
	 */
	public static void getSreenshot(View v) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd_HH-mm-ss", Locale.US);
		// Always writes the same file, replacing the previous screenshot.
		String fname = "sdcard/Pimsky/locationSreenshot.png";
		// The drawing cache is enabled and built first so that getDrawingCache returns the view's
		// current contents; it stays enabled afterwards.
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		Bitmap bitmap = v.getDrawingCache();
		if (bitmap != null) {
			try {
				FileOutputStream out = new FileOutputStream(fname);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("bitmap is NULL!");
		}
	}
	
	/**
	 * 取得联系人的全部昵称
	 * @param firstname
	 * @param lastname
	 * @return nicknames
	 */
	public static ArrayList<String> getNicknames(String firstname, String lastname) {
		// Returns null when both names are blank. Given name only: two or more characters give the
		// name, name+兄 and 阿 plus its first character, while one character gives the 兄, 哥 and 阿
		// forms. Family name only gives nine forms. Both give the full name (lastname+firstname),
		// then the given-name forms (without name+兄 for long names), then the nine family-name
		// forms, so 12 or 13 entries.
		ArrayList<String> nicknames = null;
		boolean fb = Tools.strIsEmpty(firstname);
		boolean lb = Tools.strIsEmpty(lastname);

		if (!fb || !lb) {
			nicknames = new ArrayList<String>();
			if (fb == false && lb == true) {
				if (firstname.length() >= 2) {
					nicknames.add(firstname);
					nicknames.add(firstname + "兄");
					nicknames.add("阿" + firstname.substring(0, 1));
				} else {
					nicknames.add(firstname + "兄");
					nicknames.add(firstname + "哥");
					nicknames.add("阿" + firstname);
				}
			} else if (fb == true && lb == false) {
					nicknames.add("老" + lastname);
					nicknames.add(lastname + "总");
					nicknames.add(lastname + "先生");
					nicknames.add(lastname + "小姐");
					nicknames.add(lastname + "女士");
					nicknames.add(lastname + "兄");
					nicknames.add(lastname + "姐");
					nicknames.add(lastname + "弟");
					nicknames.add(lastname + "妹");
			} else if (fb == false && lb == false) {
					String fullname = lastname + firstname;
					nicknames.add(fullname);
					if (firstname.length() >= 2) {
						nicknames.add(firstname);
						nicknames.add("阿" + firstname.substring(0, 1));
					} else {
						nicknames.add(firstname + "兄");
						nicknames.add(firstname + "哥");
						nicknames.add("阿" + firstname);
					}
					nicknames.add("老" + lastname);
					nicknames.add(lastname + "总");
					nicknames.add(lastname + "先生");
					nicknames.add(lastname + "小姐");
					nicknames.add(lastname + "女士");
					nicknames.add(lastname + "兄");
					nicknames.add(lastname + "姐");
					nicknames.add(lastname + "弟");
					nicknames.add(lastname + "妹");
			}
		}
		return nicknames;
	}
	/**
	 * 比较时间的大小
	 * @param t1
	 * @param t2
	 * @return
	 */
	public static Boolean compTime(String t1, String t2){
		// Compares 'H:mm' strings by hour, then minute, and returns true when t1 is not later than
		// t2, so equal times give true. '09:30' against '09:15' gives false; each argument needs
		// at least two ':' fields.
		String[] time1 = t1.split(":");
		String[] time2 = t2.split(":");
		if(Integer.valueOf(time1[0]) > Integer.valueOf(time2[0])){
			return false;
		}else if(Integer.valueOf(time1[0]) == Integer.valueOf(time2[0])){
			return Integer.valueOf(time1[1]) > Integer.valueOf(time2[1])?false:true;
		}else{
			return true;
		}
	}
}
