/*
 * Two 300 ms animation helpers that pass their start, end and repeat events to an
 * OnAnimatorListener. startPropertyAnimation changes the view's layout width on each frame and
 * starts at once; creatMoveAnimation only builds a translate animation, which the caller starts on
 * a view.
 */
package com.tortavo.classcommonlib.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimatorUtils {

    private static final int DURATION = 300;

    /**
     * All three callbacks must be implemented, even where unused.
     */
    public interface OnAnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationRepeat();
    }

    /** Animates the view's width from one size to another (px). */
    public static void startPropertyAnimation(final View view, int from, int to, final OnAnimatorListener listener) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Width is set through the layout params each frame, so the view needs params and
                // each frame requests a layout; e.g. 100 to 300 widens by 200 px over 300 ms.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // ofInt makes the animated value a boxed Integer.
                params.width = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        // With a null listener no callbacks are added.
        if (listener != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onAnimationStart();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    listener.onAnimationRepeat();
                }
            });
        }
        animator.start();
    }

    /** A move from (fromX, fromY) to (toX, toY), as offsets in px. */
    public static Animation creatMoveAnimation(float fromX, float fromY, float toX, float toY, final OnAnimatorListener listener) {
        // TranslateAnimation takes fromX, toX, fromY, toY, so the arguments are reordered here.
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(DURATION);
        if (listener != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    listener.onAnimationStart();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listener.onAnimationEnd();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    listener.onAnimationRepeat();
                }
            });
        }
        // Not started, and without fill-after the view returns to its place when it ends; its
        // layout position never moves.
        return animation;
    }
}
