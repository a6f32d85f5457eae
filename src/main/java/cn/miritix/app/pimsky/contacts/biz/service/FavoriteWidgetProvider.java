/*
 * Redraws a home-screen widget when the refresh broadcast arrives and on system updates; other
 * intents go to AppWidgetProvider's own dispatch. The refresh path looks up this class's widget
 * ids and calls onUpdate, which asks getWidgetView for one RemoteViews. Subclasses change only
 * getWidgetView and get the same refresh behaviour.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import cn.miritix.app.pimsky.contacts.biz.bo.AppConstants;
import cn.miritix.app.pimsky.contacts.biz.bo.WidgetItem;
import cn.miritix.app.pimsky.contacts.view.controller.CallLogController;
import cn.miritix.app.pimsky.contacts.view.controller.WidgetController;

/**
 * 收藏联系人桌面插件(4x1): 前四个收藏联系人, 收到刷新广播时重画
 */
public class FavoriteWidgetProvider extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppConstants.ACTION_REFRESH_WIDGET.equals(intent.getAction())) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// getClass() rather than a fixed class, so a subclass's broadcast finds the subclass's
			// own widget ids.
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, getClass())));
		} else {
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// With no widget placed there are no ids, and the view is not built at all.
		if (appWidgetIds != null && appWidgetIds.length > 0) {
			// One view is built and applied to every id, so all instances show the same content.
			appWidgetManager.updateAppWidget(appWidgetIds, getWidgetView(context));
		}
	}

	protected RemoteViews getWidgetView(Context context) {
		WidgetItem[] favorites = WidgetController.getWidgetFavorite(context, true, 4, 1);
		setUnreadCount(context, favorites);
		return WidgetController.getWidgetView(context, AppConstants.ACTION_REFRESH_WIDGET, favorites);
	}

	/**
	 * 未读短信和未接来电的号码计入联系人的未读数
	 */
	protected void setUnreadCount(Context context, WidgetItem[] items) {
		// The same items get two passes, first with the unread SMS numbers, then with the
		// missed-call numbers.
		WidgetController.setWidgetItemData(context, CallLogController.getUnreadSmsNumber(context), items);
		WidgetController.setWidgetItemData(context, CallLogController.getUnreadCalllogNumber(context), items);
	}
}
