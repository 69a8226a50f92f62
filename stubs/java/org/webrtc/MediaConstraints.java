package org.webrtc;

import java.util.LinkedList;
import java.util.List;

/**
 * Stand-in for libjingle's org.webrtc.MediaConstraints. The stand-in's offers always hold audio
 * and video and its camera has one size, so nothing reads them.
 */
public class MediaConstraints {

    public static class KeyValuePair {
        public KeyValuePair(String key, String value) {
        }
    }

    public final List<KeyValuePair> mandatory = new LinkedList<>();
    public final List<KeyValuePair> optional = new LinkedList<>();
}
