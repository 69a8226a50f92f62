/*
 * The constructor makes this the view's touch listener, replacing any earlier one. A down records
 * the finger's screen position and the view's position; each move past the touch slop places the
 * view at that start plus the finger's offset, clamped inside the parent. Lifting a second finger
 * re-anchors the drag so the view doesn't jump. Every event is consumed, so clicks must go through
 * setOnClickListener here.
 */
package com.tortavo.classcommonlib.utils;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lets the user drag a view inside its parent (and, when enabled, pinch it larger or smaller);
 * a tap without a move is a click.
 */
public class DragUtils implements View.OnTouchListener {

    private final View view;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Distance in px a finger may drift before a touch counts as a move.
     */
    private final int touchSlop;
    private View.OnClickListener onClickListener;
    private boolean scaleEnable = true;
    private boolean enable = true;
    private float downX;
    private float downY;
    private float startX;
    private float startY;
    private boolean moved;
    private boolean resetStart;

    public DragUtils(View view) {
        this.view = view;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        this.scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current scale by this frame's factor and clamps to 0.5 to 3: 2.8
                // times 1.2 gives 3.
                float scale = Math.max(0.5f, Math.min(3f, DragUtils.this.view.getScaleX() * detector.getScaleFactor()));
                DragUtils.this.view.setScaleX(scale);
                DragUtils.this.view.setScaleY(scale);
                return true;
            }
        });
        view.setOnTouchListener(this);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    public void setScaleEnable(boolean scaleEnable) {
        this.scaleEnable = scaleEnable;
    }

    /** When false, touches only click. */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Scaling needs both flags; dragging needs only enable.
        if (enable && scaleEnable) {
            scaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Screen coordinates stay fixed while the view moves under the finger, unlike
                // view-relative ones.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = view.getX();
                startY = view.getY();
                moved = false;
                resetStart = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                resetStart = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // With one finger left, start again from where it is now.
                if (resetStart && event.getPointerCount() == 1) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = view.getX();
                    startY = view.getY();
                    resetStart = false;
                }
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // moved stays true until the next down, so a finger that returns still isn't a
                // click, even when dragging is disabled.
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                }
                if (enable && moved && event.getPointerCount() == 1) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    // Bounds use the unscaled size: parent 1080, view 200, startX 900, dx 50 gives
                    // min(880, 950) = 880.
                    view.setX(Math.max(0, Math.min(parent.getWidth() - view.getWidth(), startX + dx)));
                    view.setY(Math.max(0, Math.min(parent.getHeight() - view.getHeight(), startY + dy)));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved && onClickListener != null) {
                    onClickListener.onClick(view);
                }
                break;
        }
        return true;
    }
}
