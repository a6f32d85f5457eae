/*
 * Appends lines of text to a log file in a folder under the SD card root. The constructor resolves
 * and creates the folder and file once. writeLineLog then opens, appends in the given encoding and
 * closes the file for each line. writeLog wraps it and turns any exception into false.
 */
package cn.miritix.utility.logging;

import cn.miritix.utility.Tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * 日志文件
 *
 */
public class PimskyLog {
	private String logFilename;
	private String folder;
	private String full_file_name;
	/**
	 * Charset name passed to OutputStreamWriter; an unsupported name makes every write throw.
	 */
	private String coding;
	
	/**
	 * 构造函数
	 * @param filename
	 * @param coding 文件的编码
	 */
	public PimskyLog(String filename,String folder,String coding) throws Exception{
		logFilename = filename;
		this.folder = folder;
		this.coding = coding;
		createFile();
	}
	
	/**
	 * 校验日志目录,并且创建需要的空文件
	 * @throws Exception
	 */
	private void createFile()throws Exception{
		String sdcard_root = Tools.getSdcardRoot();
		// With no SD card root, full_file_name stays null, so every later write returns false.
		if(sdcard_root != null){
			String path_str = sdcard_root+"/"+folder;
			File path = new File(path_str);
			if(!path.exists()){
				path.mkdirs();
			}
			full_file_name = path_str+"/"+logFilename;
			File file = new File(full_file_name);
			if(!file.exists()){
				boolean isCreate = file.createNewFile();
				if( !isCreate ){
					// Clearing the name makes later writes return false instead of failing.
					full_file_name = null;
				}
			}
		}
	}
	
	/**
	 * 写入一行日志
	 * @param log
	 * @throws Exception
	 * @return
	 */
	public boolean writeLineLog(String log) throws Exception{
		boolean isSuccessful = true;
		if( full_file_name == null ){
			isSuccessful = false;
		}else{
			// Append mode, so each call adds to the end of the file instead of truncating it.
			FileOutputStream filestream= new FileOutputStream(full_file_name,true);// true 表示追加形式
			try{
				OutputStreamWriter outputStream = new OutputStreamWriter(filestream,coding);
				BufferedWriter bw = new BufferedWriter(outputStream);
				bw.write(log);
				bw.newLine();
				// Closing the BufferedWriter flushes the line; without it the text stays in the
				// buffer.
				bw.close();
				outputStream.close();
			}finally{
				// Runs even if the encoding is rejected, so the stream is always released.
				filestream.close();
			}
		}
		return isSuccessful;
	}
	
	/**
	 * 写入一行日志
	 * @param log
	 * @return 遇到任何异常都将返回false
	 */
	public boolean writeLog(String log){
		boolean isSuccessful = false;
		try {
			isSuccessful = writeLineLog(log);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccessful;
	}
}
