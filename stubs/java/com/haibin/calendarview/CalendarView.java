package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the calendar view library's CalendarView (com.haibin.calendarview, not served): a
 * row of weekday names over a month grid, with weeks starting on Sunday. The classes of the name
 * row, the month grid and the week row come from the layout attributes week_bar_view, month_view
 * and week_view. Tapping a day selects it (a day of the next or previous month moves there);
 * scrollToPre/Next move a month and select its first day (today in the current month), or, while
 * CalendarLayout shows the week row instead of the month, move a week. Days given to
 * setSchemeDate (keyed "yyyyMMdd") carry a mark.
 */
public class CalendarView extends LinearLayout {

    public static final int WEEK_START_WITH_SUN = 1;
    public static final int WEEK_START_WITH_MON = 2;

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnWeekChangeListener {
        void onWeekChange(List<Calendar> weekCalendars);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private final int weekStart = WEEK_START_WITH_SUN;
    private final WeekBar weekBar;
    private final MonthView monthView;
    private final WeekView weekView;
    private final Calendar today;
    private int shownYear;
    private int shownMonth;
    Calendar selected;
    private Map<String, Calendar> schemes = new HashMap<>();

    private OnCalendarSelectListener selectListener;
    private OnYearChangeListener yearListener;
    private OnWeekChangeListener weekListener;
    private OnMonthChangeListener monthListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        today = Calendar.of(now);
        shownYear = today.getYear();
        shownMonth = today.getMonth();
        selected = today;
        WeekBar bar = create(attrs, "week_bar_view");
        weekBar = bar == null ? new WeekBar(context) : bar;
        monthView = create(attrs, "month_view");
        monthView.host = this;
        weekView = create(attrs, "week_view");
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (weekView != null) {
            weekView.host = this;
            weekView.setVisibility(GONE);
            addView(weekView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        weekBar.onWeekStartChange(weekStart);
        weekBar.onDateSelected(selected, weekStart, false);
    }

    /** Makes the view whose class the attribute names, or null without the attribute. */
    @SuppressWarnings("unchecked")
    private <T extends View> T create(AttributeSet attrs, String attr) {
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if (attr.equals(attrs.getAttributeName(i))) {
                try {
                    return (T) Class.forName(attrs.getAttributeValue(i))
                            .getConstructor(Context.class).newInstance(getContext());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(attr + ": " + attrs.getAttributeValue(i), e);
                }
            }
        }
        return null;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearListener = listener;
    }

    public void setOnWeekChangeListener(OnWeekChangeListener listener) {
        weekListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    public int getCurYear() {
        return today.getYear();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public int getCurDay() {
        return today.getDay();
    }

    public void scrollToCurrent() {
        select(today, false);
    }

    public void scrollToPre(boolean smoothScroll) {
        move(-1);
    }

    public void scrollToNext(boolean smoothScroll) {
        move(1);
    }

    /** The week row instead of the month grid, or the month again. */
    void showWeek(boolean week) {
        monthView.setVisibility(week ? GONE : VISIBLE);
        weekView.setVisibility(week ? VISIBLE : GONE);
    }

    boolean weekShown() {
        return weekView != null && weekView.getVisibility() == VISIBLE;
    }

    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates;
        invalidateGrids();
    }

    private void move(int by) {
        if (weekShown()) {
            java.util.Calendar day = date(selected.getYear(), selected.getMonth(), selected.getDay());
            day.add(java.util.Calendar.DAY_OF_MONTH, 7 * by);
            select(Calendar.of(day), false);
            return;
        }
        int index = shownYear * 12 + shownMonth - 1 + by;
        int year = index / 12;
        int month = index % 12 + 1;
        boolean current = year == today.getYear() && month == today.getMonth();
        select(Calendar.of(year, month, current ? today.getDay() : 1), false);
    }

    /** Selects the day, moving to its month first; tells the listeners what changed. */
    void select(Calendar day, boolean isClick) {
        if (day.sameDay(selected)) {
            return;
        }
        List<Calendar> oldWeek = weekDays();
        int oldYear = shownYear;
        boolean monthChanged = day.getYear() != shownYear || day.getMonth() != shownMonth;
        shownYear = day.getYear();
        shownMonth = day.getMonth();
        selected = day(day);
        weekBar.onDateSelected(selected, weekStart, isClick);
        if (monthChanged) {
            monthView.requestLayout();
            if (yearListener != null && oldYear != shownYear) {
                yearListener.onYearChange(shownYear);
            }
            if (monthListener != null) {
                monthListener.onMonthChange(shownYear, shownMonth);
            }
        }
        if (weekListener != null) {
            List<Calendar> newWeek = weekDays();
            if (!newWeek.get(0).sameDay(oldWeek.get(0))) {
                weekListener.onWeekChange(newWeek);
            }
        }
        invalidateGrids();
        if (selectListener != null) {
            selectListener.onCalendarSelect(selected, isClick);
        }
    }

    private void invalidateGrids() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    Calendar scheme(Calendar day) {
        return schemes == null ? null : schemes.get(day.toString());
    }

    /** Six weeks from the first day of the week on or before the 1st of the month shown. */
    List<Calendar> monthDays() {
        return weeksFrom(shownYear, shownMonth, 1, 42);
    }

    /** The seven days of the selected day's week. */
    List<Calendar> weekDays() {
        return weeksFrom(selected.getYear(), selected.getMonth(), selected.getDay(), 7);
    }

    /** count days from the first day of the week on or before the day. */
    private List<Calendar> weeksFrom(int year, int month, int day, int count) {
        java.util.Calendar first = date(year, month, day);
        int back = (first.get(java.util.Calendar.DAY_OF_WEEK) + 7 - weekStart) % 7;
        first.add(java.util.Calendar.DAY_OF_MONTH, -back);
        return run(first, count);
    }

    private List<Calendar> run(java.util.Calendar from, int count) {
        List<Calendar> days = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            days.add(day(Calendar.of(from)));
            from.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /** A copy of the day, marked for the month shown and today. */
    private Calendar day(Calendar date) {
        Calendar calendar = Calendar.of(date.getYear(), date.getMonth(), date.getDay());
        calendar.currentMonth = date.getYear() == shownYear && date.getMonth() == shownMonth;
        calendar.currentDay = calendar.sameDay(today);
        return calendar;
    }

    /** The day (month 1-based) as a java.util.Calendar at its start. */
    private static java.util.Calendar date(int year, int month, int day) {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, day);
        return date;
    }

    /** 1 Sunday ... 7 Saturday. */
    static int weekday(Calendar day) {
        return date(day.getYear(), day.getMonth(), day.getDay()).get(java.util.Calendar.DAY_OF_WEEK);
    }
}
