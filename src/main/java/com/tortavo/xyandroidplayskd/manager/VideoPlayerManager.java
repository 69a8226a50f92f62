package com.tortavo.xyandroidplayskd.manager;

import com.tortavo.xyandroidplayskd.player.VideoPlayer;

/**
 * Knows the player that started last, so a screen can release it on leaving.
 */
public class VideoPlayerManager {

    private static final VideoPlayerManager INSTANCE = new VideoPlayerManager();

    private VideoPlayer currentVideoPlayer;

    public static VideoPlayerManager instance() {
        return INSTANCE;
    }

    public void setCurrentVideoPlayer(VideoPlayer videoPlayer) {
        currentVideoPlayer = videoPlayer;
    }

    public void releaseVideoPlayer() {
        if (currentVideoPlayer != null) {
            currentVideoPlayer.release();
            currentVideoPlayer = null;
        }
    }
}
