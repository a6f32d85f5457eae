/*
 * An EditText drawn like ruled note paper: grey horizontal lines, one per text line, are painted
 * before the text is drawn over them.
 */
package cn.miritix.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * 便签型的EditText
 * 
 */
public class NoteEditText extends EditText {


	public NoteEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Scroll is added so the lines also cover scrolled content; for example, height 400,
		// scroll 200 and line height 40 give 15 lines.
		int viewHeight = getHeight() + getScrollY();
		int lineHeight = getLineHeight();
		int linecount = viewHeight / lineHeight;
		
		
		
		Paint mPaint = getPaint();
		mPaint.setColor(Color.rgb(209, 209, 209));
		
		int topPadding = getPaddingTop();
		int leftPadding = 0;
		
		float textSize = getTextSize();
		
		// Text is kept at the top left so its rows line up with the lines drawn from the top
		// padding.
		this.setGravity(Gravity.TOP | Gravity.LEFT);
		
		// The first line sits one text size below the top padding, near the first row's baseline,
		// and each later line is one line height lower.
		int y = (int) (topPadding + textSize);

		for (int i = 0; i < linecount; i++)
		{
			//这里面加的5是为了将边缘线向下偏移5个像素点
			canvas.drawLine(leftPadding, y + 5, this.getRight() - leftPadding,
					y + 5, mPaint);
			y += lineHeight;
		}
		
		canvas.translate(0, 0);
		super.onDraw(canvas);
	
	}
}
