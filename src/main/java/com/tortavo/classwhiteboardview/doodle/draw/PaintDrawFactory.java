/*
 * Draws each whiteboard item in the list by switching on its type and handing it to the matching
 * drawer together with the shared Paint. Items later in the list are painted over earlier ones.
 */
package com.tortavo.classwhiteboardview.doodle.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.tortavo.classwhiteboardview.doodle.core.DoodleView;
import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.module.BitmapInfo;
import com.tortavo.classwhiteboardview.doodle.module.TextInfo;

import java.util.List;

public class PaintDrawFactory {
  /**
   * 绘制白板
   *
   * @param view 白板view
   * @param canvas 画布
   * @param paintList 图形类
   * @param paint 画笔
   */
  public static void drawPaint(DoodleView view, Canvas canvas, List<BaseLineInfo> paintList
      , Paint paint) {
    // A null list draws nothing, and an empty one loops zero times.
    if (paintList == null) {
      return;
    }
    for (BaseLineInfo line : paintList) {
      switch (line.getType()) {

        case StraightLine:
          DrawTLine.drawTLine(view, canvas, line, paint);
          break;
        // HAND_WRITE and Fluorescent share one drawer, so any difference between them comes from
        // the colour and width stored on the line.
        case HAND_WRITE:
        case Fluorescent:
          DrawNormalLine.drawNormalLine(view, canvas, line, paint);
          break;
        case Oval:
          DrawCircle.drawOval(view, canvas, line, paint);
          break;
        case Arrow:
          DrawArrow.drawArrow(view, canvas, line, paint);
          break;
        case Rect:
          DrawRect.drawRect(view, canvas, line, paint);
          break;

        // TEXT items must be TextInfo and Bitmap items must be BitmapInfo, or the cast throws
        // ClassCastException. Types without a case are skipped.
        case TEXT:
          DrawText.drawText(view, canvas, (TextInfo)line, paint);
          break;
        case Bitmap:
          DrawBitmap.drawBitmap(view, canvas, (BitmapInfo)line);
          break;

      }
    }
  }
}
