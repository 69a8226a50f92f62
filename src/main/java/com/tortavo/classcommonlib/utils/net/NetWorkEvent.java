package com.tortavo.classcommonlib.utils.net;

/**
 * Posted on the EventBus when the network changes.
 */
public class NetWorkEvent {
    public static final int NONE = -1;
    public static final int MOBILE = 0;
    public static final int WIFI = 1;

    private final int netStatus;

    public NetWorkEvent(int netStatus) {
        this.netStatus = netStatus;
    }

    /** NONE (-1), MOBILE (0) or WIFI (1). */
    public int getNetStatus() {
        return netStatus;
    }
}
