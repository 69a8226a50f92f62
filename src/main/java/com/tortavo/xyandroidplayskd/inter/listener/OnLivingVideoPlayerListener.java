package com.tortavo.xyandroidplayskd.inter.listener;

/**
 * Events of a LivingVideoPlayer.
 */
public interface OnLivingVideoPlayerListener {

    void onPrepared();

    /** True when playback stalls to buffer, false when it goes on. */
    void onStuck(boolean isStuck);

    void onError(int what, int extra);

    void onVideoSizeChanged(int width, int height);

    /** The first picture is on the screen (at once for sound alone). */
    void onFirstRender();
}
