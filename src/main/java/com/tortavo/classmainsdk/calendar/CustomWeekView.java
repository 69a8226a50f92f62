/*
 * Draws the day cells of a single-week row for the haibin CalendarView in the same style as the
 * month view. It fills a circle for the selected day, outlines one for scheme days, and draws the
 * day number, a dot under scheme days and a ring around today. Because a week is one row,
 * positions carry only x and circles are centered on the row's height. The paints use a slightly
 * different shade from the month view.
 */
package com.tortavo.classmainsdk.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;
import com.tortavo.classmainsdk.utils.DimeUtils;

/**
 * 自定义周视图
 */
public class CustomWeekView extends WeekView {
    //绘制原理，和月视图大同小异
    private int dotR = 5, circlePadding=4;// 日期下点的半径
    /**
     * Set in onPreviewHook as min(width, height)/5*2−7 with integer division; a 120×80 cell gives
     * 80/5=16, ×2=32, −7=25 px.
     */
    private int mRadius;
    private Paint mSolidDotPaint = new Paint();// 日期下实点的画笔
    private Paint mHollowDotPaint = new Paint();// 选择后，日期下空心点的画笔
    private Paint mRingCirclePaint = new Paint();// 给当天画圈
    public CustomWeekView(Context context) {
        super(context);

        setLayerType(View.LAYER_TYPE_SOFTWARE, mSelectedPaint);

        // 初始化实点画笔
        mSolidDotPaint.setAntiAlias(true);
        mSolidDotPaint.setStrokeWidth(2);
        mSolidDotPaint.setColor(0xFF77BEBA);
        mSolidDotPaint.setStyle(Paint.Style.FILL);

        // 初始化空心点画笔
        mHollowDotPaint.setAntiAlias(true);
        mHollowDotPaint.setStrokeWidth(2);
        mHollowDotPaint.setColor(0xFF77BEBA);
        mHollowDotPaint.setStyle(Paint.Style.FILL);

        // 初始化时间圆圈画笔
        mRingCirclePaint.setAntiAlias(true);
        mRingCirclePaint.setStrokeWidth(2);
        mRingCirclePaint.setColor(0xFF77BEBA);
        mRingCirclePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onPreviewHook() {
        //为避免每次绘制重新创建对象，draw方法循环用的对象应在此创建
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2 - 7;
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean isSelected) {
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2+circlePadding, mRadius, mSelectedPaint);

        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        // Uses a literal 4 equal to circlePadding. Changing circlePadding alone moves the selected
        // circle and the today ring but not this scheme circle.
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2+4, mRadius, mSchemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {

        // Paint colors, sizes and fake-bold are reset on each call, so values set for these paints
        // elsewhere never show.
        mSelectTextPaint.setColor(Color.WHITE);
        mCurMonthTextPaint.setColor(0xFF67757E);
        mOtherMonthTextPaint.setColor(0xFFC4CDD5);

        mCurMonthTextPaint.setTextSize(DimeUtils.dipToPx(getContext(),CalenderConstant.fontSize));
        mSelectTextPaint.setTextSize(DimeUtils.dipToPx(getContext(), CalenderConstant.fontSize));
        mOtherMonthTextPaint.setTextSize(DimeUtils.dipToPx(getContext(), CalenderConstant.fontSize));

        mCurMonthTextPaint.setFakeBoldText(false);
        mSelectTextPaint.setFakeBoldText(false);
        mOtherMonthTextPaint.setFakeBoldText(false);
        mCurDayTextPaint.setFakeBoldText(false);

        // 文字baseline
        float mBaseLine = mTextBaseLine;

        int cx = x + mItemWidth / 2;
        int cy = mItemHeight / 2;

        if (isSelected) {

            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mBaseLine,
                    mSelectTextPaint);

            // The dot's center sits 10 px above the row bottom.
            if (hasScheme) {
                // 绘制日期下面的点
                canvas.drawCircle(cx, mItemHeight - 10, dotR, mHollowDotPaint);
            }


        } else if (hasScheme){
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mBaseLine,
                    calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);

            // 绘制日期下面的点
            canvas.drawCircle(cx, mItemHeight - 10, dotR, mSolidDotPaint);

            // 绘制今天日期的小圆圈  画之前判断是否是当天
            if(calendar.isCurrentDay()){
                // The ring is 2 px inside mRadius, so it sits just within the size of the selected
                // and scheme circles.
                canvas.drawCircle(cx,cy+circlePadding,mRadius-2,mRingCirclePaint);
            }

        }else{

            // Unselected days without a scheme always use the current-month paint, unlike the
            // month view, so days from another month in this week are not greyed.
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mBaseLine,
                    mCurMonthTextPaint);

            // 绘制今天日期的小圆圈
            if(calendar.isCurrentDay()){
                canvas.drawCircle(cx,cy+circlePadding,mRadius-2,mRingCirclePaint);
            }
        }
    }

}
