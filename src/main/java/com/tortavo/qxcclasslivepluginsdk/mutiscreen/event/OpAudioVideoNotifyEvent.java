package com.tortavo.qxcclasslivepluginsdk.mutiscreen.event;

/**
 * The teacher asks this device (destUserId) to open or close its audio and video (1 open, 0
 * closed).
 */
public class OpAudioVideoNotifyEvent {

    private final long destUserId;
    private final int audio;
    private final int video;

    public OpAudioVideoNotifyEvent(long destUserId, int audio, int video) {
        this.destUserId = destUserId;
        this.audio = audio;
        this.video = video;
    }

    public long getDestUserId() {
        return destUserId;
    }

    public int getAudio() {
        return audio;
    }

    public int getVideo() {
        return video;
    }
}
