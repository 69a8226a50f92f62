/*
 * Shows a calendar above a list of live classes for the selected day, and routes row actions to
 * live entry, playback and downloads. Calendar callbacks and lifecycle hooks write the chosen day
 * into curDate and ask RoomListManager for data. Its listener, set in initEvent, looks up that
 * day's rooms and rebuilds the adapter on the UI thread. Download state travels over EventBus: the
 * fragment posts RequestAllDownEvent and AddDownloadEvent and applies ResponseAllDownEvent and
 * NotifyDownEvent to the adapter. initView must run before initData, since it registers with
 * EventBus, creates roomListManager and attaches its listener.
 */
package com.tortavo.classmainsdk.fragment.Home;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.recycler.BaseDecoration;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.utils.DensityUtil;
import com.tortavo.classcommonlib.utils.dimen.DimenUtil;
import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.frament.BaseFragment;
import com.tortavo.classmainsdk.bean.Course;
import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.bean.XYDate;
import com.tortavo.classmainsdk.data.ApiUtils;
import com.tortavo.classmainsdk.event.NewTempClassEvent;
import com.tortavo.classmainsdk.event.ScanQREvent;
import com.tortavo.classmainsdk.router.RouterUtils;
import com.tortavo.classmainsdk.utils.LiveUtils;
import com.tortavo.classmainsdk.utils.LoadingUtils;
import com.tortavo.classmainsdk.utils.SystemUtils;
import com.tortavo.classmainsdk.view.DownloadBtnView;
import com.tortavo.xyandroidplayskd.QXCPlayBackSDKHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.xy.xydownloadviewsdk.bean.ClassBean;
import com.xy.xydownloadviewsdk.data.Config;
import com.xy.xydownloadviewsdk.event.AddDownloadEvent;
import com.xy.xydownloadviewsdk.event.NotifyDownEvent;
import com.xy.xydownloadviewsdk.event.PauseClassIdDownEvent;
import com.xy.xydownloadviewsdk.event.RequestAllDownEvent;
import com.xy.xydownloadviewsdk.event.ResponseAllDownEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class HomeStuTabFragment extends BaseFragment implements CalendarView.OnCalendarSelectListener,
        CalendarView.OnYearChangeListener, CalendarView.OnWeekChangeListener, CalendarView.OnMonthChangeListener,
        View.OnClickListener {
    private static final String TAG = "HomeStuTabFragment";
    private View view;
    private ImageView calendarImageBg;
    CalendarLayout mCalendarLayout;
    RelativeLayout mRelativeTool;
    CalendarView mCalendarView;
    RecyclerView mRecyclerView;
    private TextView dateInfoTextView;
    private AppCompatButton preDateBtn;
    private AppCompatButton nextDateBtn;
    /**
     * Shared selected day: written by initData, onMonthChange and onCalendarSelect, and read by
     * getCurLives and by the data listener to pick which day's rooms to show.
     */
    private XYDate curDate = new XYDate();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced by a new instance on every list update; the old one's timer is stopped first
     * through clearAdapter.
     */
    private LiveListAdapter adapter;
    private AppCompatImageView scanIv;
    private DownloadBtnView downLoadIv;
    private RoomListManager roomListManager;
    private Context context;
    /**
     * Last vertical offset recorded when scrolling went idle. It is reapplied after each adapter
     * rebuild so a refresh keeps the position, and reset to 0 when a new day is picked.
     */
    private int scrollY = 0;
    private SmartRefreshLayout mSmartRefreshLayout;

    /**
     * 下个周 事件
     *
     * @param list
     */
    @Override
    public void onWeekChange(List<Calendar> list) {
        KLog.d("onWeekChange ");
    }

    /**
     * 下个月 事件
     *
     * @param year
     * @param month
     */
    @Override
    public void onMonthChange(int year, int month) {
        KLog.d("onMonthChange " + year + " " + month);
        dateInfoTextView.setText(year + "  " + month);
        // The day number comes from getCurDay, not from the previously selected day. With
        // getCurDay returning 20 and a swipe to month 3, curDate becomes day 20 of month 3.
        int day = mCalendarView.getCurDay();
        curDate.setDay(day);
        curDate.setMonth(month);
        curDate.setYear(year);
        // Only the month data is requested here; the day list is rebuilt later through the
        // listener's onSuccess, which reads curDate.
        roomListManager.getData(year, month);
    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        int year = calendar.getYear();
        int month = calendar.getMonth();
        int day = calendar.getDay();
        curDate.setDay(day);
        curDate.setMonth(month);
        curDate.setYear(year);
        Log.e("onDateSelected", "  -- " + calendar.getYear() + "  --  " + calendar.getMonth() + "  -- " + calendar.getDay() + "  --  " + isClick + "  --   " + calendar.getScheme());
        dateInfoTextView.setText(calendar.getYear() + "  " + calendar.getMonth());
        // Zeroed so the new day's list is not scrolled by the old offset when updateCurLiveDate
        // calls scrollBy.
        scrollY = 0;
        roomListManager.getDateLiveInfo(year, month, day);
    }

    @Override
    public void onClick(View view) {
    }

    private int mYear;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_home;
    }

    @Override
    protected void initView() {
        // Registration lets the @Subscribe methods below receive events; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        scanIv = (AppCompatImageView) mRootView.findViewById(R.id.scan_iv);
        downLoadIv = (DownloadBtnView) mRootView.findViewById(R.id.download_iv);
        dateInfoTextView = (TextView) mRootView.findViewById(R.id.data_info_tv);
        preDateBtn = (AppCompatButton) mRootView.findViewById(R.id.pre_date_btn);
        nextDateBtn = (AppCompatButton) mRootView.findViewById(R.id.next_date_btn);
        mRelativeTool = mRootView.findViewById(R.id.rl_tool);
        mCalendarView = mRootView.findViewById(R.id.calendarView);
        calendarImageBg = (ImageView) mRootView.findViewById(R.id.calendar_bg);
        mCalendarLayout = mRootView.findViewById(R.id.calendarLayout);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        mCalendarView.setOnWeekChangeListener(this);
        mYear = mCalendarView.getCurYear();
        dateInfoTextView.setText(mYear + "  " + mCalendarView.getCurMonth());
        calendarImageBg.setScaleType(ImageView.ScaleType.FIT_XY);
        RequestOptions requestOptions = new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        Glide.with(this).load(R.drawable.home_bk).apply(requestOptions).into(calendarImageBg);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new BaseDecoration(0xFFFFFF, DimenUtil.dip2px(getContext(), 10)));
        // Zero durations and no change animations make per-row download status updates redraw in
        // place.
        mRecyclerView.getItemAnimator().setAddDuration(0);
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        mRecyclerView.getItemAnimator().setMoveDuration(0);
        mRecyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Must exist before scrollToCurrent, because the calendar callbacks it may fire call
        // roomListManager, and before initEvent attaches the listener.
        roomListManager = new RoomListManager();
        mCalendarView.scrollToCurrent();
        updateLayout();
        initEvent();
    }

    private void updateLayout() {
        int width = DensityUtil.getScreenWidth(getContext());
        DensityUtil.getScreenHeight(getContext());
        // Screen width divided by a fixed ratio, times 0.75, then 73dp added as the toolbar's top
        // margin. Example: width 1080 gives 1080 / 2.027027 = 532.8, times 0.75 = 399.6, truncated
        // to 399 px plus dp2px(73).
        double newHeight = width / 2.027027027027027 * 0.75;
        ((LinearLayout.LayoutParams) mRelativeTool.getLayoutParams()).topMargin = (int) (newHeight) + DensityUtil.dp2px(getContext(), 73);
    }

    @Override
    protected void initData() {
        // Seeds curDate with the calendar's current day so getCurLives has a date before the user
        // picks one.
        int year = mCalendarView.getCurYear();
        int month = mCalendarView.getCurMonth();
        int day = mCalendarView.getCurDay();
        curDate.setDay(day);
        curDate.setMonth(month);
        curDate.setYear(year);
        // 获取直播列表月份数据
        roomListManager.getData(year, month);
        // 获取当前直播列表
        roomListManager.getDateLiveInfo(year, month, day);
        // 缓存课程列表
        ApiUtils.getCourseList(new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onError(int errorCode, String msg) {

            }
        });
    }

    /**
     * 判断直播列表是否发生变化
     *
     * @param list
     * @return
     */
    private boolean isRoomListChange(List<RoomBean> list) {
        if (adapter == null) return true;
        List<MultipleItemEntity> datas = adapter.getData();
        if (datas == null || datas.size() == 0) {
            return true;
        }
        if (list.size() != datas.size()) {
            return true;
        }
        int index = 0;
        for (RoomBean bean : list) {
            if (index == 0) {
                index++;
                continue;
            }
            for (MultipleItemEntity entity : datas) {
                RoomBean roomBean = (RoomBean) entity.getField("roomBean");
                if (roomBean.getClassId().equals(bean.getClassId())) {
                    return false;
                }
            }
        }
        return true;
    }

    private void clearAdapter() {
        if (adapter != null) {
            adapter.stopTime();
        }
    }

    /**
     * 更新当前日期
     */
    private void updateCurLiveDate(List<RoomBean> list) {
        // 更新列表
        if (list == null) {
            LiveListConverter liveListConverter = new LiveListConverter();
            ArrayList<MultipleItemEntity> arrayList = liveListConverter.convertToEntiy(null);
            // Stops the outgoing adapter's timer before it is dropped, so only the new adapter's
            // timer keeps running.
            clearAdapter();
            adapter = new LiveListAdapter(arrayList);
            mRecyclerView.setAdapter(adapter);
        } else {
            LiveListConverter liveListConverter = new LiveListConverter();
            ArrayList<MultipleItemEntity> arrayList = liveListConverter.convertToEntiy(list);
            clearAdapter();
            adapter = new LiveListAdapter(arrayList);
            mRecyclerView.setAdapter(adapter);
        }
        // Restores the offset saved by the scroll listener; it is 0 after a new day is picked.
        mRecyclerView.scrollBy(0, scrollY);
        adapter.setOnLiveListAdapterListener(new LiveListAdapter.OnLiveListAdapterListener() {

            @Override
            public void onDownloadClick(RoomBean roomBean) {
                // 0未开始下载 1正在下载  2 暂停下载
                if (roomBean.getDownStatus() == 1) {
                    // 暂停下载某个课程
                    EventBus.getDefault().post(new PauseClassIdDownEvent(roomBean.getClassId()));
                } else if (roomBean.getDownStatus() == 3) {
                    // 已下载
                } else {
                    // 开启下载
                    LoadingUtils.show(getContext());
                    // The loading dialog shown above is closed here on error, or inside
                    // startDownLoad on each of its paths.
                    ApiUtils.reqCourseInfo(roomBean.getRoomId(), roomBean.getGroupId(), new ApiUtils.ApiUtilsListener() {
                        @Override
                        public void onSuccess(Object o) {
                            startDownLoad((Course) o, roomBean);
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            LoadingUtils.close();
                            showToast(msg);
                        }
                    });
                }
            }

            @Override
            public void onStartPlayClick(RoomBean bean) {
                LiveUtils.enterClass(getActivity(), bean.getClassId(), bean.getGroupId(), bean.getRoomName());
            }

            @Override
            public void onPlayVodClick(RoomBean bean) {
                if (bean.getDownStatus() == 3) {
                    // 已下载 -- 播放本地回放
                    QXCPlayBackSDKHelper.enterCachePlayBackClass(getActivity(), bean.getClassId(), Config.filePath);
                } else {
                    // 未下载 -- 播放网络回放
                    LiveUtils.enterPlayBack(getContext(), bean.getClassId(), bean.getGroupId(), SystemUtils.getUserType());
                }
            }

            @Override
            public void onRefreshClick() {
                // 刷新 修复状态
                getCurLives();
            }

            @Override
            public void onRefreshById(String classId) {
                // The class id is not used; the whole selected day is reloaded.
                getCurLives();
            }
        });
        // 获取DownLoadService 中下载的状态, 更新对应 按钮状态
        EventBus.getDefault().post(new RequestAllDownEvent());
    }

    // 开始下载
    private void startDownLoad(Course course, RoomBean roomBean) {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without both storage permissions no token is fetched; the dialog is closed and a request
        // with code 0 is shown instead.
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            // 取得token
            ApiUtils.requeryToken(roomBean.getClassId(), roomBean.getRoomId(), roomBean.getGroupId(), SystemUtils.getUserType(), new ApiUtils.ApiUtilsListener() {
                @Override
                public void onSuccess(Object o) {
                    String token = (String) o;
                    // 下载
                    EventBus.getDefault().post(new AddDownloadEvent(roomBean.getClassId(), roomBean.getRoomName(), course.getId(), course.getName(), course.getImgUrl(), token));
                    LoadingUtils.close();
                }

                @Override
                public void onError(int errorCode, String msg) {
                    showToast(msg + "#" + errorCode);
                    LoadingUtils.close();
                }
            });
        } else {
            LoadingUtils.close();
            // 申请权限
            EasyPermissions.requestPermissions(this, "点先击确定允许访问本机存储", 0, perms);
        }
    }

    /**
     * DownLoadService 回调
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ResponseAllDownEvent(ResponseAllDownEvent event) {
        List<ClassBean> list = event.getClassBeanList();
        // adapter is null until the first list has been built, so early responses are dropped.
        if (adapter != null)
            adapter.updateStatusByDown(list);
    }

    /**
     * 每个classBean下载状态发生改变时触发
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NotifyDownEvent(NotifyDownEvent event) {
        // Each event updates a single row matched by class id and new status.
        if (adapter == null) return;
        adapter.updateStatus(event.getClassId(), event.getStatus());
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initEvent() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@android.support.annotation.NonNull RecyclerView recyclerView, int newState) {
                if (newState == 0) {
                    //SCROLL_STATE_IDLE 时刻记录位置
                    scrollY = recyclerView.computeVerticalScrollOffset();
                }
            }
        });

        downLoadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterUtils.navToDownLoad(getActivity());
            }
        });
        scanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted with type 2; the fragment handles only the posting.
                EventBus.getDefault().post(new ScanQREvent(2));
            }
        });
        preDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarView.scrollToPre(true);
            }
        });
        nextDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarView.scrollToNext(true);
            }
        });
        // 月份的直播列表回调
        roomListManager.setOnRoomListManager(new RoomListManager.OnRoomListManager() {

            @Override
            public void onSuccess(int year, int month) {
                // A detached fragment has no context, so late callbacks are ignored.
                if (getContext() == null) return;
                // Picks the selected day's rooms from the loaded data using curDate's date string,
                // so a day changed before the reply arrives is still respected.
                final List<RoomBean> roomBeanList =
                        roomListManager.getDateRoomList(curDate.getDateStr());
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCurLiveDate(roomBeanList);
                    }
                });
            }

            @Override
            public void onError(String str) {
                Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed() {
                // Rebuilds the list with null, so a failed load still replaces the previous day's
                // rows.
                updateCurLiveDate(null);
            }

            @Override
            public void updateHasLiveDatas(final Map<String, Calendar> hasLiveMap) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the days in the map on the calendar as days with lives.
                        mCalendarView.setSchemeDate(hasLiveMap);
                    }
                });
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter == null) return;
        // Stops the adapter's timer while the fragment is not visible; a fresh adapter is built on
        // the next reload.
        adapter.stopTime();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the selected day each time the fragment comes back, which also rebuilds the
        // adapter through the listener.
        getCurLives();
        if (adapter == null) return;
        // Download states are requested only when an adapter exists to apply them; a rebuilt
        // adapter requests them again in updateCurLiveDate.
        EventBus.getDefault().post(new RequestAllDownEvent());
    }

    // 从新获取数据
    private void getCurLives() {
        // Nothing is requested until curDate has been filled by initData or a calendar callback.
        if (curDate == null || curDate.isEmpty()) return;
        KLog.d("getCurLives:" + curDate.getYear() + "-" + curDate.getMonth() + "-" + curDate.getDay());
        roomListManager.getDateLiveInfo(curDate.getYear(), curDate.getMonth(), curDate.getDay());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NewTempClassEvent(NewTempClassEvent event) {
        // Any new temporary class triggers a reload of the selected day; the event's list is not
        // used.
        getCurLives();
    }

    @Override
    public void onYearChange(int year) {

    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }

}
