/*
 * Shows a titleless dialog built from one layout with an icon, a title, a content area and sure
 * and cancel buttons. The content area holds one view at a time: setContentView(View) replaces
 * whatever it holds, and both setMessage overloads route a white 20-size TextView through it. The
 * cancel button is wired to cancel() at construction. show() and cancel() do nothing when the
 * dialog is already shown or already hidden.
 */
package cn.miritix.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;

/**
 * 消息对话框
 * 
 */
public class PromptDialog extends Dialog {
	private LinearLayout mContainer;

	private ImageView mIcon;

	private TextView mTitle;

	private Button mSureButton;
	
	public Context mContext;

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	public PromptDialog(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		// The window feature must be requested before content is set, so this call has to stay
		// ahead of the layout call below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawableResource(R.drawable.dialog_box);
		// This calls Dialog's int overload, not the View overload defined below, so the whole
		// dialog layout is installed here.
		setContentView(R.layout.dialog_layout);

		mIcon = (ImageView) findViewById(R.id.icon);
		mTitle = (TextView) findViewById(R.id.title);
		mContainer = (LinearLayout) findViewById(R.id.content);
		mSureButton = (Button) findViewById(R.id.btn_sure);
		
		Button cancel = (Button) findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
	}

	public void setButtonText(String txt){
		mSureButton.setText(txt);
	}
	
	public void setIcon(int resid) {
		mIcon.setImageResource(resid);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * Unlike Dialog's own method, this replaces only the content container. The dialog's frame,
	 * title and buttons stay in place.
	 */
	public void setContentView(View view) {
		if (mContainer.getChildCount() > 0) {
			mContainer.removeAllViews();
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		mContainer.addView(view, lp);
	}

	public void setMessage(String msg) {
		TextView txtview = new TextView(mContext);
		txtview.setText(msg);
		txtview.setTextSize(20);
		txtview.setTextColor(Color.WHITE);
		this.setContentView(txtview);
	}
	
	public void setMessage(int resid){
		TextView txtview = new TextView(mContext);
		txtview.setText(resid);
		txtview.setTextSize(20);
		txtview.setTextColor(Color.WHITE);
		this.setContentView(txtview);
	}
	
	/**
	 * init attaches no listener to the sure button, so a tap on it does nothing until this is
	 * called.
	 */
	public void setSureListener(View.OnClickListener listener){
		mSureButton.setOnClickListener(listener);
	}
	
	/**
	 * This replaces the default listener that called cancel(), so the dialog stays open unless the
	 * new listener closes it.
	 */
	public void setCancelListener(View.OnClickListener listener){
		Button cancel = (Button) findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(listener);
	}
	
	@Override
	public void show() {
		// Any exception from super.show() is printed and swallowed, so the caller never sees a
		// show failure.
		try {
			if (!isShowing()) {
				super.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void cancel() {
		// Cancelling a dialog that is not showing returns early, so no cancel callback fires for
		// it.
		if(!isShowing()) return;
		super.cancel();
	}
}
