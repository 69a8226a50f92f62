/*
 * One row of course_entity, built in a single constructor call and read back only through getters.
 * img and downloadedCount map to the img and downloaded_count columns.
 */
package com.xy.xydownloadviewsdk.dao.entity;

/**
 * A stored course of the downloads (table course_entity), with its class count and downloaded
 * count.
 */
public class CourseEntity {
    private String id;
    private String name;
    private String img;
    private int count;
    private int downloadedCount;

    /**
     * The argument order matches how getAllCourseEntity passes cursor columns: id, name, img,
     * count, downloaded_count.
     */
    public CourseEntity(String id, String name, String img, int count, int downloadedCount) {
        this.id = id;
        this.name = name;
        this.img = img;
        this.count = count;
        this.downloadedCount = downloadedCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public int getCount() {
        return count;
    }

    public int getDownloadedCount() {
        return downloadedCount;
    }
}
