package com.tortavo.classboardsdk.format;

import com.alibaba.fastjson.JSON;
import com.tortavo.classcommonlib.utils.ToolUtils;

public class JsonUtils {
    /**
     * The "type" of a shape message; -1 when the text is not such JSON.
     */
    public static int getShapeTypeBy(String json) {
        try {
            Integer type = JSON.parseObject(json).getInteger("type");
            return type == null ? -1 : type;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The 4-digit id of a 1-based page number.
     */
    public static String numToPageId(int num) {
        return ToolUtils.getPageId(num);
    }
}
