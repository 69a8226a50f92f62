/*
 * Holds a single class id, set in the constructor and never changed.
 */
package com.xy.xydownloadviewsdk.event;

public class DownEvent {

    public String getClassId() {
        return classId;
    }

    private String classId;

    public DownEvent(String classId){
        this.classId = classId;
    }
}
