/*
 * Fragment that shows the user's courses in a pull-to-refresh list, switching between current and
 * expired courses. A refresh goes through refreshData: non-students request Api.USER_CLASS
 * directly, while students first query temporary rooms with TempClassUtils. That query decides
 * whether the synthetic 15-minute class entry is shown and with what counts. onRefreshData
 * converts each response, strips the free entry in expired mode and rebuilds the adapter. The
 * fields isTimeClass, hasLiveFreeClass, freeTotal and freeEndTotal are shared by the click
 * handlers, EventBus subscribers, onResume and the TempClassUtils callbacks.
 */
package com.tortavo.classmainsdk.fragment.course.lists;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.refresh.RefreshHandler;
import com.tortavo.classcommonlib.ui.ErrorView;
import com.tortavo.classcommonlib.ui.loader.LoadingDialog;
import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.frament.BaseFragment;
import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.event.FreeClassEvent;
import com.tortavo.classmainsdk.event.TabChangeEvent;
import com.tortavo.classmainsdk.fragment.course.temproom.TempClassUtils;
import com.tortavo.classmainsdk.router.RouterUtils;
import com.tortavo.classmainsdk.utils.CheckNewUtils;
import com.tortavo.classmainsdk.utils.SystemUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseListFragment extends BaseFragment implements RefreshHandler.OnRefreshHandlerListener {

    private RecyclerView mRecyclerView = null;
    private SmartRefreshLayout mSmartRefreshLayout = null;
    private RefreshHandler refreshHandler;
    private LoadingDialog loadingDialog;
    private AppCompatImageView timeOutBtn, blankImage;
    private AppCompatTextView classTitle;
    private CourseListAdapter adapter;
    /**
     * Also sent as the time_out query value by getParams. While it is 1, onResume and tab-change
     * events skip the free-class check.
     */
    private int isTimeClass = 0; //1表示true
    private ErrorView errorView;
    /**
     * hasLiveFreeClass decides whether CourseListConverter adds the free entry. freeTotal and
     * freeEndTotal are the counts that entry shows, and they are updated by checkHasFreeClass.
     */
    private boolean hasLiveFreeClass = false;
    private int freeTotal = 0;
    private int freeEndTotal = 0;
    /**
     * Bound to the main looper, so the delayed retry in the error view runs on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static CourseListFragment create() {
        return new CourseListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_lists;
    }

    @Override
    protected void initView() {
        mSmartRefreshLayout = mRootView.findViewById(R.id.courselist_smartRefreshLayout);
        mRecyclerView = mRootView.findViewById(R.id.course_recyclerView);
        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(manager);
        refreshHandler = RefreshHandler.create(mSmartRefreshLayout);
        refreshHandler.setOnRefreshHandlerListener(this);
        timeOutBtn = mRootView.findViewById(R.id.timeoutClass_iv);
        classTitle = mRootView.findViewById(R.id.class_title_tv);
        // A selected button means current-course mode. The click handler flips it together with
        // isTimeClass.
        timeOutBtn.setSelected(true);
        blankImage = mRootView.findViewById(R.id.blank_iv);
        blankImage.setVisibility(View.GONE);
        errorView = mRootView.findViewById(R.id.error_view);
        initEvent();
    }

    @Override
    protected void initData() {
        // Students start without the entry and only get it once checkHasFreeClass finds temporary
        // rooms.
        hasLiveFreeClass = !SystemUtils.isStudent();  //非学生用户默认显示15分钟直播课堂入口
        refreshHandler.setUrl(Api.USER_CLASS);
        mSmartRefreshLayout.autoRefresh();
    }

    private void initEvent() {
        // Registration happens once here and is undone in onDestroy. The two subscriber methods
        // below depend on it.
        EventBus.getDefault().register(this);
        errorView.setOnErrorViewListener(new ErrorView.OnErrorViewListener() {
            @Override
            public void onRefreshClickEvent() {
                // Retry first makes the list container visible again, then starts the refresh 200
                // ms later on the main thread.
                showDateList();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSmartRefreshLayout.autoRefresh();
                    }
                },200);
            }
        });
        refreshHandler.setOnPreRefreshListener(new RefreshHandler.OnPreRefreshListener() {
            @Override
            public void onReFreshData(String text) {
                // A forced refresh, so students always get a new course request even if the
                // free-class state is unchanged.
                refreshData(true);
            }
        });
        timeOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back to current courses uses refreshData, which re-checks free classes for
                // students. Switching to expired courses requests the first page directly, because
                // the free entry is dropped in that mode anyway.
                if (isTimeClass == 1){
                    classTitle.setText("课程");
                    isTimeClass = 0;
                    refreshData(true);
                    timeOutBtn.setSelected(true);
                }else{
                    classTitle.setText("过期课程");
                    isTimeClass = 1;
                    refreshHandler.firstPage(Api.USER_CLASS);
                    timeOutBtn.setSelected(false);
                }
            }
        });
    }

    @Override
    public void onRefreshData(String json) {
        // A new converter is made for each response, using the free-class flag and counts as they
        // stand at that moment.
        List<MultipleItemEntity> entities = new CourseListConverter().setHasFreeClass(hasLiveFreeClass, freeTotal, freeEndTotal).setJsonData(json).convert();
        if (entities.size() == 0){
            showBlankImage();
        }else {
            showDateList();
        }
        // The converter always puts the free entry at index 0, so checking only the first item is
        // enough. For example, an expired list with no classes while hasLiveFreeClass is true
        // yields one item; it is removed, and the blank image is shown.
        if (isTimeClass == 1){  //如果展示的是过期课程，屏蔽掉”15分种直播课堂“
            if (entities.size() > 0){
                final String classId = entities.get(0).getField("classId");
                if (classId.equals("0")){
                    entities.remove(0);
                }
            }
            if (entities.size() == 0){
                showBlankImage();
            }else {
                showDateList();
            }
        }
        // The adapter is replaced on every refresh instead of being updated, so the click listener
        // has to be bound again each time.
        adapter = new CourseListAdapter(entities);
        mRecyclerView.setAdapter(adapter);
        refreshHandler.setPageInfo(15, 3);
        refreshHandler.setCurCount(adapter.getData().size());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final MultipleItemEntity entity = (MultipleItemEntity) adapter.getData().get(position);
                final String classId = entity.getField("classId");
                final String groupId = entity.getField("groupId");
                final String imgUrl = entity.getField("imgurl");
                final String name = entity.getField("name");
                final int end = entity.getField("end");
                final int total = entity.getField("total");
                // The free entry opens the temporary-room screen and marks it as read. Every other
                // entry opens the course detail screen with the item's fields.
                if ("0".equals(classId)) {
                    RouterUtils.navToRoomTempActivity(getContext());
                    CheckNewUtils.setReadTempTemp();
                } else {
                    RouterUtils.navToCourseDetailActivity(getContext(), classId, name, groupId, end, total, imgUrl);
                }
            }
        });
        if (loadingDialog != null) {
            loadingDialog.closeLoading();
            loadingDialog = null;
        }
    }

    @Override
    public void onLoadMoreData(String json) {
        mSmartRefreshLayout.finishLoadMore(true);

    }

    @Override
    public String getParams(int page) {
        // The page argument is not used. In expired mode the query reads "?time_out=1&user_type="
        // followed by SystemUtils.getUserType().
        return "?time_out=" + isTimeClass + "&user_type=" + SystemUtils.getUserType();
    }

    @Override
    public void onError(int code, String msg) {
        if (loadingDialog != null) {
            loadingDialog.closeLoading();
        }
        // Both the load-more and the refresh states are ended as failed, so whichever one was
        // running stops before the error view is shown.
        mSmartRefreshLayout.finishLoadMore(false);
        mSmartRefreshLayout.finishRefresh(false);
        showError();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void FreeClassEvent(FreeClassEvent freeClassEvent) {
        // The list is only requested again when the live-class flag actually changes.
        if (hasLiveFreeClass != freeClassEvent.isHasLiving()) {
            hasLiveFreeClass = freeClassEvent.isHasLiving();
            refreshHandler.firstPage(Api.USER_CLASS);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tabChangeEvent(TabChangeEvent tabChangeEvent) {
        // Only the tab named "课程" (courses) triggers the check, and not while expired courses are
        // shown.
        if (tabChangeEvent.getName().equals("课程")) {
            if (isTimeClass == 1) {
                return;
            }
            checkHasFreeClass(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isTimeClass == 1) {
            return;
        }
        checkHasFreeClass(false);
    }

    private void refreshData() {
        refreshData(false);
    }

    /**
     * Students get the course request from inside checkHasFreeClass, and only when the conditions
     * there call for it or when isForceReqCourse is true.
     */
    private void refreshData(boolean isForceReqCourse) {
        if (!SystemUtils.isStudent()) {   // 非学生用户直接加载课程列表
            refreshHandler.firstPage(Api.USER_CLASS);
        } else {
            checkHasFreeClass(isForceReqCourse);
        }
    }

    /**
     * Does nothing for non-students.
     */
    private void checkHasFreeClass(boolean isForceReqCourse) {
        if (SystemUtils.isStudent()) {
            TempClassUtils utils = new TempClassUtils();
            utils.getTempClassList(new TempClassUtils.OnTempClassUtilsListener() {
                @Override
                public void onResult(List<RoomBean> roomBeans) {
                    boolean hasLiving = (roomBeans != null && roomBeans.size() > 0);
                    int roomSize = roomBeans == null ? 0 : roomBeans.size();
                    int endRoomSize = TempClassUtils.getEndRoomSize(roomBeans);
                    boolean isUpdate = true;
                    // isUpdate is false only when both the total and the ended room counts are
                    // unchanged. For example, stored counts 2/1 and a result of 3 rooms with 1
                    // ended make isUpdate true. The new counts are stored before the list is
                    // requested, so the converter shows them.
                    if (roomSize == freeTotal && endRoomSize == freeEndTotal) {
                        isUpdate = false;
                    }
                    freeEndTotal = endRoomSize;
                    freeTotal = roomSize;
                    if (hasLiveFreeClass != hasLiving || isForceReqCourse || isUpdate) {//刷新课列表
                        hasLiveFreeClass = hasLiving;
                        refreshHandler.firstPage(Api.USER_CLASS);
                    }
                }

                @Override
                public void onCheckNew(String text) {

                }

                @Override
                public void onError(int code, String msg) {
                    // On failure the counts are reset. If the entry was shown, or a refresh was
                    // forced, the flag is cleared and the list is requested again.
                    // onRefreshData(null) redraws right away without the entry until that response
                    // arrives.
                    freeTotal = 0;
                    freeEndTotal = 0;
                    if (hasLiveFreeClass || isForceReqCourse) {
                        hasLiveFreeClass = false;
                        refreshHandler.firstPage(Api.USER_CLASS);
                        onRefreshData(null);
                    }
                }
            });
        }
    }

    /**
     * showError, showBlankImage and showDateList each make exactly one of the error view, the
     * blank image and the refresh layout visible. showError also clears the adapter so old rows do
     * not stay behind.
     */
    private void showError() {
        if (adapter != null) {
            adapter.replaceData(new ArrayList<MultipleItemEntity>());
        }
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
