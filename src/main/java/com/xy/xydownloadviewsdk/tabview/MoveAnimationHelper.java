package com.xy.xydownloadviewsdk.tabview;

import android.view.View;

/**
 * Moves the line under the checked tab: count tabs share tabsWidth pixels, and the line
 * (lineWidth pixels, laid at the tabs' left) is centred under one of them.
 */
public class MoveAnimationHelper {

    private final View line;
    private final int tabWidth;
    private final int lineWidth;

    public MoveAnimationHelper(View line, int count, int lineWidth, int tabsWidth) {
        this.line = line;
        this.tabWidth = tabsWidth / count;
        this.lineWidth = lineWidth;
        line.setTranslationX((tabWidth - lineWidth) / 2);
    }

    public void startAnimation(int index) {
        line.animate().translationX(index * tabWidth + (tabWidth - lineWidth) / 2).setDuration(200);
    }
}
