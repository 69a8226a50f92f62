package com.tortavo.classwhiteboardview.whiteboard.core;

/**
 * A window dragged by hand; the rect is in fractions of the main area.
 */
public interface DragFrameListener {
    void dragMovingStart(String tag, double x, double y, double w, double h);

    void dragMoving(String tag, double x, double y, double w, double h);

    void dragMoveEnd(String tag, double x, double y, double w, double h);
}
