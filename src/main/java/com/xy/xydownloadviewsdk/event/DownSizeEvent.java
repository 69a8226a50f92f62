/*
 * Pairs a class id with a long size value; both are fixed at construction and only readable
 * afterward.
 */
package com.xy.xydownloadviewsdk.event;

public class DownSizeEvent {

    public String getClassId() {
        return classId;
    }

    public long getSize() {
        return size;
    }

    private String classId;
    private long size;


    public DownSizeEvent(String classId,long size) {
        this.classId = classId;
        this.size = size;
    }
}
