/*
 * Opens the downloaded-classes screen or the download test screen through each activity's static
 * show method.
 */
package com.xy.xydownloadviewsdk.utils;

import android.content.Context;

import com.xy.xydownloadviewsdk.activity.DownLoadTestActivity;
import com.xy.xydownloadviewsdk.activity.downloaded.DownLoadedClassActivity;

public class RouterUtils {

    /**
     * 跳转到下载完成的界面
     *
     * @param context
     * @param courseId
     * @param courseName
     */
    public static void navToDownloadedActivity(Context context, String courseId, String courseName) {
        // The course id and name are passed through unchanged.
        DownLoadedClassActivity.show(context, courseId, courseName);
    }


    /**
     * 跳转到下载测试界面
     * @param context
     */
    public static void navToDownloadedTestActivity(Context context){
        DownLoadTestActivity.show(context);
    }

}
