/*
 * Static pass-through layer that forwards counting, category listing and template create, delete
 * and update calls to MsgFavoriteAction, adding no logic of its own.
 */
package cn.miritix.app.pimsky.contacts.view.controller;

import android.content.Context;

import cn.miritix.app.pimsky.contacts.biz.action.MsgFavoriteAction;
import cn.miritix.app.pimsky.contacts.biz.bo.TemplateMsgInfo;

import java.util.ArrayList;

public class MyFavoriteController {
	/**
	 * 取得收藏模板内容的个数
	 * 
	 * @param context
	 *            上下文
	 * @return int
	 */
	public static int getFavoriteMsgCount(Context context) {
		return MsgFavoriteAction.getFavoriteMsgCount(context);
	}

	/**
	 * 取得分类列表
	 * 
	 * @param context
	 *            上下文
	 * @return 分类名称数组
	 */
	public static String[] getCategoryNames(Context context) {
		return MsgFavoriteAction.getCategoryNames(context);
	}

	/**
	 * Returns whatever list MsgFavoriteAction produces for the given category name.
	 */
	public static ArrayList<TemplateMsgInfo> getTemplateMsgList(Context context, String category) {
		return MsgFavoriteAction.getTemplateMsgList(context, category);
	}

	/**
	 * The long result is passed through unchanged from MsgFavoriteAction.
	 */
	public static long addTemplateMsgInfo(Context context, TemplateMsgInfo item) {
		return MsgFavoriteAction.addTemplateMsgInfo(context, item);
	}

	public static int deleteTemplateMsgInfo(Context context, long id) {
		return MsgFavoriteAction.deleteTemplateMsgInfo(context, id);
	}

	/**
	 * Deletes by category name instead of by id; the int result comes straight from
	 * MsgFavoriteAction.
	 */
	public static int deleteTemplateMsgByCategoryName(Context context, String category_name) {
		return MsgFavoriteAction.deleteTemplateMsgByCategoryName(context, category_name);
	}

	public static int updateTemplateMsgInfo(Context context, TemplateMsgInfo item) {
		return MsgFavoriteAction.updateTemplateMsgInfo(context, item);
	}
}
