/*
 * Counts down sixty seconds on a code-request button, showing the seconds left and keeping the
 * button unselected until the countdown ends. startTime replaces any running Timer, and onTimer,
 * the ITimerListener callback, moves each tick onto the UI thread. cleanTime stops the timer and
 * restores the label; the context must be an Activity for that thread switch.
 */
package com.tortavo.classmainsdk.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.tortavo.classnetlib.timer.BaseTimerTask;
import com.tortavo.classnetlib.timer.ITimerListener;

import java.util.Timer;

/**
 * 获取验证码倒计时按钮
 */

public class GetCodeButton extends AppCompatButton implements ITimerListener {
    private final int MAXTIME=60;
    private Context context;
    private int  curTime=0;
    private Timer mTimer;
    public GetCodeButton(Context context) {
        super(context);
        this.context=context;
    }

    public GetCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public GetCodeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }
    public void startTime(){
        //清除上一次定时器
        cleanTime();
        mTimer = new Timer();
        curTime = MAXTIME;
        setText(curTime + "s获取验证码");
        BaseTimerTask task = new BaseTimerTask(this);
        // First tick after one second, then once a second: the label goes 60s, 59s, down to 0s,
        // and the tick that takes curTime to -1 ends the countdown, about 61 seconds after the
        // start.
        mTimer.schedule(task, 1000, 1000);
        setSelected(false);
    }

    private void cleanTime(){
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            setText( "获取验证码");
        }
        // mTimer is nulled before this call so that the overridden setSelected lets true through.
        setSelected(true);
    }
    @Override
    protected void onDetachedFromWindow() {
        cleanTime();
        super.onDetachedFromWindow();
    }

    @Override
    public void onTimer() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                curTime--;
                if (curTime < 0) {
                   cleanTime();
                } else {
                    GetCodeButton.this.setText( curTime + "s获取验证码");
                }
            }
        });
    }
    @Override
    public void setSelected(boolean selected) {
        // While a countdown runs, every request is forced to false.
        if(mTimer==null){
            super.setSelected(selected);
        }else{
            super.setSelected(false);
        }
    }

}
