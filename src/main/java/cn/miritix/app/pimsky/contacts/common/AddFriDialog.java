/*
 * A dialog that sends a friend-follow request for appData.user.addName, along with the trimmed
 * note the user types. The web call runs on a new thread. Its result is posted back to the UI
 * thread through the clicked button's post. A result of "0" means the request succeeded and "-6"
 * means it was already made. Both show a toast and close the dialog, while any other result leaves
 * the dialog open with no message.
 */
package cn.miritix.app.pimsky.contacts.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.pi.sao.CalWebServiceFriendCollection;
import cn.miritix.app.pimsky.contacts.pi.sao.FrendCollection;

public class AddFriDialog extends Dialog{
     
	private EditText et_stranger_note;
	AppData appData = AppData.getInstance();
	private AddFriListener listener = null;
	private Context mContext;
	/**
	 * Callers can register this listener, though the click handling below never calls it.
	 */
	public interface AddFriListener{
		public void Addresult(Message msg);
	}
	public void setAddFriListener(AddFriListener listener){
		this.listener = listener;
	}
	public AddFriDialog(Context context) {
		super(context);
		mContext = context;
		initAddFriDlog();
	}
	
	private void initAddFriDlog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.add_stranger_daiolge,null);
		et_stranger_note = (EditText)view.findViewById(R.id.et_stranger_note);
		Button bt_stranger_add = (Button)view.findViewById(R.id.bt_stranger_add);
		Button bt_stranger_cancal = (Button)view.findViewById(R.id.bt_stranger_cancal);
		
		// requestWindowFeature must come before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.dialog_box);
		setContentView(view);
		
		bt_stranger_add.setOnClickListener(mClickListener);
		bt_stranger_cancal.setOnClickListener(mClickListener);
		
	}
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.bt_stranger_add:
				// The note is read on the UI thread before the worker starts, so the background
				// thread never touches the EditText.
				final String note = et_stranger_note.getText().toString().trim();
				final View button = v;
				new Thread() {
					public void run() {
						// The name, token and target name all come from appData.user, so a
						// logged-in user with these fields set is required.
						CalWebServiceFriendCollection f = new FrendCollection();
						final String r = f.addWillBeFriend(appData.user.name.trim(), appData.user.token.trim(),
								appData.user.addName.trim(), note);
						// Posting through the view moves the toast and cancel() back onto the UI
						// thread.
						button.post(new Runnable() {
							public void run() {
								if("0".equals(r)) {
									Toast.makeText(mContext, "申请关注好友成功！", Toast.LENGTH_LONG).show();
									cancel();
								} else if("-6".equals(r)) {
									Toast.makeText(mContext, "您已经申请关注了！", Toast.LENGTH_LONG).show(); 
									cancel();
								}
							}
						});
					}
				}.start();
				break;
			case R.id.bt_stranger_cancal:
				cancel();
				break;
			}

		}
	};
}
