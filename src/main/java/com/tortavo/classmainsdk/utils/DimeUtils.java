package com.tortavo.classmainsdk.utils;

import android.content.Context;

/**
 * Converts dp to pixels for the screen's density.
 */
public class DimeUtils {

    public static float dipToPx(Context context, int dip) {
        return dip * context.getResources().getDisplayMetrics().density;
    }
}
