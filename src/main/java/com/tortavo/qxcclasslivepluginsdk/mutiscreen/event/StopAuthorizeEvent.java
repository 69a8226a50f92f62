package com.tortavo.qxcclasslivepluginsdk.mutiscreen.event;

/**
 * The authorization of this multi-screen device was stopped.
 */
public class StopAuthorizeEvent {

    private final long userId;

    public StopAuthorizeEvent(long userId) {
        this.userId = userId;
    }
}
