/*
 * Draws rect items and supplies the rect that DrawCircle also uses: the saved rect turned to
 * canvas pixels once finished, or the live drag box otherwise.
 */
package com.tortavo.classwhiteboardview.doodle.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tortavo.classwhiteboardview.doodle.core.DoodleView;
import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.utils.DrawItemUtil;

public class DrawRect {
    public static void drawRect(DoodleView doodleView, Canvas canvas, BaseLineInfo lineInfo, Paint paint) {
        RectF rect = canvasRect(doodleView, lineInfo);
        if (rect == null) {
            return;
        }
        // prepare is anchored at the bottom-right corner, the corner pick treats as the scale
        // handle.
        DrawItemUtil.prepare(canvas, doodleView, lineInfo, paint, rect.right, rect.bottom);
        canvas.drawRect(rect, paint);
    }

    /**
     * A finished item's rect, or the box of its first and last points while it is drawn; null
     * with neither.
     */
    static RectF canvasRect(DoodleView doodleView, BaseLineInfo lineInfo) {
        if (lineInfo.isDrawDone() && lineInfo.getRectF() != null) {
            return DrawItemUtil.toCanvas(lineInfo.getRectF(), doodleView.changeSizeToS());
        }
        if (lineInfo.getPointList().isEmpty()) {
            return null;
        }
        float[] p = DrawItemUtil.endPoints(doodleView, lineInfo);
        RectF rect = new RectF(p[0], p[1], p[2], p[3]);
        // sort orders the sides so a drag up or left still gives a positive size: first (100,80)
        // and last (40,20) become left 40, top 20, right 100, bottom 80.
        rect.sort();
        return rect;
    }
}
