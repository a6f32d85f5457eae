/*
 * Plain holder for one call-log row as shown in lists, with name, number, type codes, call count,
 * time and selection flags; toString lists every field for logging.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import java.util.Date;

/**
 * 通话记录类
 */
public class CallLogInfo {

    /**
     * Starts at -1, while the other fields keep Java defaults (null, 0, false).
     */
    public long id = -1;

    public String name;// 名称

    public String number;// 号码

    public int numberType;// 电话号码类型(如电话、手机、工作电话)

    public int type;// 类型
    
    public int stateType;// 状态类型

    public String typeName;// 类型名字

    public long times;// 通话次数

    public Date date;// 通话时间

    public long thread_id;// 会话id

    public int isFavorite;// 是否最爱

    public String data;// 内容

    public boolean isContact;

    public String callerloc;
    
    public boolean isCheck;
    
    @Override
    public String toString() {
        // The date prints through Date.toString, and null strings appear as "null".
        return "CallLogInfo [data=" + data + ", date=" + date + ", id=" + id + ", isContact=" + isContact
            + ", name=" + name + ", number=" + number + ", numberType=" + numberType + ", stateType=" + stateType + ", thread_id="
            + thread_id + ", times=" + times + ", type=" + type + ", typeName=" + typeName + ", callerloc="+ callerloc
            + ", isCheck=" + isCheck + ", isFavorite=" + isFavorite + "]";
    }
  
}
