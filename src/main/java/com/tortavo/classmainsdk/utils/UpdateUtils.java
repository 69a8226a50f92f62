/*
 * Checks for an app update: it picks stu_update.json or tea_update.json under
 * Api.VERSION_CONFIG_URL, plus a title, by role, and hands both to AppUpdater.
 */
package com.tortavo.classmainsdk.utils;

import android.content.Context;

import com.tortavo.classcommonlib.api.Api;
import com.xy.updaterapplib.AppUpdater;

/**
 * 版本更新
 */

public class UpdateUtils {
    public static void checkVersion(Context context){
        String url = Api.VERSION_CONFIG_URL;
        String title;
        if(SystemUtils.isStudent()){
            url = url+"stu_update.json";
            title = "千学云";
        }else {
            url = url+"tea_update.json";
            title = "千学教师版";
        }

        AppUpdater.getInstance().startUpdate(context,url,title);
    }
}
