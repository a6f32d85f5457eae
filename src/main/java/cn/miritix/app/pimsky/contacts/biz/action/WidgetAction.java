/*
 * Static pass-through to WidgetService for widget contents. Both methods forward their paging and
 * count arguments unchanged and return the service's WidgetItem array as is.
 */
package cn.miritix.app.pimsky.contacts.biz.action;

import android.content.Context;

import cn.miritix.app.pimsky.contacts.biz.bo.WidgetItem;
import cn.miritix.app.pimsky.contacts.biz.service.WidgetService;

public class WidgetAction {
    public static WidgetItem[] getCommonContacts(Context context, int pageCount, int first_times_cot) {
        return WidgetService.getCommonContacts(context, pageCount, first_times_cot);

    }

    public static WidgetItem[] getWidgetFavorite(Context context, boolean isMobile, int pageCount, int cot) {
        return WidgetService.getWidgetFavorite(context, isMobile, pageCount, cot);
    }

}
