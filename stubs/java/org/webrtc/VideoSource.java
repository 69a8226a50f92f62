package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for libjingle's org.webrtc.VideoSource: runs its camera from creation until stop(),
 * and hands each frame to its tracks.
 */
public class VideoSource {

    private final VideoCapturerAndroid capturer;
    final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    /** The camera's latest frame; null while stopped. */
    volatile VideoRenderer.I420Frame lastFrame;
    private VideoRenderer.I420Frame black;

    VideoSource(VideoCapturerAndroid capturer) {
        this.capturer = capturer;
        capturer.start(this);
    }

    void onFrame(VideoRenderer.I420Frame frame) {
        lastFrame = frame;
        for (VideoTrack track : tracks) {
            track.render(track.enabled ? frame : black(frame));
        }
    }

    VideoRenderer.I420Frame black(VideoRenderer.I420Frame frame) {
        if (black == null || black.width != frame.width || black.height != frame.height
                || black.rotationDegree != frame.rotationDegree) {
            black = VideoRenderer.I420Frame.flat(frame.width, frame.height, frame.rotationDegree, 16, 128, 128);
        }
        return black;
    }

    public void stop() {
        capturer.stop();
        lastFrame = null;
    }

    public void restart() {
        capturer.start(this);
    }
}
