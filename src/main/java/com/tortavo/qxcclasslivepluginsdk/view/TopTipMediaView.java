/*
 * Shows a tip built from view_toptipmedia. It starts hidden, isShowMicTipView shows or hides it,
 * and a tap on its button is handed to the registered listener's onOpenMic.
 */
package com.tortavo.qxcclasslivepluginsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tortavo.classcommonlib.view.base.BaseRelativeLayout;
import com.tortavo.qxcclasslivepluginsdk.R;

/**
 * The tip over the board while the own camera is live with the mic off: "the mic is off", with a
 * button that asks to open it.
 */
public class TopTipMediaView extends BaseRelativeLayout {

    private View micTipView;
    private OnTopTipMediaViewListener onTopTipMediaViewListener;

    public TopTipMediaView(Context context) {
        super(context);
    }

    public TopTipMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopTipMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_toptipmedia;
    }

    @Override
    protected void initView() {
        micTipView = bindViewId(R.id.mictip_layout);
        // It is hidden at first, so it appears only once isShowMicTipView(true) is called.
        micTipView.setVisibility(GONE);
        bindViewId(R.id.openmic_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so it can be set after the view is
                // built; with none set, the tap does nothing.
                if (onTopTipMediaViewListener != null) {
                    onTopTipMediaViewListener.onOpenMic();
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    public void isShowMicTipView(boolean isShow) {
        // GONE, not INVISIBLE, so the hidden tip takes no space. This needs initView to have bound
        // micTipView first.
        micTipView.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setOnTopTipMediaViewListener(OnTopTipMediaViewListener onTopTipMediaViewListener) {
        this.onTopTipMediaViewListener = onTopTipMediaViewListener;
    }

    public interface OnTopTipMediaViewListener {
        void onOpenMic();
    }
}
