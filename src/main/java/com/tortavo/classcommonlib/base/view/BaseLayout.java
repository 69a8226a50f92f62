/*
 * Base class for compound views that build themselves in the constructor. It inflates the subclass
 * layout into itself, and then runs initView and initData, in that order. These hooks run from the
 * superclass constructor, before a subclass's own field initializers, so a value they assign to a
 * subclass field that has an initializer is later overwritten.
 */
package com.tortavo.classcommonlib.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 * The compound views' base: inflates the layout of getLayoutId into itself, then calls initView
 * and initData, all from the constructor.
 */
public abstract class BaseLayout extends RelativeLayout {

    /**
     * The context given at construction, kept for toasts and for subclasses.
     */
    protected Context mContext;

    public BaseLayout(Context context) {
        this(context, null);
    }

    public BaseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // With attachToRoot true, the inflated views become children of this layout, so
        // findViewById on it finds them.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * The cast is not checked here; asking for the wrong view type fails with ClassCastException
     * where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T bindViewId(int id) {
        return (T) findViewById(id);
    }

    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
