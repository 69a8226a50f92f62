/*
 * Converts dp and sp to pixels with the display's scale factors, rounding to the nearest pixel,
 * and reads screen and navigation bar heights.
 */
package com.tortavo.classcommonlib.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds: 10 dp at density 2.75 is 27.5, giving 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The height of the navigation bar: the real screen height less the usable one. */
    public static int getVirtualBarHeigh(Context context) {
        // Real metrics need an Activity's window manager; other contexts get 0.
        if (!(context instanceof Activity)) {
            return 0;
        }
        DisplayMetrics real = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(real);
        // e.g. real 2340 less usable 2200 gives 140.
        return real.heightPixels - getScreenHeight(context);
    }
}
