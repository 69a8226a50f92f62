/*
 * Only null and zero-length strings count; whitespace does not.
 */
package com.tortavo.classcommonlib.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }
}
