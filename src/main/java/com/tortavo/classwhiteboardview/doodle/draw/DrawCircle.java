/*
 * Draws oval items inside the rect DrawRect.canvasRect gives, so an oval is sized and placed just
 * as a rect with the same points.
 */
package com.tortavo.classwhiteboardview.doodle.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tortavo.classwhiteboardview.doodle.core.DoodleView;
import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.utils.DrawItemUtil;

public class DrawCircle {
    /**
     * An oval filling the item's rect.
     */
    public static void drawOval(DoodleView doodleView, Canvas canvas, BaseLineInfo lineInfo, Paint paint) {
        RectF rect = DrawRect.canvasRect(doodleView, lineInfo);
        // Null when the item has no rect and no points yet; nothing is drawn.
        if (rect == null) {
            return;
        }
        DrawItemUtil.prepare(canvas, doodleView, lineInfo, paint, rect.right, rect.bottom);
        canvas.drawOval(rect, paint);
    }
}
