/*
 * Shows the classes still downloading and keeps that list in step with a download service through
 * EventBus. initView registers the fragment and posts RequestDowningEvent. The
 * ResponseDowningEvent reply replaces classBeanList and rebuilds the adapter through
 * DownloadingConverter. Later status, rate, size and delete events find rows by class id and patch
 * both classBeanList and the adapter. updateView then recomputes isDowning, the pause/start label
 * and the empty-state image. The two footer buttons only post PauseAllEvent, StartAllEvent or
 * DeleteByClassListEvent after a confirm dialog, and the list shrinks only when
 * ResponseDeleteByClassListEvent comes back.
 */
package com.xy.xydownloadviewsdk.fragment.downloading;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.ui.confirmdialogview.ConfirmBuilder;
import com.tortavo.classcommonlib.ui.confirmdialogview.ConfirmDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xy.xydownloadviewsdk.R;
import com.xy.xydownloadviewsdk.bean.ClassBean;
import com.xy.xydownloadviewsdk.event.DeleteByClassListEvent;
import com.xy.xydownloadviewsdk.event.DeleteDownEvent;
import com.xy.xydownloadviewsdk.event.DeleteOneEvent;
import com.xy.xydownloadviewsdk.event.DownEvent;
import com.xy.xydownloadviewsdk.event.DownRateEvent;
import com.xy.xydownloadviewsdk.event.DownSizeEvent;
import com.xy.xydownloadviewsdk.event.NotifyDownEvent;
import com.xy.xydownloadviewsdk.event.PauseAllEvent;
import com.xy.xydownloadviewsdk.event.RequestDowningEvent;
import com.xy.xydownloadviewsdk.event.ResponseDeleteByClassListEvent;
import com.xy.xydownloadviewsdk.event.ResponseDowningEvent;
import com.xy.xydownloadviewsdk.event.StartAllEvent;
import com.tortavo.classcommonlib.frament.BaseFragment;
import com.xy.xydownloadviewsdk.view.SlideRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 下载中的Fragment
 */
public class DownLoadingFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {

    private SlideRecyclerView recyclerView;

    private List<ClassBean> classBeanList;

    private DownloadingAdapter downloadingAdapter;

    private SmartRefreshLayout smartRefreshLayout;

    private AppCompatTextView stopAllBtn;

    private AppCompatTextView deleteAllBtn;

    private AppCompatImageView blankImageView;

    /**
     * Factory that attaches an empty argument Bundle, so the fragment always has arguments to
     * read.
     */
    public static DownLoadingFragment create() {
        final Bundle args = new Bundle();
        final DownLoadingFragment fragment = new DownLoadingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_downloading;
    }

