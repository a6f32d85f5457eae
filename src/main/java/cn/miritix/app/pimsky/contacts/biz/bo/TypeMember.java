package cn.miritix.app.pimsky.contacts.biz.bo;

import java.io.Serializable;

/**
 * One typed entry of a contact (a phone, email or IM): its label, its content and its type id.
 * _id is the row of the contacts store's data table; -1 means not stored yet.
 */
public class TypeMember implements Serializable {

	private static final long serialVersionUID = 1L;
	public String typeName;
	public String typeContent;
	public int typeid;
	public long _id = -1;

	public TypeMember(String typeName, String typeContent, int typeid) {
		this.typeName = typeName;
		this.typeContent = typeContent;
		this.typeid = typeid;
	}

	public String getTypeContent() {
		return typeContent;
	}
}
