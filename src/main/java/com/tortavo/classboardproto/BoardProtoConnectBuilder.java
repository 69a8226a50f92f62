/*
 * A builder that passes the shared connection settings of ProtoMsgConnectBuilder to a new
 * BoardProtoConnect.
 */
package com.tortavo.classboardproto;

import com.tortavo.classnetlib.proto.ProtoMsgConnectBuilder;

/**
 * Builds a BoardProtoConnect to one board server line.
 */
public class BoardProtoConnectBuilder extends ProtoMsgConnectBuilder<BoardProtoConnectBuilder, BoardProtoConnect> {

    public static BoardProtoConnectBuilder newBuilder() {
        return new BoardProtoConnectBuilder();
    }

    @Override
    public BoardProtoConnect build() {
        // Each call makes a new connection with the current field values.
        return new BoardProtoConnect(ip, port, devType, name, params, slave, srcType, type, userId);
    }
}
