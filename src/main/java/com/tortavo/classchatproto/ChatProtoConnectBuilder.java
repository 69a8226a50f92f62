/*
 * Collects the chat address, name, param, dev and message listener through chained setters and
 * passes them to ChatProtoConnect in build. Fields never set go in as null, and each build call
 * creates a new ChatProtoConnect from the current values.
 */
package com.tortavo.classchatproto;

/**
 * Builds a ChatProtoConnect; the chat address carries its own port, so none is set here.
 */
public class ChatProtoConnectBuilder {

    private String ip;
    private String name;
    private String param;
    private String dev;
    private OnChatProtoMsgListener listener;

    public static ChatProtoConnectBuilder newBuilder() {
        return new ChatProtoConnectBuilder();
    }

    public ChatProtoConnectBuilder ip(String ip) {
        this.ip = ip;
        return this;
    }

    public ChatProtoConnectBuilder name(String name) {
        this.name = name;
        return this;
    }

    public ChatProtoConnectBuilder param(String param) {
        this.param = param;
        return this;
    }

    public ChatProtoConnectBuilder dev(String dev) {
        this.dev = dev;
        return this;
    }

    public ChatProtoConnectBuilder listener(OnChatProtoMsgListener listener) {
        this.listener = listener;
        return this;
    }

    public ChatProtoConnect build() {
        // The 0 fills the port argument.
        return new ChatProtoConnect(ip, 0, name, param, dev, listener);
    }
}
