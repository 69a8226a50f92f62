package com.tortavo.classwhiteboardview.doodle.core;

import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.module.PostPointInfo;
import com.tortavo.classwhiteboardview.doodle.module.TextInfo;

/**
 * What a local gesture produces: an item started, its live points (type 11), its end (type 12),
 * moves (101) and scales (102) of selected items, and finished text.
 */
public interface DrawPointListener {
    void drawPointStart(BaseLineInfo baseLineInfo);

    void drawPoint(PostPointInfo postPointInfo);

    void drawPointEnd(PostPointInfo postPointInfo);

    void moveAndScaling(PostPointInfo postPointInfo);

    void rotatDegree(int degree);

    void drawText(TextInfo textInfo);
}
