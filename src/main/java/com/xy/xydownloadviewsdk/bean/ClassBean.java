/*
 * A mutable in-memory record of one class. It is shared by reference between the service and the
 * screens, so a setter call is seen by every holder. It carries more than the stored row: urlList,
 * rateSize and the checked and showCheck flags have no column in class_entity. No method here
 * synchronizes access.
 */
package com.xy.xydownloadviewsdk.bean;

import java.util.List;

/**
 * One class in the downloads: its state in memory, shared by the service and the screens.
 * Status: 0 stopped, 1 downloading, 2 error, 3 done, 4 waiting.
 */
public class ClassBean {
    private String id;
    private String title;
    private String courseId;
    private int status;
    /**
     * size and downSize are byte counts, so they are long; the stored row keeps them as total_size
     * and current_size.
     */
    private long size;
    private long downSize;
    private long rateSize;
    /**
     * The getter returns this same list, not a copy, so callers that change it change the bean.
     */
    private List<String> urlList;
    /**
     * checked and showCheck hold selection state only in memory; they are lost whenever beans are
     * rebuilt from the database.
     */
    private boolean checked;
    private boolean showCheck;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownSize() {
        return downSize;
    }

    public void setDownSize(long downSize) {
        this.downSize = downSize;
    }

    public long getRateSize() {
        return rateSize;
    }

    public void setRateSize(long rateSize) {
        this.rateSize = rateSize;
    }

    public List<String> getUrlList() {
        return urlList;
    }

    public void setUrlList(List<String> urlList) {
        this.urlList = urlList;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isShowCheck() {
        return showCheck;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }
}
