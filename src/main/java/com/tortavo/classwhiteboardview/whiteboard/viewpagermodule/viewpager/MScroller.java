/*
 * Keeps the decelerating interpolator but replaces whatever duration the caller asks for with
 * DURATION, 300 ms.
 */
package com.tortavo.classwhiteboardview.whiteboard.viewpagermodule.viewpager;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * The pager's scroller: every page turn takes the same short time.
 */
public class MScroller extends Scroller {
    private static final int DURATION = 300;

    public MScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The passed duration is ignored, so the speed or distance of a swipe does not change how
        // long a turn takes.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
