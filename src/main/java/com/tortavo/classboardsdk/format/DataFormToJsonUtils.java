/*
 * Serializes whiteboard shapes and pointer events to fastjson strings. Three shape builders write
 * the same header of user, id, layer, event, integer rect and done fields, then pass the shape to
 * a per-type helper that sets the numeric type and a data object. convertModuleToJsonForCache
 * feeds converModuleListToJson, which builds the page JSON that ShapeCache stores;
 * convertModuleToJson describes a shape in its current state; convertDelModuleToJson marks a
 * removal with event 2. The to*Json methods describe single draw, end, move and scale events from
 * a PostPointInfo, each with fewer fields.
 */
package com.tortavo.classboardsdk.format;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.module.BitmapInfo;
import com.tortavo.classwhiteboardview.doodle.module.DrawType;
import com.tortavo.classwhiteboardview.doodle.module.PointInfo;
import com.tortavo.classwhiteboardview.doodle.module.PostPointInfo;
import com.tortavo.classwhiteboardview.doodle.module.TextInfo;

import java.util.List;

public class DataFormToJsonUtils {

    /**
     * Wraps every shape in a top-level shapes array, so an empty list yields an object holding an
     * empty array. Each shape uses the cache form, whose done is fixed at 1.
     */
    public static String converModuleListToJson(List<BaseLineInfo> moduleList) {
        JSONObject docJson = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // The array is attached before it is filled; shapes added in the loop still appear because
        // the object holds the same array.
        docJson.put("shapes", jsonArray);
        for (BaseLineInfo baseLineInfo : moduleList) {
            JSONObject shapeJson = convertModuleToJsonForCache(baseLineInfo);
            jsonArray.add(shapeJson);
        }
        return docJson.toJSONString();
    }

    /**
     * Type 3 is written before dispatch and every helper overwrites it. A shape whose type matches
     * no branch is therefore stored with type 3 and no data object.
     */
    public static JSONObject convertModuleToJsonForCache(BaseLineInfo baseLineInfo) {
        JSONObject jsonObject = new JSONObject();
        //user参数
        jsonObject.put("user", baseLineInfo.getOperatorName());
        //id参数
        jsonObject.put("id", baseLineInfo.getId());
        //layer参数(暂时写死)
        jsonObject.put("layer", 1);
        //event参数
        jsonObject.put("event", baseLineInfo.getEvent());
        // Edges are cut to int before subtracting: left 10.7 and right 50.2 give x 10 and w 40. A
        // shape without a rect gets no position or size fields.
        if (baseLineInfo.getRectF() != null) {
            jsonObject.put("x", (int) baseLineInfo.getRectF().left);
            jsonObject.put("y", (int) baseLineInfo.getRectF().top);
            jsonObject.put("w", (int) baseLineInfo.getRectF().right - (int) baseLineInfo.getRectF().left);
            jsonObject.put("h", (int) baseLineInfo.getRectF().bottom - (int) baseLineInfo.getRectF().top);
        }
        //done参数
        jsonObject.put("done", 1);
        //type参数
        jsonObject.put("type", 3);
        //data参数
        //手写
        if (baseLineInfo.getType() == DrawType.HAND_WRITE) {
            warpHandWriteJson(jsonObject, baseLineInfo);
        } else if (baseLineInfo.getType() == DrawType.StraightLine) {//直线
            warpStraightLineJson(jsonObject, baseLineInfo);
        } else if (baseLineInfo.getType() == DrawType.Arrow) {//箭头
            warpArrowJson(jsonObject, baseLineInfo);
        } else if (baseLineInfo.getType() == DrawType.Rect) {//矩形
            warpRectJson(jsonObject, baseLineInfo);
        } else if (baseLineInfo.getType() == DrawType.Oval) {//椭圆
            warpOvalJson(jsonObject, baseLineInfo);
        } else if (baseLineInfo.getType() == DrawType.TEXT) {
            warpTextJson(jsonObject, baseLineInfo);
        } else if (baseLineInfo.getType() == DrawType.Bitmap) {
            warpBitmapJson(jsonObject, baseLineInfo);
        }
        return jsonObject;
    }

