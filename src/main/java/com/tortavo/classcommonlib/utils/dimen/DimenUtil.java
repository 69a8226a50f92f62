/*
 * Converts dp to pixels by handing the call on to DensityUtil.dp2px.
 */
package com.tortavo.classcommonlib.utils.dimen;

import android.content.Context;

import com.tortavo.classcommonlib.utils.DensityUtil;

public class DimenUtil {

    public static int dip2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }
}
