/*
 * Stand-in for the old Google Maps add-on's com.google.android.maps.MyLocationOverlay, written
 * for this project (the add-on is not served by any registry). Only the compass switch the code
 * calls; there is no compass here, so it changes nothing.
 */
package com.google.android.maps;

public class MyLocationOverlay extends Overlay {

	public void enableCompass() {
	}

	public void disableCompass() {
	}
}
