/*
 * Record of one whitelist entry, enabled by default and stamped with its creation time.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

/**
 * 白名单
 * 
 */
public class WhitelistInfo {
	public long id;
	public String name;
	public String address;
	public int is_service = 0;
	public int is_enable = 1;
	public String displayname;
	public long date = 0;
	public WhitelistInfo(long id,String address,String name,int is_service){
		// Strips a leading +86, e.g. "+86123" becomes "123"; a null address throws here.
		if(address.startsWith("+86")){
			address = address.substring(3);
		}
		this.id = id;
		this.address = address;
		this.name = name;
		this.is_service = is_service;
		this.displayname = null;
		this.is_enable = 1;
		// Creation time in epoch milliseconds, replacing the field's default of 0.
		this.date = System.currentTimeMillis();
	}
	@Override
	public String toString() {
		return "WhitelistInfo [id=" + id + ", address=" + address + ", name="
				+ name + ", displayname=" + displayname + ", is_service="
				+ is_service + ", is_enable=" + is_enable + ", date=" + date
				+ "]";
	}
	
	
}
