/*
 * Static facade for saved template messages: counting favourites, listing category names and the
 * templates in a category, and adding, updating or deleting templates singly or by category name.
 * Each method forwards unchanged to MsgFavoriteService and returns its result as is.
 */
package cn.miritix.app.pimsky.contacts.biz.action;

import android.content.Context;

import cn.miritix.app.pimsky.contacts.biz.bo.TemplateMsgInfo;
import cn.miritix.app.pimsky.contacts.biz.service.MsgFavoriteService;

import java.util.ArrayList;

/**
 * @Title: MsgFavoriteAction
 * @Description:动作层，向UI透露方法
 */
public class MsgFavoriteAction {

	public static int getFavoriteMsgCount(Context context) {
		return MsgFavoriteService.getFavoriteMsgCount(context);
	}

	public static String[] getCategoryNames(Context mContext) {
		return MsgFavoriteService.getCategoryNames(mContext);
	}
	
	public static ArrayList<TemplateMsgInfo> getTemplateMsgList(Context mContext,String categoryName){
		return MsgFavoriteService.getTemplateMsgList(mContext, categoryName);
	}
	
	public static long addTemplateMsgInfo(Context mContext,TemplateMsgInfo tmpl){
		return MsgFavoriteService.addTemplateMsgInfo(mContext, tmpl);
	}
	
	public static int deleteTemplateMsgInfo(Context mContext,long id){
		return MsgFavoriteService.deleteTemplateMsgInfo(mContext, id);
	}
	/**
	 * Deletes by category name string rather than by id; how names are matched is decided in the
	 * service.
	 */
	public static int deleteTemplateMsgByCategoryName(Context mContext,String name){
		return MsgFavoriteService.deleteTemplateMsgByCategoryName(mContext, name);
	}
	public static int updateTemplateMsgInfo(Context mContext,TemplateMsgInfo tmpl){
		return MsgFavoriteService.updateTemplateMsgInfo(mContext, tmpl);
	}
}
