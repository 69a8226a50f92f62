/*
 * Builder whose build passes the connection settings inherited from ProtoMsgConnectBuilder
 * straight into a new ClassProtoConnect.
 */
package com.tortavo.classroomproto;

import com.tortavo.classnetlib.proto.ProtoMsgConnectBuilder;

/**
 * Builds a ClassProtoConnect to one room server line.
 */
public class ClassProtoConnectBuilder extends ProtoMsgConnectBuilder<ClassProtoConnectBuilder, ClassProtoConnect> {

    public static ClassProtoConnectBuilder newBuilder() {
        return new ClassProtoConnectBuilder();
    }

    @Override
    public ClassProtoConnect build() {
        // Fields are read when build is called, so set them all first.
        return new ClassProtoConnect(ip, port, devType, name, params, slave, srcType, type, userId);
    }
}
