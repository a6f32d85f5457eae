/*
 * Stand-in for the old Google Maps add-on's com.google.android.maps.OverlayItem, written for this
 * project (the add-on is not served by any registry). One marked point of an ItemizedOverlay;
 * only its point is kept.
 */
package com.google.android.maps;

public class OverlayItem {

	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
