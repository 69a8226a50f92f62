package com.haibin.calendarview;

import android.view.View;

/** The days of the calendar stand-in as a user sees them (marked or not) and taps them. */
public final class Days {

    private Days() {
    }

    public static boolean marked(CalendarView view, java.util.Calendar day) {
        return view.scheme(Calendar.of(day)) != null;
    }

    public static void tap(CalendarView view, java.util.Calendar day) {
        view.select(Calendar.of(day), true);
    }

    /** Whether the week row shows instead of the month grid. */
    public static boolean week(CalendarView view) {
        return view.weekShown() && ((View) view.getParent()).isShown();
    }
}
