/*
 * Holds the drawing items of one board window: items per page, shapes by id, and the current
 * selection. It exposes the same map objects both through getters and as named MyEvent calls under
 * the window's key, so page surfaces reach them without a reference to this view. Item changes are
 * delegated to an ItemDataFactory built with this view as its listener. The constructor registers
 * the calls and release unregisters everything under the key; until release runs, the static
 * registry keeps referring to these maps.
 */
package com.tortavo.classwhiteboardview.whiteboard;

import android.content.Context;
import android.widget.RelativeLayout;

import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.module.DrawType;
import com.tortavo.classwhiteboardview.doodle.module.PostPointInfo;
import com.tortavo.classwhiteboardview.event.MyEvent;
import com.tortavo.classwhiteboardview.whiteboard.core.DocPage;
import com.tortavo.classwhiteboardview.whiteboard.core.DragChildViewInter;
import com.tortavo.classwhiteboardview.whiteboard.core.DrawDataListener;
import com.tortavo.classwhiteboardview.whiteboard.core.OnPaintDeleteListener;
import com.tortavo.classwhiteboardview.whiteboard.data.ItemDataFactory;
import com.tortavo.classwhiteboardview.whiteboard.data.PublicData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A board window: the items of every page of its document, kept by an ItemDataFactory and served
 * to the pages' drawing surfaces under the window's key through MyEvent. Subclasses show the
 * pages.
 */
public abstract class BaseBoardView extends RelativeLayout implements DrawDataListener, DocPage, DragChildViewInter {
    /**
     * Class simple name plus identity hash, for example "WhiteBoardView" followed by the hash
     * digits; field initializers run right after super(context), so the key is already set when
     * the calls below are registered.
     */
    protected final String key = getClass().getSimpleName() + System.identityHashCode(this);
    private final Map<String, ArrayList<BaseLineInfo>> paintDataMap = new HashMap<>();
    private final HashMap<String, HashMap<String, BaseLineInfo>> shapeMap = new HashMap<>();
    /**
     * The current selection; cancelAllSelect and deleteAllSelectItem are what empty it in this
     * class.
     */
    private final HashMap<String, BaseLineInfo> selectItemList = new HashMap<>();
    /**
     * Pages whose items have been asked of the server.
     */
    private final Set<String> requestedPages = new HashSet<>();
    private final ItemDataFactory itemDataFactory;

    public BaseBoardView(Context context) {
        super(context);
        itemDataFactory = new ItemDataFactory(context, this);
        // Each of these callbacks returns the live map, not a copy, so edits made by a page are
        // seen here and by every other page of this board.
        MyEvent.register(key + "_getPaintDataMap", new MyEvent.Callback() {
            @Override
            public Object call(Object param) {
                return paintDataMap;
            }
        });
        MyEvent.register(key + "_getShapeMap", new MyEvent.Callback() {
            @Override
            public Object call(Object param) {
                return shapeMap;
            }
        });
        MyEvent.register(key + "_getSelectItemList", new MyEvent.Callback() {
            @Override
            public Object call(Object param) {
                return selectItemList;
            }
        });
        // Unselects each selected item and redraws its page, then empties the map; the redraw runs
        // once per item, even when several items share a page. MyEvent.cancelAllSelect reaches
        // this for every registered board.
        MyEvent.register(key + "_cancelAllSelect", new MyEvent.Callback() {
            @Override
            public Object call(Object param) {
                for (BaseLineInfo item : selectItemList.values()) {
                    item.setSelected(false);
                    refreshCurrentDrawView(item.getDocId(), item.getPageid());
                }
                selectItemList.clear();
                return null;
            }
        });
    }

    public String getKey() {
        return key;
    }

