package com.apkfuns.logutils;

import android.util.Log;

import com.alibaba.fastjson.JSON;

/**
 * Stand-in for LogUtils (com.apkfuns.logutils, not served by any registry): the called members.
 * An object is logged as its JSON text (fastjson), so lists and beans show their fields.
 */
public class LogUtils {

    private final String tag;

    private LogUtils(String tag) {
        this.tag = tag;
    }

    public static LogUtils tag(String tag) {
        return new LogUtils(tag);
    }

    public void i(Object object) {
        Log.i(tag, object instanceof String ? (String) object : JSON.toJSONString(object));
    }
}
