/*
 * Shows a sync request as a panel and hides it again when either of its buttons is tapped; only
 * the confirm button also tells the listener. setIsMaster reads syncButton, which initView binds,
 * so it works only after initView has run. showDialog only makes the panel visible, and the hiding
 * happens in the click handlers.
 */
package com.tortavo.qxcclasslivepluginsdk.view.shuangshi;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

import com.tortavo.classcommonlib.view.base.BaseRelativeLayout;
import com.tortavo.qxcclasslivepluginsdk.R;

/**
 * Double-teacher sync: when the linked room's teacher asks to sync, showDialog puts up the
 * request; its button confirms it (the master room confirms the master teacher entering, a slave
 * room the master teacher leaving) and closes it.
 */
public class ClassControlToolView extends BaseRelativeLayout {

    private AppCompatButton syncButton;
    private OnClassControlToolListener onClassControlToolListener;

    public ClassControlToolView(Context context) {
        super(context);
    }

    public ClassControlToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassControlToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_classcontroltool;
    }

    @Override
    protected void initView() {
        syncButton = bindViewId(R.id.sync_btn);
        syncButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel hides before the listener runs, so a listener that calls showDialog
                // again leaves it visible.
                setVisibility(GONE);
                if (onClassControlToolListener != null) {
                    onClassControlToolListener.onButtonClick();
                }
            }
        });
        bindViewId(R.id.sync_cancel_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only hides the panel and the listener hears nothing, so the request is
                // simply dropped.
                setVisibility(GONE);
            }
        });
    }

    @Override
    protected void initData() {
    }

    public void setIsMaster(boolean isMaster) {
        // True picks the enter-confirm text and false the leave-confirm text, but the click
        // reports the same onButtonClick either way, so the host must know which room it is.
        syncButton.setText(isMaster ? R.string.sync_master_enter : R.string.sync_master_leave);
    }

    public void showDialog() {
        setVisibility(VISIBLE);
    }

    public void setOnClassControlToolListener(OnClassControlToolListener onClassControlToolListener) {
        this.onClassControlToolListener = onClassControlToolListener;
    }

    public interface OnClassControlToolListener {
        void onButtonClick();
    }
}
