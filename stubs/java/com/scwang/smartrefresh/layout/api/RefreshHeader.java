package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served): the view shown above
 * the content while pulling down and refreshing.
 */
public interface RefreshHeader extends RefreshInternal {
}
