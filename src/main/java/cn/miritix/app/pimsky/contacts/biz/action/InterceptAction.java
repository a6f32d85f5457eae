/*
 * Gives UI code static access to call and SMS interception data: blacklists, whitelists, filter
 * words, intercepted records and their unread counts, plus fetching server-side lists for a User
 * and reporting a call. Almost every method forwards its arguments unchanged to InterceptService;
 * updateBlacklistEnable turns its isInput boolean into 1 or 0, and getServiceWhitelists swaps its
 * two arguments to match the service. No fields are kept, so calls share no state in this class.
 */
package cn.miritix.app.pimsky.contacts.biz.action;

import android.content.Context;

import cn.miritix.app.pimsky.contacts.biz.bo.BlacklistInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.FilterWords;
import cn.miritix.app.pimsky.contacts.biz.bo.InterceptObjInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.User;
import cn.miritix.app.pimsky.contacts.biz.bo.WhitelistInfo;
import cn.miritix.app.pimsky.contacts.biz.service.InterceptService;

import java.util.ArrayList;
import java.util.List;

public class InterceptAction {

	public static List<BlacklistInfo> getBlacklists(Context mContext,
			int type) {
		return InterceptService.getBlacklists(mContext, type);
	}

	public static List<BlacklistInfo> getSmsBlacklists(
			Context mContext) {
		return InterceptService.getSmsBlacklists(mContext);
	}

	public static List<BlacklistInfo> getCallBlacklists(
			Context mContext) {
		return InterceptService.getCallBlacklists(mContext);
	}

	public static long addBlacklist(Context mContext,
			BlacklistInfo info) {
		return InterceptService.addBlacklist(mContext, info);
	}

	public static int deleteBlacklist(Context mContext, long id) {
		return InterceptService.deleteBlacklist(mContext, id);
	}

	public static int deleteBlacklistByNumber(Context mContext, String number) {
		return InterceptService.deleteBlacklistByNumber(mContext, number);
	}

	public static int deleteServiceBlacklist(Context mContext) {
		return InterceptService.deleteServiceBlacklist(mContext);
	}

	public static int updateBlacklist(Context mContext, long id,
			BlacklistInfo info) {
		return InterceptService.updateBlacklist(mContext, id, info);
	}

	/**
	 * isInput becomes 1 when true and 0 when false because this service method takes an int.
	 * Example: updateBlacklistEnable(ctx, true, false) calls the service with (ctx, true, 0).
	 */
	public static int updateBlacklistEnable(Context mContext,
			boolean enabled, boolean isInput) {
		return InterceptService.updateBlacklistEnable(mContext, enabled, isInput ? 1:0);
	}

	public static List<WhitelistInfo> getWhitelists(Context mContext,
			int is_service) {
		return InterceptService.getWhitelists(mContext, is_service);
	}

	public static long addWhitelist(Context mContext,
			WhitelistInfo info) {
		return InterceptService.addWhitelist(mContext, info);
	}

	public static int deleteWhitelist(Context mContext, long id) {
		return InterceptService.deleteWhitelist(mContext, id);
	}

	public static int deleteServiceWhitelists(Context mContext) {
		return InterceptService.deleteServiceWhitelists(mContext);
	}
	public static int deleteAllWhitelists(Context mContext) {
		return InterceptService.deleteAllWhitelists(mContext);
	}

	
	public static int updateWhitelist(Context mContext, WhitelistInfo info) {
		return InterceptService.updateWhitelist(mContext, info);
	}

	/**
	 * Unlike updateBlacklistEnable, isInput goes through as a boolean, matching this service
	 * method's signature.
	 */
	public static int updateWhitelistEnable(Context mContext,
			boolean enabled, boolean isInput) {
		return InterceptService.updateWhitelistEnable(mContext, enabled ,isInput);
	}

	/**
	 * Both address and body are passed on; the int the service returns is handed back
	 * uninterpreted.
	 */
	public static int checkInWhitelist(Context mContext, String address, String body) {
		return InterceptService.checkInWhitelist(mContext, address, body);
	}

