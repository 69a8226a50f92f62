/*
 * Keeps the open board windows by tag and passes settings to all of them. Each bean's object is
 * cast on every use, to DrawDataListener for the settings, release and delete calls, or to DocPage
 * by getDocPageView, so every added bean must hold an object of the cast type or the call throws
 * ClassCastException. Settings are not stored: a window added after a setter call does not get
 * that value.
 */
package com.tortavo.classboardsdk;

import com.tortavo.classboardsdk.bean.DialogBean;
import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.module.DrawType;
import com.tortavo.classwhiteboardview.whiteboard.core.DocPage;
import com.tortavo.classwhiteboardview.whiteboard.core.DrawDataListener;
import com.tortavo.classwhiteboardview.whiteboard.core.OnPaintDeleteListener;
import com.tortavo.classwhiteboardview.whiteboard.data.PublicData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The open windows of a board by document id; settings given here go to every window.
 */
public class DialogBeanListManager {

    public interface OnDelectPaintListener {
        void onDelectedPaint(BaseLineInfo baseLineInfo);
    }

    /**
     * ConcurrentHashMap lets release remove entries while it walks the keys; it takes no null
     * keys, so every tag must be non-null.
     */
    private final Map<String, DialogBean> dialogBeans = new ConcurrentHashMap<>();

    public DialogBean get(String tag) {
        return dialogBeans.get(tag);
    }

    public Object getView(String tag) {
        DialogBean dialogBean = dialogBeans.get(tag);
        // An unknown tag gives null, not an exception.
        return dialogBean == null ? null : dialogBean.getObject();
    }

    public DocPage getDocPageView(String tag) {
        // Throws ClassCastException if the window's object is not a DocPage.
        return (DocPage) getView(tag);
    }

    public DrawDataListener getDrawView(String tag) {
        return (DrawDataListener) getView(tag);
    }

    public void add(DialogBean dialogBean) {
        // A bean with an existing tag replaces the old one, and the replaced bean is not released.
        dialogBeans.put(dialogBean.getTag(), dialogBean);
    }

    public void remove(String tag) {
        // Only a bean that was present is released, so removing the same tag twice releases it
        // once.
        DialogBean dialogBean = dialogBeans.remove(tag);
        if (dialogBean != null) {
            ((DrawDataListener) dialogBean.getObject()).release();
        }
    }

    public void release() {
        // Removing during this loop is allowed because ConcurrentHashMap iterators are weakly
        // consistent and never throw ConcurrentModificationException.
        for (String tag : dialogBeans.keySet()) {
            remove(tag);
        }
    }

    /**
     * The mode of every window (PublicData.STATE_*).
     */
    public void setState(int state) {
        // Every window gets the same mode, with no check of which window is in front.
        for (DialogBean dialogBean : dialogBeans.values()) {
            ((DrawDataListener) dialogBean.getObject()).setStuState(state);
        }
    }

    /**
     * Edit mode, or draw mode with false.
     */
    public void setWBEditState(boolean canEdit) {
        setState(canEdit ? PublicData.STATE_CANEDIT : PublicData.STATE_CANDRAW);
    }

    public void setCanChangePage() {
        setState(PublicData.STATE_CANTURNPAGE);
    }

    /**
     * Clicks only, or nothing at all with false.
     */
    public void setCanClick(boolean canClick) {
        setState(canClick ? PublicData.STATE_ONLYCLICK : PublicData.STATE_DONOTHING);
    }

    public void setCanNotAll() {
        setState(PublicData.STATE_DONOTHING);
    }

    public void setLineColor(int color) {
        for (DialogBean dialogBean : dialogBeans.values()) {
            ((DrawDataListener) dialogBean.getObject()).setLineColor(color);
        }
    }

    public void setDrawType(DrawType drawType) {
        for (DialogBean dialogBean : dialogBeans.values()) {
            ((DrawDataListener) dialogBean.getObject()).setDrawType(drawType);
        }
    }

    public void setLineWidth(int width) {
        for (DialogBean dialogBean : dialogBeans.values()) {
            ((DrawDataListener) dialogBean.getObject()).setLineWidth(width);
        }
    }

    /**
     * Deletes the selected items of every window, each reported to the listener.
     */
    public void deleSelectPaint(final OnDelectPaintListener listener) {
        // Each window is passed its own tag, and the listener is called once for every item
        // deleted in any window.
        for (DialogBean dialogBean : dialogBeans.values()) {
            ((DrawDataListener) dialogBean.getObject()).deleteAllSelectItem(dialogBean.getTag(), new OnPaintDeleteListener() {
                @Override
                public void onDeleteItem(BaseLineInfo baseLineInfo) {
                    listener.onDelectedPaint(baseLineInfo);
                }
            });
        }
    }
}
