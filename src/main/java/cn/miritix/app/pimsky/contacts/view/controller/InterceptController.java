package cn.miritix.app.pimsky.contacts.view.controller;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.action.InterceptAction;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.BlacklistInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.FilterWords;
import cn.miritix.app.pimsky.contacts.biz.bo.InterceptObjInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.User;
import cn.miritix.app.pimsky.contacts.biz.bo.WhitelistInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 拦截功能相关数据获取与处理类
 * 
 * 
 */
public class InterceptController {

	/* ---------------黑名单---------------- */
	/**
	 * 根据是否为服务而取得黑名单信息
	 * 
	 * @param context
	 *            上下文
	 * @param is_service
	 *            是否为服务
	 * @return 黑名单信息数组
	 */
	public static List<BlacklistInfo> getBlacklists(Context context, int is_service) {
		return InterceptAction.getBlacklists(context, is_service);
	}

	/**
	 * 取得短信黑名单数组
	 * 
	 * @param context
	 *            上下文
	 * @return 短信黑名单数组
	 */
	public static List<BlacklistInfo> getSmsBlacklists(Context context) {
		return InterceptAction.getSmsBlacklists(context);
	}

	/**
	 * 取得电话黑名单数组
	 * 
	 * @param context
	 *            上下文
	 * @return 电话黑名单数组
	 */
	public static List<BlacklistInfo> getCallBlacklists(Context context) {
		return InterceptAction.getCallBlacklists(context);
	}

	/**
	 * 添加黑名单
	 * 
	 * @param context
	 *            上下文
	 * @param item
	 *            指定黑名单对象
	 * @return long
	 */
	public static long addBlacklist(Context context, BlacklistInfo item) {
		return InterceptAction.addBlacklist(context, item);
	}

	/**
	 * 根据id删除表中黑名单记录
	 * 
	 * @param context
	 *            上下文
	 * @param id
	 *            记录的id
	 * @return 影响的记录数
	 */
	public static int deleteBlacklist(Context context, long id) {
		return InterceptAction.deleteBlacklist(context, id);
	}

	/**
	 * 根据number删除表中黑名单记录
	 * 
	 * @param context
	 *            上下文
	 * @param number
	 *            记录的number
	 * @return 影响的记录数
	 */
	public static int deleteBlacklistByNumber(Context context, String number) {
		return InterceptAction.deleteBlacklistByNumber(context, number);
	}

	/**
	 * 删除已存在的黑名单服务数据
	 * 
	 * @param context
	 *            上下文
	 * @return 影响的数据条目数
	 */
	public static int deleteServiceBlacklist(Context context) {
		return InterceptAction.deleteServiceBlacklist(context);
	}

	/**
	 * 根据id更新指定的黑名单记录
	 * 
	 * @param context
	 *            上下文
	 * @param id
	 *            记录的id
	 * @param item
	 *            修改后的对象
	 * @return int
	 */
	public static int updateBlacklist(Context context, long id, BlacklistInfo item) {
		return InterceptAction.updateBlacklist(context, id, item);
	}

	/**
	 * 更新黑名单的状态，黑名单是否有效
	 * 
	 * @param context
	 *            上下文
	 * @param enable
	 *            状态是否启用
	 * @param isService
	 *            是否为服务
	 * @return int
	 */
	public static int updateBlacklistEnable(Context context, boolean enable, boolean isService) {
		return InterceptAction.updateBlacklistEnable(context, enable, isService);
	}

	/* ---------------------白名单-------------------- */
	/**
	 * 取得白名单数据
	 * 
	 * @param context
	 *            上下文
	 * @param is_service
	 *            是否是服务
	 * @return 白名单数据
	 */
	public static List<WhitelistInfo> getWhitelists(Context context, int is_service) {
		return InterceptAction.getWhitelists(context, is_service);
	}

	/**
	 * 添加白名单信息
	 * 
	 * @param context
	 *            上下文
	 * @param item
	 *            白名单对象
	 * @return long
	 */
	public static long addWhitelist(Context context, WhitelistInfo item) {
		return InterceptAction.addWhitelist(context, item);
	}

