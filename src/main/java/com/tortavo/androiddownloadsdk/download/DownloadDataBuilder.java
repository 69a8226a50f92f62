/*
 * Collects the settings for a DownLoadManager through chained setters, each storing one public
 * field and returning this; build hands the builder itself to the DownLoadManager constructor,
 * which reads the fields from it.
 */
package com.tortavo.androiddownloadsdk.download;

import android.content.Context;

import com.tortavo.androiddownloadsdk.DownLoadManager;
import com.tortavo.androiddownloadsdk.core.DownloadListner;

import java.util.List;

public class DownloadDataBuilder {
    public Context context;
    public String id;
    public List<String> urlList;
    public String filePath;
    public long fileSize;
    /**
     * Defaults to 2 when intervalSec is not called; the other fields stay null or 0 until set.
     */
    public int intervalSec = 2;
    public DownloadListner downloadListner;

    public DownloadDataBuilder with(Context context){
        this.context = context;
        return this;
    }

    public DownloadDataBuilder id(String id){
        this.id = id;
        return this;
    }

    /**
     * Takes a raw List, so the assignment to List<String> is unchecked and element types are not
     * verified here.
     */
    public DownloadDataBuilder urlList(List urlList){
        this.urlList = urlList;
        return this;
    }

    public DownloadDataBuilder filePath(String filePath){
        this.filePath = filePath;
        return this;
    }

    public DownloadDataBuilder fileSize(long fileSize){
        this.fileSize = fileSize;
        return this;
    }

    public DownloadDataBuilder intervalSec(int intervalSec){
        this.intervalSec = intervalSec;
        return this;
    }

    public DownloadDataBuilder addDownListener(DownloadListner downloadListner){
        this.downloadListner = downloadListner;
        return this;
    }

    public DownLoadManager build(){
        return new DownLoadManager(this);
    }

}
