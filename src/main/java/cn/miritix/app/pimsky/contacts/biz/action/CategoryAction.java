/*
 * Static facade through which UI code lists, inserts, updates, reorders and deletes categories and
 * manages group-category links. Each method forwards its arguments unchanged to the same-named
 * CategoryService method and returns its result as is; no fields are kept, so calls are
 * independent of one another.
 */
package cn.miritix.app.pimsky.contacts.biz.action;

import android.content.Context;

import cn.miritix.app.pimsky.contacts.biz.bo.CategoryInfo;
import cn.miritix.app.pimsky.contacts.biz.service.CategoryService;
import cn.miritix.app.pimsky.contacts.pi.dao.GroupCategoryInfo;

import java.util.List;

/**
 * @Title: CategoryAction
 * @Description:动作层，向UI透露方法
 */
public class CategoryAction {
	
	public static List<CategoryInfo> getCategoryList(Context mContext) {
		return CategoryService.getCategoryList(mContext);
	}
	
	public static long insertCategory(Context mContext, CategoryInfo cinfo) {
		return CategoryService.insertCategory(mContext, cinfo);
	}
	
	public static int deleteCategory(Context mContext, long id) {
		return CategoryService.deleteCategory(mContext, id);
	}
	
	/**
	 * The source and destination categories reach the service in that order, so swapping them at a
	 * call site changes what the service is asked to reorder.
	 */
	public static void updateCategorySortIndex(Context mContext, CategoryInfo srcInfo, CategoryInfo descInfo) {
		CategoryService.updateCategorySortIndex(mContext, srcInfo, descInfo);
	}
	
	public static int updateCategory(Context mContext, CategoryInfo cinfo) {
		return CategoryService.updateCategory(mContext, cinfo);
	}
	
	public static long insertGroupCategoy(Context mContext, GroupCategoryInfo groupcategory) {
		return CategoryService.insertGroupCategoy(mContext, groupcategory);
	}
	
	public static int updateGroupCategory(Context mContext, GroupCategoryInfo groupcategory) {
		return CategoryService.updateGroupCategory(mContext, groupcategory);
	}
	
	public static int deleteGroupCategory(Context mContext, long id) {
		return CategoryService.deleteGroupCategory(mContext, id);
	}
	
	public static boolean checkGroupInCategory(Context mContext, long groupid) {
		return CategoryService.checkGroupInCategory(mContext, groupid);
	}
}
