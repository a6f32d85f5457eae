/*
 * An Android screen for composing a check-in post. The user types a message, picks a visibility
 * label from a spinner, optionally attaches a cropped photo from the camera or gallery, and sees
 * an address resolved from the coordinates in the launching intent. getAddress looks up the
 * address on a pool thread, and HttpThread uploads the post on its own thread; both report back
 * through the handler, which updates the screen on the main thread. The fields set in onClick
 * (message, setting, photo string) and the address written by the lookup are shared with those
 * worker threads. The caller always gets result code 3, with empty extras on cancel or back and
 * the posted values after a successful upload.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.common.DialogBuilding;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceCheckInterImp;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import com.google.android.maps.GeoPoint;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckActivity extends Activity implements View.OnClickListener{
	private ImageButton takephoto;
	private ImageView picture;
	private Button check_save;
	private Button p_del;
	private String checkmessage;
	private EditText check_message;
	private Spinner privacy_setting;
	private Button check_show;
	private Bitmap bitmap;
	private Button check_cancel;
	private ImageButton check_select_photo;
	private TextView local_pic;
	private TextView tv_takephoto;
	private TextView address;
	private DialogBuilding dialog;
	private String addresses=null;
	private String myLatitude;
	private String myLongitude;
	/**
	 * Request codes for startActivityForResult, routed in onActivityResult. The crop launched
	 * after a camera shot also returns under PHOTO_PICKED_WITH_DATA, so gallery picks and crops
	 * share one branch.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private File mCurrentPhotoFile;
	/**
	 * Resolved once when the class loads, from the external storage root; doTakePhoto creates the
	 * directory before each capture.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera"); // 照相机拍照得到的图片的存放位置
	private ProgressDialog progressDialog = null;
    private String r = null;
    private String checksetting;
    private String photoStr = null;
    private String url;
    private String picUrl;
    
	/**
	 * Spinner labels in display order; the save branch of onClick maps each one to a different
	 * string before it is uploaded.
	 */
	private static final String[] check_setting = { 
		"全球广播", "熟人广播", "个人隐私",
			};
	private ArrayAdapter<String> check_set_adapter;
	/**
	 * Handler message codes: 1 is success, 2 a token error, 3 a timeout, and the literal 4 means
	 * the address is ready. HttpThread uses these fields and bare literals interchangeably.
	 */
	public int TIME_OUT = 3;
	public int CHECK_SUCCESS = 1;
	public int TOKE_WORING = 2;
	AppData appData =AppData.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_check);
		
		Intent intent = getIntent();
		// The launcher must supply a "Check" bundle with both coordinates as strings; getAddress
		// parses them.
		Bundle bundle=intent.getBundleExtra("Check");	
		myLatitude = bundle.getString("myLatitude");
		myLongitude = bundle.getString("myLongitude");
		
		// Safe to call before the views are bound, because the handler field is initialised at
		// construction and message 4 is handled on the main thread after onCreate returns.
		getAddress();
		
		
		privacy_setting = (Spinner) findViewById(R.id.privacy_set);
		
		check_message = (EditText) findViewById(R.id.message);
		check_select_photo = (ImageButton) findViewById(R.id.upload_photos);
		
		takephoto =(ImageButton)findViewById(R.id.takephoto);
		picture = (ImageView) findViewById(R.id.pic);
		check_save = (Button) findViewById(R.id.check_save_btn);
		check_cancel = (Button) findViewById(R.id.check_cancel_btn);
		address = (TextView)findViewById(R.id.address);
		local_pic = (TextView)findViewById(R.id.local_pic);
		
		tv_takephoto = (TextView)findViewById(R.id.tv_takephoto);
		p_del = (Button)findViewById(R.id.p_del);
		check_set_adapter = new ArrayAdapter<String>(CheckActivity.this,
				android.R.layout.simple_spinner_item, check_setting);
		check_set_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		privacy_setting.setAdapter(check_set_adapter);
		privacy_setting
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						arg0.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		
		check_select_photo.setOnClickListener(this);
		takephoto.setOnClickListener(this);
		check_cancel.setOnClickListener(this);
		check_save.setOnClickListener(this);
		local_pic.setOnClickListener(this);
		tv_takephoto.setOnClickListener(this);
		picture.setOnClickListener(this);
		p_del.setOnClickListener(this);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker, camera or crop leaves the current bitmap untouched.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		// Because of the "return-data" extra, gallery picks and crops deliver the small bitmap in
		// the "data" extra.
		case PHOTO_PICKED_WITH_DATA: {
			bitmap = data.getParcelableExtra("data");
			System.out.println(bitmap);
		picture.setImageBitmap(bitmap);
		picture.setVisibility(View.VISIBLE);
		p_del.setVisibility(View.VISIBLE);
		System.out.println("set new photo");
			
			break;
		}

		case CAMERA_WITH_DATA: {
			// The camera wrote the full image to mCurrentPhotoFile through EXTRA_OUTPUT, and that
			// file is sent to crop. data may be null here, so a bitmap is only shown if one was
			// returned.
			doCropPhoto(mCurrentPhotoFile);
			if (data != null) {
				bitmap = data.getParcelableExtra("data");
				picture.setImageBitmap(bitmap);
				picture.setVisibility(View.VISIBLE);
				p_del.setVisibility(View.VISIBLE);
			} 
			break;
		}
		}
	}
	public void onClick(View v) {
			if(v== check_select_photo||v==local_pic){
			doPickPhotoFromGallery(); // 从相册中去获取
		}else if(v== takephoto||v==tv_takephoto){
			// The camera output file lives on external storage, so the camera is only launched
			// when storage is mounted; otherwise the tap is just logged.
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				doTakePhoto(); 
			} else {
				System.out.println("no sdcard!");
			}
		}else if (v == check_save) {
			// photoStr is both the uploaded photo and the "picture" extra returned on success; it
			// is null when no photo is attached.
			if(bitmap != null){
				photoStr = Tools.saveFile(bitmap);
			}else{
				photoStr = null;
			}
			HttpThread thread = new HttpThread(handler);
			// These fields must be set before doStart, because the worker thread reads
			// checksetting, checkmessage and photoStr once it starts.
			checksetting = privacy_setting.getSelectedItem().toString();
			if(checksetting.equals("全球广播")){
				checksetting = "所有人可见";
			}else if(checksetting.equals("个人隐私")){
				checksetting = "保密";
			}else if(checksetting.equals("熟人广播")){
				checksetting = "仅好友可见";
			}
			checkmessage = check_message.getText().toString();
			thread.doStart();
			
		}else if(v== check_cancel){
			returnFrist();
			finish();
		}
		else if(v==picture){
			dialog = new DialogBuilding(CheckActivity.this);
			dialog.setMessage("确定删除图片？");
			dialog.setTitle("删除图片提示");
			dialog.setSureListener(new View.OnClickListener(){
				public void onClick(View v) {
					bitmap = null;
					picture.setImageBitmap(null);
					picture.setVisibility(View.GONE);
					p_del.setVisibility(View.GONE);
					dialog.cancel();
				}
			});
			dialog.show();
		}else if(v==p_del){
			dialog = new DialogBuilding(CheckActivity.this);
			dialog.setMessage("确定删除图片？");
			dialog.setTitle("删除图片提示");
			dialog.setSureListener(new View.OnClickListener(){
				public void onClick(View v) {
					bitmap = null;
					picture.setImageBitmap(null);
					picture.setVisibility(View.GONE);
					p_del.setVisibility(View.GONE);
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode)
		{
		    // Back first sets the empty result; returning false leaves the key event to the rest
		    // of the handling.
		    case KeyEvent.KEYCODE_BACK: 
		    	returnFrist();
		         break;
		}
		return false;
		
	}
	/**
	 * 返回第一页
	 */
	private void returnFrist(){
		// Sets every key the success path sets, but with empty strings, so the caller can read one
		// shape of result for both outcomes.
		String pic = photoStr;
		Intent intent = getIntent();
		Bundle b = new Bundle();
		b.putString("latitude", "");
		b.putString("longitude", "");
		b.putString("name", "");
		b.putString("provate_set", "");
		b.putString("text", "");
		b.putString("picture", "");
		b.putString("Checktime", "");
		intent.putExtras(b);
		setResult(3, intent);	
		finish();
		
	}
	/**
	 * Created on the main thread, so the worker threads post here and all view and Toast calls run
	 * on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String pic = photoStr;
				Intent intent = getIntent();
				Bundle b = new Bundle();
				// On success the caller receives the coordinates, the mapped setting, the text and
				// the saved picture string; "name" and "Checktime" are always empty.
				b.putString("latitude", myLatitude);
				b.putString("longitude", myLongitude);
				b.putString("name", "");
				b.putString("provate_set", checksetting);
				b.putString("text", checkmessage);
				b.putString("picture", pic);
				b.putString("Checktime", "");
				intent.putExtras(b);
				setResult(3, intent);	
				
				finish();
				break;
			case 2:
				Toast.makeText(CheckActivity.this, "用户令牌错误",
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(CheckActivity.this, "连接超时",
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				address.setText("    "+addresses);
				break;
			}
		}
	};
	protected void doCropPhoto(File f) {
		try {
			// Any exception, including a missing crop activity, ends in the toast instead of a
			// crash.
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "启动照片剪辑出错，请重试！", Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getCropImageIntent(Uri photoUri) {
		// Asks for a 1:1 crop scaled to 80x80, returned as a bitmap in the "data" extra rather
		// than written to a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		return intent;
	}

	protected void doTakePhoto() {
		try {
			// Launch camera to take photo
			PHOTO_DIR.mkdirs(); // 创建照片的存储目录
			// Names use one-second resolution, so two shots within the same second get the same
			// file name.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName()); // 给新照的照片文件命名
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
			
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "出错啦", Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyy-MM-dd_HH-mm-ss");
		return dateFormat.format(date) + ".jpg";
	}

	protected void doPickPhotoFromGallery() {
		try {
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "出错啦", Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getPhotoPickIntent() {
		// Carries the same crop extras as getCropImageIntent, so the picker can return an 80x80
		// square in "data".
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		return intent;
	}
	/**
	 * One-shot uploader. Call doStart on the UI thread, which shows the dialog and then starts the
	 * thread; a new instance is built for each save because a Thread can start only once.
	 */
	public  class HttpThread extends Thread {
		private Handler handle = null;
		ProgressDialog progressDialog =null;
		
		public HttpThread(Handler hander) {
			super();                                                 
			this.handle=hander;
		}
		public void doStart() {                
			progressDialog = ProgressDialog.show(CheckActivity.this, "网络连接中...","正在连接网络，请稍等...", true);
			// Also kept on the activity so onDestroy can close it if the screen goes away
			// mid-upload.
			CheckActivity.this.progressDialog = progressDialog;
			this.start();                               
		}
		public void run() {
			super.run();
			new CallWebServiceCheckInterImp();
			
			try {
				// Return codes are translated to handler messages: -110 to 3 (timeout), -1 to 2
				// (token error), 0 to 1 (success). addresses may still be null if the lookup has
				// not finished.
				int rt = Tools.changeToStringsc(appData.user.name, appData.user.token, checkmessage,
						checksetting, myLongitude, myLatitude, photoStr,null,addresses);
				
				switch(rt){
				case -110:
					progressDialog.dismiss();
					Message msg2 = new Message();
					msg2.what=3;
					handler.sendMessage(msg2);
					break;
				case -1:
					progressDialog.dismiss();
					Message msg1 = new Message();
					msg1.what=TOKE_WORING;
					handler.sendMessage(msg1);
					break;
				case 0:
					progressDialog.dismiss();
					
					Message msg = new Message();
					msg.what=1;
					handler.sendMessage(msg);
					
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				progressDialog.dismiss();
				//超时警告
				Message msg = new Message();
				msg.what=TIME_OUT;
				handler.sendMessage(msg);
			}
		}
	}
	private  void getAddress() {
		// 读取地址
		ThreadPoolMgr.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Coordinates are scaled to integer microdegrees for GeoPoint; for example, 39.9
				// becomes 39900000.
				double latitude = Double.parseDouble(myLatitude);
				double longitude = Double.parseDouble(myLongitude);
				GeoPoint p = new GeoPoint((int) (latitude * 1E6),
						(int) (longitude * 1E6));
				Log.e("myLatitude------------", myLatitude+";myLongitude="+myLongitude);
				try {
					 // addresses is written on this pool thread and read later by the handler and
					 // by the upload thread.
					 addresses = Tools.getLocaleAddress(p,CheckActivity.this);
					 Log.e("-------------address", addresses);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.e("----address----", "==address==");
				// No message is sent when the lookup yields nothing, so the address view keeps its
				// layout text.
				if (addresses != null) {
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Closes a dialog that is still showing from an unfinished upload before the activity's
		// window goes away.
		if(progressDialog !=null){
			progressDialog.cancel();
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
}
