/*
 * Stand-in for the old Google Maps add-on's com.google.android.maps.Overlay, written for this
 * project (the add-on is not served by any registry). Something drawn over a MapView; MapView
 * calls draw(canvas, mapView, false, when) on each of its overlays, and onTap on a tap.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	/** Returns true when the tap is consumed. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