    /**
     * Differs from the cache form in two ways: done follows isDrawDone, and no type is written
     * unless a helper matches.
     */
    public static String convertModuleToJson(BaseLineInfo baseLineInfo) {
        JSONObject jsonObject = new JSONObject();
        //user参数
        jsonObject.put("user", baseLineInfo.getOperatorName());
        //id参数
        jsonObject.put("id", baseLineInfo.getId());
        //layer参数(暂时写死)
        jsonObject.put("layer", 1);
        //event参数
        jsonObject.put("event", baseLineInfo.getEvent());
        if (baseLineInfo.getRectF() != null) {
            jsonObject.put("x", (int) baseLineInfo.getRectF().left);
            jsonObject.put("y", (int) baseLineInfo.getRectF().top);
            jsonObject.put("w", (int) baseLineInfo.getRectF().right - (int) baseLineInfo.getRectF().left);
            jsonObject.put("h", (int) baseLineInfo.getRectF().bottom - (int) baseLineInfo.getRectF().top);
        }
        //done参数
        jsonObject.put("done", baseLineInfo.isDrawDone() ? 1 : 0);
        //data参数
        //手写
        if (baseLineInfo.getType() == DrawType.HAND_WRITE) {
            warpHandWriteJson(jsonObject, baseLineInfo);
        } else if (baseLineInfo.getType() == DrawType.StraightLine) {//直线
            warpStraightLineJson(jsonObject, baseLineInfo);
        } else if (baseLineInfo.getType() == DrawType.Arrow) {//箭头
            warpArrowJson(jsonObject, baseLineInfo);
        } else if (baseLineInfo.getType() == DrawType.Rect) {//矩形
            warpRectJson(jsonObject, baseLineInfo);
        } else if (baseLineInfo.getType() == DrawType.Oval) {//椭圆
            warpOvalJson(jsonObject, baseLineInfo);
        } else if (baseLineInfo.getType() == DrawType.TEXT) {
            warpTextJson(jsonObject, baseLineInfo);
        } else if (baseLineInfo.getType() == DrawType.Bitmap) {
            warpBitmapJson(jsonObject, baseLineInfo);
        }
        return jsonObject.toJSONString();
    }

    /**
     * Removal message: user is fixed and event is 2, and the rest of the body is built the same
     * way as in convertModuleToJson.
     */
    public static String convertDelModuleToJson(BaseLineInfo baseLineInfo){
        JSONObject jsonObject = new JSONObject();
        //user参数(暂时写死)
        jsonObject.put("user", "demo_user");
        //id参数
        jsonObject.put("id", baseLineInfo.getId());
        //layer参数(暂时写死)
        jsonObject.put("layer", 1);
        //event参数
        jsonObject.put("event", 2);
        if (baseLineInfo.getRectF() != null) {
            jsonObject.put("x", (int) baseLineInfo.getRectF().left);
            jsonObject.put("y", (int) baseLineInfo.getRectF().top);
            jsonObject.put("w", (int) baseLineInfo.getRectF().right - (int) baseLineInfo.getRectF().left);
            jsonObject.put("h", (int) baseLineInfo.getRectF().bottom - (int) baseLineInfo.getRectF().top);
        }
        //done参数
        jsonObject.put("done", baseLineInfo.isDrawDone() ? 1 : 0);
        //data参数
        //手写
        if (baseLineInfo.getType() == DrawType.HAND_WRITE) {
            warpHandWriteJson(jsonObject, baseLineInfo);
        } else if (baseLineInfo.getType() == DrawType.StraightLine) {//直线
            warpStraightLineJson(jsonObject, baseLineInfo);
        } else if (baseLineInfo.getType() == DrawType.Arrow) {//箭头
            warpArrowJson(jsonObject, baseLineInfo);
        } else if (baseLineInfo.getType() == DrawType.Rect) {//矩形
            warpRectJson(jsonObject, baseLineInfo);
        } else if (baseLineInfo.getType() == DrawType.Oval) {//椭圆
            warpOvalJson(jsonObject, baseLineInfo);
        }  else if (baseLineInfo.getType() == DrawType.TEXT) {
            warpTextJson(jsonObject, baseLineInfo);
        } else if (baseLineInfo.getType() == DrawType.Bitmap) {
            warpBitmapJson(jsonObject, baseLineInfo);
        }
        return jsonObject.toJSONString();
    }

