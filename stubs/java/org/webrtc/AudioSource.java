package org.webrtc;

/**
 * Stand-in for libjingle's org.webrtc.AudioSource, the microphone: a device, so a plain one that
 * hears a steady tone.
 */
public class AudioSource {

    /** The tone's amplitude (16-bit samples). */
    static final int LEVEL = 8000;
}
