package com.tortavo.classmainsdk.utils.scanqrcode.zxinglib.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the QR scanner's camera (a device): it captures nothing. What stands before it is
 * a picture, the one put in scene or else the image file named by the system property
 * qrcamera.picture; the preview shows that picture, and each requested preview frame is that
 * picture, delivered a moment later on the main thread as a camera's frames are.
 */
public class CameraManager {

    public interface PreviewCallback {
        void onPreviewFrame(Bitmap frame);
    }

    private static final long FRAME_MS = 200;

    /** What the camera sees; null leaves it dark (no frames). */
    public static Bitmap scene;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap picture;

    public void openDriver(ImageView preview) {
        String file = System.getProperty("qrcamera.picture");
        picture = scene != null || file == null ? scene : decode(file);
        preview.setImageBitmap(picture);
    }

    /** The picture in the file, or null (dark) when there is none; read as bytes, not by path. */
    private static Bitmap decode(String file) {
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(file));
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }

    public void requestPreviewFrame(final PreviewCallback callback) {
        if (picture == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (picture != null) {
                    callback.onPreviewFrame(picture);
                }
            }
        }, FRAME_MS);
    }

    public void closeDriver() {
        picture = null;
        handler.removeCallbacksAndMessages(null);
    }
}
