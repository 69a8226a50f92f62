package com.tortavo.xyandroidplayskd.controller.listener;

/**
 * What the playback controller reads from its host: positions and durations in ms over the whole
 * timeline, the player's state and the volume.
 */
public interface OnMediaPlayerListener {

    long getDurationSum();

    long getCurrentPositionOfAll();

    int getBufferPercentage();

    int getBufferPercentageOfAll();

    int getPlayStatus();

    /** True in the states where a drag over the picture does nothing (idle, error, preparing, prepared, completed). */
    boolean isCanTouch();

    boolean isPlaying();

    int getVolume();

    int getMaxVolume();
}
