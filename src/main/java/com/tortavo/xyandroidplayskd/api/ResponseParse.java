/*
 * Static helpers that each parse a raw JSON reply string from the start and return one field from
 * it: the top-level "code" or "msg", the "data" member as text, object or array, or a key inside
 * "data". Nothing is cached between calls, so every call parses the whole text again.
 */
package com.tortavo.xyandroidplayskd.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ResponseParse {

	/**
	 * 返回状态码
	 * @param data 数据源
	 */
	public static int getCode(String data){
		JSONObject obj = JSON.parseObject(data);

		// getInteger yields an Integer that is unboxed to int here, so a reply without "code"
		// throws a NullPointerException instead of returning a value.
		return obj.getInteger("code");
	}

	/**
	 * 返回状态码是否为成功
	 * @param data 数据源
	 * @return true为成功；false为失败
	 */
	public static boolean checkOK(String data){
		JSONObject obj = JSON.parseObject(data);

		// Code 0 counts as success; any other value returns false.
		return obj.getInteger("code")==0 ? true : false;
	}

	/**
	 * 返回消息
	 * @param data 数据源
	 * @return 返回消息
	 */
	public static String getMsg(String data){
		JSONObject obj = JSON.parseObject(data);

		return obj.getString("msg");
	}

	public static String getData(String data){
		JSONObject obj = JSON.parseObject(data);

		return obj.getString("data");
	}

	public static JSONObject getDataObj(String data){
		JSONObject obj = JSON.parseObject(data);

		return obj.getJSONObject("data");
	}

	/**
	 * The value of one field of "data", as text.
	 */
	public static String getDataValue(String data, String key){
		// Calls getDataObj, so the text is parsed once per call, and a reply without a "data"
		// object fails here.
		return getDataObj(data).getString(key);
	}

	/**
	 * The key is looked up at the top level of the reply, next to "data", not inside it.
	 */
	public static JSONArray getDataArray(String data, String key){
		JSONObject obj = JSON.parseObject(data);

		return obj.getJSONArray(key);
	}

	public static JSONArray getDatas(String data){
		JSONObject obj = JSON.parseObject(data);

		return obj.getJSONArray("data");
	}
	
	public static String getSession(String data) {
		JSONObject obj = JSON.parseObject(data);
		JSONObject object = obj.getJSONObject("data");
		// An absent key gives null; a present key with a null value also gives null from
		// getString.
		if (object.containsKey("session")) {
			String session = object.getString("session");
			return session;
		}
		return null;
	}

	/**
	 * Follows the same pattern as getSession, reading "_xy_id" inside "data".
	 */
	public static String getXYId(String data) {
		JSONObject obj = JSON.parseObject(data);
		JSONObject object = obj.getJSONObject("data");
		if (object.containsKey("_xy_id")) {
			String xy_id = object.getString("_xy_id");
			return xy_id;
		}
		return null;
	}

	/**
	 * Follows the same pattern again, reading "_xy_user" inside "data".
	 */
	public static String getXYUser(String data) {
		JSONObject obj = JSON.parseObject(data);
		JSONObject object = obj.getJSONObject("data");
		if (object.containsKey("_xy_user")) {
			String xy_user = object.getString("_xy_user");
			return xy_user;
		}
		return null;
	}
}
