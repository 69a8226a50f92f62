package org.webrtc;

/** Stand-in for libjingle's org.webrtc.EglBase: the stand-in renders without EGL. */
public class EglBase {
    public interface Context {
    }
}
