package com.tortavo.qxcclasslivepluginsdk.mutiscreen.event;

/**
 * The multi-screen device's room connection answered: result (0 ok), its user id in the room and
 * the server's description.
 */
public class ConnectResultEvent {

    private final long result;
    private final long userId;
    private final String describe;

    public ConnectResultEvent(long result, long userId, String describe) {
        this.result = result;
        this.userId = userId;
        this.describe = describe;
    }

    public long getResult() {
        return result;
    }

    public String getDescribe() {
        return describe;
    }
}
