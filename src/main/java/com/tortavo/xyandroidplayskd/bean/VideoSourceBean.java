/*
 * Holds a recording's media list as MediasBean entries, each an id, a name, a URL and a duration
 * in milliseconds, all set and read through plain accessors.
 */
package com.tortavo.xyandroidplayskd.bean;

import java.util.List;

/**
 * A recording's media list as the server gives it.
 */
public class VideoSourceBean {

    /**
     * One entry per media file of the recording.
     */
    private List<MediasBean> medias;

    public void setMedias(List<MediasBean> medias) {
        this.medias = medias;
    }

    /**
     * One media file; duration in ms.
     */
    public static class MediasBean {

        private String id;
        private String name;
        private String url;
        /**
         * Kept in milliseconds as a long; an int would overflow past about 24.8 days' worth of
         * milliseconds.
         */
        private long duration;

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
    }
}
