/*
 * Writes debug and error messages under the single tag "KLog"; a null message is logged as the
 * text "null".
 */
package com.tortavo.classcommonlib.log;

import android.util.Log;

public class KLog {

    private static final String TAG = "KLog";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
