package com.tortavo.classwhiteboardview.whiteboard.core;

public interface WhiteBoardLoadListener {
    /**
     * The drawing surface was laid out at (x, y) with the given size.
     */
    void onImageSizeChange(float x, float y, int width, int height);
}
