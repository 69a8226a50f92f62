/*
 * Puts a BigRtcVideoPlayer in an activity layout and checks its name labels and the touches it
 * reports. updateMediaStatus(0, 0) makes the player show two texts containing the name, the plain
 * name and the name with a suffix, while (1, 1) leaves only the plain name. A down and up at one
 * point is reported as dragDown and then onClick with the player's uid; a down, a move and an up
 * are reported as dragDown, dragMoving and dragMoveEnd, with no click.
 */
package com.tortavo.classmedialib;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavo.classmedialib.drag.DragFrameListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RtcVideoPlayerTest {

    /**
     * DragFrameListener callbacks in the order they arrived, with taps as "tap <uid>".
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void thePlayerShowsTheMediaStatusAndReportsTapsAndDrags() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        BigRtcVideoPlayer player = new BigRtcVideoPlayer(activity);
        layout.addView(player);
        player.setName("Li");
        player.setUid("7");
        player.setViewSizeForFullWidth();
        player.setDragFrameListener(new DragFrameListener() {
            @Override
            public void dragDown() {
                heard.add("down");
            }

            @Override
            public void dragMoving(int respondView) {
                heard.add("moving");
            }

            @Override
            public void dragMoveEnd(int respondView) {
                heard.add("end");
            }

            @Override
            public void onClick(String uId) {
                heard.add("tap " + uId);
            }
        });

        player.updateMediaStatus(0, 0);
        assertEquals(Arrays.asList("Li", "Li (静音)"), shown(player));
        player.updateMediaStatus(1, 1);
        assertEquals(Arrays.asList("Li"), shown(player));

        touch(player, MotionEvent.ACTION_DOWN, 10);
        touch(player, MotionEvent.ACTION_UP, 10);
        touch(player, MotionEvent.ACTION_DOWN, 10);
        touch(player, MotionEvent.ACTION_MOVE, 200);
        touch(player, MotionEvent.ACTION_UP, 200);
        // A click is expected only for the press without movement; the press moved 190 pixels on
        // each axis is reported as a drag instead.
        assertEquals(Arrays.asList("down", "tap 7", "down", "moving", "end"), heard);
    }

    private static List<String> shown(View player) {
        ArrayList<View> views = new ArrayList<>();
        // Matches every view whose text contains "Li", ignoring case. View groups search only
        // their visible children, so a hidden label drops out of the result.
        player.findViewsWithText(views, "Li", View.FIND_VIEWS_WITH_TEXT);
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    private static void touch(View view, int action, float at) {
        // Down and event time are both 0, and x and y both take the same value, so 10 to 200 is a
        // diagonal move.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, at, 0));
    }
}
