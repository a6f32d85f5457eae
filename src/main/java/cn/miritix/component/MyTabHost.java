package cn.miritix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TabHost;

/**
 * The TabHost of the main screen. Its listener sees every touch before the tabs do, as
 * MyRelativeLayout's does.
 */
public class MyTabHost extends TabHost {

	private MyTouchListener listener;

	public MyTabHost(Context context) {
		super(context);
	}

	public MyTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(MyTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			if (listener != null) {
				listener.onTouchListener(ev);
			}
			result = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
		}
		return result;
	}
}
