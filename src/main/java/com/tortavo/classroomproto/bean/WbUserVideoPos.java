package com.tortavo.classroomproto.bean;

/**
 * Where one user's video sits on the board, in fractions of the board's size.
 */
public class WbUserVideoPos {
    private final String userId;
    private final float x;
    private final float y;
    private final float w;
    private final float h;

    public WbUserVideoPos(String userId, float x, float y, float w, float h) {
        this.userId = userId;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public String getUserId() {
        return userId;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getW() {
        return w;
    }

    public float getH() {
        return h;
    }
}
