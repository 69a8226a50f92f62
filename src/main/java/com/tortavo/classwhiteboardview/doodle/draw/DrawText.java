/*
 * Draws a text item by parsing its XML content for colour, size and lines, then laying the joined
 * lines out with a StaticLayout. The layout is drawn at the item's rect top-left, scaled by
 * changeSizeToS. The selection box and canvas rotation come before the parse.
 */
package com.tortavo.classwhiteboardview.doodle.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.tortavo.classwhiteboardview.doodle.core.DoodleView;
import com.tortavo.classwhiteboardview.doodle.module.TextAttribute;
import com.tortavo.classwhiteboardview.doodle.module.TextInfo;
import com.tortavo.classwhiteboardview.doodle.utils.DrawItemUtil;
import com.tortavo.classwhiteboardview.doodle.utils.XmlUtil;

public class DrawText {
  /**
   * 画文本内容
   *
   * @param doodleView 白板view
   * @param canvas 画布
   * @param textInfo 图形类
   * @param paint 画笔
   */
  public static void drawText(DoodleView doodleView, Canvas canvas, TextInfo textInfo
      , Paint paint) {
    float hs = (float)doodleView.changeSizeToS();
    if (textInfo.getRectF() != null) {
      //白板旋转
      canvas.rotate(textInfo.getItemRotate(), textInfo.getRectF().centerX() * hs,
          textInfo.getRectF().centerY() * hs);
    }

    if (textInfo.isSelected() && textInfo.getRectF() != null) {
      //绘制矩形框
      DrawItemUtil.drawSelectRect(canvas, doodleView, textInfo
          , DrawItemUtil.getrectFPaint());
    }

    // A null parse result returns after the selection box is already drawn, so only the text
    // itself is skipped.
    TextAttribute textAttribute = XmlUtil.pullXml(textInfo.getTextContent());
    TextPaint textPaint = new TextPaint();
    if (textAttribute == null) {
      return;
    }
    //得到我们要填充的字体画笔
    textPaint.setColor(Color.parseColor(textAttribute.getTextColor()));
    //设置画笔的宽度
    textPaint.setStrokeWidth(2);
    //设置是否为空心字
    textPaint.setStyle(Paint.Style.FILL);
    //设置字体大小，生成一个多行的StaticLayout对象
    double textSize = Float.valueOf(textAttribute.getTextSize()).floatValue();
    // Scales by hs and then by 2 / 2.5: size 20 with hs 1.5 gives 20 * 1.5 * 0.8 = 24, which is
    // truncated to int when set.
    textSize = textSize * doodleView.changeSizeToS() * 2 / 2.5;
    textPaint.setTextSize((int)textSize);
    int temp = 0;
    StringBuffer stringBuffer = new StringBuffer();
    // Joins the lines with newlines and no trailing one, so ["a", "b"] becomes "a\nb" and an empty
    // list gives an empty string.
    while (temp < textAttribute.getTextList().size()) {
      stringBuffer.append(textAttribute.getTextList().get(temp));
      if (temp != textAttribute.getTextList().size() - 1) {
        stringBuffer.append("\n");
      }
      temp++;
    }

    // The wrap width is the whole canvas width, not the rect width.
    StaticLayout staticLayout = new StaticLayout(stringBuffer.toString(), textPaint
        , canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1F, 0F, true);
    //把StaticLayout对象绘制到画布
    canvas.save();
    // getRectF is read here without a null check, so text items need a rect.
    canvas.translate((float)(textInfo.getRectF().left * doodleView.changeSizeToS())
        , (float)(textInfo.getRectF().top * doodleView.changeSizeToS()));
    staticLayout.draw(canvas);
    canvas.restore();
    if (textInfo.getRectF() != null) {
      //白板旋转
      canvas.rotate(textInfo.getItemRotate(), textInfo.getRectF().centerX(),
          textInfo.getRectF().centerY());
    }
  }
}
