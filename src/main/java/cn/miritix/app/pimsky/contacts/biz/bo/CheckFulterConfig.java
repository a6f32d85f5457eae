/*
 * Persists two sets of settings in the private "config" SharedPreferences: login fields (user
 * name, password and two checkbox states), and three boolean flags plus an int. Each writer
 * commits its keys at once. Each reader fills a static array and returns that same array, so it is
 * refilled on every call and a caller holding an earlier result sees it change.
 */
package cn.miritix.app.pimsky.contacts.biz.bo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录信息存储
 */
public class CheckFulterConfig {

    public static final String APP_CONFIG = "config";
    
    private static String[] remember = new String[4];
    
    public static void rememberMe(Context ctext, String uid, String pwd, Boolean checkcb, Boolean autologncb) {
        SharedPreferences settings = ctext.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("username", uid);
        editor.putString("userpwd", pwd);
        editor.putBoolean("checkcb", checkcb);
        editor.putBoolean("autologncb", autologncb);
        editor.commit();
    }

    public static String[] checkIfRemember(Context ctext) {
        SharedPreferences settings = ctext.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
        // Slots 0 and 3 hold "true" or "false"; the two string slots are null when nothing has
        // been saved.
        remember[0] = String.valueOf(settings.getBoolean("checkcb", false));
        remember[1] = settings.getString("username", null);
        remember[2] = settings.getString("userpwd", null);
        remember[3] = String.valueOf(settings.getBoolean("autologncb", false));
        return remember;
    }
    
    private static String[] remembercheck = new String[5];
    
    public static void rememberCheck(Context cnt, Boolean rememberMe, Boolean rememberFriend, Boolean rememberStranger, int rememberDate) {
        SharedPreferences settings = cnt.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("me", rememberMe);
        editor.putBoolean("friend", rememberFriend);
        editor.putBoolean("stranger", rememberStranger);
        editor.putInt("date", rememberDate);
        editor.commit();
    }
    
    public static String[] IfRemember(Context ctext, int rememberDate) {
        SharedPreferences settings = ctext.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
        // The three flags default to true. Slot 1 holds stranger and slot 2 holds friend, which is
        // not the order of the rememberCheck arguments, and slot 3 falls back to the rememberDate
        // argument when no value is stored.
        remembercheck[0] = String.valueOf(settings.getBoolean("me", true));
        remembercheck[1] = String.valueOf(settings.getBoolean("stranger", true));
        remembercheck[2] = String.valueOf(settings.getBoolean("friend", true));
        remembercheck[3] = String.valueOf(settings.getInt("date", rememberDate));
        return remembercheck;
    }
}
