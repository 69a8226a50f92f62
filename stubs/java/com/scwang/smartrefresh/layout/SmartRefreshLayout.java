/*
 * Pull gestures are read by intercepting touches on this vertical LinearLayout, and the header and
 * footer are only switched between gone and visible as the state changes; the library's layout
 * moves the header, content and footer with the finger and animates them open and shut, which none
 * of this does.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served): holds one content
 * view; pulling down where the content is at its top refreshes (header shown, OnRefreshListener
 * called), pulling up where it is at its end loads more (footer, OnLoadMoreListener), until the
 * owner calls finishRefresh / finishLoadMore.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    /**
     * These are plain ints for the header and footer state, where the library passes RefreshState
     * enum values to its headers and footers together with the previous state.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_PULL = 1;
    public static final int STATE_RELEASE = 2;
    public static final int STATE_WORKING = 3;
    public static final int STATE_SUCCESS = 4;
    public static final int STATE_FAILED = 5;

    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private RefreshHeader header;
    private RefreshFooter footer;
    private View content;
    private int[] primaryColors;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private final int touchSlop;
    private final int releaseDistance;
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pulling;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = (int) (70 * getResources().getDisplayMetrics().density);
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setContent(getChildAt(0));
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (content == null && child != getHeaderView() && child != getFooterView()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (content == null) {
                        setContent(getChildAt(0));
                    }
                }
            });
        }
    }

    private View getHeaderView() {
        return header == null ? null : header.getView();
    }

    private View getFooterView() {
        return footer == null ? null : footer.getView();
    }

    private void setContent(View view) {
        if (view == null || content != null) {
            return;
        }
        content = view;
        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        header = headerCreator != null ? headerCreator.createRefreshHeader(getContext(), this) : new ClassicsHeader(getContext());
        footer = footerCreator != null ? footerCreator.createRefreshFooter(getContext(), this) : new ClassicsFooter(getContext());
        addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (primaryColors != null) {
            header.setPrimaryColors(primaryColors);
            footer.setPrimaryColors(primaryColors);
        }
        show(header, STATE_NONE);
        show(footer, STATE_NONE);
    }

    private void show(RefreshInternal part, int state) {
        if (part != null) {
            part.onStateChanged(state);
            part.getView().setVisibility(state == STATE_NONE ? GONE : VISIBLE);
        }
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... colorIds) {
        primaryColors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            primaryColors[i] = ContextCompat.getColor(getContext(), colorIds[i]);
        }
        if (header != null) {
            header.setPrimaryColors(primaryColors);
            footer.setPrimaryColors(primaryColors);
        }
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        this.enableLoadMore = enabled;
        return this;
    }

    /** Starts a refresh as if the user had pulled down: the listener is called on the next frame. */
    @Override
    public boolean autoRefresh() {
        if (refreshing || loading) {
            return false;
        }
        refreshing = true;
        show(header, STATE_WORKING);
        post(new Runnable() {
            @Override
            public void run() {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(SmartRefreshLayout.this);
                }
            }
        });
        return true;
    }

    private void startLoadMore() {
        loading = true;
        show(footer, STATE_WORKING);
        onLoadMoreListener.onLoadMore(this);
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0, true);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success);
    }

    private RefreshLayout finishRefresh(int delayed, final boolean success) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                // The result state is replaced by STATE_NONE within the same step, so the header's
                // success or failure text is never seen; the library keeps the finished header
                // shown for a short time before closing it.
                show(header, success ? STATE_SUCCESS : STATE_FAILED);
                show(header, STATE_NONE);
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(final boolean success) {
        post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                show(footer, success ? STATE_SUCCESS : STATE_FAILED);
                show(footer, STATE_NONE);
            }
        });
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (content == null || refreshing || loading) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pulling = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - downY;
            if (dy > touchSlop && onRefreshListener != null && !content.canScrollVertically(-1)) {
                pulling = 1;
            } else if (dy < -touchSlop && enableLoadMore && onLoadMoreListener != null && !content.canScrollVertically(1)) {
                pulling = -1;
            }
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pulling == 0) {
            return super.onTouchEvent(event);
        }
        boolean released = (event.getY() - downY) * pulling > releaseDistance;
        RefreshInternal part = pulling > 0 ? header : footer;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                show(part, released ? STATE_RELEASE : STATE_PULL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                show(part, STATE_NONE);
                if (released && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (pulling > 0) {
                        autoRefresh();
                    } else {
                        startLoadMore();
                    }
                }
                pulling = 0;
                break;
        }
        return true;
    }
}
