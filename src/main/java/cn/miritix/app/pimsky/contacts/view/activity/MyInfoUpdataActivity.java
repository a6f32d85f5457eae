/*
 * Lets the logged-in user edit their nickname, email, signature, sex and photo, and send them to
 * the server; it also opens the password and security-question dialogs. The shared `AppData.user`
 * gates every action: when it is null, a `LoginDlg` is shown, and a successful login copies the
 * user into the form through `fillUserInfo`. A save builds a `User` from the form, calls
 * `UserController.updateUserInfo` on a `ThreadPoolMgr` worker, and posts the result to `mHandler`
 * on the main thread. That handler closes the spinner, shows any message and broadcasts a status
 * update. To pick a photo, `toSelectPhoto` reserves a camera file and offers three choices. The
 * camera result is cropped, and the crop or gallery result is stored by `updateIcon` in `mUserBmp`
 * for the next save.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.User;
import cn.miritix.app.pimsky.contacts.common.LoginDlg;
import cn.miritix.app.pimsky.contacts.common.PwdModifyDialog;
import cn.miritix.app.pimsky.contacts.common.ResetSecurityProblemDlg;
import cn.miritix.app.pimsky.contacts.view.controller.UserController;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.io.File;

public class MyInfoUpdataActivity extends Activity implements View.OnClickListener {

	/**
	 * The phone and friend-sky fields are only displayed; `getAlertUser` does not read them back,
	 * and it takes the phone from `appData.user`.
	 */
	private EditText mUserPhoneNumber, mUserNickname, mUserEmail, mUserFriendSky, mUserSign;

	private ImageView mUserImage;

	/**
	 * Bitmap sent with the next save. It may be the very object held in `appData.user.bt`, which
	 * `updateIcon` must not recycle.
	 */
	private Bitmap mUserBmp;

	private RadioGroup mUserSex;

	private RadioButton mRadioMan, mRadioWoman;

	private Button mSaveBtn;

	private LoginDlg loginDlg;

	private ResetSecurityProblemDlg securityProblemDlg;

	/**
	 * The `what` code stamped on the update result so that `mHandler`'s switch can route it.
	 */
	private final int ALERT_USER_INFO_RESULT = 100;

	private ProgressDialog progressDlg;

	AppData appData = AppData.getInstance();

	private PwdModifyDialog pwdModifyDialog = null;

	/**
	 * Created on demand by `toSelectPhoto`, just before a file name is chosen inside it.
	 */
	private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	/**
	 * Gets a fresh file each time the image is tapped. The camera writes to it, and a successful
	 * camera result then crops that file.
	 */
	public File mCurrentPhotoFile;

	private final int PICK_CAMERA_DATA = 2012;

	/**
	 * Results from both the crop intent and `Tools.doPickPhotoFromGallery` arrive under this code
	 * and are read the same way.
	 */
	private final int PICK_PHOTO_DATA = 2013;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_user_info);
		initView();
	}

	private void initView() {
		findViewById(R.id.alert_pwd).setOnClickListener(this);
		findViewById(R.id.alert_security).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		mUserPhoneNumber = (EditText) findViewById(R.id.user_number);
		mUserFriendSky = (EditText) findViewById(R.id.user_friendsky_number);
		mUserImage = (ImageView) findViewById(R.id.user_image);
		mUserNickname = (EditText) findViewById(R.id.user_nickname);
		mUserEmail = (EditText) findViewById(R.id.user_email);
		mUserSign = (EditText) findViewById(R.id.user_sign);
		mRadioMan = (RadioButton) findViewById(R.id.radio_man);
		mRadioWoman = (RadioButton) findViewById(R.id.radio_waman);
		mSaveBtn = (Button) findViewById(R.id.btn_save);

		mUserSex = (RadioGroup) findViewById(R.id.user_sex);

		mUserImage.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
	}

	/**
	 * Reuses one dialog instance, so calling this again only replaces its title and message and
	 * never shows a second dialog.
	 */
	private void showProgressDlg(String title, String content) {
		if (progressDlg == null)
			progressDlg = new ProgressDialog(this);
		progressDlg.setTitle(title);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setMessage(content);
		progressDlg.setCancelable(true);
		if (!progressDlg.isShowing())
			progressDlg.show();
	}

	private void cancelProgressDlg() {
		if (progressDlg != null && progressDlg.isShowing())
			progressDlg.cancel();
	}

	/**
	 * Without a network it sends the user to the network settings. Otherwise it asks for a login,
	 * or refills the form directly if a user is already present.
	 */
	public void showLoginDlg() {
		if (!Tools.checkCurrentNetwork(this))
			Tools.toSettingNetwork(this, 100, null);
		else {
			// `loginDlg` is shared with `checkUserlogin`, and whichever method creates it first
			// installs the listener. Only this listener shows a toast when the login fails.
			if (loginDlg == null) {
				loginDlg = new LoginDlg(this);
				loginDlg.setLoginListener(new LoginDlg.LoginListener() {

					@Override
					public void loginresult(Message msg) {
						if (msg.arg1 == 1) {
							fillUserInfo();
						} else if (msg.obj != null) {
							Tools.showToastMsg(MyInfoUpdataActivity.this, msg.obj.toString());
						}
					}
				});
			}
			if (appData.user == null) {
				loginDlg.setDefaultValue();
				loginDlg.show();
			} else {
				fillUserInfo();
			}
		}
	}

	/**
	 * A null nickname or an empty signature leaves its field unchanged. Sex "2" checks woman, any
	 * other non-null value checks man, and null leaves both radios as they are. The user's bitmap
	 * is adopted by reference, not copied.
	 */
	private void fillUserInfo() {
		if (appData.user != null) {
			mUserPhoneNumber.setText(appData.user.phone);
			mUserFriendSky.setText(appData.user.friendSkyNumber);
			mUserEmail.setText(appData.user.email);
			if (appData.user.nickname != null)
				mUserNickname.setText(appData.user.nickname);
			if (appData.user.sex != null) {
				if (appData.user.sex.equals("2")) {
					mRadioWoman.setChecked(true);
					mRadioMan.setChecked(false);
				} else {
					mRadioMan.setChecked(true);
					mRadioWoman.setChecked(false);
				}
			}
			if (appData.user.bt != null) {
				mUserImage.setImageBitmap(appData.user.bt);
				mUserBmp = appData.user.bt;
			}
			if (!TextUtils.isEmpty(appData.user.sign)) {
				mUserSign.setText(appData.user.sign);
			}
		}
	}

	private void showPwdModifyDialog() {
		if (checkUserlogin()) {
			if (pwdModifyDialog == null) {
				pwdModifyDialog = new PwdModifyDialog(this);
			}
			pwdModifyDialog.show();

		}
	}

	/**
	 * Returns true only when a network is available and a user is present. Otherwise it shows the
	 * settings screen, or the login dialog plus a toast, and returns false, so the caller opens
	 * nothing until the user tries again.
	 */
	private boolean checkUserlogin() {

		boolean loggedIn = false;

		if (!Tools.checkCurrentNetwork(this))
			Tools.toSettingNetwork(this, 100, null);
		else {
			if (loginDlg == null) {
				loginDlg = new LoginDlg(this);
				loginDlg.setLoginListener(new LoginDlg.LoginListener() {

					@Override
					public void loginresult(Message msg) {
						if (msg.arg1 == 1) {
							fillUserInfo();
						}
					}
				});
			}
			if (AppData.getInstance().user == null) {
				loginDlg.setDefaultValue();
				loginDlg.show();
				Tools.showToastMsg(this, "\u8bf7\u5148\u767b\u5f55!");
			} else {
				loggedIn = true;
			}
		}
		return loggedIn;
	}
	
	

	/**
	 * Created once and reused. It is only shown after `checkUserlogin` confirms a logged-in user.
	 */
	private void showResetSecurityProblemDlg() {
		if (checkUserlogin()) {
			if (securityProblemDlg == null) {
				securityProblemDlg = new ResetSecurityProblemDlg(this);
			}
			securityProblemDlg.show();
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_save:
			saveUserInfo();
			break;
		case R.id.user_image:
			toSelectPhoto();
			break;
		case R.id.alert_pwd:
			showPwdModifyDialog();
			break;
		case R.id.alert_security:
			showResetSecurityProblemDlg();
			break;
		default:
			break;
		}
	}

	/**
	 * With no user it shows a toast and starts the login flow instead of saving. Otherwise the
	 * spinner stays up until `mHandler` receives the result.
	 */
	private void saveUserInfo() {
		if (appData.user == null) {
			Tools.showToastMsg(this, "\u8bf7\u5148\u767b\u5f55!");
			showLoginDlg();
		} else {
			showProgressDlg(getString(R.string.app_prompt), "\u6b63\u5728\u4fdd\u5b58\u5230\u670d\u52a1\u5668,\u8bf7\u7a0d\u5019...");
			ThreadPoolMgr.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					// `getAlertUser` runs here on the worker thread and depends on `appData.user`
					// still being non-null.
					User alertUser = getAlertUser();
					Message msg = UserController.updateUserInfo(alertUser);
					// Overwrites whatever `what` the controller set, so the handler always
					// recognises this reply.
					msg.what = ALERT_USER_INFO_RESULT;
					mHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Builds the update from the form. Name, phone and token come from the logged-in user, so
	 * appData.user must be non-null. A checked man radio gives "1"; anything else, including
	 * nothing checked, gives "2", the woman code that fillUserInfo reads.
	 */
	private User getAlertUser() {
		String nickName = mUserNickname.getText().toString();
		String email = mUserEmail.getText().toString();
		String sign = mUserSign.getText().toString();
		String sex;
		if (mUserSex.getCheckedRadioButtonId() == R.id.radio_man) {
			sex = "1";
		} else {
			sex = "2";
		}
		User user = new User();
		user.nickname = nickName;
		user.email = email;
		user.sign = sign;
		user.sex = sex;
		user.bt = mUserBmp;
		user.name = appData.user.name;
		user.phone = appData.user.phone;
		user.token = appData.user.token;
		return user;
	}

	/**
	 * Built with the no-argument constructor while the activity is created, so it handles messages
	 * on the main thread, where dialogs and views may be touched.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ALERT_USER_INFO_RESULT:
				cancelProgressDlg();

				if (msg.obj != null) {
					Tools.showToastMsg(MyInfoUpdataActivity.this, msg.obj.toString());
				}

				// The broadcast is sent whether or not the update succeeded, because the result is
				// never inspected here.
				Intent intent = new Intent("cn.miritix.app.pimsky.contacts.update_user_status");
				sendBroadcast(intent);

				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A camera result is cropped only on `RESULT_OK`. For `PICK_PHOTO_DATA`, only a non-null
		// intent is required, whatever the result code.
		switch (requestCode) {
		case PICK_CAMERA_DATA:
			if (resultCode == RESULT_OK && mCurrentPhotoFile != null)
				doCropPhoto(mCurrentPhotoFile);
			break;
		case PICK_PHOTO_DATA:
			if (data != null) {
				// With `return-data` set, the cropped image comes back inline as the `data` extra
				// rather than as a file.
				Bitmap photo = (Bitmap) data.getParcelableExtra("data");
				updateIcon(photo);
			}
			break;
		}
	}

	private void toSelectPhoto() {
		PHOTO_DIR.mkdirs();
		mCurrentPhotoFile = new File(PHOTO_DIR, Tools.getPhotoFileName());
		doPickPhotoAction();
	}

	/**
	 * Requests a 1:1 crop scaled to 80×80 and returned inline. If the intent cannot be started,
	 * the stack trace is printed and no crop takes place.
	 */
	protected void doCropPhoto(File f) {
		try {

			final Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(f), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 80);
			intent.putExtra("outputY", 80);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PICK_PHOTO_DATA);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The previous bitmap is recycled before it is replaced, unless the logged-in user still holds
	 * it. A null icon loads the default contact
	 * image, and that image is what the next save sends.
	 */
	public void updateIcon(Bitmap icon) {
		if (mUserBmp != null) {
			if (appData.user == null || mUserBmp != appData.user.bt)
				mUserBmp.recycle();
			mUserBmp = null;
		}

		mUserBmp = icon;
		if (mUserBmp == null) {
			mUserBmp = BitmapFactory.decodeResource(getResources(), R.drawable.contact_default);
			mUserImage.setImageBitmap(mUserBmp);
		} else {
			mUserImage.setImageBitmap(mUserBmp);
		}
	}

	public void doPickPhotoAction() {
		final Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		String cancel = getString(R.string.app_cancel);
		String[] choices;

		// The index of each choice matches the `which` cases in the click listener below.
		choices = new String[3];
		choices[0] = getString(R.string.app_take_a_picture); // Take a picture
		choices[1] = getString(R.string.app_from_pictures); // Pick a photo from gallery
		choices[2] = getString(R.string.app_delete_photo); // Use default picture

		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(R.string.app_select_picture);

		// A checked index of -1 means no item starts selected. Picking an item dismisses the
		// dialog before acting on it.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					// Take a picture
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						// Both values are set by `toSelectPhoto` before this dialog opens.
						if (mCurrentPhotoFile != null && PHOTO_DIR != null) {
							Tools.doTakePhoto(MyInfoUpdataActivity.this, mCurrentPhotoFile, PHOTO_DIR, PICK_CAMERA_DATA);
						}
					} else {
						Tools.showToastMsg(MyInfoUpdataActivity.this, "\u8bf7\u63d2\u5165sdcard!");
					}
					break;

				case 1:
					// Pick a photo from gallery
					Tools.doPickPhotoFromGallery(MyInfoUpdataActivity.this, PICK_PHOTO_DATA);
					break;

				case 2:
					// Use default picture
					updateIcon(null);
					break;
				default:
					break;
				}
			}
		});

		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

}
