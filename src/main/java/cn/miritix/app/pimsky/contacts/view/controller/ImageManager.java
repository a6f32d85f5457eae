/*
 * Serves bitmaps by key through a strong-reference LRU map, then a soft-reference map, then JPEG
 * files on external storage, and finally a network download. getBitmapFromCache answers memory
 * hits at once; on a miss it returns null and runs the disk and network lookup on a ThreadPoolMgr
 * worker. The result reaches the ImageLoadListener through a Handler bound to the calling thread,
 * so that thread needs a Looper. Entries evicted from the hard map move to the soft map. Each disk
 * save calls removeCache, which deletes the oldest files when the directory or free space crosses
 * its limits; disk reads refresh a file's modification time.
 */
package cn.miritix.app.pimsky.contacts.view.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceDownInter;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceDownInterImp;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图像缓存管理
 * 
 * 
 */
public class ImageManager {
	private final String TAG = "ImageManager";
	/**
	 * Megabyte threshold checked against freeSpaceOnSd(): saving is skipped below 10 MB free, and
	 * removeCache trims files when free space falls below it.
	 */
	private final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;

	private static ImageManager mInstance;

	/**
	 * Bytes per megabyte: turns StatFs byte counts into MB and CACHE_SIZE into bytes.
	 */
	private final int MB = 1024 * 1024;
	/**
	 * Disk cache limit in megabytes; removeCache compares the directory total against 10 * 1048576
	 * = 10485760 bytes.
	 */
	private final int CACHE_SIZE = 10;

	private final String SAVE_IMAGE_DIR;
	/**
	 * Holds an access-ordered LinkedHashMap. Even get reorders its entries, so every access is
	 * wrapped in synchronized on this map.
	 */
	private final HashMap<String, Bitmap> mHardBitmapCache;

	/**
	 * Second-level cache, used without the hard-cache lock from both the caller and pool workers.
	 * The GC may clear a value at any time, so readers must null-check the result of get().
	 */
	private final ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache;

	/**
	 * The put of an 11th entry evicts the least recently used one, keeping at most 10.
	 */
	private final int HARD_CACHE_CAPACITY = 10;

	AppData appData = AppData.getInstance();

	/**
	 * 图像缓存管理单例
	 * 
	 * @return 图像缓存管理
	 */
	public static ImageManager getInstance() {
		// Created on first call. If the constructor throws because storage is unmounted, the
		// exception propagates and mInstance stays null, so the next call tries again.
		if (mInstance == null) {
			mInstance = new ImageManager();
		}

		return mInstance;
	}

