package com.tortavo.androiddownloadsdk;

/**
 * What QXCClassDownloadHelper tells about the download of a class, on the main thread. The first
 * argument names the class (the id given to the builder); sizes are bytes, speeds bytes per
 * second.
 */
public interface QXCDownLoadListener {

    void onStart(String url);

    void onProgress(String url, long speed, long progress);

    /**
     * The class is downloaded; the second argument is its size.
     */
    void onFinished(String url, long path);

    void onError(String url, int status, Exception e);

    void onPause(String url);

    void onSpeed(String url, long speed);
}
