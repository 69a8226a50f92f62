/*
 * Drives PlayMediaView under Robolectric through one scenario: a start and a delayed pause given
 * by code, which move the player without calling the listener, then user taps on the play button,
 * the view itself and the close button, which the listener records in sent in order. Positions
 * follow the main looper's clock, so each idleFor advances playback by its duration. A final stop
 * call hides the view and returns its player to idle.
 */
package com.tortavo.xyandroidplayskd.view.playmedia;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.tortavo.xyandroidplayskd.R;
import com.tortavo.xyandroidplayskd.player.LivingVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayMediaViewTest {

    /**
     * The same string is registered with the shadow media player and passed to setPlayUrl; the
     * registration is keyed by the data source built from it, so the two must match.
     */
    private static final String URL = "http://127.0.0.1:1/media/courseware.mp4";

    /**
     * Each listener call appends one line here; times are divided by 1000, so a position of 12000
     * ms reads as 12.
     */
    private final List<String> sent = new ArrayList<>();

    @Test
    public void roomCommandsDriveTheMediaAndTheUsersOwnGoToTheRoom() {
        // Registers a duration of 30000 ms and a preparation delay of 0 for URL, so the shadow
        // player can prepare it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(URL), null),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        PlayMediaView view = new PlayMediaView(activity, null);
        root.addView(view, new FrameLayout.LayoutParams(640, 360));
        view.setOnPlayMediaViewListener(new PlayMediaView.OnPlayMediaViewListener() {
            @Override
            public void onStart(String type, String url, long time, long total, String name) {
                sent.add("start " + type + " " + time / 1000 + " " + total + " " + name);
            }

            @Override
            public void onPause(String type, String url, long time, long total, String name) {
                sent.add("pause " + type + " " + time / 1000 + " " + total + " " + name);
            }

            @Override
            public void onStop(String type, long time) {
                sent.add("stop " + type + " " + time / 1000);
            }

            @Override
            public long delayTime() {
                // The delay pauseDelayInvoke waits before pausing: right after that call the
                // player still plays, and it is paused only once the looper has run 600 ms, past
                // these 500.
                return 500;
            }

            @Override
            public void onVisibilityChange(int visibility) {
            }

            @Override
            public void onClick() {
                sent.add("click");
            }
        });
        // The test checks the player's state directly rather than through the view.
        LivingVideoPlayer player = (LivingVideoPlayer) view.findViewById(R.id.play_media_player);

        view.setTitle("Lesson");
        view.setPlayUrl(URL, "video", 30000);
        // Starting at 5000 ms and letting 2000 ms of looper time pass puts the position at about
        // 7000 ms; the assertion allows 100 ms either way.
        view.start(5000);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(player.isPlaying());
        assertEquals(7000, view.getCurPostion(), 100);

        // After the listener's delay the player is paused with its position exactly 12000, though
        // playback had only reached about 7600, so this call also moves the position there;
        // neither it nor start calls the listener.
        view.pauseDelayInvoke(12000);
        assertTrue(player.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(player.isPaused());
        assertEquals(12000, view.getCurPostion());
        assertTrue(sent.isEmpty());

        // User taps: play sends start with 12 s and the total of 30000, a tap on the view sends
        // click, play again sends pause, and close sends stop, all at the 12 s position.
        view.findViewById(R.id.play_media_play).performClick();
        assertTrue(player.isPlaying());
        view.performClick();
        view.findViewById(R.id.play_media_play).performClick();
        view.findViewById(R.id.play_media_close).performClick();
        assertEquals("[start video 12 30000 Lesson, click, pause video 12 30000 Lesson, stop video 12]", sent.toString());

        // Stopping at the current position hides the view (GONE) and leaves the player idle.
        view.stop(view.getCurPostion());
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(player.isIdle());
    }
}
