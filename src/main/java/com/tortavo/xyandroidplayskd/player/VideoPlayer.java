/*
 * Wraps one IjkMediaPlayer in a view: the constructor stacks a black container and a TextureView,
 * and whichever of the surface and the media player appears second is joined to the first. Each
 * open (start, restart after completion or error, or a source switch) releases the old media
 * player and builds a new one with this view as every listener. Its events arrive in onPrepared,
 * onInfo, onError and the rest, which move currentState through setState and pass events on to the
 * controller and OnVideoPlayerListener. The url, headers, speed and a pending skip position are
 * kept across opens.
 */
package com.tortavo.xyandroidplayskd.player;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.tortavo.classnetlib.HostSetting;
import com.tortavo.xyandroidplayskd.controller.AbsVideoPlayerController;
import com.tortavo.xyandroidplayskd.manager.VideoPlayerManager;
import com.tortavo.xyandroidplayskd.utils.VideoLogUtil;
import com.tortavo.xyandroidplayskd.utils.VideoPlayerUtils;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The player view: one media player drawing into a TextureView, with its controller laid over
 * the picture. It plays one item at a time; switching opens the next item in a new media player,
 * at an offset if given, keeping the speed. States (told to the controller): -1 error, 0 idle,
 * 1 preparing, 2 prepared, 3 playing, 4 paused, 5 buffering while playing, 6 buffering while
 * paused, 7 completed. Modes: 1001 normal, 1002 full screen, 1003 tiny window.
 */
public class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener {

    /**
     * These ints reach the controller as they are, through onPlayStateChanged and
     * onPlayModeChanged, so changing a value changes what the controller receives.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_BUFFERING_PLAYING = 5;
    private static final int STATE_BUFFERING_PAUSED = 6;
    private static final int STATE_COMPLETED = 7;
    private static final int MODE_NORMAL = 1001;
    private static final int MODE_FULL_SCREEN = 1002;
    private static final int MODE_TINY_WINDOW = 1003;

    /**
     * Told of the media player's events; onCompletion decides what plays next.
     */
    public interface OnVideoPlayerListener {

        void onSeekComplete();

        void onError(int what, int extra);

        void onCompletion(IMediaPlayer iMediaPlayer);

        void onMediaInfo(IMediaPlayer iMediaPlayer, int what, int extra);
    }

