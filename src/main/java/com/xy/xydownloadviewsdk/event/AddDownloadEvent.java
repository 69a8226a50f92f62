/*
 * Immutable-style message carrying a class, its course, an image string and a token, all set once
 * in the constructor and exposed only through getters.
 */
package com.xy.xydownloadviewsdk.event;

public class AddDownloadEvent {
    private String classId;
    private String className;
    private String courseId;
    private String courseName;
    private String img;
    private String token;

    /**
     * Arguments are stored in order exactly as passed, with no null checks or copying.
     */
    public AddDownloadEvent(String classId, String className, String courseId, String courseName, String img, String token) {
        this.classId = classId;
        this.className = className;
        this.courseId = courseId;
        this.courseName = courseName;
        this.img = img;
        this.token = token;
    }

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getImg() {
        return img;
    }

    public String getToken() {
        return token;
    }
}
