/*
 * Holds one point as double x and y plus an int i, with optional page and document ids, and is
 * Serializable. The two-coordinate and no-argument constructors leave i at 0 and both ids null,
 * and setXY and setI return the same object for chaining.
 */
package com.tortavo.classwhiteboardview.doodle.module;

import java.io.Serializable;

public class PointInfo implements Serializable {
    public double  x;
    public double  y;
    public int i;

    private String pagerId;
    private String docId;

    public PointInfo(double  x,double  y,int i){
      this.x=x;
      this.y=y;
      this.i=i;
    }

    public PointInfo(double  x,double  y){
        this.x=x;
        this.y=y;
    }

    public PointInfo(){};

    public double  getX() {
        return x;
    }

    public PointInfo setXY(double  x, double  y) {
        this.x=x;
        this.y=y;
        return this;
    }

    public double  getY() {
        return y;
    }

    public int getI() {
        return i;
    }

    public PointInfo setI(int i) {
        this.i = i;
        return this;
    }

    public String getPagerId() {
        return pagerId;
    }

    public PointInfo setPagerId(String pagerId) {
        this.pagerId = pagerId;
        return this;
    }

    public String getDocId() {
        return docId;
    }

    public PointInfo setDocId(String docId) {
        this.docId = docId;
        return this;
    }
}
