/*
 * Holds the state of one drawn item: its id, DrawType, color, line width, the ordered points of
 * its stroke, its bounding rectangle, rotation, selection and done flags, the operator name to
 * show, its layer, and the document and page it belongs to. Points are appended with addPoint or
 * addPointInfos, while setPointEnd replaces the last point once there are two. The name flags are
 * linked, since setShowOperatorName only stores true after setNeedShowName(true). Most setters
 * return the object so calls chain, but setLayer and setNeedShowName return nothing. An optional
 * nested MoveInfo carries settings for animating the item's movement.
 */
package com.tortavo.classwhiteboardview.doodle.module;

import android.animation.AnimatorSet;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class BaseLineInfo {
    private String id;
    private DrawType type;
    private int color=-16777216;
    private float lineWidth;
   //点集合
    private List<PointInfo> pointInfos=new ArrayList<>();
    //针对文本 原点数据
    private float pivotX;
    private float pivotY;
    //矩形信息
    private RectF rectF;
    //上次shape缩放百分比
    private RectF rotationRectF=new RectF();
    //是否选中
    private boolean isSelected;
    //是否可以选中
    private boolean isCanBeSelect=true;
    //旋转角度 仅针对文本有效
    private int degree=0;
    //是否可以旋转
    private boolean isCanRotate=false;
    //是否绘画结束
    private boolean drawDone;
    // 0  改变现状  1 中心删除  2中心复制
    private int event;
    //区分显示名称
    private boolean isShowOperatorName=false;
    private String operatorName;
    //显示层级 0 正常 1 挂图 2 批注
    private int layer =0;
    //判断是否需要显示 所有远程操作都要显示 本地文本除批注之外都不显示 其他都不显示 默认false
    private boolean isNeedShowName=false;
    //同文件识别
    private String docId;
    //同文件 同页面
    private String pageid;
    private MoveInfo moveInfo;

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public boolean isNeedShowName() {
        return isNeedShowName;
    }

    public void setNeedShowName(boolean needShowName) {
        isNeedShowName = needShowName;
    }

    public boolean isCanBeSelect() {
        return isCanBeSelect;
    }

    public BaseLineInfo setCanBeSelect(boolean canBeSelect) {
        isCanBeSelect = canBeSelect;
        return this;
    }

    public boolean isCanRotate() {
        return isCanRotate;
    }

    public BaseLineInfo setCanRotate(boolean canRotate) {
        isCanRotate = canRotate;
        return this;
    }

    public String getId() {
        return id;
    }

    public BaseLineInfo setId(String id) {
        this.id = id;
        return this;
    }

    public float getPivotX() {
        return pivotX;
    }

    public BaseLineInfo setPivotX(float pivotX) {
        this.pivotX = pivotX;
        return this;
    }

    public float getPivotY() {
        return pivotY;
    }

    public BaseLineInfo setPivotY(float pivotY) {
        this.pivotY = pivotY;
        return this;
    }

    public int getItemRotate(){
        return degree;
    }

    public  BaseLineInfo setItemRotate(int degree){
        this.degree=degree;
        return this;
    }

    public BaseLineInfo addPoint(PointInfo pointInfo){
        pointInfos.add(pointInfo);
        return this;
    }

    /**
     * Adds the point while the list holds fewer than two, otherwise overwrites the last one.
     * Example: with points A, B, calling with C gives A, C, then calling with D gives A, D;
     * starting from an empty list, two calls give two points.
     */
    public  BaseLineInfo setPointEnd(PointInfo pointInfo){
        if (pointInfos.size()>=2){
            pointInfos.set(pointInfos.size()-1,pointInfo);
        }else {
            pointInfos.add(pointInfo);
        }
        return this;
    }

    /**
     * Appends each element of the given list in order; the argument list itself is not kept, so
     * later additions to it do not show here.
     */
    public BaseLineInfo addPointInfos(List<PointInfo> pointInfos){
        this.pointInfos.addAll(pointInfos);
        return this;
    }

    public List<PointInfo> getPointList(){
        return pointInfos;
    }

    public BaseLineInfo setColor(int color) {
        this.color = color;
        return this;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public BaseLineInfo setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }

    public DrawType getType() {
        return type;
    }

    public BaseLineInfo setType(DrawType type) {
        this.type = type;
        return this;
    }

    public RectF getRotationRectF() {
        return rotationRectF;
    }

    /**
     * Stores the given object, not a copy, so later changes to that RectF change this item too;
     * the same holds for setRectF(RectF).
     */
    public BaseLineInfo setRotationRectF(RectF rotationRectF) {
        this.rotationRectF = rotationRectF;
        return this;
    }


    public RectF getRectF() {
        return rectF;
    }

    /**
     * The second argument, named right, is used as the top edge, and width and height are added to
     * left and to that value. Example: left 10, right 20, width 30, height 40 gives a rectangle
     * from (10, 20) to (40, 60).
     */
    public BaseLineInfo setRectF(float left,float right,float width,float height) {
        this.rectF = new RectF(left,right,left+width,right+height);
        return this;
    }

    /**
     * Moves the rectangle to a new top-left corner while keeping its size, so rectF must already
     * be set or this throws NullPointerException. Example: a rectangle from (10, 20) to (40, 60)
     * moved with 5, 5 becomes (5, 5) to (35, 45).
     */
    public BaseLineInfo setRectF(float left,float right) {
        float width = this.rectF.right - this.rectF.left;
        float height = this.rectF.bottom - this.rectF.top;
        this.rectF = new RectF(left,right,left+width,right+height);
        return this;
    }

    public BaseLineInfo setRectF(RectF rectF) {
        this.rectF = rectF;
        return this;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public BaseLineInfo setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    public boolean isDrawDone() {
        return drawDone;
    }

    public BaseLineInfo setDrawDone(boolean draw) {
        this.drawDone = draw;
        return this;
    }

    public int getEvent() {
        return event;
    }

    public BaseLineInfo setEvent(int event) {
        this.event = event;
        return this;
    }

    public boolean isShowOperatorName() {
        return isShowOperatorName;
    }

    /**
     * Only takes the requested value while isNeedShowName is true and otherwise forces false, so
     * setNeedShowName(true) must come first; clearing isNeedShowName later does not reset a stored
     * true.
     */
    public BaseLineInfo setShowOperatorName(boolean showOperatorName) {
        if (isNeedShowName){
            isShowOperatorName = showOperatorName;
        }else {
            isShowOperatorName = false;
        }

        return this;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public BaseLineInfo setOperatorName(String operatorName) {
        this.operatorName = operatorName;

        return this;
    }

    public String getDocId() {
        return docId;
    }

    public BaseLineInfo setDocId(String docId) {
        this.docId = docId;
        return this;
    }

    public String getPageid() {
        return pageid;
    }

    public BaseLineInfo setPageid(String pageid) {
        this.pageid = pageid;
        return this;
    }

    public MoveInfo getMoveInfo() {
        return moveInfo;
    }

    public BaseLineInfo setMoveInfo(MoveInfo moveInfo) {
        this.moveInfo = moveInfo;
        return this;
    }

    /**
     * Returns a fresh MoveInfo that is not stored on this item; pass it to setMoveInfo to attach
     * it.
     */
    public MoveInfo buildMoveInfo() {
        return new MoveInfo();
    }

    /**
     * Bundle of movement settings: end position, duration, mode, state, the AnimatorSet used and a
     * bkmusicUrl string, each with a setter that returns the same object for chaining.
     */
    public static class MoveInfo {
        private int mode;
        private float endAnimationX;
        private float endAnimationY;
        private long durationMillis;
        private AnimatorSet animatorSet;
        //状态 0准备 1细密 2细密停止
        private int states;
        private String bkmusicUrl;
        public AnimatorSet getAnimatorSet() {
            return animatorSet;
        }

        public MoveInfo setAnimatorSet(AnimatorSet animatorSet) {
            this.animatorSet = animatorSet;
            return this;
        }

        public float getEndAnimationX() {
            return endAnimationX;
        }

        public MoveInfo setEndAnimationX(float x) {
            this.endAnimationX = x;
            return this;
        }

        public float getEndAnimationY() {
            return endAnimationY;
        }

        public MoveInfo setEndAnimationY(float y) {
            this.endAnimationY = y;
            return this;
        }

        public long getDurationMillis() {
            return durationMillis;
        }

        public MoveInfo setDurationMillis(long durationMillis) {
            this.durationMillis = durationMillis;
            return this;
        }

        public int getMode() {
            return mode;
        }

        public MoveInfo setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public int getStates() {
            return states;
        }

        public MoveInfo setStates(int states) {
            this.states = states;
            return this;
        }

        public String getBkmusicUrl() {
            return bkmusicUrl;
        }

        public MoveInfo setBkmusicUrl(String bkmusicUrl) {
            this.bkmusicUrl = bkmusicUrl;
            return this;
        }
    }


}
