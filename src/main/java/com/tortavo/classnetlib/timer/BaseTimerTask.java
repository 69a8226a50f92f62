package com.tortavo.classnetlib.timer;

import java.util.TimerTask;

/**
 * A TimerTask that hands each run to its listener.
 */
public class BaseTimerTask extends TimerTask {

    private final ITimerListener listener;

    public BaseTimerTask(ITimerListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onTimer();
        }
    }
}