	public static List<FilterWords> getFilterWords(Context mContext,
			int is_service) {
		return InterceptService.getFilterWords(mContext, is_service);
	}

	public static long addFilterWords(Context mContext,
			FilterWords info) {
		return InterceptService.addFilterWords(mContext, info);
	}

	public static int deleteFilterWords(Context mContext, long id) {
		return InterceptService.deleteFilterWords(mContext, id);
	}

	public static int deleteAllFilterWords(Context mContext) {
		return InterceptService.deleteAllFilterWords(mContext);
	}

	public static int deleteServiceWords(Context mContext) {
		return InterceptService.deleteServiceWords(mContext);
	}

	public static int updateFilterWords(Context mContext,
			FilterWords info) {
		return InterceptService.updateFilterWords(mContext, info);
	}

	/**
	 * Here is_service is a boolean, while getWhitelists and getFilterWords take it as an int; each
	 * wrapper passes it in the type its service method declares.
	 */
	public static int updateFilterwordsEnable(Context mContext,
			boolean enabled, boolean is_service) {
		return InterceptService.updateFilterwordsEnable(mContext, enabled, is_service);
	}

	/**
	 * pageCount and type are forwarded in this order; both are int, so swapping them compiles but
	 * changes the request.
	 */
	public static List<InterceptObjInfo> getInterceptDatas(
			Context mContext, int pageCount, int type) {
		return InterceptService.getInterceptDatas(mContext, pageCount, type);
}

	public static List<InterceptObjInfo> getLocalInterceptDatas(
			Context mContext) {
		return InterceptService.getLocalInterceptDatas(mContext);
	}

	/**
	 * Overloads getInterceptDatas: passing a String number selects the per-number lookup instead
	 * of the paged one.
	 */
	public static List<InterceptObjInfo> getInterceptDatas(
			Context mContext, String number) {
		return InterceptService.getInterceptDatas(mContext, number);
	}

	public static long addInterceptData(Context mContext,
			InterceptObjInfo info) {
		return InterceptService.addInterceptData(mContext, info);
	}

	public static int deleteInterceptData(Context mContext, long id) {
		return InterceptService.deleteInterceptData(mContext, id);
	}

	public static int deleteAllInterceptData(Context mContext) {
		return InterceptService.deleteAllInterceptData(mContext);
	}

	public static int deleteInterceptDataByNumber(Context mContext,
			String number) {
		return InterceptService.deleteInterceptDataByNumber(mContext, number);
	}

	/**
	 * Returns the service's int array unchanged; this wrapper gives no meaning to its length or
	 * indexes.
	 */
	public static int[] getInterceptDataCount(Context mContext, long date) {
		return InterceptService.getInterceptDataCount(mContext, date);
	}

	public static int getNoReadCount(Context mContext, int source,
			int type) {
		return InterceptService.getNoReadCount(mContext, source, type);
	}

	public static void setIsSeen(Context mContext) {
		InterceptService.setIsSeen(mContext);
	}

	/**
	 * The long mtime is passed as is; no conversion happens here.
	 */
	public static InterceptObjInfo getInterceptData(Context mContext,
			long mtime) {
		return InterceptService.getInterceptData(mContext, mtime);
	}

	public static ArrayList<BlacklistInfo> getServiceBlacklists(User user, Context mContext) {
		return InterceptService.getServiceBlacklists(user, mContext);
	}
	/**
	 * Parameters arrive as (context, user) but the service takes (user, context), so this wrapper
	 * swaps them; the blacklist and filter-word siblings already take user first.
	 */
	public static ArrayList<WhitelistInfo> getServiceWhitelists(Context context, User user) {
		return InterceptService.getServiceWhitelists(user, context);
	}
	public static ArrayList<FilterWords> getServiceFilterWords(User user, Context mContext) {
		return InterceptService.getServiceFilterWords(user, mContext);
	}

	/**
	 * Takes no Context, unlike the other methods, and passes user, number and name straight to the
	 * service, returning its int.
	 */
	public static int reportCallData(User user,String number,String name){
		return InterceptService.reportCallData(user, number, name);
	}
}
