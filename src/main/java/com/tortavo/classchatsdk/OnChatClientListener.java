/*
 * Callbacks ChatClient makes: chat messages, each login result with code "200" on success, and
 * failures of the server list request.
 */
package com.tortavo.classchatsdk;

public interface OnChatClientListener {

    void onChatMsg(String name,String msg, String type, String time, String dev, String userId);
    /**
     * 登陆反馈
     */
    void onLoginRs(String code, String desc, String userId);

    /**
     * 错误信息
     */
    void onError(int code,String msg);

}
