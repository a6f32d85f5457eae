/*
 * A GridView measured at its full content height, so every row is laid out and the grid itself
 * does not scroll.
 */
package cn.miritix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import cn.miritix.app.pimsky.contacts.R;

/**
 * 不可滚动的GridView，高度按全部内容展开
 * 
 */
public class CantMoveGridView extends GridView {

	public CantMoveGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CantMoveGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CantMoveGridView(Context context) {
		super(context);
		// Only this constructor applies the default padding, spacing and three columns; the XML
		// constructors take their settings from attributes.
		initAttr();
	}
	
	
	private void initAttr() {
		setPadding(7, 10, 7, 10);
		setSelector(R.drawable.transparent);
		setVerticalSpacing(5);
		setHorizontalSpacing(5);
		setNumColumns(3);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits the 30-bit size field of a
		// MeasureSpec, and AT_MOST lets the grid report the height of all its rows.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
