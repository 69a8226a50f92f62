/*
 * The camera loop runs between onResume and onPause. onResume opens the driver on the preview view
 * and requests one frame. Each frame arrives in onPreviewFrame, and a failed decode requests the
 * next one, so at most one frame request is outstanding. onPause closes the driver, which ends the
 * loop until the next resume.
 */
package com.tortavo.classmainsdk.utils.scanqrcode.zxinglib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tortavo.classmainsdk.R;
import com.tortavo.classmainsdk.utils.scanqrcode.ScanCodeUtil;
import com.tortavo.classmainsdk.utils.scanqrcode.zxinglib.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;

/**
 * The QR scan screen (action ScanCodeUtil.ACTION_SCAN): shows the camera's preview and decodes its
 * frames until one holds a QR code, then returns the code's text as ScanCodeUtil.EXTRA_RESULT.
 * Back cancels.
 */
public class CaptureActivity extends AppCompatActivity implements CameraManager.PreviewCallback {

    private final CameraManager cameraManager = new CameraManager();
    private final QRCodeReader reader = new QRCodeReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private ImageView preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        preview = findViewById(R.id.capture_preview);
        // These hints make the reader decode the code's bytes as UTF-8 and spend more effort
        // searching each frame.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        findViewById(R.id.capture_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening the camera here and closing it in onPause releases it whenever this screen is
        // not in the foreground.
        cameraManager.openDriver(preview);
        cameraManager.requestPreviewFrame(this);
    }

    @Override
    protected void onPause() {
        cameraManager.closeDriver();
        super.onPause();
    }

    @Override
    public void onPreviewFrame(Bitmap frame) {
        // RGBLuminanceSource takes packed ARGB ints row by row, so the stride is the frame width.
        // A 640x480 frame fills 307 200 ints.
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels)));
        try {
            String text = reader.decode(bitmap, hints).getText();
            // The text returns to the caller's onActivityResult under EXTRA_RESULT once finish
            // closes the screen.
            setResult(RESULT_OK, new Intent().putExtra(ScanCodeUtil.EXTRA_RESULT, text));
            finish();
        } catch (ReaderException noCode) {
            reader.reset();
            cameraManager.requestPreviewFrame(this);
        }
    }
}
