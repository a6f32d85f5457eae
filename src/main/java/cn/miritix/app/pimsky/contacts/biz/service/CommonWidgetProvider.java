/*
 * Reuses the parent's refresh and update handling and replaces only the view it builds, so this
 * widget redraws from the same broadcast.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import android.content.Context;
import android.widget.RemoteViews;

import cn.miritix.app.pimsky.contacts.biz.bo.AppConstants;
import cn.miritix.app.pimsky.contacts.biz.bo.WidgetItem;
import cn.miritix.app.pimsky.contacts.view.controller.WidgetController;

/**
 * 常用联系人桌面插件(4x4): 联系次数最多的十六个联系人
 */
public class CommonWidgetProvider extends FavoriteWidgetProvider {

	@Override
	protected RemoteViews getWidgetView(Context context) {
		WidgetItem[] commons = WidgetController.getCommonContacts(context, 16, 1);
		setUnreadCount(context, commons);
		// The parent's onReceive looks up ids for getClass(), so this broadcast redraws only this
		// provider's widgets.
		return WidgetController.getWidgetView4x4(context, AppConstants.ACTION_REFRESH_WIDGET, commons);
	}
}
