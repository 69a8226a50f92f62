package com.tortavo.classwhiteboardview.doodle.module;

/**
 * A point or rect update for one item: type 11 carries a live point (x, y), 12 the final rect of
 * a finished item, 101 a move (rect x, y) and 102 a scale (rect x, y, w, h), all in image pixels.
 */
public class PostPointInfo extends PointInfo {
    private String id;
    private int type;
    private float rectX;
    private float rectY;
    private float w;
    private float h;

    public PostPointInfo(double x, double y) {
        super(x, y);
    }

    public String getId() {
        return id;
    }

    public PostPointInfo setId(String id) {
        this.id = id;
        return this;
    }

    public int getType() {
        return type;
    }

    public PostPointInfo setType(int type) {
        this.type = type;
        return this;
    }

    public float getRectX() {
        return rectX;
    }

    public float getRectY() {
        return rectY;
    }

    public float getW() {
        return w;
    }

    public float getH() {
        return h;
    }

    public PostPointInfo setRect(float rectX, float rectY, float w, float h) {
        this.rectX = rectX;
        this.rectY = rectY;
        this.w = w;
        this.h = h;
        return this;
    }
}
