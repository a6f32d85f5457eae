/*
 * A callback that MyRelativeLayout invokes with each touch event before dispatching it.
 */
package cn.miritix.component;

import android.view.MotionEvent;

/**
 * 自定义布局的事件传递
 * 
 */
public interface MyTouchListener {
	public void onTouchListener(MotionEvent event);
}
