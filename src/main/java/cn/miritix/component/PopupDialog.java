/*
 * Shows a PopupWindow placed relative to an anchor view, with a close button in its layout that
 * dismisses it. The first constructor inflates a built-in layout whose container setContainer can
 * fill. The second takes a caller's root and leaves mContainer null, so setContainer must not be
 * used with it. Each show method calls preShow, which sizes the window and makes it focusable and
 * dismissable from outside, then places it from the anchor's location in window or screen
 * coordinates.
 */
package cn.miritix.component;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.miritix.app.pimsky.contacts.R;

public class PopupDialog {
	protected final View anchor;
	public final PopupWindow window;
	private View root;
	private LinearLayout mContainer;
	protected final WindowManager windowManager;
	private final Context mContext;
	private int widthSpace;
	
	/**
	 * True reads the anchor's location relative to its window, false relative to the screen.
	 */
	private boolean fromWindowsLoc = false;
	
	public PopupDialog(View v, boolean fromWindows) {
		fromWindowsLoc = fromWindows;
		this.anchor = v;
		mContext = v.getContext();
		this.window = new PopupWindow(mContext);
		windowManager = (WindowManager) mContext.getSystemService(
				Context.WINDOW_SERVICE);
		root = LayoutInflater.from(mContext).inflate(
				R.layout.popup_dialog_layout, null);
		mContainer = (LinearLayout) root.findViewById(R.id.container);
		ImageView btn_close = (ImageView)root.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PopupDialog.this.dismiss();
			}
		});
		window.setAnimationStyle(R.style.popup_anim);
	}
	
	public PopupDialog(View v, boolean fromWindows,View root) {
		fromWindowsLoc = fromWindows;
		this.anchor = v;
		mContext = v.getContext();
		this.window = new PopupWindow(mContext);
		windowManager = (WindowManager) mContext.getSystemService(
				Context.WINDOW_SERVICE);
		this.root = root;
		ImageView btn_close = (ImageView)root.findViewById(R.id.btn_close);
		// The close button is optional in a caller-supplied root.
		if(btn_close != null){
			btn_close.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					PopupDialog.this.dismiss();
				}
			});
		}
		window.setAnimationStyle(R.style.popup_anim);
	}
	
	public void setWidthSpace(int value){
		widthSpace = value;
	}
	
	
	public void setContainer(View view){
		// Replaces any earlier content, so the container holds one view filling it.
		if(mContainer.getChildCount()>0)
			mContainer.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		mContainer.addView(view, lp);
	}
	
	public void dismiss() {
		window.dismiss();
	}
	
	protected void preShow() {
		int dw = windowManager.getDefaultDisplay().getWidth();
		if (root == null) {
			throw new IllegalStateException(
					"setContentView was not called with a view to display.");
		}
		// A background drawable is set so that touches outside can dismiss the window.
		window.setBackgroundDrawable(new BitmapDrawable());
		// Width is the display width minus widthSpace; for example, 480 - 40 gives 440.
		window.setWidth(dw - this.widthSpace);
		window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setContentView(root);
	}
	
	public void show() {
		preShow();
		int[] loc = new int[2];
		
		if(fromWindowsLoc){
			anchor.getLocationInWindow(loc);
		}else{
			anchor.getLocationOnScreen(loc);
		}
		
		final int i = loc[0];
		final int j = loc[1];
		final int w = (i + anchor.getWidth());
		final int h = (j + anchor.getHeight());
		final Rect localRect = new Rect(i, j, w, h);
		// Placed at x 20, 10 px above the anchor's bottom; for example, anchor top 100 and height
		// 50 give y 140.
		int yy = localRect.bottom - 10;
		window.showAtLocation(this.anchor, Gravity.NO_GRAVITY, 20, yy);
	}
	
	public void showByAnchor(){
		preShow();
		int[] loc = new int[2];
		
		if(fromWindowsLoc){
			anchor.getLocationInWindow(loc);
		}else{
			anchor.getLocationOnScreen(loc);
		}

		final int i = loc[0];
		final int j = loc[1];
		final int w = (i + anchor.getWidth());
		final int h = (j + anchor.getHeight());
		final Rect localRect = new Rect(i, j, w, h);
		int yy = localRect.bottom - 10;
		// x is the anchor's right edge minus half its height; for example, right 300 and height 40
		// give 280.
		int xx = localRect.right - anchor.getHeight()/2;
		window.showAtLocation(this.anchor, Gravity.NO_GRAVITY, xx, yy);
	}
	
	public void showByAnchor(int width,int offsetY){
		preShow();
		// Overrides the width that preShow just set.
		window.setWidth(width);
		int[] loc = new int[2];
		
		if(fromWindowsLoc){
			anchor.getLocationInWindow(loc);
		}else{
			anchor.getLocationOnScreen(loc);
		}
		
		final int i = loc[0];
		final int j = loc[1];
		final int w = (i + anchor.getWidth());
		final int h = (j + anchor.getHeight());
		final Rect localRect = new Rect(i, j, w, h);
		// With BOTTOM gravity, y counts up from the bottom edge, so the popup sits anchor height +
		// offsetY above it; for example, 48 + 10 gives 58. Only the anchor's left edge is taken
		// from its location.
		int yy = 0+anchor.getHeight()+offsetY;
		int xx = localRect.left;
		window.showAtLocation(this.anchor, Gravity.BOTTOM | Gravity.LEFT, xx, yy);
	}
	
	/**
	 * 让弹出框消失
	 */
	public void cancel() {
		// Does nothing when the window is not showing.
		if (window != null && window.isShowing())
			window.dismiss();
	}
}
