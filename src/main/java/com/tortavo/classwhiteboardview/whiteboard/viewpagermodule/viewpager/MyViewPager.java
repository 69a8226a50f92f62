/*
 * Lets the owner stop swiping with setPagingEnabled(false) and reports single taps to an
 * OnViewClickListener through a GestureDetector fed from onTouchEvent.
 */
package com.tortavo.classwhiteboardview.whiteboard.viewpagermodule.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.tortavo.classwhiteboardview.whiteboard.core.OnViewClickListener;

/**
 * A ViewPager whose swiping can be turned off; a tap that no page takes is reported as a click.
 */
public class MyViewPager extends ViewPager {
    private boolean pagingEnabled = true;
    private OnViewClickListener onViewClickListener;
    private final GestureDetector tapDetector;

    public MyViewPager(Context context, AttributeSet attrs) {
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

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With paging off the pager never intercepts, so a touch that starts on a page goes to
        // that page's views first.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event reaching onTouchEvent feeds the detector, whether paging is on or off.
        tapDetector.onTouchEvent(ev);
        // With paging off the event is consumed without reaching ViewPager's own handling, so no
        // drag or page change starts.
        return !pagingEnabled || super.onTouchEvent(ev);
    }
}
