/*
 * Turns the group-list JSON into list rows: one fixed system-message entry first, then one 10003
 * row for each element of the data array. Fields are copied as strings, except type, which is kept
 * as an Integer.
 */
package com.tortavo.classmainsdk.fragment.news.newsclass;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.recycler.DataConverter;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;

import java.util.ArrayList;

public class NewsClassConverter extends DataConverter {


    @Override
    public ArrayList<MultipleItemEntity> convert() {
        JSONObject responseObj = JSON.parseObject(getJsonData());
        JSONArray jsonArray = responseObj.getJSONArray("data");
        // A reply without data still yields the system entry alone.
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        final int size = jsonArray.size();
        // The system entry is appended ahead of the server rows, so it is listed before them.
        ENTITES.add(getDefaultEntity());
        for (int i = 0; i < size; i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            ENTITES.add(getEntity(object));

        }
        return ENTITES;
    }


    /**
     * fastjson's getters return null for missing keys, so a row may carry null fields.
     */
    private MultipleItemEntity getEntity(JSONObject jsonObject) {
        String content = jsonObject.getString("content");
        String id = jsonObject.getString("id");
        String name = jsonObject.getString("name");
        String logo = jsonObject.getString("logo");
        Integer type = jsonObject.getInteger("type");
        String p = jsonObject.getString("p");
        return MultipleItemEntity.builder()
                .setItemType(10003)
                .setField("id", id)
                .setField("content", content)
                .setField("name", name)
                .setField("logo", logo)
                .setField("type", type)
                .setField("p", p)
                .build();
    }

    /**
     * The adapter checks for id "1" to give this row the system avatar.
     */
    private MultipleItemEntity getDefaultEntity(){
        return MultipleItemEntity.builder()
                .setItemType(10003)
                .setField("id", "1")
                .setField("content", "系统消息")
                .setField("name", "系统消息")
                .setField("logo", "")
                .setField("type", 1)
                .setField("p", "")
                .build();
    }
}
