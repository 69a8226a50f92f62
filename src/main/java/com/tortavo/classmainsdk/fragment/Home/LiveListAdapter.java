/*
 * Binds live-class rows to a recycler list and keeps them in step with download progress and a
 * per-second countdown. Each entity built by LiveListConverter carries a RoomBean under the
 * "roomBean" key. convert reads that bean to fill the text, the button, the countdown and the
 * download icons, and forwards clicks to the registered OnLiveListAdapterListener. updateStatus,
 * updateStatusByDown and updateRoomBean change those beans in place and redraw the rows that
 * match. The timer starts only when a class row is in state -1 with a positive endts; onTimer
 * lowers endts each second and, when a row reaches zero, stops and asks the host to refresh.
 */
package com.tortavo.classmainsdk.fragment.Home;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.recycler.MultipleViewHolder;
import com.tortavo.classcommonlib.recycler.MutipleRecyclerAdapter;
import com.tortavo.classcommonlib.ui.ErrorView;
import com.tortavo.classcommonlib.utils.DateUtils;
import com.tortavo.classnetlib.timer.BaseTimerTask;
import com.tortavo.classnetlib.timer.ITimerListener;
import com.tortavo.classmainsdk.R;
import com.tortavo.classmainsdk.bean.RoomBean;
import com.tortavo.classmainsdk.view.ClassButtonView;
import com.xy.xydownloadviewsdk.bean.ClassBean;

import java.util.List;
import java.util.Timer;

public class LiveListAdapter extends MutipleRecyclerAdapter implements ITimerListener {

    private OnLiveListAdapterListener onLiveListAdapterListener;

    /**
     * Main-looper handler. onTimer runs on the Timer's background thread, so list reads and
     * notifyItemChanged calls are posted here.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shared Glide options for the download icons: cache every variant on disk, skip the fade
     * animation and center-crop into the view.
     */
    private static final RequestOptions OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .dontAnimate()
            .centerCrop();

    /**
     * Host callbacks for replay, download taps, the refresh after a countdown ends (onTimer passes
     * null as the id), the error row's retry and entering a live class.
     */
    public interface OnLiveListAdapterListener {
        void onPlayVodClick(RoomBean roomBean);

        void onDownloadClick(RoomBean roomBean);

        void onRefreshById(String classId);

        void onRefreshClick();

        void onStartPlayClick(RoomBean roomBean);
    }

    public void setOnLiveListAdapterListener(OnLiveListAdapterListener onLiveListAdapterListener) {
        this.onLiveListAdapterListener = onLiveListAdapterListener;
    }

    /**
     * 构造方法
     *
     * @param data
     */
    public LiveListAdapter(List<MultipleItemEntity> data) {
        super(data);
        // These item types must match the ones LiveListConverter assigns. 10008 and 10011 share
        // one layout and one bind path.
        addItemType(10008, R.layout.item_live_list);
        addItemType(10009, R.layout.item_live_list_blank);
        addItemType(10010, R.layout.item_live_top_shadow);
        addItemType(10011, R.layout.item_live_list);
        addItemType(10012, R.layout.item_live_list_error);
        // startTime builds a fresh task before it schedules one, so this instance is never
        // scheduled itself.
        task = new BaseTimerTask(this);
        // checkRunTime is called only here, so rows set after construction start the timer only if
        // startTime is called.
        checkRunTime();

    }

