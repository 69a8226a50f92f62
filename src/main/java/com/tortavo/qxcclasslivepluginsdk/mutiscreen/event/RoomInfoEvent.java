package com.tortavo.qxcclasslivepluginsdk.mutiscreen.event;

/**
 * The room the multi-screen device joined: its name, id and type.
 */
public class RoomInfoEvent {

    private final String roomName;
    private final String roomId;
    private final String roomType;

    public RoomInfoEvent(String roomName, String roomId, String roomType) {
        this.roomName = roomName;
        this.roomId = roomId;
        this.roomType = roomType;
    }
}
