/*
 * A settings row showing a name label, a round image and a trailing arrow. initView binds the
 * three views from item_settings_img_arrow and makes a tap on the arrow trigger the row's own
 * click, so callers only set one OnClickListener on the whole view. The image is loaded through
 * Glide from either a URL or a drawable resource id.
 */
package com.tortavo.classmainsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.view.BaseLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class ItemSettingsImgArrowView extends BaseLayout {

    private AppCompatTextView nameTextView;
    private CircleImageView imageView;
    private AppCompatImageView arrowImageView;

    public ItemSettingsImgArrowView(Context context) {
        super(context);
    }

    public ItemSettingsImgArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSettingsImgArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        nameTextView = findViewById(R.id.setting_name_tv);
        imageView = findViewById(R.id.imageView);
        arrowImageView = findViewById(R.id.user_setting_arrow_iv);
        initEvent();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_settings_img_arrow;
    }

    private void initEvent() {
        arrowImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards the arrow tap to whatever OnClickListener is set on this row.
                performClick();
            }
        });
    }

    public void setName(String name) {
        nameTextView.setText(name);
    }

    public void setImgUrl(String url){
        // Glide loads asynchronously; a later load into the same view replaces an earlier pending
        // one.
        Glide.with(getContext()).load(url).into(imageView);
    }

    public void setImgResid(Integer resid){
        // The Integer is passed to Glide as a resource id, not a URL.
        Glide.with(getContext()).load(resid).into(imageView);
    }
}
