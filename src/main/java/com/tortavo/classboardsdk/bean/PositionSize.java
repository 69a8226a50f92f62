/*
 * Holds a window's place and size as four doubles; the constructor and updatedouble both set all
 * four at once, so a caller never changes one edge without the others.
 */
package com.tortavo.classboardsdk.bean;

/**
 * A window's rect in fractions of the board.
 */
public class PositionSize {
    private double x, y, w, h;

    public PositionSize(double x, double y, double w, double h) {
        updatedouble(x, y, w, h);
    }

    public void updatedouble(double x, double y, double w, double h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getW() {
        return w;
    }

    public double getH() {
        return h;
    }
}
