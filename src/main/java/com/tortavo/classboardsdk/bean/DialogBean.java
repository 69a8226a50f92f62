package com.tortavo.classboardsdk.bean;

/**
 * One window of the board: its document id and its view.
 */
public class DialogBean {
    private final String tag;
    private final Object object;

    public DialogBean(String tag, Object object) {
        this.tag = tag;
        this.object = object;
    }

    public String getTag() {
        return tag;
    }

    public Object getObject() {
        return object;
    }
}
