/*
 * Draws image items: the saved rect is turned to canvas pixels with the view's scale, and the
 * canvas is prepared before the bitmap, if any, is stretched into it.
 */
package com.tortavo.classwhiteboardview.doodle.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tortavo.classwhiteboardview.doodle.core.DoodleView;
import com.tortavo.classwhiteboardview.doodle.module.BitmapInfo;
import com.tortavo.classwhiteboardview.doodle.utils.DrawItemUtil;

public class DrawBitmap {
    /**
     * The image stretched over the item's rect, once it has loaded.
     */
    public static void drawBitmap(DoodleView doodleView, Canvas canvas, BitmapInfo bitmapInfo) {
        RectF rect = DrawItemUtil.toCanvas(bitmapInfo.getRectF(), doodleView.changeSizeToS());
        DrawItemUtil.prepare(canvas, doodleView, bitmapInfo, new Paint(), rect.left, rect.top);
        // Until the image has loaded the bitmap is null and nothing shows.
        if (bitmapInfo.getBitmap() != null) {
            // A null source rect takes the whole bitmap.
            canvas.drawBitmap(bitmapInfo.getBitmap(), null, rect, null);
        }
    }
}
