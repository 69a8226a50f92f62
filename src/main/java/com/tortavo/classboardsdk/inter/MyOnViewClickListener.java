package com.tortavo.classboardsdk.inter;

import android.view.View;

public interface MyOnViewClickListener {
    /**
     * A tap on the board.
     */
    void onClick(View view);

    /**
     * The user started drawing on the board.
     */
    void onDrawing();
}
