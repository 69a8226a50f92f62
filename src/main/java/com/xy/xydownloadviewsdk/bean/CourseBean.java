/*
 * A course entry as the downloaded tab shows it. Its id, name and image are fixed at construction;
 * only the downloaded count can change.
 */
package com.xy.xydownloadviewsdk.bean;

/**
 * A course with downloaded classes, as the downloaded tab lists it.
 */
public class CourseBean {
    private String id;
    private String name;
    private String imgUrl;
    private int downloadedCount;

    public CourseBean(String id, String name, String imgUrl, int downloadedCount) {
        this.id = id;
        this.name = name;
        this.imgUrl = imgUrl;
        this.downloadedCount = downloadedCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getDownloadedCount() {
        return downloadedCount;
    }

    /**
     * The only setter, so a listed course can update its count while keeping the rest.
     */
    public void setDownloadedCount(int downloadedCount) {
        this.downloadedCount = downloadedCount;
    }
}
