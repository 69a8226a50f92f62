/*
 * Event wrapping one message string, set in the constructor and read through getMsg.
 */
package com.tortavo.classmainsdk.event;

/**
 * description 推送消息
 */
public class NewsEvent {
    private String mMsg;

    public NewsEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
