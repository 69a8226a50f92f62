/*
 * Holds one course id string, fixed at construction and read back through getCoursrId.
 */
package com.xy.xydownloadviewsdk.event;

public class DeleteByCourseIdEvent {

    private String coursrId;

    public DeleteByCourseIdEvent(String courseId) {
        this.coursrId = courseId;
    }

    public String getCoursrId() {
        return coursrId;
    }
}
