/*
 * A radio button that can paint a small filled red dot just above and to the right of its text.
 * After the first layout that gives the button a nonzero size, a global-layout listener stores
 * that size and computes the dot centre from the measured text bounds. onDraw then paints the dot
 * while isShowRed(true) is in effect.
 */
package com.xy.xydownloadviewsdk.tabview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.ViewTreeObserver;

import com.tortavo.classcommonlib.utils.DensityUtil;

/**
 * Desc  : 带有提示红点的RadioButton
 */

public class XYRadioButton extends AppCompatRadioButton {
    private int circelX;// 红点中心X坐标
    private int circelY;// 红点中心Y坐标
    private boolean isShow = false;// 是否显示红点
    private Rect tempRect = new Rect();// 用来临时计算按钮上文字所占用的shape(矩形的边框)
    private Paint paint;// 绘制文字的画笔
    private Paint circlePaint;// 绘制红点的画笔
    private int radius;// 红点的半径

    private int buttonWidth;// 按钮的宽度
    private int buttonHeight;// 按钮的高度

    public XYRadioButton(Context context, int textSizeSP) {
        super(context);
        init(textSizeSP);
        // 设置红点的半径(px为单位)
        radius = DensityUtil.dp2px(context, 2.0F);
    }

    private void init(int textSizeSP) {
        // 设置基本画笔
        paint = new Paint();
        // This paint only measures text. Its sp size should match the button's own text size, or
        // the dot lands away from the text edge.
        paint.setTextSize(DensityUtil.sp2px(getContext(), textSizeSP));

        // 提示红点的画笔
        circlePaint = new Paint();
        circlePaint.setColor(Color.RED);
        circlePaint.setStyle(Paint.Style.FILL);

        // 获取该按钮的宽度高度
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This runs only once: after the first nonzero layout, the stored width times
                // height is nonzero. The dot position is not recomputed if the text or size
                // changes later.
                if (buttonWidth * buttonHeight == 0 && getWidth() * getHeight() != 0) {
                    buttonWidth = getWidth();
                    buttonHeight = getHeight();
                    addRedCircel();
                }
            }
        });
    }

    /**
     * 计算出来红点的X,Y坐标
     */
    private void addRedCircel() {
        String textString = getText().toString();
        paint.getTextBounds(textString, 0, textString.length(), tempRect);

        // 获取红点的圆心位置
        circelX = buttonWidth / 2 + tempRect.width() / 2 + radius;
        // Example: width 200, height 100, text bounds 56x20 and radius 6 give centre (100+28+6,
        // 50-10-6) = (134, 34), just past the text's right edge and above its top.
        circelY = buttonHeight / 2 - tempRect.height() / 2 - radius;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isShow) {
            // 开始画红点
            canvas.drawCircle(circelX, circelY, radius, circlePaint);
        }
    }

    /**
     * invalidate makes onDraw run again, which adds or removes the dot.
     */
    public void isShowRed(boolean isShow) {
        this.isShow = isShow;
        invalidate();
    }

}
