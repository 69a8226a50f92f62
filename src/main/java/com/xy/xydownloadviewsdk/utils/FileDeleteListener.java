/*
 * Callback that reports whether a file or directory deletion succeeded or failed.
 */
package com.xy.xydownloadviewsdk.utils;

public interface FileDeleteListener {

    /**
     * 删除成功
     */
    void onDeleteSuccess();


    /**
     * 删除失败
     */
    void onDeleteFailed();
}