    @Override
    protected void convert(final MultipleViewHolder holder, MultipleItemEntity entity) {
        super.convert(holder, entity);

        // Every row type carries a RoomBean. Shadow and blank rows read it here but never use it.
        final RoomBean roomBean = entity.getField("roomBean");

        if (entity.getItemType() == 10008 || entity.getItemType() == 10011) {
            final String teacherName = roomBean.getTeacherName("、");
            final String title = roomBean.getRoomName();
            final String time = roomBean.getBeginAndEndStr();
            final int type = roomBean.getState();
            final TextView tvTitle = holder.getView(R.id.tv_title);
            final TextView tvTeacherName = holder.getView(R.id.tv_teachername);
            final TextView tvTime = holder.getView(R.id.tv_time);
            final ClassButtonView btn = holder.getView(R.id.classbtn);

            final AppCompatTextView countTimeTV = holder.getView(R.id.count_time);
            // State -1 rows show a countdown formatted from endts, which onTimer lowers by one
            // each second; rows in other states hide it.
            if (roomBean.getState() == -1) {
                countTimeTV.setVisibility(View.VISIBLE);
                countTimeTV.setText(DateUtils.sTohms(roomBean.getEndts()));
            } else {
                countTimeTV.setVisibility(View.GONE);
            }

            tvTitle.setText(title);
            tvTeacherName.setText("讲师：" + teacherName);
            tvTime.setText(time);
            btn.setStype(type);

            final AppCompatImageView freeIV = holder.getView(R.id.free_iv);
            // free_iv is shown only when the room type is 3.
            freeIV.setVisibility(roomBean.getRoomType() == 3 ? View.VISIBLE : View.GONE);

            //下载控件
            final AppCompatImageView mIvPlay = holder.getView(R.id.downloadbtn);
            // All three download widgets are hidden first because holders are recycled. Only the
            // type 1 branch below turns one back on, so rows in other states never show stale
            // download UI.
            mIvPlay.setVisibility(View.GONE);
            final AppCompatImageView mLoading = holder.getView(R.id.downloadingbtn);
            mLoading.setVisibility(View.GONE);
            final AppCompatTextView downStatusTV = holder.getView(R.id.down_status_tv);
            downStatusTV.setVisibility(View.GONE);

            // The handler uses the captured type. State 1 opens replay, states 2 and -1 do
            // nothing, and every other state goes to onStartPlayClick.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onLiveListAdapterListener != null) {
                        if (type == 1) {//回看
                            onLiveListAdapterListener.onPlayVodClick(roomBean);
                        } else if (type == 2
                                || type == -1) {
                            //不做操作
                        } else {//其他进入直播流程
                            onLiveListAdapterListener.onStartPlayClick(roomBean);
                        }
                    }
                }
            });
            // Cleared so that a recycled holder last bound to a replay row does not keep its title
            // click.
            tvTitle.setOnClickListener(null);
            if (type == 1) {//回看
                // A download status outside 0–4 matches none of these branches, so every download
                // widget stays hidden.
                if (roomBean.getDownStatus() == 4) {//等待中
                    loadImage(mIvPlay, R.drawable.start_down_icon);
                    downStatusTV.setText("等待中");
                    downStatusTV.setVisibility(View.VISIBLE);
                    mIvPlay.setVisibility(View.VISIBLE);
                } else if (roomBean.getDownStatus() == 1) {//下载中
                    mLoading.setVisibility(View.VISIBLE);
                    mIvPlay.setVisibility(View.GONE);
                    ((AnimationDrawable) mLoading.getDrawable()).start();
                } else if (roomBean.getDownStatus() == 0) {//未下载
                    loadImage(mIvPlay, R.drawable.start_down_icon);
                    mIvPlay.setVisibility(View.VISIBLE);
                } else if (roomBean.getDownStatus() == 3) {//下载完成
                    loadImage(mIvPlay, R.drawable.down_done_icon);
                    mIvPlay.setVisibility(View.VISIBLE);
                } else if (roomBean.getDownStatus() == 2) {//下载失败
                    loadImage(mIvPlay, R.drawable.start_down_icon);
                    downStatusTV.setText("下载失败");
                    downStatusTV.setVisibility(View.VISIBLE);
                    mIvPlay.setVisibility(View.VISIBLE);
                }
                //下载事件已经完成，不需要在添加监听事件
                if (roomBean.getDownStatus() != 3) {
                    //点击事件
                    mIvPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onLiveListAdapterListener != null) {
                                onLiveListAdapterListener.onDownloadClick(roomBean);
                            }

                        }
                    });
                    //点击事件
                    mLoading.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onLiveListAdapterListener != null) {
                                onLiveListAdapterListener.onDownloadClick(roomBean);
                            }

                        }
                    });
                } else {
                    // A completed download drops the icon's click. mLoading may keep an older
                    // listener, but it stays hidden for status 3.
                    mIvPlay.setOnClickListener(null);
                }
                //回看点击播放
                tvTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onLiveListAdapterListener != null) {
                            onLiveListAdapterListener.onPlayVodClick(roomBean);
                        }
                    }
                });
            }
        } else if (entity.getItemType() == 10012) {//错误
            // Error rows bind only the retry, which is forwarded as onRefreshClick.
            final ErrorView errorView = holder.getView(R.id.error_view);
            errorView.setOnErrorViewListener(new ErrorView.OnErrorViewListener() {
                @Override
                public void onRefreshClickEvent() {
                    if (onLiveListAdapterListener != null) {
                        onLiveListAdapterListener.onRefreshClick();
                    }
                }
            });
        }

    }

    /**
     * Loads a drawable resource into the icon through Glide, using OPTIONS and the adapter's
     * mContext.
     */
    private void loadImage(AppCompatImageView mIvPlay, int drawableID) {
        Glide.with(mContext)
                .load(drawableID)
                .apply(OPTIONS)
                .into(mIvPlay);
    }

    //下载模块
    public void updateStatus(String classId, int status) {
        // Checks every row by position. Each row whose classId equals classId takes the new status
        // and is redrawn. For example, status 3 makes convert show down_done_icon with no click.
        int index = 0;
        for (MultipleItemEntity entity : getData()) {
            RoomBean roomBean = entity.getField("roomBean");
            if (roomBean.getClassId().equals(classId)) {
                roomBean.setDownStatus(status);
                notifyItemChanged(index);
            }
            ++index;
        }
    }

    //更新下载列表
    public void updateStatusByDown(List<ClassBean> downingList) {
        // Reconciles every row with the download list. A row matched by id takes that entry's
        // status. An unmatched row with a nonzero status is reset to 0. For example, a row at
        // status 3 that is missing from downingList goes back to start_down_icon.
        int index = 0;
        for (MultipleItemEntity entity : getData()) {
            RoomBean roomBean = entity.getField("roomBean");

            boolean isFind = false;
            for (ClassBean bean : downingList) {
                if (bean.getId().equals(roomBean.getClassId())) {
                    roomBean.setDownStatus(bean.getStatus());
                    notifyItemChanged(index);
                    isFind = true;
                    break;
                }
            }

            if (!isFind) {
                if (roomBean.getDownStatus() != 0) {
                    roomBean.setDownStatus(0);
                    notifyItemChanged(index);
                }
            } else {
                notifyItemChanged(index);
            }
            ++index;
        }
    }

    /**
     * The fields are copied into the existing RoomBean through copy, so the entity keeps its own
     * instance. Rows with a null classId are skipped.
     */
    public void updateRoomBean(RoomBean bean) {
        int index = 0;
        for (MultipleItemEntity entity : getData()) {
            RoomBean roomBean = entity.getField("roomBean");
            if (roomBean.getClassId() != null && roomBean.getClassId().equals(bean.getClassId())) {
                roomBean.copy(bean);
                notifyItemChanged(index);
            }
            ++index;
        }
    }

    private BaseTimerTask task;

    /**
     * Starts the timer once for the first class row in state -1 with endts above zero. Null or
     * empty data, or no such row, leaves the timer off.
     */
    private void checkRunTime() {
        if (getData() == null || getData().size() == 0) {
            return;
        }
        for (int i = 0; i < getData().size(); i++) {
            MultipleItemEntity entity = getData().get(i);
            RoomBean roomBean = entity.getField("roomBean");
            if ((entity.getItemType() == 10008 || entity.getItemType() == 10011) && roomBean.getState() == -1 && roomBean.getEndts() > 0) {
                startTime();
                return;
            }
        }
    }

    /**
     * Set by startTime and cleared by stopTime. onTimer treats null as stopped and ignores late
     * ticks.
     */
    private Timer mTimer;

    public void startTime() {
        KLog.d("test time ... startTime");
        // Any running timer is cancelled first, so calling startTime twice never leaves two timers
        // ticking. A cancelled Timer cannot be reused, so a new one is created.
        stopTime();
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // a TimerTask can only be scheduled once
        task = new BaseTimerTask(this);
        // The first tick comes after one second, then one every second. For example, endts 3 goes
        // 3→2→1→0 over three ticks, and the tick that reaches 0 stops the timer.
        mTimer.schedule(task, 1000, 1000);
    }

    public void stopTime() {
        KLog.d("test time ... stopTime mTimer = " + mTimer);
        if (mTimer != null) {
            // cancel drops the pending schedule. A tick already in progress may still reach
            // onTimer, and the null check there catches it.
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onTimer() {
        if (getData() == null || getData().size() == 0) {
            return;
        }
        if (mTimer == null) {
            return;
        }
        // The work is posted to the main thread because it walks the data list and calls
        // notifyItemChanged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // the item whose countdown reached zero, if any
                RoomBean finishedBean = null;
                for (int i = 0; i < getData().size(); i++) {
                    MultipleItemEntity entity = getData().get(i);
                    RoomBean roomBean = entity.getField("roomBean");
                    if ((entity.getItemType() == 10008 || entity.getItemType() == 10011) && roomBean.getState() == -1) {
                        // Rows already at zero or below are skipped, so a finished countdown is
                        // never pushed negative.
                        if (roomBean.getEndts() <= 0) {
                            continue;
                        }
                        roomBean.setEndts(roomBean.getEndts() - 1);
                        notifyItemChanged(i);
                        // The first counting row that reaches 0 stops the whole timer and ends the
                        // scan. Rows after it are not lowered on this tick.
                        if (roomBean.getEndts() == 0) {
                            KLog.d("test time ... mTimer = " + mTimer);
                            // A tick queued before stopTime can run after it. By then mTimer is
                            // null, so this tick returns without scheduling a second refresh.
                            if (mTimer == null) {
                                return;
                            } else {
                                stopTime();
                            }
                            finishedBean = roomBean;
                            break;
                        }
                    }
                }
                if (finishedBean != null) {
                    // The refresh fires one second later, and onRefreshById receives null rather
                    // than the finished row's id.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KLog.d("test time ... onRefreshById");
                            if (onLiveListAdapterListener != null) {
                                onLiveListAdapterListener.onRefreshById(null);
                            }
                        }
                    }, 1000);
                }
            }
        });
    }
}
