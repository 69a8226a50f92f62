/*
 * Contract between the whiteboard view and ItemDataFactory: pen and edit settings, the shared
 * per-page item stores and the current selection, plus add, delete and refresh operations.
 * ItemDataFactory reads the two stores and the selection through the getters below and calls
 * refreshCurrentDrawView or refreshPage after each change.
 */
package com.tortavo.classwhiteboardview.whiteboard.core;

import com.tortavo.classwhiteboardview.doodle.core.DrawPointListener;
import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.module.DrawType;
import com.tortavo.classwhiteboardview.doodle.module.PointInfo;
import com.tortavo.classwhiteboardview.doodle.module.PostPointInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface DrawDataListener {

    boolean getEditState();

    void setEditState(boolean canEdit);

    void setUserId(String userId);

    void setUserName(String userName);

    void setDrawType(DrawType paintType);

    void setLineColor(int color);

    void setLineWidth(int width);

    void setImageTrueSize(float width, float height);

    void setCanSelectMultiple(boolean canSelectMultiple);

    void setDrawPointListener(DrawPointListener drawPointListener);

    /**
     * ItemDataFactory keys this map by docId concatenated with the page id, and each list holds
     * that page's items in the order they were appended.
     */
    Map<String, ArrayList<BaseLineInfo>> getPaintDataMap();

    /**
     * Uses the same page key as getPaintDataMap and maps each item id to its item, so an item can
     * be found by id without scanning the list.
     */
    HashMap<String, HashMap<String, BaseLineInfo>> getShapeMap();

    /**
     * ItemDataFactory.deleteAllSelectItem removes every value of this map from both page stores.
     */
    HashMap<String,BaseLineInfo> getSelectItemList();

    void addItem(BaseLineInfo paintPointInfo, boolean isRemote);

    void deleteSelectItem(String docId, String pagerId);

    //删除所有选中元素,并回调完成接口
    void deleteAllSelectItem(String docId, OnPaintDeleteListener onPaintDeleteListener);

    //根据shapeId单个删除元素
    void deleteItemByShapeId(String docId, String pagerId, String shapeId);

    List<String> getDeleteItemList(String docId, String pagerId);

    void refreshCurrentDrawView(String docId, String pagerId);

    void refreshPage(String docId, String pagerId);

    //清理该docId下的所有paint
    void deleteForDocId(String docId);

    //清理该docId下的该pagerId下的所有paint
    void deleteForPageId(String docId, String pagerId);

    //清理所有的paint
    void deleteAll();

    boolean isNeedGetPaint(String docId, String pagerId);

    void setGetPaintState(String docId, String pagerId);

    void setStuState(int drawType);

    void updatePoint(PostPointInfo postPointInfo);

    void moveAndScaleItem(PostPointInfo postPointInfo);

    void release();

    void showLaserPen(PointInfo pointInfo);
}
