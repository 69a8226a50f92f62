package com.tortavo.classwhiteboardview.doodle.core;

import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.module.PointInfo;
import com.tortavo.classwhiteboardview.whiteboard.core.OnViewClickListener;
import com.tortavo.classwhiteboardview.whiteboard.core.WhiteBoardLoadListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The drawing surface of one page. Items are kept in image pixels (the page's true size);
 * changeSizeToS turns image pixels into canvas pixels and changeSizeToB back.
 */
public interface DoodleView {
    void initDrawData(String docId, String pageId, String key);

    void addLaserPen(PointInfo laserPen);

    void removeLaserPen();

    /** A point with both coordinates below 0.01 hides the laser pen; any other point shows it. */
    default void showLaserPen(PointInfo laserPen) {
        if (laserPen.x < 0.01 && laserPen.y < 0.01) {
            removeLaserPen();
        } else {
            addLaserPen(laserPen);
        }
    }

    void addItemForIn(BaseLineInfo baseLineInfo);

    void refresh();

    ArrayList<BaseLineInfo> getPaintDataList();

    HashMap<String, BaseLineInfo> getShapeMap();

    HashMap<String, BaseLineInfo> getSelectItemList();

    void setDrawPointListener(DrawPointListener listener);

    void setWhiteBoardLoadListener(WhiteBoardLoadListener whiteBoardLoadListener);

    void setViewClickListener(OnViewClickListener listener);

    float getCanvasWidth();

    float getCanvasHeight();

    float getImageTrueW();

    float getImageTrueH();

    void setImageTrueW(float imageTrueW);

    void setImageTrueH(float imageTrueH);

    double changeSizeToS();

    double changeSizeToB();
}
