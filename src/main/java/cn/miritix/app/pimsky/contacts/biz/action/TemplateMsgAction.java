/*
 * Gives callers one static entry point for message-template work. Every method forwards its
 * arguments unchanged to the same-named method of TemplateMsgService and returns that result as
 * is. The calls fall into three groups: uploading a template and fetching templates and their
 * first- and second-level categories, with methods named FromService beside a set without that
 * suffix; storing a template and running SQL through the service; and reading, writing and
 * deleting template lists and an XML template tree. No state is kept here, so call order and any
 * caching rest with the service.
 */
package cn.miritix.app.pimsky.contacts.biz.action;

import android.content.Context;

import cn.miritix.app.pimsky.contacts.biz.bo.LocalTemplateMsgInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TemplateMsgInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TemplateRootInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;
import cn.miritix.app.pimsky.contacts.biz.bo.User;
import cn.miritix.app.pimsky.contacts.biz.service.TemplateMsgService;

import java.util.ArrayList;
import java.util.List;

public class TemplateMsgAction {

    public static int uploadTemplateMsg(User user, TemplateMsgInfo templateMsgInfo) {
        return TemplateMsgService.uploadTemplateMsg(user, templateMsgInfo);
    }

    /**
     * The paging values last_num, page_size and request_id reach the service unchecked, so zero or
     * negative sizes get whatever handling the service gives them.
     */
    public static List<TemplateMsgInfo> getTemplateMsgsFromService(Context context, String firstCategory, String secondCategory, int last_num,
            int page_size, int request_id) {
        return TemplateMsgService.getTemplateMsgsFromService(context, firstCategory, secondCategory, last_num, page_size, request_id);
    }

    public static String[] getSecondCategoryFromService(Context context, String id) {
        return TemplateMsgService.getSecondCategoryFromService(context, id);
    }

    public static List<TemplateRootInfo> getFirstCategoryFromService(Context context) {
        return TemplateMsgService.getFirstCategoryFromService(context);
    }

    public static List<TemplateRootInfo> getFirstCategory(Context context) {
        return TemplateMsgService.getFirstCategory(context);
    }

    public static String[] getSecondCategory(Context context, String id) {
        return TemplateMsgService.getSecondCategory(context, id);
    }

    public static List<TemplateMsgInfo> getTemplateMsgs(Context context, String firstCategory, String secondCategory, int last_num, int page_size,
            int request_id) {
        return TemplateMsgService.getTemplateMsgs(context, firstCategory, secondCategory, last_num, page_size, request_id);
    }

    public static long addTemplateMsg(Context context, TemplateMsgInfo info) {
        return TemplateMsgService.addTemplateMsg(context, info);
    }

    /**
     * The SQL text is handed on whole. Nothing here builds, checks or escapes it, so callers must
     * pass a complete statement.
     */
    public static void executeSql(Context context, String sql) {
        TemplateMsgService.executeSql(context, sql);
    }

    public static ArrayList<LocalTemplateMsgInfo> getSysTemplateMsgs(Context context) {
        return TemplateMsgService.getSysTemplateMsgs(context);
    }

    public static ArrayList<TemplateMsgInfo> getSysTemplateMsgList(Context context, String pattern, String category, String id) {
        return TemplateMsgService.getSysTemplateMsgList(context, pattern, category, id);
    }

    public static boolean checkCustomFile() {
        return TemplateMsgService.checkCustomFile();
    }

    public static boolean writeLineToTemplate(String msg) {
        return TemplateMsgService.writeLineToTemplate(msg);
    }

    public static ArrayList<String> getCustomTemplate() {
        return TemplateMsgService.getCustomTemplate();
    }

    public static ArrayList<String> getSysTemplate(Context context, String path) {
        return TemplateMsgService.getSysTemplate(context, path);
    }

    public static void deleteCustomTemplate() {
        TemplateMsgService.deleteCustomTemplate();
    }

    /**
     * Any exception from the service passes straight out, because this wrapper declares throws
     * Exception and has no catch.
     */
    public static void writeTemplate(ArrayList<String> list) throws Exception {
        TemplateMsgService.writeTemplate(list);
    }

    public static ArrayList<TreeElement> readMsgTemplateXMl(Context mContext) throws Exception {
        return TemplateMsgService.readMsgTemplateXMl(mContext);
    }

}
