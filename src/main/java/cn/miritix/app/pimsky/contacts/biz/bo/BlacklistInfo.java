/*
 * Holds one blacklist entry: the constructor strips a leading "+86" from the number, stores the
 * interception flags as given, and sets the enabled flag, fuzzy-match flag and insert time itself.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

/**
 * 黑名单联系人信息
 */
public class BlacklistInfo {

    public long id;//id

    public String name;// 姓名

    public String address;// 号码
    
    public int intercept_sms;// 拦截短信

    public int intercept_call;// 拦截通话

    public int is_service;// 是否是服务号码

    public int is_enable;// 是否启用

    public int is_Like_Matching;// 是否模糊匹配

    public long date;// 插入时间

    public BlacklistInfo(long id, String name, String address, int sms, int phone, int pattern) {
        // 去掉国际区号前缀
        String addr = address;
        if (addr.startsWith("+86")) {
            addr = addr.substring(3);
        }

        this.id = id;
        this.name = name;
        this.address = addr;
        this.intercept_sms = sms;
        this.intercept_call = phone;
        this.is_service = pattern;
        this.is_enable = 1;
        this.is_Like_Matching = 0;
        this.date = System.currentTimeMillis();
    }

}
