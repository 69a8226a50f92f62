/*
 * Wraps a LivingVideoPlayer in a view with a cover background, shown until the first frame
 * renders, and a name label. setLivePlayerInfo picks the layout by media type. Share-desk and
 * big-camera types fill the screen with aspect-fit sizing and cannot be dragged. Other types
 * become a small window that can be dragged and scaled, with its tool bar visible. play shows the
 * cover and, for share-desk, a loading indicator that onFirstRender or stop closes. Player events
 * go to OnLivePlayerViewListener, and the getters pass through buffer and cache statistics.
 */
package com.tortavo.qxcclasslivepluginsdk.view.liveplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavo.classcommonlib.ui.LoadingUtils;
import com.tortavo.classcommonlib.utils.DensityUtil;
import com.tortavo.classcommonlib.utils.DragUtils;
import com.tortavo.classcommonlib.view.base.BaseRelativeLayout;
import com.tortavo.qxcclasslivepluginsdk.R;
import com.tortavo.qxcclasslivepluginsdk.StuBigLiveMainActivity;
import com.tortavo.xyandroidplayskd.inter.listener.OnLivingVideoPlayerListener;
import com.tortavo.xyandroidplayskd.player.LivingVideoPlayer;

public class LivePlayerView extends BaseRelativeLayout {

    private LivingVideoPlayer liveVideoPlayer;
    private TextView nameTv;
    private FrameLayout mainVideoBg;
    private RelativeLayout toolView;

    private OnLivePlayerViewListener onLivePlayerViewListener;

    private DragUtils dragUtils;

    /**
     * These are the fallback 320x240 dimensions. setLivePlayerInfo substitutes them for a zero
     * width or height, so the ratio never divides by zero.
     */
    private int videoW = 320;
    private int videoH = 240;

    // 媒体类型，决定布局与加载提示
    private int type = StuBigLiveMainActivity.MEDIA_TYPE_NONE;


    public void setOnLivePlayerViewListener(OnLivePlayerViewListener onLivePlayerViewListener) {
        this.onLivePlayerViewListener = onLivePlayerViewListener;
    }

    public LivePlayerView(Context context) {
        super(context);
    }

    public LivePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LivePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        liveVideoPlayer = (LivingVideoPlayer)bindViewId(R.id.main_video_player);
        nameTv = (TextView)bindViewId(R.id.username_tv);
        mainVideoBg = (FrameLayout)bindViewId(R.id.video_main_bg);

        mainVideoBg.setVisibility(VISIBLE);

        toolView = (RelativeLayout)bindViewId(R.id.info_rl);


