/*
 * Attaches a layout-change listener to a view and reports the view's new width and height only
 * when one of them differs from the previous layout. A view that moves but keeps its size produces
 * no call. One shared instance serves every caller.
 */
package com.tortavo.classcommonlib.utils;

import android.view.View;

/**
 * Tells a listener each new size of a view.
 */
public class ViewSizeChangeObserver {

    private static final ViewSizeChangeObserver INSTANCE = new ViewSizeChangeObserver();

    public interface ViewSizeChangeListener {
        void viewSize(int width, int height);
    }

    public static ViewSizeChangeObserver getInstance() {
        return INSTANCE;
    }

    public void listener(View view, final ViewSizeChangeListener listener) {
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Width is right - left and height is bottom - top. A view whose bounds go from
                // (0,0,100,50) to (10,0,110,50) stays 100x50, so nothing is reported. On a view's
                // first layout the old bounds are all 0, so a non-zero size is reported.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    listener.viewSize(right - left, bottom - top);
                }
            }
        });
    }
}
