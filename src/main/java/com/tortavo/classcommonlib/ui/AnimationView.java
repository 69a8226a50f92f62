/*
 * Reads direction and duration from styled attributes once and turns the direction into an offset,
 * measured in the view's own width or height, through OFFSETS. setVisibility is overridden so that
 * each change between VISIBLE and GONE plays a translate from or to that offset. Any other state,
 * such as INVISIBLE, is ignored completely and never reaches the superclass.
 */
package com.tortavo.classcommonlib.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.tortavo.classcommonlib.R;

/**
 * A panel that slides in from one edge when made VISIBLE and out when made GONE (attributes
 * direction: 1 top, 2 bottom (default), 3 right, 4 left; duration in ms, 200 by default). A tap on
 * it hides it; touches stop here.
 */
public class AnimationView extends RelativeLayout {

    /**
     * Rows follow direction values 1 to 4, and each row is {x, y} in multiples of the view's width
     * and height. For example, {0, -1} means one full height above.
     */
    private static final float[][] OFFSETS = {{0, -1}, {0, 1}, {1, 0}, {-1, 0}};

    private int duration;
    private float dx;
    private float dy;

    public AnimationView(Context context) {
        this(context, null);
    }

    public AnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.AnimationView);
        duration = array.getInteger(R.styleable.AnimationView_duration, 200);
        int direction = array.getInt(R.styleable.AnimationView_direction, 2);
        array.recycle();
        // An out-of-range direction leaves dx and dy at 0, so the panel appears and disappears in
        // place, with no movement, for the whole duration.
        if (direction >= 1 && direction <= 4) {
            dx = OFFSETS[direction - 1][0];
            dy = OFFSETS[direction - 1][1];
        }
        // Being clickable makes the panel consume touches, so they do not pass through to the
        // views behind it.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                setVisibility(GONE);
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        // Asking for the current state again does nothing, so the animation does not replay.
        if (visibility == getVisibility() || (visibility != VISIBLE && visibility != GONE)) {
            return;
        }
        boolean show = visibility == VISIBLE;
        // With direction 2 (dx 0, dy 1), showing slides the panel up from one height below into
        // place, and hiding slides it from its place to one height below.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, show ? dx : 0, Animation.RELATIVE_TO_SELF, show ? 0 : dx,
                Animation.RELATIVE_TO_SELF, show ? dy : 0, Animation.RELATIVE_TO_SELF, show ? 0 : dy);
        animation.setDuration(duration);
        animation.setInterpolator(new DecelerateInterpolator());
        // clearAnimation drops any slide still running, so a quick toggle starts the new slide
        // from its own start position.
        clearAnimation();
        startAnimation(animation);
        // The new state is applied right after the animation starts, not when it ends.
        super.setVisibility(visibility);
    }

    public void switchShowAndHiden() {
        // Anything that is not VISIBLE, INVISIBLE included, counts as hidden and is switched to
        // VISIBLE.
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
