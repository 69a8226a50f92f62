package com.tortavo.classroomproto;

/**
 * Builds a ClassProtoConnect to one room server line.
 */
public class ClassProtoConnectBuilder {

    private String ip;
    private int port;
    private String devType;
    private String name;
    private String params;
    private boolean slave;
    private int srcType;
    private int type;
    private long userId;

    public static ClassProtoConnectBuilder newBuilder() {
        return new ClassProtoConnectBuilder();
    }

    public ClassProtoConnectBuilder ip(String ip) {
        this.ip = ip;
        return this;
    }

    public ClassProtoConnectBuilder port(int port) {
        this.port = port;
        return this;
    }

    public ClassProtoConnectBuilder devType(String devType) {
        this.devType = devType;
        return this;
    }

    public ClassProtoConnectBuilder name(String name) {
        this.name = name;
        return this;
    }

    /**
     * The class token.
     */
    public ClassProtoConnectBuilder params(String params) {
        this.params = params;
        return this;
    }

    public ClassProtoConnectBuilder slave(boolean slave) {
        this.slave = slave;
        return this;
    }

    /**
     * The kind of client: 5 is a multi-screen device serving a user already in the room.
     */
    public ClassProtoConnectBuilder srcType(int srcType) {
        this.srcType = srcType;
        return this;
    }

    public ClassProtoConnectBuilder type(int type) {
        this.type = type;
        return this;
    }

    public ClassProtoConnectBuilder userId(long userId) {
        this.userId = userId;
        return this;
    }

    public ClassProtoConnect build() {
        return new ClassProtoConnect(ip, port, devType, name, params, slave, srcType, type, userId);
    }
}
