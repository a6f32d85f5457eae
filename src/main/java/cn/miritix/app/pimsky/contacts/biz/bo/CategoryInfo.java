/*
 * Represents a contact category with its member groups and serialises it as a CATEGORY element
 * with one GROUPS child per group. For each group, toXmlData gets the name through ContactsAction,
 * the contact count through AppData and the icon bitmap from AppData.mGroupIcons; the icon is
 * written to disk by saveFile and read back with ClientCommonUtils.readFileForBuffers. The Context
 * and AppData sit in static fields that every constructor overwrites, so serialisation uses
 * whatever the most recently built instance stored.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import cn.miritix.app.pimsky.contacts.biz.action.ContactsAction;
import cn.miritix.app.pimsky.contacts.pi.dao.GroupCategoryInfo;
import cn.miritix.utility.ClientCommonUtils;
import cn.miritix.utility.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CategoryInfo {
    public long id;//id

    public String name;// 分组名称

    public int sort_index;// 排序

    /**
     * Shared by all instances; toXmlData needs it to resolve group names.
     */
    public static Context mContext;

    private static AppData appData;

    public ArrayList<GroupCategoryInfo> groups;

    public CategoryInfo(Context context) {
        mContext = context;
        name = " ";
        sort_index = -1;
        groups = new ArrayList<GroupCategoryInfo>();
        appData = AppData.getInstance();
    }

    @Override
    public String toString() {
        return toXmlData(this);
    }

    private static String toXmlData(CategoryInfo category) {
        StringBuffer sb = new StringBuffer();
        sb.append("<CATEGORY");
        // The name is appended as is because setName already stored it through Tools.formatXml.
        sb.append(" name=\"").append(category.name).append("\"");
        sb.append(" sort_index=\"").append(category.sort_index).append("\"").append(">");
        for (int i = 0; i < category.groups.size(); i++) {
            sb.append("<GROUPS");
            // A new ContactsAction for each group resolves groupid to the group's name, which is
            // escaped before it is appended.
            ContactsAction action = new ContactsAction();
            String groupName = action.getGroupById(mContext, category.groups.get(i).groupid).getName();
            sb.append(" group_name=\"").append(Tools.strIsEmpty(groupName) ? "" : Tools.formatXml(groupName))
                    .append("\"");
            sb.append(" categoryId=\"").append(category.groups.get(i).categoryId).append("\"");
            sb.append(" contactCount=\"").append(appData.getContactGroupCount(category.groups.get(i).groupid))
                    .append("\"");
            try {
                // When the bitmap is missing, saveFile returns "" and no group_icon attribute is
                // added. Otherwise the bitmap is written to the file, and the first element from
                // readFileForBuffers(path, 64, ",") becomes the attribute value.
                if (saveFile(appData.mGroupIcons.get(category.groups.get(i).groupid)) != "") {
                    String[] paramStrs = ClientCommonUtils.readFileForBuffers(
                        saveFile(appData.mGroupIcons.get(category.groups.get(i).groupid)), 64,
                        ",");
                    sb.append(" group_icon=\"").append(paramStrs[0]).append("\"");
                }
            } catch (Exception e) {
                e.printStackTrace();
                sb.append(" group_icon=\"").append("").append("\"");
            }
            sb.append(" />");
        }
        sb.append("</CATEGORY>");
        return sb.toString();

    }

    public String getName() {
        return Tools.strIsEmpty(name) ? "" : Tools.reFormatxml(name);
    }

    public void setName(String mName) {
        if (Tools.strIsEmpty(mName)) {
            this.name = "";
        } else {
            this.name = Tools.formatXml(mName);
        }
    }

    /**
     * Writes the bitmap as a quality-100 PNG to one fixed path, recreating the file first, and
     * returns that path. Every group's icon goes through the same file, so each call replaces the
     * content of the one before. I/O errors are only printed, and the path is still returned.
     */
    private static String saveFile(Bitmap bm) {
        if (bm == null) {
            return "";
        } else {
            File dir = new File("sdcard/Pimsky/backup");

            if (!dir.exists()) {
                dir.mkdirs();
            }
            String filePath = "/sdcard/Pimsky/backup/aa.jpg";
            File myCaptureFile = new File(filePath);
            try {
                if (myCaptureFile.exists()) {
                    myCaptureFile.delete();
                }
                myCaptureFile.createNewFile();
                Log.i("Test", " " + myCaptureFile.createNewFile());
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            FileOutputStream bos;
            try {
                bos = new FileOutputStream(myCaptureFile);

                bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
                bos.close();

            } catch (FileNotFoundException e) {

                e.printStackTrace();

            } catch (IOException e) {

                e.printStackTrace();
            }
            return filePath;
        }

    }
}
