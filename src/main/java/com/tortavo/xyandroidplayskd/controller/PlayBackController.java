/*
 * Builds an on-screen control layer for video playback: it inflates a layout, wires the buttons
 * and a segmented seek bar, and forwards user actions such as start, pause, retry, back, share,
 * seek, speed change and source switch to onVideoPlayerControllerListener from the parent class.
 * The player drives it the other way through onPlayStateChanged, onPlayModeChanged and the
 * progress and gesture hooks. These toggle the loading, error and completion panels and start or
 * cancel the progress, net-speed and auto-hide timers. Receivers for connectivity, headset plug
 * and alarm broadcasts are registered in the constructor and removed by stateCompleted or destroy,
 * with flags guarding against double registration. Shared flags such as isSlideSeekBar, mIsLock
 * and topBottomVisible keep these paths consistent, so that updateProgress leaves the seek bar
 * alone while the user drags it.
 */
package com.tortavo.xyandroidplayskd.controller;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortavo.xyandroidplayskd.R;
import com.tortavo.xyandroidplayskd.bean.VideoBean;
import com.tortavo.xyandroidplayskd.controller.adapter.RightListAdapter;
import com.tortavo.xyandroidplayskd.inter.listener.OnCompletedListener;
import com.tortavo.xyandroidplayskd.inter.listener.OnPlayOrPauseListener;
import com.tortavo.xyandroidplayskd.inter.listener.OnPlayerTypeListener;
import com.tortavo.xyandroidplayskd.inter.listener.OnVideoBackListener;
import com.tortavo.xyandroidplayskd.inter.listener.OnVideoControlListener;
import com.tortavo.xyandroidplayskd.utils.VideoLogUtil;
import com.tortavo.xyandroidplayskd.utils.VideoPlayerUtils;
import com.tortavo.xyandroidplayskd.view.AnimationView;
import com.tortavo.xyandroidplayskd.view.subsectionbar.SeekBarBean;
import com.tortavo.xyandroidplayskd.view.subsectionbar.SubsectionSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频回放控制器
 */

public class PlayBackController extends AbsVideoPlayerController implements View.OnClickListener {

    /**
     * Log tag used by updateProgress for its per-update duration, position and buffer trace.
     */
    private String TAG = "PlayBackController";

    /**
     * Owned list that is handed to RightListAdapter in initView; it is refilled in place by
     * setmVideoBeans so the adapter keeps seeing the same instance.
     */
    private List<VideoBean> mVideoBeans = new ArrayList<>();
    private NetChangedReceiver netChangedReceiver;
    private HeadsetPlugReceiver headsetPlugReceiver;
    private AlarmReceiver alarmReceiver;
    private CountDownTimer mDismissTopBottomCountDownTimer;


    /**
     * Auto-hide delay in milliseconds for the top and bottom bars, 5000 by default; it is read
     * only when the dismiss timer is first built in startDismissTopBottomTimer.
     */
    private long time = 5 * 1000;

    /** 顶部控制条 */
    private AnimationView mTop;
    /** 返回 */
    private ImageView mBack;
    /** 标题 */
    private TextView mTitle;
    /** 速度 */
    private TextView mSpeed;

    /** 底部控制条 */
    private AnimationView mBottom;
    /** 播放或暂停 */
    private ImageView mRestartPause;
    /** 已播放时间 */
    private TextView mPosition;
    /** 总时间 */
    private TextView mDuration;

    /** 进度条 */
    private SubsectionSeekBar subsectionSeekBar;
    /** 视频时长 */
    private TextView mLength;

    /** 视频加载中 用于显示：暂停 直播开始 等 ...*/
    private LinearLayout mLoading;
    private ProgressBar pbLoadingRing;
    /** 视频加载中 （新）*/
    private ProgressBar pbLoadingQq;

    /** 视频加载中 显示文字 */
    private TextView mLoadText;

    /** 滑动改变位置 */
    private LinearLayout mChangePosition;
    private TextView mChangePositionCurrent;
    private ProgressBar mChangePositionProgress;

    /** 滑动改变亮度 */
    private LinearLayout mChangeBrightness;
    private ProgressBar mChangeBrightnessProgress;

    /** 滑动改变声音大小 */
    private LinearLayout mChangeVolume;
    private ProgressBar mChangeVolumeProgress;

    /** 错误显示 */
    private LinearLayout mError;
    /** 错误显示信息 */
    private TextView mTvError;
    /** 重试按钮 */
    private TextView mRetry;

    /** 播放完成 */
    private LinearLayout mCompleted;
    private TextView mReplay;
    private TextView mShare;

    /** 锁定屏幕 */
    private ImageView mIvLock;
    /** 中心开始播放按钮 */
    private ImageView mCenterStart;
    /** 加载前的网络图片 */
    private ImageView mImage;

    /** 切换右边的播放速度 */
    private AnimationView animationView;
    /**
     * Selectable playback speeds shown in the right-hand panel; mSpeedesIndex must stay a valid
     * index into this list, because setSpeedValue reads mSpeedes.get(mSpeedesIndex) without a
     * bounds check.
     */
    private List<Float> mSpeedes;
    private int mSpeedesIndex;

