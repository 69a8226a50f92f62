/*
 * Shows a document as a vertical list of page images in a RecyclerView, with a page counter whose
 * buttons step one page up or down. showPage builds one item per page from a DocumentModule: an
 * image URL, plus a size taken from the module's size map or a 1200x1697 default. It then jumps
 * either to a 1-based page or to a fraction of the total height; a later call for the same
 * document only scrolls. Scroll events update the shown page number and, when an
 * OnPagerNumListener is set, report offset over range as a percent, skipping scrolls counted by
 * setCanScrollDelay. Listeners stored before showPage are handed to each new adapter, and release
 * drops the adapter so the next showPage builds a fresh one.
 */
package com.tortavo.classwhiteboardview.whiteboard.scrollimagemodule;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.tortavo.classwhiteboardview.R;
import com.tortavo.classwhiteboardview.doodle.core.DrawPointListener;
import com.tortavo.classwhiteboardview.doodle.module.PointInfo;
import com.tortavo.classwhiteboardview.whiteboard.WhiteBoardView;
import com.tortavo.classwhiteboardview.whiteboard.core.AddWhitePageListener;
import com.tortavo.classwhiteboardview.whiteboard.core.OnPagerNumListener;
import com.tortavo.classwhiteboardview.whiteboard.core.OnPagerSelectListener;
import com.tortavo.classwhiteboardview.whiteboard.core.OnViewClickListener;
import com.tortavo.classwhiteboardview.whiteboard.core.WhiteBoardLoadListener;
import com.tortavo.classwhiteboardview.whiteboard.module.DocumentModule;
import com.tortavo.classwhiteboardview.whiteboard.utils.LoadImageUtils;
import com.tortavo.classwhiteboardview.whiteboard.utils.PageCountView;
import com.tortavo.classwhiteboardview.whiteboard.utils.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScrollImageView extends RelativeLayout {
    private Context context;
    private MyTouchRecyclerView imageRecycle;
    private RecycleImageAdapter recycleImageAdapter;
    /**
     * Fallback page size, used when the module's size map has no entry for a page; only the ratio
     * matters once heights are scaled to the list width.
     */
    private final int defimageW = 1200;//默认图片的宽
    private final int defimageH  = 1697;//默认图片的高度
    private WhiteBoardView whiteBoardView;
    private DrawPointListener drawPointListener;
    private OnViewClickListener onViewClickListener;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private ViewGroup normalBtn;
    private OnPagerSelectListener onPagerSelectListener;
    private PageCountView pageCountView;
    private WhiteBoardLoadListener whiteBoardLoadListener;
    /**
     * Page count of the document last built by showPage; it bounds the forward page button.
     */
    private int totalPageCount;
    /**
     * Main-looper handler, so posted work runs on the UI thread after the posting call returns.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private OnPagerNumListener onPagerNumListener;
    /**
     * Counter of scrolls started by code: setCanScrollDelay raises it and every percent callback
     * lowers it, and a report is sent only while it is 0 or below.
     */
    private int scrollCount = 0 ;
    /**
     * Document id sent with each percent report; every showPage call sets it, even one for the
     * same document.
     */
    private String docId ;
    /**
     * Set by the page buttons and cleared after each page-count update; nothing else in this class
     * reads it.
     */
    private boolean isSelfScroll = false;//是否是自己滑动的
    /**
     * 自定义滑动view
     * @param context
     * @param whiteBoardView
     */
    public ScrollImageView(Context context, WhiteBoardView whiteBoardView) {
        super(context);
        // Kept only to be passed to each RecycleImageAdapter that showPage creates.
        this.whiteBoardView = whiteBoardView ;
        init(context);
    }
    private void init(Context context){
        this.context = context ;
        LayoutInflater.from(context).inflate(R.layout.layout_scrollimage,this);
        imageRecycle = findViewById(R.id.imageRecycle);
        pageCountView = findViewById(R.id.pageCountView);
        normalBtn = findViewById(R.id.normal_btn);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        imageRecycle.setLayoutManager(layoutManager);
        // Scrolling starts disabled on the list, and callers enable it through setCanScroll. The
        // page buttons move the list through the layout manager instead.
        imageRecycle.setCanScroll(false);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        pageCountView.setOnTurnPageClickListener(new PageCountView.OnTurnPageClickListener() {
            @Override
            public void onLeftClick() {
                //左滑
                LinearLayoutManager manager= (LinearLayoutManager) imageRecycle.getLayoutManager();
                // findFirstVisibleItemPosition gives -1 when no item is laid out; neither branch
                // matches then, so the click does nothing.
                int page = manager.findFirstVisibleItemPosition();
                if(page > 0){
                    // No adapter, or one without a document id, means no document is shown yet, so
                    // there is nothing to page through.
                    if(recycleImageAdapter == null || recycleImageAdapter.getDocId() == null){
                        return ;
                    }
                    isSelfScroll = true ;
                    manager.scrollToPositionWithOffset(page-1,0);
                }else if(page == 0){
                    if(recycleImageAdapter == null || recycleImageAdapter.getDocId() == null){
                        return ;
                    }
                    isSelfScroll = true ;
                    // On the first page, the click snaps the top of page 0 back to the top of the
                    // list instead of moving.
                    manager.scrollToPositionWithOffset(page,0);
                }

            }

            @Override
            public void onRightClick() {
                //右滑
                LinearLayoutManager manager= (LinearLayoutManager) imageRecycle.getLayoutManager();
                int page = manager.findFirstVisibleItemPosition();
                // Steps forward only while a next page exists; for example, with 5 pages the first
                // visible position must be 3 or less.
                if(page < totalPageCount-1){
                    if(recycleImageAdapter == null || recycleImageAdapter.getDocId() == null){
                        return ;
                    }
                    isSelfScroll = true ;
                    manager.scrollToPositionWithOffset(page+1,0);
                }else if(page == totalPageCount){

                }

            }
        });
    }

    /**
     * 显示翻页
     * @param isShow
     */
    public void isShowPageUp(boolean isShow){
        if(pageCountView != null){
            pageCountView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            // The normal button is shown and hidden together with the page counter.
            normalBtn.setVisibility(isShow ? View.VISIBLE:View.GONE);
        }

    }

    /**
     * 是否可以页面滑动
     * @param flag
     */
    public void setCanScroll(boolean flag){imageRecycle.setCanScroll(flag);}
    /**
     * 显示对应的文档
     * @param module
     * @param pagerId
     */
    public void showPage(final DocumentModule module,final String pagerId){
        // Set before the same-document check so percent reports always carry the id of the latest
        // request.
        docId = module.getDocID();
        //文档相同，跳转到指定页
        if(recycleImageAdapter != null && recycleImageAdapter.getDocId() != null && recycleImageAdapter.getDocId().equals(module.getDocID())){
            pageCountView.updateCurrPageNum(Integer.valueOf(pagerId)+"");
            LinearLayoutManager llm = ((LinearLayoutManager)imageRecycle.getLayoutManager());
            llm.scrollToPositionWithOffset(Integer.valueOf(pagerId)-1,0);
            return ;
        }
        List<ImageItemModule> imageItemModules = new ArrayList<>();
        int pageCount = Integer.valueOf(module.getPageCount());
        for (int i = 0; i < pageCount ; i++) {
            ImageItemModule imageItemModule = new ImageItemModule() ;
            // Page images are numbered from 1 when the URL and the size-map key are built.
            imageItemModule.setImageUrl(LoadImageUtils.getPageNum(module.getBKFile(),i+1)).setDocId(module.getDocID());
            String pageId = module.getDocID() + LoadImageUtils.getPageId(i+1);
            // The size map is keyed by the document id followed by LoadImageUtils.getPageId of the
            // 1-based page number.
            if(module.getPageSizeMap() != null && module.getPageSizeMap().get(pageId) != null){
                imageItemModule.setImageTH(module.getPageSizeMap().get(pageId).getImageTheight());
                imageItemModule.setImageTW(module.getPageSizeMap().get(pageId).getImageTwidth());
            }else{
                imageItemModule.setImageTW(defimageW);
                imageItemModule.setImageTH(defimageH);
            }
            imageItemModules.add(imageItemModule);
        }
        // The adapter receives the listeners stored at this moment; click, select and draw
        // listeners set later only reach adapters built afterwards, except the click listener,
        // which setOnViewClickListener also pushes to the current one.
        recycleImageAdapter = new RecycleImageAdapter(context,whiteBoardView,imageRecycle, imageItemModules,onViewClickListener,drawPointListener);
        recycleImageAdapter.setOnPagerSelectListener(onPagerSelectListener);
        pageCountView.updateCurrPageNum("1");
        pageCountView.updateTotalPageNum(""+pageCount);
        totalPageCount = pageCount ;
        // Registered before setAdapter so the first layout scroll already updates the page label.
        initUpdatePageCountListener();
        imageRecycle.setAdapter(recycleImageAdapter);
        imageRecycle.addItemDecoration(new SpacesItemDecoration(0));
        // Posted so the jump runs after showPage returns and the new adapter is in place. The jump
        // is counted first, so its own scroll callback is not reported.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setCanScrollDelay();
                imageRecycle.scrollToPosition(Integer.valueOf(pagerId)-1);
            }
        });
    }

    /**
     * Same as the pagerId version, but the target is a fraction of the whole scroll height,
     * matching the percent that calculatePageCount reports.
     */
    public void showPage(final DocumentModule module,final float percent){
        docId = module.getDocID();
        //文档相同，跳转到指定页
        if(recycleImageAdapter != null && recycleImageAdapter.getDocId() != null && recycleImageAdapter.getDocId().equals(module.getDocID())){
            int range = imageRecycle.computeVerticalScrollRange();
            int offHeight = imageRecycle.computeVerticalScrollOffset();
            int exterHeight = imageRecycle.computeVerticalScrollExtent();
            // Scrolls by the difference between the target and the current offset. For example,
            // percent 0.5, range 10000 and offset 2000 give scrollBy(0, 3000).
            int scrollY = (int)(percent*range - offHeight);
            // A zero difference means no scroll callback would come, so the counter is raised only
            // when a scroll is actually made.
            if(scrollY != 0){
                setCanScrollDelay();
                imageRecycle.scrollBy(0,scrollY);
            }
            return ;
        }
        List<ImageItemModule> imageItemModules = new ArrayList<>();
        int pageCount = Integer.valueOf(module.getPageCount());
        for (int i = 0; i < pageCount ; i++) {
            ImageItemModule imageItemModule = new ImageItemModule() ;
            imageItemModule.setImageUrl(LoadImageUtils.getPageNum(module.getBKFile(),i+1)).setDocId(module.getDocID());
            String pageId = module.getDocID() + LoadImageUtils.getPageId(i+1);
            if(module.getPageSizeMap() != null && module.getPageSizeMap().get(pageId) != null){
                imageItemModule.setImageTH(module.getPageSizeMap().get(pageId).getImageTheight());
                imageItemModule.setImageTW(module.getPageSizeMap().get(pageId).getImageTwidth());
            }else{
                imageItemModule.setImageTW(defimageW);
                imageItemModule.setImageTH(defimageH);
            }
            imageItemModules.add(imageItemModule);
        }
        recycleImageAdapter = new RecycleImageAdapter(context,whiteBoardView,imageRecycle, imageItemModules,onViewClickListener,drawPointListener);
        recycleImageAdapter.setOnPagerSelectListener(onPagerSelectListener);
        pageCountView.updateCurrPageNum("1");
        pageCountView.updateTotalPageNum(""+pageCount);
        totalPageCount = pageCount ;
        initUpdatePageCountListener();
        imageRecycle.setAdapter(recycleImageAdapter);
        // Layout has not happened for the new adapter, so range and offset are not usable yet. The
        // total height is instead computed from the page sizes once the list has a real size.
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = imageRecycle.getWidth(),height = imageRecycle.getHeight();
                //当长宽不为0时，获取总高度
                if(width * height != 0){
                    imageRecycle.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                    float itemHeight = 0 ;
                    int wid = imageRecycle.getWidth();
                    for (int i = 0; i < imageItemModules.size() ; i++) {
                        // Each page is scaled to the list width. A 1200x1697 page at width 600 is
                        // 848.5 tall, so 10 such pages sum to 8485, and percent 0.2 scrolls 1697.
                        itemHeight += ((float)imageItemModules.get(i).getImageTH()*wid/(float)imageItemModules.get(i).getImageTW());
                    }
                    // The percent is applied to the total page height, matching how it is
                    // reported (offset over full range).
                    float scroll = ((int)itemHeight)*percent;
                    setCanScrollDelay();
                    imageRecycle.scrollBy(0,(int)scroll);
                }
            }
        };
        imageRecycle.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

    }
    /**
     * Called for every new adapter and replaces the previous listener. On API 23 and above the
     * page update runs on each scroll change; on older versions it runs only when the scroll state
     * changes.
     */
    private void initUpdatePageCountListener(){
        if(Build.VERSION.SDK_INT >= 23){
            imageRecycle.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    calculatePageCount(true);
                }
            });
        }else {
            imageRecycle.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    Log.i("onScrollStateChanged" ,"newState   = " + newState );
                    calculatePageCount(true);
                }
            });
        }
    }
    //计算页数
    private void calculatePageCount(boolean notifyPercent){
        // With nothing in sight the shown page falls back to 1.
        int cur = getPageNum() + 1;
        pageCountView.updateCurrPageNum(cur+"");
        Log.i("addOnScrollListener" ,"calculatePageCount  ----> pre "+ scrollCount );
        if(onPagerNumListener != null && notifyPercent){
            int range = imageRecycle.computeVerticalScrollRange();
            int offHeight = imageRecycle.computeVerticalScrollOffset();
            int exterHeight = imageRecycle.computeVerticalScrollExtent();
            // An empty range, as before layout, would divide by zero. The method returns here,
            // leaving the counter and isSelfScroll unchanged.
            if(range == 0 ){
                return ;
            }
            // Percent is the top offset over the full range, so it is below 1 at the bottom; for
            // example, offset 3000 over range 12000 reports 0.25.
            float percent = (offHeight*1.0f)/(range*1.0f);
            Log.i("addOnScrollListener" ,"calculatePageCount  ----> " + percent + " count=" + scrollCount );
            //由代码触发的滚动不回调
            if(scrollCount <= 0 ){
                // Reset before the decrement below. After a report the counter rests at -1, and
                // only a value above 0 suppresses the next report.
                scrollCount = 0 ;
                onPagerNumListener.onScrollPercent(docId,percent);
            }
            scrollCount--;
        }
        this.isSelfScroll = false ;
    }

    /**
     * Appends one page to the shown list, using the background module stored under key "0000". The
     * new image is numbered after the current item count, so with 4 items it loads page 5. The
     * listener is then told the new size.
     */
    public void addWhitePage(Map<String,DocumentModule> rootModule,AddWhitePageListener addWhitePageListener){
        // No pages are shown before showPage or after release, so there is nothing to add to.
        if(recycleImageAdapter == null){
            return ;
        }
        // The map must hold a "0000" entry, since its file and id are read without a null check.
        DocumentModule bkModule = rootModule.get("0000");
        ImageItemModule imageItemModule = new ImageItemModule() ;
        imageItemModule.setImageUrl(LoadImageUtils.getPageNum(bkModule.getBKFile(),recycleImageAdapter.getItemCount()+1)).setDocId(bkModule.getDocID());
        recycleImageAdapter.getItemModuleList().add(imageItemModule);
        if(recycleImageAdapter != null){
            recycleImageAdapter.notifyDataSetChanged();
        }
        if(addWhitePageListener != null){
            addWhitePageListener.whiteTotalPage(recycleImageAdapter.getItemModuleList().size());
        }
    }

    /**
     * The first page in sight, 0-based; 0 while none is.
     */
    public int getPageNum(){
        return Math.max(0, ((LinearLayoutManager)imageRecycle.getLayoutManager()).findFirstVisibleItemPosition());
    }

    /**
     * Stored for adapters built later, pushed to the current adapter, and also set on the list
     * itself, so clicks on the list outside a page item can reach it as well.
     */
    public void setOnViewClickListener(OnViewClickListener mOnViewClickListener){
        this.onViewClickListener = mOnViewClickListener ;
        if(recycleImageAdapter != null){
            recycleImageAdapter.setOnViewClickListener(mOnViewClickListener);
        }
        imageRecycle.setOnViewClickListener(mOnViewClickListener);
    }

    public void setWhiteBoardLoadListener(WhiteBoardLoadListener whiteBoardLoadListener){
        this.whiteBoardLoadListener = whiteBoardLoadListener ;
    }

    public void notifyDataSetChanged(){
        if(recycleImageAdapter != null ){
            recycleImageAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 清理whiteboard的相关
     */
    public void release(){
        // Clears Glide's memory cache for this context before the pages are dropped.
        if(context != null){
            Glide.get(context).clearMemory();
        }
        if(recycleImageAdapter != null){
            recycleImageAdapter = null ;
        }
        // With the adapter gone, the next showPage call cannot match the same-document check and
        // rebuilds the page list.
        imageRecycle.setAdapter(null);
    }

    /**
     * 设置画点监听
     * @param drawPointListener
     */
    public void setDrawPointListener(DrawPointListener drawPointListener) {
        this.drawPointListener = drawPointListener ;
    }

    public void refreshView(){
        if(recycleImageAdapter != null ){
            recycleImageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 仅画板的刷新
     * @param pageId
     * @param docId
     */
    public void refreshDrawView(String pageId , String docId){
        if(recycleImageAdapter != null){
            recycleImageAdapter.refreshDrawView(pageId,docId);
        }
    }

    /**
     * 页数刷新
     * @param pageId
     * @param docId
     */
    public void refreshPage(String pageId , String docId){
        recycleImageAdapter.refreshPage(pageId,docId);
    }

    public void setOnPagerSelectListener(OnPagerSelectListener onPagerSelectListener){
        this.onPagerSelectListener = onPagerSelectListener;
    }

    /**
     * 设置滑动监听，统计当前是那一页
     * @param onPagerNumListener
     */
    public void setOnPagerNumListener(OnPagerNumListener onPagerNumListener) {
        this.onPagerNumListener = onPagerNumListener;
    }

    /**
     * 显示老师激光笔
     * @param pointInfo
     */
    public void showLaserPen(PointInfo pointInfo) {
        if(recycleImageAdapter != null){
            recycleImageAdapter.showLaserPen(pointInfo);
        }
    }
    //记录由代码触发的滚动次数，对应的滚动回调不再通知
    public void setCanScrollDelay(){
        this.scrollCount ++ ;
    }
    private int curState  = 0 ;
    private MyScrollRunable myScrollRunable = new MyScrollRunable();
    /**
     * Turns scrolling off on the page list when run.
     */
    class MyScrollRunable implements Runnable
    {
        @Override
        public void run()
        {
            imageRecycle.setCanScroll(false);
        }
    }



}
