/*
 * Pairs a class id with an int status code; both are fixed at construction and exposed only
 * through getters.
 */
package com.xy.xydownloadviewsdk.event;

public class NotifyDownEvent {

    public String getClassId() {
        return classId;
    }

    public int getStatus() {
        return status;
    }

    private String classId;

    private int status;


    public NotifyDownEvent(String classId, int status){
        this.classId = classId;
        this.status = status;
    }
}
