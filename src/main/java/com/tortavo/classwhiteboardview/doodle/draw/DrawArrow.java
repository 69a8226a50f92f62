/*
 * Draws arrow items: a shaft between the end points DrawItemUtil gives as x1, y1, x2, y2, then two
 * short strokes from the tip at the last point.
 */
package com.tortavo.classwhiteboardview.doodle.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.tortavo.classwhiteboardview.doodle.core.DoodleView;
import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.utils.DrawItemUtil;

public class DrawArrow {
    /**
     * A line from the first point to the last, with a head at the last.
     */
    public static void drawArrow(DoodleView doodleView, Canvas canvas, BaseLineInfo lineInfo, Paint paint) {
        if (lineInfo.getPointList().isEmpty()) {
            return;
        }
        float[] p = DrawItemUtil.endPoints(doodleView, lineInfo);
        DrawItemUtil.prepare(canvas, doodleView, lineInfo, paint, p[2], p[3]);
        canvas.drawLine(p[0], p[1], p[2], p[3], paint);
        // Each head stroke points 150 degrees off the shaft's direction, so 30 degrees either side
        // of the way back. Its length grows with line width: width 2 gives 12 + 6 = 18.
        double angle = Math.atan2(p[3] - p[1], p[2] - p[0]);
        float head = 12 + lineInfo.getLineWidth() * 3;
        for (double side : new double[]{Math.PI * 5 / 6, -Math.PI * 5 / 6}) {
            canvas.drawLine(p[2], p[3], (float) (p[2] + head * Math.cos(angle + side)),
                    (float) (p[3] + head * Math.sin(angle + side)), paint);
        }
    }
}
