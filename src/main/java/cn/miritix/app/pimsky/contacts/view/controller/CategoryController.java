/*
 * A static facade over CategoryAction and CategoryService for categories and the groups filed
 * under them. getCategoryList is the only method with its own logic. After loading categories it
 * sets each group's contactCount from AppData's in-memory counts, so the numbers reflect AppData
 * at the moment of the call. The other methods forward inserts, updates, deletes, sort-order
 * updates and membership checks unchanged.
 */
package cn.miritix.app.pimsky.contacts.view.controller;

import android.content.Context;

import cn.miritix.app.pimsky.contacts.biz.action.CategoryAction;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CategoryInfo;
import cn.miritix.app.pimsky.contacts.biz.service.CategoryService;
import cn.miritix.app.pimsky.contacts.pi.dao.GroupCategoryInfo;

import java.util.List;

public class CategoryController {
	/**
	 * 获取分类列表，并统计每个分组的联系人数量
	 *
	 * @param context
	 * @return List<CategoryInfo>
	 */
	public static List<CategoryInfo> getCategoryList(Context context){
		List<CategoryInfo> result = CategoryAction.getCategoryList(context);
		// result is used without a null check, so CategoryAction must return a list, which may be
		// empty.
		int len = result.size();
		AppData appData = AppData.getInstance();
		for(int i = 0 ; i < len ; i++ ){
			CategoryInfo item = result.get(i);
			int groupSize = item.groups.size();
			for(int j = 0 ; j < groupSize ; j++){
				GroupCategoryInfo groupItem = item.groups.get(j);
				// Recomputed on every call by group id, so a count changes whenever AppData's
				// contact data changes.
				groupItem.contactCount = appData.getContactGroupCount(groupItem.groupid);
			}
		}
		return result;
	}

	public static long insertCategory(Context context,CategoryInfo category){
		return CategoryAction.insertCategory(context,category);
	}

	public static int deleteCategory(Context context,long id){
		return CategoryAction.deleteCategory(context, id);
	}

	public static void updateCategorySortIndex(Context context,CategoryInfo item1,CategoryInfo item2){
		CategoryAction.updateCategorySortIndex(context, item1, item2);
	}

	public static int updateCategory(Context context,CategoryInfo info){
		return CategoryAction.updateCategory(context, info);
	}

	public static long insertGroupCategoy(Context context,GroupCategoryInfo category){
		return CategoryAction.insertGroupCategoy(context, category);
	}

	public static int updateGroupCategory(Context context,GroupCategoryInfo category){
		return CategoryAction.updateGroupCategory(context, category);
	}

	public static int deleteGroupCategory(Context context,long id){
		return CategoryAction.deleteGroupCategory(context, id);
	}
	
	public static boolean checkGroupInCategory(Context con,long id){
		return CategoryService.checkGroupInCategory(con, id);
	}
}