    /**
     * 1001 draw, 1002 edit (select, move, scale), 1003 turn pages, 1004 nothing, 1005 clicks only.
     */
    @Override
    public void setStuState(int drawType) {
        // Touch reaches the drawing surface only in the draw and edit states; every other state,
        // turning pages included, switches it off, and only the edit state sets the edit flag.
        PublicData.isCanTouchDrawView = drawType == PublicData.STATE_CANDRAW || drawType == PublicData.STATE_CANEDIT;
        setEditState(drawType == PublicData.STATE_CANEDIT);
    }

    /**
     * These settings are static fields of PublicData, so they are shared by every board in the
     * process rather than kept per window.
     */
    @Override
    public boolean getEditState() {
        return PublicData.isCanEdit;
    }

    @Override
    public void setEditState(boolean canEdit) {
        PublicData.isCanEdit = canEdit;
    }

    @Override
    public void setUserId(String userId) {
        PublicData.USER_ID = userId;
    }

    @Override
    public void setUserName(String userName) {
        PublicData.USER_NAME = userName;
    }

    @Override
    public void setDrawType(DrawType paintType) {
        PublicData.drawType = paintType;
    }

    @Override
    public void setLineColor(int color) {
        PublicData.lineColor = color;
    }

    @Override
    public void setLineWidth(int width) {
        PublicData.lineWidth = width;
    }

    @Override
    public void setCanSelectMultiple(boolean canSelectMultiple) {
        PublicData.canSelectMultiple = canSelectMultiple;
    }

    @Override
    public Map<String, ArrayList<BaseLineInfo>> getPaintDataMap() {
        return paintDataMap;
    }

    @Override
    public HashMap<String, HashMap<String, BaseLineInfo>> getShapeMap() {
        return shapeMap;
    }

    @Override
    public HashMap<String, BaseLineInfo> getSelectItemList() {
        return selectItemList;
    }

    @Override
    public void addItem(BaseLineInfo paintPointInfo, boolean isRemote) {
        itemDataFactory.addItem(paintPointInfo, isRemote);
    }

    @Override
    public void deleteSelectItem(String docId, String pagerId) {
        itemDataFactory.deleteSelectItem(docId, pagerId);
    }

    @Override
    public void deleteAllSelectItem(String docId, OnPaintDeleteListener onPaintDeleteListener) {
        itemDataFactory.deleteAllSelectItem(docId, onPaintDeleteListener);
        // Only this bulk delete empties the selection map here; the other deletes leave
        // selectItemList as it is in this class.
        selectItemList.clear();
    }

    @Override
    public void deleteItemByShapeId(String docId, String pagerId, String shapeId) {
        itemDataFactory.deleteItemById(docId, pagerId, shapeId);
    }

    @Override
    public List<String> getDeleteItemList(String docId, String pagerId) {
        return itemDataFactory.getDeleteItemList(docId, pagerId);
    }

    @Override
    public void deleteForDocId(String docId) {
        itemDataFactory.deleteForDocId(docId);
    }

    @Override
    public void deleteForPageId(String docId, String pagerId) {
        itemDataFactory.deleteForPageId(docId, pagerId);
    }

    @Override
    public void deleteAll() {
        itemDataFactory.deleteAll();
    }

    @Override
    public boolean isNeedGetPaint(String docId, String pagerId) {
        // A page is tracked by the concatenation docId + pagerId, for example "doc1" + "0003"
        // gives "doc10003"; nothing in this class removes an entry, so a page reports needing a
        // fetch only until setGetPaintState is called for it.
        return !requestedPages.contains(docId + pagerId);
    }

    @Override
    public void setGetPaintState(String docId, String pagerId) {
        requestedPages.add(docId + pagerId);
    }

    @Override
    public void updatePoint(PostPointInfo postPointInfo) {
        itemDataFactory.updatePoint(postPointInfo);
    }

    @Override
    public void moveAndScaleItem(PostPointInfo postPointInfo) {
        itemDataFactory.moveAndScale(postPointInfo);
    }

    @Override
    public void release() {
        // Removes every call whose name starts with key + "_", including ones a subclass
        // registers, such as the background tag.
        MyEvent.unregisterAll(key);
    }
}
