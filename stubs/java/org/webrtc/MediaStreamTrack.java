package org.webrtc;

/**
 * Stand-in for libjingle's org.webrtc.MediaStreamTrack: a track that can be switched off. A local
 * track switched off still sends, as WebRTC does: black frames or silence.
 */
public class MediaStreamTrack {

    final String id;
    volatile boolean enabled = true;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
