package org.webrtc;

import android.media.AudioFormat;
import android.media.AudioManager;

/**
 * Stand-in for libjingle's org.webrtc.AudioTrack. A local track sends the microphone's level
 * (nothing while switched off); a remote one plays what arrives on the speaker
 * (android.media.AudioTrack), 100 ms of a 440 Hz tone at the sent level for each packet.
 */
public class AudioTrack extends MediaStreamTrack {

    private static final int RATE = 16000;
    private static final int SAMPLES = RATE / 10;
    private android.media.AudioTrack speaker;

    AudioTrack(String id) {
        super(id);
    }

    /** The level this local track sends now. */
    int level() {
        return enabled ? AudioSource.LEVEL : 0;
    }

    synchronized void play(int level) {
        if (speaker == null) {
            speaker = new android.media.AudioTrack(AudioManager.STREAM_VOICE_CALL, RATE,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, SAMPLES * 4,
                    android.media.AudioTrack.MODE_STREAM);
            speaker.play();
        }
        byte[] pcm = new byte[SAMPLES * 2];
        for (int i = 0; i < SAMPLES; i++) {
            int sample = (int) (level * Math.sin(2 * Math.PI * 440 * i / RATE));
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        speaker.write(pcm, 0, pcm.length);
    }

    synchronized void stop() {
        if (speaker != null) {
            speaker.release();
            speaker = null;
        }
    }
}
