/*
 * Binds each room of a class to a row of type 10004 and runs a one-second countdown for rooms in
 * state -1. convert fills text, the class button and the download icons from the RoomBean stored
 * under "roombean", and sends clicks to the listener. Outside callers change download statuses
 * through updateStatus and updateStatusByDown. The constructor starts the Timer only when some row
 * counts down. onTimer lowers those times on the main thread and asks the listener to refresh once
 * one reaches zero.
 */
package com.tortavo.classmainsdk.fragment.course.detial;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;
import com.tortavo.classcommonlib.utils.DateUtils;
import com.tortavo.classnetlib.timer.BaseTimerTask;
import com.tortavo.classnetlib.timer.ITimerListener;
import com.tortavo.classmainsdk.R;
import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.view.ClassButtonView;
import com.xy.xydownloadviewsdk.bean.ClassBean;

import java.util.List;
import java.util.Timer;

public class CourseDetailAdapter extends MutipleRecyclerAdapter implements ITimerListener {

    /**
     * Shared request options for the status icons: cache everything, no fade, centre crop.
     */
    private static final RequestOptions OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate()
            .centerCrop();

    private Timer mTimer;
    /**
     * The Timer calls back on its own thread, so row changes and notify calls are posted through
     * this main-looper handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * BaseTimerTask receives this adapter as its ITimerListener, so each scheduled run ends up in
     * onTimer.
     */
    private BaseTimerTask task;
    private OnCourseDetailAdapterListener onCourseDetailAdapterListener;

    public CourseDetailAdapter(List<MultipleItemEntity> data) {
        super(data);
        addItemType(10004, R.layout.item_list_coursedetail);
        task = new BaseTimerTask(this);
        // The countdown can start as soon as the adapter is built, before the RecyclerView
        // attaches it.
        checkRunTime();
    }

    public void setOnCourseDetailAdapterListener(OnCourseDetailAdapterListener onCourseDetailAdapterListener) {
        this.onCourseDetailAdapterListener = onCourseDetailAdapterListener;
    }

