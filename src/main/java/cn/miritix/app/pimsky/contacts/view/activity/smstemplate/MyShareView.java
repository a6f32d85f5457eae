/*
 * A frame layout holding one black, large text view with a fixed message; it is built entirely in
 * the constructor and has no other behavior.
 */
package cn.miritix.app.pimsky.contacts.view.activity.smstemplate;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MyShareView extends FrameLayout {

	public MyShareView(Context context) {
		super(context);
		TextView emptyTxt = new TextView(context);
		emptyTxt.setText("该模板正在开发中...");
		emptyTxt.setTextColor(Color.BLACK);
		emptyTxt.setTextSize(24.0f);
		this.addView(emptyTxt);
	}
}
