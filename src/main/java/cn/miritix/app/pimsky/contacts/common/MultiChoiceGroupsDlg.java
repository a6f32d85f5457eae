/*
 * Shows a multiple-choice dialog over the contact groups cached in DBHelper.mGroups and pre-checks
 * those in a caller-supplied list. When the positive button is pressed, it reports the chosen
 * group ids to an onChoiceListener. The arrays items, itemChecks and groupsid are filled in the
 * same map iteration order, so one index refers to the same group in all three. Check-box clicks
 * update itemChecks in place, and getChoicGroups reads it back.
 */
package cn.miritix.app.pimsky.contacts.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactGroup;
import cn.miritix.app.pimsky.contacts.pi.dao.DBHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MultiChoiceGroupsDlg {

    /**
     * These three parallel arrays are rebuilt on each showSelGroupDlg call that finds at least one
     * group.
     */
    private String[] items;
    private boolean[] itemChecks;
    private onChoiceListener listener;
    private long[] groupsid;

    public void setListener(onChoiceListener l) {
        this.listener = l;
    }


    public void showSelGroupDlg(Context context, final List<ContactGroup> selGroup) {
        // Works on a copy so that removing the -1 entry does not change the shared cache.
        HashMap<Long, ContactGroup> groups = (HashMap<Long, ContactGroup>) DBHelper.mGroups.clone();

        groups.remove(Long.valueOf(-1));

        int len = groups.size();
        // With no groups other than -1, no dialog is shown and the listener is never called.
        if (len != 0) {

            items = new String[len];
            itemChecks = new boolean[len];
            groupsid = new long[len];
            int i = 0;

            int selGroupLen = 0;
            if (selGroup != null) {
                selGroupLen = selGroup.size();
            }

            Iterator<Map.Entry<Long, ContactGroup>> iterator = groups.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, ContactGroup> entry = iterator.next();
                ContactGroup group = entry.getValue();

                // Marks a group as checked when any group in selGroup has the same mId. A null
                // selGroup leaves every box unchecked.
                for (int j = 0; j < selGroupLen; ++j) {
                    ContactGroup simGroup = selGroup.get(j);
                    if (simGroup.mId == group.mId) {
                        itemChecks[i] = true;
                        break;
                    }
                }

                items[i] = group.mName;
                groupsid[i] = group.mId;
                i++;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.mu_select_group);
            // The dialog is given itemChecks itself, and this callback writes each toggle back
            // into it, so the array always mirrors the check boxes.
            builder.setMultiChoiceItems(items, itemChecks, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    itemChecks[which] = isChecked;
                }
            });

            builder.setPositiveButton(R.string.app_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    long[] selGroups = getChoicGroups();
                    if (selGroups != null && listener != null) {
                        listener.onClick(selGroups);
                    }
                }
            });

            builder.create().show();
        }
    }

    /**
     * Returns an array as long as the item list: the group id where the item is checked and -1
     * where it is not. For example, ids [3,7,9] with checks [true,false,true] give [3,-1,9].
     * Callers must skip the -1 entries. It returns null only if no dialog has been built yet.
     */
    private long[] getChoicGroups() {
        if (itemChecks != null) {
            int len = itemChecks.length;
            long[] ls = new long[len];

            for (int i = 0; i < len; ++i) {
                ls[i] = -1;
                if (itemChecks[i]) {
                    ls[i] = groupsid[i];
                }
            }

            return ls;
        }

        return null;
    }


    public interface onChoiceListener {
        void onClick(long[] selectedIds);
    }
}