    /**
     * Holds the TextureView and then the controller, so the controller is drawn over the picture
     * and the black background shows around a fitted picture.
     */
    private final FrameLayout container;
    private final TextureView textureView;
    private final AudioManager audioManager;
    /**
     * Set in onSurfaceTextureAvailable and released and nulled in onSurfaceTextureDestroyed, so it
     * is non-null only while the TextureView has a SurfaceTexture.
     */
    private Surface surface;
    /**
     * Null before the first open and after release; pause and restart touch it only in states that
     * an open has reached.
     */
    private IjkMediaPlayer mediaPlayer;
    private AbsVideoPlayerController controller;
    private OnVideoPlayerListener listener;
    private int playerType = 111;
    private int currentState = STATE_IDLE;
    private int currentMode = MODE_NORMAL;
    private String source;
    private String url;
    private Map<String, String> headers;
    /**
     * A start offset in ms that onPrepared applies once and then clears; 0 means play from the
     * beginning.
     */
    private long skipToPosition;
    /**
     * Reset to 0 on each open, so a new item does not report the old item's buffer.
     */
    private int bufferPercentage;
    private float speed = 1f;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textureView = new TextureView(context);
        // Listening for the SurfaceTexture lets the surface be attached whether it is ready before
        // or after the media player is opened.
        textureView.setSurfaceTextureListener(this);
        container.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /** 111 ijkplayer, 222 the platform player; the ijkplayer stand-in hands on to the platform player. */
    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    /** The source line: an item url without a scheme is played from under it. */
    public void setSource(String source) {
        this.source = source;
    }

    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public void setController(AbsVideoPlayerController controller) {
        // Takes any previous controller off, so only one lies over the picture; added last, the
        // new one sits above the TextureView.
        container.removeView(this.controller);
        this.controller = controller;
        controller.reset();
        container.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnVideoPlayerListener(OnVideoPlayerListener listener) {
        this.listener = listener;
    }

    /** Opens the item set up, when idle. */
    public void start() {
        // Only a fresh view or one after release is idle; in any other state this does nothing,
        // and replaying after completion goes through restart.
        if (currentState == STATE_IDLE) {
            VideoPlayerManager.instance().setCurrentVideoPlayer(this);
            openMediaPlayer();
        }
    }

    /** Goes on from a pause, or opens the item set up again after completion or an error. */
    public void restart() {
        // A pause taken while buffering resumes into buffering-while-playing, so the later
        // BUFFERING_END in onInfo moves it to playing.
        if (currentState == STATE_PAUSED || currentState == STATE_BUFFERING_PAUSED) {
            mediaPlayer.start();
            setState(currentState == STATE_PAUSED ? STATE_PLAYING : STATE_BUFFERING_PLAYING);
        } else if (currentState == STATE_COMPLETED || currentState == STATE_ERROR) {
            // Builds a new media player for the same url; an offset left by a switch that failed
            // before preparing is still applied.
            openMediaPlayer();
        }
    }

    public void pause() {
        if (currentState == STATE_PLAYING || currentState == STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();
            setState(currentState == STATE_PLAYING ? STATE_PAUSED : STATE_BUFFERING_PAUSED);
        }
    }

    /** ms into the current item. */
    public void seekTo(long position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    /** Plays url from position (ms into it). */
    public void switchPlaySource(String url, long position) {
        // Opens at once, whatever the state, releasing the old player; the offset is applied in
        // onPrepared after playback starts.
        this.url = url;
        skipToPosition = position;
        openMediaPlayer();
    }

    public void switchPlaySource(String url) {
        switchPlaySource(url, 0);
    }

    public void switchSource(String url) {
        switchPlaySource(url, 0);
    }

    /** Plays the current item again from the source line, where it was. */
    public void switchSource() {
        // The position is read before openMediaPlayer releases the old player, after which
        // getCurrentPosition would return 0.
        switchPlaySource(url, getCurrentPosition());
    }

    private void openMediaPlayer() {
        // Releasing first keeps at most one media player alive per view.
        releasePlayer();
        bufferPercentage = 0;
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        // Speed and surface are set before the data source, so the new player keeps the speed and
        // draws into the current picture; with no surface yet, onSurfaceTextureAvailable attaches
        // it later.
        mediaPlayer.setSpeed(speed);
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        // A url with a scheme or a leading slash is used as it is, as is any url when source is
        // null; otherwise the two are joined with no separator, so source "S" and url "a.mp4" give
        // "Sa.mp4".
        String playUrl = url.contains("://") || url.startsWith("/") || source == null ? url : source + url;
        VideoLogUtil.d("open " + playUrl + " with player type " + playerType);
        try {
            // prepareAsync returns at once and the result comes back as onPrepared or onError; an
            // IOException here reaches the controller as the error state but not
            // OnVideoPlayerListener.
            mediaPlayer.setDataSource(getContext(), Uri.parse(HostSetting.map(playUrl)), headers);
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (IOException e) {
            VideoLogUtil.d("open failed: " + e);
            setState(STATE_ERROR);
        }
    }

    /**
     * release and onCompletion write currentState without calling this, so the controller is not
     * told of those two changes.
     */
    private void setState(int state) {
        currentState = state;
        if (controller != null) {
            controller.onPlayStateChanged(state);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Playback starts at once, so the controller sees prepared and then playing; clearing
        // skipToPosition makes a later reopen begin at 0.
        setState(STATE_PREPARED);
        mp.start();
        if (skipToPosition != 0) {
            mp.seekTo(skipToPosition);
            skipToPosition = 0;
        }
        setState(STATE_PLAYING);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // restart from this state reopens the item from the start.
        currentState = STATE_COMPLETED;
        if (listener != null) {
            listener.onCompletion(mp);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        bufferPercentage = percent;
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (listener != null) {
            listener.onSeekComplete();
        }
    }

    /** Fits the picture into the view, keeping its shape. */
    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        // Skipped until the container is laid out, and for a zero picture size, which would divide
        // by zero.
        if (width == 0 || height == 0 || container.getWidth() == 0) {
            return;
        }
        // Example: a 1920x1080 picture in a 1000x1000 container gives min(0.52, 0.93) = 0.52, so
        // the TextureView becomes 1000x562, centred with black above and below; sarNum and sarDen
        // are not used.
        float scale = Math.min((float) container.getWidth() / width, (float) container.getHeight() / height);
        textureView.setLayoutParams(new LayoutParams((int) (width * scale), (int) (height * scale), Gravity.CENTER));
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        VideoLogUtil.d("error " + what + " " + extra);
        // Returning true marks the error as handled by this view.
        setState(STATE_ERROR);
        if (listener != null) {
            listener.onError(what, extra);
        }
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Buffering from playing or paused moves to the matching buffering state, and its end
        // moves back to where it came from; in other states, such as preparing, the info is only
        // passed on.
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (currentState == STATE_PLAYING || currentState == STATE_PAUSED) {
                setState(currentState == STATE_PLAYING ? STATE_BUFFERING_PLAYING : STATE_BUFFERING_PAUSED);
            }
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (currentState == STATE_BUFFERING_PLAYING || currentState == STATE_BUFFERING_PAUSED) {
                setState(currentState == STATE_BUFFERING_PLAYING ? STATE_PLAYING : STATE_PAUSED);
            }
        }
        if (listener != null) {
            listener.onMediaInfo(mp, what, extra);
        }
        return true;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (mediaPlayer != null) {
            mediaPlayer.setSpeed(speed);
        }
    }

    /** Bytes a second coming in. */
    public long getTcpSpeed() {
        return mediaPlayer == null ? 0 : mediaPlayer.getTcpSpeed();
    }

    public int getVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setVolume(int volume) {
        // Sets the device's music stream, not this player alone, in the range 0..getMaxVolume;
        // flag 0 shows no system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /** ms into the current item. */
    public long getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    /** ms of the current item. */
    public long getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public int getPlayStatus() {
        return currentState;
    }

    public boolean isIdle() {
        return currentState == STATE_IDLE;
    }

    public boolean isPreparing() {
        return currentState == STATE_PREPARING;
    }

    public boolean isPrepared() {
        return currentState == STATE_PREPARED;
    }

    public boolean isPlaying() {
        return currentState == STATE_PLAYING;
    }

    public boolean isPaused() {
        return currentState == STATE_PAUSED;
    }

    public boolean isBufferingPlaying() {
        return currentState == STATE_BUFFERING_PLAYING;
    }

    public boolean isBufferingPaused() {
        return currentState == STATE_BUFFERING_PAUSED;
    }

    public boolean isCompleted() {
        return currentState == STATE_COMPLETED;
    }

    public boolean isError() {
        return currentState == STATE_ERROR;
    }

    public boolean isNormal() {
        return currentMode == MODE_NORMAL;
    }

    public boolean isFullScreen() {
        return currentMode == MODE_FULL_SCREEN;
    }

    public boolean isTinyWindow() {
        return currentMode == MODE_TINY_WINDOW;
    }

    public void onOrientationLandscape() {
        // Asks the hosting activity for sensor landscape; exitFullScreen hands orientation back to
        // the system.
        VideoPlayerUtils.scanForActivity(getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /** Hides the system bars so the picture takes the whole screen. */
    public void enterFullScreen() {
        // Repeat calls return early, so the controller hears the mode change once.
        if (currentMode == MODE_FULL_SCREEN) {
            return;
        }
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setMode(MODE_FULL_SCREEN);
    }

    public boolean exitFullScreen() {
        if (currentMode != MODE_FULL_SCREEN) {
            return false;
        }
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        VideoPlayerUtils.scanForActivity(getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        setMode(MODE_NORMAL);
        return true;
    }

    private void setMode(int mode) {
        currentMode = mode;
        if (controller != null) {
            controller.onPlayModeChanged(mode);
        }
    }


    /** Stops playing and frees the media player; the controller goes back to its first look. */
    public void release() {
        // The controller is reset and destroyed even when no media player was open.
        releasePlayer();
        currentState = STATE_IDLE;
        if (controller != null) {
            controller.reset();
            controller.destroy();
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // Once this is null, the getters return 0 and seekTo and setSpeed do nothing until the
            // next open.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // openMediaPlayer attaches this surface to a player opened later.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached before the surface is released so it never draws into a released
        // surface; returning true lets the TextureView release the SurfaceTexture itself.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
        }
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
