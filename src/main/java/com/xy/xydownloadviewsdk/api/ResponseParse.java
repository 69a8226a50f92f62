/*
 * Static helpers that parse a JSON response string and read one field, either from the top-level
 * object or from its "data" object. Each call parses the whole string again.
 */
package com.xy.xydownloadviewsdk.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ResponseParse {

    /**
     * getInteger returns an Integer, so a missing "code" key makes the unboxing to int throw
     * NullPointerException.
     */
    public static int getCode(String json){
        return JSON.parseObject(json).getInteger("code");
    }

    public static boolean checkOK(String json){
        // This helper treats code 0 as OK.
        return  JSON.parseObject(json).getInteger("code")==0;
    }

    public static String getMsg(String json){
        return JSON.parseObject(json).getString("msg");
    }

    public static String getData(String json){
        return JSON.parseObject(json).getString("data");
    }

    public static JSONObject getDataObj(String json){
        return JSON.parseObject(json).getJSONObject("data");
    }

    public static JSONArray getDataArray(String json,String key){
        return JSON.parseObject(json).getJSONArray(key);
    }

    public static JSONArray getDatas(String json){
        return JSON.parseObject(json).getJSONArray("data");
    }

    public static String getSession(String json){
        JSONObject dataObj=JSON.parseObject(json).getJSONObject("data");
        // Returns null when "session" is absent. If there is no "data" object at all, the
        // containsKey call throws NullPointerException.
        if(dataObj.containsKey("session"))    return dataObj.getString("session");
        return null;
    }

    public static String getXYId(String json){
        JSONObject dataObj=JSON.parseObject(json).getJSONObject("data");
        if(dataObj.containsKey("_xy_id"))    return dataObj.getString("_xy_id");
        return null;
    }

    public static String getXYUser(String json){
        JSONObject dataObj=JSON.parseObject(json).getJSONObject("data");
        if(dataObj.containsKey("_xy_user"))    return dataObj.getString("_xy_user");
        return null;
    }
}
