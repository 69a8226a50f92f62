package com.tortavo.classboardsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * The text tool's button: a "T" in the text colour.
 */
public class InputTextViewButton extends AppCompatTextView {

    public InputTextViewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("T");
        setGravity(Gravity.CENTER);
    }

    public void setColor(int color) {
        setTextColor(color);
    }
}
