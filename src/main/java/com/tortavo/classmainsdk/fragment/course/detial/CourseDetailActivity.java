/*
 * Shows the rooms of one class. show() packs ids, progress counts and the cover URL into the
 * intent, and initData unpacks them, draws the header and starts a pull-to-refresh request to
 * Api.USER_ROOM, whose query comes from getParams. Each successful refresh converts the JSON into
 * row entities, installs a new CourseDetailAdapter and routes its callbacks to live entry,
 * playback and download actions. Download state arrives over EventBus: each refresh posts a
 * RequestAllDownEvent, and the two subscribers push the returned statuses into the current
 * adapter.
 */
package com.tortavo.classmainsdk.fragment.course.detial;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.bumptech.glide.Glide;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.refresh.RefreshHandler;
import com.tortavo.classcommonlib.ui.ErrorView;
import com.tortavo.classcommonlib.ui.loader.LoadingDialog;
import com.tortavo.classcommonlib.utils.GlideUtils;
import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.tortavo.classmainsdk.bean.Course;
import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.data.ApiUtils;
import com.tortavo.classmainsdk.data.CourseDatas;
import com.tortavo.classmainsdk.utils.LiveUtils;
import com.tortavo.classmainsdk.utils.LoadingUtils;
import com.tortavo.classmainsdk.utils.StringUtils;
import com.tortavo.classmainsdk.utils.SystemUtils;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

public class CourseDetailActivity extends BaseActivity implements RefreshHandler.OnRefreshHandlerListener {

    private String classId;
    private String className;
    /**
     * groupId and classId only build the query in getParams; the row callbacks use the ids carried
     * by each RoomBean instead.
     */
    private String groupId;
    /**
     * end and total only feed the header text "end/total", e.g. end 3 and total 10 give "3/10".
     */
    private int end;
    private int total;
    private CourseDetailAdapter adapter;

    private RecyclerView mRecyclerView;
    private RefreshHandler refreshHandler;
    private SmartRefreshLayout mSmartRefreshLayout;//刷新控件
    private AppCompatImageView courseDetailImageView;
    private AppCompatTextView coursedetail_title;
    private AppCompatTextView coursedetail_title_count;
    private AppCompatImageView blankImage;
    private ErrorView errorView;

    private LoadingDialog loadingDialog;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private String cover;


