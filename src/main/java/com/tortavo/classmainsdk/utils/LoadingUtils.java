/*
 * Shares one static LoadingDialog: show creates it on first use, closes any current display and
 * shows it again, and close dismisses it if it exists.
 */
package com.tortavo.classmainsdk.utils;

import android.app.Activity;
import android.content.Context;

import com.tortavo.classcommonlib.ui.loader.LoadingDialog;

public class LoadingUtils {
    public static LoadingDialog loaderUtils = null;
    public static void show(Context context) {
        if(loaderUtils==null){
            loaderUtils = new LoadingDialog();
        }
        // Closing first keeps repeated show calls from stacking dialogs.
        loaderUtils.closeLoading();
        loaderUtils.showLoading((Activity)context);
    }

    public static void show(Context context,String msg){
        if(loaderUtils==null){
            loaderUtils = new LoadingDialog();
        }
        loaderUtils.closeLoading();
        loaderUtils.showLoading((Activity)context,msg);
    }
    public static void close(){
        if(loaderUtils!=null){
            loaderUtils.closeLoading();
        }
    }
}
