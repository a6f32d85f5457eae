/*
 * Moves message templates between a remote web service, the local TemplateMsgTable and template
 * files handled by TemplateMsgHepler. The three FromService methods fetch text from
 * TemplateMsgWebService.getTemplateInfos, split it into records on ']' and into fields on ';', and
 * let a numeric field of the first record decide whether anything is parsed. The other methods are
 * stateless pass-throughs, and uploadTemplateMsg sends one template with the user's name and
 * token.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import android.content.Context;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.bo.LocalTemplateMsgInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TemplateMsgInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TemplateRootInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;
import cn.miritix.app.pimsky.contacts.biz.bo.User;
import cn.miritix.app.pimsky.contacts.pi.dao.TemplateMsgHepler;
import cn.miritix.app.pimsky.contacts.pi.dao.TemplateMsgTable;
import cn.miritix.app.pimsky.contacts.pi.sao.TemplateMsgWebService;

import java.util.ArrayList;
import java.util.List;

public class TemplateMsgService {

    public static int uploadTemplateMsg(User user, TemplateMsgInfo tmi) {
        return TemplateMsgWebService.uploadMsgTemplate(user.name, user.token,
                tmi.rootName, tmi.parentName, tmi.content);
    }

    /**
     * Queries with all filters empty and all numbers zero. Each record becomes a TemplateRootInfo
     * with id -1, field 1, and field 2 parsed as an int. A null reply gives null.
     */
    public static List<TemplateRootInfo> getFirstCategoryFromService(Context context) {

        String resultStr = "";
        resultStr = TemplateMsgWebService.getTemplateInfos("", "", "", "", 0,
                0, 0);
        if (resultStr != null) {
            List<TemplateRootInfo> ti = new ArrayList<TemplateRootInfo>();
            String[] tiStr = resultStr.split("]");
            int tiLen = tiStr.length;
            // -100 means the status has not been read yet, so field 7 is taken from the first
            // record only and is never checked on later records.
            int tiLen1 = -100;

            for (int i = 0; i < tiLen; i++) {

                String[] child = tiStr[i].split(";");
                if (tiLen1 == -100) {
                    tiLen1 = Integer.valueOf(child[7]);
                }
                // A nonzero status stops the loop before anything is added, giving an empty list
                // rather than null. A first record with field 7 equal to 0 lets all records
                // through, while 1 gives an empty list. Each record needs eight fields, with
                // numeric fields 2 and 7, or the exception reaches the caller.
                if (tiLen1 != 0) {
                    break;
                }

                TemplateRootInfo tmpT = new TemplateRootInfo(-1, child[1],
                        Integer.valueOf(child[2]));
                ti.add(tmpT);
            }

            return ti;
        }

        return null;
    }

    /**
     * Filters by the first category fc and returns field 1 of each record in reply order. Here the
     * status is field 6, not field 7.
     */
    public static String[] getSecondCategoryFromService(Context context,
                                                        String fc) {
        String resultStr = "";
        resultStr = TemplateMsgWebService.getTemplateInfos("", "", fc, "", 0,
                0, 0);
        Log.i("Test", resultStr + "");
        if (resultStr != null) {
            String[] tiStr = resultStr.split("]");
            int tiLen = tiStr.length;
            int tiLen1 = -100;

            // Slot i holds record i. String.split drops trailing empty strings, so a final ']'
            // adds no empty slot.
            String[] fcStr = new String[tiLen];

            for (int i = 0; i < tiLen; i++) {

                String[] child = tiStr[i].split(";");
                if (tiLen1 == -100) {
                    tiLen1 = Integer.valueOf(child[6]);
                }
                // A nonzero status returns null, whereas getFirstCategoryFromService returns an
                // empty list in the same case.
                if (tiLen1 != 0) {
                    fcStr = null;
                    break;
                }
                fcStr[i] = child[1];
            }

            return fcStr;
        }
        return null;

    }

    /**
     * curPage, num and sort are passed to the service in that order, which is not this method's
     * own parameter order of sort, curPage, num.
     */
    public static List<TemplateMsgInfo> getTemplateMsgsFromService(
            Context context, String fc, String sc, int sort, int curPage,
            int num) {
        String resultStr = "";
        resultStr = TemplateMsgWebService.getTemplateInfos("", "", fc, sc, curPage,
                num, sort);
        Log.i("Test", resultStr + "");
        if (resultStr != null) {
            String[] temp = resultStr.split("]");
            int ntemp = temp.length;
            int tempr = -100;

            List<TemplateMsgInfo> mti = new ArrayList<TemplateMsgInfo>();

            for (int i = 0; i < ntemp; i++) {
                String[] split_str = temp[i].split(";");
                if (tempr == -100) {
                    // The status is field 6 of the first record only, and a nonzero value yields
                    // an empty list.
                    tempr = Integer.valueOf(split_str[6]);
                }
                if (tempr != 0) {
                    break;
                }

                // Fields 0, 3, 4 and 5 are parsed as service id, upload date, grade and grader
                // count. Fields 2 and 1 go to the constructor in that order, together with -1 as
                // the second id and the requested fc and sc.
                long serviceID = Long.valueOf(split_str[0]);
                long uploadDate = Long.valueOf(split_str[3]);
                float grade = Float.valueOf(split_str[4]);
                int grade_users = Integer.valueOf(split_str[5]);
                TemplateMsgInfo tmp = new TemplateMsgInfo(serviceID, -1L, grade,
                        split_str[2], split_str[1], fc, sc);
                tmp.uploadDate = uploadDate;
                tmp.grade_users = grade_users;
                mti.add(tmp);
            }

            return mti;
        }
        return null;
    }

    /**
     * Each local method from here opens a new TemplateMsgTable from the Context and returns its
     * result as is.
     */
    public static List<TemplateRootInfo> getFirstCategory(Context context) {
        TemplateMsgTable templateMsgTable = new TemplateMsgTable(context);
        return templateMsgTable.getFirstCategory();
    }

    public static String[] getSecondCategory(Context context, String firstName) {
        TemplateMsgTable templateMsgTable = new TemplateMsgTable(context);
        return templateMsgTable.getSecondCategory(firstName);
    }

    public static List<TemplateMsgInfo> getTemplateMsgs(Context context,
                                                        String firstCategory, String secondCategory, int startIndex,
                                                        int pageSize, int sortFlag) {
        TemplateMsgTable templateMsgTable = new TemplateMsgTable(context);
        return templateMsgTable.getTemplateMsgs(firstCategory, secondCategory,
                startIndex, pageSize, sortFlag);
    }

    public static long addTemplateMsg(Context context, TemplateMsgInfo info) {
        TemplateMsgTable templateMsgTable = new TemplateMsgTable(context);
        return templateMsgTable.addTemplateMsg(info);
    }

    public static void executeSql(Context context, String sql) {
        TemplateMsgTable templateMsgTable = new TemplateMsgTable(context);
        templateMsgTable.executeSql(sql);
    }

    /**
     * The remaining methods forward to static TemplateMsgHepler methods. writeLineToTemplate maps
     * to saveMyMsgTemplateFile, and the methods declaring Exception let helper failures reach the
     * caller.
     */
    public static ArrayList<LocalTemplateMsgInfo> getSysTemplateMsgs(
            Context context) {
        return TemplateMsgHepler.getSysTemplateMsgs(context);
    }

    public static ArrayList<TemplateMsgInfo> getSysTemplateMsgList(
            Context context, String tempFileName, String rootName,
            String parentName) {
        return TemplateMsgHepler.getSysTemplateMsgList(context, tempFileName,
                rootName, parentName);
    }

    public static boolean checkCustomFile() {
        return TemplateMsgHepler.checkCustomFile();
    }

    public static boolean writeLineToTemplate(String line) {
        return TemplateMsgHepler.saveMyMsgTemplateFile(line);
    }

    public static ArrayList<String> getCustomTemplate() {
        return TemplateMsgHepler.getCustomTemplate();
    }

    public static ArrayList<String> getSysTemplate(Context context,
                                                   String tempFileName) {
        return TemplateMsgHepler.getSysTemplate(context, tempFileName);
    }

    public static void deleteCustomTemplate() {
        TemplateMsgHepler.deleteCustomTemplate();
    }

    public static void writeTemplate(ArrayList<String> templates)
            throws Exception {
        TemplateMsgHepler.writeTemplate(templates);
    }

    public static ArrayList<TreeElement> readMsgTemplateXMl(Context context)
            throws Exception {
        return TemplateMsgHepler.readMsgTemplateXMl(context);
    }
}
