package com.tortavo.xyandroidplayskd;

import android.content.Context;

import com.tortavo.xyandroidplayskd.activity.PlayBackActivity;

/**
 * Entry points of class playback for the app.
 */
public class QXCPlayBackSDKHelper {

    /**
     * Plays a recorded class online; token is the class token from enter-room.
     */
    public static void enterPlayBackClass(Context context, String token, String name) {
        PlayBackActivity.playOnLine(context, token, name);
    }

    /**
     * Plays a downloaded class from path + classId + "/".
     */
    public static void enterCachePlayBackClass(Context context, String classId, String path) {
        PlayBackActivity.playLocal(context, classId, path);
    }
}
