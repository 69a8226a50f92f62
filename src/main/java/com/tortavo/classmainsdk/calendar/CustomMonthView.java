/*
 * Draws each day cell of the month grid for the haibin CalendarView. onPreviewHook sizes the
 * circle radius from the cell size, onDrawSelected fills a circle behind a selected day and
 * onDrawScheme outlines one for days with scheme data. onDrawText writes the day number, with a
 * dot under scheme days and a ring around today. The three extra paints share one color; only the
 * ring paint strokes, and both dot paints fill.
 */
package com.tortavo.classmainsdk.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.tortavo.classmainsdk.utils.DimeUtils;

/**
 * 自定义月视图
 */
public class CustomMonthView extends MonthView {

    private Paint mSolidDotPaint = new Paint();// 日期下实点的画笔
    private Paint mHollowDotPaint = new Paint();// 选择后，日期下空心点的画笔
    private Paint mRingCirclePaint = new Paint();// 给当天画圈
    private int mRadius;
    /**
     * dotR is the radius of the dot under a day; circlePadding shifts every circle 4 px below the
     * cell's vertical center.
     */
    private int dotR = 5,circlePadding=4;// 日期下点的半径


    public CustomMonthView(Context context) {
        super(context);

        setLayerType(View.LAYER_TYPE_SOFTWARE, mSelectedPaint);


        // 初始化实点画笔
        mSolidDotPaint.setAntiAlias(true);
        mSolidDotPaint.setStrokeWidth(2);
        mSolidDotPaint.setColor(0xFF5DC0BA);
        mSolidDotPaint.setStyle(Paint.Style.FILL);

        // 初始化空心点画笔
        mHollowDotPaint.setAntiAlias(true);
        mHollowDotPaint.setStrokeWidth(2);
        mHollowDotPaint.setColor(0xFF5DC0BA);
        mHollowDotPaint.setStyle(Paint.Style.FILL);

        // 初始化时间圆圈画笔
        mRingCirclePaint.setAntiAlias(true);
        mRingCirclePaint.setStrokeWidth(2);
        mRingCirclePaint.setColor(0xFF5DC0BA);
        mRingCirclePaint.setStyle(Paint.Style.STROKE);

    }

    @Override
    protected void onPreviewHook() {
        // Uses integer division: a 100×90 cell gives 90/5=18, ×2=36, −7=29 px, and the today ring
        // then uses 27 px.
        mRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2 - 7;
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2 + y+circlePadding, mRadius, mSelectedPaint);

        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2 + y+circlePadding, mRadius, mSchemePaint);
    }

    @Override
    protected void onLoopStart(int x, int y) {

    }

    /**
     * 分别绘制七天的内容
     * canvas:图布
     * calendar：与日期关联的
     * x：x坐标
     * y：y坐标
     * hasScheme:此日期是否有scheme数据为true表示有false表示没有
     * isSelected：此天是否被选择为true表示被选择false表示未被选择
     */
    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // 设置选中未选中日期颜色  不然选中会是日期画笔颜色
        mSelectTextPaint.setColor(Color.WHITE);
        // Colors, fake-bold and text sizes are reset on every call, so any values set for these
        // paints elsewhere are replaced before each day is drawn. The text size is 13 dp converted
        // to pixels.
        mCurMonthTextPaint.setColor(0xFF67757E);
        mOtherMonthTextPaint.setColor(0xFFC4CDD5);

        mCurMonthTextPaint.setFakeBoldText(false);
        mSelectTextPaint.setFakeBoldText(false);
        mOtherMonthTextPaint.setFakeBoldText(false);
        mCurDayTextPaint.setFakeBoldText(false);

        mCurMonthTextPaint.setTextSize(DimeUtils.dipToPx(getContext(),CalenderConstant.fontSize));
        mSelectTextPaint.setTextSize(DimeUtils.dipToPx(getContext(), CalenderConstant.fontSize));
        mOtherMonthTextPaint.setTextSize(DimeUtils.dipToPx(getContext(), CalenderConstant.fontSize));


        //  mTextBaseLine :文本的基准线距Item顶部的距离
        float baselineY = mTextBaseLine + y;

        int cx = x + mItemWidth / 2;
        int cy = mItemHeight / 2;

        // There are three cases. A selected day gets white text, plus a dot when it has a scheme.
        // An unselected scheme day gets a dot, plus a ring if it is today. Any other day gets only
        // the ring when it is today. A selected today therefore gets no ring.
        if (isSelected) {

            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baselineY,
                    mSelectTextPaint);
            // The dot's center sits 10 px above the cell bottom, so with dotR 5 it spans 5 to 15
            // px above the bottom edge.
            if (hasScheme) {//判断此天是否有事件
                // 绘制日期下面的点
                canvas.drawCircle(cx, y + mItemHeight - 10, dotR, mHollowDotPaint);
            }


        } else if (hasScheme){
            // Days outside the shown month use the lighter other-month paint.
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baselineY,
                    calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);

            // 绘制日期下面的点
            canvas.drawCircle(cx, y + mItemHeight - 10, dotR, mSolidDotPaint);
            // 绘制今天日期的小圆圈  画之前判断是否是当天
            if(calendar.isCurrentDay()){
                canvas.drawCircle(cx,cy+y+circlePadding,mRadius-2,mRingCirclePaint);
            }

        }else{

            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    baselineY,
                    calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);

            // 绘制今天日期的小圆圈
            if(calendar.isCurrentDay()){
                canvas.drawCircle(cx,cy+y+circlePadding,mRadius-2,mRingCirclePaint);
            }
        }
    }


}
