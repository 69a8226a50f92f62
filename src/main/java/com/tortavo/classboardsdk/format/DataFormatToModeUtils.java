/*
 * Turns the JSON of board messages into drawing objects for the board. The TYPES table maps each
 * protocol code to a draw type, and getIntTypeByDrawType maps one back. Whole shapes and page
 * lists go through toModule, which builds a text, image or point-based shape from "data" and then
 * sets the fields that every shape carries. The four point-form readers share one parser, so they
 * read the same fields.
 */
package com.tortavo.classboardsdk.format;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.module.BitmapInfo;
import com.tortavo.classwhiteboardview.doodle.module.DrawType;
import com.tortavo.classwhiteboardview.doodle.module.PointInfo;
import com.tortavo.classwhiteboardview.doodle.module.PostPointInfo;
import com.tortavo.classwhiteboardview.doodle.module.TextInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads what DataFormToJsonUtils writes: whole shapes (types 1 line, 2 rect, 3 hand writing,
 * 4 arrow, 5 oval, 6 text, 7 image), page lists {"shapes":[...]}, and the point forms (11 live
 * point, 12 end, 13 laser pen, 101 move, 102 scale). Bad input gives null.
 */
public class DataFormatToModeUtils {

    /**
     * The index is the protocol code, so the order must not change: code 4 reads TYPES[4], Arrow.
     * Slot 0 is null so that 0, which is what an absent "type" reads as, maps to nothing.
     */
    private static final DrawType[] TYPES = {null, DrawType.StraightLine, DrawType.Rect, DrawType.HAND_WRITE,
            DrawType.Arrow, DrawType.Oval, DrawType.TEXT, DrawType.Bitmap};

    /**
     * The protocol code of a draw type; -1 for one the protocol has none for.
     */
    public static int getIntTypeByDrawType(DrawType drawType) {
        // Starts at 1, so the null in slot 0 is never returned as a match; a null drawType
        // therefore also gives -1.
        for (int i = 1; i < TYPES.length; i++) {
            if (TYPES[i] == drawType) {
                return i;
            }
        }
        return -1;
    }

    public static List<BaseLineInfo> toModeBaseShapeList(String json) {
        try {
            // A missing "shapes" key gives a null array, and the size call then throws, which the
            // catch turns into null.
            JSONArray shapes = JSON.parseObject(json).getJSONArray("shapes");
            List<BaseLineInfo> list = new ArrayList<>();
            for (int i = 0; i < shapes.size(); i++) {
                BaseLineInfo shape = toModule(shapes.getJSONObject(i));
                // Entries with an out-of-range type are skipped, but an exception in any one entry
                // (such as a missing "data") makes the whole list null.
                if (shape != null) {
                    list.add(shape);
                }
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    public static BaseLineInfo convertJsonToModule(String json) {
        try {
            return toModule(JSON.parseObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A shape from another member: its author's name shows while it changes.
     */
    private static BaseLineInfo toModule(JSONObject json) {
        // An absent "type" reads as 0, and the range check below rejects it, as it does 8 and
        // above.
        int type = json.getIntValue("type");
        if (type < 1 || type >= TYPES.length) {
            return null;
        }
        JSONObject data = json.getJSONObject("data");
        BaseLineInfo shape;
        if (type == 6) {
            shape = new TextInfo().setTextContent(data.getString("text"));
        } else if (type == 7) {
            BitmapInfo bitmapInfo = new BitmapInfo();
            bitmapInfo.setImageUrl(data.getString("url"));
            bitmapInfo.setLock(data.getIntValue("lock"));
            shape = bitmapInfo;
        } else {
            // The server colour has no alpha, so 0x3366FF becomes the opaque 0xFF3366FF here.
            shape = new BaseLineInfo().setColor(ConvertUtils.fromServerColorInt(data.getIntValue("color")))
                    .setLineWidth(data.getFloatValue("thick"));
            JSONArray points = data.getJSONArray("points");
            // Each point keeps its "i" value; with no "points" array the loop does not run, and
            // only the x1/x2 ends, if present, are added.
            for (int i = 0; points != null && i < points.size(); i++) {
                JSONObject point = points.getJSONObject(i);
                shape.addPoint(new PointInfo(point.getDoubleValue("x"), point.getDoubleValue("y"), point.getIntValue("i")));
            }
            // The ends come after any listed points, so a line sent as x1,y1,x2,y2 holds exactly
            // two points, in that order.
            if (data.containsKey("x1")) {
                shape.addPoint(new PointInfo(data.getDoubleValue("x1"), data.getDoubleValue("y1")));
            }
            if (data.containsKey("x2")) {
                shape.addPoint(new PointInfo(data.getDoubleValue("x2"), data.getDoubleValue("y2")));
            }
        }
        // Absent "event", "done" and "layer" read as 0, so a shape without "done" counts as
        // unfinished.
        shape.setType(TYPES[type]).setId(json.getString("id")).setOperatorName(json.getString("user"))
                .setEvent(json.getIntValue("event")).setDrawDone(json.getIntValue("done") == 1);
        shape.setLayer(json.getIntValue("layer"));
        shape.setNeedShowName(true);
        // The rect is set only when "w" is present; "x", "y" and "h" are read with it, and any of
        // them that is absent reads as 0.
        if (json.containsKey("w")) {
            shape.setRectF(json.getFloatValue("x"), json.getFloatValue("y"), json.getFloatValue("w"), json.getFloatValue("h"));
        }
        return shape;
    }

    /**
     * A live point (11) or the end of a shape (12, with its rect).
     */
    public static PostPointInfo toDwawMode(String json) {
        return pointForm(json);
    }

    public static PointInfo toLaserPenMode(String json) {
        return pointForm(json);
    }

    public static PostPointInfo toMoveMode(String json) {
        return pointForm(json);
    }

    public static PostPointInfo toScaleMode(String json) {
        return pointForm(json);
    }

    /**
     * The id, type, point and rect (x, y, w, h) of a point form; absent values are 0.
     */
    private static PostPointInfo pointForm(String json) {
        // The rect's corner is the point itself, not separate fields, so a message with x 0.2, y
        // 0.3, w 0.1 gives a rect starting at 0.2, 0.3.
        JSONObject object = JSON.parseObject(json);
        float x = object.getFloatValue("x");
        float y = object.getFloatValue("y");
        return new PostPointInfo(x, y).setId(object.getString("id")).setType(object.getIntValue("type"))
                .setRect(x, y, object.getFloatValue("w"), object.getFloatValue("h"));
    }
}
