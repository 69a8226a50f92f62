/*
 * Shows the news tab's group list inside a pull-to-refresh layout. The initial auto-refresh, a
 * pull to refresh, a NewsEvent on the bus and the error view's retry all lead to reqData, which
 * fetches the groups. On success it builds a fresh converter and adapter from the reply. Tapping a
 * group swaps this fragment for that group's message list in the shared container, tapping a room
 * enters it, and the room's share icon opens the share screen. The show methods switch between
 * three views: the list, a blank image and an error view.
 */
package com.tortavo.classmainsdk.fragment.news.newsclass;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.refresh.RefreshHandler;
import com.tortavo.classcommonlib.ui.ErrorView;
import com.tortavo.classmainsdk.R;
import com.tortavo.classmainsdk.activity.temproom.ShareTempRoomActivity;
import com.tortavo.classcommonlib.frament.BaseFragment;
import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.event.NewsEvent;
import com.tortavo.classmainsdk.fragment.news.newslist.NewsListFragmment;
import com.tortavo.classmainsdk.utils.LiveUtils;
import com.tortavo.classmainsdk.utils.SystemUtils;
import com.tortavo.xyandroidplayskd.api.ResponseParse;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 消息首页列表
 */
public class NewsClassFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {

    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mRecyclerView;
    private RefreshHandler refreshHandler;
    /**
     * Bound to the main looper so the delayed retry refresh runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Recreated on every successful load, so listeners set on an older instance do not carry over.
     */
    private NewsClassAdapter adapter;
    private ErrorView errorView;
    private AppCompatImageView blankImage;


    public static NewsClassFragment create() {
        return new NewsClassFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_newsclass;
    }

    @Override
    protected void initView() {
        mSmartRefreshLayout = (SmartRefreshLayout) mRootView.findViewById(R.id.newsclass_smartRefreshLayout);
        // Load-more stays off: onLoadMore does nothing and all groups arrive in a single reply.
        mSmartRefreshLayout.setEnableLoadMore(false);
        mSmartRefreshLayout.setOnRefreshListener(this);
        mSmartRefreshLayout.setOnLoadMoreListener(this);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.newsclass_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        blankImage = (AppCompatImageView) mRootView.findViewById(R.id.blank_iv);
        blankImage.setVisibility(View.GONE);
        errorView = (ErrorView) mRootView.findViewById(R.id.error_view);
        // Registered here and released in onDestroy, so posted NewsEvents reach this fragment for
        // as long as it lives.
        EventBus.getDefault().register(this);
        initEvent();
    }

    private void initEvent() {
        errorView.setOnErrorViewListener(new ErrorView.OnErrorViewListener() {
            @Override
            public void onRefreshClickEvent() {
                // The list layout is made visible first and the refresh starts 200 ms later, so
                // the pull-down indicator runs on the layout that showError had hidden.
                showDateList();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSmartRefreshLayout.autoRefresh();
                    }
                }, 200);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData() {
        // The auto-refresh fires onRefresh, which makes the first request.
        mSmartRefreshLayout.autoRefresh();
    }


    /**
     * Any NewsEvent reloads the whole list, with delivery on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newsEventBus(NewsEvent event) {
        reqData();
    }

    private void reqData() {
        RestClient.builder()
                .url(Api.GROUP)
                .params("type", SystemUtils.getUserType())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Every branch ends the refresh with a 100 ms delay. Only a network
                        // failure switches to the error view; a rejected reply or a server error
                        // only shows a toast and leaves the current view as it is.
                        if (ResponseParse.checkOK(response)) {
                            reqDataToView(response);
                            mSmartRefreshLayout.finishRefresh(100);
                        } else {
                            String msg = ResponseParse.getMsg(response);
                            showToast(msg);
                            mSmartRefreshLayout.finishRefresh(100);

                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        showToast("获取消息失败:" + msg);
                        mSmartRefreshLayout.finishRefresh(100);

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        showToast("获取消息失败:网络异常");
                        mSmartRefreshLayout.finishRefresh(100);
                        showError();
                    }
                })
                .build()
                .get();
    }

    private void reqDataToView(String jsonData) {
        // Each reply builds a new adapter from the converted rows instead of updating the old one,
        // so the click and share listeners are set again below.
        List<MultipleItemEntity> data = new NewsClassConverter().setJsonData(jsonData).convert();
        adapter = new NewsClassAdapter(data);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MultipleItemEntity item = (MultipleItemEntity) adapter.getData().get(position);
                // Type 10003 opens the group's message list. The back stack lets Back return here,
                // and the four animations cover enter and exit and their reverse on pop.
                if (item.getItemType() == 10003) {
                    String groupId = (String) item.getField("id");
                    String password = (String) item.getField("p");
                    String groupName = (String) item.getField("name");
                    getFragmentManager().beginTransaction()
                            .addToBackStack(null)
                            .setCustomAnimations(
                                    R.anim.push_left_in, R.anim.push_left_out,
                                    R.anim.push_right_in, R.anim.push_right_out)
                            .replace(R.id.newsframeContainer, NewsListFragmment.create(groupId, password, groupName))
                            .commit();
                } else if (item.getItemType() == 10015) {
                    RoomBean roomBean = item.getField("roomBean");

                    // Room rows show the room id in a toast, then enter the room by class id,
                    // group id and room name.
                    Toast.makeText(getContext(), roomBean.getRoomId(), Toast.LENGTH_SHORT).show();
                    LiveUtils.enterTempClass(getContext(), roomBean.getClassId(), roomBean.getGroupId(),
                            roomBean.getRoomName());
                }
            }
        });
        adapter.setOnNewsClassAdapterListener(new NewsClassAdapter.OnNewsClassAdapterListener() {
            @Override
            public void onShareClick(RoomBean roomBean) {
                // The share screen receives the room's ids, its name and its begin and end values.
                ShareTempRoomActivity.show(getActivity(), roomBean.getId(), roomBean.getGroupId(),
                        roomBean.getRoomId(), roomBean.getRoomName(), roomBean.getBegin(),
                        roomBean.getEnd());
            }
        });
        // An empty list shows the blank image in place of the list.
        if (data.size() == 0) {
            showBlankImage();
        } else {
            showDateList();
        }

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        reqData();
    }

    /**
     * Left empty, since load-more is switched off in initView.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
    }

    private void showError() {
        // The adapter is null until the first successful load. Clearing it keeps stale rows from
        // showing again when a retry makes the list visible.
        if(adapter != null){
            adapter.replaceData(new ArrayList<MultipleItemEntity>());
        }
        errorView.setVisibility(View.VISIBLE);
        blankImage.setVisibility(View.GONE);
        mSmartRefreshLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Each show method leaves exactly one of the three views visible. The refresh layout is set
     * INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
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
