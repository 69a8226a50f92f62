/*
 * Strokes a HAND_WRITE or Fluorescent line as a chain of quadratic curves, optionally with a
 * selection box and an operator-name label, after rotating the canvas about the item's rect
 * centre. While the line is still being drawn, its points are scaled by changeSizeToS. Once
 * finished, they are mapped through DrawItemUtil.changeXYbyRect instead. One static Path and the
 * static last-point fields are shared by all calls, and the Path is reset for each stroke.
 */
package com.tortavo.classwhiteboardview.doodle.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;

import com.tortavo.classwhiteboardview.doodle.core.DoodleView;
import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.module.DrawType;
import com.tortavo.classwhiteboardview.doodle.module.PointInfo;
import com.tortavo.classwhiteboardview.doodle.utils.DrawItemUtil;

public class DrawNormalLine {
  private static Path path = null;
  private static float mLastX;
  private static float mLastY;

  /**
   * 画普通画笔
   *
   * @param doodleView 白板view
   * @param canvas 画布
   * @param lineInfo 画笔信息
   * @param paint 画笔
   */
  public static void drawNormalLine(DoodleView doodleView, Canvas canvas, BaseLineInfo lineInfo
      , Paint paint) {
    //做容错处理
    if (lineInfo.getPointList().size() <= 1) {
      // With fewer than two points nothing is drawn: no stroke, no name label and no selection
      // box.
      return;
    }
    float hs = (float)doodleView.changeSizeToS();
    if (lineInfo.getRectF() != null) {
      //白板旋转
      canvas.rotate(lineInfo.getItemRotate(), lineInfo.getRectF().centerX() * hs,
          lineInfo.getRectF().centerY() * hs);
    }

    if (lineInfo.isSelected() && lineInfo.getRectF() != null) {
      //绘制矩形框
      DrawItemUtil.drawSelectRect(canvas, doodleView, lineInfo
          , DrawItemUtil.getrectFPaint());
    }

    //名称
    if (lineInfo.isShowOperatorName() && !TextUtils.isEmpty(lineInfo.getOperatorName())) {
      float x = (float)lineInfo.getPointList().get(lineInfo.getPointList().size() - 1).x;
      float y = (float)lineInfo.getPointList().get(lineInfo.getPointList().size() - 1).y;
      // Unfinished lines hold raw points that only need scaling, while finished ones are placed
      // inside the rect. For example, x = 0.5 with left 100, width 200 and hs 2 gives (0.5 * 200 +
      // 100) * 2 = 400, so getRectF must be non-null here.
      if (!lineInfo.isDrawDone()) {
        //画的过程中
        x = x * hs;
        y = y * hs;
      } else {
        //转换坐标
        x = (x * lineInfo.getRectF().width() + lineInfo.getRectF().left) * hs;
        y = (y * lineInfo.getRectF().height() + lineInfo.getRectF().top) * hs;
      }
      DrawItemUtil.drawNameRect(canvas, lineInfo.getOperatorName(), x, y);
    }

    //画笔代码 start
    paint.setXfermode(null);
    paint.setColor(lineInfo.getColor());
    paint.setStrokeWidth(lineInfo.getLineWidth());

    if (path == null) {
      path = new Path();
    }
    path.reset();


    BaseLineInfo changedInfo = DrawItemUtil.changeXYbyRect(DrawType.HAND_WRITE, lineInfo, doodleView);

    for (int j = 0; j < changedInfo.getPointList().size(); j++) {
      PointInfo lineInfoLine = changedInfo.getPointList().get(j);
      float x1 = (float)lineInfoLine.x;
      float y1 = (float)lineInfoLine.y;
      if (!lineInfo.isDrawDone()) {
        x1 = x1 * hs;
        y1 = y1 * hs;
      }

      if (j == 0) {
        mLastX = x1;
        mLastY = y1;
        path.moveTo(mLastX, mLastY);
      } else {
        // Each segment curves toward the midpoint, with the previous point as control. Points
        // (0,0), (10,0), (10,10) give moveTo(0,0), quadTo(0,0,5,0), quadTo(10,0,10,5), so the path
        // stops short of the last point.
        path.quadTo(mLastX, mLastY, (x1 + mLastX) / 2, (y1 + mLastY) / 2);
        mLastX = x1;
        mLastY = y1;
      }
    }
    paint.setStyle(Paint.Style.STROKE);
    path.setFillType(Path.FillType.WINDING);
    canvas.drawPath(path, paint);
    //画笔代码 end
    if (lineInfo.getRectF() != null) {
      //白板旋转
      canvas.rotate(lineInfo.getItemRotate(), lineInfo.getRectF().centerX() * hs,
          lineInfo.getRectF().centerY() * hs);
    }
  }
}
