package com.tortavo.classwhiteboardview.whiteboard.core;

/**
 * A window that shows the pages of a document. Page ids are 4-digit and 1-based ("0001").
 */
public interface DocPage {
    void showPage(String docId, String pageId);

    /**
     * Scrolls to a position given as a fraction of the whole scroll range.
     */
    void showPage(String docId, float percent);

    /**
     * The current page, 0-based.
     */
    int getPageId();

    void setOnPagerNumListener(OnPagerNumListener onPagerNumListener);

    void setOnPagerSelectListener(OnPagerSelectListener onPagerSelectListener);
}
