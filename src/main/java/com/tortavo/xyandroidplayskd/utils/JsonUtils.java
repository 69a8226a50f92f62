package com.tortavo.xyandroidplayskd.utils;

import com.tortavo.xyandroidplayskd.bean.VideoBean;

import java.util.ArrayList;

/**
 * Turns a recording's media list into the items of the timeline.
 */
public class JsonUtils {

    /** Items that play from their cdn_url. */
    public static ArrayList<VideoBean> jsonToList(String json) {
        return VideoBeanUtils.conversionToVideoBean(VideoBeanUtils.analyzeJsonArray(json));
    }

    /** Items that play from the downloaded file names saved under "<classId>-mediamap". */
    public static ArrayList<VideoBean> jsonToListForLocal(String classId, String json) {
        return VideoBeanUtils.conversionToVideoBean(VideoBeanUtils.analyzeJsonArray(classId, json));
    }
}
