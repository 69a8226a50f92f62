/*
 * A ViewPager whose touch paging can be switched off. While the flag is false, both touch hooks
 * return false before the ViewPager sees the event, so drags neither get intercepted nor turn
 * pages.
 */
package com.xy.xydownloadviewsdk.tabview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以设置是否可以滑动的ViewPager
 */

public class ViewPagerSlide extends ViewPager {
    // true:允许滑动  false:不允许滑动
    private boolean isSlide = false;

    public ViewPagerSlide(Context context) {
        super(context);
    }

    public ViewPagerSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlide(boolean slide) {
        isSlide = slide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so with sliding off the superclass gets no event. Paging through
        // setCurrentItem still works.
        return isSlide && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isSlide && super.onTouchEvent(ev);
    }
}
