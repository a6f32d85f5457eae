/*
 * Static facade for tasks: fetching one by id or all of them, adding, updating and deleting. Each
 * call forwards its arguments unchanged to the same-named TaskService method and returns that
 * result; no state is kept here.
 */
package cn.miritix.app.pimsky.contacts.biz.action;

import android.content.Context;

import cn.miritix.app.pimsky.contacts.biz.bo.TaskInfo;
import cn.miritix.app.pimsky.contacts.biz.service.TaskService;

import java.util.List;

/**
 * @Title: TaskAction
 * @Description:动作层，向UI透露方法
 */
public class TaskAction {
	
	public static TaskInfo getTaskInfo(Context mContext, long id) {
		return TaskService.getTaskInfo(mContext, id);
	}
	
	public static long addTask(Context mContext, TaskInfo tinfo) {
		return TaskService.addTask(mContext, tinfo);
	}
	
	public static List<TaskInfo> getTasks(Context mContext) {
		return TaskService.getTasks(mContext);
	}

	public static int deleteTaskInfo(Context mContext, long id) {
		return TaskService.deleteTaskInfo(mContext, id);
	}

	public static int updateTaskInfo(Context mContext, TaskInfo tinfo) {
		return TaskService.updateTaskInfo(mContext, tinfo);
	}
}
