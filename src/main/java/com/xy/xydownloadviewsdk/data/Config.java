/*
 * Holds one static, mutable file path setting that any class can read or replace.
 */
package com.xy.xydownloadviewsdk.data;

public class Config {
    public static String filePath="";
}
