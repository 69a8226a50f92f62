/*
 * Pairs a host address with a port; ClassProtoConnect.getNewAddress returns one for a replacement
 * line.
 */
package com.tortavo.classnetlib.proto;

public class IPPort {
    private final String ip;
    private final int port;

    public IPPort(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
