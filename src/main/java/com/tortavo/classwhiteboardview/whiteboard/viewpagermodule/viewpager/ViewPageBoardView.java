/*
 * Shows the pages of one document at a time as fragments in a paging view, with a page counter
 * that has turn-page arrows and an add-whiteboard button. setUpViewPager builds one PagerFragment
 * per page, sized from the document's page-size map or 1600x900. Each fragment's click, image-size
 * and drawing events are relayed to listeners held on this view. showPage and addWhitePage decide
 * whether to rebuild the pages or only move to another one. Page changes update the counter and
 * report the document id and page to the select and number listeners. Once release has run,
 * showPage and setUpViewPager do nothing.
 */
package com.tortavo.classwhiteboardview.whiteboard.viewpagermodule.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.tortavo.classwhiteboardview.R;
import com.tortavo.classwhiteboardview.doodle.core.DoodleView;
import com.tortavo.classwhiteboardview.doodle.core.DrawPointListener;
import com.tortavo.classwhiteboardview.doodle.module.BaseLineInfo;
import com.tortavo.classwhiteboardview.doodle.module.PointInfo;
import com.tortavo.classwhiteboardview.doodle.module.PostPointInfo;
import com.tortavo.classwhiteboardview.doodle.module.TextInfo;
import com.tortavo.classwhiteboardview.whiteboard.WhiteBoardView;
import com.tortavo.classwhiteboardview.whiteboard.core.AddWBListener;
import com.tortavo.classwhiteboardview.whiteboard.core.AddWhitePageListener;
import com.tortavo.classwhiteboardview.whiteboard.core.OnPagerNumListener;
import com.tortavo.classwhiteboardview.whiteboard.core.OnPagerSelectListener;
import com.tortavo.classwhiteboardview.whiteboard.core.OnViewClickListener;
import com.tortavo.classwhiteboardview.whiteboard.core.WhiteBoardLoadListener;
import com.tortavo.classwhiteboardview.whiteboard.module.DocumentModule;
import com.tortavo.classwhiteboardview.whiteboard.utils.LoadImageUtils;
import com.tortavo.classwhiteboardview.whiteboard.utils.PageCountView;
import com.tortavo.classwhiteboardview.whiteboard.viewpagermodule.fragment.FragmentVPAdapter;
import com.tortavo.classwhiteboardview.whiteboard.viewpagermodule.fragment.PagerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ViewPageBoardView extends RelativeLayout {
    private AppCompatActivity mActivity;
    private Context context;
    private FragmentVPAdapter fragmentVPAdapter;
    private RelativeLayout addWbBtn;
    private PageCountView pageCountViewViewPage;
    /**
     * Total pages of the loaded document; the right arrow uses it to stop at the last page.
     */
    public int allPageNum;
    private ViewPageHelper helper;
    private MyViewPager viewPager;
    private MScroller scroller;
    private FragmentManager fragmentManager;
    private CopyOnWriteArrayList<PagerFragment> fragmentList;
    private OnViewClickListener onViewClickListener;
    private WhiteBoardLoadListener whiteBoardLoadListener;
    private AddWBListener addWBListener;
    private String showPageId;
    private OnPagerSelectListener onPagerSelectListener;
    private OnPagerNumListener onPagerNumListener;
    /**
     * Not used in the code shown here.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean isRelease = false;
    /**
     * Id of the document now loaded. showPage compares against it to decide between moving to a
     * page and rebuilding, and both page listeners receive it. The empty start value differs from
     * any document id, so the first showPage always rebuilds.
     */
    private String nowDocId = "";

    public void setAddWBListener(AddWBListener addWBListener) {
        this.addWBListener = addWBListener;
    }

    private DrawPointListener drawPointListener;

    public ViewPageBoardView(Context context, WhiteBoardView whiteBoardView) {
        super(context);
        this.whiteBoardView = whiteBoardView;
        init(context);
        initData();
    }

    private WhiteBoardView whiteBoardView;

    /**
     * 是否是白板
     */
    private boolean isWhiteBoard = false;

    /**
     * Only the whiteboard document, stored under key "0000" in the board's map, is rebuilt. The
     * page number passed is the current zero-based item plus one, so the view stays on the same
     * page after the rebuild.
     */
    public void updateWhiteBoardBack() {
        if (isWhiteBoard) {
            //说明是白板
            setUpViewPager((DocumentModule) whiteBoardView.getPptMap().get("0000"), viewPager.getCurrentItem() + 1);
        }

    }

    /**
     * 自上次静止状态以来的滚动状态
     */
    private List tempList = new ArrayList<>();

    /**
     * Not used in the code shown here.
     */
    private int backgroundUrl;

    private void init(Context context) {
        this.context = context;
        // The cast fails with ClassCastException unless the context is an AppCompatActivity. The
        // support fragment manager taken from it below hosts the page fragments.
        mActivity = (AppCompatActivity) context;
        LayoutInflater.from(context).inflate(R.layout.layout_viewpager, this);
        pageCountViewViewPage = findViewById(R.id.pageCountViewViewPage);
        addWbBtn = findViewById(R.id.addwb_btn);
        viewPager = findViewById(R.id.viewPager);
        helper = new ViewPageHelper(viewPager);
        scroller = helper.getScroller();
        fragmentManager = mActivity.getSupportFragmentManager();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                Log.i("addOnPageChangeListener", "onPageScrolled -->   i = " + i + "  v = " + v + "  il = " + i1);
            }

            @Override
            public void onPageSelected(int i) {
                // ViewPager items start at 0 while pages shown to the user start at 1, so item 2
                // is shown as page 3.
                pageCountViewViewPage.updateCurrPageNum((i + 1) + "");
                Log.i("addOnPageChangeListener", "onPageSelected -->   i = " + i);
                // Each time a page is selected, the selected fragment is asked to draw its item.
                getCurrentFragment().drawItem();
                if (onPagerSelectListener != null) {
                    onPagerSelectListener.onPageSelect(nowDocId, LoadImageUtils.getPageId((i + 1)));
                }
                if (onPagerNumListener != null) {
                    onPagerNumListener.onPageNum(nowDocId, (i + 1));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

                // The list holds the scroll states seen since the pager was last idle. State 0
                // means idle, so it is added and then cleared at once.
                tempList.add(i);
                if (i == 0) {
                    tempList.clear();
                }
                Log.i("addOnPageChangeListener", "onPageScrollStateChanged -->   i = " + i);
            }
        });
        pageCountViewViewPage.setOnTurnPageClickListener(new PageCountView.OnTurnPageClickListener() {
            @Override
            public void onLeftClick() {
                //上一页
                if (viewPager.getCurrentItem() > 0) {
                    if (onPagerSelectListener != null) {
                        onPagerSelectListener.onPageSelect(nowDocId, LoadImageUtils.getPageId((viewPager.getCurrentItem())));
                    }
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                }

            }

            @Override
            public void onRightClick() {
                //下一页
                int len = viewPager.getCurrentItem();
                if (len < (allPageNum - 1)) {
                    if (onPagerSelectListener != null) {
                        onPagerSelectListener.onPageSelect(nowDocId, LoadImageUtils.getPageId((len + 2)));
                    }
                    viewPager.setCurrentItem(len + 1, true);
                }
            }
        });
        addWbBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addWBListener != null) {
                    addWBListener.adWbClick();
                }
            }
        });
    }


    private void initData() {
        fragmentList = new CopyOnWriteArrayList<>();
    }

    /**
     * 是否显示翻页按钮
     */
    public void isShowPageUp(boolean isVisibility) {
        if (pageCountViewViewPage != null) {
            if (isVisibility) {
                pageCountViewViewPage.setVisibility(VISIBLE);
                addWbBtn.setVisibility(VISIBLE);
            } else {
                pageCountViewViewPage.setVisibility(GONE);
                addWbBtn.setVisibility(GONE);
            }
        }
    }


    /**
     * 展示文档中某一页
     *
     * @param documentModule 文档
     * @param pageNum        页码
     */
    public void showPage(DocumentModule documentModule, String pageNum) {
        // After release, requests to show a page are ignored.
        if (isRelease) {
            return;
        }

        // pageNum is one-based and must be a numeric string, otherwise Integer.valueOf throws
        // NumberFormatException. A null documentModule is ignored, although showPageId is only set
        // when it is non-null.
        int pageNumInt = Integer.valueOf(pageNum);
        if (documentModule != null) {
            showPageId = documentModule.getDocID() + pageNum;
            //方ID和当前加载的不一样，则重新加载
            int listsize = Integer.valueOf(documentModule.getPageCount());
            // If the document is already loaded, this only moves the pager. The move happens when
            // the target differs from the current item and lies within the page count. For
            // example, "3" on a 2-page document is ignored because 2 > 2 is false. A different
            // document rebuilds every fragment.
            if (nowDocId.equals(documentModule.getDocID())) {
                if (viewPager.getCurrentItem() != (pageNumInt - 1) && listsize > (pageNumInt - 1)) {
                    viewPager.setCurrentItem(pageNumInt - 1, true);
                }
            } else {
                setUpViewPager(documentModule, Integer.valueOf(pageNum));

            }

        }
    }


    //添加白板
    public void addWhitePage(Map<String, DocumentModule> pptMap, AddWhitePageListener whitePageListener) {
        // This changes the stored whiteboard document itself. Its page count string grows by one,
        // for example from "2" to "3", before the pages are rebuilt. The pager then moves to the
        // new last page, item 2, and the listener receives the new total.
        DocumentModule documentModule = pptMap.get("0000");
        int total = Integer.valueOf(documentModule.getPageCount()) + 1;
        documentModule.setPageCount(total + "");
        setUpViewPager(documentModule, total);
        if (whitePageListener != null) {
            whitePageListener.whiteTotalPage(total);
        }
    }


    private void setUpViewPager(DocumentModule documentModule, int pageNum) {
        if (isRelease) {
            return;
        }
        // Page count, document id and the whiteboard flag are taken from the document before
        // anything else. The fragment list is then rebuilt from scratch, so fragments from the
        // previous document are dropped.
        allPageNum = Integer.valueOf(documentModule.getPageCount());
        nowDocId = documentModule.getDocID();
        //说明是白板
        isWhiteBoard = documentModule.isWhiteBoard();
        pageCountViewViewPage.updateTotalPageNum(allPageNum + "");
        pageCountViewViewPage.updateCurrPageNum(pageNum + "");
        fragmentList.clear();
        int height = 0;
        int width = 0;
        for (int i = 0; i < allPageNum; i++) {
            // Page sizes are looked up by document id plus the page id of page i + 1. If the map
            // or its entry is missing, the page falls back to 900 high and 1600 wide.
            if (documentModule.getPageSizeMap() != null) {
                if (documentModule.getPageSizeMap().get(documentModule.getDocID() + LoadImageUtils.getPageId((i + 1))) != null) {
                    height = (int) ((DocumentModule.PageSize) documentModule.getPageSizeMap().get(documentModule.getDocID() + LoadImageUtils.getPageId((i + 1)))).getImageTheight();
                    width = (int) ((DocumentModule.PageSize) documentModule.getPageSizeMap().get(documentModule.getDocID() + LoadImageUtils.getPageId((i + 1)))).getImageTwidth();
                } else {
                    height = 900;
                    width = 1600;
                }
            } else {
                height = 900;
                width = 1600;
            }
            PagerFragment pagerFragment = PagerFragment.newInstance(whiteBoardView.getKey(), LoadImageUtils.getPageNum(documentModule.getBKFile(), i + 1), documentModule.getDocID(), LoadImageUtils.getPageId((i + 1)), documentModule.isWhiteBoard(), height, width);
            // The pager id is set again on every pass of the loop, so after the loop it holds the
            // hash code of the last fragment built.
            viewPager.setId(pagerFragment.hashCode());
            // The wrappers read this view's listener fields only when an event arrives. Listeners
            // set after the pages are built still receive events, and events are dropped while a
            // field is null.
            pagerFragment.setOnViewClickListener(new OnViewClickListener() {
                @Override
                public void onClick() {
                    if (onViewClickListener != null) {
                        onViewClickListener.onClick();
                    }
                }
            });
            pagerFragment.setWhiteBoardLoadListener(new WhiteBoardLoadListener() {
                @Override
                public void onImageSizeChange(float imageScaleH, float imageScaleW, int imageTwidth, int imageTheight) {
                    if (whiteBoardLoadListener != null) {
                        whiteBoardLoadListener.onImageSizeChange(imageScaleH, imageScaleW, imageTwidth, imageTheight);
                    }
                }
            });
            pagerFragment.setDrawPointListener(new DrawPointListener() {
                @Override
                public void drawPointStart(BaseLineInfo pointInfo) {
                    if (drawPointListener != null) {
                        drawPointListener.drawPointStart(pointInfo);
                    }
                }

                @Override
                public void drawPoint(PostPointInfo pointL) {
                    if (drawPointListener != null) {
                        drawPointListener.drawPoint(pointL);
                    }
                }

                @Override
                public void drawPointEnd(PostPointInfo pointInfo) {
                    if (drawPointListener != null) {
                        drawPointListener.drawPointEnd(pointInfo);
                    }
                }

                @Override
                public void moveAndScaling(PostPointInfo pointL) {
                    if (drawPointListener != null) {
                        drawPointListener.moveAndScaling(pointL);
                    }
                }

                @Override
                public void rotatDegree(int rotatDegree) {
                    if (drawPointListener != null) {
                        drawPointListener.rotatDegree(rotatDegree);
                    }
                }

                @Override
                public void drawText(TextInfo textInfo) {
                    if (drawPointListener != null) {
                        drawPointListener.drawText(textInfo);
                    }
                }
            });
            fragmentList.add(pagerFragment);
        }
        // The adapter is created and attached only once. Later rebuilds hand the new fragment list
        // to the same adapter through setFragments.
        if (fragmentVPAdapter == null) {
            fragmentVPAdapter = new FragmentVPAdapter(fragmentManager, fragmentList);
            viewPager.setAdapter(fragmentVPAdapter);
            fragmentVPAdapter.notifyDataSetChanged();
        } else {
            fragmentVPAdapter.setFragments(fragmentList);
        }

        // The target item is pageNum - 1. The pager moves only when that item is below allPageNum,
        // so a page beyond the count leaves the pager where it is.
        if (allPageNum > (pageNum - 1)) {
            viewPager.setCurrentItem(pageNum - 1, true);
        }
        fragmentVPAdapter.notifyDataSetChanged();
    }


    /**
     * 设置当前视图状态
     */
    public void setCanScroll(boolean isCanScroll) {
        // Turns paging by swipe on or off on the custom pager.
        viewPager.setPagingEnabled(isCanScroll);

    }


    /**
     * 刷新讲义视图
     */
    public void refreshCurrentDrawView() {
        if (getCurrentDrawView() != null) {
            getCurrentDrawView().refresh();
        }
    }


    private DoodleView getCurrentDrawView() {
        // Both helpers index fragmentList with the pager's current item, so they assume the list
        // has been built by setUpViewPager.
        return getCurrentFragment().getDrawView();
    }

    private PagerFragment getCurrentFragment() {
        return fragmentList.get(viewPager.getCurrentItem());
    }


    /**
     * 释放资源
     */
    public void release() {
        // Setting the flag first stops later showPage, updateWhiteBoardBack and addWhitePage calls
        // from rebuilding the pages. Glide's memory cache is then cleared for this context.
        isRelease = true;
        if (context != null) {
            Glide.get(context).clearMemory();
        }
        if (fragmentVPAdapter != null) {
            fragmentVPAdapter = null;
        }
    }

    public void setWhiteBoardLoadListener(WhiteBoardLoadListener whiteBoardLoadListener) {
        this.whiteBoardLoadListener = whiteBoardLoadListener;
    }

    public void setDrawPointListener(DrawPointListener drawPointListener) {
        this.drawPointListener = drawPointListener;
    }

    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
        if (viewPager != null) {
            // The listener goes both to the pager and to the field that the page fragments' click
            // wrappers forward to.
            viewPager.setOnViewClickListener(onViewClickListener);
        }
    }

    public void showLaserPen(PointInfo pointInfo) {
        if (getCurrentFragment() == null) {
            return;
        }
        if (getCurrentDrawView() == null) {
            return;
        }
        // A point with both coordinates below 0.01 removes the laser pen from the current page's
        // drawing view. Any other point adds it there.
        if (pointInfo.x < 0.01 && pointInfo.y < 0.01) {
            getCurrentDrawView().removeLaserPen();
        } else {
            getCurrentDrawView().addLaserPen(pointInfo);
        }
    }

    /**
     * Reloads the image of the current page and, where they exist, the pages on either side. Item
     * 0 has no previous page, and the last item, fragmentList.size() - 1, has no next page.
     */
    public void reLoadImage() {


        //加载当前页
        PagerFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.reloadImage();
        }

        //加载当前页上一页
        if (viewPager.getCurrentItem() > 0) {
            PagerFragment currentFragment1 = fragmentList.get(viewPager.getCurrentItem() - 1);
            if (currentFragment1 != null) {
                currentFragment1.reloadImage();
            }
        }

        //加载当前页下一页
        if (viewPager.getCurrentItem() < (fragmentList.size() - 1)) {
            PagerFragment currentFragment2 = fragmentList.get(viewPager.getCurrentItem() + 1);
            if (currentFragment2 != null) {
                currentFragment2.reloadImage();
            }
        }

    }

    /**
     * 设置当前选择页的回调
     */
    public void setOnPagerSelectListener(OnPagerSelectListener onPagerSelectListener) {
        this.onPagerSelectListener = onPagerSelectListener;
    }

    public void setOnPagerNumListener(OnPagerNumListener onPagerNumListener) {
        this.onPagerNumListener = onPagerNumListener;
    }

    /**
     * Enables or disables the page counter view as a whole.
     */
    public void isEnablePage(boolean b) {
        pageCountViewViewPage.setEnabled(b);
    }

    /**
     * Returns the zero-based pager item, one less than the page number shown in the counter.
     */
    public int getPageNum() {
        return viewPager.getCurrentItem();
    }
}