	/**
	 * 构造函数
	 */
	private ImageManager() {

		// The third argument, true, sets access order, so the eldest entry is the least recently
		// used one; the initial capacity is 10 / 2 = 5.
		mHardBitmapCache = new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
				// Runs after each put. mSoftBitmapCache is assigned later in the constructor, but
				// no put can happen before construction ends.
				if (size() > HARD_CACHE_CAPACITY) {
					// Entries push-out of hard reference cache are transferred
					// to soft reference cache
					mSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
					return true;
				} else {
					return false;
				}
			}

		};

		mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);

		/* 检测SD卡是否存在并获取相关路径 */
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The path ends with '/', so later + "/" joins produce a double slash; java.io.File
			// collapses it.
			SAVE_IMAGE_DIR = Environment.getExternalStorageDirectory() + "/pimsky/location/";
		} else {
			throw new RuntimeException("pls mounted sdcard!");
		}

		File file = new File(SAVE_IMAGE_DIR);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 缓存指定url连接的图像到SD卡<br/>
	 * 
	 * @param url
	 *            取得图像的url连接
	 */
	private void saveBmpToSd(Bitmap bm, String url) {
		if (bm == null) {
			Log.e(TAG, " trying to savenull bitmap");
			return;
		}
		// 判断sdcard上的空间
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
			Log.w(TAG, "Low free space onsd, do not cache");
			return;
		}

		// The key itself becomes the file name, <dir>/<url>.jpg, matching the path that
		// getBitmapFromSdcard looks up.
		String filename = url;
		File file = new File(SAVE_IMAGE_DIR + "/" + filename + ".jpg");
		try {
			file.createNewFile();
			OutputStream outStream = new FileOutputStream(file);
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
			} finally {
				// Closing in finally releases the stream even when compress or flush throws.
				outStream.close();
			}

			// Runs after the write, so the new file counts toward the size check; its newest
			// timestamp puts it last in the deletion order.
			removeCache(SAVE_IMAGE_DIR);
			Log.i(TAG, "Image saved tosd");
		} catch (FileNotFoundException e) {
			Log.w(TAG, "FileNotFoundException");
		} catch (IOException e) {
			Log.w(TAG, "IOException");
		}

	}

	/**
	 * 计算存储目录下的剩余空间
	 * 
	 * @return 目录下剩余空精度,单位为M
	 */
	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Example: 25000 free blocks of 4096 bytes = 102400000 bytes / 1048576 ≈ 97.66, truncated
		// to 97 MB.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	/**
	 * 修改文件的最后修改时间
	 * 
	 * @param dir
	 *            存储目录
	 * @param fileName
	 *            文件名称
	 */
	private void updateFileTime(String dir, String fileName) {
		File file = new File(dir, fileName);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}

	/**
	 * 计算存储目录下的文件大小， 当文件总大小大于规定的CACHE_SIZE或者sdcard剩余空间小于 FREE_SD_SPACE_NEEDED_TO_CACHE的规定
	 * 那么删除40%最近没有被使用的文件
	 * 
	 * @param dirPath
	 *            存储目录
	 */
	private void removeCache(String dirPath) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}

		int dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			dirSize += files[i].length();
		}
		// 第一个判断条件为文件总大小，第二个判断条件为sd卡剩余空间
		if (dirSize <= CACHE_SIZE * MB && FREE_SD_SPACE_NEEDED_TO_CACHE <= freeSpaceOnSd()) {
			return;
		}

		// Example: 12 files give 0.4 * 12 + 1 = 5.8, so 5 are deleted; 1 file gives 1.4, so 1 is
		// deleted.
		int removeFactor = (int) ((0.4 * files.length) + 1);
		Log.i("Test", "================>deleteFile Start");
		// Sorts oldest modification time first, so the loop deletes the files least recently
		// written or read.
		Arrays.sort(files, new FileLastModifSort());
		for (int i = 0; i < removeFactor; i++) {
			Log.i("Test", "deleteFile : " + files[i].getAbsolutePath());
			files[i].delete();
		}
	}

	/**
	 * 按照最后修改时间排列
	 */
	class FileLastModifSort implements Comparator<File> {
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	/**
	 * 判断存储目录中的文件是否过期,如果超过一天没有被使用
	 * 那么删除该文件
	 * 
	 * @param dirPath
	 *            文件存储路径
	 * @param filename
	 *            文件名
	 */
	private void removeExpiredCache(String dirPath, String filename) {
		File file = new File(dirPath, filename);

		// 86400000 ms.
		long mTimeDiff = 24 * 60 * 60 * 1000; // 一天的毫秒数

		if (System.currentTimeMillis() - file.lastModified() > mTimeDiff) {

			file.delete();
		}
	}

	/**
	 * 从网络上取得相应idt对应的图像
	 * 
	 * @param idt
	 *            需要取得图像的标识
	 * @return idt对应的图像
	 */
	public Bitmap getImageFromNetwork(String idt) {
		// Any failure, including a reply without ';' that makes list[1] throw, is swallowed by the
		// catch, and the method returns null.
		Bitmap bt = null;
		try {

			CallWebServiceDownInter c = new CallWebServiceDownInterImp();
			String pic = "";
			// With no logged-in user, an empty name and token are sent.
			if (appData.user == null)
				pic = c.getSignateInfoByInfoSeq("", "", idt.trim(), "0", "0", null, 64);
			else
				pic = c.getSignateInfoByInfoSeq(appData.user.name.trim(), appData.user.token.trim(), idt.trim(), "0", "0", null, 64); // 下载短数据

			String[] list = pic.toString().split(";");

			// The second ';' field is the status; only "0" makes the first field get handed to
			// Tools.changeStringToPicFile with the trimmed key, and the image is then decoded from
			// a file named after that key.
			if (list[1].equals("0")) {
				Tools.changeStringToPicFile(list[0], idt.trim());
				bt = BitmapFactory.decodeFile("sdcard/pimsky/location/" + idt.trim() + ".jpg"); // 图片bitmap
			} else {
				bt = null;
			}

		} catch (Exception e) {
		}
		return bt;
	}

	/**
	 * 取得存储在sd中url对应图像
	 * 
	 * @param url
	 *            需要取得图像的url
	 * @return url对应的图像
	 */
	private Bitmap getBitmapFromSdcard(String url) {
		// Same <dir>/<url>.jpg naming as saveBmpToSd.
		String name = url + ".jpg";
		String filepath = SAVE_IMAGE_DIR + "/" + name;
		Bitmap bitmap = null;
		File file = new File(filepath);
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(filepath);
			Log.i("Test", "GetFromSdcard : " + filepath);
			// Refreshes the file's modification time so removeCache treats it as recently used.
			updateFileTime(SAVE_IMAGE_DIR, name);
			// 将图片加入到一级缓存之中
			synchronized (mHardBitmapCache) {
				// Promotes the bitmap to the hard cache; this can push the eldest entry into the
				// soft cache.
				mHardBitmapCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * 取得指定地址图像的入口，图像的取得顺序按照下述顺序:<br>
	 * 1.从一级缓存取得<br>
	 * 2.从二级缓存中取得<br>
	 * 3.从SD卡中取得<br>
	 * 4.从网络上取得<br>
	 * 5.将从网络上读取到的数据加入一级缓存<br>
	 * 
	 * @param url
	 *            需要取得图像的url<br>
	 */
	public Bitmap getBitmapFromCache(String url, final ImageLoadListener listener) {
		// 从一级缓存读取数据
		synchronized (mHardBitmapCache) {
			final Bitmap bitmap = mHardBitmapCache.get(url);
			if (bitmap != null) {
				// Bitmap found in hard cache
				// Move element to first position, so that it is removedlast
				mHardBitmapCache.remove(url);
				mHardBitmapCache.put(url, bitmap);
				return bitmap;
			}
		}

		// 从二级缓存读取数据
		SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(url);

		// A soft hit is returned without being promoted back to the hard cache.
		if (bitmapReference != null) {
			final Bitmap bitmap = bitmapReference.get();
			if (bitmap != null) {
				// Bitmap found in soft cache
				return bitmap;
			} else {
				// Soft reference has been Garbage Collected
				mSoftBitmapCache.remove(url);
			}
		}

		// 开始从sd卡和网络上读取图像数据
		final Handler hander = new Handler() {
			// The no-argument Handler binds to the current thread's Looper, so the listener runs
			// on the thread that called this method.
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					listener.loadImageResult((Bitmap) msg.obj, url);
				} else {
					listener.loadImageResult(null, url);
				}
			}

		};

		// The disk read, download, save and hard-cache insert all run off the calling thread, and
		// exactly one message is sent per miss.
		ThreadPoolMgr.getInstance().execute(new Runnable() {

			public void run() {

				Bitmap bmp = getBitmapFromSdcard(url);

				if (bmp != null) // 如果sd卡中有
				{
					Message msg = new Message();

					msg.obj = bmp;
					hander.sendMessage(msg);
				} else // 如果sd卡中没有就从网络下载一张。
				{
					// If the network also returns null, a message with a null bitmap is sent and
					// the listener is called with null.
					bmp = getImageFromNetwork(url);
					// Only a non-null download is written to disk and cached. A null still
					// produces a message, so the listener always hears back.
					if (bmp != null) {
						// 获取到图片存储到本地
						saveBmpToSd(bmp, url);
						// Bitmap加入一级缓存
						synchronized (mHardBitmapCache) {
							mHardBitmapCache.put(url, bmp);
						}
					}

					Message msg = new Message();

					msg.obj = bmp;
					hander.sendMessage(msg);
				}
			}
		});
		// Null on a miss means the result arrives later through the listener.
		return null;
	}

	/**
	 * Receives the bitmap, or null, together with the key that was requested.
	 */
	public interface ImageLoadListener {
		void loadImageResult(Bitmap bmp, String url);
	}
}
