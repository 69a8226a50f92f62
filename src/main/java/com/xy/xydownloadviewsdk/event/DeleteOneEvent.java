/*
 * Holds a single class id, set in the constructor and never changed.
 */
package com.xy.xydownloadviewsdk.event;

public class DeleteOneEvent {

    private String classId;

    public DeleteOneEvent(String classId) {
        this.classId = classId;
    }

    public String getClassId() {
        return classId;
    }
}
