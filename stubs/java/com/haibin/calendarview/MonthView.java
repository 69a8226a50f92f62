package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

import java.util.List;

/**
 * Stand-in for the calendar view library's month grid: six weeks around the month shown, drawn
 * by the subclass's hooks, one cell per day.
 */
public abstract class MonthView extends BaseView {

    public MonthView(Context context) {
        super(context);
    }

    @Override
    List<Calendar> days() {
        return host.monthDays();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        prepare();
        List<Calendar> days = days();
        DayPainter painter = new DayPainter() {
            @Override
            public boolean selected(Canvas c, Calendar day, int x, int y, boolean hasScheme) {
                return onDrawSelected(c, day, x, y, hasScheme);
            }

            @Override
            public void scheme(Canvas c, Calendar day, int x, int y) {
                onDrawScheme(c, day, x, y);
            }

            @Override
            public void text(Canvas c, Calendar day, int x, int y, boolean hasScheme, boolean isSelected) {
                onDrawText(c, day, x, y, hasScheme, isSelected);
            }
        };
        for (int i = 0; i < days.size(); i++) {
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            onLoopStart(x, y);
            drawDay(canvas, days.get(i), x, y, painter);
        }
    }

    protected void onLoopStart(int x, int y) {
    }

    /** Draws the selection; returns whether the day's mark is to be drawn too. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