    /**
     * The keys written here must match the ones read back in initData; an empty url makes initData
     * show the blank course drawable.
     */
    public static void show(Context context, String classId, String className, String groupId, int end, int total, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("classId", classId);
        bundle.putString("className", className);
        bundle.putString("groupId", groupId);
        bundle.putInt("end", end);
        bundle.putInt("total", total);
        bundle.putString("cover", url);
        Intent mIntent = new Intent(context, CourseDetailActivity.class);
        mIntent.putExtras(bundle);
        context.startActivity(mIntent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_detial;
    }

    @Override
    protected void initView() {

        // Registering before the first refresh lets the ResponseAllDownEvent that answers the post
        // at the end of onRefreshData reach this activity.
        EventBus.getDefault().register(this);

        mSmartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.coursedetial_smartRefreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.coursedetial_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);

        // Zero durations and no change animations make the adapter's once-per-second
        // notifyItemChanged calls redraw the countdown rows in place instead of cross-fading them.
        mRecyclerView.getItemAnimator().setAddDuration(0);
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        mRecyclerView.getItemAnimator().setMoveDuration(0);
        mRecyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // This activity is the listener, so request results come back through onRefreshData,
        // onLoadMoreData and onError below.
        refreshHandler = RefreshHandler.create(mSmartRefreshLayout);
        refreshHandler.setOnRefreshHandlerListener(this);

        AppCompatImageView appCompatButton = (AppCompatImageView) findViewById(R.id.goback_btn);
        appCompatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseDetailActivity.this.finish();
            }
        });

        courseDetailImageView = (AppCompatImageView) findViewById(R.id.courdedetail_iv);

        coursedetail_title = (AppCompatTextView) findViewById(R.id.coursedetail_title);
        coursedetail_title_count = (AppCompatTextView) findViewById(R.id.coursedetail_title_count);

        blankImage = (AppCompatImageView) findViewById(R.id.blank_iv);
        blankImage.setVisibility(View.GONE);
        errorView = (ErrorView) findViewById(R.id.error_view);


    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        classId = bundle.getString("classId");
        className = bundle.getString("className");
        groupId = bundle.getString("groupId");
        end = bundle.getInt("end");
        total = bundle.getInt("total");
        cover = bundle.getString("cover");
        coursedetail_title.setText(className);
        coursedetail_title_count.setText(end + "/" + total);

        // An empty cover loads the bundled blank image; otherwise the URL is loaded with that same
        // image as both placeholder and error fallback.
        if (StringUtils.isEmpty(cover)) {
            Glide.with(getContext()).load(R.drawable.course_blank).into(courseDetailImageView);
        } else {
            Glide.with(getContext()).load(cover).placeholder(R.drawable.course_blank)
                    .error(R.drawable.course_blank).apply(GlideUtils.OPTIONS).into(courseDetailImageView);
        }

        if (loadingDialog != null) {
            loadingDialog.closeLoading();
            loadingDialog = null;
        }
        // The URL has to be set before autoRefresh fires the request; the response then reaches
        // onRefreshData.
        refreshHandler.setUrl(Api.USER_ROOM);
        mSmartRefreshLayout.autoRefresh();



        // Retry path: showError has already emptied the adapter, so the list that showDateList
        // reveals stays empty until the new response arrives.
        errorView.setOnErrorViewListener(new ErrorView.OnErrorViewListener() {
            @Override
            public void onRefreshClickEvent() {
                //加延时  如果马上刷新会显示出来原来的显示
                CourseDetailActivity.this.showDateList();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSmartRefreshLayout.autoRefresh();
                    }
                },200);

            }
        });

    }


    @Override
    public void onRefreshData(String result) {
        CourseDetailConverter converter = new CourseDetailConverter();
        // A null or empty conversion result shows the blank image; any rows show the list.
        List<MultipleItemEntity> roomBeans = converter.setJsonData(result).convert();
        if (roomBeans == null || roomBeans.size() == 0) {
            showBlankImage();
        } else {
            showDateList();
        }
        // The old adapter's Timer must be cancelled before it is replaced; otherwise its thread
        // keeps ticking and updating rows that are no longer shown.
        if (adapter != null) {
            adapter.stopTime();
        }
        adapter = new CourseDetailAdapter(roomBeans);
        mRecyclerView.setAdapter(adapter);
        refreshHandler.setPageInfo(15, 3);
        refreshHandler.setCurCount(adapter.getData().size());

        if (loadingDialog != null) {
            loadingDialog.closeLoading();
            loadingDialog = null;
        }

        adapter.setOnCourseDetailAdapterListener(new CourseDetailAdapter.OnCourseDetailAdapterListener() {
            @Override
            public void onRefresh() {
                // The adapter calls this one second after a countdown reaches zero; reloading the
                // first page fetches fresh room states and builds a new adapter.
                refreshHandler.firstPage(Api.USER_ROOM);
            }

            @Override
            public void onDownloadClick(final RoomBean roomBean) {
                // The statuses follow the adapter's meaning. 1 (downloading) posts a pause for the
                // class, 3 (finished) does nothing, and any other value, such as 0, 2 or 4, starts
                // a download.
                if(roomBean.getDownStatus() == 1){
                    EventBus.getDefault().post(new PauseClassIdDownEvent(roomBean.getClassId()));
                }else if(roomBean.getDownStatus() == 3){

                }else{
                    // The course is looked up by room id; its id, name and image go into the
                    // download entry, and a missing course stops the request with a toast.
                    final Course course = CourseDatas.getInstance().getCourse(roomBean.getRoomId());
                    if (course == null) {
                        showToast("未找到该课程");
                        return;
                    }
                    String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // When storage access is granted, a token request for the room returns the
                    // address that AddDownloadEvent carries. The loading indicator closes on both
                    // success and error, and an error is shown as message#code.
                    if (EasyPermissions.hasPermissions(getContext(), perms)) {
                        LoadingUtils.show(getContext());
                        ApiUtils.requeryToken(roomBean.getClassId(), roomBean.getRoomId(), roomBean.getGroupId(), SystemUtils.getUserType(), new ApiUtils.ApiUtilsListener() {
                            @Override
                            public void onSuccess(Object result) {
                                String url = (String) result;
                                EventBus.getDefault().post(new AddDownloadEvent(roomBean.getClassId(), roomBean.getRoomName(),
                                        course.getId(), course.getName(), course.getImgUrl(), url));
                                LoadingUtils.close();
                            }

                            @Override
                            public void onError(int code, String msg) {
                                showToast(msg+"#"+code);
                                LoadingUtils.close();
                            }
                        });
                    } else {
                        // Without permission the indicator is closed and both storage permissions
                        // are requested with request code 0.
                        LoadingUtils.close();
                        EasyPermissions.requestPermissions(CourseDetailActivity.this, "点先击确定允许访问本机存储", 0, perms);
                    }
                }
            }

            @Override
            public void onStartPlayClick(RoomBean bean) {
                LiveUtils.enterClass(getContext(), bean.getClassId(), bean.getGroupId(), bean.getRoomName());
            }

            @Override
            public void onPlayVodClick(RoomBean bean) {
                // A finished download (status 3) plays back from the local cache under
                // Config.filePath; any other status plays back online.
                if (bean.getDownStatus() == 3) {
                    QXCPlayBackSDKHelper.enterCachePlayBackClass(CourseDetailActivity.this, bean.getClassId(), Config.filePath);
                } else {
                    LiveUtils.enterPlayBack(getContext(), bean.getClassId(),bean.getGroupId(), SystemUtils.getUserType());
                }
            }
        });

        // 请求全部下载状态，用于刷新列表
        EventBus.getDefault().post(new RequestAllDownEvent());
    }

    /**
     * Answer to the RequestAllDownEvent posted after each refresh. It is delivered on the main
     * thread, as the adapter's notify calls need, and is ignored before the first adapter exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ResponseAllDownEvent(ResponseAllDownEvent responseAllDownEvent){
        List<ClassBean> classBeanList = responseAllDownEvent.getClassBeanList();
        if(adapter != null){
            adapter.updateStatusByDown(classBeanList);
        }
    }

    /**
     * Applies a single class's new download status pushed while a download runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void NotifyDownEvent(NotifyDownEvent notifyDownEvent){
        if(adapter != null){
            adapter.updateStatus(notifyDownEvent.getClassId(),notifyDownEvent.getStatus());
        }
    }

    @Override
    public void onLoadMoreData(String result) {

    }

    /**
     * currentPage is not used, so every request asks for the same full list, e.g. group g1, class
     * c1 and user type 2 give "?group_id=g1&class=c1&user_type=2".
     */
    @Override
    public String getParams(int currentPage) {
        return new StringBuilder().
                append("?").
                append("group_id=").
                append(groupId).
                append("&").
                append("class=").
                append(classId).
                append("&").
                append("user_type=").append(SystemUtils.getUserType()).
                toString();
    }

    @Override
    public void onError(int code, String msg) {
        showError();
    }

    /**
     * Clearing the adapter keeps stale rows from showing again on retry; INVISIBLE hides the list
     * but keeps its layout space.
     */
    private void showError() {
        if(adapter != null){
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

    /**
     * Stops the adapter's Timer so that its thread does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.stopTime();
        }
    }

    /**
     * The activity serves as its own context for Glide, permission checks, loading dialogs and
     * class entry.
     */
    private Context getContext() {
        return this;
    }


}
