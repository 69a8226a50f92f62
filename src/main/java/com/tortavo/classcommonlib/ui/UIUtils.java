package com.tortavo.classcommonlib.ui;

import android.support.v7.widget.RecyclerView;

public class UIUtils {

    /** True when the list shows its last row in full, or is empty. */
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        return recyclerView != null && !recyclerView.canScrollVertically(1);
    }
}
