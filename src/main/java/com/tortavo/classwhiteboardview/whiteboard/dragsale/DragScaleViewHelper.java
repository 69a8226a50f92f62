/*
 * Places views as framed windows inside a RelativeLayout main area and keeps them by tag. A
 * window's rect is converted from fractions of the main area into a pixel size and margins.
 * Dragging a window's top bar shifts those margins by the finger's travel and reports the new rect
 * back in fractions to a DragFrameListener on down, move and up. Dragging works only for tags
 * switched on with isCanMove, so a new window stays fixed until then.
 */
package com.tortavo.classwhiteboardview.whiteboard.dragsale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tortavo.classwhiteboardview.R;
import com.tortavo.classwhiteboardview.whiteboard.core.DragFrameListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The windows inside the main area, one per tag. A window's rect is given in fractions of the main
 * area, (0,0,1,1) filling it. A movable window is dragged by its top bar.
 */
public class DragScaleViewHelper {
    private final Context context;
    private final RelativeLayout mainView;
    private final Map<String, View> windows = new HashMap<>();
    /**
     * Tags that may be dragged; empty at the start.
     */
    private final Set<String> movable = new HashSet<>();
    private DragFrameListener dragFrameListener;

    public DragScaleViewHelper(Context context, RelativeLayout mainView) {
        this.context = context;
        this.mainView = mainView;
    }

    public void setDragFrameListener(DragFrameListener dragFrameListener) {
        this.dragFrameListener = dragFrameListener;
    }

    public void addDragScaleWindow(View view, final String tag, double x, double y, double w, double h) {
        // Inflated against mainView without attaching, so its layout params are RelativeLayout
        // params, which the touch listener casts to.
        final View window = LayoutInflater.from(context).inflate(R.layout.layout_dragwindow, mainView, false);
        ((ViewGroup) window.findViewById(R.id.drag_content)).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        window.findViewById(R.id.drag_top).setOnTouchListener(new View.OnTouchListener() {
            private float lastX, lastY;
            private boolean skipMove;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false for a fixed window lets the touch go on to other handlers.
                if (!movable.contains(tag)) {
                    return false;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) window.getLayoutParams();
                // Raw screen coordinates keep the delta correct while the bar itself moves; for
                // example a move from raw x 300 to 340 adds 40 to leftMargin, with the float delta
                // truncated into the int margin by the compound assignment.
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !skipMove) {
                    params.leftMargin += event.getRawX() - lastX;
                    params.topMargin += event.getRawY() - lastY;
                    window.setLayoutParams(params);
                }
                // After a finger lifts, getRawX may refer to a different finger, so the next move
                // only resets lastX and lastY instead of jumping by the gap between fingers.
                skipMove = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP;
                lastX = event.getRawX();
                lastY = event.getRawY();
                // The rect goes back in fractions: a leftMargin of 250 in a 1000-pixel-wide area
                // gives 0.25; if the area has width or height 0, the division gives infinity or
                // NaN rather than an exception.
                double fx = (double) params.leftMargin / mainView.getWidth();
                double fy = (double) params.topMargin / mainView.getHeight();
                double fw = (double) params.width / mainView.getWidth();
                double fh = (double) params.height / mainView.getHeight();
                if (dragFrameListener != null) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        dragFrameListener.dragMovingStart(tag, fx, fy, fw, fh);
                    } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                        dragFrameListener.dragMoving(tag, fx, fy, fw, fh);
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        dragFrameListener.dragMoveEnd(tag, fx, fy, fw, fh);
                    }
                }
                // Consumes the whole gesture, so the move and up events keep coming to this bar.
                return true;
            }
        });
        // The window must be in the map before setViewChangeAnimator, which looks it up by tag and
        // does nothing for an unknown tag.
        windows.put(tag, window);
        mainView.addView(window);
        setViewChangeAnimator(tag, x, y, w, h);
    }

    /**
     * Puts the window at the rect, in the main area's present size.
     */
    public void setViewChangeAnimator(String tag, double x, double y, double w, double h) {
        View window = windows.get(tag);
        if (window == null) {
            return;
        }
        // Uses the area's size at the time of the call; before layout that size is 0 and the
        // window gets zero size. For example w 0.5 in a 1200-pixel area gives 600 pixels, with any
        // fraction dropped by the int cast.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (w * mainView.getWidth()),
                (int) (h * mainView.getHeight()));
        params.leftMargin = (int) (x * mainView.getWidth());
        params.topMargin = (int) (y * mainView.getHeight());
        window.setLayoutParams(params);
    }

    public void bringChildToFront(String tag) {
        View window = windows.get(tag);
        if (window != null) {
            window.bringToFront();
        }
    }

    public void isCanMove(String tag, boolean canMove) {
        if (canMove) {
            movable.add(tag);
        } else {
            movable.remove(tag);
        }
    }

    public void hideTopLayout(String tag) {
        // The tag must have a window; hiding the bar also leaves nothing to drag the window by.
        windows.get(tag).findViewById(R.id.drag_top).setVisibility(View.GONE);
    }

    public void removeDragScaleWindow(String tag) {
        View window = windows.remove(tag);
        if (window != null) {
            mainView.removeView(window);
        }
    }
}
