/*
 * Feeds one page's touch stream to its OnDrawTouchListener: each down goes to onDown, moves only
 * once the finger has passed the system touch slop, and the gesture ends in onUp if it moved or
 * onTap if lifted in place. One round-capped paint is reused for every draw.
 */
package com.tortavo.classwhiteboardview.doodle.touchgesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.tortavo.classwhiteboardview.doodle.draw.PaintDrawFactory;

/**
 * Turns the touches of one page into taps and drags for its OnDrawTouchListener, and draws the
 * page's items.
 */
public class TouchGestureDetector {
    private final OnDrawTouchListener listener;
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY;
    private boolean moved;

    public TouchGestureDetector(Context context, OnDrawTouchListener listener) {
        this.listener = listener;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                listener.onDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts once the finger leaves the touch slop; until then it may be a tap.
                if (moved || Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                    listener.onMove(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moved) {
                    listener.onUp();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    listener.onTap(x, y);
                }
                break;
        }
        // Always consumes the event so the rest of the gesture keeps arriving.
        return true;
    }

    public void doDraw(Canvas canvas) {
        // Draws through the listener's view, so touches and drawing act on the same item list.
        PaintDrawFactory.drawPaint(listener.doodleView, canvas, listener.doodleView.getPaintDataList(), paint);
    }
}
