package com.tortavo.classcommonlib.chatmodule.chatshow;

import android.text.SpannableString;

/**
 * One chat message in the list: its sender, type, text, whether it is the user's own, and the
 * text as shown (emoji pictures in place).
 */
public class ChatShowBean {
    private final String userId;
    private final String name;
    private final int type;
    private String message;
    private final boolean isMe;
    private final int x;
    private SpannableString ss;

    public ChatShowBean(String userId, String name, int type, String message, boolean isMe, int x) {
        this.userId = userId;
        this.name = name;
        this.type = type;
        this.message = message;
        this.isMe = isMe;
        this.x = x;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isMe() {
        return isMe;
    }

    public SpannableString getSs() {
        return ss;
    }

    public void setSs(SpannableString ss) {
        this.ss = ss;
    }
}
