/*
 * Static navigation helpers that open the app's activities. Every method with a needFinish flag
 * finishes the calling activity only when the flag is false. navToLogin, navToMain and navLogin
 * first call MyApplication.destoryAllActivity through destoryAllRoute, and the two login routes
 * also clear UserInfoManager. Where a method casts its Context to Activity, the context must be an
 * Activity or the cast throws ClassCastException.
 */
package com.tortavo.classmainsdk.router;

import android.app.Activity;
import android.content.Context;

import com.tortavo.classcommonlib.utils.CacheData;
import com.tortavo.classmainsdk.MyApplication;
import com.tortavo.classmainsdk.StuTabMainActivity;
import com.tortavo.classmainsdk.TeaTabMainActivity;
import com.tortavo.classmainsdk.activity.code.CodeActivity;
import com.tortavo.classmainsdk.activity.getpass.GetPassActivity;
import com.tortavo.classmainsdk.activity.getpass.NewPassActivity;
import com.tortavo.classmainsdk.activity.getpass.SetPassActivity;
import com.tortavo.classmainsdk.activity.login.LoginActivity;
import com.tortavo.classmainsdk.activity.register.RegisterActivity;
import com.tortavo.classmainsdk.data.UserInfoManager;
import com.tortavo.classmainsdk.fragment.course.detial.CourseDetailActivity;
import com.tortavo.classmainsdk.fragment.course.temproom.RoomTempActivity;
import com.tortavo.classmainsdk.utils.SystemUtils;
import com.xy.xydownloadviewsdk.XYDownLoadMainActivity;

public class RouterUtils {

    public static void destoryAllRoute(Activity activity) {
        // The application object must be a MyApplication for this cast to succeed.
        MyApplication application = (MyApplication) activity.getApplication();
        application.destoryAllActivity(activity);
    }

    public static void navToLogin(Context context) {
        // The cast comes first, so a non-Activity context fails before any navigation happens.
        Activity activity = (Activity) context;
        destoryAllRoute(activity);
        UserInfoManager.getInstance().clean();
        LoginActivity.show(context);
        // Unlike navLogin, here the caller's class decides finishing: a LoginActivity caller is
        // kept, and any other caller is finished.
        if (!(context instanceof LoginActivity)) activity.finish();
    }

    public static void navToMain(Context context, boolean needFinish) {
        Activity activity = (Activity) context;
        destoryAllRoute(activity);
        CacheData.isLogout = false;
        // A clientType of 1 opens the teacher tab screen, and any other value opens the student
        // one.
        if(SystemUtils.clientType ==1){
            TeaTabMainActivity.show(context);
        }else {
            StuTabMainActivity.show(context);
        }
        if (!needFinish) activity.finish();
    }


    public static void navToReg(Context context, boolean needFinish) {
        RegisterActivity.show(context);
        // The cast happens only on this branch, so with needFinish true any Context works here.
        if (!needFinish) {
            Activity activity = (Activity) context;
            activity.finish();
        }
    }

    public static void navLogin(Context context, boolean needFinish) {
        Activity activity = (Activity) context;
        destoryAllRoute(activity);
        UserInfoManager.getInstance().clean();
        LoginActivity.show(context);
        if (!needFinish) activity.finish();
    }

    public static void navToCode(Context context, int type, String label, String value, boolean needFinish) {
        CodeActivity.show(context, type, label, value);
        if (!needFinish) {
            Activity activity = (Activity) context;
            activity.finish();
        }

    }

    public static void navToGetPass(Context context, boolean needFinish) {
        GetPassActivity.show(context);
        if (!needFinish) {
            Activity activity = (Activity) context;
            activity.finish();
        }
    }

    /**
     * The parameter order differs from navToNewPass: phone, code, region here, against region,
     * phone, code there. Each method forwards its values in the order its target's show method
     * takes.
     */
    public static void navToSetPass(Context context, String phone, String code, String region, boolean needFinish) {
        SetPassActivity.show(context,phone,code,region);
        if (!needFinish) {
            Activity activity = (Activity) context;
            activity.finish();
        }
    }

    public static void navToNewPass(Context context,String region,String phone,String code,boolean needFinish){
        NewPassActivity.show(context,region,phone,code);
        if (!needFinish) {
            Activity activity = (Activity) context;
            activity.finish();
        }
    }

    /**
     * Opens the download screen and never finishes the caller, so any Context works.
     */
    public static void navToDownLoad(Context context){
        XYDownLoadMainActivity.show(context);
    }

    public static void navToRoomTempActivity(Context context){
        RoomTempActivity.show(context);
    }

    /**
     * Passes every argument unchanged to CourseDetailActivity.show.
     */
    public static void navToCourseDetailActivity(Context context, String courseId,String className,String role,
            int userId, int classId,String sex){
        CourseDetailActivity.show(context,courseId,className,role,userId,classId,sex);
    }


}
