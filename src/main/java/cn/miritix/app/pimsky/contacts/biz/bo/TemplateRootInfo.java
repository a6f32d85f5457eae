/*
 * Holds a template root's resource ID, title and count, all set by the constructor.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

public class TemplateRootInfo {
	public int resid;
	public String title;
	public int count;
	
	public TemplateRootInfo(int resid, String title, int count) {
		this.resid = resid;
		this.title = title;
		this.count = count;
	}
}
