/*
 * Stand-in for the old Google Maps add-on's com.google.android.maps.ItemizedOverlay, written for
 * this project (the add-on is not served by any registry). An overlay of marked points: populate()
 * reads size() items through createItem(i); each is drawn with the marker, its bottom centre on the
 * point, and a tap on a marker calls onTap(index).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	/** No focus is drawn here. */
	public void setFocus(Item item) {
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || defaultMarker == null) {
			return;
		}
		Rect old = new Rect(defaultMarker.getBounds());
		for (int i = 0; i < items.size(); i++) {
			defaultMarker.setBounds(markerBounds(items.get(i), mapView));
			defaultMarker.draw(canvas);
		}
		defaultMarker.setBounds(old);
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (defaultMarker == null) {
			return false;
		}
		Point tap = mapView.getProjection().toPixels(p, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			if (markerBounds(items.get(i), mapView).contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	/** The marker's place for an item: its intrinsic size, bottom centre on the item's point. */
	private Rect markerBounds(Item item, MapView mapView) {
		Point pt = mapView.getProjection().toPixels(item.getPoint(), null);
		int w = Math.max(defaultMarker.getIntrinsicWidth(), 1);
		int h = Math.max(defaultMarker.getIntrinsicHeight(), 1);
		return new Rect(pt.x - w / 2, pt.y - h, pt.x - w / 2 + w, pt.y);
	}
}