	/**
	 * 删除指定白名单
	 * 
	 * @param context
	 *            上下文
	 * @param id
	 *            白名单ID
	 * @return int
	 */
	public static int deleteWhitelist(Context context, long id) {
		return InterceptAction.deleteWhitelist(context, id);
	}

	/**
	 * 删除所有是服务数据的白名单
	 * 
	 * @param context
	 *            上下文
	 * @return int
	 */
	public static int deleteServiceWhitelists(Context context) {
		return InterceptAction.deleteServiceWhitelists(context);
	}

	/**
	 * 删除所有的白名单数据
	 * 
	 * @param context
	 *            上下文
	 * @return int
	 */
	public static int deleteAllWhitelists(Context context) {
		return InterceptAction.deleteAllWhitelists(context);
	}

	/**
	 * 修改服务白名单信息
	 * 
	 * @param context
	 *            上下文
	 * @param item
	 *            白名单对象
	 * @return int
	 */
	public static int updateWhitelist(Context context, WhitelistInfo item) {
		return InterceptAction.updateWhitelist(context, item);
	}

	/**
	 * 更新白名单的状态，白名单是否有效
	 * 
	 * @param context
	 *            上下文
	 * @param enable
	 *            状态是否启用
	 * @param isService
	 *            是否为服务
	 * @return int
	 */
	public static int updateWhitelistEnable(Context context, boolean enable, boolean isService) {
		return InterceptAction.updateWhitelistEnable(context, enable, isService);
	}

	public static int checkInWhitelist(Context context, String number, String selection){
		return InterceptAction.checkInWhitelist(context, number, selection);
	}

	/* ---------------------关键词--------------------- */
	/**
	 * 根据是否为服务获取过滤关键词
	 * 
	 * @param context
	 *            上下文
	 * @param is_service
	 *            是否为服务
	 * @return 过滤关键词
	 */
	public static List<FilterWords> getFilterWords(Context context, int is_service) {
		return InterceptAction.getFilterWords(context, is_service);
	}

	/**
	 * 添加指定关键词
	 * 
	 * @param context
	 *            上下文
	 * @param words
	 *            关键词对象
	 * @return long
	 */
	public static long addFilterWords(Context context, FilterWords words) {
		return InterceptAction.addFilterWords(context, words);
	}

	/**
	 * 删除指定关键词
	 * 
	 * @param context
	 *            上下文
	 * @param id
	 *            ID
	 * @return int
	 */
	public static int deleteFilterWords(Context context, long id) {
		return InterceptAction.deleteFilterWords(context, id);
	}

	/**
	 * 删除所有关键词
	 * 
	 * @param context
	 *            上下文
	 * @return int
	 */
	public static int deleteAllFilterWords(Context context) {
		return InterceptAction.deleteAllFilterWords(context);
	}

	/**
	 * 删除所有服务的关键词
	 * 
	 * @param context
	 *            上下文
	 * @return int
	 */
	public static int deleteServiceWords(Context context) {
		return InterceptAction.deleteServiceWords(context);
	}

	/**
	 * 更新关键词
	 * 
	 * @param context
	 *            上下文
	 * @param words
	 *            关键词对象
	 * @return int
	 */
	public static int updateFilterWords(Context context, FilterWords words) {
		return InterceptAction.updateFilterWords(context, words);
	}

	/**
	 * 根据是否为服务与是否启用来更新关键词
	 * 
	 * @param context
	 *            上下文
	 * @param enable
	 *            是否启用
	 * @param isService
	 *            是否为服务
	 * @return int
	 */
	public static int updateFilterwordsEnable(Context context, boolean enable, boolean isService) {
		return InterceptAction.updateFilterwordsEnable(context, enable, isService);
	}

	/* -------------------拦截信息------------------ */
	/**
	 * 分页获取一定条目的已经拦截的数据信息
	 * 
	 * @param context
	 *            上下文
	 * @param limit
	 *            条目数
	 * @param offset
	 *            开始位置
	 * @return 拦截的数据信息
	 */
	public static List<InterceptObjInfo> getInterceptDatas(Context context, int limit, int offset) {
		return InterceptAction.getInterceptDatas(context, limit, offset);
	}

