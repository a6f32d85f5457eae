/*
 * Hands widget contact queries to the ContactsHepler instance from getInstance(). The Context and
 * every caller argument pass through unchanged, and the helper's WidgetItem array comes back as
 * is.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import android.content.Context;

import cn.miritix.app.pimsky.contacts.biz.bo.WidgetItem;
import cn.miritix.app.pimsky.contacts.pi.dao.ContactsHepler;

public class WidgetService {
    public static WidgetItem[] getCommonContacts(Context context, int itemNum,
                                                 int groupId) {
        ContactsHepler contactsHepler = ContactsHepler.getInstance();
        return contactsHepler.getCommonContacts(context, itemNum, groupId);
    }

    /**
     * isVM, itemNum and sort are passed to getWidgetFavorite in that same order.
     */
    public static WidgetItem[] getWidgetFavorite(Context context,
                                                 boolean isVM, int itemNum, int sort) {
        ContactsHepler contactsHepler = ContactsHepler.getInstance();
        return contactsHepler.getWidgetFavorite(context, isVM, itemNum, sort);
    }
}
