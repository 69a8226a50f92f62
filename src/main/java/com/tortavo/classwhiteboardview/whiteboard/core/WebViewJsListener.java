package com.tortavo.classwhiteboardview.whiteboard.core;

/**
 * What the H5 player of a web document reports through its JavaScript bridge.
 */
public interface WebViewJsListener {
    void dom_cordinate_of_click(String docId, String pageId, double x, double y);

    void presentationStateSuspect();

    void presentationStateStart();

    void curSlideIndex(int curSlideIndex, int allCount);

    void getPptviewSize(int w, int h);

    void presentationStateStopped();

    void stepChange(String docId, String pageId, int step);

    void playbackComplete();

    /**
     * The player reached page index (0-based).
     */
    void turnPage(int index);

    void getPptFrameSize(int w, int h);
}
