/*
 * A plain holder filled through setters; both fields start null, and BarrageView reads name and
 * msgStr to build its "name: text" line.
 */
package com.tortavo.classcommonlib.barragemodule.module;

/**
 * One barrage line: who said what.
 */
public class ChatMessageModle {
    private String msgStr;
    private String name;

    public String getMsgStr() {
        return msgStr;
    }

    public void setMsgStr(String msgStr) {
        this.msgStr = msgStr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
