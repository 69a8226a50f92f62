/*
 * Draws the laser-pen marker by decoding the laserpan drawable and centring it on the point's
 * coordinates, which are used as given with no changeSizeToS scaling.
 */
package com.tortavo.classwhiteboardview.doodle.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tortavo.classwhiteboardview.R;
import com.tortavo.classwhiteboardview.doodle.module.PointInfo;

public class DrawLaserPen {

  /**
   * 画激光笔
   *
   * @param context 上下文
   * @param canvas 画布
   * @param pointInfo 激光笔
   */
  public static void drawLaserPen(Context context, Canvas canvas, PointInfo pointInfo) {

    float x = (float)pointInfo.getX();
    float y = (float)pointInfo.getY();

    // Coordinates at or below 8 are raised to 8, so a point at x = 3 is drawn as if it were at x =
    // 8.
    if (x <= 8) {
      x = 8;
    }
    if (y <= 8) {
      y = 8;
    }
    Paint paint = new Paint();
    //设置抗锯齿
    paint.setAntiAlias(true);

    Bitmap bitmap;
    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.laserpan);
    // Offsets by half the bitmap size to centre it: with a 20 by 20 bitmap and point (50, 40), the
    // top-left corner lands at (40, 30).
    canvas.drawBitmap(bitmap, x - ((float)bitmap.getWidth() / 2), y - ((float)bitmap.getHeight() / 2), paint);
  }
}
