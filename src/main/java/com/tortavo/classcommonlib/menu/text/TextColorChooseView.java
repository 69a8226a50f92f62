/*
 * Draws a round colour button: a filled dot of the current colour, plus a blue ring while the view
 * is selected, and forwards taps to a listener. Selection is read from the view's own selected
 * state, which the caller sets.
 */
package com.tortavo.classcommonlib.menu.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The colour menu's button: a dot of the chosen colour, ringed while selected.
 */
public class TextColorChooseView extends View {

    public interface ColorBtnClickListener {
        void onColorClick();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectColor = Color.BLACK;
    private ColorBtnClickListener colorBtnClickListener;

    public TextColorChooseView(Context context) {
        this(context, null);
    }

    public TextColorChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorBtnClickListener != null) {
                    colorBtnClickListener.onColorClick();
                }
            }
        });
    }

    public void setColorBtnClickListener(ColorBtnClickListener listener) {
        this.colorBtnClickListener = listener;
    }

    /**
     * Invalidating makes onDraw() run again with the new colour.
     */
    public void setSelectColor(int color) {
        this.selectColor = color;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes come from the shorter side so the circles stay round in a non-square view; a 48 by
        // 48 view gives radius 24.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (isSelected()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 8);
            paint.setColor(Color.parseColor("#2F80ED"));
            // With radius 24 the ring sits at 21.6 with a 3-pixel stroke, reaching out to 23.1, so
            // it stays inside the view.
            canvas.drawCircle(cx, cy, radius * 0.9f, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selectColor);
        // The dot takes 0.6 of the radius, 14.4 for a 48-pixel view, which leaves a gap between
        // dot and ring.
        canvas.drawCircle(cx, cy, radius * 0.6f, paint);
    }
}
