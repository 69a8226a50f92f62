/*
 * Subclasses draw the controls, while this class supplies the main-thread Handler that drives both
 * timers and the touch handling behind the drag gestures. A drag starts on ACTION_DOWN and becomes
 * a gesture only after moving 80 px. Each move then recomputes the value from the one read when
 * the gesture began. On ACTION_UP or ACTION_CANCEL the display hides, and a seek is applied and
 * the progress timer restarts. onTouchEvent reads onMediaPlayerListener first, so both listeners
 * must be set before touches arrive.
 */
package com.tortavo.xyandroidplayskd.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tortavo.xyandroidplayskd.controller.listener.OnMediaPlayerListener;
import com.tortavo.xyandroidplayskd.controller.listener.OnVideoPlayerControllerListener;
import com.tortavo.xyandroidplayskd.utils.VideoPlayerUtils;

/**
 * The base of a player's controller: the view laid over the picture. It holds the host's two
 * listeners, runs the progress timer (once a second of media, so faster at a higher speed) and
 * the net-speed timer (once a second), and turns a drag over the picture into a seek (sideways),
 * the volume (up or down on the right half) or the brightness (on the left half), unless the
 * screen is locked or nothing is playing.
 */
public abstract class AbsVideoPlayerController extends FrameLayout {

    protected OnVideoPlayerControllerListener onVideoPlayerControllerListener;
    protected OnMediaPlayerListener onMediaPlayerListener;

    /**
     * Because this Handler uses the main looper, updateProgress and updateNetSpeedProgress run on
     * the UI thread whichever thread starts the timers.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Divides the progress period: at 2f the timer fires every 500 ms, and at 0.5f every 2000 ms.
     */
    private float speed = 1f;

    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_POSITION = 1;
    private static final int GESTURE_VOLUME = 2;
    private static final int GESTURE_BRIGHTNESS = 3;
    /**
     * Pixels a finger must move on one axis before a drag becomes a gesture; smaller moves stay
     * ordinary touches for FrameLayout.
     */
    private static final int THRESHOLD = 80;
    private int gesture;
    private float downX;
    private float downY;
    /**
     * Recorded when the gesture starts, so each move is applied from this value rather than from
     * the previous move.
     */
    private long downPosition;
    private long newPosition;
    private int downVolume;
    private float downBrightness;

    public AbsVideoPlayerController(Context context) {
        super(context);
    }

    public void setOnVideoPlayerControllerListener(OnVideoPlayerControllerListener listener) {
        onVideoPlayerControllerListener = listener;
    }

    public void setOnMediaPlayerListener(OnMediaPlayerListener listener) {
        onMediaPlayerListener = listener;
    }

    public abstract void setLoadingType(int type);

    public abstract void setHideTime(long time);

    public abstract void setTitle(String title);

    public abstract ImageView imageView();

    public abstract void setImage(@DrawableRes int resId);

    public abstract void setLength(long length);

    public abstract void setLength(String length);

    public abstract void setCenterPlayer(boolean visibility, @DrawableRes int resId);

    public abstract void setTopPadding(float topPadding);

    public abstract boolean getLock();

    /** -1 error, 1 preparing, 2 prepared, 3 playing, 4 paused, 5/6 buffering (playing/paused), 7 completed. */
    public abstract void onPlayStateChanged(int playState);

    /** 1001 normal, 1002 full screen, 1003 tiny window. */
    public abstract void onPlayModeChanged(int playMode);

    public abstract long getDuration();

    public abstract void showComplete();

    public abstract void setTvAndAudioVisibility(boolean tv, boolean audio);

    public abstract void setTopVisibility(boolean visibility);

    /** Back to the look before playing. */
    public abstract void reset();

    /** The player is done: stop listening and timing. */
    public abstract void destroy();

    protected abstract void updateNetSpeedProgress();

    protected abstract void updateProgress();

    /** newPositionProgress: per mille of duration. */
    protected abstract void showChangePosition(long duration, int newPositionProgress);

    protected abstract void hideChangePosition();

    protected abstract void showChangeVolume(int newVolumeProgress);

    protected abstract void hideChangeVolume();

    protected abstract void showChangeBrightness(int newBrightnessProgress);

    protected abstract void hideChangeBrightness();

