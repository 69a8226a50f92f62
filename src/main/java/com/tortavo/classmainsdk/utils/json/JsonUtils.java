/*
 * A single shared instance converts in both directions. parsePhoneJson builds one row per array
 * element, in order. pasePhoneEntityList writes back only each row's phone and name fields, so the
 * delicon value and the item type are not saved.
 */
package com.tortavo.classmainsdk.utils.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the phone lists of the share screen as JSON: [{"phone":..,"name":..}, ...], and reads
 * them back as list rows (type 5000, fields phone, name and delicon).
 */
public class JsonUtils {

    private static final int ITEM_PHONE = 5000;
    private static final JsonUtils INSTANCE = new JsonUtils();

    public static JsonUtils getInstance() {
        return INSTANCE;
    }

    public List<MultipleItemEntity> parsePhoneJson(String json) {
        List<MultipleItemEntity> list = new ArrayList<>();
        JSONArray array = JSON.parseArray(json);
        for (int i = 0; i < array.size(); i++) {
            JSONObject item = array.getJSONObject(i);
            list.add(MultipleItemEntity.builder()
                    .setField("phone", item.getString("phone"))
                    .setField("name", item.getString("name"))
                    .setField("delicon", false)
                    .setItemType(ITEM_PHONE)
                    .build());
        }
        return list;
    }

    public String pasePhoneEntityList(List<MultipleItemEntity> list) {
        JSONArray array = new JSONArray();
        for (MultipleItemEntity entity : list) {
            // JSONObject(true) keeps insertion order, so each item is written with phone first and
            // then name.
            JSONObject item = new JSONObject(true);
            item.put("phone", entity.getField("phone"));
            item.put("name", entity.getField("name"));
            array.add(item);
        }
        return array.toJSONString();
    }
}
