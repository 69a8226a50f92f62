/*
 * A send-code button with a 60-second resend countdown. startCode cancels any running Timer,
 * disables sending, greys the button and schedules a BaseTimerTask to tick every second. Each tick
 * arrives in onTimer on the timer thread and is moved to the UI thread to decrement curTime and
 * update the label. At zero, cleanTime cancels the Timer, restores the label and re-enables
 * sending, and updateBg switches back to the active look. Callers check isEnableSendCode to decide
 * whether a tap should send.
 */
package com.tortavo.classmainsdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tortavo.classnetlib.timer.BaseTimerTask;
import com.tortavo.classnetlib.timer.ITimerListener;
import com.tortavo.classmainsdk.R;
import com.tortavo.classcommonlib.base.view.BaseLayout;

import java.util.Timer;

public class SendCodeBtn extends BaseLayout implements ITimerListener {

    private RelativeLayout mainBtn;

    private AppCompatTextView txt_code;

    /**
     * Countdown length in seconds.
     */
    private final int MAXTIME = 60;

    private int curTime = 0;

    private boolean isEnableSendCode = true;

    public boolean isEnableSendCode() {
        return isEnableSendCode;
    }

    public SendCodeBtn(Context context) {
        super(context);
    }

    public SendCodeBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendCodeBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        mainBtn = findViewById(R.id.main_btn);
        txt_code = findViewById(R.id.txt_code);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_sendcode_btn;
    }

    private Timer mTimer;

    public void startCode() {
        startTime();
    }

    private void startTime() {
        // Cancels any earlier countdown so a restart never leaves two timers ticking.
        cleanTime();
        isEnableSendCode = false;
        updateBg();
        mTimer = new Timer();
        curTime = MAXTIME;
        txt_code.setText("重新发送" + "(" + curTime + "s)");
        BaseTimerTask mTimerTask = new BaseTimerTask(this);
        // The first tick comes one second after start and then one per second. With MAXTIME 60 the
        // label runs from 60s down to 1s, and the 60th tick ends the countdown.
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    /**
     * The label is reset only when a timer was running, but sending is re-enabled either way. It
     * does not call updateBg, so callers refresh the background themselves, as onTimer does.
     */
    public void cleanTime() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null; // 定时器无用
            txt_code.setText("获取验证码");
        }
        isEnableSendCode = true;
    }

    @Override
    public void onTimer() {
        // Timer ticks run off the UI thread, so view updates go through the hosting Activity;
        // getContext must therefore be an Activity.
        Activity activityHasBtn = (Activity) getContext();
        activityHasBtn.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                curTime--;
                // The countdown ends once curTime drops to zero; the <= also stops it if the count
                // has already gone below zero.
                if (curTime <= 0) {
                    cleanTime();
                    updateBg();
                } else {
                    txt_code.setText("重新发送" + "(" + curTime + "s)");
                }
            }
        });
    }

    public void updateBg() {
        if (!isEnableSendCode) {
            mainBtn.setBackgroundResource(R.drawable.send_code_disable_corner);
            txt_code.setTextColor(Color.parseColor("#999999"));
        } else {
            mainBtn.setBackgroundResource(R.drawable.send_code_corner);
            txt_code.setTextColor(Color.parseColor("#5DC0BA"));
        }
    }
}
