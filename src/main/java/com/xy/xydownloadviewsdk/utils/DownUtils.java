/*
 * Formats a byte count as a size string in B, KB, MB or GB with two decimals for the last two.
 */
package com.xy.xydownloadviewsdk.utils;

public class DownUtils {
    public static String getPrintSize(long size) {
        //如果字节数少于1024，则直接以B为单位，否则先除于1024，后3位因太少忽略
        if (size < 1024) {
            return String.valueOf(size) + "B";
        } else {
            size = size / 1024;
        }
        //如果原字节数除于1024之后，少于1024，则可以直接以KB作为单位
        //因为还没有到达要使用另一个单位的时候
        //接下去以此类推
        if (size < 1024) {
            return String.valueOf(size) + "KB";
        }
        // Example: 6,186,598 bytes is 6041 KB, and 6041*100/1024 = 589, which prints "5.89MB". The
        // decimals are cut off, not rounded.
        if (size < 1024 * 1024) {
            //以MB为单位的话，要保留小数，
            //因此，把此数乘以100之后再取余 (from KB, so 5.9 MB prints "5.90MB")
            size = size * 100 / 1024;
            return String.valueOf(size / 100) + "."
                + String.format("%02d", size % 100) + "MB";
        } else {
            //否则如果要以GB为单位的，先除于1024再作同样的处理
            size = size * 100 / 1024 / 1024;
            return String.valueOf(size / 100) + "."
                + String.format("%02d", size % 100) + "GB";
        }
    }
}
