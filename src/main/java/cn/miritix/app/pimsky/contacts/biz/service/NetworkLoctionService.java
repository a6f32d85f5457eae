/*
 * Gets a rough position for the phone. getLocation first builds the serving cell's codes from
 * TelephonyManager; when there is no operator code it stops and returns the empty (0,0) result.
 * Otherwise it takes the network provider's last cached fix. Every failure ends in the same (0,0)
 * result rather than null or an exception.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import cn.miritix.app.pimsky.contacts.biz.bo.CellIDInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.LocationInfo;

/**
 * @Title: NetworkLoctionService
 * @Description:基站定位
 */
public class NetworkLoctionService {

	/**
	 * The position of the serving cell, resolved through the network location provider. (0,0)
	 * when the cell or its position is unknown; never null.
	 */
	public static LocationInfo getLocation(Context context) {
		LocationInfo info = new LocationInfo();
		CellIDInfo cell = getCellIDInfo(context);
		if (cell == null) {
			return info;
		}
		// A failure here, such as a missing location permission, is printed and the result stays
		// (0,0).
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only a cached fix is read; no new request is made, so with nothing cached the result
			// is (0,0).
			Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				info.setLatitude(location.getLatitude());
				info.setLongitude(location.getLongitude());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	private static CellIDInfo getCellIDInfo(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getNetworkOperator();
		// The operator code is the 3-digit country code followed by the network code; fewer than 5
		// characters means no usable code.
		if (operator == null || operator.length() < 5) {
			return null;
		}
		CellIDInfo cell = new CellIDInfo();
		cell.mobileCountryCode = operator.substring(0, 3);
		// The rest after the country code, so network codes of two or three digits both fit: a
		// six-character code splits three and three.
		cell.mobileNetworkCode = operator.substring(3);
		cell.radioType = "gsm";
		try {
			// Only a GSM cell supplies an id and area code; for any other kind these fields keep
			// their defaults.
			if (tm.getCellLocation() instanceof GsmCellLocation) {
				GsmCellLocation gsm = (GsmCellLocation) tm.getCellLocation();
				cell.cellId = gsm.getCid();
				cell.locationAreaCode = gsm.getLac();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cell;
	}
}
