/*
 * Event wrapping one message string passed in at construction and returned by getMsg.
 */
package com.tortavo.classmainsdk.event;

/**
 * description ReleaseEvent
 */
public class ReleaseEvent {
    private String mMsg;

    public ReleaseEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
