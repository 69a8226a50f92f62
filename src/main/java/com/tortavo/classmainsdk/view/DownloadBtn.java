/*
 * Inflates the download button layout and nothing more: it binds no views, loads no data and sets
 * no click handling, leaving the initData and initView hooks empty, so any behavior comes from the
 * layout or the caller.
 */
package com.tortavo.classmainsdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.view.BaseLayout;

/**
 * 下载按钮
 */
public class DownloadBtn extends BaseLayout {

    public DownloadBtn(Context context) {
        super(context);
    }

    public DownloadBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_download_btn;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }
}
