package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

/**
 * Stand-in for the calendar view library's week row: the week of the selected day, drawn by the
 * subclass's hooks.
 */
public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    @Override
    List<Calendar> days() {
        return host.weekDays();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        prepare();
        List<Calendar> days = days();
        DayPainter painter = new DayPainter() {
            @Override
            public boolean selected(Canvas c, Calendar day, int x, int y, boolean hasScheme) {
                return onDrawSelected(c, day, x, hasScheme);
            }

            @Override
            public void scheme(Canvas c, Calendar day, int x, int y) {
                onDrawScheme(c, day, x);
            }

            @Override
            public void text(Canvas c, Calendar day, int x, int y, boolean hasScheme, boolean isSelected) {
                onDrawText(c, day, x, hasScheme, isSelected);
            }
        };
        for (int i = 0; i < days.size(); i++) {
            drawDay(canvas, days.get(i), i * mItemWidth, 0, painter);
        }
    }

    /** Draws the selection; returns whether the day's mark is to be drawn too. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);
}
