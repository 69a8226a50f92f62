/*
 * Tests ColorMenu. Its button opens a popup of colours and widths: each button click reaches the
 * ColorMenuClickListener, and each choice reaches the ColorSelectListener. Events are recorded as
 * strings in order, so the final assertion checks both what was reported and the sequence. After
 * setPaintDefaultColor(1), the test expects the first colour in the popup to be selected.
 */
package com.tortavo.classcommonlib.menu.text;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.menu.color.ColorMenu;
import com.tortavo.classcommonlib.menu.color.ColorMenuClickListener;
import com.tortavo.classcommonlib.menu.color.ColorSelectListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextColorMenuTest {

    @Test
    public void pickingAColourAndAWidthReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        ColorMenu menu = new ColorMenu(activity);
        root.addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Idling before the first click lets the menu finish laying out.
        shadowOf(getMainLooper()).idle();
        final List<String> events = new ArrayList<>();
        menu.setColorMenuClickListener(new ColorMenuClickListener() {
            @Override
            public void onColorMenuClick() {
                events.add("menu");
            }
        });
        menu.setColorSelectListener(new ColorSelectListener() {
            @Override
            public void onChoose(int color) {
                events.add("colour " + Integer.toHexString(color));
            }

            @Override
            public void onThickness(int thickness) {
                events.add("width " + thickness);
            }
        });
        menu.setPaintDefaultColor(1);

        menu.getColorMenuBtn().performClick();
        // Robolectric keeps the most recently shown popup, and the test holds on to it across both
        // openings.
        PopupWindow pop = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        LinearLayout colours = pop.getContentView().findViewById(R.id.pop_color_ll);
        assertTrue(colours.getChildAt(0).isSelected());
        // The fourth colour is expected to be #FD2C0A, and picking it closes the popup.
        colours.getChildAt(3).performClick();
        assertFalse(pop.isShowing());

        menu.getColorMenuBtn().performClick();
        // Widths are read from the same popup object, so the test expects the menu to reuse its
        // popup when reopened.
        LinearLayout widths = pop.getContentView().findViewById(R.id.pop_thickness_ll);
        // The second width is expected to report a thickness of 2.
        widths.getChildAt(1).performClick();

        assertEquals("[menu, colour " + Integer.toHexString(Color.parseColor("#FD2C0A")) + ", menu, width 2]", events.toString());
        // The chosen colour stays selected after the popup is reopened and a width is picked.
        assertTrue(colours.getChildAt(3).isSelected());
    }
}
