package org.webrtc;

/** Stand-in for libjingle's org.webrtc.VideoCapturer: the type of a camera. */
public interface VideoCapturer {
}
