/*
 * Shows a download button with a red dot that appears while the reported download count is above
 * zero. It talks to the download module only through EventBus: it posts a ReqDownCountEvent
 * request and keeps the count from each ReportDownCountEvent delivered on the main thread. It
 * stays subscribed while attached to the window and unsubscribes on detach, asking for the count
 * again whenever it re-registers on attach.
 */
package com.tortavo.classmainsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.view.BaseLayout;
import com.xy.xydownloadviewsdk.event.ReportDownCountEvent;
import com.xy.xydownloadviewsdk.event.ReqDownCountEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 下载按钮
 */

public class DownloadBtnView extends BaseLayout {
    private AppCompatImageView download_iv;
    private AppCompatImageView redBag;
    private int count =0;
    public DownloadBtnView(Context context) {
        super(context);
    }

    public DownloadBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // Registering here and checking isRegistered in onAttachedToWindow avoids a second
        // registration, which EventBus rejects with an exception.
        EventBus.getDefault().register(this);
        download_iv=(AppCompatImageView)bindViewId(R.id.download_img);
        redBag=(AppCompatImageView)bindViewId(R.id.redbag_img);
        updateView();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.view_downloadbtn_reddot;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            EventBus.getDefault().post(new ReqDownCountEvent());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void initData() {
        EventBus.getDefault().post(new ReqDownCountEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ReportDownCountEvent(ReportDownCountEvent event) {
        count = event.getCount();
        // An event can arrive before initView has bound the views; the count is still kept, so the
        // updateView at the end of initView uses it.
        if (redBag ==null){
            return;
        }
        updateView();
    }
    private void updateView(){
        if (count>0){
            redBag.setVisibility(VISIBLE);
        }else{
            // GONE rather than INVISIBLE, so the hidden dot takes no space.
            redBag.setVisibility(GONE);
        }
    }
}
