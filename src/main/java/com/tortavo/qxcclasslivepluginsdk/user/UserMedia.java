package com.tortavo.qxcclasslivepluginsdk.user;

/**
 * A member whose media is up in the room: its id and the state of its video and audio.
 */
public class UserMedia {

    private final String id;
    private final int video;
    private final int audio;

    public UserMedia(String id, int video, int audio) {
        this.id = id;
        this.video = video;
        this.audio = audio;
    }

    public String getId() {
        return id;
    }

    public int getVideo() {
        return video;
    }

    public int getAudio() {
        return audio;
    }
}
