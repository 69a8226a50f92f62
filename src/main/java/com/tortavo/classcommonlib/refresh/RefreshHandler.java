/*
 * Registers itself as both listeners of the layout in its constructor, so the listener, the URL
 * and the page info need to be set before the user pulls. Every load goes through request, which
 * GETs url plus the listener's page query. On error or failure, request ends the matching
 * animation as failed before reporting. pageIndex advances only after a load-more succeeds, and
 * curCount changes only through setCurCount, which alone tells onLoadMore how many rows are shown.
 */
package com.tortavo.classcommonlib.refresh;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;

/**
 * Drives a SmartRefreshLayout over one paged list: a pull down (or firstPage) GETs page 1 of
 * url + getParams(page) and hands the reply to onRefreshData; a pull up GETs the next page for
 * onLoadMoreData while fewer than the total rows are shown and the last page was full.
 */
public class RefreshHandler implements OnRefreshListener, OnLoadMoreListener {

    public interface OnRefreshHandlerListener {
        void onRefreshData(String json);

        void onLoadMoreData(String json);

        void onError(int code, String msg);

        /** The query for one page, such as "?time_out=0&user_type=1". */
        String getParams(int page);
    }

    /** Called on a pull down instead of loading the first page at once. */
    public interface OnPreRefreshListener {
        void onReFreshData(String url);
    }

    private final SmartRefreshLayout refreshLayout;
    private OnRefreshHandlerListener onRefreshHandlerListener;
    private OnPreRefreshListener onPreRefreshListener;
    private String url;
    /**
     * Holds the last page loaded successfully. It starts at 1 and firstPage resets it.
     */
    private int pageIndex = 1;
    private int pageSize;
    private int total;
    /**
     * Holds the number of rows the caller reports as shown. Only setCurCount writes it, and only
     * onLoadMore reads it.
     */
    private int curCount;

    private RefreshHandler(SmartRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    public static RefreshHandler create(SmartRefreshLayout refreshLayout) {
        return new RefreshHandler(refreshLayout);
    }

    public void setOnRefreshHandlerListener(OnRefreshHandlerListener listener) {
        this.onRefreshHandlerListener = listener;
    }

    public void setOnPreRefreshListener(OnPreRefreshListener listener) {
        this.onPreRefreshListener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPageInfo(int pageSize, int total) {
        this.pageSize = pageSize;
        this.total = total;
    }

    public void setCurCount(int curCount) {
        this.curCount = curCount;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout layout) {
        if (onPreRefreshListener != null) {
            // When a pre-refresh listener is set, it receives the URL and does the loading itself;
            // firstPage is not called.
            onPreRefreshListener.onReFreshData(url);
        } else {
            firstPage(url);
        }
    }

    public void firstPage(String url) {
        this.url = url;
        // pageIndex is reset before the request, so a later load-more asks for page 2 even if this
        // refresh fails.
        pageIndex = 1;
        request(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                // The refresh animation ends before the data is handed on, so an exception inside
                // onRefreshData still leaves the layout idle.
                refreshLayout.finishRefresh();
                onRefreshHandlerListener.onRefreshData(response);
            }
        }, 1);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout layout) {
        // No request is made when the last page came back short or everything is loaded. For
        // example, with pageSize 20 and total 45, curCount 40 loads the next page, while 45 or a
        // short 15 only stops the animation. If setPageInfo was never called, both values are 0
        // and loading more stops for any curCount of 0 or more.
        if (curCount < pageSize || curCount >= total) {
            refreshLayout.finishLoadMore();
            return;
        }
        request(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                // pageIndex moves only after success, so a failed page is requested again on the
                // next pull up.
                pageIndex++;
                refreshLayout.finishLoadMore();
                onRefreshHandlerListener.onLoadMoreData(response);
            }
        }, pageIndex + 1);
    }

    /** Ends a failed first-page load as a failed refresh, a later page as a failed load-more. */
    private void finishFailed(int page) {
        // Page 1 always counts as a refresh. load-more never requests page 1, because it asks for
        // pageIndex + 1 and pageIndex is at least 1.
        if (page == 1) {
            refreshLayout.finishRefresh(false);
        } else {
            refreshLayout.finishLoadMore(false);
        }
    }

    private void request(ISuccess success, final int page) {
        // url is read when the request is built; string concatenation turns a null url into the
        // text "null". onRefreshHandlerListener must be set, or this line throws.
        RestClient.builder()
                .url(url + onRefreshHandlerListener.getParams(page))
                .success(success)
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        finishFailed(page);
                        onRefreshHandlerListener.onError(code, msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        finishFailed(page);
                        // A failure with no reply is reported through onError with code -1 and a
                        // fixed message text.
                        onRefreshHandlerListener.onError(-1, "网络异常");
                    }
                })
                .build()
                .get();
    }
}
