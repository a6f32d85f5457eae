package cn.miritix.app.pimsky.contacts.view.controller;

import android.content.Context;

import cn.miritix.app.pimsky.contacts.biz.action.TimerTaskAction;
import cn.miritix.app.pimsky.contacts.biz.bo.TimerTaskInfo;

import java.util.ArrayList;

public class TimerTaskController {
	
	/**
	 * delect sending task
	 * @param c
	 * @param id
	 */
	public static void deleteTimerTask(Context c,long id){
		TimerTaskAction.deleteTimerTask(c, id);
	}
	
	/**
	 * add task
	 * @param c
	 * @param tt
	 * @return add task
	 */
	public static long insertTimerTask(Context c,TimerTaskInfo tt){
		return TimerTaskAction.insertTimerTask(c, tt);
	}
	
	/**
	 * create new task
	 * @param c
	 * @return new task
	 */
	public static TimerTaskInfo getNewTimerTask(Context c){
		return TimerTaskAction.getNewTimerTask(c);
	}
	
	/**
	 * get all timing task
	 * @param c
	 * @return all timing task
	 */
	public static ArrayList<TimerTaskInfo> getTimerTasks(Context c){
		return TimerTaskAction.getTimerTasks(c);
	}
	
	/**
	 * get the last task
	 * @param c
	 * @return the last task
	 */
	public static TimerTaskInfo getLastTimerTask(Context c){
		return TimerTaskAction.getLastTimerTask(c);
	}
	
	/**
	 * check the whether the task can be sent 
	 * @param time
	 * @param content
	 * @param nm
	 * @param ids
	 * @param isAutoDuplex
	 * @return determine whether to send tasks
	 */
	public static TimerTaskInfo getTimerTask(long time,String content,String nm,ArrayList<Long> ids,boolean isAutoDuplex){
		// nm is a comma list of name<number> entries. For example, "Ann<111>,Bob<222>" with ids
		// [7, 9] gives names "Ann,Bob", numbers "111,222" and ids "7,9". Entries without '<' are
		// skipped.
		String [] ns = nm.split(",");
		int len = ns.length;
		StringBuffer numbers = new StringBuffer();
		StringBuffer names = new StringBuffer();
		int count1 = 0;
		int count2 = 0;
		for (String key : ns) {
			int temp = key.length();
			int index_left = key.indexOf("<");
			if(index_left != -1 && index_left < temp){
				names.append(key.subSequence(0, index_left)).append(",");
				count1 ++;
				
				// The number is the text between '<' and the first '>'. An entry with no '>'
				// counts as a name only.
				int index_right = key.indexOf(">");
				if(index_right != -1 && index_right < temp){
					numbers.append(key.subSequence(index_left + 1, index_right)).append(",");
					count2 ++;
				}
			}
		}
		int id_len = ids.size();
		// A task is built only when every id got both a name and a number, otherwise null is
		// returned. ids must be non-empty, because the trailing comma of each buffer is removed
		// below.
		if(count1 == id_len && count2 == id_len){
			StringBuffer ids_bf = new StringBuffer();
			for (Long id : ids) {
				ids_bf.append(id).append(",");
			}
			ids_bf.deleteCharAt(ids_bf.length() - 1);
			numbers.deleteCharAt(numbers.length() - 1);
			names.deleteCharAt(names.length() - 1);
			long time_now = System.currentTimeMillis();
			TimerTaskInfo tt = new TimerTaskInfo(-1L, numbers.toString(), content, time, time_now, names.toString(), ids_bf.toString(), isAutoDuplex);
			return tt;
		}
		return null;
	}
	
}
