/*
 * Receives onDown, then onMove, then onUp or onTap from TouchGestureDetector. onDown must open
 * each gesture: it refreshes the canvas-to-image factor, records the down point, clears touched
 * and, in edit mode, picks an item. onMove either moves or scales touched, or opens a stroke in
 * drawing and appends points; onUp closes the stroke. drawing, touched, scaling and lastX/lastY
 * carry the gesture between calls, and items are shared with the DoodleView through its paint
 * list, shape map and selection map.
 */
package com.tortavo.classwhiteboardview.doodle.touchgesture;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tortavo.classwhiteboardview.doodle.core.DoodleView;
import com.tortavo.classwhiteboardview.doodle.core.DrawPointListener;
import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.module.DrawType;
import com.tortavo.classwhiteboardview.doodle.module.PointInfo;
import com.tortavo.classwhiteboardview.doodle.module.PostPointInfo;
import com.tortavo.classwhiteboardview.doodle.module.TextInfo;
import com.tortavo.classwhiteboardview.doodle.utils.DrawItemUtil;
import com.tortavo.classwhiteboardview.doodle.utils.XmlUtil;
import com.tortavo.classwhiteboardview.doodle.view.EditDialog;
import com.tortavo.classwhiteboardview.whiteboard.core.OnViewClickListener;
import com.tortavo.classwhiteboardview.whiteboard.data.PublicData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What the touches of one page do, by mode (PublicData): nothing but clicks while the page may not
 * be drawn on; strokes or text in draw mode; selecting, moving and scaling items in edit mode.
 * Everything is kept in image pixels; each change is reported to the DrawPointListener.
 */
public class OnDrawTouchListener {
    final DoodleView doodleView;
    private final Context context;
    private final String docId;
    private final String pageId;
    private DrawPointListener drawPointListener;
    private OnViewClickListener viewClickListener;
    /**
     * Image pixels per canvas pixel.
     */
    private double toImage = 1;
    /**
     * Down and last touch in image pixels; lastX/lastY advance only in moveOrScale, where they
     * give each move step.
     */
    private float downX, downY, lastX, lastY;
    /**
     * The stroke being drawn.
     */
    private BaseLineInfo drawing;
    /**
     * The selected item being moved, or scaled when scaling is set.
     */
    private BaseLineInfo touched;
    /**
     * Set by pick when the touch began on the scale handle; read by moveOrScale.
     */
    private boolean scaling;

    public OnDrawTouchListener(DoodleView doodleView, Context context, String docId, String pageId) {
        this.doodleView = doodleView;
        this.context = context;
        this.docId = docId;
        this.pageId = pageId;
    }

    public void viewSizeChange() {
        // Example: if changeSizeToB gives 2, a touch at canvas x 150 is stored as image x 300.
        // Skipped while the canvas has no width, keeping the last factor (1 before any).
        if (doodleView.getCanvasWidth() > 0) {
            toImage = doodleView.changeSizeToB();
        }
    }

    public void setDrawPointListener(DrawPointListener drawPointListener) {
        this.drawPointListener = drawPointListener;
    }

