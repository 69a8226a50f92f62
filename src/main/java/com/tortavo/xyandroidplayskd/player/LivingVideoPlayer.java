package com.tortavo.xyandroidplayskd.player;

import android.content.Context;
import android.util.AttributeSet;

import com.tortavo.xyandroidplayskd.inter.listener.OnLivingVideoPlayerListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A player of one stream (a live class's stream, a shared media file) with no controller: start it
 * with a url, stop it, and hear its events through OnLivingVideoPlayerListener.
 */
public class LivingVideoPlayer extends VideoPlayer {

    private OnLivingVideoPlayerListener listener;
    private boolean showVideo = true;

    public LivingVideoPlayer(Context context) {
        super(context);
    }

    public LivingVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLivingVideoPlayerListener(OnLivingVideoPlayerListener listener) {
        this.listener = listener;
    }

    public void start(String url) {
        start(url, true);
    }

    /**
     * showVideo false plays the sound alone: there is no picture, so the first render is told
     * once it is prepared.
     */
    public void start(String url, boolean showVideo) {
        this.showVideo = showVideo;
        stop();
        setUp(url, null);
        super.start();
    }

    /** Opens the stream again, as after an error. */
    @Override
    public void start() {
        stop();
        super.start();
    }

    public void stop() {
        release();
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        if (listener != null) {
            listener.onPrepared();
            if (!showVideo) {
                listener.onFirstRender();
            }
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        super.onInfo(mp, what, extra);
        if (listener != null) {
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START || what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                listener.onStuck(what == IMediaPlayer.MEDIA_INFO_BUFFERING_START);
            } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                listener.onFirstRender();
            }
        }
        return true;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        super.onError(mp, what, extra);
        if (listener != null) {
            listener.onError(what, extra);
        }
        return true;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        super.onVideoSizeChanged(mp, width, height, sarNum, sarDen);
        if (listener != null) {
            listener.onVideoSizeChanged(width, height);
        }
    }

    /** ms of the picture now shown. */
    public long getFrameTs() {
        return getCurrentPosition();
    }

    /** ms buffered ahead of the picture. */
    public long getVideoBufferDuration() {
        return Math.max(0, getBufferPercentage() * getDuration() / 100 - getCurrentPosition());
    }

    /** ms buffered ahead of the sound, which shares the picture's buffer. */
    public long getAudioBufferDuration() {
        return getVideoBufferDuration();
    }

    /**
     * The platform player reports no cache sizes in bytes or packets, so these four are 0.
     */
    public long getVideoCachedBytes() {
        return 0;
    }

    public long getAudioCachedBytes() {
        return 0;
    }

    public long getVideoCachedPackets() {
        return 0;
    }

    public long getAudioCachedPackets() {
        return 0;
    }
}
