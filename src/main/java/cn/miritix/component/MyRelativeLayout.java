/*
 * A RelativeLayout that passes every touch event to an optional MyTouchListener before dispatching
 * it normally.
 */
package cn.miritix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {

	private MyTouchListener listener;
	
	
	public MyRelativeLayout(Context context) {
		super(context);
	}
	
	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	
	public void setListener(MyTouchListener listener) {
		this.listener = listener;
	}



	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result=false;
		// An exception from the listener or from child dispatch is swallowed, and false is
		// returned, so the event counts as unhandled.
		try{
			if(listener!=null){
				listener.onTouchListener(ev);
			}
			result = super.dispatchTouchEvent(ev);
		}catch(Exception e){
		}
		return result;
	}
}
