/*
 * Thin static facade over TaskTable for reading, adding, listing, deleting and updating TaskInfo
 * records. Every method builds a new TaskTable from the caller's Context and forwards exactly one
 * call, returning the table's result untouched. The class therefore holds no state, and its
 * methods may be called in any order.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import android.content.Context;

import cn.miritix.app.pimsky.contacts.biz.bo.TaskInfo;
import cn.miritix.app.pimsky.contacts.pi.dao.TaskTable;

import java.util.List;

public class TaskService {
    public static TaskInfo getTaskInfo(Context context, long taskId) {
        TaskTable taskTable = new TaskTable(context);
        return taskTable.getTaskInfo(taskId);
    }

    public static long addTask(Context context, TaskInfo taskInfo) {
        TaskTable taskTable = new TaskTable(context);
        return taskTable.addTask(taskInfo);
    }

    public static List<TaskInfo> getTasks(Context context) {
        TaskTable taskTable = new TaskTable(context);
        return taskTable.getTasks();
    }

    public static int deleteTaskInfo(Context context, long taskId) {
        TaskTable taskTable = new TaskTable(context);
        return taskTable.deleteTaskInfo(taskId);
    }

    public static int updateTaskInfo(Context context, TaskInfo taskInfo) {
        TaskTable taskTable = new TaskTable(context);
        return taskTable.updateTaskInfo(taskInfo);
    }
}
