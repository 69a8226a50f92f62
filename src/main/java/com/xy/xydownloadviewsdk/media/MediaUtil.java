/*
 * Opens media playback by passing the caller's activity, title and url unchanged to
 * PlayBackActivity.playLocal.
 */
package com.xy.xydownloadviewsdk.media;

import android.app.Activity;

import com.tortavo.xyandroidplayskd.activity.PlayBackActivity;

public class MediaUtil {

    /**
     * 进入视频和音频播放界面
     * @param activity
     * @param title
     * @param url
     */
    public static void enterMediaPlay(Activity activity, String title, String url){
        PlayBackActivity.playLocal(activity, title, url);
    }
}
