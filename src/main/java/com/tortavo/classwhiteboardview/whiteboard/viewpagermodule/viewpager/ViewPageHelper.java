/*
 * Replaces a ViewPager's private "mScroller" field with an MScroller built on the pager's context,
 * by reflection, and gives that MScroller back through getScroller.
 */
package com.tortavo.classwhiteboardview.whiteboard.viewpagermodule.viewpager;

import android.support.v4.view.ViewPager;

import java.lang.reflect.Field;

/**
 * Gives a ViewPager an MScroller in place of its own scroller.
 */
public class ViewPageHelper {
    private final MScroller scroller;

    public ViewPageHelper(ViewPager viewPager) {
        scroller = new MScroller(viewPager.getContext());
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, scroller);
        } catch (Exception e) {
            // A missing field or refused access stops construction with an IllegalStateException,
            // so the pager is never left half set up.
            throw new IllegalStateException(e);
        }
    }

    public MScroller getScroller() {
        return scroller;
    }
}
