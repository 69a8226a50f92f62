package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served): a header or footer
 * view, told the layout's state (one of the SmartRefreshLayout.STATE_ values) and its colours.
 */
public interface RefreshInternal {
    View getView();

    void onStateChanged(int state);

    void setPrimaryColors(int... colors);
}
