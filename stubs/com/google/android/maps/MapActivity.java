/*
 * Stand-in for the old Google Maps add-on's com.google.android.maps.MapActivity, written for this
 * project (the add-on is not served by any registry). A plain Activity that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