        liveVideoPlayer.setOnLivingVideoPlayerListener(new OnLivingVideoPlayerListener() {
            @Override
            public void onPrepared() {
                onLivePlayerViewListener.onSuccess();
            }

            @Override
            public void onStuck(boolean isStuck) {

            }

            @Override
            public void onError(int ret, int type) {
                onLivePlayerViewListener.onError();
                // After reporting the error, the player is restarted through its no-argument
                // start().
                liveVideoPlayer.start();
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {

            }

            @Override
            public void onFirstRender() {
                // The cover stays until the first frame is drawn; play and stop show it again. For
                // share-desk, the loading indicator opened by play closes here.
                mainVideoBg.setVisibility(GONE);
                if (type == StuBigLiveMainActivity.MEDIA_TYPE_SHAREDESK){
                    LoadingUtils.close();
                }
            }
        });

        // DragUtils handles dragging and scaling of this view and turns a tap into the click
        // forwarded to the listener. setLivePlayerInfo later enables or disables it by type.
        dragUtils = new DragUtils(this);
        dragUtils.setScaleEnable(true);
        dragUtils.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onLivePlayerViewListener.onClick();
            }
        });

        // The view starts with the placeholder text that setName shows for a null name.
        setName(null);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_liveplayer;
    }

    public void setName(String name) {
        if (name == null){
            nameTv.setText("老师未进入教室");
        }else {
            nameTv.setText(name);
        }
    }

    /**
     * type must be set through setLivePlayerInfo before play for the share-desk loading indicator
     * to appear.
     */
    public void play(String url){
        mainVideoBg.setVisibility(VISIBLE);
        liveVideoPlayer.start(url);
        liveVideoPlayer.setSpeed(1.0f);

        if (type == StuBigLiveMainActivity.MEDIA_TYPE_SHAREDESK){
            LoadingUtils.show(getContext());
        }
    }

    public void play(String url,boolean isLive){
        mainVideoBg.setVisibility(VISIBLE);
        liveVideoPlayer.start(url,isLive);
        liveVideoPlayer.setSpeed(1.0f);

        if (type == StuBigLiveMainActivity.MEDIA_TYPE_SHAREDESK){
            LoadingUtils.show(getContext());
        }
    }

    public void stop(){
        liveVideoPlayer.stop();
        mainVideoBg.setVisibility(VISIBLE);
        // Loading is closed on every stop, whatever the type.
        LoadingUtils.close();
    }

    /**
     * The size and margins depend on type and on the video-to-screen aspect ratio. Other types
     * ignore the video size apart from storing it.
     */
    public void setLivePlayerInfo(int type,int videoW,int videoH){
        this.type = type;

        this.videoW = videoW == 0 ? 320: videoW;
        this.videoH = videoH == 0 ? 240: videoH;

        double videoRatio = (this.videoW * 1.00)/(this.videoH * 1.00);

        // The cast requires the parent to be a RelativeLayout and the view to already have layout
        // params. These params are changed in place and applied again at the end.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) getLayoutParams();

        if (this.type == StuBigLiveMainActivity.MEDIA_TYPE_SHAREDESK
                || this.type == StuBigLiveMainActivity.MEDIA_TYPE_BIGCAMERA){
            toolView.setVisibility(INVISIBLE);
            dragUtils.setEnable(false);

            int screenH = DensityUtil.getScreenHeight(getContext());
            int screenW = DensityUtil.getScreenWidth(getContext());

            double screenRatio = (screenW*1.00)/(screenH * 1.00);
            // Example: a 1280x720 video (ratio about 1.78) on a 2340x1080 screen (ratio about
            // 2.17) takes this branch. Height becomes 1080, width 1920 and rightMargin
            // (2340-1920)/2 = 210, half the spare width.
            if (videoRatio < screenRatio){
                // 高度为基准点

                layoutParams.height = screenH;
                layoutParams.width = (int) (screenH*videoRatio);
                layoutParams.topMargin = 0;
                layoutParams.rightMargin = (screenW - layoutParams.width)/2;
            }else {
                //宽为基准点
                layoutParams.width = screenW;
                // A wider video, such as 1920x720 (ratio about 2.67) on the same screen, gets
                // width 2340, height (int)(2340/2.667) = 877 and topMargin (1080-877)/2 = 101.
                layoutParams.height = (int) (screenW/videoRatio);
                layoutParams.topMargin = (screenH - layoutParams.height)/2;
                layoutParams.rightMargin = 0;
            }
        }else {
            toolView.setVisibility(VISIBLE);
            dragUtils.setEnable(true);
            // Other types get a fixed 120x90dp window, 60dp from the top and 80dp from the right,
            // with dragging enabled again.
            layoutParams.height = DensityUtil.dp2px(getContext(),90);
            layoutParams.width = DensityUtil.dp2px(getContext(),120);
            layoutParams.topMargin = DensityUtil.dp2px(getContext(),60);
            layoutParams.rightMargin = DensityUtil.dp2px(getContext(),80);
        }
        setLayoutParams(layoutParams);
    }


    /**
     * Each statistics getter returns 0 instead of failing when no player is bound, so 0 can mean
     * either no data or no player.
     */
    public long getFrameTs(){
        if (liveVideoPlayer != null){
            return liveVideoPlayer.getFrameTs();
        }
        return 0;
    }
    public long getVideoBufferDuration(){
        if (liveVideoPlayer != null){
            return liveVideoPlayer.getVideoBufferDuration();
        }
        return 0;
    }
    public long getAudioBufferDuration(){
        if (liveVideoPlayer != null){
            return liveVideoPlayer.getAudioBufferDuration();
        }
        return 0;
    }
    public long getVideoCachedBytes(){
        if (liveVideoPlayer != null){
            return liveVideoPlayer.getVideoCachedBytes();
        }
        return 0;
    }

    public long getAudioCachedBytes(){
        if (liveVideoPlayer != null){
            return liveVideoPlayer.getAudioCachedBytes();
        }
        return 0;
    }
    public long getVideoCachedPackets(){
        if (liveVideoPlayer != null){
            return liveVideoPlayer.getVideoCachedPackets();
        }
        return 0;
    }
    public long getAudioCachedPackets(){
        if (liveVideoPlayer != null){
            return liveVideoPlayer.getAudioCachedPackets();
        }
        return 0;
    }
    public void setSpeed(float amount){
        if (liveVideoPlayer != null){
            liveVideoPlayer.setSpeed(amount);
        }
    }

    public interface OnLivePlayerViewListener{
        void onClick();
        void onError();
        void onSuccess();
        void onHasVideo(boolean hasVideo);
    }
}
