/*
 * Shows a class's state as a labelled button: setStype picks the text, text color and rounded
 * background for one of four state codes. The views are looked up in initView, so setStype works
 * only after that; before it the fields are still null.
 */
package com.tortavo.classmainsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.view.BaseLayout;

/**
 * 直播课状态按钮
 */

public class ClassButtonView extends BaseLayout {
    /**
     * State codes run from -1 to 2; any other value passed to setStype leaves the button's current
     * look unchanged.
     */
    public static final int CLASSBTN_TYPE_NOSTART=-1;//即将上课
    public static final int CLASSBTN_TYPE_LIVING=0;//直播中
    public static final int CLASSBTN_TYPE_PLAYBACK=1;//回看
    public static final int CLASSBTN_TYPE_OVER=2;//已结课
    private AppCompatTextView textView;
    private RelativeLayout rootLayout;
    public ClassButtonView(Context context) {
        super(context);
    }

    public ClassButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        textView=(AppCompatTextView)findViewById(R.id.classbtn_textview);
        rootLayout=(RelativeLayout)findViewById(R.id.classbtn_root_layout);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_classbutton;
    }

    /**
     * Each branch sets all three properties, so switching from one state to another never leaves a
     * color or background from the previous state.
     */
    public void setStype(int type){
        if (type==CLASSBTN_TYPE_LIVING){
            textView.setText(R.string.classbtn_living);
            // Colors are ARGB ints with an alpha byte of FF, so each is fully opaque.
            textView.setTextColor(0xFFFFFFFF);
            rootLayout.setBackgroundResource(R.drawable.bg_shape_classbtn_living_corner);
        }else if (type==CLASSBTN_TYPE_NOSTART){
            textView.setText(R.string.classbtn_nostart);
            textView.setTextColor(0xFFCEBB9B);
            rootLayout.setBackgroundResource(R.drawable.bg_shape_classbtn_nostart_corner);
        }else if (type==CLASSBTN_TYPE_PLAYBACK) {
            textView.setTextColor(0xFF5DC0BA);
            textView.setText(R.string.classbtn_plackback);
            rootLayout.setBackgroundResource(R.drawable.bg_shape_classbtn_placykback_corner);
        }else if (type==CLASSBTN_TYPE_OVER) {
            textView.setText(R.string.classbtn_over);
            textView.setTextColor(0xFF8B8B8B);
            rootLayout.setBackgroundResource(R.drawable.bg_shape_classbtn_over_corner);
        }
    }
    @Override
    protected void initData() {
    }
}
