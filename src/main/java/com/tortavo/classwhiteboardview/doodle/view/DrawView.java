/*
 * A transparent image view that serves as the drawing surface for one document page, identified by
 * docId and pageId, with a prefix key for its data lookups. initDrawData must run first: it
 * creates the OnDrawTouchListener and the TouchGestureDetector, and until then touches, stroke
 * drawing and listener setters do nothing. Touches are fed through the detector into that
 * listener, and onDraw asks the detector to paint the strokes, then paints a laser pointer over
 * them. Stroke data is kept in maps returned by MyEvent.call for the key plus a suffix, with each
 * page filed under docId concatenated with pageId. Coordinates are scaled between a fixed image
 * space (1200 by 900 unless set) and the view size recorded on each global layout.
 */
package com.tortavo.classwhiteboardview.doodle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import com.tortavo.classwhiteboardview.doodle.core.DoodleView;
import com.tortavo.classwhiteboardview.doodle.core.DrawPointListener;
import com.tortavo.classwhiteboardview.doodle.draw.DrawLaserPen;
import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.module.PointInfo;
import com.tortavo.classwhiteboardview.doodle.touchgesture.OnDrawTouchListener;
import com.tortavo.classwhiteboardview.doodle.touchgesture.TouchGestureDetector;
import com.tortavo.classwhiteboardview.event.MyEvent;
import com.tortavo.classwhiteboardview.whiteboard.core.OnViewClickListener;
import com.tortavo.classwhiteboardview.whiteboard.core.WhiteBoardLoadListener;
import com.tortavo.classwhiteboardview.whiteboard.data.PublicData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *   涂画View
 */

public class DrawView extends AppCompatImageView implements DoodleView {
    //图片本身高
    private float imageTureH = 900;
    //图片本身宽
    private float imageTrueW = 1200;
    /**
     * View size in pixels, refreshed on every global layout pass and zero before the first one.
     */
    private float canvasWidth;
    private float canvasHeight;
    /**
     * Prefix for every MyEvent.call name used here, such as key + "_getPaintDataMap".
     */
    private String key;
    private String docId, pageId;
    private Context context;
    /**
     * Laser point already scaled to canvas coordinates by addLaserPen; null means onDraw paints no
     * pointer.
     */
    private PointInfo laserPen;
    private WhiteBoardLoadListener whiteBoardLoadListener;
    /**
     * When false, dispatchTouchEvent returns false, so this view leaves touches unhandled.
     */
    private boolean canClick = true;
    //touch管理器
    private TouchGestureDetector touchGestureDetector;
    //模式管理
    private OnDrawTouchListener onDrawTouchListener;

    public DrawView(Context context) {
        super(context);
        init(context);
    }

