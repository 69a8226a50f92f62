/*
 * Supplies view_error as its layout and, in initView, hooks the retry button to forward taps to a
 * listener. Taps do nothing while no listener is set. The view loads nothing and keeps no state
 * apart from the listener; initData is empty.
 */
package com.tortavo.classcommonlib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.base.view.BaseLayout;

/**
 * The "load failed" panel of a list, with a button to try again.
 */
public class ErrorView extends BaseLayout {

    public interface OnErrorViewListener {
        void onRefreshClickEvent();
    }

    private OnErrorViewListener onErrorViewListener;

    public ErrorView(Context context) {
        super(context);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_error;
    }

    @Override
    protected void initView() {
        bindViewId(R.id.error_refresh_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it can be set at any point after the view
                // is built.
                if (onErrorViewListener != null) {
                    onErrorViewListener.onRefreshClickEvent();
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    public void setOnErrorViewListener(OnErrorViewListener onErrorViewListener) {
        this.onErrorViewListener = onErrorViewListener;
    }
}
