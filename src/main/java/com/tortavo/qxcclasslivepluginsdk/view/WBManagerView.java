/*
 * Inflates the manager panel's layout into this animated view and turns taps on its two buttons
 * into calls on the listener set through setOnManagerViewListener. Every constructor ends in init,
 * so the buttons are wired however the view is created.
 */
package com.tortavo.qxcclasslivepluginsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.tortavo.classcommonlib.ui.AnimationView;
import com.tortavo.qxcclasslivepluginsdk.R;

/**
 * The manager panel of the whiteboard screen: the cloud drive and back to the board.
 */
public class WBManagerView extends AnimationView {

    /**
     * The click handlers read this field when a tap happens, so a listener set after construction
     * still receives every later tap.
     */
    private OnManagerViewListener onManagerViewListener;

    public WBManagerView(Context context) {
        super(context);
        init(context);
    }

    public WBManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WBManagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as the root puts the layout's buttons under it, which is why
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_wbmanager, this);
        findViewById(R.id.doc_manager_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onManagerViewListener.onDocManagerButtonClick();
            }
        });
        findViewById(R.id.switch_to_wb_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onManagerViewListener.onSwitchToWbButtonClick();
            }
        });
    }

    public void setOnManagerViewListener(OnManagerViewListener onManagerViewListener) {
        this.onManagerViewListener = onManagerViewListener;
    }

    public interface OnManagerViewListener {
        void onDocManagerButtonClick();

        void onSwitchToWbButtonClick();
    }
}
