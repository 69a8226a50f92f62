package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for libjingle's org.webrtc.VideoTrack: hands each frame to its renderers. A local
 * track gets its frames from its source (black ones while switched off), a remote one from its
 * peer connection.
 */
public class VideoTrack extends MediaStreamTrack {

    /** The camera behind a local track; null for a remote one. */
    final VideoSource source;
    private final List<VideoRenderer> renderers = new CopyOnWriteArrayList<>();
    private String lastCode;
    private VideoRenderer.I420Frame lastFrame;

    VideoTrack(String id, VideoSource source) {
        super(id);
        this.source = source;
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    public void removeRenderer(VideoRenderer renderer) {
        renderers.remove(renderer);
    }

    void render(VideoRenderer.I420Frame frame) {
        for (VideoRenderer renderer : renderers) {
            renderer.callbacks.renderFrame(frame);
        }
    }

    /** A remote frame as the peer sent it: "width height rotation y u v". */
    void receive(String code) {
        if (!code.equals(lastCode)) {
            String[] f = code.split(" ");
            lastFrame = VideoRenderer.I420Frame.flat(Integer.parseInt(f[0]), Integer.parseInt(f[1]),
                    Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]), Integer.parseInt(f[5]));
            lastCode = code;
        }
        render(lastFrame);
    }
}
