package com.jqh.jmedia.laifeng;

import android.content.Context;

import com.jqh.jmedia.laifeng.stream.sender.rtmp.RtmpSender;
import com.jqh.jmedia.laifeng.ui.CameraLivingView;

/**
 * Stand-in for the laifeng RTMP camera pusher (com.jqh.jmedia.laifeng, not served by any
 * registry): no camera is opened and nothing is sent. It keeps what it is asked to push (the
 * rtmp:// URL and whether audio and video go out), shows that on its CameraLivingView, and tells
 * its sender listener how the push went.
 */
public class CameraLivingHelper {

    private final CameraLivingView livingView;
    private RtmpSender.OnSenderListener senderListener;
    private String livingUrl;
    private boolean audio;
    private boolean video;
    private boolean living;

    private CameraLivingHelper(CameraLivingView livingView) {
        this.livingView = livingView;
    }

    /** There is no camera to pick. */
    public void switchCamera(boolean front) {
    }

    public void setSenderListener(RtmpSender.OnSenderListener senderListener) {
        this.senderListener = senderListener;
    }

    public void setLivingUrl(String livingUrl) {
        this.livingUrl = livingUrl;
    }

    public void setAudioState(boolean audio) {
        this.audio = audio;
        show();
    }

    public void setVideoState(boolean video) {
        this.video = video;
        show();
    }

    public boolean isPushAudio() {
        return living && audio;
    }

    public boolean isPushVideo() {
        return living && video;
    }

    /**
     * Publishes to the URL set last; one that is not rtmp://host/app/stream fails.
     */
    public void start() {
        if (senderListener != null) {
            senderListener.onConnecting();
        }
        living = livingUrl != null && livingUrl.matches("rtmp://[^/]+/[^/]+/.+");
        show();
        if (senderListener != null) {
            if (living) {
                senderListener.onConnected();
            } else {
                senderListener.onPublishFail();
            }
        }
    }

    public void stop() {
        living = false;
        show();
    }

    public void release() {
        stop();
        senderListener = null;
    }

    private void show() {
        livingView.show(living ? livingUrl : null, living && audio, living && video);
    }

    public static class Builder {
        private CameraLivingView livingView;

        public Builder with(Context context) {
            return this;
        }

        public Builder livingView(CameraLivingView livingView) {
            this.livingView = livingView;
            return this;
        }

        public CameraLivingHelper build() {
            return new CameraLivingHelper(livingView);
        }
    }
}
