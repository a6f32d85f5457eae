package cn.miritix.app.pimsky.contacts.pi.dao;

/**
 * One row of tb_group_category: a contact group placed in a circle (category).
 */
public class GroupCategoryInfo {

	public long id = -1;
	public long groupid;
	public long categoryId = -1;
	public int contactCount;

	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public void setContactCount(int contactCount) {
		this.contactCount = contactCount;
	}
}