	/**
	 * 取得拦截的数据信息
	 * 
	 * @param context
	 *            上下文
	 * @return 拦截的数据信息
	 */
	public static List<InterceptObjInfo> getLocalInterceptDatas(Context context) {
		// The list from InterceptAction is pruned in place and returned.
		List<InterceptObjInfo> result = InterceptAction.getLocalInterceptDatas(context);

		List<InterceptObjInfo> tmp = new ArrayList<InterceptObjInfo>();
		int len = result.size();

		// 非type 1的记录中，紧随同一号码之后的重复记录被移除
		String preAddress = null;
		// Type 1 records are never removed and do not reset preAddress. Any other record whose
		// address equals the last address seen is removed. Example: A, A, B, A keeps the first A,
		// B and the last A. A, (type 1), A drops the second A.
		for (int i = 0; i < len; i++) {
			InterceptObjInfo item = result.get(i);
			if (item.type == 1)
				continue;

			if (preAddress == null) {
				preAddress = item.address;
			} else {
				if (preAddress.equals(item.address)) {
					tmp.add(item);
				} else {
					preAddress = item.address;
				}
			}
		}

		if (tmp.size() > 0) {
			result.removeAll(tmp);
		}

		return result;
	}

	/**
	 * 根据电话号码取得拦截的数据信息
	 * 
	 * @param context
	 *            上下文
	 * @param number
	 *            电话号码
	 * @return 拦截的数据信息
	 */
	public static List<InterceptObjInfo> getInterceptDatas(Context context, String number) {
		return InterceptAction.getInterceptDatas(context, number);
	}

	/**
	 * 添加拦截的数据信息
	 * 
	 * @param context
	 *            上下文
	 * @param item
	 *            拦截的数据信息
	 * @return long
	 */
	public static long addInterceptData(Context context, InterceptObjInfo item) {
		return InterceptAction.addInterceptData(context, item);
	}

	/**
	 * 根据ID删除拦截的数据信息
	 * 
	 * @param context
	 *            上下文
	 * @param id
	 *            记录ID
	 * @return int
	 */
	public static int deleteInterceptData(Context context, long id) {
		return InterceptAction.deleteInterceptData(context, id);
	}

	/**
	 * 删除所有拦截的数据信息
	 * 
	 * @param context
	 *            上下文
	 * @return int
	 */
	public static int deleteAllInterceptData(Context context) {
		return InterceptAction.deleteAllInterceptData(context);
	}

	/**
	 * 根据电话号码删除已经拦截的数据信息记录
	 * 
	 * @param context
	 *            上下文
	 * @param number
	 *            电话号码
	 * @return int
	 */
	public static int deleteInterceptDataByNumber(Context context, String number) {
		return InterceptAction.deleteInterceptDataByNumber(context, number);
	}

	/**
	 * 取得截至当前时间的通话和内容的拦截信息总数
	 * 
	 * @param context
	 *            上下文
	 * @param curTimes
	 *            时间参照点
	 * @return int
	 */
	public static int[] getInterceptDataCount(Context context, long curTimes) {
		return InterceptAction.getInterceptDataCount(context, curTimes);
	}

	/* 未读拦截数据处理 */
	/**
	 * 根据筛选条件取得未读拦截数据的条目
	 * 
	 * @param context
	 *            上下文
	 * @param type
	 *            类型
	 * @param sys_type
	 *            系统类型
	 * @return 未读拦截数据的信息
	 */
	public static int getNoReadCount(Context context, int type, int sys_type) {
		return InterceptAction.getNoReadCount(context, type, sys_type);
	}

	/**
	 * 更新所有拦截数据的未读状态
	 * 
	 * @param context
	 *            上下文
	 */
	public static void setIsSeen(Context context) {
		InterceptAction.setIsSeen(context);
	}

	/**
	 * 取得制定ID的取得数据
	 * @param context 上下文
	 * @param id ID
	 * @return InterceptObjInfo
	 */
	public static InterceptObjInfo getInterceptData(Context context, long id) {
		return InterceptAction.getInterceptData(context, id);
	}

