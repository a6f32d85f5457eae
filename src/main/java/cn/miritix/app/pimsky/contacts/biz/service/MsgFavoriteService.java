package cn.miritix.app.pimsky.contacts.biz.service;

import android.content.Context;

import cn.miritix.app.pimsky.contacts.biz.bo.TemplateMsgInfo;
import cn.miritix.app.pimsky.contacts.pi.dao.MyFavoriteMsgTable;

import java.util.ArrayList;

/**
 * 短信收藏业务类
 *
 */
public class MsgFavoriteService {
	/**
	 * 获取收藏短信的总数
	 * @param context
	 * @return
	 */
	public static int getFavoriteMsgCount(Context context) {
		MyFavoriteMsgTable mt = new MyFavoriteMsgTable(context);
		return mt.getFavoriteMsgCount();
	}
	
	/**
	 * 查询所有的分类名称
	 * @param Context context
	 * @return String[]
	 */
	public static String[] getCategoryNames(Context context){
		MyFavoriteMsgTable mt = new MyFavoriteMsgTable(context);
		return mt.getCategoryNames();
	}
	
	/**
	 * 根据分类名称查询所有的收藏短信
	 * @param Context context
	 * @param String categoryname
	 * @return
	 */
	public static ArrayList<TemplateMsgInfo> getTemplateMsgList(Context context,String categoryname){
		MyFavoriteMsgTable mt = new MyFavoriteMsgTable(context);
		return mt.getTemplateMsgList(categoryname);
	}
	
	/**
	 * 新增收藏短信并返回插入的ID
	 * @param context
	 * @param ti
	 * @return
	 */
	public static long addTemplateMsgInfo(Context context, TemplateMsgInfo ti){
		MyFavoriteMsgTable mt = new MyFavoriteMsgTable(context);
		// Returns the id that the table reports for the inserted row.
		return mt.addTemplateMsgInfo(ti);
	}
	
	/**
	 * 根据id删除收藏短信
	 * @param context
	 * @param id
	 * @return
	 */
	public static int deleteTemplateMsgInfo(Context context, long id){
		MyFavoriteMsgTable mt = new MyFavoriteMsgTable(context);
		return mt.deleteTemplateMsgInfo(id);
	}
	
	/**
	 * 根据分类名，删除该分类下的所哟收藏信息
	 * @param context
	 * @param categoryname
	 * @return
	 */
	public static int deleteTemplateMsgByCategoryName(Context context, String categoryname){
		MyFavoriteMsgTable mt = new MyFavoriteMsgTable(context);
		// Quotes are doubled so the name stays one SQL literal. A null name becomes the text
		// "null".
		String where = "category_name='" + String.valueOf(categoryname).replace("'", "''") +"'";
		return mt.deleteTemplateMsg(where);
	}
	
	/**
	 * 更新收藏短信信息
	 * @param context
	 * @param ti
	 * @return
	 */
	public static int updateTemplateMsgInfo(Context context, TemplateMsgInfo ti) {
		MyFavoriteMsgTable mt = new MyFavoriteMsgTable(context);
		return mt.updateTemplateMsgInfo(ti);
	}
}
