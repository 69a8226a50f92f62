/*
 * Zero-pads values up to 9 (5 gives "05") and tests a string for null or empty.
 */
package com.tortavo.classmainsdk.utils;

public class StringUtils {
    public static String formt2Char(int src){
        if(src<=9){
            return "0"+src;
        }else {
            return src+"";
        }
    }
    public static boolean isEmpty(String str){
        return str==null || "".equals(str);
    }
}
