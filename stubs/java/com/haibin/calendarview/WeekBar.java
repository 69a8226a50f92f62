package com.haibin.calendarview;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the calendar view library's row of weekday names above the grid: told of the first
 * day of the week and of each selected day.
 */
public class WeekBar extends LinearLayout {

    public WeekBar(Context context) {
        super(context);
    }

    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
    }

    protected void onWeekStartChange(int weekStart) {
    }

    /** The column of the day's weekday, counted from the first day of the week. */
    protected int getViewIndexByCalendar(Calendar calendar, int weekStart) {
        return (CalendarView.weekday(calendar) - weekStart + 7) % 7;
    }
}
