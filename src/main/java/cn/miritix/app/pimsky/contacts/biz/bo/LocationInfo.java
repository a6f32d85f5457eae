/*
 * A mutable latitude and longitude pair; both doubles start at 0, so a new instance already reads
 * as unknown.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

/**
 * A position in degrees. (0,0) means unknown.
 */
public class LocationInfo {

	private double latitude;
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
