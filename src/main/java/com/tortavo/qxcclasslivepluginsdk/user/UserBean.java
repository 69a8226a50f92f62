package com.tortavo.qxcclasslivepluginsdk.user;

/**
 * A member of a room: id (the room server's user id), user type, name and device, with the state
 * of its video and audio (1 open, 0 closed).
 */
public class UserBean {

    private final String id;
    private final int type;
    private final String name;
    private final String dev;
    private int video;
    private int audio;

    public UserBean(String id, int type, String name, String dev) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.dev = dev;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getVideo() {
        return video;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    public int getAudio() {
        return audio;
    }

    public void setAudio(int audio) {
        this.audio = audio;
    }
}
