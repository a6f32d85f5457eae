/*
 * Runs a three-page sign-up screen held in a ViewFlipper: page 0 accepts the terms, page 1
 * verifies a mobile number, and page 2 holds a profile form. Number checking is a small state
 * machine kept in checkingStep. An SMS carrying a random four-digit code is sent to the number,
 * and a broadcast receiver compares the code that comes back. A background server check follows
 * and, when the number is free, a one-key registration with a random password. Background work
 * runs on ThreadPoolMgr and reports through mHandler, whose what codes pick the view update. A
 * successful registration saves the login, auto-logs in, broadcasts a user status change and
 * finishes the activity.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.User;
import cn.miritix.app.pimsky.contacts.view.controller.UserController;
import cn.miritix.component.PromptDialog;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.io.File;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Handles clicks for all of its views through one onClick switch on view ids, and also owns the
 * SMS check receiver and the handler that carries background results back.
 */
public class RegisterStep extends Activity implements OnClickListener {
	/**
	 * What codes for mHandler; they must differ from 5, which the handler treats as auth code
	 * image data.
	 */
	private final int CHECK_NUMBER_RESULT = 100;
	private final int REGISTER_RESULT = 101;
	private final int REGISTER_ERROR = 102;
	private final int AUTOLOGIN_RESULT = 103;
	/**
	 * Keeps the is_auto_receive_sms setting as it was before an SMS check forced it on, so the
	 * receiver and onDestroy can put it back.
	 */
	private boolean tmpIsReceiveSMS;
	private User registerUser;// 注册的用户资料
	/**
	 * Set when the SMS is sent; the receiver compares the returned code with it, and a mismatch
	 * clears it to null.
	 */
	private String authCode;// 验证码
	/**
	 * Written on a pool thread by quickRegisterUser and read on the main thread in the
	 * REGISTER_RESULT branch to save the login.
	 */
	private String quickRegisterPwd;// 一键注册生成的密码

	// ==view==========================
	private ViewFlipper mViewFlipper;
	private Button mBtnPrevious;
	private Button mBtnNext;
	private Bitmap mUserBmp = null;
	/**
	 * Page shown in mViewFlipper, from 0 to 2; it follows the flipper only because showNext and
	 * showPrevious update both together.
	 */
	private int curStep = 0;
	// 验证手机号码
	private EditText checkEditNumber;
	private TextView checkTextStatus;
	private Button checkBtnCheck;
	private TextView textToResetPwd;
	/**
	 * Set once the user confirms sending the SMS; it makes Back ask before leaving and makes
	 * onDestroy restore the SMS setting.
	 */
	private boolean isCheckingNumber = false;
	/**
	 * Only the receiver and the CHECK_NUMBER_RESULT branch advance it, and Next on page 1 passes
	 * only at 2.
	 */
	private int checkingStep = 0;// 检测的步骤:0=短信验证 1=服务器检测 2=服务器检测通过了
	// 填写注册资料
	private ImageView mUserImage;//用户头像
	private Button mBtnSelectProblem;//密保问题
	private EditText editNumber; //手机号码
	private EditText editPwd; //密码
	private EditText editPwd2; //密码2
	private EditText editNickname; //昵称
	private EditText editEmail;//电子邮箱
	private RadioGroup radioSex;//性别
	private EditText editProblemAnswer;//密保答案
	// 获取"密保问题"的对话框
	private AlertDialog mSelectProblemDlg;
	/**
	 * Question texts from R.array.security_question; picking index 5 opens the custom question
	 * dialog instead of using the text.
	 */
	private String[] mProblemStrs;
	// 自定义密保问题
	private AlertDialog mInputProblemDlg;
	private EditText mInputEdit;
	//校验验证码
	private AlertDialog checkAuthDlg;
	private ImageView mAuthImage;
	/**
	 * Keeps at most one getCode image request running; only the handler's case 5 clears it.
	 */
	private boolean isGettingCode = false;
	// 进度条..
	private ProgressDialog progressDlg;
	// 提示对话框
	private PromptDialog dialog;

	// ==end view======================

