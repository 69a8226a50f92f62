package com.tortavo.qxcclasslivepluginsdk.view.userlist;

/**
 * A row of the member list: the member's room id and name, whether it is this user, whether it
 * may chat, and its user type (1 teacher); in a small class also its audio and video (1 open) and
 * whether its hand is up.
 */
public class UserData {

    private final String id;
    private final String name;
    private final boolean isMe;
    private boolean canChat;
    private final int type;
    private int audio;
    private int video;
    private boolean handUp;

    public UserData(String id, String name, boolean isMe, boolean canChat, int type) {
        this.id = id;
        this.name = name;
        this.isMe = isMe;
        this.canChat = canChat;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isMe() {
        return isMe;
    }

    public boolean isCanChat() {
        return canChat;
    }

    public void setCanChat(boolean canChat) {
        this.canChat = canChat;
    }

    public int getType() {
        return type;
    }

    public int getAudio() {
        return audio;
    }

    public void setAudio(int audio) {
        this.audio = audio;
    }

    public int getVideo() {
        return video;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    public boolean isHandUp() {
        return handUp;
    }

    public void setHandUp(boolean handUp) {
        this.handUp = handUp;
    }
}
