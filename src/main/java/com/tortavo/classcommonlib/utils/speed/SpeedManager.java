/*
 * Measures network delay every 5 seconds on a Handler loop. Each tick first reports the average
 * from the previous tick's requests, then sends three new GET requests and records half of each
 * round trip. The average and a level from 1 to 7 go to the listener and to EventBus as a
 * SpeedEvent. When averages stay above 500 ms, NedBadEvent is posted, first after 60 s, then at
 * most every 600 s. All state lives in a lazily created singleton that clean discards.
 */
package com.tortavo.classcommonlib.utils.speed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SpeedManager {
    private static SpeedManager mInstance;
    private int speedTestCount;
    private List<String> urls;
    private List<DelayBean> delayBeans ;
    private OnDelayLinstener onDelayLinstener;
    /**
     * MAXSPEEDTEST_COUNT and speedTestCount are not read by the code.
     */
    private final int MAXSPEEDTEST_COUNT=3;
    private final int MAX_SPEED_VALUE=500;
    private boolean isNeedShow=false;
    private long lastShowTime=0;   //上次显示时间（秒）
    private long internalTime=60;   //显示间隔时间（秒）
    private Handler handler ;

    private SpeedManager() {
        speedTestCount=0;
        delayBeans=new ArrayList<>();
        // Ticks run on the looper of the thread that first calls getInstance.
        handler=new Handler(Looper.myLooper());
    }

    /**
     * 单例加载类
     *
     * @return
     */

    public static SpeedManager getInstance() {
        if (mInstance == null) {
            synchronized (SpeedManager.class) {
                if (mInstance == null) {
                    mInstance = new SpeedManager();
                }
            }
        }
        return mInstance;
    }

    public SpeedManager setDelayLinstener(OnDelayLinstener delayLinstener){
        onDelayLinstener=delayLinstener;
        return this;
    }

    public void start(){
        //设置ping的网址
        urls=new ArrayList<>();
        urls.add("https://mirror.speedtest.example/mirror/xspeed") ;
        urls.add("https://mirror.speedtest.example/mirror/xspeed") ;
        urls.add("https://mirror.speedtest.example/mirror/xspeed") ;

        // Clearing pending ticks first keeps repeated start calls from running two loops at once.
        handler.removeCallbacks(runnable);
        startCount();
    }

    public void stop(){
        handler.removeCallbacks(runnable);
    }

    private void startCount() {
        long now = SystemClock.uptimeMillis();
        // Aligns to the next multiple of 5000 ms of uptime. For example, now = 12,300 gives 12,300
        // % 5000 = 2,300 and next = 15,000. An exact multiple waits a full 5000 ms.
        long next = now + (5000 - now % 5000);
        handler.postAtTime(runnable, next);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            startMeasurement();
            // Each tick schedules the next one, so the loop runs until stop, cleanTime or clean
            // removes it.
            startCount();
        }
    };
    private void setDelay(){
        if (delayBeans!=null&&delayBeans.size()!=0){
        long all=0;
        for (int i = 0; i <delayBeans.size() ; i++) {
            all=all+delayBeans.get(i).delay;
        }
        // For example, delays of 40, 60 and 10000 give 10100 / 3 ≈ 3366.7, which is level 7.
        double average=(all*1.0)/(delayBeans.size()*1.0); //测试总时间/测试的次数
        int level = getSpeedLevel(average);
            if (delayBeans.size() > 0&& onDelayLinstener!=null) {
                onDelayLinstener.onDelay(average);
                onDelayLinstener.onLevel(level);
            }
            EventBus.getDefault().post(new SpeedEvent(average,level));
        // The first average above 500 only starts the clock with a 60 s interval. A later one more
        // than 60 s after that posts NedBadEvent and stretches the interval to 600 s. isNeedShow
        // is never reset.
        if (average>MAX_SPEED_VALUE){
            if (!isNeedShow){
                isNeedShow=true;
                lastShowTime=System.currentTimeMillis()/1000;
                internalTime=60;
            }else {
                if ((System.currentTimeMillis()/1000)-lastShowTime>internalTime){
                    internalTime=600;
                    lastShowTime=System.currentTimeMillis()/1000;
                    EventBus.getDefault().post(new NedBadEvent());
                }
            }
        }
        }
    }
    private void startMeasurement() {
        // The previous tick's results must be read before the clear below. Without a listener, no
        // SpeedEvent or NedBadEvent is posted either.
        if (delayBeans.size() > 0&& onDelayLinstener!=null) {
            setDelay();
        }
        delayBeans.clear();
        for (int i = 0; i < urls.size(); i++) {
        // Each slot starts at 10000 ms, so a request with no success before the next tick counts
        // as a 10 s delay.
        delayBeans.add(new DelayBean(urls.get(i),10000));
        final long startTime = System.currentTimeMillis();
            final int finalI = i;
            RestClient.builder().url(urls.get(i))
                    .success(new ISuccess() {

                        @Override
                        public void onSuccess(String response) {
                            // The round trip is halved, for example 120 ms becomes 60. startTime
                            // is taken just before this request is built.
                            long delay = (System.currentTimeMillis() - startTime) / 2;
                        delayBeans.set(finalI,new DelayBean(urls.get(finalI),delay));
                        }
                    }).error(new IError() {
                @Override
                public void onError(int code, String msg) {
                }
            }).failure(new IFailure() {
                @Override
                public void onFailure() {

                }
            }).build().get();
        }



    }

    /**
     * Same effect as stop.
     */
    public void cleanTime(){
        handler.removeCallbacks(runnable);
    }
    public void clean(){
        cleanTime();
        // The next getInstance call builds a fresh instance. References already held keep the old
        // one.
        mInstance=null;
    }

    /**
     * Thresholds are ≤50 → 1, ≤100 → 2, ≤200 → 3, <300 → 4, <500 → 5, <1000 → 6, otherwise 7.
     * Because the last checks use "<", exactly 300 gives level 5.
     */
    private int getSpeedLevel(double pingCostAvg) {
        if (pingCostAvg <= 50) {
            return 1;
        }
        if (pingCostAvg <= 100) {
            return 2;
        }
        if (pingCostAvg <= 200) {
            return 3;
        }
        if (pingCostAvg < 300) {
            return 4;
        }
        if (pingCostAvg < 500) {
            return 5;
        }
        if (pingCostAvg < 1000) {
            return 6;
        }
        return 7;
    }



}
