package com.jqh.jmedia.laifeng.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the laifeng pusher's camera preview (com.jqh.jmedia.laifeng, not served by any
 * registry): no camera; a plain panel, green while a push with video is live, grey otherwise,
 * that tells what is being pushed.
 */
public class CameraLivingView extends View {

    private String livingUrl;
    private boolean pushAudio;
    private boolean pushVideo;

    public CameraLivingView(Context context) {
        this(context, null);
    }

    public CameraLivingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        show(null, false, false);
    }

    /** No name is drawn on the stand-in's panel. */
    public void setShowName(boolean showName) {
    }

    public void stop() {
        show(null, false, false);
    }

    public void release() {
        stop();
    }

    /** The rtmp:// URL being pushed, or null. */
    public String getLivingUrl() {
        return livingUrl;
    }

    public boolean isPushAudio() {
        return pushAudio;
    }

    public boolean isPushVideo() {
        return pushVideo;
    }

    public void show(String livingUrl, boolean pushAudio, boolean pushVideo) {
        this.livingUrl = livingUrl;
        this.pushAudio = pushAudio;
        this.pushVideo = pushVideo;
        setBackgroundColor(pushVideo ? Color.rgb(46, 125, 50) : Color.rgb(97, 97, 97));
    }
}
