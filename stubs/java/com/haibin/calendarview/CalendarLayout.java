package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Stand-in for the calendar view library's layout that holds the calendar above the content
 * below it: a vertical LinearLayout in which a drag upwards shrinks the calendar to the selected
 * day's week, and a drag downwards, with the content scrolled to its top, opens the month again.
 */
public class CalendarLayout extends LinearLayout {

    private final int slop;
    private float downY;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return drag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        drag(event);
        return true;
    }

    /** Follows a drag; true once it has switched between month and week. */
    private boolean drag(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - downY) > slop) {
            CalendarView calendar = (CalendarView) getChildAt(0);
            View content = getChildAt(getChildCount() - 1);
            if (event.getY() < downY && !calendar.weekShown()) {
                calendar.showWeek(true);
                return true;
            }
            if (event.getY() > downY && calendar.weekShown() && !content.canScrollVertically(-1)) {
                calendar.showWeek(false);
                return true;
            }
        }
        return false;
    }
}
