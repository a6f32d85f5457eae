/*
 * Stand-in for the old Google Maps add-on's com.google.android.maps.MapView, written for this
 * project (the add-on is not served by any registry). It shows no map: a plain background with its
 * overlays drawn over it (Overlay.draw(canvas, this, false, when), in list order, no shadow pass)
 * and its child views placed at their GeoPoints. Positions follow the linear Projection around
 * the centre point at the zoom level. A drag moves the centre; a tap goes to the overlays' onTap,
 * topmost first, until one takes it. Traffic and built-in zoom controls are not shown.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private volatile GeoPoint center = new GeoPoint(0, 0);
	private volatile int zoomLevel = 1;

	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragged;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		if (getBackground() == null) {
			setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE3));
		}
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return new Projection(getWidth(), getHeight(), center, zoomLevel);
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	/** No zoom controls are shown here. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** No traffic is shown here. */
	public void setTraffic(boolean on) {
	}

	void setMapCenter(GeoPoint point) {
		center = point;
		requestLayout();
		postInvalidate();
	}

	int setZoomLevel(int level) {
		zoomLevel = level;
		requestLayout();
		postInvalidate();
		return zoomLevel;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long when = getDrawingTime();
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false, when);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragged && Math.hypot(x - downX, y - downY) > touchSlop) {
				dragged = true;
			}
			if (dragged) {
				setMapCenter(getProjection().fromPixels(getWidth() / 2.0 - (x - lastX),
						getHeight() / 2.0 - (y - lastY)));
				lastX = x;
				lastY = y;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				GeoPoint p = getProjection().fromPixels((int) x, (int) y);
				List<Overlay> list = new ArrayList<Overlay>(overlays);
				for (int i = list.size() - 1; i >= 0; i--) {
					if (list.get(i).onTap(p, this)) {
						break;
					}
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/**
	 * A child with MapView.LayoutParams is placed by its alignment around its point (the centre
	 * point when it has none); any other child at the top left.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Projection projection = getProjection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				Point pt = projection.toPixels(lp.point != null ? lp.point : center, null);
				x = pt.x;
				y = pt.y;
				switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.CENTER_HORIZONTAL:
					x -= w / 2;
					break;
				case Gravity.RIGHT:
					x -= w;
					break;
				}
				switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.CENTER_VERTICAL:
					y -= h / 2;
					break;
				case Gravity.BOTTOM:
					y -= h;
					break;
				}
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		/** The point's bottom centre: the child stands above the point, centred on it. */
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
