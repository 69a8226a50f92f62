package com.tortavo.qxcclasslivepluginsdk.mutiscreen.event;

/**
 * The user this multi-screen device serves left the room.
 */
public class SourceHostUserOutNotifyEvent {

    private final long userId;

    public SourceHostUserOutNotifyEvent(long userId) {
        this.userId = userId;
    }
}
