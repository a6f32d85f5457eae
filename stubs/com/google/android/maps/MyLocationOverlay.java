/*
 * Stand-in for the old Google Maps add-on's com.google.android.maps.MyLocationOverlay, written
 * for this project (the add-on is not served by any registry). Only the constructor and the compass
 * switch the code calls; there is no compass here, so it changes nothing.
 */
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public void enableCompass() {
	}

	public void disableCompass() {
	}
}
