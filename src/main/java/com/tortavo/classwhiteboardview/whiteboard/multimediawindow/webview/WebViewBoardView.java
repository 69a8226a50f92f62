/*
 * Shows a web document: the constructor loads the player page into a JavaScript-enabled web view,
 * registers a bridge named "board", and lays one drawing surface and a page counter over it. Page
 * turns start in Java (showPage, or the counter's buttons through turnBy) as gotoPage calls into
 * the player, but the view moves to a page only when the player answers through the bridge's
 * turnPage. That answer re-initialises the drawing surface for the page in onTurnPage and notifies
 * the listeners. Bridge calls arrive off the main thread and are posted to a main-thread handler,
 * which also runs the timer that clears isGoPage.
 */
package com.tortavo.classwhiteboardview.whiteboard.multimediawindow.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortavo.classwhiteboardview.R;
import com.tortavo.classwhiteboardview.doodle.core.DrawPointListener;
import com.tortavo.classwhiteboardview.doodle.module.PointInfo;
import com.tortavo.classwhiteboardview.doodle.view.DrawView;
import com.tortavo.classwhiteboardview.whiteboard.BaseBoardView;
import com.tortavo.classwhiteboardview.whiteboard.core.OnPagerNumListener;
import com.tortavo.classwhiteboardview.whiteboard.core.OnPagerSelectListener;
import com.tortavo.classwhiteboardview.whiteboard.core.OnViewClickListener;
import com.tortavo.classwhiteboardview.whiteboard.core.WebViewJsListener;
import com.tortavo.classwhiteboardview.whiteboard.data.PublicData;
import com.tortavo.classwhiteboardview.whiteboard.module.DocumentModule;
import com.tortavo.classwhiteboardview.whiteboard.utils.LoadImageUtils;
import com.tortavo.classwhiteboardview.whiteboard.utils.PageCountView;

/**
 * The window of a web (H5) document: its player page (BKFile) in a web view, with a drawing
 * surface for the current page over it. The player is driven by the JavaScript functions
 * gotoPage(index), gotoStep(step) and clickDom(x, y), and reports through the "board" bridge.
 */
public class WebViewBoardView extends BaseBoardView {

    /**
     * Told of the player page's loading; both calls come from the WebViewClient set in the
     * constructor, once for each start and finish the web view reports.
     */
    public interface OnWebViewLoadStateListener {
        /**
         * The player page has started loading.
         */
        void callback(WebViewBoardView webView);

        /**
         * Called when the web view reports the player page finished; loading is already false by
         * then.
         */
        void onFilished(WebViewBoardView webView);
    }

    /**
     * Page and step to apply when that page is reached; a page to go to once the current turn ends.
     */
    public String initPage = "";
    public String initGoPage = "";
    public int initStep;
    /**
     * Set while the player turns to a page, until it reports the page (or 3 s pass).
     */
    public boolean isGoPage = true;

