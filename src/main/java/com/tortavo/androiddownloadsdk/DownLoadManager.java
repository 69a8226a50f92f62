package com.tortavo.androiddownloadsdk;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.androiddownloadsdk.core.DownThreadListener;
import com.tortavo.androiddownloadsdk.core.OnGetDownloadKey;
import com.tortavo.androiddownloadsdk.download.DownLoadUtil;
import com.tortavo.androiddownloadsdk.download.DownloadDataBuilder;
import com.tortavo.androiddownloadsdk.utils.DownLoadRate;
import com.tortavo.classcommonlib.utils.storage.XYPreference;

import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the files of one class, one after the other, into filePath: each under the name its
 * URL has in the profile "<id>-mediamap" (written by recordquery, read by the offline player).
 * A file already there counts as done, and a file begun before goes on from its offset, so a
 * start after a pause resumes. Tells its listener on the main thread.
 */
public class DownLoadManager {

    private final DownloadDataBuilder data;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> lengthMap = new HashMap<>();
    private final DownLoadRate downLoadRate;
    private JSONObject fileNames;
    private DownLoadUtil downLoadUtil;
    private int index;
    private long doneSize;
    private boolean paused;

    public DownLoadManager(final DownloadDataBuilder data) {
        this.data = data;
        downLoadRate = new DownLoadRate(data.context, new DownLoadRate.DownLoadRateListener() {
            @Override
            public void onDownRate(long rate) {
                data.downloadListner.onDownloadRate(data.id, rate);
            }
        });
        downLoadRate.setIntervalTime(data.intervalSec);
    }

    public void startDownload() {
        data.downloadListner.onGetDownLoadKey(new OnGetDownloadKey() {
            @Override
            public void OnGetDownloadKeyResult(HashMap<String, String> keyMap) {
                // The files are stored as served; no key is needed to read them.
                fileNames = JSON.parseObject(XYPreference.getCustomAppProfile(data.id + "-mediamap"));
                paused = false;
                index = 0;
                doneSize = 0;
                data.downloadListner.onStart(data.id);
                downLoadRate.startMeasureRate(0);
                next();
            }
        });
    }

    public void pause() {
        paused = true;
        if (downLoadUtil != null) {
            downLoadUtil.pause();
        }
    }

    public boolean isDowning() {
        return downLoadUtil != null && downLoadUtil.isDownloading();
    }

    private void next() {
        if (index == data.urlList.size()) {
            downLoadRate.endMeasureRate();
            data.downloadListner.onFinished(data.id);
            return;
        }
        String url = data.urlList.get(index);
        downLoadUtil = new DownLoadUtil(url, data.id, fileNames.getString(url), data.filePath, lengthMap, threadListener);
        if (paused) {
            downLoadUtil.pause();
        }
        downLoadUtil.start();
    }

    private final DownThreadListener threadListener = new DownThreadListener() {
        @Override
        public void onProgress(long progress) {
            downLoadRate.setFileSizePerSec(doneSize + progress);
            data.downloadListner.onProgress(data.id, doneSize + progress);
        }

        @Override
        public void onFinished(String url, long fileLength) {
            doneSize += fileLength;
            index++;
            next();
        }

        @Override
        public void onPause() {
            downLoadRate.endMeasureRate();
            data.downloadListner.onPause(data.id);
        }

        @Override
        public void onCancel() {
            downLoadRate.endMeasureRate();
            data.downloadListner.onCancel(data.id);
        }

        @Override
        public void onError(String id, final Exception e, final int type) {
            // DownLoadUtil reports errors from the HTTP threads.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    downLoadRate.endMeasureRate();
                    data.downloadListner.onError(data.id, e, type);
                }
            });
        }
    };
}
