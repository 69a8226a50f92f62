/*
 * Shows downloaded courses as a list driven by EventBus messages. Each onResume posts
 * RequestAllCourseEvent, and the matching ResponseAllCourseEvent, delivered on the main thread,
 * rebuilds the adapter from the returned CourseBean list and installs delete and open handlers. A
 * delete goes through a confirm dialog, posts DeleteByCourseIdEvent and removes the row locally,
 * showing the blank image once no rows remain. The fragment registers with the bus in initView and
 * unregisters in onDestroy, so only responses posted between those points reach it, because plain
 * EventBus posts are not replayed to later subscribers.
 */
package com.xy.xydownloadviewsdk.fragment.downloaded;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.tortavo.classcommonlib.ui.confirmdialogview.ConfirmBuilder;
import com.tortavo.classcommonlib.ui.confirmdialogview.ConfirmDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xy.xydownloadviewsdk.R;
import com.xy.xydownloadviewsdk.bean.CourseBean;
import com.xy.xydownloadviewsdk.event.DeleteByCourseIdEvent;
import com.xy.xydownloadviewsdk.event.RequestAllCourseEvent;
import com.xy.xydownloadviewsdk.event.ResponseAllCourseEvent;
import com.tortavo.classcommonlib.frament.BaseFragment;
import com.xy.xydownloadviewsdk.utils.RouterUtils;
import com.xy.xydownloadviewsdk.view.SlideRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 已下载
 */
public class DownLoadedFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {

    private SlideRecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Replaced wholesale by each response rather than appended to.
     */
    private List<CourseBean> courseBeanList;
    /**
     * Recreated on every response, so a new adapter and new listeners replace the old ones each
     * time.
     */
    private DownloadedAdapter downloadedAdapter;
    /**
     * Placeholder image shown when the list has no rows.
     */
    private AppCompatImageView blankImageView;

    /**
     * Attaches an empty Bundle so the fragment starts with non-null arguments.
     */
    public static DownLoadedFragment create() {
        DownLoadedFragment fragment = new DownLoadedFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_downloaded;
    }

    @Override
    protected void initView() {
        recyclerView = (SlideRecyclerView) mRootView.findViewById(R.id.recyclerView);

        // Vertical, non-reversed layout, so the first course appears at the top.
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        courseBeanList = new ArrayList<>();
        // Registration must come before the first response arrives, or that response is lost.
        EventBus.getDefault().register(this);
        blankImageView = mRootView.findViewById(R.id.blank_image);
    }

    @Override
    protected void initData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ResponseAllCourseEvent(ResponseAllCourseEvent event) {
        // The event's list reference is kept as is.
        courseBeanList = event.getCourseBeanList();

        // Builds a fresh adapter from the converted entities instead of updating the current one.
        downloadedAdapter = new DownloadedAdapter(new DownloadedConverter().convert(courseBeanList));
        recyclerView.setAdapter(downloadedAdapter);
        downloadedAdapter.setOnDownloadedAdapterListener(new DownloadedAdapter.OnDownloadedAdapterListener() {

            @Override
            public void onDelete(final CourseBean courseBean, final int pos) {
                final ConfirmBuilder builder = new ConfirmBuilder()
                        .setConfirmTitle("是否要删除?")
                        .setLeftViewText("取消")
                        .setRightViewText("确定");
                // The dialog shows a title with a cancel button on the left and a confirm button
                // on the right.
                final ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), builder);
                confirmDialog.setOnConfirmSelectListener(new ConfirmDialog.OnConfirmSelectListener() {
                    @Override
                    public void onLeftClick() {
                        // Cancelling only closes the dialog, so nothing is posted and no row is
                        // removed.
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        // The delete request is posted first, and the row is removed at once
                        // without waiting for any reply.
                        EventBus.getDefault().post(new DeleteByCourseIdEvent(courseBean.getId()));
                        // Removes the row at the position captured when delete was clicked.
                        downloadedAdapter.remove(pos);
                        // When the removed row was the last one, the blank placeholder reappears.
                        if (downloadedAdapter.getData().size() == 0) {
                            blankImageView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                confirmDialog.show();
            }

            @Override
            public void onClickItem(CourseBean bean) {
                // Opens the downloaded screen for this course, passing its id and name.
                RouterUtils.navToDownloadedActivity(getContext(),bean.getId(),bean.getName());
            }
        });

        // Any row hides the placeholder; zero rows, for example after an empty response, show it.
        if (downloadedAdapter != null && downloadedAdapter.getData().size() > 0) {
            blankImageView.setVisibility(View.GONE);
        } else {
            blankImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks again on every resume, so coming back from the detail screen reloads counts and
        // removals.
        EventBus.getDefault().post(new RequestAllCourseEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so that main-thread deliveries stop reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
