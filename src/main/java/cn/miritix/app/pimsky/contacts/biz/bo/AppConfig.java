/*
 * Stores and reads the contacts app's settings in private SharedPreferences files, mostly
 * "config", plus "backu_info", "ipconfig", "Body" and "LastTime". One lazily created instance
 * caches some values in public fields. Each getter reads with a fixed default, and each writer
 * commits its Editor synchronously. Loader methods such as getAppConfig, getFontSize,
 * loadLevelArrays, getPersonFilter and setAppConfig must run before the matching fields are read,
 * because those fields hold Java defaults until then. It also turns stored profile values and
 * Contacter objects into "label:value" text lines, fills nickname and signature placeholders in
 * message text, and sends SMS through SmsManager, recording each message via SmsHelper and routing
 * sent-status broadcasts to SendMsgReceiver.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.Display;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.service.SendMsgReceiver;
import cn.miritix.app.pimsky.contacts.common.AppTool;
import cn.miritix.app.pimsky.contacts.pi.dao.SmsHelper;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;

import static cn.miritix.utility.Tools.strIsEmpty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;

public class AppConfig {

  /**
   * The shared instance, created on the first getInstance call. The public constructor can still
   * make separate instances that do not share these cached fields.
   */
  private static AppConfig mInstance;

  /**
   * Creates the instance on the first call and returns the same object afterwards, so fields set
   * through it are seen by every caller that uses getInstance.
   */
  public static AppConfig getInstance() {
    if (mInstance == null) mInstance = new AppConfig();
    return mInstance;
  }
  
  /**
   * The fields below cache settings filled by getAppConfig, getFontSize, setAppConfig and
   * saveAppConfig. Until one of those runs they keep their initial values.
   */
  public int sendMsgSpace;
  public int contentFontSize;
  public int mLatelyCount;
  public int mViewContactMode;
  public int mViewContactSortMode;
  /**
   * One digit per slot, parsed from the "filter_log" string by getAppConfig. Its 11 slots match
   * that method's loop bound.
   */
  public int[] mFilterLog = new int[11];
  /**
   * Stays null until getPersonFilter creates an 8-slot array. savePersonFilter writes into
   * whatever array is here, so getPersonFilter must run first.
   */
  public int[] mPersonFilterLog = null;
  /**
   * Filled from the comma-separated "level_arrays" string by loadLevelArrays and written back in
   * the same form by saveLevelArrays.
   */
  public int[] mLevelArrays = new int[9];
  public int mOftenViewCount;
  /**
   * Parsed from the "groupby" setting through getSortArray when setAppConfig runs.
   */
  public int[] mSortArray;
  /**
   * Overwritten from the stored "firstload" flag by getIsFirstLoad. saveUpdateCommonTimes stores
   * that flag as false.
   */
  public boolean mIsFirstLoad = true;
  public boolean isMark = false;
  /**
   * Set from a Display by getPhoneConfig and otherwise left at 0.
   */
  public int Sys_Width, Sys_Height;
  
  public AppConfig() {}
  
  /**
   * Returns -1 when no time has been saved yet, which lets callers tell "never updated" apart from
   * any real stored time.
   */
  public long getUpdateCommonTimes(Context context) {
    return context.getSharedPreferences("config", Context.MODE_PRIVATE).getLong("updateCommonTimes", -1L);
  }
  
  /**
   * Besides storing the time, clears "firstload" in the same commit, so getIsFirstLoad reports
   * false from then on.
   */
  public void saveUpdateCommonTimes(Context context, long times) {
    SharedPreferences sharePre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    Editor editor = sharePre.edit();
    editor.putBoolean("firstload", false);
    editor.putLong("updateCommonTimes", times);
    // commit writes synchronously and returns whether it succeeded. That result is ignored here
    // and in the other writers below.
    editor.commit();
  }
  
  // 拦截设置，以';'分隔：总开关;拦截电话;拦截短信;拦截模式;自动开启休眠;允许白名单;开始时间;结束时间;自动获取白名单天数;显示拦截状态
  public String getInterceptAppConfig(Context context) {
    // Booleans are written as 1 or 0 in the fixed order given above, with no trailing separator.
    // With nothing stored the result is "1;1;1;" + INTERCEPT_MODE_NORMAL + ";0;0;-1;-1;-1;1".
    SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    StringBuilder sb = new StringBuilder();
    boolean isOpenIntercept = sp.getBoolean("is_open_intercept", true);
    sb.append(isOpenIntercept ? 1 : 0).append(";");
    boolean isOpenInterceptCall = sp.getBoolean("is_open_intercept_call", true);
    sb.append(isOpenInterceptCall ? 1 : 0).append(";");
    boolean isOpenInterceptMsg = sp.getBoolean("is_open_intercept_msg", true);
    sb.append(isOpenInterceptMsg ? 1 : 0).append(";");
    int interceptMode = sp.getInt("intercept_mode", AppConstants.INTERCEPT_MODE_NORMAL);
    sb.append(interceptMode).append(";");
    boolean isAutoOpenSleep = sp.getBoolean("intercept_auto_open_sleep", false);
    sb.append(isAutoOpenSleep ? 1 : 0).append(";");
    boolean isAllowWhitelist = sp.getBoolean("allow_whitelist", false);
    sb.append(isAllowWhitelist ? 1 : 0).append(";");
    // Unset times read as -1 and are appended as raw long values, with no date formatting.
    long startTime = sp.getLong("intercept_start_time", -1);
    long endTime = sp.getLong("intercept_end_time", -1);
    sb.append(startTime).append(";");
    sb.append(endTime).append(";");
    int autoGetWhiteListDays = sp.getInt("auto_get_whitelist_days", -1);
    sb.append(autoGetWhiteListDays).append(";");
    boolean isShowInterceptStatus = sp.getBoolean("is_show_intercept_status", true);
    sb.append(isShowInterceptStatus ? 1 : 0);
    return sb.toString();
  }
  
  /**
   * The typed getters and writers below all work on the "config" file. Each getter returns the
   * caller's default when the key is absent, and each writer commits a single key.
   */
  public void writeAppConfigBoolean(Context context, String key, boolean v) {
    SharedPreferences sharePre = context.getSharedPreferences("config",
        Context.MODE_PRIVATE);
    Editor editor = sharePre.edit();
    editor.putBoolean(key, v);
    editor.commit();
  }
  
  /**
   * SharedPreferences throws ClassCastException if the key was stored under a different type, so
   * key names must stay tied to one type across readers and writers.
   */
  public boolean getAppConfigBoolean(Context context, String key, boolean defaultvalue) {
    SharedPreferences sharePre = context.getSharedPreferences("config",
        Context.MODE_PRIVATE);
    return sharePre.getBoolean(key, defaultvalue);
  }

  public String getAppConfigString(Context context, String key, String defalutvalue) {
    SharedPreferences sharePre = context.getSharedPreferences("config",
        Context.MODE_PRIVATE);
    return sharePre.getString(key, defalutvalue);
  }

  public void writeAppConfigString(Context context, String key, String value) {
    SharedPreferences sharePre = context.getSharedPreferences("config",
        Context.MODE_PRIVATE);
    Editor editor = sharePre.edit();
    editor.putString(key, value);
    editor.commit();
  }
  
  public void writeAppConfigLong(Context context, String key, long time) {
    SharedPreferences sharePre = context.getSharedPreferences("config",
        Context.MODE_PRIVATE);
    Editor editor = sharePre.edit();
    editor.putLong(key, time);
    editor.commit();
  }
  
  /**
   * Backup values live in the separate "backu_info" file, and a missing key reads as -1.
   */
  public int getBackupInt(Context context, String key) {
    return context.getSharedPreferences("backu_info", Context.MODE_PRIVATE).getInt(key, -1);
  }

  public void writeBackupInt(Context context, String key, int value) {
    SharedPreferences sharePre = context.getSharedPreferences("backu_info",
        Context.MODE_PRIVATE);
    Editor editor = sharePre.edit();
    editor.putInt(key, value);
    editor.commit();
  }
  
  /**
   * Same file and -1 default as getBackupInt, but for long values.
   */
  public long getBackupLong(Context context, String key) {
    return context.getSharedPreferences("backu_info", Context.MODE_PRIVATE).getLong(key, -1L);
  }
  
  public void writeBackupLong(Context context, String key, long value) {
    SharedPreferences sharePre = context.getSharedPreferences("backu_info",
        Context.MODE_PRIVATE);
    Editor editor = sharePre.edit();
    editor.putLong(key, value);
    editor.commit();
  }  
  
  /**
   * Unlike the other getters, takes no default: an absent key always reads as -1.
   */
  public long getAppConfigLong(Context context, String key) {
    return context.getSharedPreferences("config", Context.MODE_PRIVATE).getLong(key, -1L);
  }

  public void writeAppConfigInt(Context context, String key, int value) {
    SharedPreferences sharePre = context.getSharedPreferences("config",
        Context.MODE_PRIVATE);
    Editor editor = sharePre.edit();
    editor.putInt(key, value);
    editor.commit();
  }

  public int getAppConfigInt(Context context, String key, int defaultvalue) {
    SharedPreferences sharePre = context.getSharedPreferences("config",
        Context.MODE_PRIVATE);
    return sharePre.getInt(key, defaultvalue);
  }
  
  /**
   * Stores the four login form values under keys that getUserInfo and getIsAutoLogin read back.
   */
  public void writeUserCfg(Context context, String username, String userpwd, boolean ischeck, boolean isautologin) {
    SharedPreferences sharePre = context.getSharedPreferences("config",
        Context.MODE_PRIVATE);
    Editor editor = sharePre.edit();
    editor.putBoolean("checkcb", ischeck);
    editor.putString("username", username);
    editor.putString("userpwd", userpwd);
    editor.putBoolean("autologncb", isautologin);
    editor.commit();
  }
  
  /**
   * The value lives alone in the "ipconfig" file, and getIpCfg reads it back.
   */
  public void writeIpCfg(Context context, String ip_flag) {
    SharedPreferences sharePre = context.getSharedPreferences("ipconfig", Context.MODE_PRIVATE);
    Editor editor = sharePre.edit();
    editor.putString("ip_flag", ip_flag);
    editor.commit();
  }
  
  /**
   * Wraps the stored value in a one-element array and substitutes "" for a missing value, so
   * callers need no null check.
   */
  public String[] getIpCfg(Context context) { 
    SharedPreferences sharePre = context.getSharedPreferences("ipconfig", Context.MODE_PRIVATE);
    String ip_set = sharePre.getString("ip_flag", null);
    return new String[] {ip_set == null ? "" : ip_set};
  }
  
  /**
   * The body text is kept in its own "Body" file, and getBody returns it the same way getIpCfg
   * does.
   */
  public void writeBody(Context context, String body) {
    SharedPreferences sharePre = context.getSharedPreferences("Body", Context.MODE_PRIVATE);
    Editor editor = sharePre.edit();
    editor.putString("body", body);
    editor.commit();
  }
  
  public String[] getBody(Context context) {
    SharedPreferences sharePre = context.getSharedPreferences("Body", Context.MODE_PRIVATE);
    String body = sharePre.getString("body", null);
    return new String[] {body == null ? "" : body};
  }
  
  /**
   * Returns four strings in fixed order: the check flag as "1"/"0", the username, the userpwd
   * value, and the auto-login flag as "1"/"0". Missing strings become "".
   */
  public String[] getUserInfo(Context context) { 
    SharedPreferences sharePre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    boolean ischeck = sharePre.getBoolean("checkcb", false);
    String username = sharePre.getString("username", null);
    String userpwd = sharePre.getString("userpwd", null);
    boolean isautologin = sharePre.getBoolean("autologncb", false);
    return new String[] {ischeck ? "1" : "0", username == null ? "" : username, userpwd == null ? "" : userpwd, isautologin ? "1" : "0"};
  }
  
  /**
   * Reads the same "autologncb" key that writeUserCfg and writeIsAutoLogin write, defaulting to
   * false.
   */
  public boolean getIsAutoLogin(Context context) {
    SharedPreferences sharePre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    return sharePre.getBoolean("autologncb", false);
  }
  
  public void writeIsAutoLogin(Context context, boolean value) {
    SharedPreferences sharePre = context.getSharedPreferences("config",
        Context.MODE_PRIVATE);
      Editor editor = sharePre.edit();
      editor.putBoolean("autologncb", value);
      editor.commit();  
  }
  
  /**
   * Copies the display's width and height in pixels into Sys_Width and Sys_Height.
   */
  public void getPhoneConfig(Display display) {
    Sys_Width = display.getWidth();
    Sys_Height = display.getHeight();
  }
  
  /**
   * Loads the category sort order and view count into fields. getAppConfig also sets
   * mOftenViewCount from the same "view_count" key.
   */
  public void setAppConfig(Context context) {
    mSortArray = getSortArray(context);
    mOftenViewCount = getViewCount(context);
  }

  /**
   * Joins the nine entries with commas and drops the trailing comma, e.g. {1,2,3,4,5,6,7,8,9}
   * becomes "1,2,3,4,5,6,7,8,9". The substring needs at least one entry, which the fixed array
   * length provides.
   */
  public void saveLevelArrays(Context context) {
    StringBuffer sb = new StringBuffer();
    SharedPreferences sharePre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    Editor editor = sharePre.edit();
    int length = mLevelArrays.length;
    for (int i = 0; i < length; i++) sb.append(mLevelArrays[i] + ",");
    String tmp = sb.substring(0, sb.length()-1);
    editor.putString("level_arrays", tmp);
    editor.commit();
  }

  /**
   * The string must hold at most nine integers, as saveLevelArrays writes. A non-numeric part
   * throws NumberFormatException, and slots beyond the parsed count keep their old values.
   */
  public void loadLevelArrays(Context context) {
    String[] arrays = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("level_arrays", AppConstants.DEFAULT_LEVEL_ARRAYS).split(",");
    int length = arrays.length;
    for (int i = 0; i < length; i++) mLevelArrays[i] = Integer.valueOf(arrays[i]);
  }
  
  /**
   * Stores the filter string and count in one commit. getAppConfig parses them back into
   * mFilterLog and mLatelyCount.
   */
  public void saveFilterLog(Context context, String filterLog, int latelyCount) {
    SharedPreferences sharePre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    Editor editor = sharePre.edit();
    editor.putString("filter_log", filterLog);
    editor.putInt("lately_count", latelyCount);
    editor.commit();
  }
  
  /**
   * Despite the get prefix, this returns nothing and sets mIsFirstLoad instead. The value stays
   * true until saveUpdateCommonTimes stores false.
   */
  public void getIsFirstLoad(Context context) {
    mIsFirstLoad = context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("firstload", true);
  }
  
  /**
   * Reads a flag stored in its own "LastTime" file, returning true when it was never written.
   */
  public Boolean getIsFirstGetTime(Context context) {
    SharedPreferences sharePre = context.getSharedPreferences("LastTime", Context.MODE_PRIVATE);
    return sharePre.getBoolean("LastTime", true);
  }

  /**
   * Writes the flag read by getIsFirstGetTime; a null Boolean would fail on unboxing.
   */
  public void writeFirstGetTime(Context context, Boolean lastTime) {
    SharedPreferences sharePre = context.getSharedPreferences("LastTime", Context.MODE_PRIVATE);
    Editor editor = sharePre.edit();
    editor.putBoolean("LastTime", lastTime);
    editor.commit();
  }
  
  /**
   * Loads the general display and messaging settings from "config" into the cached fields, each
   * with its AppConstants default.
   */
  public void getAppConfig(Context context) {
    SharedPreferences sharePre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    contentFontSize = sharePre.getInt("content_font_size", AppConstants.DEFAULT_CONTENT_FONT_SIZE);
    mOftenViewCount = sharePre.getInt("view_count", AppConstants.DEFAULT_VIEW_COUNT);
    sendMsgSpace = sharePre.getInt("send_msg_space", AppConstants.DEFAULT_SEND_MSG_SPACE);
    mLatelyCount = sharePre.getInt("lately_count", AppConstants.DEFAULT_LATELY_COUNT);
    mViewContactMode = sharePre.getInt("view_mode", AppConstants.DEFAULT_VIEW_CONTACT_MODE);
    String filterStr = sharePre.getString("filter_log", AppConstants.DEFAULT_FILTER_STR);
    if (filterStr != null) {
      // Each slot takes one character of the filter string as a digit. A slot whose character is
      // missing or not a digit falls back to 1. For example, "0101" gives 0,1,0,1 and then 1 for
      // the remaining seven slots.
      for (int i = 0; i < mFilterLog.length; i++) {
        try { mFilterLog[i] = Integer.valueOf(String.valueOf(filterStr.charAt(i))); } 
        catch (Exception e) { mFilterLog[i] = 1; }
      }
    }
  }
  
  /**
   * Runs only once. After the array exists, later calls change nothing, so updates go through
   * savePersonFilter. Each character is parsed as one digit, and a non-digit character throws
   * NumberFormatException.
   */
  public void getPersonFilter(Context context) {
    if (mPersonFilterLog == null) {
      mPersonFilterLog = new int[8];
      String filterStr = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("person_filter_log", AppConstants.DEFAULT_FILTER_PERSONAL_STR);
      if (filterStr != null) {
        for (int i = 0; i < filterStr.length(); i++)
          mPersonFilterLog[i] = Integer.valueOf(String.valueOf(filterStr.charAt(i)));
      }
    }
  }
  
  /**
   * Accepts only a 7-character string and ignores any other length or null. Each character is
   * parsed into mPersonFilterLog before storing, so a non-digit throws before anything is saved.
   */
  public void savePersonFilter(Context context, String str) {
    if (str != null) {
      int length = str.length();
      if (length == 7) {
        for (int i = 0; i < length; i++) {
          String tmp = String.valueOf(str.charAt(i));
          mPersonFilterLog[i] = Integer.valueOf(tmp);
        }
        SharedPreferences sharePre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        Editor editor = sharePre.edit();
        editor.putString("person_filter_log", str);
        editor.commit();
      }
    }
  }
  
  /**
   * Refreshes only the font size and message spacing, a subset of what getAppConfig loads.
   */
  public void getFontSize(Context context) {
    SharedPreferences sharePre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    contentFontSize = sharePre.getInt("content_font_size", AppConstants.DEFAULT_CONTENT_FONT_SIZE);
    sendMsgSpace = sharePre.getInt("send_msg_space", AppConstants.DEFAULT_SEND_MSG_SPACE);
  }
  
  /**
   * A size of 0 or less is replaced with the default before both the field and the stored value
   * are set.
   */
  public void saveFontSize(Context context, int size) {
    SharedPreferences sharePre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    Editor editor = sharePre.edit();
    if(size <= 0) size = AppConstants.DEFAULT_CONTENT_FONT_SIZE;
    contentFontSize = size;
    editor.putInt("content_font_size", size);
    editor.commit();
  }
  
  /**
   * Writes all three settings in one commit and then updates the fields, so the fields and the
   * file agree once the call returns. A non-positive size becomes the default, while spacing and
   * mode are stored as given.
   */
  public void saveAppConfig(Context context, int contentSize, int send_msg_space, int view_mode) {
    SharedPreferences sharePre = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    Editor editor = sharePre.edit();
    if(contentSize <= 0) contentSize = AppConstants.DEFAULT_CONTENT_FONT_SIZE;
    editor.putInt("content_font_size", contentSize);
    editor.putInt("send_msg_space", send_msg_space);
    editor.putInt("view_mode", view_mode);
    editor.commit();
    this.sendMsgSpace = send_msg_space;
    this.contentFontSize = contentSize;
    this.mViewContactMode = view_mode;
  }
  
  /**
   * Writes "view_count" only. mOftenViewCount keeps its old value until getAppConfig or
   * setAppConfig reloads it.
   */
  public void saveCommonViewCount(Context context, int count) {
    SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    Editor editor = sp.edit();
    editor.putInt("view_count", count);
    editor.commit();
  }
  
  /**
   * The string should hold comma-separated integers, because getSortArray parses it back that way.
   */
  public void saveCategorySort(Context context, String sortstr) {
    SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    Editor editor = sp.edit();
    editor.putString("groupby", sortstr);
    editor.commit();
  }
  
  /**
   * With no stored order (the "no" sentinel), returns a one-element array holding 0. Otherwise
   * each comma-separated part is parsed, e.g. "3,1,2" gives {3,1,2}, and a non-integer part throws
   * NumberFormatException.
   */
  public int[] getSortArray(Context context) {
    String sortStr = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("groupby","no");
    int[] result;
    if("no".equals(sortStr)) result = new int[1];
    else {
      String[] array = sortStr.split(",");
      int length = array.length;
      result = new int[length];
      for (int i = 0; i < length; i++) { result[i] = Integer.valueOf(array[i]); }
    }
    return result;
  }
  
  public int getViewCount(Context context) {
    return context.getSharedPreferences("config",Context.MODE_PRIVATE).getInt("view_count", AppConstants.DEFAULT_VIEW_COUNT);
  }
  
  /**
   * Replaces every match of the nickname and signature placeholder resource strings with the
   * contact's name and the given signature. Empty or null content gives "". replaceAll reads each
   * placeholder as a regular expression.
   */
  public String manageContent(String content, long contactId, String sign, Context mContext) {
    String s;
    if (TextUtils.isEmpty(content)) s = "";
    else {
      String nickname = PimskyController.getNameByContactId(mContext, contactId);
      if (nickname == null) nickname = "";
      // quoteReplacement keeps a '$' or '\' in the name from being read as a group reference. A
      // missing name becomes "", which deletes the placeholder.
      s = content.replaceAll(mContext.getString(R.string.insert_nick), Matcher.quoteReplacement(nickname));
      // A null or empty signature removes the placeholder entirely instead of leaving it in the
      // text.
      if(sign == null || sign.length() == 0)
          s = s.replaceAll(mContext.getString(R.string.insert_sign), "");
      else s = s.replaceAll(mContext.getString(R.string.insert_sign), Matcher.quoteReplacement(sign));
    }
    return s;
  }
  
  /**
   * Adds a "key:value" line only when the value is non-empty per strIsEmpty, so absent fields
   * leave no blank line.
   */
  public void appendInfo(StringBuilder sb, final String key, final String str) {
    if (!strIsEmpty(str)) sb.append(key).append(":").append(str).append("\n");
  }
  
  /**
   * Returns "" when no signature has been saved.
   */
  public String getMasterSign(Context context) {
    return context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("sign", "");
  }
  
  /**
   * Each character of "master_args" enables one stored profile field when it is '1'. Positions 0
   * to 23 map in order to the blocks below, from name through company fax. Enabled but empty
   * fields are skipped by appendInfo. The string must have at least 24 characters, or charAt
   * throws.
   */
  public String formattingMaster(Context context) {
    SharedPreferences sp = context.getSharedPreferences("config",Context.MODE_PRIVATE);
    String args = sp.getString("master_args", AppConstants.DEFAULT_MASTER_ARGS);
    StringBuilder resultstr = new StringBuilder();
    if (args.charAt(0) == '1') {
      String fname = sp.getString("fname", null);
      String lname = sp.getString("lname", null);
      // The name is written last name first, joined by a space. If only one part exists it is used
      // alone, and with neither part no line is added.
      if (lname != null && fname != null) appendInfo(resultstr, context.getString(R.string.contact_fullname),
          new StringBuilder(lname).append(" ").append(fname).toString());
      else if(lname == null && fname != null) appendInfo(resultstr, context.getString(R.string.contact_fullname),fname);
      else if(lname != null && fname == null) appendInfo(resultstr, context.getString(R.string.contact_fullname),lname);
    }
    if (args.charAt(1) == '1') {
      String mobilePhone = sp.getString("mobilePhone", null);
      appendInfo(resultstr, context.getString(R.string.contact_phone), mobilePhone);
    }
    if (args.charAt(2) == '1') {
      String sign = sp.getString("sign", null);
      appendInfo(resultstr, context.getString(R.string.sign_title), sign);
    }
    if (args.charAt(3) == '1') {
      String note = sp.getString("note", null);
      appendInfo(resultstr, context.getString(R.string.contact_note), note);
    }
    if (args.charAt(4) == '1') {
      String nativespace = sp.getString("nativespace", null);
      appendInfo(resultstr, context.getString(R.string.contact_native_space), nativespace);
    }
    if (args.charAt(5) == '1') {
      String school = sp.getString("school", null);
      appendInfo(resultstr, context.getString(R.string.contact_school), school);
    }
    if (args.charAt(6) == '1') {
      String homephone = sp.getString("homephone", null);
      appendInfo(resultstr, context.getString(R.string.contact_homephone1), homephone);
    }
    if (args.charAt(7) == '1') {
      String homephone2 = sp.getString("homephone2", null);
      appendInfo(resultstr, context.getString(R.string.contact_homephone2), homephone2);
    }
    if (args.charAt(8) == '1') {
      String qq = sp.getString("qq", null);
      appendInfo(resultstr, context.getString(R.string.contact_imqq), qq);
    }
    if (args.charAt(9) == '1') {
      String msn = sp.getString("msn", null);
      appendInfo(resultstr, context.getString(R.string.contact_immsn), msn);
    }
    if (args.charAt(10) == '1') {
      String personalemail = sp.getString("personalemail", null);
      appendInfo(resultstr, context.getString(R.string.contact_myemail), personalemail);
    }
    if (args.charAt(11) == '1') {
      String otheremail = sp.getString("otheremail", null);
      appendInfo(resultstr, context.getString(R.string.contact_otheremail), otheremail);
    }
    if (args.charAt(12) == '1') {
      String birthday = sp.getString("birthday", null);
      appendInfo(resultstr, context.getString(R.string.contact_birthday), birthday);
    }
    if (args.charAt(13) == '1') {
      String anniversary = sp.getString("anniversary", null);
      appendInfo(resultstr, context.getString(R.string.contact_anniversary), anniversary);
    }
    if (args.charAt(14) == '1') {
      String workcity = sp.getString("workcity", null);
      appendInfo(resultstr, context.getString(R.string.contact_workcity), workcity);
    }
    if (args.charAt(15) == '1') {
      String companyname = sp.getString("companyname", null);
      appendInfo(resultstr, context.getString(R.string.contact_company_name), companyname);
    }
    if (args.charAt(16) == '1') {
      String department = sp.getString("department", null);
      appendInfo(resultstr, context.getString(R.string.contact_company_depart), department);
    }
    if (args.charAt(17) == '1') {
      String position = sp.getString("position", null);
      appendInfo(resultstr, context.getString(R.string.contact_company_position), position);
    }
    if (args.charAt(18) == '1') {
      String company_add = sp.getString("company_add", null);
      appendInfo(resultstr, context.getString(R.string.contact_company_address), company_add);
    }
    if (args.charAt(19) == '1') {
      String website = sp.getString("website", null);
      appendInfo(resultstr, context.getString(R.string.contact_company_website), website);
    }
    if (args.charAt(20) == '1') {
      String company_email = sp.getString("company_email", null);
      appendInfo(resultstr, context.getString(R.string.contact_company_email), company_email);
    }
    if (args.charAt(21) == '1') {
      String company_phone = sp.getString("company_phone", null);
      appendInfo(resultstr, context.getString(R.string.contact_company_phone), company_phone);
    }
    if (args.charAt(22) == '1') {
      String company_main_phone = sp.getString("company_main_phone", null);
      appendInfo(resultstr, context.getString(R.string.contact_company_main_phone), company_main_phone);
    }
    if (args.charAt(23) == '1') {
      String company_fax = sp.getString("company_fax", null);
      appendInfo(resultstr, context.getString(R.string.contact_company_fax), company_fax);
    }
    return resultstr.toString();
  }
  
  /**
   * Builds multi-line "label:value" text from every filled contact field. Phones, emails and IMs
   * each use their own type label, and the group line comes last without a trailing newline.
   */
  public String formatContactAllInfo(Context context, Contacter contact) {
    StringBuilder strBuilder = new StringBuilder();
    
    ///// 姓名 /////
    String name = contact.getDisplayName();
    // The check uses the display name, but the text printed is getName.
    if(!strIsEmpty(name))
      strBuilder.append(context.getString(R.string.contact_fullname)).append(":").append(contact.getName())
      .append("\n");
    
    ///// 昵称 /////
    if(!strIsEmpty(contact.mNickname))
      strBuilder.append(context.getString(R.string.contact_nickname)).append(":").append(contact.mNickname)
      .append("\n");
    
    ///// 电话 /////
    Iterator<TypeMember> phones = contact.getPhoneIterator();
    if(phones != null) {
      while(phones.hasNext()) {
        TypeMember member = phones.next();
        // Phone entries whose typeid is -1 are left out, as are entries with empty content.
        if(member.typeid != -1 && member != null && !strIsEmpty(member.typeContent))
          strBuilder.append(member.typeName).append(":").append(member.typeContent).append("\n");
      }
    }
    
    ///// 邮箱 /////
    Iterator<TypeMember> emails = contact.getEmailIterator();
    if(emails != null) {
      while(emails.hasNext()) {
        TypeMember member = emails.next();
        if(member != null && !strIsEmpty(member.typeContent))
          strBuilder.append(member.typeName).append(":").append(member.typeContent).append("\n");
      }
    }
    
    ///// IM /////
    Iterator<TypeMember> ims = contact.getIMIterator();
    if(ims != null) {
      while(ims.hasNext()) {
        TypeMember member = ims.next();
        if(member != null && !strIsEmpty(member.typeContent))
          strBuilder.append(member.typeName).append(":").append(member.typeContent).append("\n");
      }
    }
    
    ///// 工作城市 /////
    String workcity = contact.getWorkCity();
    if(!strIsEmpty(workcity))
      strBuilder.append(context.getString(R.string.contact_workcity)).append(":").append(workcity).append("\n");
    
    ///// 公司信息 /////
    ContactOrganization member = contact.getOrganization();
    if (member != null) {
      // Organization values equal to their resource placeholder text count as unset and are
      // omitted; the same rule applies to the department and position below.
      if(!strIsEmpty(member.mName) && !context.getString(R.string.contact_company).equals(member.mName))
        strBuilder.append(context.getString(R.string.contact_company_name)).append(":").append(member.mName)
        .append("\n");
      if(!strIsEmpty(member.mDepartment) && !context.getString(R.string.contact_company_depart).equals(member.mDepartment))
        strBuilder.append(context.getString(R.string.contact_company_depart)).append(":").append(member.mDepartment)
        .append("\n");
      if(!strIsEmpty(member.mPosition) && !context.getString(R.string.contact_company_position).equals(member.mPosition)) 
        strBuilder.append(context.getString(R.string.contact_company_position)).append(":").append(member.mPosition)
        .append("\n");
    }
    
    ///// 公司地址 /////
    if(contact.mCompanyAddress != null) {
      // The address is printed with its own type name as the label, and only when its toString
      // text is non-empty.
      String addr = contact.mCompanyAddress.toString();
      if(!strIsEmpty(addr)) 
        strBuilder.append(contact.mCompanyAddress.mTypeName).append(":").append(addr)
        .append("\n");
    }   
    
    ///// 分组 /////
    String groupStr = AppTool.getInstance().getContactGroupsText(contact, "无分组");
    // The helper returns the given fallback when the contact has no group, and in that case the
    // group line is omitted.
    if(!"无分组".equals(groupStr)) strBuilder.append("分组:").append(groupStr);    
    
    return strBuilder.toString();
  }
  
  /**
   * Same output as formatContactAllInfo, except the organization block needs an mId other than -1
   * and no group line is added.
   */
  public String formattingContact(Context context, Contacter contact) {
    StringBuilder strBuilder = new StringBuilder();
    
    ///// 姓名 /////
    String name = contact.getDisplayName();
    if(!strIsEmpty(name))
      strBuilder.append(context.getString(R.string.contact_fullname)).append(":").append(contact.getName())
      .append("\n");
    
    ///// 昵称 /////
    if(!strIsEmpty(contact.mNickname))
      strBuilder.append(context.getString(R.string.contact_nickname)).append(":").append(contact.mNickname)
      .append("\n");
    
    ///// 电话 /////
    Iterator<TypeMember> phones = contact.getPhoneIterator();
    if(phones != null) {
      while(phones.hasNext()) {
        TypeMember member = phones.next();
        if(member.typeid != -1 && member != null && !strIsEmpty(member.typeContent))
          strBuilder.append(member.typeName).append(":").append(member.typeContent).append("\n");
      }
    }
    
    ///// 邮箱 /////
    Iterator<TypeMember> emails = contact.getEmailIterator();
    if(emails != null) {
      while(emails.hasNext()) {
        TypeMember member = emails.next();
        if(member != null && !strIsEmpty(member.typeContent))
          strBuilder.append(member.typeName).append(":").append(member.typeContent).append("\n");
      }
    }
    
    ///// IM /////
    Iterator<TypeMember> ims = contact.getIMIterator();
    if(ims != null) {
      while(ims.hasNext()) {
        TypeMember member = ims.next();
        if(member != null && !strIsEmpty(member.typeContent))
          strBuilder.append(member.typeName).append(":").append(member.typeContent).append("\n");
      }
    }
    
    ///// 工作城市 /////
    String workcity = contact.getWorkCity();
    if(!strIsEmpty(workcity))
      strBuilder.append(context.getString(R.string.contact_workcity)).append(":").append(workcity).append("\n");
    
    ///// 公司信息 /////
    ContactOrganization member = contact.getOrganization();
    // An organization whose mId is -1 is skipped whole, even if its name fields hold text.
    if (member != null && member.mId != -1L) {
      if(!strIsEmpty(member.mName) && !context.getString(R.string.contact_company).equals(member.mName))
        strBuilder.append(context.getString(R.string.contact_company_name)).append(":").append(member.mName)
        .append("\n");
      if(!strIsEmpty(member.mDepartment) && !context.getString(R.string.contact_company_depart).equals(member.mDepartment))
        strBuilder.append(context.getString(R.string.contact_company_depart)).append(":").append(member.mDepartment)
        .append("\n");
      if(!strIsEmpty(member.mPosition) && !context.getString(R.string.contact_company_position).equals(member.mPosition)) 
        strBuilder.append(context.getString(R.string.contact_company_position)).append(":").append(member.mPosition)
        .append("\n");
    }
    
    ///// 公司地址 /////
    if(contact.mCompanyAddress != null) {
      String addr = contact.mCompanyAddress.toString();
      if(!strIsEmpty(addr)) 
        strBuilder.append(contact.mCompanyAddress.mTypeName).append(":").append(addr)
        .append("\n");
    }
    
    return strBuilder.toString();
  }
  
  // 存入待发送短信后分段发送，出错时删除该短信记录
  public void startSendMessage(Context context, String content, String number) {
    // The id stays -1 until the queued record exists, so the catch block deletes only a record
    // this call inserted.
    long id = -1;
    try {
      SmsManager mgr = SmsManager.getDefault();
      // divideMessage splits the text into parts that each fit one SMS, and one sent PendingIntent
      // is built per part.
      ArrayList<String> contents = mgr.divideMessage(content);
      ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
      int len = contents.size();
      
      // The record is inserted before sending so its id can go into the broadcast Intent's data
      // URI.
      Uri uri = SmsHelper.insertToQueuedSMS(context, number, content);
      id = ContentUris.parseId(uri);
      
      Intent intent = new Intent(context, SendMsgReceiver.class);
      // Both the data URI and the data_id extra name the record, so SendMsgReceiver can find the
      // message the broadcast refers to.
      intent.setData(Uri.parse("content://sms/"+id));
      intent.setAction("action_update_sms_type");
      intent.putExtra("data_id", id);

      for(int i=0; i<len; i++) {
        // Request code i gives each part its own PendingIntent, since an equal Intent with the
        // same request code would return the same one. FLAG_ONE_SHOT lets each one fire once.
        PendingIntent pendingintent = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_ONE_SHOT);
        sentIntents.add(pendingintent);
      }
      // No delivery intents are passed, so only sent status reaches SendMsgReceiver.
      mgr.sendMultipartTextMessage(number, null, contents, sentIntents, null);
    } catch (Exception e) { e.printStackTrace();
      if(id != -1) SmsHelper.deleteSms(context, id);
    }
  }
  
  /**
   * Sets the existing record's type to 6 before sending, then sends the stored text to the stored
   * number as a single part, with the sent broadcast going to SendMsgReceiver.
   */
  public void replyMessage(Context context, CallLogInfo item) {

    try {
      SmsManager smsMgr = SmsManager.getDefault();
      SmsHelper.updateSmsType(context, item.id, 6);
      Intent intent = new Intent(context, SendMsgReceiver.class);
      intent.setData(Uri.parse("content://sms/"+item.id));
      intent.setAction("action_update_sms_type");
      intent.putExtra("data_id", item.id);
      // Request code 0 is reused for every reply. Each reply still gets its own PendingIntent
      // because the data URI carrying the record id is part of Intent equality.
      PendingIntent pendingintent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
      // Exceptions are printed and swallowed, so a failed send leaves the record with the type set
      // above.
      smsMgr.sendTextMessage(item.number, null, item.data, pendingintent, null);
      
    } catch (Exception e) { e.printStackTrace(); }
  }


  /**
   * Puts the value into the caller's editor based on a case-insensitive type name, e.g. "integer"
   * with "12" calls putInt(key, 12). Unknown types are ignored, and nothing is committed here, so
   * the caller must commit.
   */
  public void writeToSharedFile(String type, String key, String value, Editor editor) {
    String s = type.toUpperCase();
    
    // Boolean parsing yields false for any text other than "true" in any case. Integer, long and
    // float parsing throws NumberFormatException on bad text, and a null type throws before any
    // branch.
    if("STRING".equals(s)) editor.putString(key, value);
    else if("BOOLEAN".equals(s)) editor.putBoolean(key, Boolean.valueOf(value));
    else if("INTEGER".equals(s))  editor.putInt(key, Integer.valueOf(value));
    else if("LONG".equals(s)) editor.putLong(key, Long.valueOf(value));
    else if("FLOAT".equals(s)) editor.putFloat(key, Float.valueOf(value));
    
  }

  
}
