/*
 * Shares cell size, paints and tap-to-select between the month and week grids. Here the cell
 * height is a fixed 46dp and the colours are fixed, where the library reads both from the
 * calendar's attributes. A tap picks its cell from the down point alone.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Part of the calendar view stand-in: what the month and week grids share, the paints and cell
 * size their subclasses draw with, and picking a day by tapping it.
 */
abstract class BaseView extends View {

    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;

    protected Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectTextPaint = textPaint(Color.WHITE);
    protected Paint mCurMonthTextPaint = textPaint(0xFF333333);
    protected Paint mOtherMonthTextPaint = textPaint(0xFFBBBBBB);
    protected Paint mCurDayTextPaint = textPaint(0xFF5DC0BA);

    CalendarView host;
    private float downX;
    private float downY;

    BaseView(Context context) {
        super(context);
        mItemHeight = (int) (46 * context.getResources().getDisplayMetrics().density);
        mSelectedPaint.setColor(0xFF5DC0BA);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSchemePaint.setColor(0xFF5DC0BA);
        mSchemePaint.setStyle(Paint.Style.STROKE);
        mSchemePaint.setStrokeWidth(2);
    }

    private Paint textPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        return paint;
    }

    /** The days shown, row by row, seven a row. */
    abstract List<Calendar> days();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rows = (days().size() + 6) / 7;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows * mItemHeight);
    }

    /** Sizes the cells, then lets the subclass adjust its paints. */
    void prepare() {
        mItemWidth = getWidth() / 7;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2;
        onPreviewHook();
    }

    protected void onPreviewHook() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && mItemWidth > 0) {
            int index = (int) (downY / mItemHeight) * 7 + Math.min(6, (int) (downX / mItemWidth));
            List<Calendar> days = days();
            if (index < days.size()) {
                host.select(days.get(index), true);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Draws each day: its selection, then its mark where selection leaves room, then its text. */
    void drawDay(Canvas canvas, Calendar day, int x, int y, DayPainter painter) {
        boolean selected = day.sameDay(host.selected);
        Calendar mark = host.scheme(day);
        boolean drawMark = mark != null;
        if (selected) {
            drawMark = painter.selected(canvas, day, x, y, drawMark) && drawMark;
        }
        if (drawMark) {
            int color = mSchemePaint.getColor();
            if (mark.getSchemeColor() != 0) {
                mSchemePaint.setColor(mark.getSchemeColor());
            }
            painter.scheme(canvas, day, x, y);
            mSchemePaint.setColor(color);
        }
        painter.text(canvas, day, x, y, mark != null, selected);
    }

    /** The drawing hooks of one grid type. */
    interface DayPainter {
        boolean selected(Canvas canvas, Calendar day, int x, int y, boolean hasScheme);

        void scheme(Canvas canvas, Calendar day, int x, int y);

        void text(Canvas canvas, Calendar day, int x, int y, boolean hasScheme, boolean isSelected);
    }
}
