/*
 * Lets the owner stop finger scrolling with setCanScroll(false) and reports single taps to an
 * OnViewClickListener through a GestureDetector fed from onTouchEvent.
 */
package com.tortavo.classwhiteboardview.whiteboard.scrollimagemodule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.tortavo.classwhiteboardview.whiteboard.core.OnViewClickListener;

/**
 * A list whose scrolling by the finger can be turned off; a tap that no page takes is reported as
 * a click.
 */
public class MyTouchRecyclerView extends RecyclerView {
    private boolean canScroll = true;
    private OnViewClickListener onViewClickListener;
    private final GestureDetector tapDetector;

    public MyTouchRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onViewClickListener != null) {
                    onViewClickListener.onClick();
                }
                return true;
            }
        });
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // With scrolling off the list never intercepts, so a touch that starts on a page goes to
        // that page's views first.
        return canScroll && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Every event reaching onTouchEvent feeds the detector, whether scrolling is on or off.
        tapDetector.onTouchEvent(e);
        // With scrolling off the event is consumed without reaching RecyclerView's own handling,
        // so no drag or fling starts.
        return !canScroll || super.onTouchEvent(e);
    }
}
