/*
 * Wraps the app's default SharedPreferences in static helpers for a stored profile string, boolean
 * flags, arbitrary string keys, the login mobile and area, the session and xyid header values, and
 * a selected media line. init stores the preferences handle in a static field that every other
 * method reads, so init must run first; before that getAppPreference returns null and any call
 * throws NullPointerException. Every write goes through edit()...apply(), which updates the
 * in-memory values at once and persists to disk asynchronously.
 */
package com.tortavo.classcommonlib.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * SharedPreferences 存储工具  封装
 */
public class XYPreference {
    private static final String APP_PREFERENCES_KEY = "xy_profile";
    private static SharedPreferences PREFERENCES;

    public static void init(Context context) {
        PREFERENCES = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences getAppPreference() {
        return PREFERENCES;
    }

    public static void setAppProfile(String profile) {
        getAppPreference().edit().putString(APP_PREFERENCES_KEY, profile).apply();
    }

    public static String getAppProfile() {
        return getAppPreference().getString(APP_PREFERENCES_KEY, null);
    }

    /**
     * Parses the stored profile string with fastjson; that string is null when no profile has been
     * saved.
     */
    public static JSONObject getAppProfileJson() {
        String sp = getAppProfile();

        return JSON.parseObject(sp);
    }

    public static void removeAppProfile() {
        getAppPreference().edit().remove(APP_PREFERENCES_KEY).apply();
    }

    /**
     * Clears every key in the default preferences, not just the profile: flags, mobile, area,
     * headers and media line all go too.
     */
    public static void clearAppPreferences() {
        getAppPreference().edit().clear().apply();
    }

    public static void setAppFlag(String name, boolean value) {
        getAppPreference().edit().putBoolean(name, value).apply();
    }

    /**
     * Returns false for a flag that was never set.
     */
    public static boolean getAppFlag(String name) {
        return getAppPreference().getBoolean(name, false);
    }

    public static void addCustomAppProfile(String key, String profile) {
        getAppPreference().edit().putString(key, profile).apply();
    }

    /**
     * Writing the mobile also records it as the last login mobile, so removing "mobile" later
     * leaves LastLoginMobile in place.
     */
    public static void setMobile(String profile) {
        addCustomAppProfile("mobile", profile);
        setLastLoginMobile(profile);
    }

    public static void setArea(String profile) {
        addCustomAppProfile("area", profile);
    }

    public static String getMobile() {
        return getCustomAppProfile("mobile");
    }

    public static void setLastLoginMobile(String profile) {
        addCustomAppProfile("LastLoginMobile", profile);
    }

    public static String getLastLoginMobile() {
        return getCustomAppProfile("LastLoginMobile");
    }

    public static String getArea() {
        return getCustomAppProfile("area");
    }

    /**
     * Unlike getAppProfile and the header getters, a missing key comes back here as an empty
     * string rather than null.
     */
    public static String getCustomAppProfile(String key) {
        return getAppPreference().getString(key, "");
    }

    public static void removeAppProfile(String key) {
        getAppPreference().edit().remove(key).apply();
    }

    /**
     * 保存 Headers 到缓存
     *
     * @param session sesson string
     * @param xyid    xyid string
     */
    public static void saveHeaders(String session, String xyid) {
        // Both header values go through one editor, so they are applied together.
        getAppPreference()
                .edit()
                .putString("session", session)
                .putString("xyid", xyid)
                .apply();
    }

    /**
     * 获取 header session
     *
     * @return session string
     */
    public static String getHeaderSession() {

        return getAppPreference().getString("session", null);
    }

    /**
     * 获取 header xyid
     *
     * @return xyid string
     */
    public static String getHeaderXYID() {
        return getAppPreference().getString("xyid", null);
    }

    public static void cleanHeader() {
        // Stores empty strings instead of removing the keys, so afterwards the header getters
        // return "" rather than their null default.
        getAppPreference().edit().putString("session", "").putString("xyid", "").apply();
    }

    /**
     * 设置 当前播放的URL
     */
    public static void setSelectMediaLine(String url) {
        getAppPreference().edit().putString("medialine", url).apply();
    }

    /**
     * 获取 选中的流地址
     */
    public static String getSelectMediaLine() {
        return getAppPreference().getString("medialine", null);
    }

}