    /**
     * How long, in milliseconds, isGoPage stays set after a page request before showPageTime
     * clears it.
     */
    private static final int SHOW_PAGE_TIME = 3000;
    private final DocumentModule documentModule;
    private final WebView webView;
    private final DrawView drawView;
    private final PageCountView pageCountView;
    /**
     * Bound to the main looper so bridge callbacks and the isGoPage timer run on the UI thread,
     * where the web view and other views must be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True until the first onPageFinished; nothing in this class sets it back.
     */
    private boolean loading = true;
    /**
     * Zero-based index of the page the player last reported, starting at 0; only onTurnPage
     * changes it, on the main thread.
     */
    private int pageIndex;
    private WebViewJsListener webViewJsListener;
    private OnPagerNumListener onPagerNumListener;
    private OnPagerSelectListener onPagerSelectListener;
    private DrawPointListener drawPointListener;
    private OnViewClickListener viewClickListener;
    /**
     * Posted by showPage and cancelled by removeShowPageTime; when it runs it only clears
     * isGoPage.
     */
    private final Runnable showPageTime = () -> isGoPage = false;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebViewBoardView(Context context, DocumentModule documentModule, final OnWebViewLoadStateListener listener) {
        super(context);
        this.documentModule = documentModule;
        LayoutInflater.from(context).inflate(R.layout.layout_webboard, this);
        webView = findViewById(R.id.web_view);
        drawView = findViewById(R.id.web_draw);
        pageCountView = findViewById(R.id.web_pagecount);
        // The drawing surface starts on page "0001", matching pageIndex 0, before the player
        // reports any page; key comes from BaseBoardView.
        drawView.initDrawData(getDocid(), LoadImageUtils.getPageId(1), key);
        pageCountView.updateCurrPageNum("1");
        // PageCount is shown as given, but turnBy parses it, so it must be an integer string.
        pageCountView.updateTotalPageNum(documentModule.getPageCount());
        pageCountView.setOnTurnPageClickListener(new PageCountView.OnTurnPageClickListener() {
            @Override
            public void onLeftClick() {
                turnBy(-1);
            }

            @Override
            public void onRightClick() {
                turnBy(1);
            }
        });
        // JavaScript must be on for the gotoPage, gotoStep and clickDom calls, and the bridge
        // object is exposed to the player's scripts as window.board.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), "board");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // listener must not be null; it is called for every page start the web view
                // reports.
                listener.callback(WebViewBoardView.this);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loading = false;
                listener.onFilished(WebViewBoardView.this);
            }
        });
        webView.loadUrl(documentModule.getBKFile());
    }

    private void turnBy(int step) {
        // pageIndex is zero-based and page one-based: on index 2 (page 3), step 1 gives page 4,
        // which is kept only if it lies in 1..PageCount.
        int page = pageIndex + step + 1;
        if (page >= 1 && page <= Integer.parseInt(documentModule.getPageCount())) {
            showPage(getDocid(), LoadImageUtils.getPageId(page));
            // The new number is reported at once, before the player confirms the turn.
            if (onPagerNumListener != null) {
                onPagerNumListener.onPageNum(getDocid(), page);
            }
        }
    }

    private void js(String script) {
        // evaluateJavascript has to be called on the UI thread; its result is dropped.
        webView.evaluateJavascript(script, null);
    }

    public String getDocid() {
        return documentModule.getDocID();
    }

    public boolean isLoading() {
        return loading;
    }

    public void setWebViewJsListener(WebViewJsListener webViewJsListener) {
        this.webViewJsListener = webViewJsListener;
    }

    public void gotoStep(int step) {
        js("gotoStep(" + step + ")");
    }

    public void uiTellJsClickDom(double x, double y) {
        // Doubles are joined as Java prints them, so 0.5 and 0.25 give clickDom(0.5,0.25).
        js("clickDom(" + x + "," + y + ")");
    }

    public void removeShowPageTime() {
        // Cancelling the pending timer leaves isGoPage as it stands.
        handler.removeCallbacks(showPageTime);
    }

    public void isShowPageUpView(boolean isShow) {
        pageCountView.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * Asks the player for the page; turnPage reports it reached.
     */
    @Override
    public void showPage(String docId, String pageId) {
        // Page id "0003" gives index 2.
        int index = Integer.parseInt(pageId) - 1;
        // A request for the page already shown does nothing, timer included; since pageIndex
        // starts at 0, asking for page "0001" before any turn is ignored.
        if (index == pageIndex) {
            return;
        }
        isGoPage = true;
        js("gotoPage(" + index + ")");
        // Restarting the timer means a second request within 3 s pushes the clearing of isGoPage
        // back by a full 3 s.
        removeShowPageTime();
        handler.postDelayed(showPageTime, SHOW_PAGE_TIME);
    }

    /**
     * A web document has no positions between pages.
     */
    @Override
    public void showPage(String docId, float percent) {
    }

    @Override
    public int getPageId() {
        // Zero-based, unlike the "0001"-style page ids the other methods take.
        return pageIndex;
    }

    @Override
    public void setOnPagerNumListener(OnPagerNumListener onPagerNumListener) {
        this.onPagerNumListener = onPagerNumListener;
    }

    @Override
    public void setOnPagerSelectListener(OnPagerSelectListener onPagerSelectListener) {
        this.onPagerSelectListener = onPagerSelectListener;
    }

    @Override
    public void setViewClickListener(OnViewClickListener listener) {
        viewClickListener = listener;
        // Also kept in a field so onTurnPage can hand it again to the drawing surface after
        // re-initialising it; the same holds for the draw point listener.
        drawView.setViewClickListener(listener);
    }

    @Override
    public void setDrawPointListener(DrawPointListener drawPointListener) {
        this.drawPointListener = drawPointListener;
        drawView.setDrawPointListener(drawPointListener);
    }

    /**
     * Outside draw and edit modes the touches go through to the player.
     */
    @Override
    public void setStuState(int drawType) {
        super.setStuState(drawType);
        // PublicData.isCanTouchDrawView is read after super.setStuState has run.
        drawView.setCanClick(PublicData.isCanTouchDrawView);
    }

    @Override
    public void setImageTrueSize(float width, float height) {
        drawView.setImageTrueW(width);
        drawView.setImageTrueH(height);
    }

    @Override
    public void refreshCurrentDrawView(String docId, String pagerId) {
        // Only the current page has a drawing surface here, so both ids are ignored, as in
        // refreshPage.
        drawView.refresh();
    }

    @Override
    public void refreshPage(String docId, String pagerId) {
        drawView.refresh();
    }

    @Override
    public void showLaserPen(PointInfo pointInfo) {
        drawView.showLaserPen(pointInfo);
    }

    @Override
    public void release() {
        super.release();
        // The timer is cancelled so nothing stays queued on the main handler for it.
        removeShowPageTime();
        webView.destroy();
    }

    /**
     * The player reached a page: the drawing surface follows it.
     */
    private void onTurnPage(int index) {
        // State is updated before any listener runs, so getPageId inside onPageSelect or turnPage
        // already gives the new index.
        pageIndex = index;
        String pageId = LoadImageUtils.getPageId(index + 1);
        pageCountView.updateCurrPageNum(String.valueOf(index + 1));
        // The surface is re-initialised for index + 1 (index 2 loads page "0003"), and the
        // listeners are set on it again afterwards.
        drawView.initDrawData(getDocid(), pageId, key);
        drawView.setDrawPointListener(drawPointListener);
        drawView.setViewClickListener(viewClickListener);
        drawView.refresh();
        if (onPagerSelectListener != null) {
            onPagerSelectListener.onPageSelect(getDocid(), pageId);
        }
        if (webViewJsListener != null) {
            webViewJsListener.turnPage(index);
        }
    }

    /**
     * What the player calls, on its own thread; each call is handed to the main thread.
     */
    private class JsBridge {
        @JavascriptInterface
        public void dom_cordinate_of_click(double x, double y) {
            // Bridge methods run on a WebView background thread; the page id is read from
            // pageIndex there, at the moment of the call, and only the callback is posted.
            String pageId = LoadImageUtils.getPageId(pageIndex + 1);
            handler.post(() -> webViewJsListener.dom_cordinate_of_click(getDocid(), pageId, x, y));
        }

        @JavascriptInterface
        public void stepChange(int step) {
            String pageId = LoadImageUtils.getPageId(pageIndex + 1);
            handler.post(() -> webViewJsListener.stepChange(getDocid(), pageId, step));
        }

        @JavascriptInterface
        public void turnPage(int index) {
            // Posting keeps every write to pageIndex on the main thread.
            handler.post(() -> onTurnPage(index));
        }

        @JavascriptInterface
        public void curSlideIndex(int curSlideIndex, int allCount) {
            handler.post(() -> webViewJsListener.curSlideIndex(curSlideIndex, allCount));
        }

        @JavascriptInterface
        public void presentationStateStart() {
            handler.post(() -> webViewJsListener.presentationStateStart());
        }

        @JavascriptInterface
        public void presentationStateSuspect() {
            handler.post(() -> webViewJsListener.presentationStateSuspect());
        }

        @JavascriptInterface
        public void presentationStateStopped() {
            handler.post(() -> webViewJsListener.presentationStateStopped());
        }

        @JavascriptInterface
        public void playbackComplete() {
            handler.post(() -> webViewJsListener.playbackComplete());
        }

        @JavascriptInterface
        public void getPptviewSize(int w, int h) {
            handler.post(() -> webViewJsListener.getPptviewSize(w, h));
        }

        @JavascriptInterface
        public void getPptFrameSize(int w, int h) {
            handler.post(() -> webViewJsListener.getPptFrameSize(w, h));
        }
    }
}
