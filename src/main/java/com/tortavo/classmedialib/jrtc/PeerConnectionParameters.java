package com.tortavo.classmedialib.jrtc;

/**
 * The media settings of a connection. The loopback flag, bitrates, codecs and CPU overuse
 * detection are taken as given, but no client applies them.
 */
public class PeerConnectionParameters {

    public final boolean videoCallEnabled;
    public final int videoWidth;
    public final int videoHeight;
    public final int videoFps;
    public final boolean videoCodecHwAcceleration;

    public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, int videoWidth, int videoHeight,
                                    int videoFps, int videoStartBitrate, String videoCodec,
                                    boolean videoCodecHwAcceleration, int audioStartBitrate, String audioCodec,
                                    boolean cpuOveruseDetection) {
        this.videoCallEnabled = videoCallEnabled;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
        this.videoCodecHwAcceleration = videoCodecHwAcceleration;
    }
}
