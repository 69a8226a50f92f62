/*
 * Reports the app as backgrounded unless its process, found by package name, has foreground
 * importance.
 */
package com.tortavo.classcommonlib.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class OSUtils {

    /** True when none of this app's processes is in the foreground. */
    public static boolean isAppInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process named exactly as the package counts; the first match decides.
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // With no list or no matching process the app counts as backgrounded.
        return true;
    }
}
