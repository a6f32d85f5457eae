/*
 * A TextView that reports itself focused whenever its text is wider than the view, so behaviour
 * TextView ties to focus, such as a marquee, can run without real focus.
 */
package cn.miritix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自动滚屏的TextView,主要用于显示当前进度状态
 * 
 */
public class AutoScrollTextView extends TextView {

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 是否获得焦点
	 */
	@Override
	public boolean isFocused() {
        CharSequence text = getText();
        if(text!=null){
			float measureText = getPaint().measureText(text.toString());
			if(measureText>getWidth())
				return true;
        }
        return super.isFocused();
	}
}
