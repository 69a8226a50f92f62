package com.tortavo.qxcclasslivepluginsdk.utils;

import roomusermsg.Roomusermsg;

/**
 * The class type the room server announces (classTypeAndUpMediaNotify): a double-teacher lesson
 * has one master room, whose teacher leads, and its slave rooms.
 */
public class ClassType {

    public static boolean isMaster(int classType) {
        return classType == Roomusermsg.RoomClassType.CLASS_MASTER_VALUE;
    }

    public static boolean isSlave(int classType) {
        return classType == Roomusermsg.RoomClassType.CLASS_SLAVE_VALUE;
    }
}
