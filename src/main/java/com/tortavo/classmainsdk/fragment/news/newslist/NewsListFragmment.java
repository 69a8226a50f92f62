/*
 * Shows a pull-to-refresh list of system news for the id and token passed through create. Refresh
 * and load-more both go through reqData, which calls GroupNewReqUtils.reqLasterNewsList with the
 * shared lastTs value. A refresh sets lastTs to 0 first, and the request callback stores the
 * timestamp it reports for the next load-more. NewsListConverter turns each response into rows: a
 * refresh replaces the adapter, and a load-more appends to it. The list, a blank image and an
 * error view are switched so that one of them is shown at a time.
 */
package com.tortavo.classmainsdk.fragment.news.newslist;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tortavo.classcommonlib.recycler.BaseDecoration;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.ui.ErrorView;
import com.tortavo.classcommonlib.utils.dimen.DimenUtil;
import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.frament.BaseFragment;
import com.tortavo.classmainsdk.fragment.news.newsclass.GroupNewReqUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragmment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    private String id_2;
    private String token;
    private String name;

    private NewsListAdapter adapter;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mRecyclerView;
    private ErrorView errorView;
    private AppCompatImageView blankImage;
    private AppCompatImageView goBackImageView;
    private TextView titleTextView;
    /**
     * Handler on the main looper, used to post the delayed refresh after the error view's retry is
     * tapped.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Timestamp sent with each request: 0 for a refresh, and otherwise the value the callback last
     * reported.
     */
    private long lastTs =0;


    /**
     * The values go into a Bundle so that initView can read them back. initView calls getArguments
     * without a null check, so instances need to come from this method.
     */
    public static NewsListFragmment create(String id_2, String token, String name) {
        Bundle args = new Bundle();
        args.putString("id", id_2);
        args.putString("token", token);
        args.putString("name", name);
        NewsListFragmment fragmment = new NewsListFragmment();
        fragmment.setArguments(args);
        return fragmment;

    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_newslist;
    }



    @Override
    protected void initView() {
        Bundle args = getArguments();
        this.id_2 = args.getString("id");
        this.token = args.getString("token");
        this.name = args.getString("name");
        mSmartRefreshLayout = (SmartRefreshLayout) mRootView.findViewById(R.id.newslist_smartRefreshLayout);
        mSmartRefreshLayout.setOnRefreshListener(this);
        mSmartRefreshLayout.setOnLoadMoreListener(this);

        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.news_recyclerView);
        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(manager);


        // Gives each row 10 dp of spacing, converted to pixels for the device.
        mRecyclerView.addItemDecoration(
                new BaseDecoration(0x00FFFFFF, DimenUtil.dip2px(getContext(), 10))
        );
        goBackImageView = (AppCompatImageView) mRootView.findViewById(R.id.news_goback_btn);
        blankImage = (AppCompatImageView) mRootView.findViewById(R.id.blank_iv);
        blankImage.setVisibility(View.GONE);
        titleTextView = (TextView) mRootView.findViewById(R.id.title_tv);
        titleTextView.setText(name);
        errorView = (ErrorView) mRootView.findViewById(R.id.error_view);
        initEvent();
    }

    @Override
    protected void initData() {
        // autoRefresh fires onRefresh, so the first load takes the same path as a pull-down.
        mSmartRefreshLayout.autoRefresh();
    }

    private void reqData(final boolean isLoadMore) {
        GroupNewReqUtils.reqLasterNewsList(id_2, token,lastTs, new GroupNewReqUtils.OnGroupNewsListReqUtilsListener() {
            @Override
            public void onSuccess(String jsonStr) {
                // The list is shown before the data is bound, and initDataView may then switch to
                // the blank image.
                showDateList();
                if (isLoadMore) {
                    loadMoreDataView(jsonStr);
                    mSmartRefreshLayout.finishLoadMore();
                } else {
                    initDataView(jsonStr);
                    mSmartRefreshLayout.finishRefresh();
                }
            }

            @Override
            public void onError(String msg) {
                if (isLoadMore) {
                    mSmartRefreshLayout.finishLoadMore(false);
                } else {
                    mSmartRefreshLayout.finishRefresh(false);
                }
                showError();
            }

            @Override

            public void lastTs(Long ts) {
                // Kept for the next reqData call: a load-more sends it, and a refresh first
                // overwrites it with 0.
                lastTs = ts;
            }

            @Override
            public void enableLoad(boolean enable) {

            }
        });
    }


    private void initDataView(String data) {
        // Each refresh builds a new adapter over a fresh converter's list instead of replacing the
        // data in the old one.
        List<MultipleItemEntity> entities = new NewsListConverter().setJsonData(data).convert();
        adapter = new NewsListAdapter(entities);
        mRecyclerView.setAdapter(adapter);
        // The list is empty only when the response had no "data" array; otherwise it holds at
        // least the header row.
        if (entities.size() == 0){
            showBlankImage();
        }else {
            showDateList();
        }

    }

    private void loadMoreDataView(String data) {
        ArrayList<MultipleItemEntity> entities = new NewsListConverter().setJsonData(data).convert();
        // Every page starts with the header row, which the list holds once, at its top.
        if (!entities.isEmpty()) {
            entities.remove(0);
        }
        // Appends after the rows already shown, using the adapter that an earlier refresh created.
        adapter.addData(entities);
    }

    private void initEvent() {
        errorView.setOnErrorViewListener(new ErrorView.OnErrorViewListener() {
            @Override
            public void onRefreshClickEvent() {
                // Retry hides the error view and shows the list again. It then posts autoRefresh
                // on the main looper 200 ms later, which reruns onRefresh and so resets lastTs.
                showDateList();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSmartRefreshLayout.autoRefresh();
                    }
                }, 200);
            }
        });
        goBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();

            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        reqData(true);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting lastTs before the request makes every refresh ask from 0 instead of from the
        // last page.
        lastTs = 0;
        reqData(false);
    }

    private void showError() {
        // Clearing the adapter stops stale rows from showing when a retry makes the list visible
        // again.
        if (adapter != null)
            adapter.replaceData(new ArrayList<MultipleItemEntity>());
        errorView.setVisibility(View.VISIBLE);
        blankImage.setVisibility(View.GONE);
        mSmartRefreshLayout.setVisibility(View.INVISIBLE);
    }

    private void showBlankImage() {
        errorView.setVisibility(View.GONE);
        blankImage.setVisibility(View.VISIBLE);
        mSmartRefreshLayout.setVisibility(View.INVISIBLE);
    }

    private void showDateList() {
        errorView.setVisibility(View.GONE);
        blankImage.setVisibility(View.GONE);
        mSmartRefreshLayout.setVisibility(View.VISIBLE);
    }

}
