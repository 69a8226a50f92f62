/*
 * Turns the JSON held by the DataConverter base, read through getJsonData, into list rows. It
 * makes one row per element of the data array, in the same order, each built with
 * MultipleItemEntity's builder.
 */
package com.tortavo.classmainsdk.activity.country;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.recycler.DataConverter;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;

import java.util.ArrayList;

/**
 * The country list ({"data":[{"name":..,"code":"852"}, ...]}) as rows of type 10016 with the
 * fields name and code (the dialling code, digits only).
 */
public class CountryAreaConverter extends DataConverter {

    private static final int ITEM_COUNTRY = 10016;

    @Override
    public ArrayList<MultipleItemEntity> convert() {
        ArrayList<MultipleItemEntity> entities = new ArrayList<>();
        // The top-level object must hold a data array. Name and code are copied as strings
        // unchanged, so an element missing either key gets a null field.
        JSONArray countries = JSON.parseObject(getJsonData()).getJSONArray("data");
        for (int i = 0; i < countries.size(); i++) {
            JSONObject country = countries.getJSONObject(i);
            entities.add(MultipleItemEntity.builder()
                    .setField("name", country.getString("name"))
                    .setField("code", country.getString("code"))
                    .setItemType(ITEM_COUNTRY)
                    .build());
        }
        return entities;
    }
}
