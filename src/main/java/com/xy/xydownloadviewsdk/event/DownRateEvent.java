package com.xy.xydownloadviewsdk.event;

/**
 * The download rate of a class, in bytes per second.
 */
public class DownRateEvent {
    private String classId;
    private long size;

    public DownRateEvent(String classId, long size) {
        this.classId = classId;
        this.size = size;
    }

    public String getClassId() {
        return classId;
    }

    public long getSize() {
        return size;
    }
}
