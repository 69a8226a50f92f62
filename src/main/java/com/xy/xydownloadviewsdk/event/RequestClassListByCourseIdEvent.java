/*
 * Carries one id string, stored as given and read back through getId.
 */
package com.xy.xydownloadviewsdk.event;

public class RequestClassListByCourseIdEvent {

    private String id;

    public RequestClassListByCourseIdEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