    /**
     * Hand-write data: states is 2 when the stroke is done and 1 while it is drawn. Every stored
     * point is written with its index i and its coordinates as held in the PointInfo; for strokes
     * saved by ShapeCache these are fractions of the rect.
     */
    private static void warpHandWriteJson(JSONObject jsonObject, BaseLineInfo baseLineInfo) {
        JSONObject data = new JSONObject();
        jsonObject.put("type", 3);
        if (baseLineInfo.isDrawDone()) {
            data.put("states", 2);
        } else {
            data.put("states", 1);
        }
        // Color goes through toColor in every helper that sends one; thick is the line width as
        // stored.
        data.put("color", toColor(baseLineInfo.getColor()));
        data.put("thick", baseLineInfo.getLineWidth());
        JSONArray jsonArray = new JSONArray();
        List<PointInfo> list = baseLineInfo.getPointList();
        for (int i = 0; i < list.size(); i ++){
            JSONObject point = new JSONObject();
            PointInfo info = list.get(i);
            point.put("i", info.i);
            point.put("x", info.x);
            point.put("y", info.y);
            jsonArray.add(point);
        }
        data.put("points", jsonArray);
        jsonObject.put("data", data);
    }

    /**
     * Line coordinates come from the first stored point only; with no points the data holds just
     * color and thick.
     */
    private static void warpStraightLineJson(JSONObject jsonObject, BaseLineInfo baseLineInfo) {
        JSONObject data = new JSONObject();
        jsonObject.put("type", 1);
        data.put("color", toColor(baseLineInfo.getColor()));
        data.put("thick", baseLineInfo.getLineWidth());
        List<PointInfo> list = baseLineInfo.getPointList();
        int size = list.size();
        PointInfo pointInfo;
        if (list.size() >= 1) {
            pointInfo = list.get(0);
            data.put("x1", pointInfo.x);
            data.put("y1", pointInfo.y);
            data.put("x2", pointInfo.x);
            data.put("y2", pointInfo.y);
        }
        jsonObject.put("data", data);
    }

    /**
     * With no points the centre falls back to 0, 0, and r is written as 0 in every case.
     */
    private static void warpOvalJson(JSONObject jsonObject, BaseLineInfo baseLineInfo) {
        JSONObject data = new JSONObject();
        jsonObject.put("type", 5);
        data.put("color", toColor(baseLineInfo.getColor()));
        data.put("thick", baseLineInfo.getLineWidth());
        List<PointInfo> list = baseLineInfo.getPointList();
        double x1 = 0, y1 = 0, r = 0;
        PointInfo pointInfo;
        if (list.size() >= 1) {
            pointInfo = list.get(0);
            x1 = pointInfo.x;
            y1 = pointInfo.y;
        }
        r = 0;
        data.put("thick", baseLineInfo.getLineWidth());
        data.put("x1", x1);
        data.put("y1", y1);
        data.put("r", r);
        jsonObject.put("data", data);
    }

    /**
     * Same data layout as the straight line, sent under type 4.
     */
    private static void warpArrowJson(JSONObject jsonObject, BaseLineInfo baseLineInfo) {
        JSONObject data = new JSONObject();
        jsonObject.put("type", 4);
        data.put("color", toColor(baseLineInfo.getColor()));
        data.put("thick", baseLineInfo.getLineWidth());
        List<PointInfo> list = baseLineInfo.getPointList();
        int size = list.size();
        PointInfo pointInfo;
        if (list.size() >= 1) {
            pointInfo = list.get(0);
            data.put("x1", pointInfo.x);
            data.put("y1", pointInfo.y);
            data.put("x2", pointInfo.x);
            data.put("y2", pointInfo.y);
        }
        jsonObject.put("data", data);
    }

