/*
 * Record button built from two stacked images, with a frame animation on the second image that
 * initView starts once and leaves running. setSelected only swaps which image is visible, showing
 * the animated one when selected. The selection flag is kept in a field of this class, and
 * isSelected returns that field.
 */
package com.tortavo.qxcclasslivepluginsdk.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.tortavo.classcommonlib.view.base.BaseRelativeLayout;
import com.tortavo.qxcclasslivepluginsdk.R;

public class RecordButton extends BaseRelativeLayout {

    private AppCompatImageView recordBtn1;
    private AppCompatImageView recordBtn2;
    private boolean selected = false;


    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        recordBtn1 = (AppCompatImageView) bindViewId(R.id.record1_btn);
        recordBtn2 = (AppCompatImageView) bindViewId(R.id.record2_btn);
        // The layout must give record2_btn an AnimationDrawable, otherwise this cast throws a
        // ClassCastException.
        AnimationDrawable animationDrawable1 = (AnimationDrawable) recordBtn2.getDrawable();
        animationDrawable1.start();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_record_button;
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            recordBtn1.setVisibility(INVISIBLE);
            recordBtn2.setVisibility(VISIBLE);
        } else {
            recordBtn1.setVisibility(VISIBLE);
            recordBtn2.setVisibility(INVISIBLE);
        }
        this.selected = selected;
    }


    @Override
    public boolean isSelected() {
        return selected;
    }

}
