/*
 * Holds one message template with its service and local IDs, grade, uploader, content, and the
 * names of its root and parent. The constructor leaves uploadDate and grade_users at 0.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

public class TemplateMsgInfo {
	
	public long serveiceID;
	public long localID;
	public long uploadDate;
	public float grade;    // 综合分
	public int grade_users;  // 评分用户数
	public String uploadUser;
	public String content;
	public String rootName;
	public String parentName;
	
	public TemplateMsgInfo(long serveiceID, long localID, float grade, 
			String uploadUser, String content, String rootName,String parentName) {
		this.serveiceID = serveiceID;
		this.localID = localID;
		this.grade = grade;
		this.uploadUser = uploadUser;
		this.content = content;
		this.rootName = rootName;
		this.parentName = parentName;
	}
	
	
}