    public void setViewClickListener(OnViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    void onDown(float x, float y) {
        viewSizeChange();
        downX = (float) (x * toImage);
        downY = (float) (y * toImage);
        lastX = downX;
        lastY = downY;
        touched = null;
        if (PublicData.isCanTouchDrawView && PublicData.isCanEdit) {
            // pick gets canvas pixels, since it compares them with item rects turned to canvas
            // pixels.
            pick(x, y);
        }
    }

    void onMove(float x, float y) {
        float ix = (float) (x * toImage);
        float iy = (float) (y * toImage);
        if (!PublicData.isCanTouchDrawView) {
            return;
        }
        // In edit mode a drag only moves or scales the picked item; a drag on empty space does
        // nothing.
        if (PublicData.isCanEdit) {
            if (touched != null) {
                moveOrScale(ix, iy);
            }
            return;
        }
        // Text items are placed by a tap, so drags draw nothing in text mode.
        if (PublicData.drawType == DrawType.TEXT) {
            return;
        }
        // The stroke opens on the first move past the slop, not on down, so a tap leaves no empty
        // item; startStroke puts the down point in as point 1.
        if (drawing == null) {
            startStroke();
        }
        // The third value counts up from 1 with the list size: the down point is 1, the first
        // moved point 2.
        drawing.addPoint(new PointInfo(ix, iy, drawing.getPointList().size() + 1));
        PostPointInfo point = new PostPointInfo(ix, iy).setId(drawing.getId()).setType(11);
        point.setDocId(docId);
        point.setPagerId(pageId);
        drawPointListener.drawPoint(point);
        doodleView.refresh();
    }

    void onUp() {
        touched = null;
        if (drawing == null) {
            return;
        }
        // Starts inverted so the first union sets all four sides. Example: points (10,5) and
        // (40,5) give left 10, top 5, width 30 and height 0, which becomes 1 below.
        RectF rect = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (PointInfo point : drawing.getPointList()) {
            rect.union((float) point.x, (float) point.y);
        }
        // A straight stroke still gets a rect of at least one pixel each way.
        drawing.setRectF(rect.left, rect.top, Math.max(1, rect.width()), Math.max(1, rect.height()));
        drawing.setDrawDone(true);
        DrawItemUtil.changeXY(drawing);
        RectF done = drawing.getRectF();
        // Type 12 carries the final rect as x, y, width and height, read back after changeXY.
        PostPointInfo end = new PostPointInfo(lastX, lastY).setId(drawing.getId()).setType(12)
                .setRect(done.left, done.top, done.width(), done.height());
        end.setDocId(docId);
        end.setPagerId(pageId);
        drawing = null;
        drawPointListener.drawPointEnd(end);
        doodleView.refresh();
    }

    void onTap(float x, float y) {
        if (PublicData.isCanTouchDrawView && !PublicData.isCanEdit && PublicData.drawType == DrawType.TEXT) {
            editText((float) (x * toImage), (float) (y * toImage));
        } else if (!(PublicData.isCanTouchDrawView && PublicData.isCanEdit && touched != null)
                && viewClickListener != null) {
            // Any other tap is a view click, except in edit mode when pick has just selected an
            // item under the finger.
            viewClickListener.onClick();
        }
    }

    private void startStroke() {
        // Style comes from PublicData when the stroke opens; later changes to it do not touch this
        // stroke.
        drawing = new BaseLineInfo().setId(DrawItemUtil.getShapeId(PublicData.USER_ID)).setType(PublicData.drawType)
                .setColor(PublicData.lineColor).setLineWidth(PublicData.lineWidth).setDocId(docId).setPageid(pageId)
                .setEvent(1).setOperatorName(PublicData.USER_NAME).addPoint(new PointInfo(downX, downY, 1));
        drawing.setLayer(1);
        // Added to the view before the listener is told, so both hold the same object.
        doodleView.addItemForIn(drawing);
        drawPointListener.drawPointStart(drawing);
    }

    /**
     * Selects the topmost finished item under the finger; a touch on the scale handle of a
     * selected item scales it. A touch on no item clears the selection.
     */
    private void pick(float x, float y) {
        double hs = doodleView.changeSizeToS();
        List<BaseLineInfo> items = doodleView.getPaintDataList();
        HashMap<String, BaseLineInfo> selected = doodleView.getSelectItemList();
        // Walks from the end, where the latest and so topmost items lie, and stops at the first
        // hit.
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseLineInfo item = items.get(i);
            // Strokes still being drawn, unselectable items and items with no rect cannot be
            // picked.
            if (!item.isDrawDone() || !item.isCanBeSelect() || item.getRectF() == null) {
                continue;
            }
            RectF rect = DrawItemUtil.toCanvas(item.getRectF(), hs);
            // The handle is a square HANDLE canvas pixels each way around the bottom-right corner,
            // and only for an item already selected; a first touch there just selects.
            boolean onHandle = item.isSelected() && Math.abs(x - rect.right) <= DrawItemUtil.HANDLE
                    && Math.abs(y - rect.bottom) <= DrawItemUtil.HANDLE;
            if (onHandle || rect.contains(x, y)) {
                // Without multiple selection a new item replaces the selection; touching an
                // already selected item keeps the others.
                if (!item.isSelected() && !PublicData.canSelectMultiple) {
                    clearSelection(selected);
                }
                item.setSelected(true);
                selected.put(item.getId(), item);
                touched = item;
                scaling = onHandle;
                doodleView.refresh();
                return;
            }
        }
        clearSelection(selected);
        doodleView.refresh();
    }

