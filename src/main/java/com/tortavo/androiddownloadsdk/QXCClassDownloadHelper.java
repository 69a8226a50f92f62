/*
 * Starts one class download and relays its events to builder.listener. The first startDownLoad
 * asks ApiUtils.recordquery for the media list and size, then builds and keeps a DownLoadManager;
 * each later start reuses that manager with no new query. The fields paused, size and speed are
 * shared between the public calls and the callbacks: paused decides whether a finished query
 * starts the download, size is reported on finish, and speed is attached to every progress event.
 * DownloadListner events are reshaped for QXCDownLoadListener, with cancel reported as pause.
 */
package com.tortavo.androiddownloadsdk;

import com.tortavo.androiddownloadsdk.api.ApiUtils;
import com.tortavo.androiddownloadsdk.core.DownloadListner;
import com.tortavo.androiddownloadsdk.core.OnGetDownloadKey;
import com.tortavo.androiddownloadsdk.download.DownloadDataBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads one class on its own: the first start asks for the class's media list with the
 * token (ApiUtils.recordquery), then DownLoadManager fetches the files into path + id. A pause
 * asked before the list has come keeps the download from starting.
 */
public class QXCClassDownloadHelper {

    private final QXCDownLoaderBuilder builder;
    private DownLoadManager downLoadManager;
    /**
     * Set by pauseDownLoad and cleared by startDownLoad; onSuccess reads it to decide whether a
     * query that has just come back starts the download.
     */
    private boolean paused;
    /**
     * The size from the query response, reported as is by onFinished rather than counted from the
     * bytes downloaded.
     */
    private long size;
    /**
     * The last rate from onDownloadRate, sent with each progress event; it stays 0 until the first
     * rate arrives.
     */
    private long speed;

    QXCClassDownloadHelper(QXCDownLoaderBuilder builder) {
        this.builder = builder;
    }

    public void startDownLoad() {
        paused = false;
        // The manager exists only after a successful query, so a restart after a pause skips
        // recordquery; DownLoadManager itself resets its counters and re-reads the media map.
        if (downLoadManager != null) {
            downLoadManager.startDownload();
            return;
        }
        ApiUtils.recordquery(builder.token, builder.id, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object object) {
                // The response must be a map with a Long "size" and a list "urlList"; a missing
                // "size" makes the unboxing into the long field throw.
                Map<String, Object> map = (Map<String, Object>) object;
                size = (Long) map.get("size");
                // The folder is a plain concatenation, so path needs a trailing separator: path
                // "/data/cls/" and id "42" give "/data/cls/42", while "/data/cls" would give
                // "/data/cls42".
                downLoadManager = new DownloadDataBuilder()
                        .with(builder.context)
                        .id(builder.id)
                        .filePath(builder.path + builder.id)
                        .urlList((List) map.get("urlList"))
                        .fileSize(size)
                        .addDownListener(downloadListner)
                        .build();
                // A pause asked during the query leaves the manager built but not started; the
                // listener still gets onPause, and the next startDownLoad starts the cached
                // manager.
                if (paused) {
                    builder.listener.onPause(builder.id);
                } else {
                    downLoadManager.startDownload();
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                // downLoadManager stays null here, so the next startDownLoad sends the query
                // again.
                builder.listener.onError(builder.id, code, new Exception(errorMsg));
            }
        });
    }

    /**
     * Before the query returns there is no manager, so only the flag records the pause.
     */
    public void pauseDownLoad() {
        paused = true;
        if (downLoadManager != null) {
            downLoadManager.pause();
        }
    }

    private final DownloadListner downloadListner = new DownloadListner() {
        @Override
        public void onStart(String id) {
            builder.listener.onStart(id);
        }

        @Override
        public void onProgress(String id, long progress) {
            // Progress is the byte count of the whole class; speed is whatever rate came last.
            builder.listener.onProgress(id, speed, progress);
        }

        @Override
        public void onPause(String id) {
            builder.listener.onPause(id);
        }

        @Override
        public void onCancel(String id) {
            // QXCDownLoadListener has no cancel event, so a cancel looks to the caller like a
            // pause.
            builder.listener.onPause(id);
        }

        @Override
        public void onError(String id, Exception e, int code) {
            // Same values, with the code moved ahead of the exception.
            builder.listener.onError(id, code, e);
        }

        @Override
        public void onFinished(String id) {
            builder.listener.onFinished(id, size);
        }

        @Override
        public void onDownloadRate(String id, long rate) {
            // Stored first so that the progress events after it carry this rate.
            speed = rate;
            builder.listener.onSpeed(id, rate);
        }

        @Override
        public void onGetDownLoadKey(OnGetDownloadKey key) {
            // The empty map is handed back at once, so DownLoadManager goes on with its start
            // inside this same call.
            key.OnGetDownloadKeyResult(new HashMap<String, String>());
        }
    };
}