    /** 切换右边的播放列表 */
    private AnimationView mRightList;
    private RecyclerView mRightRv;
    private RightListAdapter rightListAdapter;

    /**
     * 是否显示中间的播放按钮
     */
    private boolean mIsCenterPlayerVisibility = false;
    private boolean mIsTvIconVisibility = false;
    private boolean mIsAudioIconVisibility = false;
    private OnVideoBackListener mBackListener;
    private OnVideoControlListener mVideoControlListener;
    private OnPlayOrPauseListener mOnPlayOrPauseListener;
    private OnCompletedListener mOnCompletedListener;
    private OnPlayerTypeListener mOnPlayerTypeListener;
    // 是否注册电量广播
    private boolean hasRegisterBatteryReceiver = false;
    // 是否注册网络广播
    private boolean hasRegisterNetReceiver = false;
    // 是否注册耳机插拔广播
    private boolean hasRegisterheadsetPlugReceiver = false;
    // 是否注册闹钟广播
    private boolean hasRegisterAlarmReceiver = false;
    // 是否响应耳机插拔
    private boolean isOpenHeadsetPlug = true;
    // 是否打开闹钟提示
    private boolean isOpenAlarmAlart = true;
    // 是否按住进度条
    private boolean isSlideSeekBar = false;

    /**
     * Last visibility requested through setTopBottomVisible; a tap on the controller itself flips
     * it, and it can be true while the bars stay hidden because the screen is locked.
     */
    private boolean topBottomVisible = true;

    /**
     * Lock state toggled by the lock icon; while it is true, setTopBottomVisible(true) leaves the
     * bars hidden.
     */
    private boolean mIsLock = false;
    /**
     * Last visibility requested for the lock icon; a tap on the controller flips it together with
     * topBottomVisible.
     */
    private boolean lockVisible = true;

