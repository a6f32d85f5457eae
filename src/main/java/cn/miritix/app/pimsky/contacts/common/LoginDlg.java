/*
 * Login dialog that collects a user name, a password and a verification code. It fetches the code
 * image on one background thread and runs the login on another, and both threads post their
 * results to one Handler that updates the views. The saved user configuration from AppConfig sets
 * the remember and auto-login boxes; when auto-login is stored, a finished code fetch fills in the
 * code field and logs in without a tap. Login results go to an optional LoginListener, and a
 * successful login broadcasts a user-status update and closes the dialog.
 */
package cn.miritix.app.pimsky.contacts.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.User;
import cn.miritix.app.pimsky.contacts.view.activity.MasterActivity;
import cn.miritix.app.pimsky.contacts.view.activity.RegisterStep;
import cn.miritix.app.pimsky.contacts.view.activity.ResetPasswordActivity;
import cn.miritix.app.pimsky.contacts.view.controller.UserController;
import cn.miritix.utility.Tools;

/**
 * The views are looked up once in initAttr from the constructor, so every other method can assume
 * they are set.
 */
public class LoginDlg extends Dialog {

      EditText mName;
      EditText mPwd;
      EditText mCode;
      ImageView mImgCode;
      CheckBox mCB_remember;
      CheckBox  mCB_autologin;
      ProgressDialog progressDlg;
      private TextView text_modifypwd;

      private int authCodeWidth;
      private int authCodeHeight;
      private Bitmap authCodeLoading;
      /**
       * Guard against overlapping code fetches: while it is true, fillImageBg returns at once.
       * Each code-reply branch of mHandler clears it.
       */
      private boolean isGettingCode = false;

      private LoginListener listener = null;
      private Context mContext;

      /**
       * The characters of the last fetched code, joined together; autoLogin copies this into the
       * code field.
       */
      private String codeStr = "";

      /**
       * Both codes stay -1 until setRequestCode is called. They are passed to the network-settings
       * screen and to the register activity so the host can tell the results apart.
       */
      private int networkRequestCode = -1;
      private int registerRequestCode = -1;
      /**
       * The user name the last successful code fetch was made for. When the name field loses
       * focus, the code is fetched again only if the name differs from this.
       */
      private String mPreName = "";

      /**
       * Must be called before the register or forgot-password links are tapped for the host to get
       * meaningful request codes.
       */
      public void setRequestCode(int RequestCode, int rRquestCode) {
          this.networkRequestCode = RequestCode;
          this.registerRequestCode = rRquestCode;
      }

      

      public LoginDlg(Context context) {
            super(context);
            mContext = context;
            initAttr();
      }

      /**
       * Clears the inputs and the code image, then checkIfRemember may refill them from the saved
       * configuration and start a new code fetch.
       */
      public void setDefaultValue() {
            if (mName != null) {mName.setText("");}
            if (mPwd != null) {mPwd.setText("");}
            if (mCode != null) {mCode.setText("");}
            if (mImgCode != null) {mImgCode.setImageResource(R.drawable.auth_code_no);}
            checkIfRemember();
      }

      /**
       * Skips super.show() when the dialog is already visible, so calling it twice is harmless.
       */
      public void show() {
            if (!this.isShowing()) {
                  super.show();
            }
      }

