/*
 * Converts a list of strings to a JSON array string and back, so a string list can be stored as
 * text and restored in the same order.
 */
package com.xy.xydownloadviewsdk.down;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.LinkedList;
import java.util.List;

public class DownConvertUtil {

    public static String listToJson(List<String> list){
        JSONArray jsonArray=new JSONArray();
        for (String str:list) {
            jsonArray.add(str);
        }
        return jsonArray.toString();
    }

    /**
     * The result is a new LinkedList filled in the array's element order.
     */
    public static List<String> jsonToList(String jsonStr){
        JSONArray jsonArray=JSON.parseArray(jsonStr);
        List<String> list=new LinkedList<>();
        for (Object obj:jsonArray) {
            // Each element is cast to String, so a numeric or object element in the JSON array
            // throws ClassCastException.
            list.add((String) obj);
        }
        return list;
    }
}