    /**
     * Context from the constructor, used for inflating, for dp conversions and for registering and
     * unregistering the three receivers.
     */
    private Context mContext;
    /**
     * Forwards segment data to the segmented seek bar; the seek bar is looked up in the
     * constructor, so this takes effect any time after construction.
     */
    public void setSeekBarBeans(List<SeekBarBean> beans) {
        if (subsectionSeekBar != null) {
            subsectionSeekBar.setSeekBarBeans(beans);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Controls only whether HeadsetPlugReceiver forwards events to the listener; the receiver
     * itself stays registered either way.
     */
    public void setOpenHeadsetPlug(boolean openHeadsetPlug) {
        isOpenHeadsetPlug = openHeadsetPlug;
    }

    /**
     * Controls only whether AlarmReceiver forwards the alarm event; the registration is not
     * affected.
     */
    public void setOpenAlarmAlart(boolean openAlarmAlart) {
        isOpenAlarmAlart = openAlarmAlart;
    }

    /**
     * 获取网络变化广播实例
     */
    private class NetChangedReceiver extends BroadcastReceiver {

        /**
         * Reacts to the connectivity action only. A connected and available Wi-Fi or mobile
         * network is merely logged, while any other state of a non-null NetworkInfo is logged and
         * reported through onNetworkCutting. A missing extra is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                //网络连接发生改变
                if (info != null) {
                    if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI
                                || info.getType() == ConnectivityManager.TYPE_MOBILE) {
                            VideoLogUtil.i(getConnectionType(info.getType()) + "连上");
                        }
                    } else {
                        VideoLogUtil.i(getConnectionType(info.getType()) + "断开");
                        onVideoPlayerControllerListener.onNetworkCutting();
                    }
                }
            }
        }

        /**
         * Maps the network type to a log label; types other than Wi-Fi and mobile give an empty
         * string, so the log line then holds only the suffix.
         */
        private String getConnectionType(int type) {
            String connType = "";
            if (type == ConnectivityManager.TYPE_WIFI) {
                connType = "WIFI网络";
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                connType = "3G，4G网络数据";
            }
            return connType;
        }
    }

    /**
     * The flag makes repeated calls harmless: a second call while the flag is set neither builds
     * nor registers another receiver.
     */
    private void registerNetChangedReceiver() {
        if (!hasRegisterNetReceiver) {
            if (netChangedReceiver == null) {
                netChangedReceiver = new NetChangedReceiver();
                IntentFilter netFilter = new IntentFilter();
                netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                mContext.registerReceiver(netChangedReceiver, netFilter);
                VideoLogUtil.i("注册网络监听广播");
            }
            hasRegisterNetReceiver = true;
        }
    }

    /**
     * Unregisters only while the flag is set, so calling this from both stateCompleted and destroy
     * does not unregister twice.
     */
    private void unRegisterNetChangedReceiver() {
        if (hasRegisterNetReceiver) {
            if (netChangedReceiver != null) {
                mContext.unregisterReceiver(netChangedReceiver);
                VideoLogUtil.i("解绑注册网络监听广播");
            }
            hasRegisterNetReceiver = false;
        }
    }


    /**
     * 获取耳机插拔变化广播实例
     */
    class HeadsetPlugReceiver extends BroadcastReceiver {
        /**
         * For the wired headset action, the "state" extra 0 reports an unplug and 1 reports a
         * plug-in, each forwarded only when isOpenHeadsetPlug is true; other values and a missing
         * extra are ignored. The Bluetooth headset branch fetches the default adapter and forwards
         * nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        // 耳机拔出
                        if (isOpenHeadsetPlug)
                            onVideoPlayerControllerListener.onHeadsetPlug(false);
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        // 耳机插入
                        if (isOpenHeadsetPlug)
                            onVideoPlayerControllerListener.onHeadsetPlug(true);
                    }
                }
            }
        }
    }

    /**
     * Listens for both the wired plug action and the Bluetooth headset connection action; the same
     * flag guard as the network receiver prevents double registration.
     */
    private void registerHeadsetPlugReceiver() {
        if (!hasRegisterheadsetPlugReceiver) {
            if (headsetPlugReceiver == null) {
                headsetPlugReceiver = new HeadsetPlugReceiver();
                IntentFilter headset = new IntentFilter();
                headset.addAction(Intent.ACTION_HEADSET_PLUG);
                headset.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
                mContext.registerReceiver(headsetPlugReceiver, headset);
            }
            hasRegisterheadsetPlugReceiver = true;
        }
    }

    /**
     * Same flag guard as the network receiver, so it is safe to reach from both completion and
     * destroy.
     */
    private void unRegisterHeadsetPlugReceiver() {
        if (hasRegisterheadsetPlugReceiver) {
            if (headsetPlugReceiver != null) {
                mContext.unregisterReceiver(headsetPlugReceiver);
                VideoLogUtil.i("解除耳机插拔监听广播");
            }
            hasRegisterheadsetPlugReceiver = false;
        }
    }

    /**
     * 获取闹钟变化广播实例
     */
    private class AlarmReceiver extends BroadcastReceiver {
        /**
         * Forwards the deskclock alarm action through onAlarmAlert only when isOpenAlarmAlart is
         * true.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.android.deskclock.ALARM_ALERT")) {
                if (isOpenAlarmAlart)
                    onVideoPlayerControllerListener.onAlarmAlert();
            }
        }
    }

    /**
     * Registers for the deskclock alarm action once, guarded by hasRegisterAlarmReceiver.
     */
    private void registerAlarmReceiver() {
        if (!hasRegisterAlarmReceiver) {
            if (alarmReceiver == null) {
                alarmReceiver = new AlarmReceiver();
                IntentFilter alarm = new IntentFilter();
                alarm.addAction("com.android.deskclock.ALARM_ALERT");
                mContext.registerReceiver(alarmReceiver, alarm);
            }
            hasRegisterAlarmReceiver = true;
        }
    }

    /**
     * Unregisters only while registered, then clears the flag.
     */
    private void unRegisterAlarmReceiver() {
        if (hasRegisterAlarmReceiver) {
            if (alarmReceiver != null) {
                mContext.unregisterReceiver(alarmReceiver);
                VideoLogUtil.i("解除闹钟监听广播");
            }
            hasRegisterAlarmReceiver = false;
        }
    }

    public PlayBackController(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * The order matters: the layout must be inflated before the views are looked up, the views
     * must exist before listeners are attached, and initView needs mRightRv. The receivers are
     * registered last, so broadcasts can arrive as soon as construction ends.
     */
    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.custom_controller_backplayer, this, true);
        initFindViewById();
        initListener();
        initView();
        registerNetChangedReceiver();
        registerHeadsetPlugReceiver();
        registerAlarmReceiver();
    }

    private void initFindViewById() {
        mCenterStart = (ImageView) findViewById(R.id.center_start);
        mImage = (ImageView) findViewById(R.id.image);

        mTop = (AnimationView) findViewById(R.id.top);
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mSpeed = (TextView) findViewById(R.id.tv_speed);
        mBottom = (AnimationView) findViewById(R.id.bottom);
        mRestartPause = (ImageView) findViewById(R.id.restart_or_pause);
        mPosition = (TextView) findViewById(R.id.position);
        mDuration = (TextView) findViewById(R.id.duration);


        subsectionSeekBar = (SubsectionSeekBar) findViewById(R.id.subsection_seekbar);
        mLength = (TextView) findViewById(R.id.length);
        mLoading = (LinearLayout) findViewById(R.id.loading);
        pbLoadingRing = (ProgressBar) findViewById(R.id.pb_loading_ring);
        pbLoadingQq = (ProgressBar) findViewById(R.id.pb_loading_qq);
        mLoadText = (TextView) findViewById(R.id.load_text);
        mChangePosition = (LinearLayout) findViewById(R.id.change_position);
        mChangePositionCurrent = (TextView) findViewById(R.id.change_position_current);
        mChangePositionProgress = (ProgressBar) findViewById(R.id.change_position_progress);
        mChangeBrightness = (LinearLayout) findViewById(R.id.change_brightness);
        mChangeBrightnessProgress = (ProgressBar) findViewById(R.id.change_brightness_progress);
        mChangeVolume = (LinearLayout) findViewById(R.id.change_volume);
        mChangeVolumeProgress = (ProgressBar) findViewById(R.id.change_volume_progress);
        mError = (LinearLayout) findViewById(R.id.error);
        mTvError = (TextView) findViewById(R.id.tv_error);
        mRetry = (TextView) findViewById(R.id.retry);
        mCompleted = (LinearLayout) findViewById(R.id.completed);
        mReplay = (TextView) findViewById(R.id.replay);
        mShare = (TextView) findViewById(R.id.share);

        mIvLock = (ImageView) findViewById(R.id.iv_lock);

        animationView = (AnimationView) findViewById(R.id.right);
        mRightList = (AnimationView) findViewById(R.id.right_ll_list);
        mRightRv = (RecyclerView) findViewById(R.id.rv_right_list);

    }


    /**
     * Every button shares this controller's onClick, which tells them apart by reference. The
     * controller also registers itself, so a tap on empty space reaches the v == this branch.
     */
    private void initListener() {
        mCenterStart.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mSpeed.setOnClickListener(this);
        mRestartPause.setOnClickListener(this);

        mRetry.setOnClickListener(this);
        mReplay.setOnClickListener(this);
        mShare.setOnClickListener(this);

        mIvLock.setOnClickListener(this);

        // Seek bar callbacks: the position text follows every change, including programmatic ones.
        // Touch start pauses the auto-hide and progress timers, sets isSlideSeekBar and clears the
        // overlays. Touch end restarts the auto-hide timer and seeks the whole source to the final
        // progress.
        subsectionSeekBar.setOnSubsectionSeekBarChangeListener(new SubsectionSeekBar.onSubsectionSeekBarChangeListener() {

            @Override
            public void onProgressChanged(View seekBar, long process, boolean fromUser) {
                mPosition.setText(VideoPlayerUtils.formatTime(process));
            }

            @Override
            public void onStartTrackingTouch(View seekBar) {
                // Both timers are cancelled first so that neither hiding the bars nor a progress
                // update can interfere while the thumb is held.
                cancelDismissTopBottomTimer();
                cancelUpdateProgressTimer();
                isSlideSeekBar = true;
                cleanView();
            }

            @Override
            public void onStopTrackingTouch(View seekBar) {
                startDismissTopBottomTimer();
                // The flag is cleared before the seek so that later updateProgress calls may move
                // the bar again.
                isSlideSeekBar = false;
                mPosition.setText(VideoPlayerUtils.formatTime(subsectionSeekBar.getProgress()));
                onVideoPlayerControllerListener.seekToForAll(subsectionSeekBar.getProgress());
            }
        });

        setOnClickListener(this);
    }

    /**
     * Builds the right-hand source list; a tapped row's view and position are passed to
     * switchPlaySource.
     */
    private void initView() {

        // 初始化右边的布局列表
        mRightRv.setLayoutManager(new LinearLayoutManager(mContext));
        rightListAdapter = new RightListAdapter(mContext,mVideoBeans);
        rightListAdapter.setOnItemClickListener(new RightListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.i("main", "onItemClick position:"+position);
                onVideoPlayerControllerListener.switchPlaySource(view,position);
            }
        });
        mRightRv.setAdapter(rightListAdapter);



    }

    /**
     * 设置loading type
     */
    @Override
    public void setLoadingType(int type) {
        // Type 1 shows the ring spinner and type 2 the alternative spinner; any other value falls
        // back to the ring, so exactly one of the two is visible afterwards.
        switch (type) {
            case 1:
                pbLoadingRing.setVisibility(View.VISIBLE);
                pbLoadingQq.setVisibility(GONE);
                break;
            case 2:
                pbLoadingRing.setVisibility(GONE);
                pbLoadingQq.setVisibility(View.VISIBLE);
                break;
            default:
                pbLoadingRing.setVisibility(View.VISIBLE);
                pbLoadingQq.setVisibility(GONE);
                break;
        }
    }

    /**
     * 设置显示时间
     */
    @Override
    public void setHideTime(@IntRange(from = 1000, to = 10000) long time) {
        // Stores the auto-hide delay; once startDismissTopBottomTimer has built its timer, that
        // timer keeps the delay it was built with.
        this.time = time;
    }

    /**
     * 设置主标题
     */
    @Override
    public void setTitle(@NonNull String title) {
        mTitle.setText(title);
    }

    /**
     * 设置进度条总时间
     */
    public void setMax(long max) {
        // Zero and negative lengths are ignored. The seek bar takes the full long, while the
        // position-change popup bar takes an int cast, so both use the same units that
        // showChangePosition later fills in.
        if ((max>0)){
            subsectionSeekBar.setMax(max);
            mChangePositionProgress.setMax((int) max);
        }
    }

    /**
     * 加载前的网络图片
     */
    @Override
    public ImageView imageView() {
        return mImage;
    }

    /**
     * 加载前的本地图片
     */
    @Override
    public void setImage(@DrawableRes int id) {
        mImage.setImageResource(id);
    }

    /**
     * 设置速度 index 播放速度可不默认
     */
    public void setSpeedes(List<Float> speedes, int index) {
        // The speed label is applied immediately through setSpeedValue, so the list must be
        // non-null and index must lie within it.
        this.mSpeedes = speedes;
        this.mSpeedesIndex = index;
        setSpeedValue();
    }



    /**
     * 显示多速度按钮
     */
    @SuppressLint("SetTextI18n")
    public void initSpeedes() {
        // Returns without touching the panel when no speeds are set. Otherwise it rebuilds every
        // row from scratch, each tagged with its index, and then shows the panel.
        if (mSpeedes == null || mSpeedes.size() < 1) return;
        animationView.removeAllViews();
        for (int index = 0; index < mSpeedes.size(); index++) {
            LinearLayout mLinearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_item_text, null);
            TextView mTv = (TextView) mLinearLayout.findViewById(R.id.tv_text);
            ImageView mSelect = (ImageView) mLinearLayout.findViewById(R.id.tv_select);
            mLinearLayout.setTag(index);
            mLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag set below identifies the row. Selection and the player speed change
                    // only when a different row is picked, but the index, label, panel hiding and
                    // progress restart run on every tap.
                    int mIndex = (int) v.getTag();
                    if (mIndex != mSpeedesIndex) {
                        for (int i = 0; i < animationView.getChildCount(); i++) {
                            animationView.getChildAt(i).setSelected(mIndex == i);
                        }
                        onVideoPlayerControllerListener.setSpeed(mSpeedes.get(mIndex));
                        mSpeed.setText(mSpeedes.get(mIndex) + "x");
                    }
                    PlayBackController.this.mSpeedesIndex = mIndex;

                    setSpeedValue();

                    setRightOfChangeSpeedVisible(false);
                    // 重新开始更新进度
                    startUpdateProgressTimer();
                }
            });
            mTv.setText(mSpeedes.get(index) + "x");
            mTv.setSelected(index == mSpeedesIndex);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Offsets each row by 60 dp times its index, so rows 0, 1 and 2 sit at 0, 60 and 120
            // dp converted to pixels.
            layoutParams.topMargin = index == 0 ? 0 : VideoPlayerUtils.dp2px(getContext(), 60) * index;
            animationView.addView(mLinearLayout, layoutParams);
        }

        setRightOfChangeSpeedVisible(true);
    }
    /**
     * 初始化播放列表
     */
    public void setmVideoBeans(List<VideoBean> mVideoBeans) {
        // Clears and refills the shared list instead of replacing it, because the adapter holds a
        // reference to this exact instance; the notify call then redraws it.
        this.mVideoBeans.clear();
        this.mVideoBeans.addAll(mVideoBeans);
        rightListAdapter.notifyDataSetChanged();
    }

    /**
     * 设置正在播放的video的index
     */
    public void setVideosIndex(int index){
        // Only marks the adapter's current row; the guard covers a missing adapter.
        if(rightListAdapter != null){
            rightListAdapter.setVideosIndex(index);
        }
    }

    /**
     * 视频时长
     */
    @Override
    public void setLength(long length) {
        mLength.setText(VideoPlayerUtils.formatTime(length));
    }

    @Override
    public void setLength(String length) {
        mLength.setText(length);
    }


    /**
     * 显示开始播放按钮 优先级最高
     */
    @Override
    public void setCenterPlayer(boolean visibility, @DrawableRes int id) {
        // The flag is kept even when visibility is false, because the pause branch of
        // onPlayStateChanged reads it to decide whether the centre button reappears.
        mIsCenterPlayerVisibility = visibility;

        /** 视频未开始前是否显示改图片*/
        if (visibility) {
            // A resource id of 0 means no custom image was supplied, so the built-in start icon is
            // used.
            if (id != 0) {
                mCenterStart.setImageResource(id);
            } else {
                mCenterStart.setImageResource(R.drawable.ic_player_center_start);
            }
        }
    }


    /**
     * 设置顶部控制条的上边距
     */
    @Override
    public void setTopPadding(float topPadding) {
        //为0时使用默认距离10dp
        if (topPadding == 0) {
            topPadding = 10;
        }
        // Only the top padding is configurable; left and right stay at 10 dp and bottom at 0, all
        // converted to pixels through dp2px.
        mTop.setPadding(VideoPlayerUtils.dp2px(mContext, 10), VideoPlayerUtils.dp2px(mContext, topPadding), VideoPlayerUtils.dp2px(mContext, 10), 0);
        mTop.invalidate();
    }

    @Override
    public boolean getLock() {
        return mIsLock;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 播放状态改变
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onPlayStateChanged(int playState) {

        // Each code selects a fixed set of view and timer changes. Code 1 runs startPreparing, 2
        // starts progress updates and stops the net-speed timer, 3 hides the overlays, shows the
        // pause icon and arms auto-hide, and 4 shows the start icon and keeps the bars up. Codes 5
        // and 6 show the loading panel, and only 6 starts the net-speed timer. Codes -1 and 7 go
        // to the error and completion routines, and unknown codes are ignored.
        switch (playState) {
            case 1:
                startPreparing();
                break;
            case 2:
                //准备完成，开始更新进度，停止网速更新
                startUpdateProgressTimer();
                cancelUpdateNetSpeedTimer();
                break;
            case 3:
                mLoading.setVisibility(GONE);
                mCenterStart.setVisibility(GONE);

                mRestartPause.setImageResource(R.drawable.ic_player_pause);

                startDismissTopBottomTimer();
                cancelUpdateNetSpeedTimer();
                startUpdateProgressTimer();
                break;
            case 4:
                mLoading.setVisibility(GONE);
                // The centre button comes back here only if setCenterPlayer last asked for it.
                mCenterStart.setVisibility(mIsCenterPlayerVisibility ? VISIBLE : GONE);


                mRestartPause.setImageResource(R.drawable.ic_player_start);
                cancelDismissTopBottomTimer();
                cancelUpdateNetSpeedTimer();
                break;
            case 5:
                mLoading.setVisibility(View.VISIBLE);
                mCenterStart.setVisibility(GONE);
                mRestartPause.setImageResource(R.drawable.ic_player_pause);
                mLoadText.setText("正在准备...");
                cancelUpdateNetSpeedTimer();
                break;
            case 6:
                mLoading.setVisibility(View.VISIBLE);
                mRestartPause.setImageResource(R.drawable.ic_player_start);
                mLoadText.setText("正在准备...");
                cancelDismissTopBottomTimer();
                startUpdateNetSpeedTimer();
                break;
            case -1:
                stateError();
                break;
            case 7:
                stateCompleted();
                break;
            default:
                break;
        }
    }

    private void startPreparing() {
        // Clears the poster and any error or completion panels and starts net-speed polling, so
        // the loading text can be replaced by speed readings.
        mImage.setVisibility(GONE);
        mLoading.setVisibility(VISIBLE);
        mLoadText.setText("正在准备...");
        mError.setVisibility(GONE);
        mCompleted.setVisibility(GONE);
        mCenterStart.setVisibility(GONE);
        mLength.setVisibility(GONE);
        startUpdateNetSpeedTimer();
    }

    /**
     * Hides every overlay that would cover the video while the user drags the seek bar; the bars
     * and the lock icon are left as they are.
     */
    private void cleanView() {
        mImage.setVisibility(GONE);
        mError.setVisibility(GONE);
        mLoading.setVisibility(GONE);
        mCompleted.setVisibility(GONE);
        mCenterStart.setVisibility(GONE);
        mLength.setVisibility(GONE);
    }

    /**
     * 加载错误
     */
    private void stateError() {
        // All bars are hidden first and then the top bar alone is shown, so the error panel
        // appears with just the top bar.
        setTopBottomVisible(false);
        mTop.setVisibility(VISIBLE);
        mError.setVisibility(VISIBLE);
        cancelUpdateProgressTimer();
        cancelUpdateNetSpeedTimer();
        //没网提示
        if (!VideoPlayerUtils.isConnected(mContext)) {
            mTvError.setText("没有网络，请链接网络");
        } else {
            mTvError.setText("播放错误，请重试");
        }
    }

    /**
     * 加载完成
     */
    private void stateCompleted() {
        // Moves the bar to its maximum before the progress timer stops, then shows the poster and
        // the completion panel. All three receivers are unregistered, so headset, alarm and
        // network events are no longer forwarded after playback ends.
        updateProgressComplete();
        cancelUpdateProgressTimer();
        mImage.setVisibility(View.VISIBLE);
        mCompleted.setVisibility(VISIBLE);
        mLoading.setVisibility(GONE);
        if (mOnCompletedListener != null) mOnCompletedListener.onCompleted();
        unRegisterNetChangedReceiver();
        unRegisterHeadsetPlugReceiver();
        unRegisterAlarmReceiver();
        cancelUpdateNetSpeedTimer();
    }

    /**
     * 播放模式改变
     */
    @Override
    public void onPlayModeChanged(int playMode) {
        // Every mode shows the back button; 1001, 1002 and 1003 call onNormal, onFullScreen and
        // onTinyWindow respectively when a type listener is set, and other values do nothing.
        switch (playMode) {
            case 1001:
                mBack.setVisibility(VISIBLE);
                if (mOnPlayerTypeListener != null) mOnPlayerTypeListener.onNormal();
                break;
            case 1002:
                mBack.setVisibility(VISIBLE);
                if (mOnPlayerTypeListener != null) mOnPlayerTypeListener.onFullScreen();
                break;
            case 1003:
                mBack.setVisibility(VISIBLE);
                if (mOnPlayerTypeListener != null) mOnPlayerTypeListener.onTinyWindow();
                break;
            default:
                break;
        }
    }

    @Override
    public long getDuration() {
        // The duration comes from the media listener's total over all parts, the same value
        // updateProgress uses.
        return onMediaPlayerListener.getDurationSum();
    }


    @Override
    public void showComplete() {
        mCompleted.setVisibility(VISIBLE);
    }



    @Override
    public void setTvAndAudioVisibility(boolean tv, boolean audio) {
    }

    @Override
    public void setTopVisibility(boolean visibility) {
    }

    @Override
    public void reset() {
        // Both visibility flags are cleared while the bars are made visible below, so the flags
        // and the views disagree until the next toggle.
        this.topBottomVisible = false;
        this.lockVisible = false;
        cancelUpdateProgressTimer();
        cancelDismissTopBottomTimer();
        // Progress and buffer are zeroed and the poster, centre button, length and bars are
        // restored, while the lock icon and the loading, error and completion panels are hidden.
        subsectionSeekBar.setProgress( 0);
        subsectionSeekBar.setSecondaryProgress(0);
        mCenterStart.setVisibility(VISIBLE);

        mLength.setVisibility(VISIBLE);

        mIvLock.setVisibility(GONE);

        mImage.setVisibility(VISIBLE);
        mBottom.setVisibility(View.VISIBLE);
        mTop.setVisibility(View.VISIBLE);
        mBack.setVisibility(View.VISIBLE);

        mLoading.setVisibility(GONE);
        mError.setVisibility(GONE);
        mCompleted.setVisibility(GONE);
    }

    @Override
    public void destroy() {
        // Removes all three receivers through their guarded unregister methods and stops the
        // progress and net-speed timers.
        unRegisterNetChangedReceiver();
        unRegisterHeadsetPlugReceiver();
        unRegisterAlarmReceiver();
        cancelUpdateProgressTimer();
        cancelUpdateNetSpeedTimer();
    }

    @Override
    public void onClick(View v) {

        if (v == mCenterStart) {
            onVideoPlayerControllerListener.onCenterStart();
        } else if (v == mBack) {
            onVideoPlayerControllerListener.onBack();
        }else if (v == mRestartPause) {
            onVideoPlayerControllerListener.onRestartOrPause();
        }
        else if (v == mRetry) {
            onVideoPlayerControllerListener.onRetry();
        }else if (v == mReplay) {
            // Replay uses the same retry callback as the error panel's retry button.
            onVideoPlayerControllerListener.onRetry();
        }else if (v == mShare) {
            onVideoPlayerControllerListener.onShare();
        }else if (v == mIvLock) {
            // setLock receives the current state and inverts it, so each tap toggles the lock.
            setLock(mIsLock);
        }
        else if (v == mSpeed) {
            // The bars are hidden before the speed panel is built and shown.
            setTopBottomVisible(false);
            initSpeedes();
        } else if (v == this) {
            // A tap on the controller toggles the bars and the lock icon together; the right-hand
            // panels are closed only while the media listener reports playback.
            setTopBottomVisible(!topBottomVisible);
            setLockVisible(!lockVisible);
            // 仅在播放时隐藏右侧的速度和列表面板
            if (onMediaPlayerListener.isPlaying()) {
                setRightOfChangeSpeedVisible(false);
                setRightOfListVisible(false);
            }
        }
    }

    /**
     * While locked, a request to show leaves the bars hidden, but the flag still records true; a
     * request to hide always works.
     */
    public void setTopBottomVisible(boolean visible) {
        if (visible) {
            if (!mIsLock) {
                mTop.setVisibility(View.VISIBLE);
                mBottom.setVisibility(View.VISIBLE);
            }
        } else {
            mTop.setVisibility(GONE);
            mBottom.setVisibility(GONE);
        }
        this.topBottomVisible = visible;
    }
    public void setLockVisible(boolean visible) {
        if (visible) {
            mIvLock.setVisibility(View.VISIBLE);
        } else {
            mIvLock.setVisibility(GONE);
        }
        this.lockVisible = visible;
    }


    /**
     * Shows or hides the speed panel that initSpeedes fills.
     */
    public void setRightOfChangeSpeedVisible(boolean visible) {
        if (visible) {
            animationView.setVisibility(VISIBLE);
        } else {
            animationView.setVisibility(GONE);
        }
    }

    /**
     * Shows or hides the right-hand source list panel.
     */
    public void setRightOfListVisible(boolean visible) {
        if (visible) {
            mRightList.setVisibility(VISIBLE);
        } else {
            mRightList.setVisibility(GONE);
        }
    }

    /**
     * Any pending countdown is cancelled so each start counts the full delay again. The timer
     * object is built once and reused, with a 1-second tick that does nothing; when it finishes it
     * hides the bars and the lock icon.
     */
    private void startDismissTopBottomTimer() {
        cancelDismissTopBottomTimer();
        if (mDismissTopBottomCountDownTimer == null) {
            mDismissTopBottomCountDownTimer = new CountDownTimer(time, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    setTopBottomVisible(false);
                    setLockVisible(false);
                    cancelDismissTopBottomTimer();
                }
            };
        }
        mDismissTopBottomCountDownTimer.start();
    }

    private void cancelDismissTopBottomTimer() {
        if (mDismissTopBottomCountDownTimer != null) {
            mDismissTopBottomCountDownTimer.cancel();
        }
    }

    /**
     * The argument is the state before the tap: true unlocks and shows the bars, false locks and
     * hides them through setTopBottomVisible.
     */
    private void setLock(boolean isLock) {
        if (isLock) {//解锁
            mIsLock = false;
            mIvLock.setImageResource(R.drawable.ic_player_unlock);
            setTopBottomVisible(true);
        } else {//加锁
            mIsLock = true;
            mIvLock.setImageResource(R.drawable.ic_player_lock);
            setTopBottomVisible(false);
        }
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void updateNetSpeedProgress() {
        // Asks the controller listener for a speed update; the string overload below is what puts
        // a reading on screen.
        onVideoPlayerControllerListener.onUpdateNetSpeedProgress();
    }

    @SuppressLint("SetTextI18n")
    public void updateNetSpeedProgress(String speed) {
        // Forces the loading panel visible, so a speed reading is always shown in place of the
        // loading text.
        mLoading.setVisibility(View.VISIBLE);
        mLoadText.setText(speed);
    }


    @Override
    protected void updateProgress() {
        // 总时长为0表示还没有播放数据
        long duration = onMediaPlayerListener.getDurationSum();
        // A non-positive total means no media data yet; returning early also avoids dividing by
        // zero in the per-mille step.
        if (duration <= 0) {
            return;
        }
        /** 当前播放位置 */
        long position = onMediaPlayerListener.getCurrentPositionOfAll();
        /** 播放进度（千分比） */
        long progress = 1000 * position / duration;
        int bufferPercentage = onMediaPlayerListener.getBufferPercentageOfAll();
        Log.d(TAG,"updateProgress duration = "+duration +" position = "+position +" bufferPercentage = "+bufferPercentage);
        // The bar is not moved while the user holds it, so the drag position is not overwritten;
        // the time texts are still refreshed.
        if (!isSlideSeekBar) {
            subsectionSeekBar.setProgress( position);
            subsectionSeekBar.setSecondaryProgress(bufferPercentage);
        }
        mPosition.setText(VideoPlayerUtils.formatTime(position));
        String durationTime = VideoPlayerUtils.formatTime(duration);
        mDuration.setText(durationTime);
    }

    protected void updateProgressComplete() {
        // Both values come from the seek bar's max, so completion shows the full length for both
        // texts; for example, a max of 90000 sets both texts to the formatted 90000 and the bar to
        // its end.
        long duration = subsectionSeekBar.getMax();
        /** 播放完成时位置即为总时长 */
        long position = subsectionSeekBar.getMax();
        if (!isSlideSeekBar) {
            subsectionSeekBar.setProgress(position);
        }
        mPosition.setText(VideoPlayerUtils.formatTime(position));
        String durationTime = VideoPlayerUtils.formatTime(duration);
        mDuration.setText(durationTime);
    }



    @Override
    protected void showChangePosition(long duration, int newPositionProgress) {
        mChangePosition.setVisibility(View.VISIBLE);
        // The progress is in thousandths of the duration, so a 120000 duration at 250 gives 30000.
        // The popup bar, the seek bar and the position text are all set to this value.
        long newPosition = (long) (duration * newPositionProgress / 1000f);
        mChangePositionCurrent.setText(VideoPlayerUtils.formatTime(newPosition));
        mChangePositionProgress.setProgress(((int) (newPosition)));
        subsectionSeekBar.setProgress(newPosition);
        mPosition.setText(VideoPlayerUtils.formatTime(newPosition));

    }

    @Override
    protected void hideChangePosition() {
        mChangePosition.setVisibility(GONE);
    }

    @Override
    protected void showChangeVolume(int newVolumeProgress) {
        // Shows the volume popup with the progress value as given; hideChangeVolume removes it.
        mChangeVolume.setVisibility(View.VISIBLE);
        mChangeVolumeProgress.setProgress(newVolumeProgress);
    }

    @Override
    protected void hideChangeVolume() {
        mChangeVolume.setVisibility(GONE);
    }

    @Override
    protected void showChangeBrightness(int newBrightnessProgress) {
        // Shows the brightness popup with the progress value as given; hideChangeBrightness
        // removes it.
        mChangeBrightness.setVisibility(View.VISIBLE);
        mChangeBrightnessProgress.setProgress(newBrightnessProgress);
    }

    @Override
    protected void hideChangeBrightness() {
        mChangeBrightness.setVisibility(GONE);
    }


    public void setOnVideoBackListener(OnVideoBackListener listener) {
        mBackListener = listener;
    }

    public void setOnVideoControlListener(OnVideoControlListener listener) {
        mVideoControlListener = listener;
    }

    public void setOnPlayOrPauseListener(OnPlayOrPauseListener listener) {
        mOnPlayOrPauseListener = listener;
    }

    public void setOnCompletedListener(OnCompletedListener listener) {
        mOnCompletedListener = listener;
    }

    public void setOnPlayerTypeListener(OnPlayerTypeListener listener) {
        mOnPlayerTypeListener = listener;
    }


    /**
     * Looks up the speed at the current index and passes it to setSpeedVal; this throws if the
     * list is null or the index is out of range.
     */
    private void setSpeedValue() {
        setSpeedVal(mSpeedes.get(mSpeedesIndex));
    }

}
