package com.tortavo.classmedialib.event;

/** A camera picture saved to a file, to be uploaded (EventBus). */
public class SaveCameraEvent {

    private final String path;

    public SaveCameraEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
