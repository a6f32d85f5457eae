package cn.miritix.app.pimsky.contacts.biz.bo;

public class SelectItemInfo {
	/** 项ID */
	public long id;
	/** 名称 */
	public String name;
	/** 电话号码 */
	public String number;
	/** 电话联系人信息 */
	public String info;
	/** 时间 */
	public long date;
	/** 是否选中 */
	public boolean isCheck;

	/**
	 * Without a date argument, date is set to -1.
	 */
	public SelectItemInfo(long id, String name, String number) {
		this.id = id;
		this.name = name;
		this.number = number;
		this.date = -1;
		this.isCheck = false;
		this.info = null;
	}

	public SelectItemInfo(long id, String name, String number, long date) {
		this.id = id;
		this.name = name;
		this.number = number;
		this.date = date;
		this.isCheck = false;
		this.info = null;
	}

	/**
	 * Fields are joined by '<'. A '<' or '>' in name, number or info becomes &lt; or &gt;, so no
	 * value can split the record, and null becomes "". Example: id 5, name A<B, no number or info,
	 * date -1 gives 5<A&lt;B<<<-1.
	 */
	@Override
	public String toString() {
		String tmpInfo = info;
		String tmpName = name;
		String tmpNumber = number;
		if ( tmpInfo != null) {
			tmpInfo = tmpInfo.replaceAll(">", "&gt;").replaceAll("<", "&lt;");
		} else {
			tmpInfo = "";
		}
		if ( tmpName != null) {
			tmpName = tmpName.replaceAll(">", "&gt;").replaceAll("<", "&lt;");
		} else {
			tmpName = "";
		}
		if ( tmpNumber != null) {
			tmpNumber = tmpNumber.replaceAll(">", "&gt;").replaceAll("<", "&lt;");
		} else {
			tmpNumber = "";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(id).append("<").append(tmpName).append("<").append(tmpNumber)
				.append("<").append(tmpInfo).append("<").append(date);
		return sb.toString();
	}

}