    public DrawView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setBackgroundColor(Color.TRANSPARENT);
        // Runs on every layout pass, so size changes such as rotation are picked up without
        // overriding onSizeChanged.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This is called before canvasWidth and canvasHeight are updated below, so reading
                // them through the getters here still gives the previous layout's size.
                if (onDrawTouchListener != null) {
                    onDrawTouchListener.viewSizeChange();
                }
                canvasHeight = getHeight();
                canvasWidth = getWidth();
                if (whiteBoardLoadListener != null) {
                    whiteBoardLoadListener.onImageSizeChange(getX(), getY(), getWidth(), getHeight());
                }
            }
        });
    }

    /**
     * setDrawPointListener and setViewClickListener forward to the listener object created here,
     * so they only take effect when called after this method; calling it again replaces that
     * object.
     */
    @Override
    public void initDrawData(String docId, String pageId, String key) {
        this.docId = docId;
        this.pageId = pageId;
        this.key = key;
        //模式管理类
        onDrawTouchListener = new OnDrawTouchListener(this, context, docId, pageId);
        //触摸事件管理
        touchGestureDetector = new TouchGestureDetector(context, onDrawTouchListener);
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }


    /**
     * FORCE_DRAW_TYPE 0 forwards touches only while isCanTouchDrawView is set, 1 always forwards
     * them, and any other value forwards nothing. The event is still reported as consumed in every
     * case once canClick is true.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!canClick) {
            return false;
        }
        if (PublicData.FORCE_DRAW_TYPE == 0) {
            if (PublicData.isCanTouchDrawView) {
                if (touchGestureDetector != null) {
                    touchGestureDetector.onTouchEvent(event);
                }
            }
        } else if (PublicData.FORCE_DRAW_TYPE == 1) {
            if (touchGestureDetector != null) {
                touchGestureDetector.onTouchEvent(event);
            }
        }
        return true;
    }

    /**
     * save and restore bracket the stroke and laser drawing, so any transform or clip that doDraw
     * applies to the canvas is undone before the next frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (onDrawTouchListener != null) {
            onDrawTouchListener.viewSizeChange();
        }
        if (touchGestureDetector != null) {
            canvas.save();
            touchGestureDetector.doDraw(canvas);
            //激光笔的显示，在所有的涂画之上
            if (laserPen != null) {
                DrawLaserPen.drawLaserPen(getContext(), canvas, laserPen);
            }
            canvas.restore();
        }
    }

    /**
     * The point is scaled in place, so the caller's object is changed, and passing the same object
     * twice scales it twice. With a 1200-wide image and a 600-wide canvas the factor is 0.5, so x
     * = 400 becomes 200.
     */
    @Override
    public void addLaserPen(PointInfo laserPen) {
        //计算笔在画布上的坐标
        this.laserPen = laserPen;
        laserPen.x *= getCanvasWidth() / getImageTrueW();
        laserPen.y *= getCanvasHeight() / getImageTrueH();
        refresh();
    }

    @Override
    public void removeLaserPen() {
        if (laserPen != null) {
            laserPen = null;
            refresh();
        }
    }

    /**
     * The page key comes from the line's own docId and page id, not from this view's, so lines can
     * be filed for other pages. A repeated id adds a second list entry but replaces the map entry.
     */
    @Override
    public void addItemForIn(BaseLineInfo mBaseLineInfo) {
        Map<String, Object> userMode = (Map<String, Object>) MyEvent.call(key + "_getPaintDataMap", null);
        if (userMode.get(mBaseLineInfo.getDocId() + mBaseLineInfo.getPageid()) == null) {
            ArrayList<BaseLineInfo> listBaseLineInfo = new ArrayList<>();
            listBaseLineInfo.add(mBaseLineInfo);
            userMode.put(mBaseLineInfo.getDocId() + mBaseLineInfo.getPageid(), listBaseLineInfo);
        } else {
            ((ArrayList<BaseLineInfo>) userMode.get(mBaseLineInfo.getDocId() + mBaseLineInfo.getPageid())).add(mBaseLineInfo);
        }

        //唯一标识（Map）
        HashMap<String, HashMap<String, BaseLineInfo>> userModeForKey = (HashMap<String, HashMap<String, BaseLineInfo>>) MyEvent.call(key + "_getShapeMap", null);
        if (userModeForKey.get(mBaseLineInfo.getDocId() + mBaseLineInfo.getPageid()) == null) {
            HashMap<String, BaseLineInfo> hashMap = new HashMap<>();
            hashMap.put(mBaseLineInfo.getId(), mBaseLineInfo);
            userModeForKey.put(mBaseLineInfo.getDocId() + mBaseLineInfo.getPageid(), hashMap);
        } else {
            (userModeForKey.get(mBaseLineInfo.getDocId() + mBaseLineInfo.getPageid())).put(mBaseLineInfo.getId(), mBaseLineInfo);
        }
    }

    /**
     * invalidate may only be called on the UI thread; postInvalidate queues the redraw there from
     * any other thread.
     */
    @Override
    public void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // 若当前线程与主线程的Looper相同
            // 说明当前的线程就是UI线程，可直接更新UI
            invalidate();
        } else {
            // 都不满足的话，调用post()
            postInvalidate();
        }

    }

    public void refreshForDelete() {
        if (onDrawTouchListener != null) {
            onDrawTouchListener.deleteSelectItem();
        }
    }

    /**
     * An empty list is created and stored on first access, so callers get the stored list itself
     * and their changes persist.
     */
    @Override
    public ArrayList<BaseLineInfo> getPaintDataList() {
        Map<String, Object> userMode = (Map<String, Object>) MyEvent.call(key + "_getPaintDataMap", null);
        if (userMode.get(docId + pageId) != null) {
            return (ArrayList<BaseLineInfo>) userMode.get(docId + pageId);
        } else {
            userMode.put(docId + pageId, new ArrayList<BaseLineInfo>());
            return (ArrayList<BaseLineInfo>) userMode.get(docId + pageId);
        }
    }

    /**
     * Same lazy creation as getPaintDataList, but the map indexes the page's lines by id.
     */
    @Override
    public HashMap<String, BaseLineInfo> getShapeMap() {
        Map<String, Object> userMode = (Map<String, Object>) MyEvent.call(key + "_getPaintDataMap", null);
        HashMap<String, HashMap<String, BaseLineInfo>> userModeForKey = (HashMap<String, HashMap<String, BaseLineInfo>>) MyEvent.call(key + "_getShapeMap", null);
        if (userModeForKey.get(docId + pageId) != null) {
            return userModeForKey.get(docId + pageId);
        } else {
            userModeForKey.put(docId + pageId, new HashMap<String, BaseLineInfo>());
            return userModeForKey.get(docId + pageId);
        }
    }

    @Override
    public void setDrawPointListener(DrawPointListener listener) {
        if (onDrawTouchListener != null) {
            onDrawTouchListener.setDrawPointListener(listener);
        }
    }

    @Override
    public void setWhiteBoardLoadListener(WhiteBoardLoadListener whiteBoardLoadListener) {
        this.whiteBoardLoadListener = whiteBoardLoadListener;
    }

    @Override
    public void setViewClickListener(OnViewClickListener listener) {
        if (onDrawTouchListener != null) {
            onDrawTouchListener.setViewClickListener(listener);
        }
    }

    @Override
    public float getCanvasWidth() {
        return canvasWidth;
    }

    @Override
    public float getCanvasHeight() {
        return canvasHeight;
    }

    @Override
    public float getImageTrueH() {
        return imageTureH;
    }

    @Override
    public float getImageTrueW() {
        return imageTrueW;
    }

    @Override
    public void setImageTrueH(float imageTrueH1) {
        this.imageTureH = imageTrueH1;
    }

    @Override
    public void setImageTrueW(float imageTrueW1) {
        this.imageTrueW = imageTrueW1;
    }

    /**
     * Only widths enter these ratios. With a 1200-wide image and a 600-wide canvas, changeSizeToB
     * gives 2.0 (canvas to image) and changeSizeToS gives 0.5 (image to canvas).
     */
    @Override
    public double changeSizeToB() {
        return imageTrueW / canvasWidth;
    }

    @Override
    public double changeSizeToS() {
        return canvasWidth / imageTrueW;
    }

    /**
     * The map is whatever MyEvent.call returns for key + "_getSelectItemList", cast without a
     * check.
     */
    @Override
    public HashMap<String, BaseLineInfo> getSelectItemList() {
        HashMap<String, BaseLineInfo> map = (HashMap<String, BaseLineInfo>) MyEvent.call(key + "_getSelectItemList", null);
        return map;
    }
}
