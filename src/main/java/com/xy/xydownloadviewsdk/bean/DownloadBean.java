/*
 * Holds a total size, set to zero on construction, and a list of download strings.
 */
package com.xy.xydownloadviewsdk.bean;

import java.util.List;

public class DownloadBean {
    private long allSize;
    private List<String> downloadList;

    public DownloadBean() {
        this.allSize=0;
    }

}
