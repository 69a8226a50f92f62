/*
 * Detects soft keyboard changes by watching global layouts of the Activity's decor view and
 * comparing the view's height with the visible window frame. The difference is taken as the
 * keyboard height and passed to the listener. The visible flag is set when the frame bottom is at
 * most 80% of the decor height.
 */
package com.tortavo.classcommonlib.chatmodule;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 检测键盘隐藏
 */
public class SoftKeyboardUtil {
    public static void observeSoftKeyboard(final Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Starts at -1 so that the first layout always reports a height; after that, a
                    // layout reports only when the height has changed.
                    int previousKeyboardHeight = -1;

                    @Override
                    public void onGlobalLayout() {

                        Rect rect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect);
                        //键盘顶部
                        int displayHeight = rect.bottom;
                        //手机屏幕显示高度
                        int height = decorView.getHeight();
                        //键盘显示高度
                        int keyboardHeight = height - displayHeight;
                        if (previousKeyboardHeight != keyboardHeight) {
                            // For a 2000 px decor view with a frame bottom of 1200, the ratio is
                            // 0.6, so the listener gets visible with a height of 800.
                            boolean hide = (double) displayHeight / height > 0.8;
                            if (listener != null) {
                                listener.onSoftKeyBoardChange(keyboardHeight, !hide);
                            }
                        }
                        previousKeyboardHeight = keyboardHeight;
                    }
                });
    }


    public interface OnSoftKeyboardChangeListener {
        /**
         * 键盘显示高度
         *
         * @param keyboardHeight
         * @param visible        true是显示键盘，false表示隐藏键盘
         */
        void onSoftKeyBoardChange(int keyboardHeight, boolean visible);
    }
}
