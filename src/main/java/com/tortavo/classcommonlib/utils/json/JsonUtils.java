/*
 * Builds a JSON string from a map, keeping Integer values numeric and storing every other value as
 * its toString() text.
 */
package com.tortavo.classcommonlib.utils.json;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class JsonUtils {

    public static String converterToJson(Map<String, Object> params) {
        JSONObject object = new JSONObject();
        for (String key : params.keySet()) {
            // A Long 5 is not an Integer, so it is written as the string "5".
            if (params.get(key) instanceof Integer) {
                object.put(key, params.get(key));
            }
            else {
                object.put(key, params.get(key).toString());
            }
        }
        return object.toJSONString();
    }

}
