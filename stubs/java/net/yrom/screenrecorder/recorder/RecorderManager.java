/*
 * Asks for screen capture, then, on a granted result for its own request code, marks recording and
 * calls onRecordStart only once; stopScreenRecord calls onRecordStop only while recording. A
 * listener must be set before either callback fires.
 */
package net.yrom.screenrecorder.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

/**
 * Stand-in for the screen recorder (net.yrom.screenrecorder, not served by any registry): it asks
 * for the screen-capture permission as the recorder does and reports the recording started once
 * it is granted, and stopped; nothing is captured or streamed.
 */
public class RecorderManager {

    private static final int REQUEST_SCREEN_CAPTURE = 0x4D50;

    private final Activity activity;
    private OnRecorderManagerListener onRecorderManagerListener;
    private boolean recording;

    private RecorderManager(Activity activity) {
        this.activity = activity;
    }

    public void setOnRecorderManagerListener(OnRecorderManagerListener onRecorderManagerListener) {
        this.onRecorderManagerListener = onRecorderManagerListener;
    }

    public void createScreenCapture() {
        MediaProjectionManager manager =
                (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SCREEN_CAPTURE && resultCode == Activity.RESULT_OK && !recording) {
            recording = true;
            onRecorderManagerListener.onRecordStart();
        }
    }

    public void stopScreenRecord() {
        if (recording) {
            recording = false;
            onRecorderManagerListener.onRecordStop();
        }
    }

    public interface OnRecorderManagerListener {
        void onRecordStart();

        void onRecordStop();

        void onStreamError();
    }

    public static class RecordRtmpBuilder {
        private Activity activity;

        public RecordRtmpBuilder with(Activity activity) {
            this.activity = activity;
            return this;
        }

        public RecorderManager build() {
            return new RecorderManager(activity);
        }
    }
}
