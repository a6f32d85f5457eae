/*
 * A static layer that builds a new CategroyTable or GroupCategoryTable on each call and forwards
 * the request to it. Results such as row ids and affected counts are returned unchanged. The one
 * method with its own logic writes two raw UPDATE statements to store new sort indexes for two
 * categories.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import android.content.Context;

import cn.miritix.app.pimsky.contacts.biz.bo.CategoryInfo;
import cn.miritix.app.pimsky.contacts.pi.dao.CategroyTable;
import cn.miritix.app.pimsky.contacts.pi.dao.GroupCategoryInfo;
import cn.miritix.app.pimsky.contacts.pi.dao.GroupCategoryTable;

import java.util.List;

public class CategoryService {

    /**
     * No table object is cached, so each call opens its access through a new instance.
     */
    public static List<CategoryInfo> getCategoryList(Context context) {
        CategroyTable table = new CategroyTable(context);
        return table.getCategoryList(context);
    }
    
    public static long insertCategory(Context context,CategoryInfo categoryInfo){
        CategroyTable table = new CategroyTable(context);
        return table.insertCategory(categoryInfo);
    }
    
    public static int deleteCategory(Context context,long id){
        CategroyTable table = new CategroyTable(context);
        return table.deleteCategory(id);
    }
    
    /**
     * Runs two separate UPDATE statements, each setting one row's sort_index to the value already
     * held by its CategoryInfo. To swap positions 2 and 5, the caller must first set
     * info.sort_index to 5 and info2.sort_index to 2. The numbers are appended directly into the
     * SQL text.
     */
    public static void updateCategorySortIndex(Context context, CategoryInfo info, CategoryInfo info2) {
        CategroyTable table = new CategroyTable(context);
        StringBuilder sqlStr = new StringBuilder();
        sqlStr.append("UPDATE ").append("tb_category").append(" SET ")
                .append("sort_index").append("=").append(info.sort_index)
                .append(" WHERE ").append("_id").append("=").append(info.id);
        table.executeSql(sqlStr.toString());
        sqlStr = new StringBuilder();
        sqlStr.append("UPDATE ").append("tb_category").append(" SET ")
                .append("sort_index").append("=").append(info2.sort_index)
                .append(" WHERE ").append("_id").append("=").append(info2.id);

        table.executeSql(sqlStr.toString());
    }
    
    public static int updateCategory(Context context,CategoryInfo categoryInfo){
        CategroyTable table = new CategroyTable(context);
        return table.updateCategory(categoryInfo);
    }
    
    public static long insertGroupCategoy(Context context, GroupCategoryInfo groupCategoryInfo){
        GroupCategoryTable table = new GroupCategoryTable(context);
        return table.insertGroupCategoy(groupCategoryInfo);
    }
    
    public static int updateGroupCategory (Context context, GroupCategoryInfo groupCategoryInfo){
        GroupCategoryTable table = new GroupCategoryTable(context);
        return table.updateGroupCategory(groupCategoryInfo);
    }
    
    public static int deleteGroupCategory(Context context, long groupid){
        GroupCategoryTable table = new GroupCategoryTable(context);
        return table.deleteGroupCategory(groupid);
    }
    
    /**
     * Reports whether the group id has a row in the group-category table, as decided by
     * GroupCategoryTable.
     */
    public static boolean checkGroupInCategory(Context context, long gid){
        GroupCategoryTable table = new GroupCategoryTable(context);
        return table.checkGroupInCategory(gid);
    }
    
}
