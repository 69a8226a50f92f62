/*
 * Reports download speed every few seconds on the main thread. startMeasureRate sets a baseline
 * byte count and schedules a repeating runnable, and the caller keeps feeding the current total
 * through setFileSizePerSec. On each tick the handler divides the growth since the previous tick
 * by the interval in seconds and passes the result to the listener. endMeasureRate cancels the
 * timer and resets both counts; stop also sets a flag that makes every later tick return at once.
 */
package com.tortavo.androiddownloadsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class DownLoadRate {

    private Handler mHandler;

    private boolean isFinished = false;

    /**
     * Tick interval in seconds, and also the divisor for the rate; 0 makes the handler skip
     * reporting.
     */
    private int count = 2;//时间间隔默认2秒

    private long nowSize = 0;

    private long lastSize = 0;


    public DownLoadRate(Context context, final DownLoadRateListener downLoadRateListener) {
        mHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    if (null != downLoadRateListener && count != 0) {
                        Log.i("downLoadRateListener", "nowSize = " + nowSize + "  lastSize  = " + lastSize);
                        // Skips the report when the total went backwards or there is no baseline
                        // yet; e.g. lastSize 1,000,000 and nowSize 1,400,000 with count 2 gives
                        // 200,000 bytes per second.
                        if (nowSize >= lastSize && lastSize != 0) {
                            downLoadRateListener.onDownRate((nowSize - lastSize) / count);
                        }
                        lastSize = nowSize;
                    }
                }

            }
        };
    }


    public void setIntervalTime(int time) {
        count = time;
    }

    public void startMeasureRate(long startSize) {
        endMeasureRate();
        lastSize = startSize;
        // The first tick comes one full interval after start, so the first rate covers that whole
        // interval.
        mHandler.postDelayed(mRunnable, count * 1000);
    }

    public void setFileSizePerSec(long fileSizePerSec) {
        nowSize = fileSizePerSec;
    }

    public void endMeasureRate() {
        mHandler.removeCallbacks(mRunnable);
        lastSize = 0;
        nowSize = 0;
    }

    public void stop() {
        lastSize = 0;
        nowSize = 0;
        isFinished = true;
        endMeasureRate();
    }


    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinished) {
                return;
            }
            // Rescheduling before sending keeps a fixed cadence until removeCallbacks or
            // isFinished stops it.
            mHandler.postDelayed(mRunnable, count * 1000);
            Message msg = mHandler.obtainMessage();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }
    };

    public interface DownLoadRateListener {
        void onDownRate(long rate);
    }
}
