/*
 * Static pass-through over the timer-task queries of DatabaseHelper. Each method obtains the
 * helper through DatabaseHelper.getInstance(context) on every call and forwards one call, so no
 * state lives here and calls can come in any order.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import android.content.Context;

import cn.miritix.app.pimsky.contacts.biz.bo.TimerTaskInfo;
import cn.miritix.app.pimsky.contacts.pi.dao.DatabaseHelper;

import java.util.ArrayList;

public class TimerTaskService {

    /**
     * Returns nothing to the caller, while insertTimerTask passes back the long the helper
     * returns.
     */
    public static void deleteTimerTask(Context context, long taskId) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        dbHelper.deleteTimerTask(taskId);
    }

    public static long insertTimerTask(Context context, TimerTaskInfo timerTask) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        return dbHelper.insertTimerTask(timerTask);
    }

    public static TimerTaskInfo getNewTimerTask(Context context) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        return dbHelper.getNewTimerTask();
    }

    public static ArrayList<TimerTaskInfo> getTimerTasks(Context context) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        return dbHelper.getTimerTasks();
    }

    public static TimerTaskInfo getLastTimerTask(Context context) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        return dbHelper.getLastTimerTask();
    }

}
