/*
 * Scans QR codes from the home tab without a camera: a test either sets the static
 * CameraManager.scene to a bitmap of the code, or writes the code as a PNG and names it in the
 * qrcamera.picture system property. scan finds the scan intent that the main screen started for a
 * result, runs that screen, lets it decode for 200 ms of looper time, and hands its result back.
 * The teacher test expects an authorization command to open the multi-screen confirm screen, and
 * the student test expects plain text as a toast. tearDown clears both the field and the property,
 * since both outlive a test.
 */
package com.tortavo.classmainsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tortavo.classmainsdk.utils.scanqrcode.ScanCodeUtil;
import com.tortavo.classmainsdk.utils.scanqrcode.zxinglib.camera.CameraManager;
import com.tortavo.qxcclasslivepluginsdk.QXCClassParams;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.MutiScreenConfirmActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Collections;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Scanning a QR code from the home tab: the camera stand-in shows the scan screen a picture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

    @Rule
    public AppRule standIn = new AppRule();

    private final App app = standIn.app;

    /**
     * Holds the picture file written by showFile; the folder is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // scene is static, so a picture left here would be seen by the next test's camera.
        CameraManager.scene = null;
        System.clearProperty("qrcamera.picture");
    }

    /** The pixels of a QR code of the text, 300 x 300. */
    private static int[] code(String text) throws WriterException {
        // The UTF-8 hint lets Chinese text be encoded as written.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        int[] pixels = new int[300 * 300];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels run row by row: i = 301 is x 1, y 1; set modules become opaque black, the
            // rest opaque white.
            pixels[i] = code.get(i % 300, i / 300) ? 0xFF000000 : 0xFFFFFFFF;
        }
        return pixels;
    }

    /** Puts a QR code of the text before the camera. */
    private static void show(String text) throws WriterException {
        CameraManager.scene = Bitmap.createBitmap(code(text), 300, 300, Bitmap.Config.ARGB_8888);
    }

    /** Puts a QR code of the text before the camera as a picture file named by qrcamera.picture. */
    private void showFile(String text) throws Exception {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // The same pixels that show uses, written to a file for the path that reads the picture
        // from disk.
        image.setRGB(0, 0, 300, 300, code(text), 0, 300);
        File picture = folder.newFile("code.png");
        ImageIO.write(image, "png", picture);
        System.setProperty("qrcamera.picture", picture.getPath());
    }

    /** Runs the scan screen the main screen asked for, and hands its result back. */
    private void scan(Activity main) {
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // Other intents started for a result are skipped until the scan one.
        while (!ScanCodeUtil.ACTION_SCAN.equals(asked.intent.getAction())) {
            asked = shadowOf(main).getNextStartedActivityForResult();
        }
        // The scan intent names an action, not a class; resolving it gives the class to open the
        // scan screen with.
        ResolveInfo screen = main.getPackageManager().resolveActivity(asked.intent, 0);
        Activity capture = app.open(new Intent(asked.intent).setClassName(main, screen.activityInfo.name));
        // 200 ms of looper time lets the screen decode the picture and set its result.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // The result answers the original intent, so the main screen sees the reply to its own
        // request.
        shadowOf(main).receiveResult(asked.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void theTeacherScansAnAuthorizationAfterAllowingTheCamera() throws Exception {
        Activity main = Tabs.signIn(app, true);
        App.tap(main, R.id.scan_btn);
        // Without the camera permission, the tap is expected only to ask for it, with request code
        // 23, and to start no scan.
        assertEquals(23, shadowOf(main).getLastRequestedPermission().requestCode);
        for (ShadowActivity.IntentForResult asked; (asked = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(ScanCodeUtil.ACTION_SCAN, asked.intent.getAction());
        }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The authorization is a JSON command whose token must reach the confirm screen unchanged.
        show("{\"command\":\"authorize\",\"data\":{\"token\":\"k|11|1|1001|0|5002|1\",\"name\":\"王老师\"}}");
        App.tap(main, R.id.scan_btn);
        scan(main);
        Intent confirm = Tabs.started(MutiScreenConfirmActivity.class);
        assertEquals("k|11|1|1001|0|5002|1", ((QXCClassParams) confirm.getSerializableExtra("qxcclass")).getToken());
    }

    @Test
    public void theStudentSeesTheScannedText() throws Exception {
        Activity main = Tabs.signIn(app, false);
        showFile("第3课 课后练习");
        // The student taps scan_iv, a different button from the teacher's scan_btn.
        App.tap(main, R.id.scan_iv);
        scan(main);
        // Text that is no command is expected back as a toast.
        App.awaitToast("第3课 课后练习");
    }
}
