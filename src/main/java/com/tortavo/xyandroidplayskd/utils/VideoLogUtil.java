/*
 * Sends debug and info messages to the Android log under one fixed tag, so all the player's lines
 * filter together.
 */
package com.tortavo.xyandroidplayskd.utils;

import android.util.Log;

/**
 * The player's log, under one tag.
 */
public class VideoLogUtil {

    private static final String TAG = "VideoPlayer";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
