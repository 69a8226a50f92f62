/*
 * Full-screen activity that plays a list of video clips as if they were one continuous video,
 * either from local storage or online. A static launcher builds the intent, then onCreate sets up
 * the controller and player view. Next, initDate fetches the clip list and startPlay runs once it
 * arrives. Clip durations are summed into one timeline, so the seek bar, seeking, position and
 * buffer reports all convert between whole-timeline offsets and an offset within the current clip,
 * tracked by mVideoIndex. In online mode a Connection is also opened, and it ends playback when it
 * reports a repeated login.
 */
package com.tortavo.xyandroidplayskd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.tortavo.classcommonlib.app.QXC;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.interceptors.DebugInterceptor;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.xyandroidplayskd.R;
import com.tortavo.xyandroidplayskd.api.ApiUtils;
import com.tortavo.xyandroidplayskd.bean.SourceBean;
import com.tortavo.xyandroidplayskd.bean.VideoBean;
import com.tortavo.xyandroidplayskd.controller.PlayBackController;
import com.tortavo.xyandroidplayskd.controller.listener.OnMediaPlayerListener;
import com.tortavo.xyandroidplayskd.controller.listener.OnVideoPlayerControllerListener;
import com.tortavo.xyandroidplayskd.dialog.VideoClarity;
import com.tortavo.xyandroidplayskd.manager.VideoPlayerManager;
import com.tortavo.xyandroidplayskd.player.VideoPlayer;
import com.tortavo.xyandroidplayskd.utils.Connection;
import com.tortavo.xyandroidplayskd.utils.VideoBeanUtils;
import com.tortavo.xyandroidplayskd.utils.VideoLogUtil;
import com.tortavo.xyandroidplayskd.utils.VideoPlayerUtils;
import com.tortavo.xyandroidplayskd.view.subsectionbar.SeekBarBean;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayBackActivity extends AppCompatActivity {


    /**
     * Sets up the REST client, preferences and the QXC configuration with a fixed API host before
     * launching, because the launched activity calls ApiUtils.getVideList during onCreate; the
     * token and name are passed through the intent for that call and for the Connection.
     */
    public static void playOnLine(Context context, String token,String name) {
        Log.d(TAG, "playOnLine");
        RestClient.init(context.getApplicationContext());
        XYPreference.init(context.getApplicationContext());
        QXC.init(context.getApplicationContext())
                .withApiHost("https://cms.example")
                .withInterceptor(new DebugInterceptor("test", R.raw.test))
                .configure();
        Intent intent = new Intent(context, PlayBackActivity.class);
        intent.putExtra(TOKEN,token);
        intent.putExtra(NAME,name);
        intent.putExtra(PLAY_TYPE, PLAY_TYPE_ONLINE);
        context.startActivity(intent);
    }



    /**
     * Launches local playback. Unlike playOnLine it does no client setup; classId and path are
     * later joined into the source line and into each clip URL.
     */
    public static void playLocal(Context context, String classId, String path) {
        Log.d(TAG, "playLocal classId = " + classId + " path=" + path);
        Intent intent = new Intent(context, PlayBackActivity.class);
        intent.putExtra(CLASSID, classId);
        intent.putExtra(PATH, path);
        intent.putExtra(PLAY_TYPE, PLAY_TYPE_LOCAL);
        context.startActivity(intent);
    }


    /**
     * Not read anywhere in this class.
     */
    private final static String SOURCEBEANS = "sourceBeans";
    private final static String VIDEOBEANS = "videobeans";

    private final static String TOKEN = "token";
    private final static String NAME = "name";
    private final static String CLASSID = "classid";
    private final static String PATH = "path";
    private final static String PLAY_TYPE = "playtype";
    private final static String TITLE = "title";
    /**
     * Sum of getDuration() over all clips, in the same units as VideoBean durations; it is the
     * length of the combined timeline and the divisor for seek-bar per-mille values. It is only
     * ever added to, so it assumes initVideoBean runs once.
     */
    private long mDurationSum = 0;

    /**
     * Index into videoBeans of the clip the player currently holds; every whole-timeline
     * conversion adds or subtracts the durations of the clips before it.
     */
    private int mVideoIndex=0;//获取当前播放集数position

    private VideoPlayer mVideoPlayer;
    private PlayBackController controller;
    private List<SeekBarBean> seekBarBeans;
    private String title;
    //本地播放
    private String classId;
    private String path;
    //在线播放
    private String token;
    private String name;


    public static final String TAG = "qxc-log PlayBack";
    private Context mContext;
    private List<SourceBean> sourceBeans;
    private ArrayList<VideoBean> videoBeans;
    public static final int PLAY_TYPE_LOCAL = 0;
    public static final int PLAY_TYPE_ONLINE = 1;

    /**
     * Read from the intent in initDate; defaults to online when the extra is missing.
     */
    private int playType = PLAY_TYPE_ONLINE;


    /**
     * Only created in online mode, so it is null for local playback and onDestroy checks for that.
     */
    private Connection connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initPlayer must run before initDate, because initDate and its fetch callback call
        // methods on controller.
        setContentView(R.layout.activity_play_back);
        initPlayer();
        initDate();
    }


    private void initDate(){
        mContext = getApplicationContext();
        sourceBeans = new ArrayList<>();
        // Local playback uses path + classId + "/" as its single line; for example, path
        // "/sdcard/v/" with classId "42" gives "/sdcard/v/42/". Online playback uses a fixed media
        // server line instead.
        playType = getIntent().getIntExtra(PLAY_TYPE, PLAY_TYPE_ONLINE);
        if (playType == PLAY_TYPE_LOCAL) {
            classId = getIntent().getStringExtra(CLASSID);
            path = getIntent().getStringExtra(PATH);
            sourceBeans.add(new SourceBean("线路1",path+classId+"/"));
            controller.setTitle(title);
        } else {
            token = getIntent().getStringExtra(TOKEN);
            sourceBeans.add(new SourceBean("线路1","http://media.example/mediaserver/"));
            name = getIntent().getStringExtra(NAME);
        }
        // Both token and classId are passed whatever the mode, so one of them is null: classId
        // when online, token when local. On success the clip list is prepared and playback starts;
        // on error the message is shown and the activity closes.
        ApiUtils.getVideList(token, classId, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                title = VideoBeanUtils.title;
                controller.setTitle(title);
                videoBeans = (ArrayList<VideoBean>) data;
                LogUtils.tag("main").i(videoBeans);
                initVideoBean();
                startPlay();
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(PlayBackActivity.this, message, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        if (playType != PLAY_TYPE_LOCAL) {
            connection = new Connection(name, token);
            // loginRepeat can arrive off the main thread, so the toast and exit are posted with
            // runOnUiThread.
            connection.setOnConnectionListener(new Connection.OnConnectionListener() {
                @Override
                public void loginRepeat() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PlayBackActivity.this, "您已登录另外一台设备", Toast.LENGTH_SHORT).show();
                            exit();
                        }
                    });
                }
            });
            connection.connect();
        }
    }

    /**
     * Releases the shared player before finishing. It calls connection.close() directly, which
     * holds because it is only reached from the online-mode login listener.
     */
    private void exit() {
        VideoPlayerManager.instance().releaseVideoPlayer();
        connection.close();
        finish();
    }

    private void initPlayer() {
        controller = new PlayBackController(this);
        controller.setLoadingType(1);
        // seekBarBeans is still null on the first call from onCreate; the marked segments are
        // pushed to the controller later by getSeekBarBean once the clip list has loaded.
        if (seekBarBeans != null) {
            controller.setSeekBarBeans(seekBarBeans);
        }
        // The 1 is the index of 1.0f in the list returned by getSpeedList.
        controller.setSpeedes(getSpeedList(), 1);
        controller.setOnVideoPlayerControllerListener(onVideoPlayerControllerListener);
        controller.setOnMediaPlayerListener(onMediaPlayerListener);
        mVideoPlayer = (VideoPlayer) findViewById(R.id.main_video_player);
        mVideoPlayer.setPlayerType(111);
    }

    /**
     * Builds the total duration and, for local playback, turns each clip's relative URL into a
     * full one by prefixing path + classId + "/". It must finish before getSeekBarBean, which
     * divides by mDurationSum.
     */
    private void initVideoBean() {

        if (videoBeans == null) {
            return;
        }
        for (int i = 0; i < videoBeans.size(); i++) {
            mDurationSum += videoBeans.get(i).getDuration();
            if (playType == PLAY_TYPE_LOCAL) {
                VideoBean videoBean = videoBeans.get(i);
                videoBean.setUrl(path + classId + "/" + videoBean.getUrl());
            }
        }
        getSeekBarBean();
    }

    /**
     * Converts each marked clip into a seek-bar segment measured in thousandths of the whole
     * timeline. For example, with durations 100, 200 and 300 (sum 600) and only the second clip
     * marked, point is 100 when that clip is reached, so s = 100*1000/600 = 166 and e =
     * 200*1000/600 + 166 = 499. Multiplying before dividing keeps integer precision.
     */
    public void getSeekBarBean() {
        seekBarBeans = new ArrayList<>();
        long point = 0;
        for (int i = 0; i < videoBeans.size(); i++) {
            VideoBean videoBean = videoBeans.get(i);
            long duration = videoBean.getDuration();
            if (videoBean.isMark()) {
                long s = point * 1000 / mDurationSum;
                long e = (1000 * duration / mDurationSum) + s;
                SeekBarBean seekBarBean = new SeekBarBean(getResources().getColor(R.color.red1), (int) s, (int) e);
                seekBarBeans.add(seekBarBean);
            }
            // point is advanced for every clip, marked or not, so it always holds the start of the
            // next clip on the timeline.
            point = point + duration;
        }
        if (controller != null) {
            controller.setSeekBarBeans(seekBarBeans);
        }
    }

    /*
     * 开始播放
     * */
    public void startPlay() {
        // Only the first source line is used at start; setScouce switches to others later.
        if(sourceBeans != null && sourceBeans.size()>0){
            mVideoPlayer.setSource(sourceBeans.get(0).getLine());
        }
        if(videoBeans != null && videoBeans.size()>0){
            controller.setmVideoBeans(videoBeans);
            mVideoPlayer.setUp(videoBeans.get(0).getUrl(), null);
        }
        controller.setLength(mDurationSum);
        controller.setMax(mDurationSum);
        // The controller is attached only after the clips, length and max are set, so it sees the
        // full timeline from the start.
        mVideoPlayer.setController(controller);
        mVideoPlayer.setOnVideoPlayerListener(onVideoPlayerListener);
        onVideoPlayerControllerListener.enterFullScreen();
        // The player is idle at this point, so onCenterStart takes its start() branch and begins
        // playback.
        onVideoPlayerControllerListener.onCenterStart();
    }

    public VideoPlayer.OnVideoPlayerListener onVideoPlayerListener = new VideoPlayer.OnVideoPlayerListener() {

        @Override
        public void onSeekComplete() {

        }

        @Override
        public void onError(int what, int extra) {

        }

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            // On the last clip, playback ends and the controller gets state 7, which the log
            // labels as completed.
            if (mVideoIndex == videoBeans.size() - 1) {
                controller.onPlayStateChanged(7);
                VideoLogUtil.d("onCompletion ——> STATE_COMPLETED");
                controller.setKeepScreenOn(false);
            } else {
                // Otherwise it moves to the index from getNotSkipPosition, but only if that index
                // lies past the current one; any other result is treated as the end of playback.
                int notSkipPosition = VideoPlayerUtils.getNotSkipPosition(videoBeans, mVideoIndex);
                if (notSkipPosition > mVideoIndex) {
                    mVideoIndex = notSkipPosition;
                    mVideoPlayer.switchSource(videoBeans.get(mVideoIndex).getUrl());
                } else {
                    controller.onPlayStateChanged(7);
                    VideoLogUtil.d("onCompletion ——> STATE_COMPLETED");
                    controller.setKeepScreenOn(false);
                }
            }
        }

        @Override
        public void onMediaInfo(IMediaPlayer iMediaPlayer, int what, int extra) {

        }
    };
    /**
     * Playback speeds offered by the controller, as multipliers of normal speed.
     */
    public List<Float> getSpeedList() {
        List<Float> speedes = new ArrayList<>();
        speedes.add(0.8f);
        speedes.add(1.0f);
        speedes.add(1.25f);
        speedes.add(1.5f);
        speedes.add(2.0f);
        return speedes;
    }

    public OnVideoPlayerControllerListener onVideoPlayerControllerListener = new OnVideoPlayerControllerListener() {

        // The same control starts, pauses or resumes, depending on the player's current state; a
        // buffering state counts as the playing or paused state it belongs to.
        @Override
        public void onCenterStart() {
            if (mVideoPlayer.isIdle()) {
                mVideoPlayer.start();
            } else if (mVideoPlayer.isPlaying() || mVideoPlayer.isBufferingPlaying()) {
                mVideoPlayer.pause();
            } else if (mVideoPlayer.isPaused() || mVideoPlayer.isBufferingPaused()) {
                mVideoPlayer.restart();
            }
        }

        @Override
        public void onBack() {
            VideoPlayerManager.instance().releaseVideoPlayer();
            finish();
        }

        @Override
        public void onShare() {

        }

        // Unlike onCenterStart, this does nothing while there is no network except show a toast,
        // and it never starts an idle player.
        @Override
        public void onRestartOrPause() {
            if (VideoPlayerUtils.isConnected(mContext)) {
                if (mVideoPlayer.isPlaying() || mVideoPlayer.isBufferingPlaying()) {
                    mVideoPlayer.pause();
                } else if (mVideoPlayer.isPaused() || mVideoPlayer.isBufferingPaused()) {
                    mVideoPlayer.restart();
                }
            } else {
                Toast.makeText(mContext, "请检测是否有网络", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRetry() {
            // Retry restarts from the first clip, so mVideoIndex is reset to 0 to keep it matching
            // the loaded URL.
            if (VideoPlayerUtils.isConnected(mContext)) {
                mVideoIndex=0;
                mVideoPlayer.setUp(videoBeans.get(0).getUrl(), null);
                mVideoPlayer.restart();
            } else {
                Toast.makeText(mContext, "请检测是否有网络", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void onNetworkCutting() {
            // An idle player is set to paused so that it waits; otherwise the controller is told
            // state -1.
            if (mVideoPlayer.isIdle()) {
                mVideoPlayer.pause();//停留在暂停状态
            } else {
                controller.onPlayStateChanged(-1);
            }
        }
        @Override
        public void onHeadsetPlug(boolean isPlugin) {
            // Unplugging pauses only a playing player, and plugging back in resumes only a paused
            // one.
            if (!isPlugin && mVideoPlayer.isPlaying()) {
                mVideoPlayer.pause();
            } else if (isPlugin && mVideoPlayer.isPaused()) {
                mVideoPlayer.restart();
            }
        }

        // posstion is in thousandths of the timeline, the same scale as the seek-bar segments;
        // with mDurationSum 600000, posstion 500 gives 300000. The int is widened to long by the
        // multiplication, so the product does not overflow int.
        @Override
        public void seekToForAll(int posstion) {
            if (mVideoPlayer.isBufferingPaused() || mVideoPlayer.isPaused()) {
                mVideoPlayer.restart();
            }
            long newDuration = (posstion * mDurationSum / 1000);
            seekToForAll(newDuration);
        }
        // newDuration is a whole-timeline offset. If the target clip is marked skip, playback
        // jumps to the next playable clip, or completes if getNotSkipPosition gives no later
        // index.
        @Override
        public void seekToForAll(long newDuration) {
            if (newDuration < 0 || newDuration> mDurationSum){
                VideoLogUtil.d("设置开始跳转播放位置不能小于0");
            }
            int seekedVideoIndex = VideoPlayerUtils.getSeekedVideoIndex(videoBeans, newDuration);
            boolean isSkipSeeked = videoBeans.get(seekedVideoIndex).isSkip();
            if (isSkipSeeked) {
                int notSkipPosition = VideoPlayerUtils.getNotSkipPosition(videoBeans, seekedVideoIndex);
                if (notSkipPosition > seekedVideoIndex) {
                    mVideoIndex = notSkipPosition;
                    mVideoPlayer.switchSource(videoBeans.get(mVideoIndex).getUrl());
                } else {
                    controller.onPlayStateChanged(7);
                    VideoLogUtil.d("onCompletion ——> STATE_COMPLETED");
                    controller.setKeepScreenOn(false);
                }
            } else {
                // Before seeking, the durations of all clips before the target are subtracted,
                // turning the timeline offset into an offset within that clip. For example, with
                // durations 100000 and 200000 and a target of 250000 in clip 1, the seek is to
                // 150000. A seek within the current clip uses seekTo; otherwise the source is
                // switched with the offset.
                if (seekedVideoIndex == mVideoIndex) {
                    for (int i = 0; i < mVideoIndex; i++) {
                        newDuration -= videoBeans.get(i).getDuration();
                    }

                    mVideoPlayer.seekTo(newDuration);
                } else {
                    VideoBean videoBean = videoBeans.get(seekedVideoIndex);
                    mVideoIndex = seekedVideoIndex;
                    for (int i = 0; i < mVideoIndex; i++) {
                        newDuration -= videoBeans.get(i).getDuration();
                    }
                    mVideoPlayer.switchPlaySource(videoBean.getUrl(), newDuration);
                }
            }
        }
        @Override
        public void setSpeed(float speed) {
            mVideoPlayer.setSpeed(speed);
        }
        @Override
        public void setScouce(SourceBean data, int positon) {
            Log.i("main", "url:" + data.getLine());
            mVideoPlayer.setSource(data.getLine());
            mVideoPlayer.switchSource();
        }
        @Override
        public void onUpdateNetSpeedProgress() {
            // The speed is divided by 1024 and shown only when positive; 204800 is displayed as
            // "网速200kb".
            long speed = mVideoPlayer.getTcpSpeed();
            VideoLogUtil.i("获取网络加载速度++++++++" + speed);
            if (speed > 0) {
                int size = (int) (speed / (1024));
                controller.updateNetSpeedProgress("网速"+size + "kb");
            }
        }
        @Override
        public void setVolume(int progress) {
            mVideoPlayer.setVolume(progress);
        }
        @Override
        public void enterFullScreen() {
            // Switches to landscape before entering full screen.
            mVideoPlayer.onOrientationLandscape();
            mVideoPlayer.enterFullScreen();
        }
        @Override
        public boolean exitFullScreen() {
            return mVideoPlayer.exitFullScreen();
        }
        @Override
        public boolean isFullScreen() {
            return mVideoPlayer.isFullScreen();
        }
        @Override
        public boolean isCanFullScreen() {
            // Full screen is allowed only from the normal or tiny-window modes.
            return mVideoPlayer.isNormal() || mVideoPlayer.isTinyWindow();
        }
        @Override
        public void onAlarmAlert() {
            if (mVideoPlayer.isPlaying()) {
                mVideoPlayer.pause();//停留在暂停状态
            }
        }
        @Override
        public void checkoutClarity(VideoClarity videoClarity) {

        }
        // Picking a clip from the list updates mVideoIndex before the switch, so later timeline
        // conversions use the new clip, and tells the controller which clip to highlight.
        @Override
        public void switchPlaySource(View view, int position) {
            mVideoIndex = position;
            mVideoPlayer.switchPlaySource(videoBeans.get(position).getUrl());
            controller.setVideosIndex(position);
        }
    };

    /**
     * Answers the controller's queries about timeline-wide values, which the player alone cannot
     * give because it only knows the current clip.
     */
    OnMediaPlayerListener onMediaPlayerListener = new OnMediaPlayerListener() {
        @Override
        public long getDurationSum() {
            return mDurationSum;
        }

        @Override
        public long getCurrentPositionOfAll() {
            long position = 0;
            if (videoBeans != null && videoBeans.size() > 0) {
                position = position + mVideoPlayer.getCurrentPosition();
                for (int i = 0; i < videoBeans.size(); i++) {
                    if (i < mVideoIndex) {
                        position = position + videoBeans.get(i).getDuration();
                    }
                }
            }
            return position;
        }

        @Override
        public int getBufferPercentage() {
            return mVideoPlayer.getBufferPercentage();
        }

        // Converts the current clip's buffer percentage into a buffered offset on the whole
        // timeline. Values of 94 or more count as fully buffered, and the durations of earlier
        // clips are added; the long result is cast to int on return.
        @Override
        public int getBufferPercentageOfAll() {
            long positions = 0;
            if (videoBeans != null && videoBeans.size() > 0) {
                int bufferPercentage = mVideoPlayer.getBufferPercentage();
                if (bufferPercentage >= 94) {
                    bufferPercentage = 100;
                }
                double current = bufferPercentage / 100.0;
                positions = (int) (current * mVideoPlayer.getDuration());
                for (int i = 0; i < videoBeans.size(); i++) {
                    if (i < mVideoIndex) {
                        positions += videoBeans.get(i).getDuration();
                    }
                }
                Log.i("main", "positions:" + positions);
            }

            return (int) positions;
        }

        @Override
        public int getPlayStatus() {
            return mVideoPlayer.getPlayStatus();
        }

        // True in the idle, error, preparing, prepared and completed states; false while playing,
        // paused or buffering.
        @Override
        public boolean isCanTouch() {
            return mVideoPlayer.isIdle() || mVideoPlayer.isError() || mVideoPlayer.isPrepared()
                    || mVideoPlayer.isPreparing() || mVideoPlayer.isCompleted();
        }

        // Paused and buffering states count as playing here, meaning that a clip is loaded and
        // active.
        @Override
        public boolean isPlaying() {
            return mVideoPlayer.isPlaying() || mVideoPlayer.isPaused()
                    || mVideoPlayer.isBufferingPlaying() || mVideoPlayer.isBufferingPaused();
        }

        @Override
        public int getVolume() {
            return mVideoPlayer.getVolume();
        }

        @Override
        public int getMaxVolume() {
            return mVideoPlayer.getMaxVolume();
        }

    };

    /**
     * The shared player is released before the default back handling closes the activity.
     */
    @Override
    public void onBackPressed() {
        VideoPlayerManager.instance().releaseVideoPlayer();
        super.onBackPressed();
        finish();
    }

    /**
     * The connection exists only for online playback, hence the null check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connection != null) {
            connection.close();
        }
    }
}
