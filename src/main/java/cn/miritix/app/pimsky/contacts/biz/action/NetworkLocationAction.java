/*
 * Exposes a single static call that returns the LocationInfo from
 * NetworkLoctionService.getLocation for the given Context, adding nothing of its own.
 */
package cn.miritix.app.pimsky.contacts.biz.action;

import android.content.Context;

import cn.miritix.app.pimsky.contacts.biz.bo.LocationInfo;
import cn.miritix.app.pimsky.contacts.biz.service.NetworkLoctionService;

/**
 * @Title: NetworkLocationAction
 * @Description:动作层，向UI透露方法
 */
public class NetworkLocationAction {
	public static LocationInfo getNetworkLocation(Context mContext){
		return NetworkLoctionService.getLocation(mContext);
	}
	
}
