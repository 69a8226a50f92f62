/*
 * Keeps the whiteboard's drawn items in two per-page stores and applies incoming changes to them:
 * an ordered list per page for drawing, and an id-to-item map per page for lookups. Both stores
 * come from the DrawDataListener at construction and are keyed by docId concatenated with the page
 * id, so every add, update or removal has to touch both to keep them in step. addItem dispatches
 * on the item's event code, updatePoint feeds points into an item still being drawn, and
 * moveAndScale repositions an item while a main-thread timer hides the operator name one second
 * after the last move. Most changes end by asking the listener to redraw the current view or the
 * page.
 */
package com.tortavo.classwhiteboardview.whiteboard.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.module.BitmapInfo;
import com.tortavo.classwhiteboardview.doodle.module.DrawType;
import com.tortavo.classwhiteboardview.doodle.module.PointInfo;
import com.tortavo.classwhiteboardview.doodle.module.PostPointInfo;
import com.tortavo.classwhiteboardview.doodle.utils.DrawItemUtil;
import com.tortavo.classwhiteboardview.whiteboard.core.DrawDataListener;
import com.tortavo.classwhiteboardview.whiteboard.core.OnPaintDeleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemDataFactory {

    private Context context;
    private DrawDataListener paintDataListener;

    //已经画过的paint
    private Map<String, ArrayList<BaseLineInfo>> paintDataMap;
    /**
     * Uses the same page key as paintDataMap and maps item id to item; the add and remove methods
     * below update it together with paintDataMap.
     */
    private HashMap<String, HashMap<String, BaseLineInfo>> shapeMap;
    /**
     * Bound to the main looper, so the delayed name-hiding tasks run on the UI thread whatever
     * thread moveAndScale is called from.
     */
    private Handler handler;
    /**
     * Holds the pending DelayRunnable for each item id, so a later move can cancel the earlier
     * timer and only one task is pending per item.
     */
    private Map<String, DelayRunnable> delayRunnableMap = new HashMap<>();

    public ItemDataFactory(Context context, DrawDataListener paintDataListener) {
        this.context = context;
        this.paintDataListener = paintDataListener;
        // The factory keeps the maps these getters return and only mutates them in place; it never
        // puts a new map in their place.
        this.paintDataMap = paintDataListener.getPaintDataMap();
        this.shapeMap = paintDataListener.getShapeMap();
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * Routes an item by its event code: 1 adds it (in progress or finished), 3 replaces it, and 2
     * removes the stored item with the same id; any other code changes nothing but still reaches
     * the final refresh.
     */
    public void addItem(BaseLineInfo baseLineInfo, boolean isRemote) {
        //避免重复人添加
        if (shapeMap.get(baseLineInfo.getDocId() + baseLineInfo.getPageid()) != null && isRemote) {
            // Only remote items are checked, so a remote copy of an id already on the page is
            // dropped, while a local add with the same id carries on and overwrites the map entry.
            if (shapeMap.get(baseLineInfo.getDocId() + baseLineInfo.getPageid()).get(baseLineInfo.getId()) != null) {
                return;
            }
        }
        if (baseLineInfo.getEvent() == 1) {
            //添加当前正在画的数据,只更新内存
            if (!baseLineInfo.isDrawDone()) {
                addItemRealTime(baseLineInfo);
            } else {
                // The bitmap is stored before its image has loaded; addBitmap fills in the pixels
                // later.
                if (baseLineInfo.getType() == DrawType.Bitmap) {
                    BitmapInfo bitmapInfo = (BitmapInfo) baseLineInfo;
                    baseLineInfo.setRectF(baseLineInfo.getRectF().left,
                            baseLineInfo.getRectF().top,
                            baseLineInfo.getRectF().width(),
                            baseLineInfo.getRectF().height());
                addBitmap(bitmapInfo);
                } else {
                    baseLineInfo.setRectF(baseLineInfo.getRectF().left,
                            baseLineInfo.getRectF().top,
                            baseLineInfo.getRectF().width(),
                            baseLineInfo.getRectF().height());
                    // For remote arrows and straight lines, the first and last points are replaced
                    // by new PointInfo objects built from their x and y alone; the size check
                    // keeps get(0) from failing on an empty list.
                    if (isRemote
                            && (baseLineInfo.getType() == DrawType.Arrow ||
                            baseLineInfo.getType() == DrawType.StraightLine)
                            && baseLineInfo.getPointList().size() > 0) {
                        baseLineInfo.getPointList().set(0,
                                new PointInfo(baseLineInfo.getPointList().get(0).x,
                                        baseLineInfo.getPointList().get(0).y));
                        baseLineInfo.getPointList().set(baseLineInfo.getPointList().size() - 1,
                                new PointInfo(baseLineInfo.getPointList().get(baseLineInfo.getPointList().size() - 1).x,
                                        baseLineInfo.getPointList().get(baseLineInfo.getPointList().size() - 1).y));
                    }
                    addItemToData(baseLineInfo);
                }
            }
        } else if (baseLineInfo.getEvent() == 3) {
            updateItem(baseLineInfo);
        } else if (baseLineInfo.getEvent() == 2) {
            String shapeId = baseLineInfo.getId();
            // A page with no items yet has nothing to remove.
            if (shapeMap.get(baseLineInfo.getDocId() + baseLineInfo.getPageid()) != null) {
                BaseLineInfo itemForShape = shapeMap.get(baseLineInfo.getDocId() + baseLineInfo.getPageid()).get(shapeId);
                if (itemForShape != null) {
                    removeItem(itemForShape);
                }
            }
        }
        // Runs for every event except a dropped remote duplicate, which returned earlier.
        paintDataListener.refreshCurrentDrawView(baseLineInfo.getDocId(), baseLineInfo.getPageid());
    }

    /**
     * Stores an item that is still being drawn so it shows at once; its later points arrive
     * through updatePoint under the same id.
     */
    private void addItemRealTime(BaseLineInfo paint) {
        // Guards against an empty point list before rebuilding the first point from its
        // coordinates.
        if (paint.getPointList().size() > 0) {
            paint.getPointList().set(0,
                    new PointInfo(paint.getPointList().get(0).x,
                            paint.getPointList().get(0).y));
        }
        addItemToData(paint);
        paintDataListener.refreshCurrentDrawView(paint.getDocId(), paint.getPageid());
    }

    /**
     * Applies one streamed point to the stored item with the matching id: type 11 extends an
     * unfinished item and shows the operator name, and type 12 finishes it with its final bounds
     * and hides the name. An unknown page returns without a refresh; an unknown id leaves the data
     * alone but still refreshes.
     */
    public void updatePoint(PostPointInfo postPointInfo) {
        String shapeId = postPointInfo.getId();
        if (shapeMap.get(postPointInfo.getDocId() + postPointInfo.getPagerId()) == null) {
            return;
        }
        BaseLineInfo itemForShape = shapeMap.get(postPointInfo.getDocId() + postPointInfo.getPagerId()).get(shapeId);
        if (itemForShape != null) {
            if (postPointInfo.getType() == 11) {
                itemForShape.setShowOperatorName(true);
                // HAND_WRITE and Fluorescent items accumulate every point, while every other type
                // only has its end point replaced.
                if (itemForShape.getType() == DrawType.HAND_WRITE
                        || itemForShape.getType() == DrawType.Fluorescent) {
                    itemForShape.addPoint(new PointInfo(postPointInfo.x, postPointInfo.y));
                } else {
                    itemForShape.setPointEnd(new PointInfo(postPointInfo.x, postPointInfo.y));
                }
            } else if (postPointInfo.getType() == 12) {
                itemForShape.setDrawDone(true);
                itemForShape.setShowOperatorName(false);
                itemForShape.setRectF(postPointInfo.getRectX(), postPointInfo.getRectY(),
                        postPointInfo.getW(), postPointInfo.getH());
                DrawItemUtil.changeXY(itemForShape);
            }
        }
        paintDataListener.refreshCurrentDrawView(postPointInfo.getDocId(), postPointInfo.getPagerId());
    }

    /**
     * Moves or resizes an item from a remote gesture and shows its operator name until one second
     * passes without another move of that item.
     */
    public void moveAndScale(PostPointInfo postPointInfo) {
        if (shapeMap == null || shapeMap.get(postPointInfo.getDocId() + postPointInfo.getPagerId()) == null) {
            return;
        }
        BaseLineInfo itemForShape = shapeMap.get(postPointInfo.getDocId() + postPointInfo.getPagerId()).get(postPointInfo.getId());
        if (itemForShape != null) {
            itemForShape.setShowOperatorName(true);
            double x = postPointInfo.getRectX();
            double y = postPointInfo.getRectY();
            double oldX = itemForShape.getRectF().left;
            double oldY = itemForShape.getRectF().top;
            String itemId = itemForShape.getId();
            //一秒后隐藏操作者名字，再次移动时重新计时
            if (delayRunnableMap.containsKey(itemForShape.getId())) {
                // Cancelling first keeps a stale timer from hiding the name mid-move; for example,
                // moves at 0 ms and 600 ms leave one task, which fires at 1600 ms.
                handler.removeCallbacks(delayRunnableMap.get(itemId));
                delayRunnableMap.remove(itemId);
            }
            DelayRunnable delayRunnable = new DelayRunnable(itemForShape, postPointInfo);
            handler.postDelayed(delayRunnable, 1000);
            delayRunnableMap.put(itemForShape.getId(), delayRunnable);
            // Type 101 translates: left and top take the new x and y, and right and bottom shift
            // by the same offset, so the size is kept. Example: left 10, right 50 and new x 30
            // give oldX - x = -20, so right becomes 70 and the width stays 40.
            if (postPointInfo.getType() == 101) {
                itemForShape.getRectF().left = (float) x;
                itemForShape.getRectF().top = (float) y;
                itemForShape.getRectF().right = (float) (itemForShape.getRectF().right - (oldX - x));
                itemForShape.getRectF().bottom = (float) (itemForShape.getRectF().bottom - (oldY - y));
            } else if (postPointInfo.getType() == 102) {
                double w = postPointInfo.getW();
                double h = postPointInfo.getH();
                itemForShape.getRectF().left = (float) x;
                itemForShape.getRectF().top = (float) y;
                itemForShape.getRectF().right = (float) (x + w);
                itemForShape.getRectF().bottom = (float) (y + h);
            }
        }
        paintDataListener.refreshCurrentDrawView(postPointInfo.getDocId(), postPointInfo.getPagerId());
    }

    /**
     * Starts an asynchronous Glide load and stores the item without waiting for it, so the item is
     * in both stores before its bitmap arrives; the load callback then sets the bitmap and redraws
     * the item's page.
     */
    private void addBitmap(final BitmapInfo baseLineInfo) {
        Glide.with(context).asBitmap().load(baseLineInfo.getImageUrl())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        baseLineInfo.setBitmap(resource);
                        paintDataListener.refreshCurrentDrawView(baseLineInfo.getDocId(), baseLineInfo.getPageid());
                    }
                });
        addItemToData(baseLineInfo);

    }

    /**
     * Appends to the page list, which fixes the drawing order, and indexes the item by id,
     * creating either container the first time the page is used. Example: the first item on doc
     * d1, page p2 creates both entries under the key d1p2.
     */
    private void addItemToData(BaseLineInfo baseLineInfo) {
        if (paintDataMap.get(baseLineInfo.getDocId() + baseLineInfo.getPageid()) == null) {
            ArrayList<BaseLineInfo> paintList = new ArrayList<>();
            paintList.add(baseLineInfo);
            paintDataMap.put(baseLineInfo.getDocId() + baseLineInfo.getPageid(), paintList);
        } else {
            paintDataMap.get(baseLineInfo.getDocId() + baseLineInfo.getPageid()).add(baseLineInfo);
        }
        //这时shape数组都要添加数据
        if (shapeMap.get(baseLineInfo.getDocId() + baseLineInfo.getPageid()) == null) {
            HashMap<String, BaseLineInfo> hashMap = new HashMap<>();
            hashMap.put(baseLineInfo.getId(), baseLineInfo);
            shapeMap.put(baseLineInfo.getDocId() + baseLineInfo.getPageid(), hashMap);
        } else {
            shapeMap.get(baseLineInfo.getDocId() + baseLineInfo.getPageid()).
                    put(baseLineInfo.getId(), baseLineInfo);
        }
        paintDataListener.refreshCurrentDrawView(baseLineInfo.getDocId(), baseLineInfo.getPageid());
    }

    /**
     * Replaces a stored item with a new object of the same id, or adds it if the page or the id is
     * not yet known.
     */
    public void updateItem(BaseLineInfo baseLineInfo) {
        //更新item的数据
        HashMap<String, BaseLineInfo> paintsByShape = shapeMap.get(baseLineInfo.getDocId() + baseLineInfo.getPageid());
        if (paintsByShape == null) {
            addItemToData(baseLineInfo);
            return;
        }
        BaseLineInfo item = paintsByShape.get(baseLineInfo.getId());
        if (item != null) {
            // Reusing the old item's list position keeps the replacement in its place in drawing
            // order; the position comes from indexOf on the old object.
            int position = paintDataMap.get(baseLineInfo.getDocId() + baseLineInfo.getPageid()).indexOf(item);
            paintDataMap.get(baseLineInfo.getDocId() + baseLineInfo.getPageid()).set(position, baseLineInfo);
            shapeMap.get(baseLineInfo.getDocId() + baseLineInfo.getPageid()).put(baseLineInfo.getId(), baseLineInfo);
        } else {
            addItemToData(baseLineInfo);
        }
        paintDataListener.refreshCurrentDrawView(baseLineInfo.getDocId(), baseLineInfo.getPageid());
    }

    /**
     * Reads both stores by page key without null checks, so the page must already have entries;
     * the list entry is removed by object and the map entry by id.
     */
    public void removeItem(BaseLineInfo baseLineInfo) {
        paintDataMap.get(baseLineInfo.getDocId() + baseLineInfo.getPageid()).remove(baseLineInfo);
        shapeMap.get(baseLineInfo.getDocId() + baseLineInfo.getPageid()).remove(baseLineInfo.getId());
        paintDataListener.refreshCurrentDrawView(baseLineInfo.getDocId(), baseLineInfo.getPageid());
    }

    /**
     * Removes every selected item on one page. iterator.remove is used because removing through
     * the list while iterating over it would throw ConcurrentModificationException.
     */
    public void deleteSelectItem(String docId, String pagerId) {
        if (paintDataMap.get(docId + pagerId) != null) {
            Iterator<BaseLineInfo> iterator = paintDataMap.get(docId + pagerId).iterator();
            while (iterator.hasNext()) {
                BaseLineInfo paint = iterator.next();
                if (paint.isSelected()) {
                    shapeMap.get(paint.getDocId() + paint.getPageid()).remove(paint.getId());
                    iterator.remove();
                }
            }
        }
        paintDataListener.refreshPage(docId, pagerId);
    }

    /**
     * Deletes every item in the listener's selection, which may span pages: each item is removed
     * from both stores and passed to the callback if one was given. Page ids go into a set so each
     * page is refreshed once; selections on p1, p1 and p2 give two refreshPage calls, and these
     * use the docId argument, not each item's own.
     */
    public void deleteAllSelectItem(String docId, OnPaintDeleteListener onPaintDeleteListener) {
        Set<String> stringSet = new HashSet<>();
        HashMap<String, BaseLineInfo> selectedItemList = paintDataListener.getSelectItemList();
        for (Map.Entry<String, BaseLineInfo> entry : selectedItemList.entrySet()) {
            BaseLineInfo deleteItem = entry.getValue();
            shapeMap.get(deleteItem.getDocId() + deleteItem.getPageid()).remove(deleteItem.getId());
            paintDataMap.get(deleteItem.getDocId() + deleteItem.getPageid()).remove(deleteItem);
            if (onPaintDeleteListener != null) {
                onPaintDeleteListener.onDeleteItem(deleteItem);
            }
            stringSet.add(deleteItem.getPageid());
        }
        for (String pagerId : stringSet) {
            paintDataListener.refreshPage(docId, pagerId);
        }
    }

    /**
     * Removes one item by id. Both page entries must exist; an unknown id leaves the data
     * unchanged.
     */
    public void deleteItemById(String docId, String pagerId, String shapeId) {
        BaseLineInfo itemForShape = shapeMap.get(docId + pagerId).get(shapeId);
        shapeMap.get(docId + pagerId).remove(shapeId);
        paintDataMap.get(docId + pagerId).remove(itemForShape);
        paintDataListener.refreshPage(docId, pagerId);
    }

    /**
     * Collects the ids of the selected items on a page in list order, and returns an empty list
     * for an unknown page; nothing is removed here.
     */
    public List<String> getDeleteItemList(String docId, String pagerId) {
        List<String> deleteShapeList = new ArrayList<>();
        if (paintDataMap.get(docId + pagerId) != null) {
            for (int i = 0; i < paintDataMap.get(docId + pagerId).size(); i++) {
                if (paintDataMap.get(docId + pagerId).get(i).isSelected()) {
                    deleteShapeList.add(paintDataMap.get(docId + pagerId).get(i).getId());
                }
            }
        }

        return deleteShapeList;
    }

    /**
     * Clears the selection flag on each selected item of the page, both on the list object and on
     * the map entry for its id.
     */
    public void cancelSelectItem(String docId, String pagerId) {
        if (paintDataMap.get(docId + pagerId) != null) {
            for (int i = 0; i < paintDataMap.get(docId + pagerId).size(); i++) {
                if (paintDataMap.get(docId + pagerId).get(i).isSelected()) {
                    paintDataMap.get(docId + pagerId).get(i).setSelected(false);
                    shapeMap.get(docId + pagerId).get(paintDataMap.get(docId + pagerId).get(i).getId()).setSelected(false);
                }
            }
        }
        paintDataListener.refreshPage(docId, pagerId);
    }

    public void deleteForDocId(String docId) {

    }

    /**
     * Empties both containers for the page but keeps their keys; if either is missing, neither is
     * cleared. The view is redrawn either way.
     */
    public void deleteForPageId(String docId, String pagerId) {
        if (paintDataMap.get(docId + pagerId) != null && shapeMap.get(docId + pagerId) != null) {
            paintDataMap.get(docId + pagerId).clear();
            shapeMap.get(docId + pagerId).clear();
        }
        paintDataListener.refreshCurrentDrawView(docId, pagerId);
    }

    /**
     * Drops every page from both stores; unlike the other deletes, it asks for no redraw.
     */
    public void deleteAll() {
        paintDataMap.clear();
        shapeMap.clear();
    }

    /**
     * Timer task posted by moveAndScale: when it fires, it hides the item's operator name and
     * redraws the page named in the move that scheduled it.
     */
    public class DelayRunnable implements Runnable {
        private BaseLineInfo moveItem;
        private PostPointInfo moveInfo;

        public DelayRunnable(BaseLineInfo moveItem, PostPointInfo moveInfo) {
            this.moveItem = moveItem;
            this.moveInfo = moveInfo;
        }

        @Override
        public void run() {
            moveItem.setShowOperatorName(false);
            paintDataListener.refreshCurrentDrawView(moveInfo.getDocId(), moveInfo.getPagerId());
        }
    }
}
