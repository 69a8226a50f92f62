package com.tortavo.classnetlib.proto;

/**
 * What a ProtoMsgConnect logs in with, set step by step; B is the builder itself and C what it
 * builds.
 */
public abstract class ProtoMsgConnectBuilder<B extends ProtoMsgConnectBuilder<B, C>, C extends ProtoMsgConnect> {

    protected String ip;
    protected int port;
    protected String devType;
    protected String name;
    protected String params;
    protected boolean slave;
    protected int srcType;
    protected int type;
    protected long userId;

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B ip(String ip) {
        this.ip = ip;
        return self();
    }

    public B port(int port) {
        this.port = port;
        return self();
    }

    public B devType(String devType) {
        this.devType = devType;
        return self();
    }

    public B name(String name) {
        this.name = name;
        return self();
    }

    /**
     * The class token.
     */
    public B params(String params) {
        this.params = params;
        return self();
    }

    public B slave(boolean slave) {
        this.slave = slave;
        return self();
    }

    /**
     * The kind of client: 5 is a multi-screen device serving a user already in the room.
     */
    public B srcType(int srcType) {
        this.srcType = srcType;
        return self();
    }

    public B type(int type) {
        this.type = type;
        return self();
    }

    public B userId(long userId) {
        this.userId = userId;
        return self();
    }

    public abstract C build();
}