    private void clearSelection(HashMap<String, BaseLineInfo> selected) {
        for (BaseLineInfo item : selected.values()) {
            item.setSelected(false);
        }
        // Flags are reset before the map is emptied, as pick and deleteSelectItem read the item
        // flag.
        selected.clear();
    }

    private void moveOrScale(float ix, float iy) {
        RectF rect = touched.getRectF();
        PostPointInfo post = new PostPointInfo(ix, iy).setId(touched.getId());
        if (scaling) {
            // Scaling keeps left and top fixed and drags the bottom-right corner, never below 1
            // pixel: with left 100 and the finger at x 60, right becomes 101.
            rect.right = Math.max(rect.left + 1, ix);
            rect.bottom = Math.max(rect.top + 1, iy);
            post.setType(102);
        } else {
            // A move shifts by the step since the last event; the first step is measured from the
            // down point, so the item keeps its offset from the finger.
            rect.offset(ix - lastX, iy - lastY);
            post.setType(101);
        }
        lastX = ix;
        lastY = iy;
        post.setRect(rect.left, rect.top, rect.width(), rect.height());
        post.setDocId(touched.getDocId());
        post.setPagerId(touched.getPageid());
        drawPointListener.moveAndScaling(post);
        doodleView.refresh();
    }

    /**
     * Asks for the text; what is confirmed becomes a text item at the tapped point.
     */
    private void editText(final float ix, final float iy) {
        EditDialog dialog = new EditDialog(context);
        dialog.setEditTextListener(new EditDialog.EditTextListener() {
            @Override
            public void onCancelButton() {
            }

            @Override
            public void onPitchButton(String text) {
                if (!text.isEmpty()) {
                    addText(text, ix, iy);
                }
            }

            @Override
            public void onTextChange(String text, boolean isChangeText) {
            }
        });
        dialog.show(false);
    }

    private void addText(String text, float ix, float iy) {
        int size = PublicData.textSize;
        Paint measure = new Paint();
        // Widths are measured at 0.8 of the size, no less than 1; height is one full size per
        // line. Example: size 30 and "ab\ncd" give 2 lines, 60 high, measured at 24.
        measure.setTextSize(size * 0.8f);
        float width = 1;
        String[] lines = text.split("\n");
        for (String line : lines) {
            width = Math.max(width, measure.measureText(line));
        }
        TextInfo textInfo = new TextInfo().setTextContent(XmlUtil.toXml(PublicData.lineColor, size, text));
        textInfo.setId(DrawItemUtil.getShapeId(PublicData.USER_ID)).setType(DrawType.TEXT)
                .setColor(PublicData.lineColor).setDocId(docId).setPageid(pageId).setEvent(1).setDrawDone(true)
                .setOperatorName(PublicData.USER_NAME).setRectF(ix, iy, width, lines.length * size);
        textInfo.setLayer(1);
        doodleView.addItemForIn(textInfo);
        doodleView.refresh();
        drawPointListener.drawText(textInfo);
    }

    /**
     * Removes this page's selected items.
     */
    public void deleteSelectItem() {
        List<BaseLineInfo> items = doodleView.getPaintDataList();
        // Walks a copy so removing from the list inside the loop is allowed.
        for (BaseLineInfo item : new ArrayList<>(items)) {
            if (item.isSelected()) {
                items.remove(item);
                // Each removed item also leaves the shape and selection maps; no DrawPointListener
                // call is made.
                doodleView.getShapeMap().remove(item.getId());
                doodleView.getSelectItemList().remove(item.getId());
            }
        }
        doodleView.refresh();
    }
}
