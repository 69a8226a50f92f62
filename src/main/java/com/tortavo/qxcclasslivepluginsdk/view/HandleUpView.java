package com.tortavo.qxcclasslivepluginsdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

/**
 * An image button that toggles a raised-hand state. The selected state means the hand is down, and
 * every constructor starts in that state. Clicking while down raises the hand and schedules an
 * automatic lower after 15 seconds. Clicking while up lowers it at once and cancels that timer.
 * Each change is reported through the optional listener.
 */
public class HandleUpView extends AppCompatImageView {

    /**
     * Bound to the main looper, so the automatic lowering runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable;

    private OnHandleUpViewListener onHandleUpViewListener;

    public HandleUpView(Context context) {
        super(context);
        init(context);
    }

    public HandleUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HandleUpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnHandleUpViewListener(OnHandleUpViewListener onHandleUpViewListener) {
        this.onHandleUpViewListener = onHandleUpViewListener;
    }

    public interface OnHandleUpViewListener {
        void onHandleUp();

        void onHandleDown();
    }

    private void init(Context context) {
        setSelected(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected()) {
                    handleUp();
                } else {
                    handlerDown();
                }

            }
        });
    }

    /**
     * The runnable is created once and reused, so removeCallbacks can find and cancel it later.
     */
    private void handleUp() {
        setSelected(false);
        if (onHandleUpViewListener != null) {
            onHandleUpViewListener.onHandleUp();
        }
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                   handlerDown();
                }
            };
        }
        // Removing the pending runnable before posting restarts the 15,000 ms countdown instead of
        // stacking a second one.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 15000);

    }


    private void handlerDown() {
        // Cancels any pending automatic lowering, whether this call comes from a click or from the
        // timer itself.
        handler.removeCallbacks(runnable);
        setSelected(true);
        if (onHandleUpViewListener != null) {
            onHandleUpViewListener.onHandleDown();
        }
    }
}
