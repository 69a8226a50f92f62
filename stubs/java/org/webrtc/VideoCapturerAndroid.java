package org.webrtc;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for libjingle's org.webrtc.VideoCapturerAndroid, the camera: a device, so a plain one.
 * It gives 320x240 frames of one colour, ten a second (blue from the front camera, green from
 * the back one), turned by the camera degree.
 */
public class VideoCapturerAndroid implements VideoCapturer {

    public interface CameraEventsHandler {
        void onCameraError(String error);

        void onCameraOpening(int cameraId);

        void onFirstFrameAvailable();

        void onCameraFreezed(String error);

        void onCameraClosed();
    }

    public interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String error);
    }

    private final CameraEventsHandler events;
    private volatile boolean front;
    private volatile int degree;
    private ScheduledFuture<?> capture;
    private VideoRenderer.I420Frame frame;

    private VideoCapturerAndroid(boolean front, CameraEventsHandler events) {
        this.front = front;
        this.events = events;
    }

    /** name as JWebRtcClient.getDeviceName gives it; null opens the front camera. */
    public static VideoCapturerAndroid create(String name, CameraEventsHandler events) {
        return new VideoCapturerAndroid(name == null || !name.contains("Facing back"), events);
    }

    synchronized void start(final VideoSource source) {
        if (capture != null) {
            return;
        }
        events.onCameraOpening(front ? 1 : 0);
        final boolean[] first = {true};
        capture = PeerConnectionFactory.CLOCK.scheduleAtFixedRate(() -> {
            source.onFrame(frame());
            if (first[0]) {
                first[0] = false;
                events.onFirstFrameAvailable();
            }
        }, 0, 100, TimeUnit.MILLISECONDS);
    }

    private VideoRenderer.I420Frame frame() {
        int y = front ? 41 : 145;
        if (frame == null || frame.rotationDegree != degree || (frame.yuvPlanes[0].get(0) & 0xff) != y) {
            frame = front ? VideoRenderer.I420Frame.flat(320, 240, degree, 41, 240, 110)
                    : VideoRenderer.I420Frame.flat(320, 240, degree, 145, 54, 34);
        }
        return frame;
    }

    synchronized void stop() {
        if (capture != null) {
            capture.cancel(false);
            capture = null;
            events.onCameraClosed();
        }
    }

    public void switchCamera(CameraSwitchHandler handler) {
        front = !front;
        handler.onCameraSwitchDone(front);
    }

    /** A picture of one colour looks the same mirrored. */
    public void setOpenCameraMirror(boolean mirror) {
    }

    public void setCameraDegree(int degree) {
        this.degree = degree;
    }
}
