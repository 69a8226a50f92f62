package org.webrtc;

/** Stand-in for libjingle's org.webrtc.DataChannel: the stand-in opens no data channels. */
public class DataChannel {
}
