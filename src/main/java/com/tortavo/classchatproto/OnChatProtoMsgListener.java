/*
 * Callbacks ChatProtoConnect makes for chat messages, login results, errors and a closed link.
 */
package com.tortavo.classchatproto;

public interface OnChatProtoMsgListener {
    void onChatMsg(String name,String msg,String type,String time,String dev,String userId);
    void onSuccess(String userId);
    void onError(String code,String desc);
    void onClose();
}
