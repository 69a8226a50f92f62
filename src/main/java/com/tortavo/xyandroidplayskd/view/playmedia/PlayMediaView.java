/*
 * Shows the classroom's shared media in a LivingVideoPlayer with a small control bar, in step with
 * the room. Every command goes through apply, which stores the wanted play flag and position and,
 * once the player is prepared, seeks there and plays or pauses. Before that the command waits, and
 * the player's onPrepared applies it. A ticker posted on the main thread refreshes the seek bar
 * and the time each second while playing, and the user's clicks and seeks change the local state
 * first and then tell the room through tellRoom.
 */
package com.tortavo.xyandroidplayskd.view.playmedia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortavo.xyandroidplayskd.R;
import com.tortavo.xyandroidplayskd.inter.listener.OnLivingVideoPlayerListener;
import com.tortavo.xyandroidplayskd.player.LivingVideoPlayer;
import com.tortavo.xyandroidplayskd.utils.VideoPlayerUtils;

/**
 * The classroom's shared media (a courseware video or audio file), played in step over the room:
 * the room's commands arrive as setPlayUrl with start, pause, pauseDelayInvoke or stop, and the
 * user's own play, pause, seek and close go out through OnPlayMediaViewListener. Positions and
 * lengths are ms; type is "video" or "audio".
 */
public class PlayMediaView extends FrameLayout implements View.OnClickListener {

    public interface OnPlayMediaViewListener {

        void onStart(String type, String url, long time, long total, String name);

        void onPause(String type, String url, long time, long total, String name);

        void onStop(String type, long time);

        /** ms to wait before a pause from the room is applied. */
        long delayTime();

        void onVisibilityChange(int visibility);

        void onClick();
    }

    private final LivingVideoPlayer player;
    private final View audioCover;
    private final View bar;
    private final ImageView playButton;
    private final TextView timeText;
    private final SeekBar seekBar;
    private final TextView titleText;
    private OnPlayMediaViewListener listener;
    private String url;
    private String type;
    private long total;
    private String title;
    /**
     * False from each new url until the player reports prepared; while false, apply only stores
     * play and position.
     */
    private boolean prepared;
    private boolean play;
    /**
     * The last position asked for; getCurPostion returns it while not prepared.
     */
    private long position;
    /**
     * Holds only the latest delayed pause, which is the one stop cancels.
     */
    private Runnable delayedPause;

    public PlayMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_play_media, this, true);
        player = (LivingVideoPlayer) findViewById(R.id.play_media_player);
        audioCover = findViewById(R.id.play_media_audio);
        bar = findViewById(R.id.play_media_bar);
        playButton = (ImageView) findViewById(R.id.play_media_play);
        timeText = (TextView) findViewById(R.id.play_media_time);
        seekBar = (SeekBar) findViewById(R.id.play_media_seek);
        titleText = (TextView) findViewById(R.id.play_media_title);
        playButton.setOnClickListener(this);
        findViewById(R.id.play_media_close).setOnClickListener(this);
        setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The drag keeps the current play state and moves to the dropped progress, in ms
                // because the bar's max is total.
                apply(play, seekBar.getProgress());
                tellRoom();
            }
        });
        player.setOnLivingVideoPlayerListener(new OnLivingVideoPlayerListener() {
            @Override
            public void onPrepared() {
                // Applies the command stored while opening, so a start or pause that came before
                // the file was ready is not lost.
                prepared = true;
                apply(play, position);
            }

            @Override
            public void onStuck(boolean isStuck) {
            }

            @Override
            public void onError(int what, int extra) {
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
            }

            @Override
            public void onFirstRender() {
            }
        });
    }

    public void setOnPlayMediaViewListener(OnPlayMediaViewListener listener) {
        this.listener = listener;
    }

    public void setWH(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    public void setMarginTop(int top) {
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        params.topMargin = top;
        setLayoutParams(params);
    }

    /** Whether this user controls the media: shows or hides the control bar. */
    public void setShowView(boolean show) {
        bar.setVisibility(show ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        this.title = title;
        titleText.setText(title);
    }

    /** Opens url unless it is open already. */
    public void setPlayUrl(String url, String type, long total) {
        this.type = type;
        this.total = total;
        audioCover.setVisibility("audio".equals(type) ? VISIBLE : GONE);
        // The seek bar counts ms, so progress and max share one scale.
        seekBar.setMax((int) total);
        // The same url only updates type and total, so a repeated room command does not reopen the
        // file.
        if (!url.equals(this.url)) {
            this.url = url;
            prepared = false;
            player.start(url, !"audio".equals(type));
        }
    }

    public void start(long time) {
        apply(true, time);
    }

    public void pause(long time) {
        apply(false, time);
    }

    /**
     * The pause runs listener.delayTime() ms later, on the view's handler, with the time given
     * now.
     */
    public void pauseDelayInvoke(final long time) {
        delayedPause = new Runnable() {
            @Override
            public void run() {
                pause(time);
            }
        };
        postDelayed(delayedPause, listener.delayTime());
    }

    /** Stops and closes the media; time is where it stopped. */
    public void stop(long time) {
        // Both posted tasks are removed so neither touches the player after it stops; clearing url
        // lets the same url open again.
        removeCallbacks(ticker);
        removeCallbacks(delayedPause);
        player.stop();
        url = null;
        prepared = false;
        position = time;
        setVisibility(GONE);
    }

    public long getCurPostion() {
        return prepared ? player.getCurrentPosition() : position;
    }

    /** Shows the media playing or paused at time, once it is prepared. */
    private void apply(boolean play, long time) {
        this.play = play;
        position = time;
        // Any command shows the view, even before preparing; the button shows the action the next
        // tap takes.
        setVisibility(VISIBLE);
        playButton.setImageResource(play ? R.drawable.ic_player_pause : R.drawable.ic_player_start);
        if (!prepared) {
            return;
        }
        // Seeks before resuming so playback goes on from time; restart acts only when paused and
        // pause only while playing.
        player.seekTo(time);
        if (play) {
            player.restart();
        } else {
            player.pause();
        }
        // Removing first keeps a single update loop.
        removeCallbacks(ticker);
        post(ticker);
    }

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Example: at 75000 of 3725000 ms the text reads 01:15/01:02:05.
            long current = getCurPostion();
            seekBar.setProgress((int) current);
            timeText.setText(VideoPlayerUtils.formatTime(current) + "/" + VideoPlayerUtils.formatTime(total));
            if (play) {
                postDelayed(this, 1000);
            }
        }
    };

    /**
     * The listener is called without a null check, so it must be set before the user can press or
     * drag.
     */
    private void tellRoom() {
        if (play) {
            listener.onStart(type, url, getCurPostion(), total, title);
        } else {
            listener.onPause(type, url, getCurPostion(), total, title);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            apply(!play, getCurPostion());
            tellRoom();
        } else if (v.getId() == R.id.play_media_close) {
            // Close only tells the room; the view closes when stop is called.
            listener.onStop(type, getCurPostion());
        } else {
            listener.onClick();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Every change, including those from apply and stop, is reported to the listener.
        super.setVisibility(visibility);
        if (listener != null) {
            listener.onVisibilityChange(visibility);
        }
    }
}
