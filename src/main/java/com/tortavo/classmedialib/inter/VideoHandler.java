package com.tortavo.classmedialib.inter;

/** What a VideoEngine reports, on the engine's own threads. */
public interface VideoHandler {

    /** The media server took the join. */
    void onConnectSuccess();

    void onConnectError(int code, String msg);

    /** Media flows for this user: this member's own id when publishing, else a watched one's. */
    void onMediaSuccess(String uid);

    void onMediaFailure(String uid);

    void onUserOnLine(String uid);

    void onUserOffline(String uid, int offlineType);
}
