package com.tortavo.qxcclasslivepluginsdk.view.userlist;

/**
 * A row of the member list: the member's room id and name, whether it is this user, whether it
 * may chat, and its user type (1 teacher).
 */
public class UserData {

    private final String id;
    private final String name;
    private final boolean isMe;
    private boolean canChat;
    private final int type;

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
}
