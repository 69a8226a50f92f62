/*
 * A RelativeLayout that slides itself in or out when its visibility changes between VISIBLE and
 * GONE. The constructors read duration and direction from XML attributes, call the
 * setAnimationData hook, and then build one show and one hide TranslateAnimation from offsets
 * chosen by direction. setVisibility starts the matching animation. When it ends, the private
 * animationEnd applies GONE for a hide and then calls the public animationEnd hook. Clicking the
 * view hides it, and because the view is clickable, its touches are not passed to views beneath
 * it.
 */
package com.tortavo.xyandroidplayskd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.tortavo.xyandroidplayskd.R;

public class AnimationView extends RelativeLayout {

    /**
     * Direction codes compared against direction; they are instance fields, so a subclass can read
     * them inside setAnimationData.
     */
    public int TOP = 1;
    public int BOTTOM = 2;
    public int RIGHT = 3;
    public int LEFT = 4;

    public int durationMillis = 200;
    /**
     * The RIGHT default here is overwritten in the constructor, because initAttrs falls back to 2
     * (BOTTOM) when the attribute is absent, and to 200 for durationMillis.
     */
    public int direction = RIGHT;


    /**
     * Hook run after either animation finishes, with GONE already applied for a hide; it is empty
     * here, so subclasses can override it.
     */
    public void animationEnd() {

    }


    private TranslateAnimation mShowAction;
    private TranslateAnimation mHiddenAction;

    /**
     * Runs after the XML attributes are read and before the offsets are chosen, so a subclass that
     * changes direction or durationMillis here overrides the XML values.
     */
    protected void setAnimationData() {
    }

    public AnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        initView();
        initAnimationData();
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AnimationView);
        if (typedArray != null) {
            durationMillis = typedArray.getInteger(R.styleable.AnimationView_duration, 200);
            direction = typedArray.getInt(R.styleable.AnimationView_direction, 2);
            typedArray.recycle();
        }
    }

    public AnimationView(Context context) {
        this(context, null);
    }

    public AnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setVisibility(int visibility) {
        // Repeating the current value returns early, so no animation restarts. INVISIBLE matches
        // neither branch below and is ignored.
        if (visibility == getVisibility()) {
            return;
        }
        if (visibility == View.VISIBLE) {
            // clearAnimation cancels any slide still running before the new one starts, so a quick
            // show, hide, show sequence does not leave the old animation running.
            clearAnimation();
            startAnimation(mShowAction);
            super.setVisibility(visibility);
        } else if (visibility == View.GONE) {
            clearAnimation();
            startAnimation(mHiddenAction);
            // GONE is applied at once, and applied again by animationEnd(false) when the slide
            // finishes.
            super.setVisibility(visibility);
        }

    }

    private void initView() {
        //设置点击后，不再传递到下一层
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    private float fromXValueShow;
    private float toXValueShow;
    private float fromYValueShow;
    private float toYValueShow;

    private float fromXValueHide;
    private float toXValueHide;

    private float fromYValueHide;
    private float toYValueHide;

    /**
     * Offsets are fractions of the view's own size. For RIGHT, the show slides from one full width
     * to the right (X 1) to its place (X 0), and the hide runs the other way. A direction outside
     * 1 to 4 leaves every offset at 0, so nothing moves.
     */
    private void initAnimationData() {
        setAnimationData();
        if (direction == TOP) {
            fromXValueShow = 0;
            toXValueShow = 0;
            fromYValueShow = -1;
            toYValueShow = 0;

            fromXValueHide = 0;
            toXValueHide = 0;
            fromYValueHide = 0;
            toYValueHide = -1;
        } else if (direction == BOTTOM) {
            fromXValueShow = 0;
            toXValueShow = 0;
            fromYValueShow = 1;
            toYValueShow = 0;
            fromXValueHide = 0;
            toXValueHide = 0;
            fromYValueHide = 0;
            toYValueHide = 1;
        } else if (direction == RIGHT) {
            fromXValueShow = 1;
            toXValueShow = 0;
            fromYValueShow = 0;
            toYValueShow = 0;
            fromXValueHide = 0;
            toXValueHide = 1;
            fromYValueHide = 0;
            toYValueHide = 0;
        } else if (direction == LEFT) {
            fromXValueShow = -1;
            toXValueShow = 0;
            fromYValueShow = 0;
            toYValueShow = 0;
            fromXValueHide = 0;
            toXValueHide = -1;
            fromYValueHide = 0;
            toYValueHide = 0;
        }
        initAnimation();
    }

    private void initAnimation() {
        // Both animations are built once here, so changing direction or durationMillis after
        // construction has no effect on them.
        mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromXValueShow, Animation.RELATIVE_TO_SELF, toXValueShow,
                Animation.RELATIVE_TO_SELF, fromYValueShow, Animation.RELATIVE_TO_SELF, toYValueShow);
        //设置动画曲线 DecelerateInterpolator 减速的
        mShowAction.setInterpolator(new DecelerateInterpolator());
        mShowAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                animationEnd(true);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mShowAction.setDuration(durationMillis);


        mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromXValueHide, Animation.RELATIVE_TO_SELF, toXValueHide,
                Animation.RELATIVE_TO_SELF, fromYValueHide, Animation.RELATIVE_TO_SELF, toYValueHide);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationEnd(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mHiddenAction.setDuration(durationMillis);
    }

    private void animationEnd(boolean visibility) {
        if (!visibility) {
            // super.setVisibility bypasses this class's override, so applying GONE here starts no
            // new hide animation.
            super.setVisibility(GONE);
        }
        animationEnd();
    }
}
