/*
 * Password-change dialog. The user name is prefilled from AppData and locked, and the confirm
 * button checks the old, new and confirmation fields locally before sending the change through
 * UserController on a ThreadPoolMgr worker. The worker tags the returned Message with
 * ALERT_PWD_RESULT and posts it to a Handler on the dialog's thread. That Handler closes the
 * dialog and shows the message text when the result has one.
 */
package cn.miritix.app.pimsky.contacts.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.view.controller.UserController;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

public class PwdModifyDialog extends Dialog{
	private EditText modify_name,
	                 modify_pwd,
	                 modify_new_pwd,
	                 modify_new_cpwd;
	private Button pwdmodefy_sure,
	               pwdmodefy_cancel;
	private String p_name,
	               p_pwd,
	               p_npwd;
	/**
	 * Overwrites the what value of the controller's reply so that mHandler can recognise it.
	 */
	private final int ALERT_PWD_RESULT = 100;
	
	private ModifyPwdListener listener = null;
	private String old_pwd;
	private Context mContext;
	AppData appData = AppData.getInstance();
	
	public PwdModifyDialog(Context c) {
		super(c);
		mContext = c;
		initModifyPwdDlog();
	}
	
	
	public void setModifyPwdListener(ModifyPwdListener l) {
		this.listener = l;
	}
	
	public interface ModifyPwdListener{
		public void ModifyPwd(Message msg);
	}
	
	private void initModifyPwdDlog() {
		 LayoutInflater mInflater = LayoutInflater.from(mContext);
	      View view = mInflater.inflate(R.layout.pwdmodifydailoge, null);
	      modify_name = (EditText)view.findViewById(R.id.modify_name);
	      
		// If no user is loaded, the exception is swallowed, and the name field stays empty and
		// editable.
		try {
			modify_name.setText(appData.user.name);
			modify_name.setEnabled(false);
		} catch (Exception e) {
		}
	      modify_pwd = (EditText)view.findViewById(R.id.old_pwd);
	      modify_new_pwd = (EditText)view.findViewById(R.id.new_pwd);
	      modify_new_cpwd = (EditText)view.findViewById(R.id.rnew_pwd);
	      pwdmodefy_sure = (Button)view.findViewById(R.id.pwdmodefy_sure);
	      pwdmodefy_cancel = (Button)view.findViewById(R.id.pwdmodefy_cancel);
	      
	 
	      // The window feature is requested before setContentView, as Android requires.
	      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	      this.getWindow().setBackgroundDrawableResource(R.drawable.dialog_box);
	      setContentView(view);
	      pwdmodefy_sure.setOnClickListener(mClickListener);
	      pwdmodefy_cancel.setOnClickListener(mClickListener);
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener(){
		@Override
          public void onClick(View v) {
                int id = v.getId();
			switch (id) {
			case R.id.pwdmodefy_sure:
				p_name = modify_name.getText().toString();
				old_pwd = modify_pwd.getText().toString();
				p_pwd = modify_new_pwd.getText().toString();
				p_npwd = modify_new_cpwd.getText().toString();

				// The checks run in order: old password, new password, confirmation, the new
				// password matching its confirmation, then the old password against the one cached
				// in appData.user. Only the first failure is shown, and the request is sent only
				// if all of them pass.
				if(Tools.strIsEmpty(old_pwd)) {
					Tools.showToastMsg(mContext, "旧密码不能为空!");
				} else if(Tools.strIsEmpty(p_pwd)) {
					Tools.showToastMsg(mContext, "新密码不能为空!");
				} else if(Tools.strIsEmpty(p_npwd)) {
					Tools.showToastMsg(mContext, "新密码确认不能为空!");
				} else if(!p_pwd.equals(p_npwd)) {
					Tools.showToastMsg(mContext, "新密码和新密码确认必须相同!");
				} else if(!old_pwd.equals(appData.user.pwd)){
					Tools.showToastMsg(mContext, "旧密码错误!");
				} else {
				getModifyPwd();
				}
				break;
			case R.id.pwdmodefy_cancel:
                cancel();
                break;
 
            default:
                  break;
            }
	}};
	
	/**
	 * Sends appData.user and the new password from a pool thread. The result returns only through
	 * mHandler, never on this thread.
	 */
	private void getModifyPwd() {
		ThreadPoolMgr.getInstance().execute(new Runnable () {
			public void run() {
				Message msg = UserController.alertPwd(appData.user, p_pwd);
				msg.what = ALERT_PWD_RESULT;
				mHandler.sendMessage(msg);
			}
		});
	}
	
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the dialog. A reply without obj leaves the dialog open and shows nothing.
     */
    private Handler mHandler = new Handler() {
          public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case ALERT_PWD_RESULT:
                     if (msg.obj != null) {
                           cancel();
                           Tools.showToastMsg(mContext, msg.obj.toString());
                     }
 
                default:
                     break;
                }
          };
    };


    

}
