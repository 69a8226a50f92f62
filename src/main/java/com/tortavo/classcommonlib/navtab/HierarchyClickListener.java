/*
 * Callback receiving the clicked view and the breadcrumb level it stands for.
 */
package com.tortavo.classcommonlib.navtab;

import android.view.View;

public interface HierarchyClickListener {
    void onItemClick(View view, HierarchyBean bean);
}
