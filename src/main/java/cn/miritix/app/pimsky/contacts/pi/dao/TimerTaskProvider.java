package cn.miritix.app.pimsky.contacts.pi.dao;

import android.net.Uri;

/**
 * The address of the timed-message tasks (tb_timertask); a task's alarm carries it with the
 * task's _id appended.
 */
public class TimerTaskProvider {

	public static final String AUTHORITY = "cn.miritix.app.pimsky.contacts.timertask";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/timertask");
}
