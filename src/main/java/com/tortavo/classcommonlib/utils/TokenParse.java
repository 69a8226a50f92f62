/*
 * Each getter splits the token on | and returns the part at a fixed index, or null when the token
 * is blank or too short.
 */
package com.tortavo.classcommonlib.utils;

/**
 * Reads the fields of a class token: key|groupId|time|userId|liveType|liveId. The live id names
 * the media channel too.
 */
public class TokenParse {

    private static final int GROUP_ID = 1;
    private static final int USER_ID = 3;
    private static final int LIVE_TYPE = 4;
    private static final int LIVE_ID = 5;

    public static String getValueByToken(String token, int index) {
        // Whitespace-only tokens count as blank.
        if (token == null || token.trim().equals("")) return null;
        // split drops trailing empty parts: a|b|c|d|| has four, so index 4 gives null.
        String[] keys = token.split("\\|");
        if (keys.length <= index) return null;
        return keys[index];
    }

    public static String getUserId(String token) {
        return getValueByToken(token, USER_ID);
    }

    public static String getGroupId(String token) {
        return getValueByToken(token, GROUP_ID);
    }

    public static String getLiveId(String token) {
        return getValueByToken(token, LIVE_ID);
    }

    /**
     * Same part as getLiveId.
     */
    public static String getChannel(String token) {
        return getValueByToken(token, LIVE_ID);
    }

    /**
     * -1 when the token has no live type.
     */
    public static int getLiveType(String token) {
        try {
            // A missing or non-numeric part makes parseInt throw, giving -1.
            return Integer.parseInt(getValueByToken(token, LIVE_TYPE));
        } catch (Exception e) {
            return -1;
        }
    }
}
