/*
 * Keeps the shapes drawn on each document page in memory and mirrors them to XYPreference as JSON.
 * The key for a page is roomId, document id and page id joined with no separator. A stroke is
 * built in three calls that must come in order: startDraw stores its template, drawing collects
 * raw points, and endDraw turns them into one finished hand-write shape, appends it to the page
 * list and stores the whole page again. moveDraw, scaleDraw and delDraw change shapes already in
 * memory and rewrite the page JSON, while loadDataByDocPageId refills memory from the stored JSON.
 */
package com.tortavo.classboardsdk.cache;

import com.tortavo.classboardsdk.format.DataFormToJsonUtils;
import com.tortavo.classboardsdk.format.DataFormatToModeUtils;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.module.DrawType;
import com.tortavo.classwhiteboardview.doodle.module.PointInfo;
import com.tortavo.classwhiteboardview.doodle.module.PostPointInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShapeCache {

    /**
     * Maps a page key to the list of shapes on that page; the same key names the stored JSON, so
     * memory and storage are updated together per page.
     */
    private Map<String, List<BaseLineInfo>> docShapes = new HashMap<>();
    /**
     * Prefix of every key; set it before drawing or loading, because keys built earlier used the
     * old value.
     */
    private String roomId;

    public ShapeCache() {
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void startDraw(BaseLineInfo baseLineInfo) {
        this.baseLineInfo = baseLineInfo;
    }

    /**
     * Raw points arrive in canvas coordinates; the list is created on first use and reset only by
     * clean after endDraw.
     */
    public void drawing(PostPointInfo pointInfo) {
        if (pointInfoList == null) {
            pointInfoList = new ArrayList<>();
        }
        pointInfoList.add(pointInfo);
    }

    /**
     * The end point carries the final bounding rect (x, y, w, h) that computeShape uses to scale
     * every collected point.
     */
    public void endDraw(PostPointInfo pointInfo) {
        this.endPointInfo = pointInfo;
        computeShape();
    }

    /**
     * Acts only on pages already held in docShapes; a page that was never loaded or drawn on this
     * instance ignores moves. The shape is edited in place, so the list in memory and the
     * rewritten JSON both get the new position.
     */
    public void moveDraw(PostPointInfo pointInfo) {
        String key = roomId + pointInfo.getDocId() + pointInfo.getPagerId();
        if (docShapes.containsKey(key)) {
            List<BaseLineInfo> lineInfoList = docShapes.get(key);
            BaseLineInfo lineInfo = getBaseLineInfoByList(lineInfoList, pointInfo.getId());
            if (null == lineInfo) {
                return;
            }
            lineInfo.setRectF(pointInfo.getRectX(), pointInfo.getRectY());
            //保存缓存
            XYPreference.addCustomAppProfile(key, DataFormToJsonUtils.converModuleListToJson(lineInfoList));
        }

    }

    /**
     * Same lookup as moveDraw, but the rect also takes the new width and height.
     */
    public void scaleDraw(PostPointInfo pointInfo) {
        String key = roomId + pointInfo.getDocId() + pointInfo.getPagerId();
        if (docShapes.containsKey(key)) {
            List<BaseLineInfo> lineInfoList = docShapes.get(key);
            BaseLineInfo lineInfo = getBaseLineInfoByList(lineInfoList, pointInfo.getId());
            if (null == lineInfo) {
                return;
            }
            lineInfo.setRectF(pointInfo.getRectX(), pointInfo.getRectY(), pointInfo.getW(), pointInfo.getH());
            //保存缓存
            XYPreference.addCustomAppProfile(key, DataFormToJsonUtils.converModuleListToJson(lineInfoList));
        }
    }

    /**
     * Returns null for a page not yet in memory.
     */
    private List<BaseLineInfo> getShapeListFromCache(String docId, String pageId) {
        String key = this.roomId + docId + pageId;
        if (docShapes.containsKey(key)) {
            return docShapes.get(key);
        }
        return null;
    }

    /**
     * Removes the first shape whose id matches and stores the shortened list; the loop breaks
     * right after the removal, so the iterator is not advanced over the changed list.
     */
    public synchronized void delDraw(BaseLineInfo baseLineInfo) {
        String key = roomId + baseLineInfo.getDocId() + baseLineInfo.getPageid();
        if (docShapes.containsKey(key)) {
            List<BaseLineInfo> lineInfoList = docShapes.get(key);
            if (baseLineInfo == null || lineInfoList == null) {
                return;
            }
            for (BaseLineInfo lineInfo : lineInfoList) {
                if (lineInfo.getId().equals(baseLineInfo.getId())) {
                    lineInfoList.remove(lineInfo);
                    //保存缓存
                    XYPreference.addCustomAppProfile(key, DataFormToJsonUtils.converModuleListToJson(lineInfoList));
                    break;
                }
            }
        }
    }

    /**
     * Linear search by id; a null list or no match gives null, which moveDraw and scaleDraw treat
     * as nothing to do.
     */
    private BaseLineInfo getBaseLineInfoByList(List<BaseLineInfo> lineInfoList, String id) {
        if (lineInfoList == null) {
            return null;
        }
        for (BaseLineInfo lineInfo : lineInfoList) {
            if (id.equals(lineInfo.getId())) {
                return lineInfo;
            }
        }
        return null;
    }

    /**
     * Per-stroke state shared by startDraw, drawing, endDraw and computeShape; it holds one stroke
     * at a time and clean resets it.
     */
    private BaseLineInfo baseLineInfo;
    private List<PostPointInfo> pointInfoList;
    private PostPointInfo endPointInfo;

    /**
     * Does nothing unless startDraw ran first.
     */
    private void computeShape() {
        if (baseLineInfo == null) {
            return;
        }
        // The saved shape is always a finished hand-write stroke with event 1, whatever type the
        // template had.
        BaseLineInfo lineInfo = new BaseLineInfo();
        lineInfo.setRectF(endPointInfo.getRectX(), endPointInfo.getRectY(), endPointInfo.getW(), endPointInfo.getH());
        lineInfo.setDocId(baseLineInfo.getDocId());
        lineInfo.setDrawDone(true);
        lineInfo.setLineWidth(baseLineInfo.getLineWidth());
        lineInfo.setId(baseLineInfo.getId());
        lineInfo.setLayer(baseLineInfo.getLayer());
        lineInfo.setEvent(1);
        lineInfo.setColor(baseLineInfo.getColor());
        lineInfo.setOperatorName(baseLineInfo.getOperatorName());
        lineInfo.setNeedShowName(false);
        lineInfo.setPageid(baseLineInfo.getPageid());
        lineInfo.setType(DrawType.HAND_WRITE);
        double rectX = endPointInfo.getRectX();
        double rectY = endPointInfo.getRectY();
        double w = endPointInfo.getW();
        double h = endPointInfo.getH();
        // points are stored relative to the final rect, starting with the first point of the stroke
        PointInfo startPoint = baseLineInfo.getPointList().get(0);
        if (pointInfoList == null) {
            pointInfoList = new ArrayList<>();
        }
        // The template's first point goes in front of the collected points, so a stroke with no
        // drawing calls still has one point.
        pointInfoList.add(0, new PostPointInfo(startPoint.getX(), startPoint.getY()));
        int index = 0;
        while (index < pointInfoList.size()) {
            PostPointInfo pointInfo = pointInfoList.get(index);
            double needX = pointInfo.x;
            double needY = pointInfo.y;
            // Each point becomes a fraction of the final rect with a 1-based index. With rect x
            // 100, y 50, w 200, h 100, the point (150, 100) is stored as (0.25, 0.5).
            PointInfo needPoint = new PointInfo((needX - rectX) / w, (needY - rectY) / h, ++index);
            needPoint.setDocId(lineInfo.getDocId());
            needPoint.setPagerId(lineInfo.getPageid());
            lineInfo.addPoint(needPoint);
        }
        String key = roomId + baseLineInfo.getDocId() + baseLineInfo.getPageid();
        List<BaseLineInfo> lineInfoList;
        // Appends to the page's list if the key is present; otherwise starts a new list and
        // registers it under the key.
        if (docShapes.containsKey(key)) {
            lineInfoList = docShapes.get(key);
            if (lineInfoList == null) {
                lineInfoList = new ArrayList<>();
            }
            lineInfoList.add(lineInfo);
        } else {
            lineInfoList = new ArrayList<>();
            lineInfoList.add(lineInfo);
            docShapes.put(key, lineInfoList);
        }
        // The whole page list is serialized and stored again, not just the new shape.
        String tempJson = DataFormToJsonUtils.converModuleListToJson(lineInfoList);
        //保存缓存
        XYPreference.addCustomAppProfile(key, tempJson);
        KLog.d("cache json = " + tempJson);
        // Resets the stroke state so the next startDraw begins fresh and a later endDraw without
        // startDraw finds no template.
        clean();
    }

    private void clean() {
        this.baseLineInfo = null;
        this.pointInfoList = null;
        this.endPointInfo = null;
    }

    /**
     * Replaces the in-memory list for the page with the parsed stored JSON and returns it. When
     * nothing is stored or parsing yields null, it returns null and leaves memory unchanged. Call
     * this before moveDraw, scaleDraw or delDraw on a page, since they act only on pages in
     * docShapes.
     */
    public List<BaseLineInfo> loadDataByDocPageId(String docId, String pageId) {
        String key = this.roomId + docId + pageId;
        String docPageJson = XYPreference.getCustomAppProfile(key);
        if (docPageJson == null) {
            return null;
        }
        List<BaseLineInfo> baseLineInfoList = DataFormatToModeUtils.toModeBaseShapeList(docPageJson);
        if (baseLineInfoList == null) {
            return null;
        }
        docShapes.put(key, baseLineInfoList);
        return baseLineInfoList;
    }
}
