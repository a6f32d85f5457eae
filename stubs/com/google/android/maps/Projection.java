/*
 * Stand-in for the old Google Maps add-on's com.google.android.maps.Projection, written for this
 * project (the add-on is not served by any registry). Linear: at zoom z one degree of latitude or
 * longitude is 256 * 2^z / 360 pixels, around the MapView's centre point, north up.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

	private final int width;
	private final int height;
	private final GeoPoint center;
	/** Pixels per micro-degree. */
	private final double scale;

	Projection(int width, int height, GeoPoint center, int zoomLevel) {
		this.width = width;
		this.height = height;
		this.center = center;
		this.scale = 256.0 * Math.pow(2, zoomLevel) / 360e6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		out.x = (int) Math.round(width / 2.0
				+ (in.getLongitudeE6() - (double) center.getLongitudeE6()) * scale);
		out.y = (int) Math.round(height / 2.0
				- (in.getLatitudeE6() - (double) center.getLatitudeE6()) * scale);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		return fromPixels((double) x, (double) y);
	}

	GeoPoint fromPixels(double x, double y) {
		int lat = (int) Math.round(center.getLatitudeE6() - (y - height / 2.0) / scale);
		int lon = (int) Math.round(center.getLongitudeE6() + (x - width / 2.0) / scale);
		return new GeoPoint(lat, lon);
	}
}
