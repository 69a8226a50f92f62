package com.tortavo.xyandroidplayskd.bean;

/**
 * One item of a recording's timeline; duration in ms. A skip item is passed over, a mark item is
 * shown red on the seek bar.
 */
public class VideoBean {

    private String id;
    private String name;
    private String url;
    private long duration;
    private boolean skip;
    private boolean mark;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public boolean isMark() {
        return mark;
    }

    public void setMark(boolean mark) {
        this.mark = mark;
    }
}
