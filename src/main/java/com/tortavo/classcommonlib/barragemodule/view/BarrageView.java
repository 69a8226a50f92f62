/*
 * Shows chat lines as text scrolling across the view. Each addBarrage call builds a single-line
 * TextView from the sender's name and the message, with emoji texts first mapped to picture tokens
 * and then to images. It puts the line in the next of four rows, which wrap around, and slides it
 * from beyond the right edge to beyond the left one. When the slide ends, the line removes itself,
 * and clearBarrage stops and removes every line at once.
 */
package com.tortavo.classcommonlib.barragemodule.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavo.classcommonlib.barragemodule.Constant;
import com.tortavo.classcommonlib.barragemodule.module.ChatMessageModle;
import com.tortavo.classcommonlib.barragemodule.utils.BarrageUtils;
import com.tortavo.classcommonlib.barragemodule.utils.ImEmojUtil;
import com.tortavo.classcommonlib.utils.DensityUtil;

import java.util.HashMap;

/**
 * Danmu: each chat line ("name: text", emoji as pictures) runs once across the view from right
 * to left, on the next of a few rows, then goes. Touches pass through.
 */
public class BarrageView extends RelativeLayout {

    /**
     * Rows are used in turn; the fifth line goes back to the top row, even if an earlier line
     * there is still moving.
     */
    private static final int ROWS = 4;
    /**
     * Every line takes this long, in ms, whatever its length, so longer lines move faster.
     */
    private static final int DURATION = 8000;

    /**
     * Built once for each view from the fixed emoji set, so each message only runs the
     * replacements.
     */
    private final HashMap<String, String> emojMap = BarrageUtils.SaveEmojEng(Constant.EmojJSon1);
    /**
     * Index of the row the next line takes, kept in 0 to ROWS - 1.
     */
    private int nextRow;

    public BarrageView(Context context) {
        this(context, null);
    }

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Must run on the main thread; type: Constant.NORMAL_SHOW. */
    public void addBarrage(ChatMessageModle message, int type) {
        // Also used as the emoji image size and, doubled, as the row height.
        int textSize = DensityUtil.sp2px(getContext(), 16);
        final TextView line = new TextView(getContext());
        SpannableStringBuilder text = new SpannableStringBuilder(message.getName() + ": ");
        // Emoji texts are first changed to "[picture.png]" tokens, which ImEmojUtil then draws as
        // images.
        text.append(ImEmojUtil.getEmojString(getContext(), BarrageUtils.replaceToEmoj(emojMap, message.getMsgStr()), textSize));
        line.setText(text);
        line.setTextColor(Color.WHITE);
        line.setShadowLayer(2, 1, 1, Color.BLACK);
        line.setSingleLine(true);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // At 3x density 16 sp is 48 px, so rows 0 to 3 sit at top margins 0, 96, 192 and 288.
        params.topMargin = nextRow * textSize * 2;
        nextRow = (nextRow + 1) % ROWS;
        addView(line, params);
        // The line moves from one parent width right of its place to one parent width left of it;
        // since it is laid out at the left edge, it enters from off-screen right and leaves fully
        // off-screen left.
        TranslateAnimation run = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        run.setDuration(DURATION);
        run.setInterpolator(new LinearInterpolator());
        run.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted, not done at once, so the view is not taken out of the
                // hierarchy while the framework is still finishing this animation.
                post(new Runnable() {
                    @Override
                    public void run() {
                        removeView(line);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        line.startAnimation(run);
    }

    /**
     * Stops each line's animation before removing them all, and sends the next line back to the
     * top row.
     */
    public void clearBarrage() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
        removeAllViews();
        nextRow = 0;
    }
}
