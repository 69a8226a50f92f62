package com.haibin.calendarview;

import android.view.View;

/** The days of the calendar stand-in as a user sees them (marked or not) and taps them. */
public final class Days {

    private Days() {
    }

    private static Calendar of(java.util.Calendar day) {
        return Calendar.of(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH) + 1,
                day.get(java.util.Calendar.DAY_OF_MONTH));
    }

    public static boolean marked(CalendarView view, java.util.Calendar day) {
        return view.scheme(of(day)) != null;
    }

    public static void tap(CalendarView view, java.util.Calendar day) {
        view.select(of(day), true);
    }

    /** Whether the week row shows instead of the month grid. */
    public static boolean week(CalendarView view) {
        return view.weekShown() && ((View) view.getParent()).isShown();
    }
}
