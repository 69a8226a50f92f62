/*
 * Board window that holds documents by id and forwards page display, listeners, refreshes and the
 * laser pointer to the page view that setViewType created: a paged view for type 0, a scrolling
 * view for any other value. Most forwarding methods use the paged view when it exists and
 * otherwise the scrolling one, so setViewType has to be called before them. The whiteboard
 * background name is served to pages through MyEvent and changed with setWhiteBoardBackTag.
 */
package com.tortavo.classwhiteboardview.whiteboard;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.tortavo.classwhiteboardview.doodle.core.DrawPointListener;
import com.tortavo.classwhiteboardview.doodle.module.PointInfo;
import com.tortavo.classwhiteboardview.event.MyEvent;
import com.tortavo.classwhiteboardview.whiteboard.core.AddWBListener;
import com.tortavo.classwhiteboardview.whiteboard.core.AddWhitePageListener;
import com.tortavo.classwhiteboardview.whiteboard.core.OnPagerNumListener;
import com.tortavo.classwhiteboardview.whiteboard.core.OnPagerSelectListener;
import com.tortavo.classwhiteboardview.whiteboard.core.OnViewClickListener;
import com.tortavo.classwhiteboardview.whiteboard.data.PublicData;
import com.tortavo.classwhiteboardview.whiteboard.module.DocumentModule;
import com.tortavo.classwhiteboardview.whiteboard.scrollimagemodule.ScrollImageView;
import com.tortavo.classwhiteboardview.whiteboard.viewpagermodule.viewpager.ViewPageBoardView;

import java.util.HashMap;
import java.util.Map;

/**
 * The window of the whiteboard or of a document of page images: view type 0 turns pages one by
 * one (ViewPageBoardView), type 1 scrolls through them (ScrollImageView). It has a thin border
 * unless setNoBorder is called.
 */
public class WhiteBoardView extends BaseBoardView {
    /**
     * Documents by id; addDocument replaces an entry with the same id, and both showPage methods
     * look documents up here.
     */
    private final Map<String, DocumentModule> pptMap = new HashMap<>();
    private ViewPageBoardView viewPageBoardView;
    private ScrollImageView scrollImageView;
    private String backTag = "bk1";

    public WhiteBoardView(Context context) {
        super(context);
        // The gray background shows through the 1-pixel padding around the full-size child, which
        // forms the border; setNoBorder removes that padding.
        setBackgroundColor(Color.LTGRAY);
        setPadding(1, 1, 1, 1);
        // Registered under the inherited key, so BaseBoardView.release drops it together with the
        // other calls.
        MyEvent.register(key + "_getBackTag", new MyEvent.Callback() {
            @Override
            public Object call(Object param) {
                return backTag;
            }
        });
    }

