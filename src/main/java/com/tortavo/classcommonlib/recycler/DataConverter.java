package com.tortavo.classcommonlib.recycler;

import java.util.ArrayList;

/**
 * Turns a server reply into list rows.
 */
public abstract class DataConverter {

    /** The rows made so far; each convert appends to them. */
    protected final ArrayList<MultipleItemEntity> ENTITES = new ArrayList<>();

    private String jsonData;

    public abstract ArrayList<MultipleItemEntity> convert();

    public DataConverter setJsonData(String json) {
        this.jsonData = json;
        return this;
    }

    protected String getJsonData() {
        return jsonData;
    }
}
