/*
 * Holds a single class id, set in the constructor and never changed.
 */
package com.xy.xydownloadviewsdk.event;

public class DeleteDownEvent {

    public String getClassId() {
        return classId;
    }

    private String classId;

    public DeleteDownEvent(String classId){
        this.classId = classId;
    }
}
