package cn.miritix.app.pimsky.contacts.biz.action;

/**
 * @Title: SwitchAction
 * @Description:日期标题
 */
public class SwitchAction {

	private static final String[] WEEKDAYS = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * The title of a date picker: "2012年3月5日 星期一". month counts from 1.
	 */
	public static String dateTitle(int year, int month, int day) {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.set(year, month - 1, day);
		return year + "年" + month + "月" + day + "日 星期"
				+ WEEKDAYS[calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1];
	}
}
