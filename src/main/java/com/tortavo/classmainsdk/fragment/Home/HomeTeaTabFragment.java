/*
 * Shows a teacher's home tab: a calendar above a list of live classes for the selected day, with
 * download, playback and QR-scan actions. Calendar selection and month paging write the chosen
 * date into curDate and ask RoomListManager for data. The manager's callbacks move to the UI
 * thread, where updateCurLiveDate rebuilds the LiveListAdapter from that day's RoomBean list.
 * Download state travels over EventBus: the fragment posts RequestAllDownEvent after each rebuild
 * and on resume, and the ResponseAllDownEvent and NotifyDownEvent subscribers push statuses into
 * the adapter. initData and the callbacks rely on roomListManager, which initView creates.
 */
package com.tortavo.classmainsdk.fragment.Home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import com.tortavo.classmainsdk.event.ScanQREvent;
import com.tortavo.classmainsdk.utils.LiveUtils;
import com.tortavo.classmainsdk.utils.LoadingUtils;
import com.tortavo.classmainsdk.utils.SystemUtils;
import com.tortavo.xyandroidplayskd.QXCPlayBackSDKHelper;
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

/**
 * The fragment is its own listener for calendar selection, year, week and month changes; its
 * View.OnClickListener method is empty, and each button gets its own listener in initEvent.
 */
public class HomeTeaTabFragment extends BaseFragment implements CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener, CalendarView.OnWeekChangeListener, CalendarView.OnMonthChangeListener, View.OnClickListener {

    /**
     * Camera permission is checked before posting a scan request; PERMISSION_REQ_ID is the request
     * code used when it has to be asked for.
     */
    private static final String[] REQUESTED_PERMISSIONS = {Manifest.permission.CAMERA}; // 自定义权限数组

    private static final int PERMISSION_REQ_ID = 23;

    private static final RequestOptions OPTIONS = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().centerCrop();

    RecyclerView mRecyclerView;
    RelativeLayout mRelativeTool;
    CalendarView mCalendarView;
    CalendarLayout mCalendarLayout;
    private AppCompatButton preDateBtn;
    private AppCompatButton nextDateBtn;
    private TextView dateInfoTextView;
    private AppCompatButton scanBtn;
    private ImageView calendarImageBg;
    private static final String TAG = "HomeStuTabFragment";


    /**
     * Compares a new room list with the adapter's rows by class id. It returns true when there is
     * no adapter, no rows or a different count. Otherwise it skips the first new entry, and for
     * each later one it scans every old row's "roomBean" field; the first class-id match returns
     * false. Example: old ids [A,B] and new [X,B] give false because B matches, while new [X,C]
     * gives true. Every old row must hold a RoomBean under "roomBean" for the cast to succeed.
     */
    private boolean isRoomListChange(List<RoomBean> newRoomBeans) {
        if (adapter == null) {
            return true;
        }
        List<MultipleItemEntity> data = adapter.getData();
        if (data == null || data.size() == 0) {
            return true;
        }
        if (newRoomBeans.size() != data.size()) {
            return true;
        }
        int index = 0;
        for (RoomBean newRoomBean : newRoomBeans) {
            if (index == 0) {
                index++;
                continue;
            }
            for (MultipleItemEntity oldBean : data) {
                RoomBean oldBeanRoomBean = (RoomBean) oldBean.getField("roomBean");
                if (oldBeanRoomBean.getClassId().equals(newRoomBean.getClassId())) {
                    // 已经存
                    return false;
                } else {
                    // 不存在
                    continue;
                }
            }
        }
        return true;
    }

