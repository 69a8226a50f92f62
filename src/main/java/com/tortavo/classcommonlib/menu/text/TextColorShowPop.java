/*
 * Shows a pop-up with a row of colour swatches and a row of line widths taken from the
 * pop_textcolor layout. Each swatch is bound by position to a colour in COLORS and each width to
 * its position plus one. A tap marks only that child in its row and reports the colour or width to
 * the listener. The content is measured in the constructor so its size can be read before the
 * pop-up is shown.
 */
package com.tortavo.classcommonlib.menu.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.menu.color.ColorSelectListener;

/**
 * The colour menu's pop-up: eight colours (types 1 to 8: black, white, pink, red, yellow, green,
 * blue, purple) and three line widths.
 */
public class TextColorShowPop extends PopupWindow {

    /**
     * Indexed by the swatch's position in the colour row, so that row must hold no more than eight
     * children.
     */
    static final String[] COLORS = {"#000000", "#FFFFFF", "#FF9B9E", "#FD2C0A", "#FFD400", "#98CD47", "#0097F0", "#8B6DC2"};

    private final LinearLayout colorRow;
    private final LinearLayout thicknessRow;
    private ColorSelectListener colorSelectListener;

    public TextColorShowPop(Context context) {
        super(context);
        View content = LayoutInflater.from(context).inflate(R.layout.pop_textcolor, null);
        setContentView(content);
        // A background together with outside touchability lets a tap outside the pop-up dismiss
        // it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        colorRow = content.findViewById(R.id.pop_color_ll);
        thicknessRow = content.findViewById(R.id.pop_thickness_ll);
        for (int i = 0; i < colorRow.getChildCount(); i++) {
            final View swatch = colorRow.getChildAt(i);
            // Parsed once per swatch when the pop-up is built, not on every tap.
            final int color = Color.parseColor(COLORS[i]);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(colorRow, swatch);
                    if (colorSelectListener != null) {
                        colorSelectListener.onChoose(color);
                    }
                }
            });
        }
        for (int i = 0; i < thicknessRow.getChildCount(); i++) {
            final View width = thicknessRow.getChildAt(i);
            // Widths are reported from 1, so the first child of the row sends 1.
            final int index = i + 1;
            width.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(thicknessRow, width);
                    if (colorSelectListener != null) {
                        colorSelectListener.onThickness(index);
                    }
                }
            });
        }
        // Measuring with no limits gives the natural size of the content, which getPopWidth() and
        // getPopHeight() then return.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Selects the chosen child and deselects every other one in the same row.
     */
    private static void select(LinearLayout row, View chosen) {
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setSelected(row.getChildAt(i) == chosen);
        }
    }

    public void setColorSelectListener(ColorSelectListener listener) {
        this.colorSelectListener = listener;
    }

    /** type: 1 to 8, as in COLORS; any other value marks no colour. */
    public void setPaintDefaultColor(int type) {
        for (int i = 0; i < colorRow.getChildCount(); i++) {
            // Type 3 marks only the third swatch. Unlike a tap, this does not call the listener.
            colorRow.getChildAt(i).setSelected(i == type - 1);
        }
    }

    public int getPopWidth() {
        return getContentView().getMeasuredWidth();
    }

    public int getPopHeight() {
        return getContentView().getMeasuredHeight();
    }
}
