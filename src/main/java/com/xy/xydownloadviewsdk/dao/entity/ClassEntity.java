/*
 * One row of class_entity, filled column by column by DownloadDBManager through the no-argument
 * constructor and setters. courseId, totalSize and currentSize map to course_id, total_size and
 * current_size.
 */
package com.xy.xydownloadviewsdk.dao.entity;

/**
 * A stored class of the downloads (table class_entity).
 */
public class ClassEntity {
    /**
     * The table's primary key, so adding an entity with an existing id replaces that row.
     */
    private String id;
    private String name;
    private String path;
    private String courseId;
    private int status;
    private long totalSize;
    private long currentSize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }
}
