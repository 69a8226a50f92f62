package com.tortavo.classcommonlib.utils;

/**
 * State kept for the app's run.
 */
public class CacheData {
    /** Set when the user signs out, cleared when a session starts. */
    public static boolean isLogout = false;
}
