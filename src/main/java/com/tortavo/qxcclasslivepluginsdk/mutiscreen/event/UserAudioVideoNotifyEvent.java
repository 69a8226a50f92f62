package com.tortavo.qxcclasslivepluginsdk.mutiscreen.event;

/**
 * The room's word on this device's own audio and video (1 open, 0 closed).
 */
public class UserAudioVideoNotifyEvent {

    private final int audio;
    private final int video;

    public UserAudioVideoNotifyEvent(int audio, int video) {
        this.audio = audio;
        this.video = video;
    }

    public int getAudio() {
        return audio;
    }

    public int getVideo() {
        return video;
    }
}
