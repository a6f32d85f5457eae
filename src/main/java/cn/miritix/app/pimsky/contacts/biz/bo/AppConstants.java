/*
 * Holds static final values shared across the app and no behaviour: int codes for contact tag and
 * grouping kinds, broadcast action strings, setting-name strings, and default values. Strings and
 * ints like these match by equality wherever they are used, so changing a value, rather than a
 * name, alters what matches it. The default interception start of 23 is larger than the end of 7.
 * Read as hours of the day, that window wraps past midnight and covers hours 23 through 6, eight
 * hours in all.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

public class AppConstants {
	/**
	 * Base address for remote service calls. It ends in a path separator, so an appended service
	 * name forms the next path segment.
	 */
	public static final String WEBSERVICE_BASEURL = "http://www.sync.example:8000/sync/services/";
	//分类标签
	public static final int CATEGORY = 0;
	//组织标签
	public static final int ORGANIZATION = 1;
	//地区标签
	public static final int WORKCITY = 2;
	//层级标签
	public static final int LEVEL = 3;
	//学校标签
	public static final int SCHOOL = 4;
	//籍贯标签
	public static final int NATIVESPACE = 5;
	//部门标签
	public static final int DEPARTMENT = 6;
	//职业标签
	public static final int JOB = 7;
	//分组标签
	public static final int CATEGORY_2 = 7;
	//初所有始容分组
	public static final int OTHER =8 ;
	//联系人基本信息
	public static final int CONTACT = 9;
	//联系次数基本信息
	public static final int TIMESCONTACT = 10;
	// 最多联系
	public static final int MOBILEPHONE = 11;
	//收藏夹
	public static final int FAVORITE = 12;
	//最近联系分组
	public static final int LASTTIMECONTACT = 13;
	/**
	 * Broadcast action strings. A receiver's filter must name the identical string, since actions
	 * match by exact string equality.
	 */
	public static final String UPDATE_CALLLOG_VIEW = "cn.miritix.app.pimsky.update_calllogview";
	/**
	 * The font-size action is a separate string from the view-update one, so a receiver that wants
	 * both must list both.
	 */
	public static final String UPDATE_CALLLOG_FONTSIZE = "cn.miritix.app.pimsky.update_calllogfontsize";

	// 短信黑名单
	public static final String UPDATE_INTERCEPT_DATA_ACTION = "cn.miritix.app.pimsky.update_intercept_data";

	/**
	 * Setting names for turning on local and service-side blacklist, whitelist and filter-word
	 * checks. Each string is the key itself, so changing a value loses settings stored under the
	 * old one.
	 */
	public static final String ENABLE_LOCAL_BLACKLIST = "enable_local_blacklist";
	public static final String ENABLE_LOCAL_WHITELIST = "enable_local_whitelist";
	public static final String ENABLE_LOCAL_FILTERWORDS = "enable_local_filterwords";
	public static final String ENABLE_SERVICE_FILTERWORDS = "enable_service_filterwords";
	public static final String ENABLE_SERVICE_BLACKLIST = "enable_service_blacklist";
	public static final String ENABLE_SERVICE_WHITELIST = "enable_service_whitelist";
	public static final String ALLOW_WHITELIST = "allow_whitelist";

    /**
     * Paired request and result codes for the contact send-message flow. 800001 and 900001 differ,
     * so a check for one never matches the other.
     */
    public static final int REQ_CONTACT_SEND_MSG = 800001;
    public static final int RES_CONTACT_SEND_MSG = 900001;

    //短信服务关键字
    //友信云号码
    public static final String FRIENDSKY_NUMBER = "friendsky_number";
    // 短信是否自动上传
    public static final String INTERCEPT_SEND_MESSAGE = "intercept_send_message";
    // 提醒发送短信
    public static final String SMS_READ = "readsms";
    // 自动收取短信黑名单的天数
    public static final String AUTO_GET_INTERCEPT_DATA_DAYS="auto_get_whitelist_days";
    // 欲发送信息草稿箱
    public static final String MSG_DRAFT="msg_draft";

    //联系人短信群发Action
    public static final String ACTION_SEND_MSG_BY_NUMBERS = "cn.miritix.app.pimsky.contacts.sendmsg_by_numbers";
    //发送默认短信
    public static final String ACTION_SEND_DEFAULT_MSG = "cn.miritix.app.pimsky.contacts.send_default_msg";

    // 首页启动TabHost index
    public static final String START_TAB_INDEX = "start_tab_index";

    //短信息  信息筛选设置
    //短信、来电拦截;1：开启，0：关闭
    public static final String IS_OPEN_INTERCEPT_CALL = "is_open_intercept_call";
    /**
     * Kept separate from IS_OPEN_INTERCEPT_CALL, so message and call interception each have their
     * own stored switch.
     */
    public static final String IS_OPEN_INTERCEPT_MSG = "is_open_intercept_msg";

    /**
     * Key whose value is one of the two mode codes below. Only 1 and 2 are defined, so any other
     * stored number matches neither.
     */
    public static final String INTERCEPT_MODE = "intercept_mode";
    public static final int INTERCEPT_MODE_NORMAL = 1;
    public static final int INTERCEPT_MODE_SLEEP = 2;
    /**
     * Keys for the start and end of the interception window and for switching sleep mode on
     * automatically.
     */
    public static final String INTERCEPT_MODE_START_TIME = "intercept_start_time";
    public static final String INTERCEPT_MODE_END_TIME = "intercept_end_time";
    public static final String INTERCEPT_AUTO_OPEN_SLEEP="intercept_auto_open_sleep";
    // 空格／逗号／分号／规则过滤拦截的短信。true:开启，false:关闭
    public static final String IS_AUTO_DIVISION_MSG = "is_auto_division_msg";

    /**
     * Uses a prefix without the .app segment that most actions here carry, so receivers must
     * register exactly this string.
     */
    public static final String ACTION_UPDATETIME = "cn.miritix.pimsky.contacts.update_time";

    /**
     * Default filter strings of 7 and 11 characters, all '1'. Code reading them by position gets
     * '1' at every index from 0 to 6, or from 0 to 10.
     */
    public static final String DEFAULT_FILTER_PERSONAL_STR = "1111111";
    public static final String DEFAULT_FILTER_STR = "11111111111";
    /**
     * Nine comma-separated zeros: splitting on "," yields 9 entries, each "0".
     */
    public static final String DEFAULT_LEVEL_ARRAYS = "0,0,0,0,0,0,0,0,0";
    public static final int DEFAULT_LATELY_COUNT = 3;
    public static final String MSG_SEND_ADDRESSES = "msg_send_addresses";
    public static final String MSG_SEND_IDS = "msg_send_ids";
    // 恢复上次拦截状态类型
    public static final String PREV_INTERCEPT_MODE = "prev_intercept_mode";
    // 拦截短信后是否提示
    public static final String IS_SHOW_INTERCEPT_STATUS = "is_show_intercept_status";
    // 是否自动接收短信
    public static final String IS_AUTO_RECEIVE_SMS = "is_auto_receive_sms";
    // 是否开启短信拦截。1：开启，0：关闭
    public static final String IS_OPEN_INTERCEPT = "is_open_intercept";

    //联系人信息配置
    public static final String DEFAULT_MASTER_ARGS = "110000000000000100101100";

    // default view count
    public static final int DEFAULT_VIEW_COUNT = 100;
    // default send msg space time
    public static final int DEFAULT_SEND_MSG_SPACE = 5;
    // 默认正文字体大小
    public static final int DEFAULT_CONTENT_FONT_SIZE = 24;
    // 默认拦截启动时间
    public static final int AUTOSLEEP_DEFAULT_START_TIME = 23;
    // 默认拦截结束时间
    public static final int AUTOSLEEP_DEFAULT_END_TIME = 7;
    // 认证信息
    public static final String USER_NAME="username";
    /**
     * These keys sit beside USER_NAME. Changing any of their string values leaves what was stored
     * under the old key unread.
     */
    public static final String USER_PWD="userpwd";//用户登陆密码
    public static final String USER_ISCHECK="checkcb";//是否保存密码
    public static final String USER_ISAUTOLOGIN="autologncb";//是否自动登陆
    public static final String TEL_NUM = "tel_num";

    //IP
    public static final String IP_SET = "ip_flag";


    //正常展现Action
    public static final String ACTION_END_TO_SLEEP = "cn.miritix.app.pimsky.end_to_sleep";
    //休眠状态展现Action
    public static final String ACTION_START_TO_SLEEP = "cn.miritix.app.pimsky.start_to_sleep";
    //刷新WIDGET
    public static final String ACTION_REFRESH_WIDGET = "cn.miritix.app.pimsky.contact.refresh_widget";
    //更新通知
    public static final String ACTION_UPDATE_NOTIFICATION = "cn.miritix.app.pimsky.contacts.update_notification";
    //资料上传更新
    public static final String ACTION_UPDATE_BACKUP_INFO = "cn.miritix.app.pimsky.contacts.update_backupinfo";
    //更新分类联系人数量
    public static final String ACTION_UPDATE_CATEGORY_CONTACT_COUNT = "cn.miritix.app.pimsky.contacts.update_category_contact_count";
    //用户状态更新
    public static final String ACTION_UPDATE_USER_STATUS = "cn.miritix.app.pimsky.contacts.update_user_status";
    //检查手机号码
    public static final String ACTION_CHECK_PHONE_NUMBER = "cn.miritix.app.pimsky.contacts.check_phone_number";

    //添加组成员
    public static final String ACTION_ADD_GROUPMEMBER = "cn.miritix.app.pimsky.contacts.add_groupmember";
    //删除组成员
    public static final String ACTION_DELETE_GROUPMEMBER = "cn.miritix.app.pimsky.contacts.delete_groupmember";
    //更新联系人分组
    public static final String ACTION_UPDATA_CONTACTS_GROUP = "cn.miritix.app.pimsky.updata_contacts_group";

    //刷新WIDGET上
    public static final String ACTION_UPDATE_COMMON_WIDGET_UP = "cn.miritix.app.pimsky.contacts.update_common_widget_up";
    //刷新WIDGET下
    public static final String ACTION_UPDATE_COMMON_WIDGET_DOWN = "cn.miritix.app.pimsky.contacts.update_common_widget_down";
    //刷新WIDGET左
    public static final String ACTION_UPDATE_COMMON_WIDGET_LEFT = "cn.miritix.app.pimsky.contacts.update_common_widget_left";
    //刷新WIDGET右
    public static final String ACTION_UPDATE_COMMON_WIDGET_RIGHT = "cn.miritix.app.pimsky.contacts.update_common_widget_right";


    //加入收藏
    public static final String ACTION_UPDATE_FAVORITE = "cn.miritix.app.pimsky.contacts.update_favorite";
    //刷新IWANTLIST
    public static final String ACTION_REFRESH_IWANTLIST = "cn.miritix.app.pimsky.contacts.refresh_iwantlist";
    //添加IWANT任务
    public static final String ACTION_ADD_IWANT_TASK = "cn.miritix.app.pimsky.contacts.add_iwanttask";
    //编辑IWANT任务
    public static final String ACTION_EDIT_IWANT_TASK = "cn.miritix.app.pimsky.contacts.edit_iwanttask";

    // 刷新IWANT历史列表
    public static final String ACTION_UPDATE_IWANTLIST = "cn.miritix.app.pimsky.contacts.update_iwantlist";

    //发送IWANT信息
    public static final String ACTION_SEND_IWANT_MSG = "cn.miritix.app.pimsky.contacts.send_iwant_msg";

    //更新适配器
    public static final String ACTION_UPDATE_ADAPTER = "cn.miritix.app.pimsky.contacts.update_adapter";

    //重新分配排序
    public static final String ACTION_RESORTELEMENT = "cn.miritix.app.pimsky.contacts.resort_element";

    //更新联系人排序
    public static final String ACTION_UPDATESORT_CONTACT = "cn.miritix.pimsky.contacts.updatesort_contact";

    //更新联系人信息
    public static final String ACTION_EDIT_CONTACT = "cn.miritix.app.pimsky.contacts.edit_contact";

    //选择短信模板
    public static final String ACTION_SELECT_TEMPLATEMSG = "cn.miritix.app.pimsky.to_templatemsg_select";

    //选择联系人
    public static final String ACTION_SELECT_CONTACTS = "cn.miritix.app.pimsky.contacts.to_select_contacts";

    /**
     * Update and get actions come in pairs for blacklist, whitelist and words, each pair two
     * distinct strings, plus one update action for the interception mode.
     */
    public static final String ACTION_UPDATE_INTERCEPT_MODE = "cn.miritix.app.pimsky.update_intercept_mode";
    public static final String ACTION_UPDATE_BLACKLIST = "cn.miritix.app.pimsky.update_blacklist";
    public static final String ACTION_UPDATE_WHITELIST = "cn.miritix.app.pimsky.update_whitelist";
    public static final String ACTION_UPDATE_WORDS = "cn.miritix.app.pimsky.update_words";
    public static final String ACTION_GET_BLACKLIST = "cn.miritix.app.pimsky.get_blacklist";
    public static final String ACTION_GET_WHITELIST = "cn.miritix.app.pimsky.get_whitelist";
    public static final String ACTION_GET_WORDS = "cn.miritix.app.pimsky.get_words";

    public static final String UPDATE_TEMPLATEMSG_MYFAVORITE = "cn.miritix.app.pimsky.update_myfavorite";

    // 默认联系人查看模式： 按照标签分组查看
    public static final int DEFAULT_VIEW_CONTACT_MODE = 1;
    //联系人本地备份
    public static final String LOCAL_BACKUP_CONTACTS_COUNT = "local_backup_contacs_count";
    /**
     * Contact backup keys: the last local time, service-side count and times, and auto-backup days
     * and times. The same LOCAL, SERVICE and AUTO pattern repeats for Mms, call logs and
     * categories below.
     */
    public static final String LOCAL_BACKUP_CONTACTS_TIMES = "last_backup_time";
    public static final String SERVICE_BACKUP_CONTACTS_COUNT = "upload_contacts_count";
    public static final String SERVICE_BACKUP_CONTACTS_TIMES = "upload_contacts_times";
    public static final String AUTO_BACKUP_CONTACTS_DAYS = "auto_upload_contacts_days";
    public static final String AUTO_BACKUP_CONTACTS_TIMES = "auto_backup_contacts_times";

    //短信
    public static final String LOCAL_BACKUP_MMS_COUNT = "local_backup_mms_count";
    /**
     * Mms backup keys, with the same six-key layout as contacts.
     */
    public static final String LOCAL_BACKUP_MMS_TIMES = "last_backup_mms_time";
    public static final String SERVICE_BACKUP_MMS_COUNT = "upload_mms_count";
    public static final String SERVICE_BACKUP_MMS_TIMES = "upload_mms_times";
    public static final String AUTO_BACKUP_MMS_DAYS = "auto_upload_mms_days";
    public static final String AUTO_BACKUP_MMS_TIMES = "auto_backup_mms_times";

    //通话记录
    public static final String LOCAL_BACKUP_CALLLOGS_COUNT = "local_backup_calllogs_count";
    /**
     * Call-log backup keys, with the same six-key layout as contacts.
     */
    public static final String LOCAL_BACKUP_CALLLOGS_TIMES = "last_backup_calllogs_time";
    public static final String SERVICE_BACKUP_CALLLOGS_COUNT = "upload_calllogs_count";
    public static final String SERVICE_BACKUP_CALLLOGS_TIMES = "upload_calllogs_times";
    public static final String AUTO_BACKUP_CALLLOGS_DAYS = "auto_upload_calllogs_days";
    public static final String AUTO_BACKUP_CALLLOGS_TIMES = "auto_backup_calllogs_times";

    //分类活分组
    public static final String LOCAL_BACKUP_CATEGORY_COUNT = "local_backup_category_count";
    /**
     * Category keys keep the LOCAL and SERVICE entries but have only one AUTO key, the times one.
     */
    public static final String LOCAL_BACKUP_CATEGORY_TIMES = "last_backup_category_time";
    public static final String SERVICE_BACKUP_CATEGORY_COUNT = "uoload_category-count";
    public static final String SERVICE_BACKUP_CATEGORY_TIMES = "upload_category_times";
    public static final String AUTO_BACKUP_CATEGORY_TIMES = "auto_backup_cagetory_times";

    //masterinfo
    public static final String MASTERINFO = "config";
    /**
     * Local and service backup time keys for config data; there are no count keys for it.
     */
    public static final String LOCAL_BACKUP_CONFIG_TIMES = "local_backup_config";
    public static final String SERVICE_BACKUP_CONFIG_TIMES = "upload_backup_config_times";

    //appconfig
    public static final String APP_CONFIG = "config";
    /**
     * Keys for IP settings and the automatic-IP switch, alongside IP_SET defined earlier.
     */
    public static final String IP_CONFIG = "ipconfig";
    public static final String AUTO_IP = "auto_ip_flag";
    public static final String BACKUP_INFO = "backu_info";//备份信息缓存XML文件
    public static final String IS_AUTO_CLEAR_SEARCH_DATA = "auto_clear_search_data";// 是否自动清理查询数据

    /**
     * With zero-based tab indices, as TabHost uses, 2 selects the third tab.
     */
    public static final int DEFAULT_START_TABHOST_INDEX = 2;



}
