/*
 * Polls the room's user count every ten seconds using a java.util.Timer and reports each result to
 * an optional listener. The constructor starts polling at once. stop() cancels the timer, and
 * start() can restart it.
 */
package com.tortavo.qxcclasslivepluginsdk.utils;

import com.tortavo.classcommonlib.api.ApiUtils;
import com.tortavo.classnetlib.timer.BaseTimerTask;
import com.tortavo.classnetlib.timer.ITimerListener;

import java.util.Timer;

public class RoomNumListener implements ITimerListener {

    private String token;
    private Timer mTimer;

    private RoomNumListener.OnRoomNumListener onRoomNumListener;

    public RoomNumListener(String token) {
        this.token = token;
        start();
    }

    public void setOnRoomNumListener(OnRoomNumListener onRoomNumListener) {
        this.onRoomNumListener = onRoomNumListener;
    }


    public interface OnRoomNumListener {
        void onRoomNum(int num);
    }

    @Override
    public void onTimer() {

        // Each tick requests the count with the stored token. A successful result is cast to
        // Integer and forwarded only if a listener is set. Errors are ignored.
        ApiUtils.getRoomUserNum(token, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object o) {
                Integer number = (Integer) o;
                if (onRoomNumListener != null) {
                    onRoomNumListener.onRoomNum(number);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }
        });


    }


    public void start() {
        //定时任务十秒执行一次
        stop();
        if (mTimer == null) {
            mTimer = new Timer();
        }
        BaseTimerTask timerTask = new BaseTimerTask(this);
        // The first run comes 10,000 ms after scheduling, then one every 10,000 ms.
        mTimer.schedule(timerTask, 10000, 10000);
    }

    public void stop() {
        if (mTimer != null) {
            // A cancelled Timer cannot schedule again, so the field is nulled and start() creates
            // a fresh one.
            mTimer.cancel();
            mTimer = null;
        }
    }

}
