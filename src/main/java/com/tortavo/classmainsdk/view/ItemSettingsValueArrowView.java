/*
 * A settings row with a name, a text value and a trailing arrow. initView binds the views and
 * forwards the arrow's tap to performClick, so the whole row acts as one clickable item. setValue
 * and getValue work directly on the TextView, which is the only place the value is held.
 */
package com.tortavo.classmainsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.view.BaseLayout;

public class ItemSettingsValueArrowView extends BaseLayout {

    private AppCompatTextView nameTextView;
    private AppCompatTextView valueTextView;
    private AppCompatImageView arrowImageView;

    public ItemSettingsValueArrowView(Context context) {
        super(context);
    }

    public ItemSettingsValueArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSettingsValueArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        nameTextView = findViewById(R.id.setting_name_tv);
        valueTextView = findViewById(R.id.value_tv);
        arrowImageView = findViewById(R.id.user_setting_arrow_iv);
        initEvent();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_settings_value_arrow;
    }

    private void initEvent() {
        arrowImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets the arrow reuse the OnClickListener set on this row instead of needing its
                // own.
                performClick();
            }
        });
    }

    public void setName(String name) {
        nameTextView.setText(name);
    }

    public void setValue(String value) {
        valueTextView.setText(value);
    }

    public String getValue() {
        // Reads back whatever text is displayed; no separate field keeps the value.
        return valueTextView.getText().toString();
    }
}