      /**
       * Created with the no-argument constructor, so it is bound to the looper of the thread that
       * builds the dialog, and the worker threads post to it. The message codes are: 1 for a login
       * result, 5 for a fetched code, -1 for a failed code fetch, and -10 for an exception during
       * login.
       */
      private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                  // Runs for every message, including code replies; this dismisses the progress
                  // dialog when a login finishes.
                  cancelProgresDlg();
                  switch (msg.what) {
                  case 1:
                        if (listener != null) {
                              listener.loginresult(msg);
                        }
                        // arg1 == 1 marks a successful login; any other value keeps the dialog
                        // open so the user can retry.
                        if (msg.arg1 == 1) {
                              Intent updateUser = new Intent("cn.miritix.app.pimsky.contacts.update_user_status");
                              mContext.sendBroadcast(updateUser);
                              cancel();
                        }
                        break;

                  case 5: {
                        if (msg.obj != null && mImgCode != null) {
                              // Only the part before the first ';' is used, split on ','. For
                              // example, "a,b,c;x" gives the segments [a,b,c], which are drawn as
                              // a bitmap of authCodeWidth by authCodeHeight, and codeStr becomes
                              // "abc".
                              String[] strs1 = msg.obj.toString().split(";");
                              String[] strs = strs1[0].split(",");
                              Bitmap bmp = Tools.getCheckBmp(strs, authCodeWidth, authCodeHeight);
                              int len = strs.length;
                              codeStr = "";
                              for (int i = 0; i < len; ++i) {codeStr += strs[i];}
                              mImgCode.setImageBitmap(bmp);
                              // arg2 == 1 means the code was requested for an automatic login
                              if (msg.arg2 == 1) {
                                    autoLogin();
                              }
                        } else {
                              // Reached when the reply has no payload, so the "no code" image
                              // replaces the loading placeholder.
                              mImgCode.setImageResource(R.drawable.auth_code_no);
                        }
                        // Clears the guard on both branches so that a later tap or focus change
                        // can fetch again.
                        isGettingCode = false;
                  }
                        break;

                  case -1: {
                        Tools.showToastMsg(mContext, "获取验证码失败!");
                        mImgCode.setImageResource(R.drawable.auth_code_no);
                        isGettingCode = false;
                  }
                        break;

                  // Posted by asyncLogin when the login call throws. It closes the whole dialog,
                  // not just the progress dialog.
                  case -10:
                        if (msg.obj != null) {
                              Tools.showToastMsg(mContext, msg.obj.toString());
                        }
                        cancel();
                        isGettingCode = false;
                        break;

                  default:
                        break;
                  }
            }
      };

      /**
       * Logs in only if the stored auto-login flag (index 3) is "1" and a code has been received;
       * otherwise it does nothing.
       */
      private void autoLogin() {
            String[] userInfo = AppConfig.getInstance().getUserInfo(mContext);
            if ("1".equals(userInfo[3]) && !Tools.strIsEmpty(codeStr)) {
                  mCode.setText(codeStr);
                  this.asyncLogin();
            }
      };
      private View.OnClickListener mClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  int id = v.getId();
                  switch (id) {
                  // With no network, this opens the network settings and breaks before cancel(),
                  // so the dialog stays open. If the context is not an Activity, the dialog simply
                  // closes.
                  case R.id.text_register: 
                        if (mContext instanceof Activity) {
                              Activity act = (Activity) mContext;
                              if (!Tools.checkCurrentNetwork(mContext)) {
                                    Tools.toSettingNetwork(act, networkRequestCode, null);
                                    break;
                              }
                              Intent registerIntent = new Intent(mContext, RegisterStep.class);
                              act.startActivityForResult(registerIntent, registerRequestCode);
                        }
                        cancel();
                        break;

                  case R.id.text_forgetpwd:
                        if (mContext instanceof Activity) {
                              Activity act = (Activity) mContext;
                              if (!Tools.checkCurrentNetwork(mContext)) {
                                    Tools.toSettingNetwork(act, networkRequestCode, null);
                                    break;
                              }
                              // The typed user name is passed on as the phone number for the reset
                              // screen.
                              String phoneNumber = mName.getText().toString();
                              Intent resetPwd = new Intent(mContext, ResetPasswordActivity.class);
                              resetPwd.putExtra("phone_number", phoneNumber);
                              act.startActivity(resetPwd);
                        }
                        cancel();
                        break;
                  // Tapping the code image fetches a new code. This needs a network and a
                  // non-empty user name, because the code is requested per user.
                  case R.id.login_iv_code:
                        if (!Tools.checkCurrentNetwork(mContext)) {
                              Tools.showToastMsg(mContext, "当前网络不可用!");
                              break;
                        }
                        String name = mName.getText().toString();
                        if (Tools.strIsEmpty(name)) {
                              Tools.showToastMsg(mContext, "请先输入用户名");
                              break;
                        }
                        fillImageBg(name, false);
                        break;
                  case R.id.login_bt_login:
                        asyncLogin();
                        break;

                  case R.id.login_bt_cancel:
                        Log.e("000--cancel----------", "cancel----------");
                        cancel();
                        break;
                  default:
                        break;
                  }
            }
      };

      /**
       * requestWindowFeature has to run before setContentView, as Android requires window features
       * to be set before content is added.
       */
      private void initAttr() {
            // set no title
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setBackgroundDrawableResource(R.drawable.dialog_box);

            setContentView(R.layout.login_daiolge);

            mName = (EditText) findViewById(R.id.login_et_name);
            mPwd = (EditText) findViewById(R.id.login_et_password);
            mCB_remember = (CheckBox) findViewById(R.id.login_et_ck);
            
            //修改密码
            text_modifypwd = (TextView) findViewById(R.id.text_modifypwd);
            // Opens MasterActivity through the stored context, without closing this dialog.
            text_modifypwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent masterIntent = new Intent(mContext, MasterActivity.class);
				mContext.startActivity(masterIntent);
			}
		});

            Button btn_login = (Button) findViewById(R.id.login_bt_login);
            Button btn_cancel = (Button) findViewById(R.id.login_bt_cancel);
            findViewById(R.id.text_register).setOnClickListener(mClickListener);
            findViewById(R.id.text_forgetpwd).setOnClickListener(mClickListener);

            mCode = (EditText) findViewById(R.id.login_et_code);
            mImgCode = (ImageView) findViewById(R.id.login_iv_code);
            mCB_autologin = (CheckBox) findViewById(R.id.autologn_et_ck);

            btn_login.setOnClickListener(mClickListener);
            btn_cancel.setOnClickListener(mClickListener);
            mImgCode.setOnClickListener(mClickListener);
            
            // Checking auto-login also checks remember, because auto-login needs the stored
            // password. Unchecking it leaves remember as it was.
            mCB_autologin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					 if(isChecked)
					 {
							mCB_remember.setChecked(true);
					 }
				}
			});


            // When focus leaves the name field, a changed, non-empty name triggers a new code
            // fetch without auto-login.
            mName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                  @Override
                  public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                              String name = mName.getText().toString();
                              if (!Tools.strIsEmpty(name) && !name.equals(mPreName)) {
                                    fillImageBg(name, false);
                              }
                        }
                  }
            });

            // The code image size is 80×30 dp converted to pixels and rounded. For example,
            // density 1.5 gives (int)(120.5) = 120 px wide and (int)(45.5) = 45 px high.
            this.authCodeWidth = (int) (80 * mContext.getResources().getDisplayMetrics().density + 0.5f);
            this.authCodeHeight = (int) (30 * mContext.getResources().getDisplayMetrics().density + 0.5f);
            this.authCodeLoading = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.auth_code_loading);
      }

      public void setUserName(String name) {
            if (mName != null) {
                  mName.setText(name);
            }
      }

      public interface LoginListener {
            public void loginresult(Message msg);
      }

      public void setLoginListener(LoginListener l) {
            this.listener = l;
      }

      /**
       * Checks name, then password, then code, and shows a toast for the first one that is empty.
       * Otherwise it saves the remember and auto-login choices before the network call, so they
       * are stored even if the login fails. UserController.login builds the reply Message that
       * mHandler routes by its what value. The progress dialog can be cancelled by the user, but
       * that does not stop the thread.
       */
      public void asyncLogin() {
            final String name = mName.getText().toString();
            final String pwd = mPwd.getText().toString();
            final String code = mCode.getText().toString();
            if (Tools.strIsEmpty(name)) {
                  Tools.showToastMsg(mContext, "用户名不能为空");
            } else if (Tools.strIsEmpty(pwd)) {
                  Tools.showToastMsg(mContext, "密码不能为空");
            } else if (Tools.strIsEmpty(code)) {
                  Tools.showToastMsg(mContext, "验证码不能为空");
            } else {
                  rememberMe(name, pwd, mCB_remember.isChecked(), mCB_autologin.isChecked());
                  progressDlg = ProgressDialog.show(mContext, "登录", "登录中,请稍候...");
                  progressDlg.setCancelable(true);
                  new Thread() {
                        public void run() {
                              try {
                                    User user = new User();
                                    user.name = name;
                                    user.pwd = pwd;
                                    Message msg = UserController.login(user, code, mContext);
                                    mHandler.sendMessage(msg);
                              } catch (Exception e) {
                                    e.printStackTrace();
                                    Message error = new Message();
                                    error.what = -10;
                                    error.obj = "链接超时!";
                                    mHandler.sendMessage(error);
                              }
                        };
                  }.start();
            }
      }

      private void cancelProgresDlg() {
            if (progressDlg != null && progressDlg.isShowing()) {
                  progressDlg.cancel();
            }
      }

      /**
       * Writes both check-box states together with the credentials. This runs on every validated
       * login attempt, so unchecking remember overwrites an earlier saved state.
       */
      public void rememberMe(String uid, String pwd, boolean checkcb, boolean autologin) {
            AppConfig.getInstance().writeUserCfg(mContext, uid, pwd, checkcb, autologin);
      }

      /**
       * Reads the saved user configuration as [remember flag, name, password, auto-login flag].
       * When remember is "1", it restores the name and password and fetches a code for that name,
       * passing the auto-login state so the reply can chain into autoLogin. It returns whether the
       * credentials were restored.
       */
      private boolean checkIfRemember() {
            boolean autoLogin = false;
            String[] usercfg = AppConfig.getInstance().getUserInfo(mContext);
            if ("1".equals(usercfg[3])) {
                  mCB_autologin.setChecked(true);
                  autoLogin = true;
            } else {
                  mCB_autologin.setChecked(false);
            }
            if (usercfg[0].equals("1")) {
                  mName.setText(usercfg[1]);
                  mPwd.setText(usercfg[2]);
                  mCB_remember.setChecked(true);
                  fillImageBg(usercfg[1], autoLogin);
                  return true;
            }
            return false;
      }


      /**
       * Shows the loading bitmap, then asks UserController for a code on a new thread. arg2 is set
       * to 1 for an auto-login fetch and 2 otherwise, and mHandler's code branch checks it. On an
       * exception, it posts what = -1 with the error text. mPreName is updated only when getCode
       * returns.
       */
      private void fillImageBg(final String uid, final boolean autoLogin) {
            if (isGettingCode) {
                  return;
            }
            mImgCode.setImageBitmap(authCodeLoading);
            new Thread() {
                  @Override
                  public void run() {
                        isGettingCode = true;
                        try {
                              Message msg = UserController.getCode(uid);
                              mPreName = uid;
                              msg.arg2 = !autoLogin ? 2 : 1;
                              mHandler.sendMessage(msg);
                        } catch (Exception e) {
                              Message msg = new Message();
                              msg.what = -1;
                              msg.obj = e.toString();
                              mHandler.sendMessage(msg);
                        }
                  }
            }.start();
      }

}
