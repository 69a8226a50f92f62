package com.tortavo.classcommonlib.barragemodule.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * For received messages: emoji texts ("[微笑]") to their picture tokens ("[weixiao.png]").
 */
public class BarrageUtils {

    /** From an emoji set (Constant.EmojJSon1): text to picture token. */
    public static HashMap<String, String> SaveEmojEng(String json) {
        HashMap<String, String> map = new HashMap<>();
        JSONObject emoj = JSON.parseObject(json);
        for (String text : emoj.keySet()) {
            map.put(text, "[" + emoj.getString(text) + "]");
        }
        return map;
    }

    public static String replaceToEmoj(HashMap<String, String> map, String text) {
        if (text == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            text = text.replace(entry.getKey(), entry.getValue());
        }
        return text;
    }
}
