/*
 * Receives each run of a BaseTimerTask, on the timer's thread.
 */
package com.tortavo.classnetlib.timer;

public interface ITimerListener {
    void onTimer();
}
