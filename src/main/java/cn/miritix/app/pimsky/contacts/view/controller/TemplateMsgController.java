package cn.miritix.app.pimsky.contacts.view.controller;

import android.content.Context;
import android.text.TextUtils;

import cn.miritix.app.pimsky.contacts.biz.action.TemplateMsgAction;
import cn.miritix.app.pimsky.contacts.biz.bo.LocalTemplateMsgInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TemplateMsgInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TemplateRootInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;
import cn.miritix.app.pimsky.contacts.biz.bo.User;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static pass-through to TemplateMsgAction. Every method except writeLineToTemplate forwards its
 * arguments unchanged and returns the result as is.
 */
public class TemplateMsgController {
	/**
	 * upload a record addition template
	 * @param user
	 * @param tm
	 * @return the result after uploading
	 * 			1 success while others failed
	 */
	public static int uploadTemplateMsg(User user,TemplateMsgInfo tm){
		return TemplateMsgAction.uploadTemplateMsg(user, tm);
	}
	
	/**
	 * get record addition template
	 * @param c
	 * @param first_category
	 * @param second_category
	 * @return record addition template
	 */
	public static List<TemplateMsgInfo> getTemplateMsgsFromService(Context c,String first_category,String second_category,int flag,int page_size,int page_number){
		return TemplateMsgAction.getTemplateMsgsFromService(c,first_category,  second_category, flag, page_size, page_number);
	}
	/**
	 * get category template
	 * @param c
	 * @param first_category
	 * @return category template
	 */
	public static String [] getSecondCategoryFromService(Context c,String first_category){
		return TemplateMsgAction.getSecondCategoryFromService(c, first_category);
	}
	
	/**
	 * get category template
	 * @param c
	 * @return category template
	 */
	public static List<TemplateRootInfo> getFirstCategoryFromService(Context c){
		return TemplateMsgAction.getFirstCategoryFromService(c);
	}
	
	
	/**
	 * get local template menu
	 * @param c
	 * @return template menu
	 */
	public static List<TemplateRootInfo> getFirstCategory(Context c){
		return TemplateMsgAction.getFirstCategory(c);
	}
	
	/**
	 * get local template second menu
	 * @param c
	 * @param first_category
	 * @return second menu of template
	 */
	public static String [] getSecondCategory(Context c,String first_category){
		return TemplateMsgAction.getSecondCategory(c, first_category);
	}
	
	/**
	 * get template content
	 * @param c
	 * @param first_category
	 * @param second_category
	 * @return template content
	 */
	public static List<TemplateMsgInfo> getTemplateMsgs(Context c,String first_category,String second_category,int flag,int page_size,int page_number){
		return TemplateMsgAction.getTemplateMsgs(c,first_category,  second_category, flag, page_size, page_number);
	}
	
	/**
	 * add template
	 * @param c
	 * @param item
	 * @return add template
	 */
	public static long addTemplateMsg(Context c,TemplateMsgInfo item){
		return TemplateMsgAction.addTemplateMsg(c, item);
	}
	
	public static void executeSql(Context c, String sql){
		TemplateMsgAction.executeSql(c, sql);
	}
	
	/**
	 * get local template menu
	 * @param c
	 * @return template menu
	 */
	public static ArrayList<LocalTemplateMsgInfo> getSysTemplateMsgs(Context c){
		return TemplateMsgAction.getSysTemplateMsgs(c);
	}
	
	/**
	 * read information from local xml document
	 * @param xml_name
	 * @param tag
	 * @param d_tag
	 * @return information from local xml document
	 */
	public static ArrayList<TemplateMsgInfo> getSysTemplateMsgList(Context c,String xml_name,String tag,String d_tag){
		return TemplateMsgAction.getSysTemplateMsgList(c, xml_name, tag, d_tag);
	}
	
	
	public static boolean checkCustomFile() {
		return TemplateMsgAction.checkCustomFile();
	}
	
	/**
	 * save local template
	 * @param t
	 * @param pre_lable
	 * @return save local template
	 */
	public static boolean writeLineToTemplate(String t, String pre_lable)
	{
		// The signature text is replaced by the {Sign} placeholder. Pattern.quote makes it match
		// literally, so a label such as "a.b" does not also match "axb".
		if(!TextUtils.isEmpty(pre_lable)){
			t = t.replaceAll(Pattern.quote(pre_lable), "{Sign}");
		}
		// Newlines become @#@ so each template takes one line of the file. For example, "Hi\nTom"
		// with label "Tom" is written as "Hi@#@{Sign}". Only \n is encoded; \r is left as it is.
		t = t.replaceAll("\n", "@#@");
		// An empty result writes nothing and returns false, as does a failed write. t itself must
		// not be null, since replaceAll is called on it first.
		if(!TextUtils.isEmpty(t)){
			return TemplateMsgAction.writeLineToTemplate(t);
		}else{
			return false;
		}
	}
	
	/**
	 * get local custom template
	 * @return local custom template
	 */
	public static ArrayList<String> getCustomTemplate(){
		return TemplateMsgAction.getCustomTemplate();
	}
	
	/**
	 * read local custom template
	 * @param c
	 * @return local custom template
	 */
	public static ArrayList<String> getSysTemplate(Context c,String type){
		return TemplateMsgAction.getSysTemplate(c,type);
	}
	
	/**
	 * delect local custom template
	 */
	public static void deleteCustomTemplate(){
		TemplateMsgAction.deleteCustomTemplate();
	}
	
	/**
	 * write local custom template
	 * @param t
	 */
	public static void writeTemplate(ArrayList<String> t) throws Exception{
		TemplateMsgAction.writeTemplate(t);
	}
	
	/**
	 * read template under sd card  msgtemplet.xml
	 * @return local template
	 */
	public static ArrayList<TreeElement> readMsgTemplateXMl(Context c)throws Exception{
		return TemplateMsgAction.readMsgTemplateXMl(c);
	}
	
	
}
