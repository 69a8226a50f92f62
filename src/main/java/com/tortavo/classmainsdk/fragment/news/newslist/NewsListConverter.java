/*
 * Turns a JSON response into list entities for NewsListAdapter. convert parses the text given
 * through setJsonData and reads its "data" array. It then puts one header entity ahead of one
 * message entity per array element, and getEntity builds each message entity from the element's
 * Msg, Id and CreateTime fields.
 */
package com.tortavo.classmainsdk.fragment.news.newslist;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.recycler.DataConverter;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.utils.DateUtils;

import java.util.ArrayList;

public class NewsListConverter extends DataConverter {

    @Override
    public ArrayList<MultipleItemEntity> convert() {
        JSONObject json = JSON.parseObject(getJsonData());
        JSONArray array = json.getJSONArray("data");
        // Without a "data" array nothing, not even the header, is added. With an empty array the
        // header is still added, so the result holds one row.
        if (array == null) {
            return ENTITES;
        }

        int count = array.size();
        ENTITES.add(getTopEntity());
        for (int i = 0; i < count; i++) {
            JSONObject item = array.getJSONObject(i);
            ENTITES.add(getEntity(item));
        }

        return ENTITES;
    }

    private MultipleItemEntity getEntity(JSONObject jsonObject) {
        final String content = jsonObject.getString("Msg");
        final String id = jsonObject.getString("Id");
        String timeStr = jsonObject.getString("CreateTime");
        // CreateTime passes through a timestamp, turned into a string by concatenation, before
        // stampToHMForSys formats it for display.
        String stamTime = "" + DateUtils.dateToStampL(timeStr);
        String date = DateUtils.stampToHMForSys(stamTime);
        return MultipleItemEntity.builder()
                .setItemType(10002)
                .setField("id", id)
                .setField("content", content)
                .setField("date", date)
                .build();
    }

    private MultipleItemEntity getEntity() {
        return MultipleItemEntity.builder()
                .setItemType(10002)
                .setField("id", "1")
                .setField("content", "系统消息")
                .setField("date", "00:00")
                .build();
    }

    /**
     * The header carries only its item type, and the adapter binds no fields for it.
     */
    private MultipleItemEntity getTopEntity() {
        return MultipleItemEntity.builder()
                .setItemType(10003)
                .build();
    }
}
