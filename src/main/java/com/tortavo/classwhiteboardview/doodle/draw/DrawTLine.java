/*
 * Draws straight-line items between the first and last points that DrawItemUtil.endPoints gives as
 * x1, y1, x2, y2; points in between are not drawn.
 */
package com.tortavo.classwhiteboardview.doodle.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.tortavo.classwhiteboardview.doodle.core.DoodleView;
import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.utils.DrawItemUtil;

public class DrawTLine {
    /**
     * A straight line from the first point to the last.
     */
    public static void drawTLine(DoodleView doodleView, Canvas canvas, BaseLineInfo lineInfo, Paint paint) {
        // Without points there is nothing to join, so nothing is drawn.
        if (lineInfo.getPointList().isEmpty()) {
            return;
        }
        float[] p = DrawItemUtil.endPoints(doodleView, lineInfo);
        DrawItemUtil.prepare(canvas, doodleView, lineInfo, paint, p[2], p[3]);
        canvas.drawLine(p[0], p[1], p[2], p[3], paint);
    }
}
