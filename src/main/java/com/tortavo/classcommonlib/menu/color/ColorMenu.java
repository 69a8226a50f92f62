package com.tortavo.classcommonlib.menu.color;

import android.content.Context;
import android.util.AttributeSet;

import com.tortavo.classcommonlib.menu.text.TextColorMenu;

/**
 * The pen's colour menu: the same menu as the text's, a colour and a line width.
 */
public class ColorMenu extends TextColorMenu {

    public ColorMenu(Context context) {
        super(context);
    }

    public ColorMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
