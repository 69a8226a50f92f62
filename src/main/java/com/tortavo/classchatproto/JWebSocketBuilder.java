/*
 * Fluent builder that collects url, timeout, channel id and listener, each setter returning the
 * same builder, and passes them to the JWebSocket constructor.
 */
package com.tortavo.classchatproto;

import java.net.URISyntaxException;

/**
 * 用于构建JWebSocket
 */
public class JWebSocketBuilder {

    private String url;
    /**
     * Used when withTimeOut is not called; a channelId left null adds no handshake header.
     */
    private int timeout = 3000;
    private String channelId;
    private JWebSocket.OnJWebSocketListener listener;

    public JWebSocketBuilder withUrl(String url){
        this.url = url;
        return this;
    }

    public JWebSocketBuilder withTimeOut(int timeout){
        this.timeout = timeout;
        return this;
    }

    public JWebSocketBuilder withChannelId(String channelId){
        this.channelId = channelId;
        return this;
    }

    public JWebSocketBuilder withListener(JWebSocket.OnJWebSocketListener listener){
        this.listener = listener;
        return this;
    }


    public static JWebSocketBuilder newBuilder(){
        return new JWebSocketBuilder();
    }


    /**
     * Each call makes a new JWebSocket; throws URISyntaxException on a malformed url.
     */
    public JWebSocket build() throws URISyntaxException {
        return new JWebSocket(url,timeout,channelId,listener);
    }


}