	// ==照片处理=======================
	private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Target file for the camera, named in toSelectPhoto and handed to the crop step when the
	 * camera returns.
	 */
	public File mCurrentPhotoFile;// The path of the photo that have taken
	/**
	 * Request codes for onActivityResult: a camera result goes on to cropping, and both the crop
	 * and a gallery pick come back under PICK_PHOTO_DATA.
	 */
	private final int PICK_CAMERA_DATA = 2012;
	private final int PICK_PHOTO_DATA = 2013;

	// ==end 照片处理===================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because Android rejects a window feature requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_step);
		// initValue has to run before initView, which sets the problem button to mProblemStrs[0].
		initValue();
		initView();
		setListener();
		// The receiver stays registered for the activity's whole life and is removed in onDestroy.
		registerReceiver();
	}

	@Override
	protected void onDestroy() {
		// Closes a leave prompt still on screen so its window does not outlive the activity.
		if (dialog != null)
			dialog.cancel();
		// Restores the setting saved in showSendMsgDlg in case no SMS reply came back to restore
		// it first.
		if (isCheckingNumber)
			AppConfig.getInstance().writeAppConfigBoolean(this, "is_auto_receive_sms", tmpIsReceiveSMS);
		unRegisterReceiver();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean finished = false;
		// Back during a number check shows a prompt instead; returning true consumes the key, and
		// only the prompt's confirm button finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && isCheckingNumber) {
			dialog = new PromptDialog(this);
			dialog.setTitle(R.string.app_prompt);
			dialog.setMessage("正在验证手机号码,是否离开此界面?");
			dialog.setSureListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			dialog.show();
			finished = true;
		} else {
			finished = super.onKeyDown(keyCode, event);
		}
		return finished;
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// Matches the action whose intent carries the authCode and number extras read by
		// checkNumberReceive.
		intentFilter.addAction("cn.miritix.app.pimsky.contacts.check_phone_number");
		registerReceiver(checkNumberReceive, intentFilter);
	}

	private void unRegisterReceiver() {
		unregisterReceiver(checkNumberReceive);
	}

	private void quickRegisterUser() {
		showProgressDlg(getString(R.string.app_prompt), "正在注册,请稍候...");
		ThreadPoolMgr.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String phoneNumber = checkEditNumber.getText().toString();
					User user = new User();
					user.name = phoneNumber;
					user.phone = phoneNumber;
					user.nickname = phoneNumber;
					// For an 11-digit number this makes a 6-digit password (11 - 5).
					quickRegisterPwd = createRandomDigits(phoneNumber.length() - 5);
					user.pwd = quickRegisterPwd;
					user.bt = BitmapFactory.decodeResource(getResources(), R.drawable.contact_default);
					user.sex = "1";

					Message msg = UserController.getCode(phoneNumber);
					// Takes the text before the first ';' and joins its comma-separated pieces, so
					// an obj of "1,2,3,4;x" gives "1234".
					String[] codeParts = msg.obj.toString().split(";")[0].split(",");
					String authCode = "";
					for (String part : codeParts) {
						authCode += part;
					}

					msg = UserController.registerWithAuthCode(user, phoneNumber, phoneNumber, authCode);
					// Replaces the what set by registerWithAuthCode so the handler routes it to
					// REGISTER_RESULT, where arg1 0 means success.
					msg.what = REGISTER_RESULT;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = mHandler.obtainMessage(REGISTER_ERROR);
					msg.sendToTarget();
				}
			}
		});
	}

	/**
	 * Appends length SecureRandom digits, each 0 to 9; a length of 0 or less returns an empty
	 * string.
	 */
	private String createRandomDigits(int length) {
		Random random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	private void autoLogin() {
		showProgressDlg(getString(R.string.app_prompt), "正在自动,请稍候...");
		ThreadPoolMgr.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				boolean value = UserController.autoLogin(RegisterStep.this, null);
				Message msg = mHandler.obtainMessage(AUTOLOGIN_RESULT);
				// Encodes the login result as arg1 0 for true and 1 for false; the
				// AUTOLOGIN_RESULT branch finishes in both cases.
				msg.arg1 = value ? 0 : 1;
				msg.sendToTarget();
			}
		});
	}

	private void showProgressDlg(String title, String msg) {
		// Builds the spinner once and reuses it; while it is showing, a new title and message are
		// ignored.
		if (progressDlg == null) {
			progressDlg = new ProgressDialog(this);
			progressDlg.setCancelable(true);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		if (!progressDlg.isShowing()) {
			progressDlg.setTitle(title);
			progressDlg.setMessage(msg);
			progressDlg.show();
		}
	}

	private void cancelProgressDlg() {
		// Does nothing when no dialog was made or it is already hidden.
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.cancel();
		}
	}

	private void initValue() {
		mProblemStrs = getResources().getStringArray(R.array.security_question);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PICK_CAMERA_DATA:
			// A camera result goes on to cropping only when it reports RESULT_OK and a target file
			// exists.
			if (resultCode == RESULT_OK && mCurrentPhotoFile != null) {
				doCropPhoto(mCurrentPhotoFile);
			}
			break;
		case PICK_PHOTO_DATA:
			// The crop or gallery pick returns its Bitmap in the data extra; null data leaves the
			// avatar unchanged.
			if (data != null) {
				Bitmap photo = data.getParcelableExtra("data");
				updateIcon(photo);
			}
			break;
		}
	}

	/**
	 * Changes only curStep and the two bottom buttons; the flipper itself is moved by the callers.
	 */
	private void changeStep(int value) {
		curStep = value;
		switch (curStep) {
		case 0:
			mBtnPrevious.setText(R.string.register_reject);
			mBtnNext.setText(R.string.register_accept);
			mBtnNext.setVisibility(View.VISIBLE);
			break;
		case 1:
			mBtnPrevious.setText(R.string.register_previous);
			mBtnNext.setVisibility(View.GONE);
			mBtnNext.setText(R.string.register_next);
			break;
		case 2:
			mBtnPrevious.setText(R.string.register_previous);
			mBtnNext.setText(R.string.register_finish);
			break;
		}
	}

	private void initView() {
		mViewFlipper = (ViewFlipper) findViewById(R.id.viewfilpper);
		mBtnPrevious = (Button) findViewById(R.id.btn_previous);
		mBtnNext = (Button) findViewById(R.id.btn_next);
		checkEditNumber = (EditText) findViewById(R.id.register_number);
		checkTextStatus = (TextView) findViewById(R.id.text_checking_status);
		checkBtnCheck = (Button) findViewById(R.id.btn_checking_number);
		textToResetPwd = (TextView) findViewById(R.id.text_reset_pwd);
		mUserImage = (ImageView) findViewById(R.id.user_image);
		mBtnSelectProblem = (Button) findViewById(R.id.user_problem);
		// The problem button starts on the first preset question.
		mBtnSelectProblem.setText(mProblemStrs[0]);
		editNumber = (EditText) findViewById(R.id.user_number);
		editPwd = (EditText) findViewById(R.id.user_pwd);
		editPwd2 = (EditText) findViewById(R.id.user_pwd2);
		editNickname = (EditText) findViewById(R.id.user_nickname);
		editEmail = (EditText) findViewById(R.id.user_email);
		radioSex = (RadioGroup) findViewById(R.id.user_sex);
		editProblemAnswer = (EditText) findViewById(R.id.user_answer);
	}

	private void setListener() {
		mBtnPrevious.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mUserImage.setOnClickListener(this);
		mBtnSelectProblem.setOnClickListener(this);
		checkBtnCheck.setOnClickListener(this);
		textToResetPwd.setOnClickListener(this);
	}

	private void showInputProblem() {
		// The dialog and its edit box are built once and reused, with the edit cleared on each
		// show.
		if (mInputProblemDlg == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			mInputEdit = new EditText(this);
			mInputEdit.setHint("输入密保问题");
			builder.setTitle("自定义问题");
			builder.setView(mInputEdit);
			builder.setPositiveButton(getString(R.string.app_sure), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String value = mInputEdit.getText().toString();
					if (!Tools.strIsEmpty(value)) {
						// Accepts only text longer than 5 characters, so "abcde" is refused and
						// "abcdef" is shown on the problem button, which checkInputData later
						// reads as the question.
						if (value.length() <= 5) {
							Tools.showToastMsg(RegisterStep.this, "输入的内容长度必须大于5");
						} else {
							// 显示
							mBtnSelectProblem.setText(value);
						}
					} else {
						Tools.showToastMsg(RegisterStep.this, "输入问题不能为空");
					}
				}
			});
			builder.setNeutralButton(getString(R.string.app_cancel), null);
			mInputProblemDlg = builder.create();
		}
		mInputEdit.setText("");
		mInputProblemDlg.show();
	}

	private void showNext() {
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		mViewFlipper.showNext();
		// Advances curStep after the flipper moves so the button labels match the new page.
		changeStep(curStep + 1);
	}

	private void showPrevious() {
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
		mViewFlipper.showPrevious();
		changeStep(curStep - 1);
	}

	@Override
	public void onClick(View v) {
		// One dispatcher for every view that setListener registers.
		switch (v.getId()) {
		case R.id.btn_previous:
			dealwithPrevious();
			break;
		case R.id.btn_next:
			dealwithNext();
			break;
		case R.id.user_image:
			toSelectPhoto();
			break;
		case R.id.user_problem:
			showSelectProblem();
			break;
		case R.id.btn_checking_number:
			startCheckPhoneNumber();
			break;
		case R.id.text_reset_pwd:
			// Opens password reset with the entered number, marked as already checked.
			Intent toResetPwd = new Intent(this, ResetPasswordActivity.class);
			toResetPwd.putExtra("phone_number", checkEditNumber.getText().toString());
			toResetPwd.putExtra("is_checked_number", true);
			startActivity(toResetPwd);
			break;
		}
	}

	/**
	 * 启动验证通道
	 */
	private void startCheckPhoneNumber() {
		String phoneNumber = checkEditNumber.getText().toString();
		// Each press runs the action for the current checkingStep once the number passes
		// Tools.isMobileNO: 0 asks to send the SMS, 1 reruns the server check, 2 runs the one-key
		// registration.
		if (Tools.isMobileNO(phoneNumber)) {
			if (checkingStep == 0) {// 使用短信验证
				showSendMsgDlg(phoneNumber);
			} else if (checkingStep == 1) {// 使用服务器验证
				checkingByService(phoneNumber);
			} else if (checkingStep == 2) {
				quickRegisterUser();
			}
		} else {
			Tools.showToastMsg(this, "请输入格式正确的手机号码!");
		}
	}

	/**
	 * 显示发送短信的对话框
	 */
	private void showSendMsgDlg(final String number) {
		// The confirm handler saves the SMS setting, forces it on and sends the code to the same
		// number it is checking.
		final PromptDialog dialog = new PromptDialog(this);
		dialog.setTitle(R.string.app_prompt);
		dialog.setMessage(getString(R.string.register_prompt_send_message, number));
		dialog.setSureListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBtnCheck.setEnabled(false);
				checkTextStatus.setText("正在验证,请稍候...");
				isCheckingNumber = true;
				AppConfig config = AppConfig.getInstance();
				tmpIsReceiveSMS = config.getAppConfigBoolean(RegisterStep.this, "is_auto_receive_sms", true);
				config.writeAppConfigBoolean(RegisterStep.this, "is_auto_receive_sms", true);
				Random random = new SecureRandom();
				// 产生4位数的随机验证码
				authCode = "";
				// Builds the code as a string, so leading zeros stay, e.g. digits 0, 4, 2, 7 give
				// "0427".
				for (int i = 0; i < 4; i++) {
					authCode = authCode + String.valueOf(random.nextInt(10));
				}
				// 短信内容由 [FriendSky]++号码++";"++验证码
				String sendContent = "[FriendSky]" + number + ";" + authCode;
				config.startSendMessage(RegisterStep.this, sendContent, number);
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * 通过服务器验证
	 */
	private void checkingByService(final String number) {
		// Disables the button while the server check runs; the CHECK_NUMBER_RESULT branch decides
		// whether to enable it again.
		checkBtnCheck.setEnabled(false);
		checkTextStatus.setText("正在通过服务器验证,请稍候...");
		ThreadPoolMgr.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Message msg = UserController.checkPhoneNumber(number);
				// Overwrites the what from checkPhoneNumber so the handler takes it as a server
				// check result.
				msg.what = CHECK_NUMBER_RESULT;
				mHandler.sendMessage(msg);
			}
		});
	}

	private void showSelectProblem() {
		// Built once and reused; mProblemStrs supplies the items shown.
		if (mSelectProblemDlg == null) {
			mSelectProblemDlg = Tools.createDialogSelecter(this, getString(R.string.security_prompt), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String value = mProblemStrs[which];
					if (which != 5) {
						// 显示
						mBtnSelectProblem.setText(value);
					} else {
						showInputProblem();
					}
				}
			}, mProblemStrs);
		}
		mSelectProblemDlg.show();
	}

	private void dealwithPrevious() {
		// Previous on page 0 leaves the screen; on pages 1 and 2 it steps back one page.
		switch (curStep) {
		case 0:
			finish();
			break;
		case 1:
		case 2:
			showPrevious();
			break;
		}
	}

	private void dealwithNext() {
		// Next leaves page 0 freely, leaves page 1 only after checkingStep reaches 2, and on page
		// 2 validates the form before asking for the image code.
		switch (curStep) {
		case 0:
			showNext();
			break;
		case 1:
			if (checkingStep == 2) {
				showNext();
			} else {
				Tools.showToastMsg(this, "请先通过手机号码验证.");
			}
			break;
		case 2:
			if (checkInputData()) {
				showCheckAuthCodeDlg();
			}
			break;
		}
	}

	/**
	 * 检查输入的资料是否正确
	 * 
	 * @return true=正确
	 */
	private boolean checkInputData() {
		// Checks the fields in order and toasts the first failure; registerUser is created on the
		// first call and filled only when every check passes.
		boolean valid = false;
		if (registerUser == null) {
			registerUser = new User();
		}
		String number = editNumber.getText().toString();
		String pwd1 = editPwd.getText().toString();
		String pwd2 = editPwd2.getText().toString();
		// The question is whatever text the problem button shows, preset or custom.
		String problem = mBtnSelectProblem.getText().toString();
		String answer = editProblemAnswer.getText().toString();
		if (Tools.strIsEmpty(number)) {
			Tools.showToastMsg(this, "手机号码不能为空！");
		} else if (Tools.strIsEmpty(pwd1)) {
			Tools.showToastMsg(this, "密码不能为空！");
		} else if (!pwd1.equals(pwd2)) {
			Tools.showToastMsg(this, "输入的2次密码不一致!");
		} else if (Tools.strIsEmpty(pwd2)) {
			Tools.showToastMsg(this, "确认密码不能为空！");
		} else if (!pwd2.equals(pwd1)) {
			Tools.showToastMsg(this, "输入的2次密码不一致!");
		} else if (pwd1.length() < 5) {
			Tools.showToastMsg(this, "密码的长度必须大于等于5个");
		} else if (Tools.strIsEmpty(problem)) {
			Tools.showToastMsg(this, "密保问题不能为空！");
		} else if (Tools.strIsEmpty(answer)) {
			Tools.showToastMsg(this, "密保答案不能为空！");
		} else if (answer.length() < 5) {
			Tools.showToastMsg(this, "密保答案长度必须大于5！");
		} else {
			registerUser.phone = editNumber.getText().toString();
			registerUser.name = editNickname.getText().toString();
			registerUser.pwd = pwd1;
			registerUser.email = editEmail.getText().toString();
			// Sex is "1" when radio_man is checked and "2" otherwise, including when no button is
			// checked, since that id is -1.
			registerUser.sex = radioSex.getCheckedRadioButtonId() == R.id.radio_man ? "1" : "2";
			valid = true;
		}
		return valid;
	}

	/**
	 * 显示"输入序列文字"的对话框
	 */
	private void showCheckAuthCodeDlg() {
		// The dialog is built once; the first image fetch starts while it is built, and later ones
		// start when the image is tapped, each gated by isGettingCode.
		if (checkAuthDlg == null) {
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			View root = LayoutInflater.from(this).inflate(R.layout.register_check_auth_code_dlg, null);
			build.setView(root);
			build.setTitle("验证码");
			build.setPositiveButton(getString(R.string.app_sure), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					registerUser();
				}
			});
			build.setNegativeButton(getString(R.string.app_cancel), null);
			mAuthImage = (ImageView) root.findViewById(R.id.auth_code);
			mAuthImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isGettingCode) {
						isGettingCode = true;
						ThreadPoolMgr.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								Message msg = UserController.getCode(registerUser.phone);
								// The getCode message is posted as it is, so the handler draws it
								// only when its what is 5.
								mHandler.sendMessage(msg);
							}
						});
					}
				}
			});
			if (!isGettingCode) {
				isGettingCode = true;
				ThreadPoolMgr.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						Message msg = UserController.getCode(registerUser.phone);
						mHandler.sendMessage(msg);
					}
				});

			}
			checkAuthDlg = build.create();
		}
		// 显示
		checkAuthDlg.show();
	}

	private void registerUser() {
	}

	/**
	 * 选择照片
	 */
	private void toSelectPhoto() {
		// Creates the camera folder and names a new file before the chooser opens, so the camera
		// choice has a target.
		PHOTO_DIR.mkdirs();
		mCurrentPhotoFile = new File(PHOTO_DIR, Tools.getPhotoFileName());
		doPickPhotoAction();
	}

	/**
	 * 根据文件路径处理此份文件图片进行裁剪
	 */
	protected void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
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

	public void updateIcon(Bitmap icon) {
		// Recycles the current bitmap before replacing it; passing null restores the default
		// contact picture.
		if (mUserBmp != null) {
			mUserBmp.recycle();
			mUserBmp = null;
		}
		mUserBmp = icon;
		if (mUserBmp == null) {
			mUserImage.setImageResource(R.drawable.contact_default);
		} else {
			mUserImage.setImageBitmap(mUserBmp);
		}
	}

	public void doPickPhotoAction() {
		// The light theme wrapper styles the chooser list and its dialog.
		final Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		String cancel = getString(R.string.app_cancel);
		String[] choices = new String[] { getString(R.string.app_take_a_picture), getString(R.string.app_from_pictures),
				getString(R.string.app_delete_photo) };
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(R.string.app_select_picture);
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Choice 0 takes a photo only with external storage mounted, choice 1 picks from
				// the gallery, and choice 2 clears the avatar.
				switch (which) {
				case 0: {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						if ((mCurrentPhotoFile != null) && (PHOTO_DIR != null)) {
							Tools.doTakePhoto(RegisterStep.this, mCurrentPhotoFile, PHOTO_DIR, PICK_CAMERA_DATA);
						}
					} else {
						Tools.showToastMsg(RegisterStep.this, "请插入sdcard!");
					}
				}
					break;
				case 1: {
					Tools.doPickPhotoFromGallery(RegisterStep.this, PICK_PHOTO_DATA);
				}
					break;
				case 2: {
					updateIcon(null);
				}
					break;
				}
			}
		});

		builder.setNegativeButton(cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Restores the saved SMS setting on every matching broadcast, then ignores it if the authCode
	 * extra is empty.
	 */
	private BroadcastReceiver checkNumberReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.miritix.app.pimsky.contacts.check_phone_number".equals(action)) {
				String tmpAuthCode = intent.getStringExtra("authCode");
				String number = intent.getStringExtra("number");
				AppConfig.getInstance().writeAppConfigBoolean(RegisterStep.this, "is_auto_receive_sms", tmpIsReceiveSMS);
				if (!Tools.strIsEmpty(tmpAuthCode)) {
					// A match moves checkingStep to 1 and checks the intent's number with the
					// server; a mismatch resets to 0 and clears authCode so a later broadcast
					// cannot match it.
					if (tmpAuthCode.equals(authCode)) {// 验证通过
						checkTextStatus.setText("手机号码已经通过验证,正在检查该号码是否已注册过...");
						checkingStep = 1;
						checkBtnCheck.setEnabled(true);
						checkBtnCheck.setText(getString(R.string.register_one_key));
						checkingByService(number);
					} else {
						checkTextStatus.setText("手机号码验证失败!");
						checkingStep = 0;
						authCode = null;
					}
				}
			}
		}
	};
	/**
	 * 后台处理的Handler
	 */
	private Handler mHandler = new Handler() {

		// Handler() takes the looper of the thread that builds the activity, so results from pool
		// threads update the views on that thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Draws the code image at 160 by 50 from the comma-separated text before the first
			// ';', and clears isGettingCode even when obj is null so another fetch can start.
			case 5:// 获取到验证码图片数据
				if (msg.obj != null && mAuthImage != null) {
					String data = msg.obj.toString();
					String[] rowDatas = data.split(";");
					String[] colDatas = rowDatas[0].split(",");
					Bitmap bmp = Tools.getCheckBmp(colDatas, 160, 50);
					mAuthImage.setImageBitmap(bmp);
				}
				isGettingCode = false;
				break;
			case CHECK_NUMBER_RESULT:// 通过服务器检查是否该号码已经存在
				// arg1 0 means the number is free: checkingStep becomes 2, button and field lock,
				// and one-key registration starts at once.
				if (msg.arg1 == 0) {// 该号码可以使用
					checkTextStatus.setText(msg.obj.toString());
					checkingStep = 2;
					checkBtnCheck.setText(getString(R.string.register_one_key));
					checkBtnCheck.setEnabled(false);
					checkEditNumber.setEnabled(false);
					checkTextStatus.setText("正在注册中......");
					quickRegisterUser();
				} else if (msg.arg1 == -1) {// 该号码已经存在
					checkTextStatus.setText(msg.obj.toString() + ",请点击以下\"找回密码\"");
					textToResetPwd.setVisibility(View.VISIBLE);
					checkBtnCheck.setText(getString(R.string.register_one_key));
					checkBtnCheck.setEnabled(false);
					checkEditNumber.setEnabled(false);
				} else {// 错误
					if (msg.obj != null) {
						Tools.showToastMsg(RegisterStep.this, msg.obj.toString());
						checkTextStatus.setText(msg.obj.toString());
					}
					checkBtnCheck.setText(getString(R.string.register_one_key));
					checkBtnCheck.setEnabled(true);
					checkEditNumber.setEnabled(true);
				}
				break;
			case REGISTER_RESULT:
				cancelProgressDlg();
				// arg1 0 saves the phone number and generated password through writeUserCfg, then
				// auto-logs in; otherwise the button is enabled for another try.
				if (msg.arg1 == 0) {
					AppConfig appConfig = AppConfig.getInstance();
					String phoneNumber = checkEditNumber.getText().toString();
					String pwd = quickRegisterPwd;
					appConfig.writeUserCfg(RegisterStep.this, phoneNumber, // user
							pwd, true, true);
					autoLogin();
				} else {
					if (msg.obj != null) {
						Tools.showToastMsg(RegisterStep.this, msg.obj.toString());
					}
					checkBtnCheck.setEnabled(true);
				}
				break;
			case REGISTER_ERROR:
				cancelProgressDlg();
				// Toasts and closes the screen, so the user starts sign-up again.
				Tools.showToastMsg(RegisterStep.this, "注册过程出现异常,麻烦您重新尝试!");
				finish();
				break;
			case AUTOLOGIN_RESULT:
				cancelProgressDlg();
				// Broadcasts the status change and finishes whatever arg1 says.
				Intent intent = new Intent("cn.miritix.app.pimsky.contacts.update_user_status");
				sendBroadcast(intent);
				finish();
				break;
			}
		}

	};
}