    protected void setSpeedVal(float speed) {
        this.speed = speed;
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // The task reposts itself, so once started it runs until cancelUpdateProgressTimer
            // removes it; speed is read on every tick, so setSpeedVal takes effect from the next
            // tick.
            handler.postDelayed(this, (long) (1000 / speed));
        }
    };

    private final Runnable netSpeedTask = new Runnable() {
        @Override
        public void run() {
            updateNetSpeedProgress();
            handler.postDelayed(this, 1000);
        }
    };

    protected void startUpdateProgressTimer() {
        // Cancelling first keeps a single chain; otherwise calling start twice would post two
        // runnables and update twice as often.
        cancelUpdateProgressTimer();
        handler.post(progressTask);
    }

    protected void cancelUpdateProgressTimer() {
        handler.removeCallbacks(progressTask);
    }

    protected void startUpdateNetSpeedTimer() {
        cancelUpdateNetSpeedTimer();
        handler.post(netSpeedTask);
    }

    protected void cancelUpdateNetSpeedTimer() {
        handler.removeCallbacks(netSpeedTask);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the screen is locked or isCanTouch is true, the event goes to FrameLayout unchanged
        // and no gesture starts.
        if (getLock() || onMediaPlayerListener.isCanTouch()) {
            return super.onTouchEvent(event);
        }
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                gesture = GESTURE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (gesture == GESTURE_NONE) {
                    // Below 80 px on both axes the move passes to super as an ordinary touch.
                    if (Math.abs(dx) < THRESHOLD && Math.abs(dy) < THRESHOLD) {
                        break;
                    }
                    // The larger axis decides: dx 120 with dy 90 picks seeking, while dx 50 with
                    // dy 100 picks volume or brightness depending on which half the down point was
                    // in.
                    startGesture(Math.abs(dx) >= Math.abs(dy));
                    // A copy set to ACTION_CANCEL makes FrameLayout drop the touch it was
                    // tracking, so releasing the gesture does not also count as a click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                moveGesture(dx, dy);
                // The move is consumed here, so FrameLayout's own handling sees no move events of
                // a running gesture.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (gesture != GESTURE_NONE) {
                    endGesture();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void startGesture(boolean sideways) {
        if (sideways) {
            gesture = GESTURE_POSITION;
            cancelUpdateProgressTimer();
            downPosition = onMediaPlayerListener.getCurrentPositionOfAll();
        } else if (downX > getWidth() / 2f) {
            gesture = GESTURE_VOLUME;
            downVolume = onMediaPlayerListener.getVolume();
        } else {
            gesture = GESTURE_BRIGHTNESS;
            float brightness = VideoPlayerUtils.scanForActivity(getContext()).getWindow().getAttributes().screenBrightness;
            // A negative window brightness means the window follows the system setting, so 0.5 is
            // used as the starting point instead.
            downBrightness = brightness < 0 ? 0.5f : brightness;
        }
    }

    private void moveGesture(float dx, float dy) {
        if (gesture == GESTURE_POSITION) {
            long duration = getDuration();
            // A full-width swipe moves one whole duration, clamped to [0, duration]: with duration
            // 600000, width 1200 and dx 300 from 100000, the target is 250000.
            newPosition = Math.max(0, Math.min(duration, downPosition + (long) (duration * dx / getWidth())));
            // Converts to per mille for the display: 250000 * 1000 / 600000 gives 416.
            showChangePosition(duration, (int) (newPosition * 1000 / duration));
        } else if (gesture == GESTURE_VOLUME) {
            int max = onMediaPlayerListener.getMaxVolume();
            // An upward drag (negative dy) raises the volume, and a third of the height covers the
            // full range: with max 15 and height 900, dy -300 from 5 gives 20, which is clamped to
            // 15.
            int volume = Math.max(0, Math.min(max, downVolume + (int) (-dy * 3 * max / getHeight())));
            onVideoPlayerControllerListener.setVolume(volume);
            showChangeVolume(volume * 100 / max);
        } else {
            // Uses the same scale as volume, a third of the height spanning 0 to 1, with a floor
            // of 0.01 so the window brightness never reaches 0.
            float brightness = Math.max(0.01f, Math.min(1f, downBrightness - dy * 3 / getHeight()));
            Window window = VideoPlayerUtils.scanForActivity(getContext()).getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.screenBrightness = brightness;
            window.setAttributes(params);
            showChangeBrightness((int) (brightness * 100));
        }
    }

    private void endGesture() {
        if (gesture == GESTURE_POSITION) {
            hideChangePosition();
            // The seek is applied only on release, using the last clamped target, and the progress
            // timer that was stopped when the drag began restarts after it.
            onVideoPlayerControllerListener.seekToForAll(newPosition);
            startUpdateProgressTimer();
        } else if (gesture == GESTURE_VOLUME) {
            hideChangeVolume();
        } else {
            hideChangeBrightness();
        }
        gesture = GESTURE_NONE;
    }

}