    @Override
    protected void initView() {
        recyclerView = (SlideRecyclerView) mRootView.findViewById(R.id.downing_recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // classBeanList must exist before registering, because every handler below iterates or
        // edits it.
        classBeanList = new ArrayList<>();
        // Registration must come before the request post: with ThreadMode.MAIN, a reply posted
        // synchronously on the main thread is delivered at once and would be lost if the fragment
        // were not yet registered.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new RequestDowningEvent());
        stopAllBtn = (AppCompatTextView) mRootView.findViewById(R.id.stop_all_btn);
        deleteAllBtn = (AppCompatTextView) mRootView.findViewById(R.id.delete_all_btn);
        blankImageView = (AppCompatImageView) mRootView.findViewById(R.id.blank_image);
        isDowning = false;
        initEvent();
        // Usually a no-op here, because downloadingAdapter stays null until ResponseDowningEvent
        // arrives.
        updateView();
    }

    private void initEvent() {
        stopAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no rows there is nothing to pause, start or delete, so no dialog is shown.
                if (classBeanList == null || classBeanList.size() == 0) {
                    return;
                }
                // The title follows isDowning as last computed by updateView: "pause all?" when
                // any row is downloading, otherwise "start all?".
                ConfirmBuilder builder = new ConfirmBuilder()
                        .setConfirmTitle(isDowning ? "是否要暂停所有下载?" : "是否要开启所有下载?")
                        .setLeftViewText("取消")
                        .setRightViewText("确定");
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), builder);
                confirmDialog.setOnConfirmSelectListener(new ConfirmDialog.OnConfirmSelectListener() {
                    @Override
                    public void onLeftClick() {
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        // isDowning is read again at confirm time, so the posted action follows
                        // the state when the user taps "确定".
                        if (isDowning) {
                            stopAllDown();
                        } else {
                            startAllDown();
                        }

                    }
                });
                confirmDialog.show();

            }
        });


        deleteAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classBeanList == null || classBeanList.size() == 0) {
                    return;
                }
                ConfirmBuilder builder = new ConfirmBuilder()
                        .setConfirmTitle("是否要删除所有下载?")
                        .setLeftViewText("取消")
                        .setRightViewText("确定");
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), builder);
                confirmDialog.setOnConfirmSelectListener(new ConfirmDialog.OnConfirmSelectListener() {
                    @Override
                    public void onLeftClick() {
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        deleteAllDown();

                    }
                });
                confirmDialog.show();


            }
        });
    }

    private void stopAllDown() {
        EventBus.getDefault().post(new PauseAllEvent());
    }

    private void startAllDown() {
        EventBus.getDefault().post(new StartAllEvent());
    }

    /**
     * Posts the live list itself, and nothing is removed here; rows disappear only in
     * ResponseDeleteByClassListEvent.
     */
    private void deleteAllDown() {
        EventBus.getDefault().post(new DeleteByClassListEvent(classBeanList));


    }


    @Override
    protected void initData() {

    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ResponseDeleteByIdEvent(ResponseDeleteByClassListEvent event) {
        KLog.d("ResponseDeleteByIdEvent....");
        // removeAll matches by ClassBean.equals, so only beans that compare equal to those in the
        // reply are dropped before the adapter is rebuilt from what remains.
        classBeanList.removeAll(event.getList());
        updateListDataView();
        updateView();


    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ResponseDowningEvent(ResponseDowningEvent event) {
        // Takes the list reference from the event, so later handlers edit that same list.
        classBeanList = event.getClassBeanList();
        updateListDataView();

    }

    /**
     * Builds a new adapter from classBeanList on every call, so any row state not held in the
     * beans is reset. The listener has to be attached again each time because the new adapter
     * starts with none.
     */
    private void updateListDataView() {
        downloadingAdapter = new DownloadingAdapter(new DownloadingConverter().convert(classBeanList));
        recyclerView.setAdapter(downloadingAdapter);
        downloadingAdapter.setOnDownloadedAdapterListener(new DownloadingAdapter.OnDownloadedAdapterListener() {
            @Override
            public void onDelete(ClassBean classBean, int position) {
                // Only asks for the deletion by id and closes the slide menu; the row stays until
                // a DeleteDownEvent for that id arrives.
                EventBus.getDefault().post(new DeleteOneEvent(classBean.getId()));
                recyclerView.hidenMenu();
            }

            @Override
            public void onClickItem(ClassBean classBean) {
                // A tap on the status icon of a row not in status 3 posts DownEvent with that
                // class id.
                DownEvent event = new DownEvent(classBean.getId());
                EventBus.getDefault().post(event);
            }

            @Override
            public void enterClass(ClassBean classBean) {

            }
        });
        updateView();
    }

    /**
     * Cached result of downloadingAdapter.isDownloading(), refreshed in updateView. It chooses
     * both the dialog title and whether the confirm pauses or starts everything.
     */
    private boolean isDowning = false;

    /**
     * Acts only on the first bean whose id equals the event's class id; unknown ids are ignored.
     * Status 3 removes the class from the list and the adapter, and any other status is written to
     * both.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NotifyDownEvent(NotifyDownEvent event) {

        for (ClassBean classBean : classBeanList) {
            if (event.getClassId().equals(classBean.getId())) {

                if (event.getStatus() == 3) {
                    classBeanList.remove(classBean);
                    downloadingAdapter.delData(event.getClassId());
                    updateView();
                } else {
                    classBean.setStatus(event.getStatus());
                    downloadingAdapter.updateStatus(event.getClassId(), event.getStatus());
                    updateView();
                }


                // Returning right after the change keeps the for-each loop from continuing over a
                // list that may just have had an element removed.
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DownRateEvent(DownRateEvent event) {
        // While a row's slide menu is open, rate updates are dropped rather than rebinding rows;
        // the next update after the menu closes shows the current value.
        if (recyclerView != null && recyclerView.isShowMenu()) {
            return;
        }
        downloadingAdapter.updateRate(event.getClassId(), event.getSize());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DownSizeEvent(DownSizeEvent event) {
        // Same open-menu check as for rate: size updates are skipped while the menu is showing.
        if (recyclerView != null && recyclerView.isShowMenu()) {
            return;
        }
        downloadingAdapter.updateSize(event.getClassId(), event.getSize());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void DeleteDownEvent(DeleteDownEvent event) {
        // Removes the matching bean from classBeanList and its row from the adapter. updateView
        // runs even when no id matched.
        for (ClassBean classBean : classBeanList) {
            if (event.getClassId().equals(classBean.getId())) {
                classBeanList.remove(classBean);
                downloadingAdapter.delData(event.getClassId());
                // the list was modified, so stop iterating
                break;
            }

        }
        updateView();
    }

    private void updateView() {
        // Does nothing until both the adapter and the button exist. For example, rows with
        // statuses 0 and 1 make isDowning true, so the label reads "全部暂停"; with only 0 and 4 it
        // reads "全部开始".
        if (downloadingAdapter != null && stopAllBtn != null) {
            isDowning = downloadingAdapter.isDownloading();
            if (isDowning) {
                stopAllBtn.setText("全部暂停");
            } else {
                stopAllBtn.setText("全部开始");
            }
            // The blank image appears only when the adapter holds zero rows.
            if (downloadingAdapter != null && downloadingAdapter.getData().size() > 0) {
                blankImageView.setVisibility(View.GONE);
            } else {
                blankImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so events stop reaching this fragment once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