    public void setViewType(int viewType) {
        View view;
        // Any value other than 0 selects the scrolling view; the new view fills the board inside
        // its padding.
        if (viewType == 0) {
            view = viewPageBoardView = new ViewPageBoardView(getContext(), this);
        } else {
            view = scrollImageView = new ScrollImageView(getContext(), this);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setNoBorder() {
        setPadding(0, 0, 0, 0);
    }

    public void addDocument(DocumentModule documentModule) {
        pptMap.put(documentModule.getDocID(), documentModule);
    }

    public Map<String, DocumentModule> getPptMap() {
        return pptMap;
    }

    public void isShowPageUpView(boolean isShow) {
        // Like most methods below, it falls back to the scrolling view when there is no paged
        // view, so it needs setViewType to have been called.
        if (viewPageBoardView != null) {
            viewPageBoardView.isShowPageUp(isShow);
        } else {
            scrollImageView.isShowPageUp(isShow);
        }
    }

    public void setAddWBListener(AddWBListener addWBListener) {
        // Only usable with view type 0, since the paged view is used here without a check.
        viewPageBoardView.setAddWBListener(addWBListener);
    }

    /**
     * The background of the whiteboard's pages: the drawable of that name ("bk1"...).
     */
    public void setWhiteBoardBackTag(String tag) {
        // The paged view is told to redraw its background at once; the scrolling view is not
        // notified here.
        backTag = tag;
        if (viewPageBoardView != null) {
            viewPageBoardView.updateWhiteBoardBack();
        }
    }

    public void addWhitePage(AddWhitePageListener addWhitePageListener) {
        if (viewPageBoardView != null) {
            // Either view receives the whole document map.
            viewPageBoardView.addWhitePage(pptMap, addWhitePageListener);
        } else {
            scrollImageView.addWhitePage(pptMap, addWhitePageListener);
        }
    }

    @Override
    public void setStuState(int drawType) {
        // Page scrolling is allowed only in the turn-pages state and is switched off in every
        // other state, drawing and editing included.
        super.setStuState(drawType);
        if (viewPageBoardView != null) {
            viewPageBoardView.setCanScroll(drawType == PublicData.STATE_CANTURNPAGE);
        } else {
            scrollImageView.setCanScroll(drawType == PublicData.STATE_CANTURNPAGE);
        }
    }

    /**
     * Pages take their true size from the document's page sizes, so there is nothing to keep.
     */
    @Override
    public void setImageTrueSize(float width, float height) {
    }

    @Override
    public void showPage(String docId, String pageId) {
        if (viewPageBoardView != null) {
            // pptMap.get gives null for a document never added with addDocument, and that null is
            // passed on to the view.
            viewPageBoardView.showPage(pptMap.get(docId), pageId);
        } else {
            scrollImageView.showPage(pptMap.get(docId), pageId);
        }
    }

    /**
     * Only a scrolled document has positions between pages.
     */
    @Override
    public void showPage(String docId, float percent) {
        // With the paged view this does nothing.
        if (scrollImageView != null) {
            scrollImageView.showPage(pptMap.get(docId), percent);
        }
    }

    @Override
    public int getPageId() {
        return viewPageBoardView != null ? viewPageBoardView.getPageNum() : scrollImageView.getPageNum();
    }

    @Override
    public void setOnPagerNumListener(OnPagerNumListener onPagerNumListener) {
        if (viewPageBoardView != null) {
            viewPageBoardView.setOnPagerNumListener(onPagerNumListener);
        } else {
            scrollImageView.setOnPagerNumListener(onPagerNumListener);
        }
    }

    @Override
    public void setOnPagerSelectListener(OnPagerSelectListener onPagerSelectListener) {
        if (viewPageBoardView != null) {
            viewPageBoardView.setOnPagerSelectListener(onPagerSelectListener);
        } else {
            scrollImageView.setOnPagerSelectListener(onPagerSelectListener);
        }
    }

    @Override
    public void setViewClickListener(OnViewClickListener listener) {
        if (viewPageBoardView != null) {
            viewPageBoardView.setOnViewClickListener(listener);
        } else {
            scrollImageView.setOnViewClickListener(listener);
        }
    }

    @Override
    public void setDrawPointListener(DrawPointListener drawPointListener) {
        if (viewPageBoardView != null) {
            viewPageBoardView.setDrawPointListener(drawPointListener);
        } else {
            scrollImageView.setDrawPointListener(drawPointListener);
        }
    }

    @Override
    public void refreshCurrentDrawView(String docId, String pagerId) {
        if (viewPageBoardView != null) {
            // The paged view redraws its current page whatever ids are given; the scrolling view
            // receives them in pageId, docId order.
            viewPageBoardView.refreshCurrentDrawView();
        } else {
            scrollImageView.refreshDrawView(pagerId, docId);
        }
    }

    @Override
    public void refreshPage(String docId, String pagerId) {
        if (viewPageBoardView != null) {
            viewPageBoardView.refreshCurrentDrawView();
        } else {
            scrollImageView.refreshPage(pagerId, docId);
        }
    }

    @Override
    public void showLaserPen(PointInfo pointInfo) {
        if (viewPageBoardView != null) {
            viewPageBoardView.showLaserPen(pointInfo);
        } else {
            scrollImageView.showLaserPen(pointInfo);
        }
    }

    @Override
    public void release() {
        super.release();
        // The MyEvent calls are dropped first, then the page view is released.
        if (viewPageBoardView != null) {
            viewPageBoardView.release();
        } else {
            scrollImageView.release();
        }
    }
}
