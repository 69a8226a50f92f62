package org.webrtc;

/** Stand-in for libjingle's org.webrtc.MediaCodecVideoEncoder: the stand-in's video needs no encoder. */
public class MediaCodecVideoEncoder {
}