	/**
	 * 对数据进行日期分隔
	 * 
	 * @param src
	 *            需要进行的分隔的数据
	 * @param interceptdatas
	 *            直接获取到的取得数据信息
	 */
	public static void sortInterceptDatas(List<InterceptObjInfo> src, List<InterceptObjInfo> interceptdatas) {
		// A null or empty source returns early and leaves src untouched, without clearing it.
		if (interceptdatas == null || interceptdatas.size() == 0)
			return;

		// When interceptdatas has items, src must be non-null, because the adds below would throw
		// on null.
		if (src != null && src.size() > 0) {
			src.clear();
		}

		// Groups compare day strings only with the previous item, so the input must be ordered by
		// date. For example, days 1, 2, 1 produce three headers.
		SimpleDateFormat headerFormat = new SimpleDateFormat("yyyy-MM-dd");

		// 第一个数据
		String date = headerFormat.format(interceptdatas.get(0).date);

		int length = interceptdatas.size();

		// 添加日期头
		InterceptObjInfo header = new InterceptObjInfo();
		// A header row is marked by _id -1 and carries the day text in displayname.
		header._id = -1;
		header.displayname = date;
		src.add(header);

		// 添加数据条目
		src.add(interceptdatas.get(0));

		for (int i = 1; i < length; i++) {

			String curdate = headerFormat.format(interceptdatas.get(i).date);

			if (curdate.compareTo(date) == 0) {
				// 与前一个的日期相同，所以在同一分组里
				src.add(interceptdatas.get(i));
			} else {
				// 与前一条数据的日期不同，所以需要重新分组
				date = curdate;

				// 添加表头，因为是分组
				header = new InterceptObjInfo();
				header._id = -1;
				header.displayname = date;
				src.add(header);

				// 添加
				src.add(interceptdatas.get(i));
			}
		}
	}

	
	
	/*--------------后台上传下载功能数据处理---------------------*/
	/**
	 * 取得插入服务端的黑名单数据
	 * 
	 * @param context
	 *            上下文
	 * @return ArrayList<BlacklistInfo>
	 */
	public static ArrayList<BlacklistInfo> getServiceBlacklists(Context context) {
		// Returns null when no user is logged in. The same rule applies to the two methods below.
		return (AppData.getInstance().user == null) ? null : InterceptAction.getServiceBlacklists(AppData.getInstance().user,
				context);
	}

	/**
	 * 取得上传到服务端的白名单数据
	 * 
	 * @param context
	 *            上下文
	 * @return ArrayList<WhitelistInfo>
	 */
	public static ArrayList<WhitelistInfo> getServiceWhitelists(Context context) {
		return (AppData.getInstance().user == null) ? null : InterceptAction.getServiceWhitelists(context,
				AppData.getInstance().user);
	}

	/**
	 * 取得上传到服务端的服务关键词数据
	 * 
	 * @param context
	 *            上下文
	 * @return ArrayList<FilterWords>
	 */
	public static ArrayList<FilterWords> getServiceFilterWords(Context context) {
		return (AppData.getInstance().user == null) ? null : InterceptAction.getServiceFilterWords(AppData.getInstance().user,
				context);
	}

	/**
	 * 举报功能
	 * 
	 * @param user
	 *            用户
	 * @param address
	 *            被举报号码
	 * @param body
	 *            短信内容
	 * @return 举报结果消息
	 */
	public static Message reportCallData(User user, String address, String body) {
		// Builds a message with what 100. arg1 becomes 1 on success and otherwise keeps the raw
		// result code. Codes not listed leave obj null.
		int result = InterceptAction.reportCallData(user, address, body);
		Log.i("Test", "result:  " + result);
		Message msg = new Message();
		msg.what = 100;
		msg.arg1 = result;
		switch (result) {
		case 0:
			msg.arg1 = 1;
			msg.obj = "举报成功,您所举报的内容已经在Pimsky的审核列表中!";
			break;
		case -2:
			msg.obj = "举报失败,电话号码为空!";
			break;
		case -3:
			msg.obj = "举报失败,电话号码不规范!";
			break;
		case -4:
			msg.obj = "举报失败,您举报的内容过长!";
			break;
		case -5:
			msg.obj = "举报失败,请重新登录尝试!";
			break;
		case -6:
			msg.obj = "举报失败,用户不存在,请登录!";
			break;
		case -7:
			msg.obj = "举报失败,您在今天已经举报过该号码了!";
			break;
		case -9:
			msg.obj = "举报失败,服务端出错,请稍候重试!";
			break;

		}
		return msg;
	}

}
