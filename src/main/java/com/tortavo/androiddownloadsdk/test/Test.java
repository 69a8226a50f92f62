/*
 * Shows how the download helper is wired. An anonymous listener with empty callbacks is passed to
 * the builder along with an id, a path and a token, and the built helper is then started and
 * immediately paused.
 */
package com.tortavo.androiddownloadsdk.test;

import com.tortavo.androiddownloadsdk.QXCClassDownloadHelper;
import com.tortavo.androiddownloadsdk.QXCDownLoadListener;
import com.tortavo.androiddownloadsdk.QXCDownLoaderBuilder;

public class Test {

    public static void main(String[] args) {
        QXCDownLoadListener qxcDownLoadListener =new QXCDownLoadListener() {
            @Override
            public void onStart(String url) {

            }

            @Override
            public void onProgress(String url, long speed, long progress) {

            }

            @Override
            public void onFinished(String url, long path) {

            }

            @Override
            public void onError(String url, int status, Exception e) {

            }

            @Override
            public void onPause(String url) {

            }

            @Override
            public void onSpeed(String url, long speed) {

            }
        };
        QXCDownLoaderBuilder builder = new QXCDownLoaderBuilder();
        // Each setter returns the builder so the calls chain into build(); here the context is
        // null and the path is empty.
        QXCClassDownloadHelper build = builder.with(null)
                .id("0")
                .path("")
                .token("token")
                .listener(qxcDownLoadListener)
                .build();


        build.startDownLoad();
        // Called straight after startDownLoad on the same thread, with no wait between them.
        build.pauseDownLoad();
    }
}
