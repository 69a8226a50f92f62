/*
 * Builds one member's tile from three stacked children and turns raw touches into tap or drag
 * reports. setName and updateMediaStatus both rebuild the two labels through showName.
 * onTouchEvent keeps the gesture's start point across events in downX, downY, dragging and
 * resetStart. A drag moves the view through translation, while setPos moves it through margins
 * after clearing that translation.
 */
package com.tortavo.classmedialib;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavo.classmedialib.drag.DragFrameListener;

/**
 * One member's video: the surface, the name in a corner (marked while the microphone is off),
 * and a cover with the name while the camera is off. A touch goes to the DragFrameListener: a
 * tap as onClick(uid), a drag as dragMoving/dragMoveEnd with this view's id; a player placed on
 * the board (not in the top row) follows the finger.
 */
public class RtcVideoPlayer extends RelativeLayout {

    private final TextView nameView;
    private final TextView coverView;
    private final int touchSlop;
    private String name = "";
    private String uid;
    private boolean muted;
    /**
     * Starts true, so a new player only reports drags and stays put until setIsTop(false).
     */
    private boolean isTop = true;
    private DragFrameListener dragFrameListener;
    private float downX;
    private float downY;
    private boolean dragging;
    /**
     * Set when a second finger lifts, so the next single-finger move recomputes the start point
     * instead of jumping.
     */
    private boolean resetStart;

    public RtcVideoPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        coverView = new TextView(context);
        coverView.setBackgroundColor(0xFF37474F);
        coverView.setTextColor(Color.WHITE);
        coverView.setGravity(Gravity.CENTER);
        coverView.setVisibility(GONE);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setBackgroundColor(0x99000000);
        nameView.setPadding(8, 2, 8, 2);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_LEFT);
        addView(nameView, params);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSurfaceView(SurfaceView surfaceView) {
        // Index 0 puts the surface below the cover and name added in the constructor, so both stay
        // visible over the video.
        addView(surfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
        showName();
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /** 1 is on, anything else off. */
    public void updateMediaStatus(int video, int audio) {
        // For example, video 0 and audio 1 show the cover with the name and leave the label
        // unmarked, while video 1 and audio 0 hide the cover and mark the label.
        coverView.setVisibility(video == 1 ? GONE : VISIBLE);
        muted = audio != 1;
        showName();
    }

    private void showName() {
        nameView.setText(muted ? name + " (静音)" : name);
        coverView.setText(name);
    }

    public void setDragFrameListener(DragFrameListener dragFrameListener) {
        this.dragFrameListener = dragFrameListener;
    }

    /** true: in the top row of videos, where a drag only reports; false: placed on the board. */
    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    /** Places the player at left, top in its parent, width by height. */
    public void setPos(int left, int top, int width, int height) {
        ViewGroup.LayoutParams current = getLayoutParams();
        // Reuses the current params when they carry margins, keeping any layout rules already set
        // on them.
        MarginLayoutParams params = current instanceof MarginLayoutParams
                ? (MarginLayoutParams) current : new MarginLayoutParams(width, height);
        params.width = width;
        params.height = height;
        params.leftMargin = left;
        params.topMargin = top;
        // Clearing the drag translation makes the margins the only offset, so a player that was
        // dragged lands exactly at left, top.
        setTranslationX(0);
        setTranslationY(0);
        setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragFrameListener == null) {
            // Without a listener the touch gets the default handling and nothing is reported.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                resetStart = false;
                dragFrameListener.dragDown();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                resetStart = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (resetStart && event.getPointerCount() == 1) {
                    // Subtracting the current translation makes the next dx equal that
                    // translation. With translationX 40 and the finger at raw x 300, downX becomes
                    // 260 and dx is 40, so the view stays where it was.
                    downX = event.getRawX() - getTranslationX();
                    downY = event.getRawY() - getTranslationY();
                    resetStart = false;
                }
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Once the slop is passed, dragging stays set for the rest of the gesture. With a
                // slop of 8, a move of (5, 6) is 7.8 pixels and may still be a tap, while (6, 6)
                // is 8.5 and starts the drag.
                if (dragging || Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    if (!isTop) {
                        setTranslationX(dx);
                        setTranslationY(dy);
                    }
                    dragFrameListener.dragMoving(getId());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragFrameListener.dragMoveEnd(getId());
                } else {
                    dragFrameListener.onClick(uid);
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the later moves and the up of the gesture coming to this
        // view.
        return true;
    }
}
