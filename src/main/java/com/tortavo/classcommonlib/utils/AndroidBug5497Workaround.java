/*
 * assistActivity hooks a layout listener on the activity's content view, which the view tree
 * observer keeps alive. On each layout pass fit reads the visible window bottom and, when it has
 * changed, sizes the content to it or back to full height and tells the listener.
 */
package com.tortavo.classcommonlib.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen activity the window does not shrink for the soft keyboard (Android issue 5497):
 * this fits the content view to the part of the window the keyboard leaves visible.
 */
public class AndroidBug5497Workaround {

    public interface OnKeyboardListener {
        void onKeyboardChange(boolean shown, int visibleHeight);
    }

    private final View content;
    private final OnKeyboardListener listener;
    /**
     * 0 at first, so the first pass always fits.
     */
    private int previousHeight;

    public static void assistActivity(Activity activity, OnKeyboardListener listener) {
        new AndroidBug5497Workaround(activity, listener);
    }

    private AndroidBug5497Workaround(Activity activity, OnKeyboardListener listener) {
        this.listener = listener;
        FrameLayout frame = activity.findViewById(android.R.id.content);
        // Null before setContentView, so assistActivity must be called after it.
        content = frame.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fit();
            }
        });
    }

    private void fit() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        int height = visible.bottom;
        // requestLayout below causes another layout pass; this check stops it repeating.
        if (height == previousHeight) {
            return;
        }
        previousHeight = height;
        int full = content.getRootView().getHeight();
        // The keyboard counts as shown when more than a quarter is hidden: root 2000, bottom 1100
        // hides 900 > 500, shown; bottom 1880 hides 120, not shown.
        boolean shown = full - height > full / 4;
        ViewGroup.LayoutParams params = content.getLayoutParams();
        params.height = shown ? height : ViewGroup.LayoutParams.MATCH_PARENT;
        content.requestLayout();
        if (listener != null) {
            listener.onKeyboardChange(shown, height);
        }
    }
}
