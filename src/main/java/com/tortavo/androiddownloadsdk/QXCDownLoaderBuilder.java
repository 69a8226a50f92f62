package com.tortavo.androiddownloadsdk;

import android.content.Context;

/**
 * Settings of QXCClassDownloadHelper: the class id, the token that opens its recording, and the
 * folder whose sub-folder <id> takes its files (the layout the offline player reads).
 */
public class QXCDownLoaderBuilder {
    Context context;
    String id;
    String path;
    String token;
    QXCDownLoadListener listener;

    public QXCDownLoaderBuilder with(Context context) {
        this.context = context;
        return this;
    }

    public QXCDownLoaderBuilder id(String id) {
        this.id = id;
        return this;
    }

    public QXCDownLoaderBuilder path(String path) {
        this.path = path;
        return this;
    }

    public QXCDownLoaderBuilder token(String token) {
        this.token = token;
        return this;
    }

    public QXCDownLoaderBuilder listener(QXCDownLoadListener listener) {
        this.listener = listener;
        return this;
    }

    public QXCClassDownloadHelper build() {
        return new QXCClassDownloadHelper(this);
    }
}
