package com.tortavo.classboardproto;

/**
 * Builds a BoardProtoConnect to one board server line.
 */
public class BoardProtoConnectBuilder {

    private String ip;
    private int port;
    private String devType;
    private String name;
    private String params;
    private boolean slave;
    private int srcType;
    private int type;
    private long userId;

    public static BoardProtoConnectBuilder newBuilder() {
        return new BoardProtoConnectBuilder();
    }

    public BoardProtoConnectBuilder ip(String ip) {
        this.ip = ip;
        return this;
    }

    public BoardProtoConnectBuilder port(int port) {
        this.port = port;
        return this;
    }

    public BoardProtoConnectBuilder devType(String devType) {
        this.devType = devType;
        return this;
    }

    public BoardProtoConnectBuilder name(String name) {
        this.name = name;
        return this;
    }

    /**
     * The class token.
     */
    public BoardProtoConnectBuilder params(String params) {
        this.params = params;
        return this;
    }

    public BoardProtoConnectBuilder slave(boolean slave) {
        this.slave = slave;
        return this;
    }

    public BoardProtoConnectBuilder srcType(int srcType) {
        this.srcType = srcType;
        return this;
    }

    public BoardProtoConnectBuilder type(int type) {
        this.type = type;
        return this;
    }

    public BoardProtoConnectBuilder userId(long userId) {
        this.userId = userId;
        return this;
    }

    public BoardProtoConnect build() {
        return new BoardProtoConnect(ip, port, devType, name, params, slave, srcType, type, userId);
    }
}
