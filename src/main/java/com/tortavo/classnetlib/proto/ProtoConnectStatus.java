/*
 * Names the three states of a line: connecting, open and closed.
 */
package com.tortavo.classnetlib.proto;

public enum ProtoConnectStatus {
    CONNECTING, CONNECT_OPEN, CONNECT_CLOSE
}
