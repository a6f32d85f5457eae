/*
 * Integer codes shared as public constants: values 0 through 18, plus 110, name update and refresh
 * tasks, and negative values name error results. Instances carry a private taskID exposed only
 * through a getter.
 */
package cn.miritix.app.pimsky.contacts.view.controller;

/**
 * 任务ID
 * 
 * <br>
 * 
 */
public class Task {

	public static final int TASK_UPDATE_CONTACT_COUNT = 0;

	public static final int TASK_UPDATE_CUR_CONTACT_COUNT = 1;

	public static final int TASK_UPDATE_TABS_LISTVIEW = 2;

	public static final int TASK_GET_CONTACTS_OVER = 3;

	public static final int TASK_REFRESH_ALL_LIST = 4;

	public static final int TASK_RELOAD_CONTACTS = 5;

	public static final int TASK_SET_FAVORITE_ID = 6;

	public static final int TASK_SET_COMMON_NAME = 7;

	public static final int TASK_RELOAD_COMMON = 8;

	public static final int TASK_RECORD_ADD_CONTACT = 9;

	public static final int TASK_RECORD_UPDATE_CONTACT = 10;

	/**
	 * Value 110 breaks the 0–18 run, so code must compare against the constant, not a position in
	 * that sequence.
	 */
	public static final int TASK_SHOW_TOAST = 110;

	public static final int TASK_UPDATE_COMMON_NULL = 12;

	public static final int TASK_RECOVERDATA_SUCCESS = 13;

	public static final int TASK_RECOVERDATA_DIALOG = 14;

	public static final int TASK_UPLOADCONTACTS_RESULT = 15;

	public static final int TASK_UPLOADMMS_RESULT = 16;

	public static final int TASK_UPLOADCALLLOGS_RESULT = 17;

	public static final int TASK_CONTACT_SORT = 18;

	/**
	 * The error codes are all negative, so they cannot collide with the task codes above.
	 */
	public static final int TASK_ERROR_CLIENT = -100;

	public static final int TASK_ERROR_SYS = -9;

	public static final int TASK_ERROR_TOKENT = -1;

	public static final int TASK_ERROR_NOUSER = -2;

	public static final int TASK_ERROR_NOLIST = -3;

	public static final int TASK_ERROR_EMPTY_USERNAME = -4;

	/** 任务ID */
	private int taskID;

	/**
	 * 取得任务ID
	 * 
	 * @return 任务ID
	 */
	public int getTaskID() {
		// The class has no setter or constructor that assigns taskID.
		return taskID;
	}

}
