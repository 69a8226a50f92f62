package com.tortavo.classcommonlib.chatmodule.emoj;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * For sent messages: picture tokens of the input box ("[weixiao.png]") to emoji texts ("[微笑]").
 */
public class EmojUtils {

    /** From an emoji set (Constant.EmojJSon1): picture token to text. */
    public static HashMap<String, String> SaveEmojStr(String json) {
        HashMap<String, String> map = new HashMap<>();
        JSONObject emoj = JSON.parseObject(json);
        for (String text : emoj.keySet()) {
            map.put("[" + emoj.getString(text) + "]", text);
        }
        return map;
    }

    public static String replaceToStr(HashMap<String, String> map, String text) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            text = text.replace(entry.getKey(), entry.getValue());
        }
        return text;
    }
}
