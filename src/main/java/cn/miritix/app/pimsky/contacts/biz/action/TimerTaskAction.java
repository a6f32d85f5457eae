/*
 * Static pass-through to TimerTaskService for timer tasks. Each method hands over the Context and
 * its argument unchanged and returns the service's result as is, with no checks or state of its
 * own. Insert returns a long, delete takes a long id, and three getters return one task or a list.
 */
package cn.miritix.app.pimsky.contacts.biz.action;

import android.content.Context;

import cn.miritix.app.pimsky.contacts.biz.bo.TimerTaskInfo;
import cn.miritix.app.pimsky.contacts.biz.service.TimerTaskService;

import java.util.ArrayList;

public class TimerTaskAction {
    public static void deleteTimerTask(Context context, long id) {
        TimerTaskService.deleteTimerTask(context, id);
    }

    public static long insertTimerTask(Context context, TimerTaskInfo timerTaskInfo) {
        return TimerTaskService.insertTimerTask(context, timerTaskInfo);
    }

    public static TimerTaskInfo getNewTimerTask(Context context) {
        return TimerTaskService.getNewTimerTask(context);
    }

    public static ArrayList<TimerTaskInfo> getTimerTasks(Context context) {
        return TimerTaskService.getTimerTasks(context);
    }

    public static TimerTaskInfo getLastTimerTask(Context context) {
        return TimerTaskService.getLastTimerTask(context);
    }
}