    /**
     * Rect data carries only the style; the rect's geometry is in the outer x, y, w and h fields.
     */
    private static void warpRectJson(JSONObject jsonObject, BaseLineInfo baseLineInfo) {
        JSONObject data = new JSONObject();
        jsonObject.put("type", 2);
        data.put("color", toColor(baseLineInfo.getColor()));
        data.put("thick", baseLineInfo.getLineWidth());
        jsonObject.put("data", data);
    }

    /**
     * The shape must be a TextInfo; any other class with type TEXT throws ClassCastException at
     * the cast.
     */
    private static void warpTextJson(JSONObject jsonObject, BaseLineInfo baseLineInfo) {
        JSONObject data = new JSONObject();
        TextInfo textInfo = (TextInfo) baseLineInfo;
        jsonObject.put("type", 6);
        data.put("text", textInfo.getTextContent());
        jsonObject.put("data", data);
    }

    /**
     * The shape must be a BitmapInfo; lock is always 0 and url is the image address the shape
     * holds.
     */
    private static void warpBitmapJson(JSONObject jsonObject, BaseLineInfo baseLineInfo) {
        JSONObject data = new JSONObject();
        jsonObject.put("type", 7);
        data.put("lock", 0);
        BitmapInfo bitmapInfo = (BitmapInfo) baseLineInfo;
        data.put("url", bitmapInfo.getImageUrl());
        jsonObject.put("data", data);
    }

    /**
     * Every helper maps colors through this one delegate to ConvertUtils, so all messages carry
     * the same color form.
     */
    public static int toColor(int color){
        return ConvertUtils.toServerColorInt(color);
    }

    /**
     * In-progress point: id, type and the raw coordinates truncated to int, with no rect.
     */
    public static String toDrawIngJson(PostPointInfo pointInfo) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", pointInfo.getId());
        jsonObject.put("type", pointInfo.getType());
        jsonObject.put("x", (int) pointInfo.x);
        jsonObject.put("y", (int) pointInfo.y);
        return jsonObject.toJSONString();
    }

    /**
     * End of a stroke: position and size are sent without rounding. These are the same four values
     * that ShapeCache.endDraw uses to scale the stroke's points.
     */
    public static String toDrawEndJson(PostPointInfo pointInfo) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", pointInfo.getId());
        jsonObject.put("type", pointInfo.getType());
        jsonObject.put("x", pointInfo.getRectX());
        jsonObject.put("y", pointInfo.getRectY());
        jsonObject.put("w", pointInfo.getW());
        jsonObject.put("h", pointInfo.getH());
        return jsonObject.toJSONString();
    }

    /**
     * Move carries the new position only, the same pair that ShapeCache.moveDraw applies to the
     * stored shape.
     */
    public static String toMoveJson(PostPointInfo pointInfo) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", pointInfo.getId());
        jsonObject.put("type", pointInfo.getType());
        jsonObject.put("x", pointInfo.getRectX());
        jsonObject.put("y", pointInfo.getRectY());
        return jsonObject.toJSONString();
    }

    /**
     * Scale carries the same fields as the end event, the four values that ShapeCache.scaleDraw
     * applies.
     */
    public static String toScaleJson(PostPointInfo pointInfo) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", pointInfo.getId());
        jsonObject.put("type", pointInfo.getType());
        jsonObject.put("x", pointInfo.getRectX());
        jsonObject.put("y", pointInfo.getRectY());
        jsonObject.put("w", pointInfo.getW());
        jsonObject.put("h", pointInfo.getH());
        return jsonObject.toJSONString();
    }

}
