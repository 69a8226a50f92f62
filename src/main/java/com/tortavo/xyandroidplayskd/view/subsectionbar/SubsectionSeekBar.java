/*
 * Draws a seek bar on a long ms scale and turns touches into progress. Progress and secondary
 * progress are clamped to 0..max and redrawn. onDraw stacks the track, the buffered part, the
 * SeekBarBean sections and the played part, with the thumb on top. A touch maps x to a share of
 * the width between the thumb margins, and each change goes to the listener, between start and
 * stop calls around the drag.
 */
package com.tortavo.xyandroidplayskd.view.subsectionbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tortavo.xyandroidplayskd.utils.VideoPlayerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A seek bar over a long range (ms of the whole timeline) that draws coloured sections over its
 * track: the buffered part, the marked sections, the played part and the thumb. Dragging the
 * thumb reports the new position; the owner seeks when the drag ends.
 */
public class SubsectionSeekBar extends View {

    public interface onSubsectionSeekBarChangeListener {

        void onProgressChanged(View seekBar, long process, boolean fromUser);

        void onStartTrackingTouch(View seekBar);

        void onStopTrackingTouch(View seekBar);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Also the margin at each end, so the whole thumb stays inside the view.
     */
    private final int thumbRadius;
    private final int trackHeight;
    private List<SeekBarBean> seekBarBeans = new ArrayList<>();
    private onSubsectionSeekBarChangeListener listener;
    private long max = 1000;
    private long progress;
    private long secondaryProgress;

    public SubsectionSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = VideoPlayerUtils.dp2px(context, 7);
        trackHeight = VideoPlayerUtils.dp2px(context, 3);
    }

    public void setOnSubsectionSeekBarChangeListener(onSubsectionSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setSeekBarBeans(List<SeekBarBean> beans) {
        // Kept as given, so later changes to the list show at the next redraw.
        seekBarBeans = beans;
        invalidate();
    }

    public void setMax(long max) {
        this.max = max;
        invalidate();
    }

    public long getMax() {
        return max;
    }

    public void setProgress(long progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public long getProgress() {
        return progress;
    }

    public void setSecondaryProgress(long secondaryProgress) {
        this.secondaryProgress = Math.max(0, Math.min(secondaryProgress, max));
        invalidate();
    }

    private float xOf(float fraction) {
        // Example: width 300 and radius 20 map fraction 0.5 to 20 + 0.5 * 260 = 150.
        return thumbRadius + fraction * (getWidth() - 2 * thumbRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = (getHeight() - trackHeight) / 2f;
        float bottom = top + trackHeight;
        paint.setColor(0x66FFFFFF);
        canvas.drawRect(xOf(0), top, xOf(1), bottom, paint);
        paint.setColor(0xAAFFFFFF);
        canvas.drawRect(xOf(0), top, xOf((float) secondaryProgress / max), bottom, paint);
        for (SeekBarBean bean : seekBarBeans) {
            paint.setColor(bean.getColor());
            // Sections use their own 0..1000 scale whatever max is: start 250 and end 500 cover
            // the second quarter.
            canvas.drawRect(xOf(bean.getStart() / 1000f), top, xOf(bean.getEnd() / 1000f), bottom, paint);
        }
        // The played part and the thumb are drawn last, above the sections.
        float x = xOf((float) progress / max);
        paint.setColor(0xFF2F80ED);
        canvas.drawRect(xOf(0), top, x, bottom, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, getHeight() / 2f, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                listener.onStartTrackingTouch(this);
                track(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                track(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The up position is tracked before the stop call, so the owner reads the final
                // progress when it seeks.
                track(event.getX());
                listener.onStopTrackingTouch(this);
                break;
            default:
                break;
        }
        return true;
    }

    private void track(float x) {
        // Example: width 300, radius 20 and max 600000 give x 150 a fraction of 0.5 and progress
        // 300000; touches past either end clamp to 0 or max.
        float fraction = (x - thumbRadius) / (getWidth() - 2 * thumbRadius);
        setProgress((long) (Math.max(0, Math.min(1, fraction)) * max));
        listener.onProgressChanged(this, progress, true);
    }
}
