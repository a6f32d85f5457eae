/*
 * A two-step password reset for a phone number, with the pages shown through a ViewFlipper: step 0
 * holds the number, security question and answer, and step 1 holds two new-password fields. Before
 * the question can be fetched, the number is checked by sending it an SMS carrying a random
 * four-digit code and waiting for a broadcast whose authCode extra must match. Each server call
 * runs on the thread pool and posts its Message, tagged with a what code, to a Handler that
 * updates the UI on the main thread. The fields curStep, isCheckNumber, isCheckingNumber and
 * authCode are shared state that ties the buttons, the receiver and the handler together.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.view.controller.UserController;
import cn.miritix.component.PromptDialog;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.security.SecureRandom;
import java.util.Random;

public class ResetPasswordActivity extends Activity implements View.OnClickListener{
	/**
	 * Each background task writes one of these codes into the Message that UserController returns,
	 * so handleMessage can tell the replies apart.
	 */
	private final int GET_USER_SECURITY_QUESTION = 100;
	private final int CHECK_USER_SECURITY_QUESTION = 101;
	private final int RESET_PWD = 102;
	
	/**
	 * The value 0 is the question page and 1 is the password page; changeCurStep keeps this value
	 * in step with the flipper and the button labels.
	 */
	private int curStep = 0;
	private Button mBtnPrevious;
	private Button mBtnNext;
	private ViewFlipper mViewFlipper;
	
	private EditText editPhoneNumber;
	private EditText editProblem;
	private EditText editAnswer;
	private Button btnGetProblem;
	private TextView checkTextStatus;
	private EditText editPwd1;
	private EditText editPwd2;
	
	private ProgressDialog progressDlg;
	/**
	 * Becomes true from the intent extra or from a matching SMS code, and gates both fetching the
	 * question and checking the answer.
	 */
	private boolean isCheckNumber = false;
	/**
	 * Stays -100 until a question reply is parsed; it is sent along with the answer.
	 */
	private int problemID = -100;
	private String authCode;
	/**
	 * While true, showSendMsgDlg does nothing, so a second code cannot be sent before the first
	 * reply arrives.
	 */
	private boolean isCheckingNumber;
	private String problem = "";
	/**
	 * Holds the user's auto-receive SMS setting from before verification, so the receiver can put
	 * it back.
	 */
	private boolean tmpIsReceiveSMS;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.reset_password);
        // The views must be looked up first, because setListener and handleIntent both use them.
        initView();
        setListener();
        
        handleIntent();
        registerReceiver();
    }
	
	@Override
	protected void onDestroy() {
		// Pairs with the single registration in onCreate.
		unRegisterReceiver();
		
		super.onDestroy();
	}
	
	private void handleIntent() {
		Intent intent = getIntent();
		String number = intent.getStringExtra("phone_number");
		// A caller that has already verified the number gets the field locked and the question
		// fetched at once, which skips the SMS step.
		isCheckNumber = intent.getBooleanExtra("is_checked_number",false);
		if(number != null){
			editPhoneNumber.setText(number);
			if(isCheckNumber){
				editPhoneNumber.setEnabled(false);
				getUserQuestion();
			}
		}
	}
	
	/**
	 * A no-arg Handler binds to the Looper of the thread that creates it; this field is set when
	 * the activity is built on the main thread, so UI updates here run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The spinner is dismissed for every reply before the switch, whatever the code.
			cancelProgressDlg();

			switch (msg.what) {
			case GET_USER_SECURITY_QUESTION:
				cancelProgressDlg();

				if (msg.arg1 == 0 && msg.obj != null) {
					// get user security question success
					String[] problemItems = msg.obj.toString().split(";");
					if (problemItems.length == 2) {
						problemID = Integer.valueOf(problemItems[0]);
						problem = problemItems[1];
						editProblem.setText(problem);
					}
				} else {
					// In the failure branch, -4 gets its own message; otherwise the server text is
					// shown, or the raw code if there is no text.
					if(msg.arg1 == -4){
						Tools.showToastMsg(ResetPasswordActivity.this, "您没设置密保问题!");
					}else{
						if (msg.obj != null) {
							Tools.showToastMsg(ResetPasswordActivity.this, msg.obj.toString());
						} else {
							Tools.showToastMsg(ResetPasswordActivity.this, "获取密保问题失败!失败代码为:" + msg.arg1);
						}
					}
				}
				break;
			case CHECK_USER_SECURITY_QUESTION:
				cancelProgressDlg();

				// On success the view moves to step 1, and any server text is shown in either
				// case.
				if (msg.arg1 == 0) {
					// validate security question success
					showNext();
				}
				if (msg.obj != null) {
					Tools.showToastMsg(ResetPasswordActivity.this, msg.obj
							.toString());
				}
				break;
			case RESET_PWD:
				cancelProgressDlg();
				if (msg.obj != null) {
					Tools.showToastMsg(ResetPasswordActivity.this, msg.obj
							.toString());
				}
				// The text is shown first, then on success the screen closes.
				if (msg.arg1 == 0) {
					// password reset, close this activity
					finish();
				}
				break;
			}
		}
	};
	
	private void showProgressDlg(String title,String msg){
		// The dialog is created once and reused. Because it is cancelable, the user can dismiss
		// it, but the background task will still post its reply.
		if (progressDlg == null) {
			progressDlg = new ProgressDialog(this);
			progressDlg.setCancelable(true);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		
		// If the dialog is already showing, its title and message are left as they were.
		if(!progressDlg.isShowing()){
			progressDlg.setTitle(title);
			progressDlg.setMessage(msg);
			progressDlg.show();
		}
	}
	
	private void cancelProgressDlg(){
		if(progressDlg != null && progressDlg.isShowing()){
			progressDlg.cancel();
		}
	}
	
	private void initView(){
		mViewFlipper = (ViewFlipper)findViewById(R.id.viewfilpper);
		mBtnPrevious = (Button)findViewById(R.id.btn_previous);
		mBtnNext = (Button)findViewById(R.id.btn_next);
		
		editPhoneNumber = (EditText)findViewById(R.id.user_number);
		editProblem = (EditText)findViewById(R.id.user_problem);
		editAnswer = (EditText)findViewById(R.id.user_answer);
		btnGetProblem = (Button)findViewById(R.id.btn_get_problem);
		checkTextStatus = (TextView)findViewById(R.id.text_checking_status);
		editPwd1 = (EditText)findViewById(R.id.user_pwd1);
		editPwd2 = (EditText)findViewById(R.id.user_pwd2);
		
	}
	
	private void setListener(){
		mBtnPrevious.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		btnGetProblem.setOnClickListener(this);
	}
	
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"cn.miritix.app.pimsky.contacts.check_phone_number");
		registerReceiver(checkNumberReceive, intentFilter);
	}

	private void unRegisterReceiver() {
		unregisterReceiver(checkNumberReceive);
	}
	
	private BroadcastReceiver checkNumberReceive = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.miritix.app.pimsky.contacts.check_phone_number".equals(action)) {
				String tmpAuthCode = intent.getStringExtra("authCode");
				// restore the previous auto receive setting
				AppConfig.getInstance().writeAppConfigBoolean(
						ResetPasswordActivity.this, "is_auto_receive_sms",
						tmpIsReceiveSMS);
				// The auto-receive setting is restored on every matching broadcast, even one with
				// no code; an empty code changes nothing else, so the button stays disabled.
				if (!Tools.strIsEmpty(tmpAuthCode)) {
					// A match marks the number verified and locks it. A mismatch clears authCode
					// and re-enables the button so the user can send a new code.
					if (tmpAuthCode.equals(authCode)) {
						checkTextStatus.setText("手机号码已经通过验证");
						editPhoneNumber.setEnabled(false);
						isCheckingNumber = false;
						isCheckNumber = true;
						btnGetProblem.setText(R.string.get_problem);
						btnGetProblem.setEnabled(true);
					} else {
						isCheckingNumber = false;
						authCode = null;
						checkTextStatus.setText("手机号码验证失败!");
						btnGetProblem.setText(R.string.get_problem);
						btnGetProblem.setEnabled(true);
					}
				}
			}
		}
	};
	
	private void getUserQuestion(){
		String number = editPhoneNumber.getText().toString();
		// The number is checked locally before any progress dialog or network call.
		if(Tools.strIsEmpty(number)){
			Tools.showToastMsg(this, "手机号码不能为空!");
		}else{
			if(!Tools.isMobileNO(number)){
				Tools.showToastMsg(this, "请输入正确的号码!");
			}else{
				showProgressDlg(getString(R.string.app_prompt),"正在获取密保问题,请稍候...");
				ThreadPoolMgr.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// UserController fills arg1 and obj, and only what is overwritten here.
						Message msg = UserController.getUserProblem(editPhoneNumber.getText().toString());
						msg.what = GET_USER_SECURITY_QUESTION;
						mHandler.sendMessage(msg);
					}
				});
			}
		}
	}
	
	public void checkUserAnswer(){
		// The checks run in order: verified number, fetched or typed question, then an answer of
		// at least 5 characters.
		if(!isCheckNumber){
			Tools.showToastMsg(this, "请先验证手机号码是否为本地手机");
		}else{
			String question = editProblem.getText().toString();
			if(Tools.strIsEmpty(question)){
				Tools.showToastMsg(this, "请先获取密保问题!");
			}else{
				String answer = editAnswer.getText().toString();
				if(Tools.strIsEmpty(answer)){
					Tools.showToastMsg(this, "密保回答不能为空！");
				}else if(answer.length() < 5){
					Tools.showToastMsg(this, "密保回答长度必须大于等于5");
				}else{
					showProgressDlg(getString(R.string.app_prompt),"正在验证答案,请稍候...");
					ThreadPoolMgr.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							String phoneNumber = editPhoneNumber.getText().toString();
							// For example, problemID 3 and the answer "hello" send "3;hello"; a
							// question typed by hand without fetching still sends -100.
							String questAndAnswer = problemID + ";" + editAnswer.getText().toString();
							Message msg = UserController.checkUserProblemAnswer(phoneNumber, questAndAnswer);
							msg.what = CHECK_USER_SECURITY_QUESTION;
							mHandler.sendMessage(msg);
						}
					});
				}
			}
		}
	}
	
	private void changeCurStep(int value){
		curStep = value;
		// Values other than 0 and 1 leave the labels unchanged.
		switch (curStep){
		case 0:
			mBtnPrevious.setText(R.string.register_reject);
			mBtnNext.setText(R.string.register_next);
			break;
		case 1:
			mBtnPrevious.setText(R.string.register_previous);
			mBtnNext.setText(R.string.register_finish);
			break;
		}
	}
	
	private void showNext(){
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		
		mViewFlipper.showNext();
		// showNext is reached only from step 0 and showPrevious only from step 1, so curStep stays
		// within 0..1.
		changeCurStep(curStep + 1);
	}
	
	private void showPrevious(){
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
		
		mViewFlipper.showPrevious();
		changeCurStep(curStep-1);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_previous:
			dealwithPrevious();
			break;
		case R.id.btn_next:
			dealwithNext();
			break;
		case R.id.btn_get_problem:
			// The same button either starts SMS verification or, once the number is verified,
			// fetches the question.
			if(!isCheckNumber){
				showSendMsgDlg();
			}else{
				getUserQuestion();
			}
			break;
		}
	}

	private void dealwithPrevious() {
		// On step 0, Previous closes the screen instead of flipping back.
		switch (curStep) {
		case 0:
			finish();
			break;
		case 1:
			showPrevious();
			break;
		}
	}

	private void dealwithNext() {
		switch (curStep) {
		case 0:
			checkUserAnswer();
			break;
		case 1:
			resetNewPwd();
			break;
		}
	}

	private void resetNewPwd() {
		String pwd1 = editPwd1.getText().toString();
		String pwd2 = editPwd2.getText().toString();

		if (Tools.strIsEmpty(pwd1)) {
			Tools.showToastMsg(this, "密码不能为空!");
		} else if (pwd1.length() < 5) {
			Tools.showToastMsg(this, "密码长度必须大于5");
		} else {
			if (Tools.strIsEmpty(pwd2)) {
				Tools.showToastMsg(this, "确认密码不能为空!");
			} else if (pwd2.length() < 5) {
				Tools.showToastMsg(this, "确认密码长度必须大于5");
			} else {
				if (!pwd1.equals(pwd2)) {
					Tools.showToastMsg(this, "2次密码输入内容不一样!");
				}else{
					showProgressDlg(getString(R.string.app_prompt),"正在重置密码,请稍候...");
					ThreadPoolMgr.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						String phoneNumber = editPhoneNumber.getText().toString();
						String newPwd = editPwd1.getText().toString();
						// Only the first field is sent, since it has just been checked equal to
						// the second.
						Message msg = UserController.resetUserPwd(phoneNumber, newPwd);
						msg.what = RESET_PWD;
						mHandler.sendMessage(msg);
					}
					});
				}
			}
		}
	}

	private void showSendMsgDlg() {
		// Taps are ignored while a code is still awaited.
		if (!isCheckingNumber) {
			final String number = editPhoneNumber.getText().toString();
			if (Tools.strIsEmpty(number)) {
				Tools.showToastMsg(this, "手机号码不能为空!");
			} else if (!Tools.isMobileNO(number)) {
				Tools.showToastMsg(this, "请输入正确的号码!");
			} else {
				final PromptDialog dialog = new PromptDialog(this);
				dialog.setTitle(getString(R.string.app_prompt));
				dialog.setMessage(getString(
						R.string.register_prompt_send_message, number));
				dialog.setSureListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						btnGetProblem.setEnabled(false);
						btnGetProblem.setText("正在验证");
						checkTextStatus.setVisibility(View.VISIBLE);
						checkTextStatus.setText("正在验证,请稍候...");
						isCheckingNumber = true;
						// auto receive new message, and remember previous
						// value of auto receive
						AppConfig config = AppConfig.getInstance();
						// The old setting is saved with a default of true, then forced to true so
						// the incoming SMS is handled automatically.
						tmpIsReceiveSMS = config.getAppConfigBoolean(
								ResetPasswordActivity.this,
								"is_auto_receive_sms", true);
						config.writeAppConfigBoolean(
								ResetPasswordActivity.this,
								"is_auto_receive_sms", true);

						// generate auth code
						Random random = new SecureRandom();
						authCode = "";
						// SecureRandom picks each digit from 0 to 9. For example, 0,7,3,9 gives
						// "0739"; leading zeros are kept because the code is built as a string.
						for (int i = 0; i < 4; i++) {
							authCode += random.nextInt(10);
						}
						// The SMS body is the number and the code joined by ';' after the prefix,
						// and it is sent to that same number.
						String sendContent = "[FriendSky]" + number
								+ ";" + authCode;
						config.startSendMessage(ResetPasswordActivity.this,
								sendContent, number);
						dialog.cancel();
					}
				});
				dialog.show();
			}
		}
	}
	
}
