/*
 * Carries one SMS message and renders it, through toString, as a single self-closing SMS XML
 * element. String fields default to a single space and numbers to -1 (status to -2), so unset
 * values still appear in the output. The setters store text passed through Tools.formatXml, or ""
 * when Tools.strIsEmpty holds. The getters return Tools.reFormatxml of what is stored.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import cn.miritix.utility.ClientCommonUtils;
import cn.miritix.utility.Tools;

public class SMSBean {
	public String address = " ";
	public String subject = " ";
	public String body = " ";
	public String service_center = " ";
	public long date = -1;
	public int protocol = -1;
	public int read = -1;
	public int status = -2;
	public int type = -1;
	public int reply_path_present = -1;
	public int locked = -1;
	public long id;
	public String callerloc;
	public String person = " ";

	@Override
	public String toString() {
		return toXmlData(this);
	}

	/**
	 * Writes the attributes in a fixed order and leaves out protocol, id and callerloc. Every
	 * value other than body is appended exactly as stored.
	 */
	private static String toXmlData(SMSBean sms) {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append("<SMS");
			sb.append(" address=\"").append(sms.address).append("\"");
			sb.append(" subject=\"").append(sms.subject).append("\"");
			// body is turned into bytes with the platform default charset, then back into text by
			// ClientCommonUtils.convertBytes2Str.
			sb.append(" body=\"")
					.append(ClientCommonUtils.convertBytes2Str(sms.body
							.getBytes(), ""))
					.append("\"");
			sb.append(" person=\"").append(sms.person).append("\"");
			sb.append(" service_center=\"").append(sms.service_center)
					.append("\"");
			sb.append(" type=\"").append(sms.type).append("\"");
			sb.append(" date=\"").append(sms.date).append("\"");
			sb.append(" read=\"").append(sms.read).append("\"");
			sb.append(" status=\"").append(sms.status).append("\"");
			sb.append(" reply_path_present=\"").append(sms.reply_path_present)
					.append("\"");
			sb.append(" locked=\"").append(sms.locked).append("\"");
			sb.append(" />");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();

	}

	public String getSubject() {
		return Tools.reFormatxml(subject);
	}

	public void setSubject(String subject) {
		if (Tools.strIsEmpty(subject)) {
			this.subject = "";
		} else {
			this.subject = Tools.formatXml(subject);
		}
	}

	public String getBody() {
		return Tools.strIsEmpty(body) ? "" : Tools.reFormatxml(body);
	}

	public void setBody(String body) {
		if (Tools.strIsEmpty(body)) {
			this.body = "";
		} else {
			this.body = Tools.formatXml(body);
		}
	}

	public String getService_center() {
		return Tools.strIsEmpty(service_center) ? ""
				: Tools.reFormatxml(service_center);
	}

	public void setService_center(String service_center) {
		if (Tools.strIsEmpty(service_center)) {
			this.service_center = "";
		} else {
			this.service_center = Tools.formatXml(service_center);
		}
	}

	public void setAddress(String address) {
		if (Tools.strIsEmpty(address)) {
			this.address = "";
		} else {
			this.address = Tools.formatXml(address);
		}
	}

	public String getAddress() {
		return Tools.strIsEmpty(address) ? "" : Tools.reFormatxml(address);
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

}
