package com.tortavo.qxcclasslivepluginsdk.utils;

import com.tortavo.classcommonlib.chatmodule.bigchatshow.ChatShowView;

/**
 * The text of a chat message ({"type":1,"content":{"txt":...}}), as the chat list reads it.
 */
public class ChatJson {

    public static String getChatContent(String json) {
        return ChatShowView.getChatContent(json);
    }
}
