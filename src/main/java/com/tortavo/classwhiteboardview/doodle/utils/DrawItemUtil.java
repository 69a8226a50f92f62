package com.tortavo.classwhiteboardview.doodle.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tortavo.classwhiteboardview.doodle.core.DoodleView;
import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.module.DrawType;
import com.tortavo.classwhiteboardview.doodle.module.PointInfo;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers for drawing items: ids, the selection frame, the author's name tag, and the two point
 * forms (raw image pixels while drawing, fractions of the rect once done).
 */
public class DrawItemUtil {

    /**
     * Side of the scale handle at a selected item's bottom-right corner, in canvas pixels.
     */
    public static final float HANDLE = 24;

    private static final AtomicInteger SEQ = new AtomicInteger();

    public static String getShapeId(String userId) {
        return userId + "_" + System.currentTimeMillis() + "_" + SEQ.incrementAndGet();
    }

    public static Paint getrectFPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#2F80ED"));
        paint.setPathEffect(new DashPathEffect(new float[]{10, 6}, 0));
        return paint;
    }

    /**
     * The item's rect on the canvas, dashed, with the scale handle.
     */
    public static void drawSelectRect(Canvas canvas, DoodleView doodleView, BaseLineInfo lineInfo, Paint paint) {
        RectF rect = toCanvas(lineInfo.getRectF(), doodleView.changeSizeToS());
        canvas.drawRect(rect, paint);
        Paint handle = new Paint(paint);
        handle.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect.right - HANDLE / 2, rect.bottom - HANDLE / 2, rect.right + HANDLE / 2,
                rect.bottom + HANDLE / 2, handle);
    }

    public static void drawNameRect(Canvas canvas, String name, float x, float y) {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(24);
        textPaint.setColor(Color.WHITE);
        float width = textPaint.measureText(name);
        Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
        bg.setColor(Color.parseColor("#99000000"));
        canvas.drawRoundRect(new RectF(x + 8, y - 30, x + 24 + width, y + 4), 6, 6, bg);
        canvas.drawText(name, x + 16, y - 6, textPaint);
    }

    /**
     * A finished item's points in canvas pixels, as a copy; an item still being drawn is given
     * back as it is (raw image pixels).
     */
    public static BaseLineInfo changeXYbyRect(DrawType drawType, BaseLineInfo lineInfo, DoodleView doodleView) {
        if (!lineInfo.isDrawDone()) {
            return lineInfo;
        }
        double hs = doodleView.changeSizeToS();
        RectF rect = lineInfo.getRectF();
        BaseLineInfo changed = new BaseLineInfo().setType(drawType);
        for (PointInfo point : lineInfo.getPointList()) {
            changed.addPoint(new PointInfo((point.x * rect.width() + rect.left) * hs,
                    (point.y * rect.height() + rect.top) * hs, point.i));
        }
        return changed;
    }

    /**
     * Turns the item's raw points into fractions of its rect, in place.
     */
    public static void changeXY(BaseLineInfo lineInfo) {
        RectF rect = lineInfo.getRectF();
        for (PointInfo point : lineInfo.getPointList()) {
            point.x = (point.x - rect.left) / rect.width();
            point.y = (point.y - rect.top) / rect.height();
        }
    }

    /**
     * The first and last points of a line, arrow, rect or oval in canvas pixels: x1, y1, x2, y2.
     */
    public static float[] endPoints(DoodleView doodleView, BaseLineInfo lineInfo) {
        BaseLineInfo changed = changeXYbyRect(lineInfo.getType(), lineInfo, doodleView);
        double hs = lineInfo.isDrawDone() ? 1 : doodleView.changeSizeToS();
        PointInfo first = changed.getPointList().get(0);
        PointInfo last = changed.getPointList().get(changed.getPointList().size() - 1);
        return new float[]{(float) (first.x * hs), (float) (first.y * hs), (float) (last.x * hs), (float) (last.y * hs)};
    }

    /**
     * The stroke paint of an item, and its selection frame and author's name tag when shown.
     */
    public static Paint prepare(Canvas canvas, DoodleView doodleView, BaseLineInfo lineInfo, Paint paint, float nameX, float nameY) {
        if (lineInfo.isSelected() && lineInfo.getRectF() != null) {
            drawSelectRect(canvas, doodleView, lineInfo, getrectFPaint());
        }
        if (lineInfo.isShowOperatorName() && lineInfo.getOperatorName() != null) {
            drawNameRect(canvas, lineInfo.getOperatorName(), nameX, nameY);
        }
        paint.setXfermode(null);
        paint.setColor(lineInfo.getColor());
        paint.setStrokeWidth(lineInfo.getLineWidth());
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    public static RectF toCanvas(RectF rect, double hs) {
        return new RectF((float) (rect.left * hs), (float) (rect.top * hs), (float) (rect.right * hs),
                (float) (rect.bottom * hs));
    }
}
