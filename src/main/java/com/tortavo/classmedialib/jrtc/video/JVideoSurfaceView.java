/*
 * Turns each WebRTC I420 frame into an ARGB bitmap and draws it centred on black, rotated by the
 * frame's rotation, scaled to fit whole and optionally mirrored. renderFrame drives each draw, and
 * toBitmap reuses one bitmap and pixel array while the frame size stays the same.
 */
package com.tortavo.classmedialib.jrtc.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

import org.webrtc.VideoRenderer;

/** Draws the frames of a video track on its surface, turned, fitted and centred. */
public class JVideoSurfaceView extends SurfaceView implements VideoRenderer.Callbacks {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean mirror;
    private Bitmap bitmap;
    private int[] pixels;

    public JVideoSurfaceView(Context context) {
        super(context);
    }

    /** mirror: show the picture flipped left to right, as a front camera's preview. */
    public void initData(boolean mirror) {
        this.mirror = mirror;
    }

    public VideoRenderer.Callbacks getVideoRendererCallbacks() {
        return this;
    }

    /**
     * Synchronized so that two frames never write the shared bitmap and pixel array at once.
     */
    @Override
    public synchronized void renderFrame(VideoRenderer.I420Frame frame) {
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        // lockCanvas gives null while the surface is unavailable. The frame is still released,
        // then skipped.
        if (canvas == null) {
            VideoRenderer.renderFrameDone(frame);
            return;
        }
        try {
            Bitmap picture = toBitmap(frame);
            // At 90 or 270 degrees, width and height swap on screen. For example, 640x480 at 90
            // degrees on a 1080x1920 canvas gives scale = min(1080/480, 1920/640) = 2.25.
            boolean turned = frame.rotationDegree % 180 != 0;
            float scale = Math.min(canvas.getWidth() / (float) (turned ? frame.height : frame.width),
                    canvas.getHeight() / (float) (turned ? frame.width : frame.height));
            canvas.drawColor(Color.BLACK);
            // The bitmap takes these steps in reverse order: it is rotated about its centre, then
            // scaled (a negative x mirrors it along the screen's axis), then moved to the canvas
            // centre.
            canvas.translate(canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            canvas.scale(mirror ? -scale : scale, scale);
            canvas.rotate(frame.rotationDegree);
            canvas.drawBitmap(picture, -frame.width / 2f, -frame.height / 2f, paint);
        } finally {
            // Posts the locked canvas and releases the frame even when the conversion throws.
            holder.unlockCanvasAndPost(canvas);
            VideoRenderer.renderFrameDone(frame);
        }
    }

    private Bitmap toBitmap(VideoRenderer.I420Frame frame) {
        int w = frame.width;
        int h = frame.height;
        if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            pixels = new int[w * h];
        }
        ByteBuffer yp = frame.yuvPlanes[0];
        ByteBuffer up = frame.yuvPlanes[1];
        ByteBuffer vp = frame.yuvPlanes[2];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                // Fixed-point YUV to RGB with coefficients scaled by 256, plus 128 for rounding; &
                // 0xff reads the bytes as unsigned. For example, Y=235 and U=V=128 give
                // (298*219+128)>>8 = 255, which is white.
                int y = 298 * ((yp.get(row * frame.yuvStrides[0] + col) & 0xff) - 16) + 128;
                // The chroma planes are half size in both directions, so each sample covers 2x2
                // pixels.
                int u = (up.get(row / 2 * frame.yuvStrides[1] + col / 2) & 0xff) - 128;
                int v = (vp.get(row / 2 * frame.yuvStrides[2] + col / 2) & 0xff) - 128;
                pixels[row * w + col] = Color.rgb(clamp((y + 409 * v) >> 8), clamp((y - 100 * u - 208 * v) >> 8),
                        clamp((y + 516 * u) >> 8));
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
