/*
 * Builds a dialog with no title bar from a fixed layout holding an icon, a title, a content area
 * and confirm and cancel buttons. All of these views are looked up once in the constructor, so the
 * setters can fill them before show is called. The cancel button is wired to cancel(). The confirm
 * button has no action until setSureListener gives it one.
 */
package cn.miritix.app.pimsky.contacts.common;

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

public class DialogBuilding
{
	private Dialog mDialog;
	private Context mContext;
	private ImageView mIcon;
	private TextView mTitle;
	private LinearLayout mContainer;
	private Button mSureButton;
	
	public DialogBuilding(Context context)
	{
		mContext = context;
		
		init();
	}
	
	private void init()
	{
		mDialog = new Dialog(mContext);
		// The window feature has to be requested before setContentView below, because Android
		// refuses feature requests once content has been set.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        //dialog 的背景
		mDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_box);
		
		mDialog.setContentView(R.layout.dialog_layout);
		//这里面的空间都要自己通过这个mDialog找到
		mIcon = (ImageView)mDialog.findViewById(R.id.icon);
		mTitle = (TextView)mDialog.findViewById(R.id.title);
	    mContainer = (LinearLayout)mDialog.findViewById(R.id.content);
	    mSureButton = (Button)mDialog.findViewById(R.id.btn_sure);
	    Button cancel = (Button)mDialog.findViewById(R.id.btn_cancel);
	    cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancel();
            }
        });
	}
	
	public void setButtonText(String txt)
	{
		mSureButton.setText(txt);
	}
	
	public void setIcon(int resid)
	{
		mIcon.setImageResource(resid);
	}
	
	public void setTitle(String title)
	{
		mTitle.setText(title);
	}
	
	/**
	 * Keeps at most one child in the content area: any earlier view, such as a message set before,
	 * is removed before the new one is added.
	 */
	public void setContentView(View view)
	{
		if (mContainer.getChildCount() > 0)
			mContainer.removeAllViews();
		
		mContainer.addView(view);
	}
	
	/**
	 * Wraps the text in a new white TextView at 20 sp, which is the default unit of setTextSize,
	 * and swaps it into the content area in place of whatever was there.
	 */
	public void setMessage(String msg)
	{		
		TextView txtview = new TextView(mContext);
		
		txtview.setText(msg);
		txtview.setTextSize(20.0f);
		txtview.setTextColor(Color.WHITE);
		
		setContentView(txtview);
	}
	
	/**
	 * Same as the String version, but the text comes from a string resource id.
	 */
	public void setMessage(int resid)
	{
		TextView txtview = new TextView(mContext);
		
		txtview.setText(resid);
		txtview.setTextSize(20.0f);
		txtview.setTextColor(Color.WHITE);
		
		setContentView(txtview);
	}
	
	public void setSureListener(View.OnClickListener listener)
	{
		mSureButton.setOnClickListener(listener);
	}
	
	/**
	 * The isShowing checks here and in cancel make repeated calls do nothing.
	 */
	public void show()
	{
		if ((mDialog != null) && !mDialog.isShowing())
			mDialog.show();
	}
	
	public void cancel()
	{
		if ((mDialog != null) && mDialog.isShowing())
			mDialog.cancel();
	}
}
