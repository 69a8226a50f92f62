/*
 * Sets the status bar's colour and the tone of its icons on the given activity's window. On system
 * versions older than the one that brings each feature, the call changes nothing.
 */
package com.tortavo.classcommonlib.utils.statusbar;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

public class StatusBarUtil {

    /** colorId: a colour resource. */
    public static void setStatusBarColor(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The window must draw the system bar backgrounds itself for setStatusBarColor to take
            // effect.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorId));
        }
    }

    /** fontIconDark: dark status bar icons and text, for a light bar. */
    public static void setImmersiveStatusBar(Activity activity, boolean fontIconDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit is set or cleared. The other visibility flags, read
            // from the decor view just before, are kept as they were.
            flags = fontIconDark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }
}
