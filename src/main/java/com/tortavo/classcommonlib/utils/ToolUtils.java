package com.tortavo.classcommonlib.utils;

import java.util.Locale;

public class ToolUtils {

    /** Audio or video (mp3, mp4), by the file name's extension. */
    public static boolean isMedia(String name) {
        if (name == null) {
            return false;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return "mp3".equals(ext) || "mp4".equals(ext);
    }

    /** A document page's id: its number, 1-based, in four digits ("0001"), as in page file names. */
    public static String getPageId(int page) {
        return String.format(Locale.ROOT, "%04d", page);
    }
}