    @Override
    protected void convert(MultipleViewHolder helper, MultipleItemEntity item) {
        super.convert(helper, item);
        final RoomBean bean = (RoomBean) item.getField("roombean");

        final String content = bean.getRoomName();
        String date = bean.getBeginAndEndStr();
        final int type = bean.getState();
        helper.setText(R.id.tv_teachername, "讲师：" + bean.getTeacherName("、"));
        helper.setText(R.id.coursedetail_date, date);
        helper.setText(R.id.coursedetail_content, content);
        AppCompatTextView count_time = helper.getView(R.id.count_time);
        // State -1 shows the remaining endts, which onTimer lowers by one each second, formatted
        // by DateUtils.sTohms.
        if (bean.getState() == -1) {
            count_time.setVisibility(View.VISIBLE);
            count_time.setText(DateUtils.sTohms(bean.getEndts()));
        } else {
            count_time.setVisibility(View.GONE);
        }
        ClassButtonView classBtn = helper.getView(R.id.class_btn);
        classBtn.setStype(type);

        // Rows are recycled, so all three download views are hidden first and only the status
        // branch below reveals what applies.
        final AppCompatImageView downloadbtn = helper.getView(R.id.downloadbtn);
        downloadbtn.setVisibility(View.GONE);
        final AppCompatImageView downloadingbtn = helper.getView(R.id.downloadingbtn);
        downloadingbtn.setVisibility(View.GONE);
        final AppCompatTextView down_status_tv = helper.getView(R.id.down_status_tv);
        down_status_tv.setVisibility(View.GONE);

        classBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCourseDetailAdapterListener != null) {
                    // State 1 opens playback, states 2 and -1 ignore the tap, and any other state
                    // enters the live class. State 1 is also the only state that gets download
                    // controls.
                    switch (type) {
                        case 1:
                            onCourseDetailAdapterListener.onPlayVodClick(bean);
                            break;

                        case 2:
                            break;
                        case -1:
                            break;
                        default:
                            onCourseDetailAdapterListener.onStartPlayClick(bean);
                            break;
                    }

                }
            }
        });
        if (type == 1) {
            if (bean.getDownStatus() == 4) { // 等待下载
                loadImage(downloadbtn, R.drawable.start_down_icon);
                down_status_tv.setText("等待中");
                down_status_tv.setVisibility(View.VISIBLE);
                downloadbtn.setVisibility(View.VISIBLE);
            } else if (bean.getDownStatus() == 1) { // 正在下载
                downloadingbtn.setVisibility(View.VISIBLE);
                downloadbtn.setVisibility(View.GONE);

                // This cast requires the layout to give downloadingbtn an AnimationDrawable; the
                // animation restarts on each bind.
                AnimationDrawable frameAnima = (AnimationDrawable) downloadingbtn.getDrawable();
                frameAnima.start();
            } else if (bean.getDownStatus() == 0) {
                loadImage(downloadbtn, R.drawable.start_down_icon);
                downloadbtn.setVisibility(View.VISIBLE);
            } else if (bean.getDownStatus() == 3) { // 已完成
                loadImage(downloadbtn, R.drawable.down_done_icon);
                downloadbtn.setVisibility(View.VISIBLE);
            } else if (bean.getDownStatus() == 2) {
                loadImage(downloadbtn, R.drawable.start_down_icon);
                down_status_tv.setText("下载失败");
                down_status_tv.setVisibility(View.VISIBLE);
                downloadbtn.setVisibility(View.VISIBLE);
            }

            // Recycled views keep old listeners, so both are cleared first; a finished download
            // (3) is then left with no download click at all.
            downloadbtn.setOnClickListener(null);
            downloadingbtn.setOnClickListener(null);
            if (bean.getDownStatus() != 3) {
                downloadbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCourseDetailAdapterListener != null) {
                            onCourseDetailAdapterListener.onDownloadClick(bean);
                        }
                    }
                });

                downloadingbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCourseDetailAdapterListener != null) {
                            onCourseDetailAdapterListener.onDownloadClick(bean);
                        }
                    }
                });
            }
        }

    }

    private void loadImage(AppCompatImageView imageView, int resId) {
        Glide.with(mContext).load(resId).apply(OPTIONS).into(imageView);
    }


    /**
     * Every row whose class id matches gets the new status and is redrawn, e.g. class "A" with
     * status 1 marks all of A's rows as downloading.
     */
    public void updateStatus(String classId, int status) {
        for (int i = 0; i < getData().size(); i++) {
            MultipleItemEntity entity = getData().get(i);
            RoomBean roomBean = (RoomBean) entity.getField("roombean");
            if (roomBean.getClassId().equals(classId)) {
                roomBean.setDownStatus(status);
                notifyItemChanged(i);
            }
        }
    }

    // 请求数据库返回
    public void updateStatusByDown(List<ClassBean> classBeanList) {
        // Each row takes the status of the first ClassBean with its class id, and rows with no
        // match fall back to 0. For example, rows A and B with the list [A:3] give A status 3, and
        // B becomes 0 if it was not already. The cost is rows times list size.
        for (int i = 0; i < getData().size(); i++) {
            MultipleItemEntity entity = getData().get(i);
            RoomBean roomBean = (RoomBean) entity.getField("roombean");
            boolean isMatch = false;
            for (ClassBean classBean : classBeanList) {
                if (classBean.getId().equals(roomBean.getClassId())) {
                    roomBean.setDownStatus(classBean.getStatus());
                    notifyItemChanged(i);
                    isMatch = true;
                    break;
                }
            }
            if (!isMatch) {
                if (roomBean.getDownStatus() != 0) {
                    roomBean.setDownStatus(0);
                    notifyItemChanged(i);
                }
            } else {
                notifyItemChanged(i);
            }

        }
    }


    public interface OnCourseDetailAdapterListener {
        void onDownloadClick(RoomBean bean);

        void onPlayVodClick(RoomBean bean);

        void onRefresh();

        void onStartPlayClick(RoomBean bean);

    }

    /**
     * Only a row of type 10004 in state -1 with endts above zero starts the Timer; a state -1 row
     * already at 0 does not.
     */
    private void checkRunTime() {
        // 停止上一次的
        stopTime();
        // 如果一个时间都没有 那么不开启
        if (getData() == null || getData().size() == 0) {
            return;
        }
        boolean isTimer = false;
        for (int i = 0; i < getData().size(); i++) {
            MultipleItemEntity entity = getData().get(i);
            RoomBean bean = (RoomBean) entity.getField("roombean");
            if (entity.getItemType() == 10004) {
                if (bean.getState() == -1 && bean.getEndts() > 0) {
                    isTimer = true;
                    break;
                }
            }
        }
        if (!isTimer) { // 如果是false的话 ，那么不会开启定时器
            return;
        }
        startTime();

    }

    /**
     * Cancelling first ensures at most one Timer; the first tick comes after one second and then
     * once every second.
     */
    public void startTime() {
        stopTime();
        if (mTimer == null) {
            mTimer = new Timer();
        }
        mTimer.schedule(task, 1000, 1000);
    }

    /**
     * A cancelled Timer cannot schedule again, so the field is cleared and startTime builds a new
     * one.
     */
    public void stopTime() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }


    @Override
    public void onTimer() {
        // This check runs on the Timer thread; the actual changes run in the runnable posted to
        // the main thread.
        if (getData() == null || getData().size() == 0) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < getData().size(); i++) {
                    MultipleItemEntity entity = getData().get(i);
                    RoomBean bean = (RoomBean) entity.getField("roombean");
                    if (entity.getItemType() == 10004) {
                        // Each counting row loses one second and is redrawn. When one reaches
                        // zero, the Timer stops, onRefresh is scheduled one second later, and the
                        // remaining rows are skipped this tick. For example, endts 2 shows 1, then
                        // 0, then a reload follows.
                        if (bean.getState() == -1) {
                            if (bean.getEndts() <= 0) {
                                continue;
                            }
                            bean.setEndts(bean.getEndts() - 1);
                            notifyItemChanged(i);
                            if (bean.getEndts() == 0) {
                                stopTime();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (CourseDetailAdapter.this.onCourseDetailAdapterListener != null) {
                                            CourseDetailAdapter.this.onCourseDetailAdapterListener.onRefresh();
                                        }
                                    }
                                }, 1000);
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

}
