package com.tortavo.androiddownloadsdk.core;

/**
 * What DownLoadManager tells about the download of one class (id), on the main thread. Progress
 * is the bytes of the whole class so far; the rate is bytes per second.
 */
public interface DownloadListner {

    void onStart(String id);

    void onProgress(String id, long progress);

    void onPause(String id);

    void onCancel(String id);

    void onError(String id, Exception e, int code);

    void onFinished(String id);

    void onDownloadRate(String id, long rate);

    /**
     * Asked before each start; the download begins once the key map is handed back.
     */
    void onGetDownLoadKey(OnGetDownloadKey key);
}
