package com.jqh.jmedia.laifeng.stream.sender.rtmp;

/**
 * Stand-in for the laifeng RTMP sender's callbacks (com.jqh.jmedia.laifeng, not served by any
 * registry); CameraLivingHelper calls them.
 */
public class RtmpSender {

    public interface OnSenderListener {
        void onConnecting();

        void onConnected();

        void onDisConnected();

        void onPublishFail();

        void onNetGood();

        void onNetBad();
    }
}
