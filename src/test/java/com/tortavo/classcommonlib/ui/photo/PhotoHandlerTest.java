/*
 * Tests PhotoHandler's choice sheet. Choosing the album starts a chooser; the picked picture is
 * then sent to a crop activity through a file-provider URI, and the crop result gives the path of
 * the cropped file. Taking a photo without the camera permission requests it instead of opening
 * the camera. The test returns results itself by calling onActivityResult with the request codes
 * it recorded.
 */
package com.tortavo.classcommonlib.ui.photo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.tortavo.classmainsdk.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoHandlerTest {

    private Activity activity;
    private PhotoHandler handler;
    private final List<String> paths = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler = PhotoHandler.create();
        // Every path the handler returns is appended to paths.
        handler.setOnPhotoHandlerListener(paths::add);
    }

    private void choose(String text) {
        handler.show(activity);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // App.find locates the sheet entry with the given text inside the dialog's views.
        App.find(sheet.getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void aPictureFromTheAlbumIsCroppedAndItsPathReturned() throws Exception {
        // Only this test grants storage write access, and it creates an empty file under DCIM so
        // the handler has a real file to pass on.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/cat.jpg");
        picked.getParentFile().mkdirs();
        new FileOutputStream(picked).close();

        choose("从相册选择");
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, album.intent.getAction());
        // Returns the picked file's URI under the chooser's own request code.
        handler.onActivityResult(album.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The file URI is expected to become a content URI of the file provider, with the path
        // under "external".
        assertEquals("content://com.tortavo.classmainsdk.fileProvider/external/DCIM/cat.jpg", crop.intent.getData().toString());
        // The crop result has no data; the path is expected to be crop_photo.jpg in external
        // storage.
        handler.onActivityResult(crop.requestCode, Activity.RESULT_OK, null);

        assertEquals("[" + new File(Environment.getExternalStorageDirectory(), "crop_photo.jpg").getPath() + "]", paths.toString());
    }

    @Test
    public void withoutPermissionTheCameraIsNotOpenedButPermissionAsked() {
        choose("拍照");
        // Robolectric records the permission request as an activity started for result, and the
        // null that follows shows the camera was never started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A cancelled result with request code 1 must produce no path.
        handler.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(0, paths.size());
    }
}
