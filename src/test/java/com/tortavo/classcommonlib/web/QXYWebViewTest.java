/*
 * Shows a QXYWebView dialog over a plain activity and checks one open and close: the URL loaded,
 * the title shown, and the activity held in portrait while the dialog is open. Tapping the back
 * image closes the dialog, returns the activity to landscape and blanks the page. A second show on
 * the same dialog then loads a new page and title, so a closed dialog can be shown again.
 */
package com.tortavo.classcommonlib.web;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.tortavo.classcommonlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QXYWebViewTest {

    @Test
    public void opensThePageWithItsTitleInPortraitAndGoesBackToLandscape() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QXYWebView dialog = new QXYWebView(activity);
        dialog.show("http://127.0.0.1/tip.html", "Class notice");

        // The same WebView is checked again after the second show.
        WebView web = dialog.findViewById(R.id.slComWebView);
        assertEquals("http://127.0.0.1/tip.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("Class notice", ((TextView) dialog.findViewById(R.id.slWebTitle)).getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // Idling the main looper runs whatever the click posts before the dialog state and
        // orientation are checked.
        dialog.findViewById(R.id.slBackImage).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

        dialog.show("http://127.0.0.1/second.html", "Second");
        assertEquals("Second", ((TextView) dialog.findViewById(R.id.slWebTitle)).getText().toString());
        assertEquals("http://127.0.0.1/second.html", shadowOf(web).getLastLoadedUrl());
    }
}