    public HomeTeaTabFragment() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_teahome;
    }

    private RoomListManager roomListManager;

    @Override
    protected void initView() {
        // Registering here pairs with unregistering in onDestroy; the download subscribers below
        // receive nothing without it.
        EventBus.getDefault().register(this);
        scanBtn = mRootView.findViewById(R.id.scan_btn);
        dateInfoTextView = mRootView.findViewById(R.id.data_info_tv);
        preDateBtn = mRootView.findViewById(R.id.pre_date_btn);
        nextDateBtn = mRootView.findViewById(R.id.next_date_btn);
        mRelativeTool = mRootView.findViewById(R.id.rl_tool);
        mCalendarView = mRootView.findViewById(R.id.calendarView);
        calendarImageBg = mRootView.findViewById(R.id.calendar_bg);
        mCalendarLayout = mRootView.findViewById(R.id.calendarLayout);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnMonthChangeListener(this);
        mCalendarView.setOnWeekChangeListener(this);
        mYear = mCalendarView.getCurYear();
        // The header starts as "year  month" for today; onCalendarSelect and onMonthChange rewrite
        // it in the same format.
        dateInfoTextView.setText(mYear + "  " + mCalendarView.getCurMonth());

        Glide.with(this).load(R.drawable.tea_live_bg).apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)).into(calendarImageBg);
        mRecyclerView = mRootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new BaseDecoration(0xFFFFFF, DimenUtil.dip2px(getContext(), 10)));
        // Zeroing every animator duration and turning off change animations makes frequent status
        // rebinds redraw rows in place, with no cross-fade.
        mRecyclerView.getItemAnimator().setAddDuration(0);
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        mRecyclerView.getItemAnimator().setMoveDuration(0);
        mRecyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        roomListManager = new RoomListManager();
        // scrollToCurrent moves the calendar to today. updateLayout then positions the tool bar,
        // and initEvent wires the clicks and the manager callbacks.
        mCalendarView.scrollToCurrent();
        updateLayout();
        initEvent();
    }

    /**
     * The tool bar's top margin is width / 1.875 * 0.75, which is 0.4 of the screen width. For
     * example, a 1080 px wide screen gives 1080 / 1.875 = 576, and 576 * 0.75 = 432 px.
     */
    private void updateLayout() {
        int width = DensityUtil.getScreenWidth(getContext());
        DensityUtil.getScreenHeight(getContext());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRelativeTool.getLayoutParams();
        layoutParams.topMargin = (int) (((double) width / 1.875) * 0.75);

    }


    @Override
    protected void initData() {
        int curYear = mCalendarView.getCurYear();
        int curMonth = mCalendarView.getCurMonth();
        int curDay = mCalendarView.getCurDay();
        // Seeding curDate with today gives getCurLives and the manager's onSuccess lookup a date
        // before the user selects one. The month request and today's live request follow.
        curDate.setDay(curDay);
        curDate.setMonth(curMonth);
        curDate.setYear(curYear);
        roomListManager.getData(curYear, curMonth);
        roomListManager.getDateLiveInfo(curYear, curMonth, curDay);
        ApiUtils.getCourseList(new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object obj) {

            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }


    /**
     * Calls stopTime on the outgoing adapter so it is halted before another adapter replaces it.
     */
    private void clearAdapter() {
        if (adapter != null) {
            adapter.stopTime();
        }
    }

    /**
     * Rebuilds the list from scratch. A null list, passed after a manager failure, and a real one
     * both go through LiveListConverter, so the null branch shows whatever the converter makes for
     * no data. The old adapter is stopped first, the saved scrollY is reapplied and listeners are
     * attached. Finally RequestAllDownEvent asks the download side to resend statuses for the
     * fresh rows.
     */
    private void updateCurLiveDate(List<RoomBean> curRoomList) {
        if (curRoomList == null) {
            ArrayList<MultipleItemEntity> curLiveInfo = new LiveListConverter().convertToEntiy(null);
            clearAdapter();
            adapter = new LiveListAdapter(curLiveInfo);
            mRecyclerView.setAdapter(adapter);
        } else {
            // 后台直播列表
            ArrayList<MultipleItemEntity> curLiveInfo = new LiveListConverter().convertToEntiy(curRoomList);
            clearAdapter();
            adapter = new LiveListAdapter(curLiveInfo);
            mRecyclerView.setAdapter(adapter);
        }
        // 恢复滚动的位置
        mRecyclerView.scrollBy(0, scrollY);
        adapter.setOnLiveListAdapterListener(new LiveListAdapter.OnLiveListAdapterListener() {
            @Override
            public void onDownloadClick(RoomBean roomBean) {
                // 1: 下载中, 3: 已下载
                if (roomBean.getDownStatus() == 1) {
                    EventBus.getDefault().post(new PauseClassIdDownEvent(roomBean.getClassId()));
                } else {
                    if (roomBean.getDownStatus() == 3) {
                        return;
                    }
                    LoadingUtils.show(getContext());
                    ApiUtils.reqCourseInfo(roomBean.getRoomId(), roomBean.getGroupId(), new ApiUtils.ApiUtilsListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            startDownLoad((Course) obj, roomBean);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            showToast(msg);
                            LoadingUtils.close();
                        }
                    });
                }
            }

            @Override
            public void onStartPlayClick(RoomBean roomBean) {
                LiveUtils.enterClass(getActivity(), roomBean.getClassId(), roomBean.getGroupId(), roomBean.getRoomName());
            }

            @Override
            public void onPlayVodClick(RoomBean roomBean) {
                // A downloaded class (status 3) plays from the local cache under Config.filePath;
                // any other status plays back online with the current user type.
                if (roomBean.getDownStatus() == 3) {
                    QXCPlayBackSDKHelper.enterCachePlayBackClass(getActivity(), roomBean.getClassId(), Config.filePath);
                } else {
                    LiveUtils.enterPlayBack(getContext(), roomBean.getClassId(), roomBean.getGroupId(), SystemUtils.getUserType());
                }
            }

            @Override
            public void onRefreshClick() {
                // Both refresh actions refetch the currently selected day; onRefreshById ignores
                // its id.
                getCurLives();
            }

            @Override
            public void onRefreshById(String id) {
                getCurLives();
            }

        });
        EventBus.getDefault().post(new RequestAllDownEvent());
    }

    /**
     * Requires storage read and write permission. With it, a token is fetched for the room, and an
     * AddDownloadEvent carrying room and course details is posted for the download module. Without
     * it, the loading dialog is closed and permission is requested with code 0, so the download
     * does not start on this tap.
     */
    private void startDownLoad(final Course course, final RoomBean roomBean) {
        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (EasyPermissions.hasPermissions(this.getContext(), perms)) {
            ApiUtils.requeryToken(roomBean.getClassId(), roomBean.getRoomId(), roomBean.getGroupId(), SystemUtils.getUserType(), new ApiUtils.ApiUtilsListener() {
                @Override
                public void onSuccess(Object obj) {
                    String token = (String) obj;
                    AddDownloadEvent addDownloadEvent = new AddDownloadEvent(roomBean.getClassId(), roomBean.getRoomName(), course.getId(), course.getName(), course.getImgUrl(), token);
                    EventBus.getDefault().post(addDownloadEvent);
                    LoadingUtils.close();
                }

                @Override
                public void onError(int code, String msg) {
                    showToast(msg);
                    LoadingUtils.close();
                }
            });
        } else {
            LoadingUtils.close();
            EasyPermissions.requestPermissions(this, "点先击确定允许访问本机存储", 0, perms);
        }
    }

    /**
     * Answers RequestAllDownEvent by applying the full list of known downloads to the current
     * rows; ThreadMode.MAIN delivers it on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ResponseAllDownEvent(ResponseAllDownEvent responseAllDownEvent) {
        List<ClassBean> classBeanList = responseAllDownEvent.getClassBeanList();
        if (adapter != null) {
            adapter.updateStatusByDown(classBeanList);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NotifyDownEvent(NotifyDownEvent event) {
        if (adapter == null) return;
        adapter.updateStatus(event.getClassId(), event.getStatus());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        Log.d(TAG, "onDestroy");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The selected date, shared by the calendar callbacks, getCurLives and the manager's
     * onSuccess, which looks up the room list with curDate.getDateStr().
     */
    private XYDate curDate = new XYDate();

    private void initEvent() {
        // Saving the offset only when scrolling settles keeps scrollY at a resting position for
        // updateCurLiveDate to restore after the adapter is replaced.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        scrollY = recyclerView.computeVerticalScrollOffset();
                        break;
                }

            }
        });
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With camera permission a ScanQREvent(1) is posted; without it, permission is
                // requested with PERMISSION_REQ_ID and no scan event is sent on that tap.
                if (EasyPermissions.hasPermissions(getActivity(), REQUESTED_PERMISSIONS)) {
                    EventBus.getDefault().post(new ScanQREvent(1));
                } else {
                    EasyPermissions.requestPermissions(getActivity(), "申请摄像头", PERMISSION_REQ_ID, REQUESTED_PERMISSIONS);
                }
            }
        });
        preDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow buttons page the calendar; the resulting page change is reported
                // through the calendar listeners, such as onMonthChange.
                mCalendarView.scrollToPre(true);
            }
        });
        nextDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarView.scrollToNext(true);
            }
        });
        roomListManager.setOnRoomListManager(new RoomListManager.OnRoomListManager() {
            @Override
            public void onSuccess(int year, int month) {
                // The lookup uses curDate rather than the year and month passed in, so the list
                // shows the selected day. A null context means the fragment is detached, so it
                // returns before the Activity cast. The list update is posted with runOnUiThread
                // because the adapter must be replaced on the UI thread.
                final List<RoomBean> roomBeanList = roomListManager.getDateRoomList(curDate.getDateStr());
                // 回到主线程更新UI
                if (getContext() == null) return;
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCurLiveDate(roomBeanList);
                    }
                });
            }

            @Override
            public void onError(String error) {
                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed() {
                // On failure the list is rebuilt with no rooms, through the converter's null case.
                updateCurLiveDate(null);
            }

            @Override
            public void updateHasLiveDatas(final Map<String, Calendar> hasLiveMap) {
                if (getContext() == null) return;
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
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
        adapter.stopTime();
    }

    @Override
    public void onResume() {
        // Refetching on resume refreshes lives and download states after returning from a class or
        // playback. RequestAllDownEvent is sent only when rows already exist.
        super.onResume();
        getCurLives();
        if (adapter == null) return;
        EventBus.getDefault().post(new RequestAllDownEvent());
    }

    private void getCurLives() {
        // Skips the request while curDate is empty, that is, before initData or a selection fills
        // it.
        if (curDate != null && !curDate.isEmpty()) {
            KLog.d("getCurLives:" + curDate.getYear() + "-" + curDate.getMonth() + "-" + curDate.getDay());
            roomListManager.getDateLiveInfo(curDate.getYear(), curDate.getMonth(), curDate.getDay());
        }
    }

    private LiveListAdapter adapter;
    private int scrollY = 0;

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        int year = calendar.getYear();
        int month = calendar.getMonth();
        int day = calendar.getDay();
        curDate.setDay(day);
        curDate.setMonth(month);
        curDate.setYear(year);
        Log.e("onDateSelected", "  -- " + calendar.getYear() +
                "  --  " + calendar.getMonth() +
                "  -- " + calendar.getDay() +
                "  --  " + isClick + "  --   " + calendar.getScheme());
        dateInfoTextView.setText(calendar.getYear() + "  " + calendar.getMonth());
        scrollY = 0;
        roomListManager.getDateLiveInfo(year, month, day);
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {
    }

    private int mYear;

    @Override
    public void onYearChange(int year) {
    }

    @Override
    public void onWeekChange(List<Calendar> weekCalendars) {
        KLog.d("onWeekChange ");
    }

    @Override
    public void onMonthChange(int year, int month) {
        KLog.d("onMonthChange " + year + " " + month);
        dateInfoTextView.setText(year + "  " + month);
        int curDay = mCalendarView.getCurDay();
        curDate.setDay(curDay);
        curDate.setMonth(month);
        curDate.setYear(year);
        roomListManager.getData(year, month);
    }

    @Override
    public void onClick(View view) {

    }
}
