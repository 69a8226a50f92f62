/*
 * A relative layout that shows the view_audillive layout with no further setup. Its layout id is
 * supplied through BaseRelativeLayout's getLayoutId hook, and both the initView and initData hooks
 * are left empty.
 */
package com.tortavo.qxcclasslivepluginsdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tortavo.classcommonlib.view.base.BaseRelativeLayout;
import com.tortavo.qxcclasslivepluginsdk.R;

public class AudioLiveView extends BaseRelativeLayout {
    public AudioLiveView(Context context) {
        super(context);
    }

    public AudioLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_audillive;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }
}
