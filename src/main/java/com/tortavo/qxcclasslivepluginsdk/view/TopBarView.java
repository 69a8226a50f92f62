/*
 * Top bar holding back, title, danmu, manager, line-switch, online-count and tip controls, which
 * hides itself after a delay. initView binds the children, attaches click handlers and starts the
 * auto-hide timer. show slides the bar in from above and restarts the timer. hiden cancels the
 * timer and slides the bar out, and the timer's own callback is hiden. Clicks go to one
 * OnTopBarListener, and the visibility methods choose which buttons the current mode shows.
 */
package com.tortavo.qxcclasslivepluginsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavo.classcommonlib.utils.AnimatorUtils;
import com.tortavo.classcommonlib.utils.timer.TimeDelay;
import com.tortavo.classcommonlib.view.base.BaseRelativeLayout;
import com.tortavo.qxcclasslivepluginsdk.R;

public class TopBarView extends BaseRelativeLayout {
    private AppCompatImageView managerBtn;
    private ImageButton backBtn;
    private TextView titleTextView;
    private ImageView danmuBtn;
    private AppCompatTextView onlineNumTv;
    private AppCompatImageView lineSwitchBtn;

    private AppCompatButton topTipButton;
    private OnTopBarListener onTopBarListener;

    public TopBarView(Context context) {
        super(context);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        danmuBtn = findViewById(R.id.danmu_btn);
        // Selected means danmu is on, so the bar starts with danmu on and the manager button
        // hidden.
        danmuBtn.setSelected(true);
        titleTextView = (TextView) findViewById(R.id.title);
        managerBtn = (AppCompatImageView) findViewById(R.id.manager_btn);
        managerBtn.setVisibility(GONE);
        backBtn = findViewById(R.id.back_btn);
        onlineNumTv = findViewById(R.id.onlinenum_tv);
        lineSwitchBtn = findViewById(R.id.lineswitch_iv);
        topTipButton = findViewById(R.id.toptip_btn);
        initEvent();
        startTimeDelay();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_topbar;
    }

    public void showDanmuBtn(boolean isShow) {
        danmuBtn.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showManagerBtn(boolean isShow) {
        managerBtn.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * Manager mode: replaces the danmu button with the manager button.
     */
    public void isShowManagerBtn() {
        danmuBtn.setVisibility(GONE);
        managerBtn.setVisibility(VISIBLE);
    }

    public void closeManageAndDanmu() {
        danmuBtn.setVisibility(GONE);
        managerBtn.setVisibility(GONE);
    }

    public void showUserNum() {
        onlineNumTv.setVisibility(VISIBLE);
    }

    public void showLineSwitch() {
        // Line-switch mode shows the line-switch button and hides both the danmu and manager
        // buttons.
        lineSwitchBtn.setVisibility(VISIBLE);
        danmuBtn.setVisibility(GONE);
        managerBtn.setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Slides from one bar height above to y 0 with x unchanged, then restarts the timer so the
        // bar stays up for the full delay after every show.
        startAnimation(AnimatorUtils.creatMoveAnimation(getX(), -getHeight(), getX(), 0, null));
        startTimeDelay();
    }

    public void hiden() {
        // The timer is cancelled first so it cannot call hiden again during the slide-out.
        // Visibility becomes INVISIBLE only when the animation ends, so the bar stays drawn while
        // it moves.
        stopTimeDelay();
        startAnimation(AnimatorUtils.creatMoveAnimation(getX(), 0, getX(), -getHeight(), new AnimatorUtils.OnAnimatorListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat() {

            }
        }));
    }

    public void directHiden() {
        // Hides at once without animation and leaves any running timer in place.
        setVisibility(INVISIBLE);
    }

    /**
     * At most one timer is held: startTimeDelay stops and clears any previous timer before
     * creating a new one.
     */
    private TimeDelay timeDelay;

    private void startTimeDelay() {
        stopTimeDelay();
        timeDelay = new TimeDelay();
        // When the delay given as 5000 runs out, hiden slides the bar away.
        timeDelay.startTimeDelay(5000, new TimeDelay.OnTimeDelayListener() {
            @Override
            public void onTimeOn() {
                hiden();
            }
        });
    }

    private void stopTimeDelay() {
        if (timeDelay != null) {
            timeDelay.stopTimeDelay();
            timeDelay = null;
        }
    }

    public void setOnTopBarListener(OnTopBarListener onTopBarListener) {
        this.onTopBarListener = onTopBarListener;
    }

    private void initEvent() {
        topTipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both forwarding the tap and hiding the bar happen only when a listener is set.
                if (onTopBarListener != null) {
                    onTopBarListener.topTipClick();
                    hiden();
                }
            }
        });

        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTopBarListener != null) {
                    onTopBarListener.onBackClick();
                }
            }
        });

        managerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTopBarListener.onManagerClick();
            }
        });

        danmuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the state the press leads to: when selected (on) it sends false, when
                // unselected it sends true. The selection then flips to match, with or without a
                // listener.
                if (danmuBtn.isSelected()) {

                    if (onTopBarListener != null) {
                        onTopBarListener.onDanmuClick(false);
                    }
                } else {
                    if (onTopBarListener != null) {
                        onTopBarListener.onDanmuClick(true);
                    }
                }
                danmuBtn.setSelected(!danmuBtn.isSelected());
            }
        });

        lineSwitchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTopBarListener != null) {
                    onTopBarListener.lineSwitchClick();
                }
            }
        });


    }

    public interface OnTopBarListener {
        void onBackClick();

        void onManagerClick();

        void onDanmuClick(boolean danmu);

        void lineSwitchClick();

        void topTipClick();
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setUserNum(int num) {
        // For example, num 25 gives the text 在线25人.
        String text = num + "";
        onlineNumTv.setText("在线" + text + "人");
    }

    public void isShowTopTip(boolean isShow) {
        topTipButton.setVisibility(isShow ? VISIBLE : GONE);
    }
}
