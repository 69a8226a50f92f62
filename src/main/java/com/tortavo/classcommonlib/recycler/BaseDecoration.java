/*
 * Reserves size pixels below each child in getItemOffsets, then fills that gap in onDraw with a
 * rectangle in the paint's colour.
 */
package com.tortavo.classcommonlib.recycler;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider of the given colour and height (px) below every row.
 */
public class BaseDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;

    public BaseDecoration(int color, int size) {
        this.paint.setColor(color);
        this.size = size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is set, so the last row gets a divider too.
        outRect.set(0, 0, 0, size);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The rectangle starts at the child's bottom edge and covers exactly the gap reserved
            // in getItemOffsets, spanning the child's own width.
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
        }
    }
}
