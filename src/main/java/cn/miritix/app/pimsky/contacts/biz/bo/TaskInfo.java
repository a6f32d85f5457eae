/*
 * Holds a task whose recipients are kept as an array split on ';' and joined back by getAddress.
 * It also provides a static lookup of a task type's display name from a string array resource.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import android.content.Context;

import cn.miritix.app.pimsky.contacts.R;

public class TaskInfo {
	public long id;
	public String typeName;
	public String[] addresses;
	public String content;
	public String title;
	public int typeid;
	public Long seq_number;
	public byte[] icon;

	public TaskInfo(long _id, String addresses, String content, String title,
			int typeid, String typeName, long seq_number) {
		this.id = _id;
		this.content = content;
		this.title = title;
		this.typeid = typeid;
		this.seq_number = seq_number;
		this.typeName = typeName;
		// Null or "" leaves addresses unset here and unchanged in setAddresses. split drops
		// trailing empty parts, so "a;b;" becomes {a, b}.
		if (addresses != null && !"".equals(addresses)) {
			this.addresses = addresses.split(";");
		}
	}

	public String getAddress() {
		StringBuilder sb = null;
		if (addresses != null) {
			for (int i = 0; i < addresses.length; i++) {
				if (sb == null) {
					sb = new StringBuilder();
					sb.append(addresses[i]);
				} else {
					sb.append(";").append(addresses[i]);
				}
			}
		}
		// No addresses give "", and {a, b} gives "a;b".
		return sb == null ? "" : sb.toString();
	}

	public void setAddresses(String addresses) {
		if (addresses != null && !"".equals(addresses)) {
			this.addresses = addresses.split(";");
		}
	}

	public static String getTaskTypeName(Context context, int type,
			String unKnow) {
		String typename = "";
		try {
			String[] arrays = context.getResources().getStringArray(
					R.array.task_categorys);
			// Out-of-range types return unKnow; if reading the resource throws, the initial "" is
			// returned.
			if (type < 0 || type >= arrays.length) {
				typename = unKnow;
			} else {
				typename = arrays[type];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return typename;
	}
}
