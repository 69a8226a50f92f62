/*
 * Swipe-to-reveal handling is split between two methods sharing the touch state. On a finger down,
 * onInterceptTouchEvent records the start point, closes the previous row when another is touched,
 * and remembers the touched row if it has a menu. Once a move is mostly horizontal and past the
 * touch slop, it takes the gesture. From then on, onTouchEvent drags the row's last child between
 * minus the menu width and zero. On release it snaps the row open or closed at half the menu
 * width.
 */
package com.xy.xydownloadviewsdk.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list whose rows slide left to show their menu: a row's first child is the menu, lying at its
 * right under the last child, which slides over it. One row is open at a time; a touch elsewhere
 * closes it.
 */
public class SlideRecyclerView extends RecyclerView {

    /**
     * The smallest finger travel, in pixels, the system treats as a drag.
     */
    private final int touchSlop;
    /**
     * The row that may slide. It is null when the finger landed on empty space or on a row with a
     * single child.
     */
    private ViewGroup slideRow;
    private int downX;
    private int downY;
    private int lastX;
    /**
     * Set when the gesture is taken and cleared on up or cancel; while it is true, onTouchEvent
     * moves the row instead of scrolling.
     */
    private boolean sliding;

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downX = x;
            downY = y;
            lastX = x;
            View row = findChildViewUnder(x, y);
            // Touching the same row again keeps its state, so an open menu can be dragged shut or
            // its buttons tapped.
            if (row != slideRow) {
                hidenMenu();
                // More than one child is required: child 0 is the menu and the last child is the
                // part that slides.
                slideRow = row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1 ? (ViewGroup) row : null;
            }
        } else if (e.getAction() == MotionEvent.ACTION_MOVE && slideRow != null
                && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(y - downY)) {
            // With a touch slop of 16, a move of dx 20 and dy 5 is taken here. A move of dx 20 and
            // dy 25 stays with the list for vertical scrolling.
            sliding = true;
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!sliding) {
            return super.onTouchEvent(e);
        }
        // The menu width is read on each event rather than stored.
        int menuWidth = slideRow.getChildAt(0).getWidth();
        View content = slideRow.getChildAt(slideRow.getChildCount() - 1);
        int x = (int) e.getX();
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves by the distance since the last event. With a menu width of 200, the content at
            // -180 and a 50 pixel move left, the result is -230, which is clamped to -200. Moving
            // right past 0 is clamped to 0.
            float shift = content.getTranslationX() + x - lastX;
            content.setTranslationX(Math.max(-menuWidth, Math.min(0, shift)));
            lastX = x;
        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            sliding = false;
            // With a menu width of 200, a release at -120 gives 120, which is over 100, so the row
            // opens to -200. A release at -80 closes it to 0.
            content.animate().translationX(-content.getTranslationX() > menuWidth / 2 ? -menuWidth : 0).setDuration(150);
        }
        // Every event is consumed while sliding, so the list does not scroll under the finger.
        return true;
    }

    /** Closes the open row. */
    public void hidenMenu() {
        // isShowMenu also covers a null slideRow.
        if (isShowMenu()) {
            // Closes at once, without animation.
            slideRow.getChildAt(slideRow.getChildCount() - 1).setTranslationX(0);
        }
    }

    public boolean isShowMenu() {
        // Any nonzero offset counts as open, including a row only partly dragged.
        return slideRow != null && slideRow.getChildAt(slideRow.getChildCount() - 1).getTranslationX() != 0;
    }
}
