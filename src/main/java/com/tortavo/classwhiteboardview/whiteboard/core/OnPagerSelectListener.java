/*
 * Callback reporting which page of which document was selected.
 */
package com.tortavo.classwhiteboardview.whiteboard.core;

public interface OnPagerSelectListener {
    void onPageSelect(String pagerId, String docId);
}
