/*
 * Keeps at most one pending callback on a main-thread handler. Starting a new delay first cancels
 * any pending one, and the runnable field holds whatever is still posted.
 */
package com.tortavo.classcommonlib.utils.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls back once on the main thread after a delay, unless stopped first.
 */
public class TimeDelay {

    public interface OnTimeDelayListener {
        void onTimeOn();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable;

    public void startTimeDelay(long delayMillis, final OnTimeDelayListener listener) {
        stopTimeDelay();
        runnable = new Runnable() {
            @Override
            public void run() {
                // The field is cleared before the listener runs, so a listener that starts a new
                // delay or calls stop finds no stale runnable to remove.
                runnable = null;
                listener.onTimeOn();
            }
        };
        handler.postDelayed(runnable, delayMillis);
    }

    public void stopTimeDelay() {
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
    }
}
