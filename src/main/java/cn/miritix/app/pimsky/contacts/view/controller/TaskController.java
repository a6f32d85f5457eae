/*
 * Static facade that reads, adds and updates TaskInfo records through TaskAction, while deletion
 * goes through TaskService.
 */
package cn.miritix.app.pimsky.contacts.view.controller;

import android.content.Context;

import cn.miritix.app.pimsky.contacts.biz.action.TaskAction;
import cn.miritix.app.pimsky.contacts.biz.bo.TaskInfo;
import cn.miritix.app.pimsky.contacts.biz.service.TaskService;

import java.util.List;

/**
 * 任务数据处理逻辑
 * 
 * <br>
 * 
 */
public class TaskController {

	public static TaskInfo getTaskInfo(Context context, long id) {
		return TaskAction.getTaskInfo(context, id);
	}

	public static long addTask(Context context, TaskInfo item) {
		return TaskAction.addTask(context, item);
	}

	public static List<TaskInfo> getTasks(Context context) {
		return TaskAction.getTasks(context);
	}

	public static int deleteTaskInfo(Context context, long id) {
		// Unlike the other methods here, deletion calls TaskService rather than TaskAction.
		return TaskService.deleteTaskInfo(context, id);
	}

	/**
	 * 更新指定任务的状态
	 * 
	 * @param context
	 *            上下文
	 * @param item
	 *            Task对象
	 * @return int
	 */
	public static int updateTaskInfo(Context context, TaskInfo item) {
		// The int result is returned unchanged from TaskAction.
		return TaskAction.updateTaskInfo(context, item);
	}

}
