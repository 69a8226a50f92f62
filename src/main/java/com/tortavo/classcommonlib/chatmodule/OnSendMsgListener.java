package com.tortavo.classcommonlib.chatmodule;

/**
 * InputEditView calls sendMessage only with non-blank, converted text.
 */
public interface OnSendMsgListener {
    /**
     * 发送消息
     *
     * @param msg
     */
    void sendMessage(String msg);

    /**
     * 错误信息
     *
     * @param code
     */
    void sendError(int code);
}
