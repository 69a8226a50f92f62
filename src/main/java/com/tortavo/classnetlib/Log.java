package com.tortavo.classnetlib;

/**
 * The network library's log: one tag for every line it writes.
 */
public class Log {

    private static final String TAG = "classnetlib";

    public static void log(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }
}
