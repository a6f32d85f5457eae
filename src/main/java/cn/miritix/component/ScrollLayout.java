/*
 * Pages children sideways. onMeasure gives every child the layout's own size, onLayout lines
 * visible children up from left to right, and page n sits at scroll offset n times the width. A
 * drag past 20 pixels is taken from the children, follows the finger, and on release snaps by
 * fling speed or to the nearest page. The Scroller animates that snap through computeScroll.
 * setToScreen jumps and always notifies the listener. snapToScreen animates and notifies only when
 * the page changes.
 */
package cn.miritix.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A horizontally paged ViewGroup: each child fills one screen, a swipe moves to the next or the
 * previous one, and the listener is told the page that is shown.
 */
public class ScrollLayout extends ViewGroup {

	public interface ScrollLayoutChangeListener {
		public void onChange(int index);
	}

	/**
	 * Pixels per second, since velocity is computed over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	/**
	 * Index of the page shown or being snapped to; onMeasure and the snap logic both read it.
	 */
	private int mCurScreen;
	private float mLastMotionX;
	private ScrollLayoutChangeListener mChangeListener;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void setChangeListener(ScrollLayoutChangeListener listener) {
		mChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Re-aligning here keeps the current page in view when the width changes.
		scrollTo(mCurScreen * MeasureSpec.getSize(widthMeasureSpec), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A GONE child takes no horizontal space.
			if (child.getVisibility() != View.GONE) {
				int width = child.getMeasuredWidth();
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
	}

	/** Shows the page at once. */
	public void setToScreen(int whichScreen) {
		// Clamped to the child range; with no children min gives -1 and max brings it back to 0.
		mCurScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(mCurScreen * getWidth(), 0);
		if (mChangeListener != null) {
			mChangeListener.onChange(mCurScreen);
		}
	}

	/** Scrolls to the page. */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration in ms equals the distance in pixels: a 480-pixel snap takes 480 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		boolean changed = whichScreen != mCurScreen;
		mCurScreen = whichScreen;
		invalidate();
		if (changed && mChangeListener != null) {
			mChangeListener.onChange(mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastMotionX = ev.getX();
			return false;
		}
		// Only a move more than 20 pixels from the down point is taken, so taps and small moves
		// still reach the children.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastMotionX) > 20;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Finger moving left makes x smaller, so the scroll grows and the next page comes in.
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Positive velocity is a rightward fling, which goes back one page; the index checks
			// stop at the ends.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				// Nearest page by rounding: width 480, scrollX 250 gives (250+240)/480 = 1.
				// max(…,1) avoids dividing by zero before layout.
				int width = Math.max(getWidth(), 1);
				snapToScreen((getScrollX() + width / 2) / width);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		// Always true, so the rest of the gesture keeps coming here.
		return true;
	}
}
