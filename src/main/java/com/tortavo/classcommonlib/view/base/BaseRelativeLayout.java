package com.tortavo.classcommonlib.view.base;

import android.content.Context;
import android.util.AttributeSet;

import com.tortavo.classcommonlib.base.view.BaseLayout;

/**
 * The same base as BaseLayout, under the name the views of a RelativeLayout use.
 */
public abstract class BaseRelativeLayout extends BaseLayout {

    public BaseRelativeLayout(Context context) {
        super(context);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
