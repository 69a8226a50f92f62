package com.tortavo.classwhiteboardview.whiteboard.core;

public interface OnPagerNumListener {
    /**
     * A page reached, 1-based.
     */
    void onPageNum(String docId, int pageNum);

    /**
     * A scroll by the user, as the offset over the whole scroll range.
     */
    void onScrollPercent(String docId, float percent);
}
