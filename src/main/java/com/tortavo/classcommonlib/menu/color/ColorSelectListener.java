package com.tortavo.classcommonlib.menu.color;

public interface ColorSelectListener {
    /** color: a colour value (ARGB). */
    void onChoose(int color);

    /** thickness: the line width's index, 1 (thin) to 3 (thick). */
    void onThickness(int thickness);
}
