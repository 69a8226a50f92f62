/*
 * Wraps a ProtoConnect connection with automatic reconnection and a periodic heartbeat, and passes
 * its events on to one registered listener. connect() sets the state to CONNECTING and runs the
 * blocking connect on a shared thread pool; ProtoConnect then calls back into this class. On open,
 * the retry counter resets and a Timer starts sending the heartbeat pack. On a close or error
 * while open or connecting, tryReConnect waits, may take a new address from the listener, and
 * connects again, up to maxReConnectCount times in a row. release() sets a flag that stops later
 * connects and callbacks.
 */
package com.tortavo.classnetlib.proto;

import com.tortavo.classnetlib.Log;
import com.tortavo.classnetlib.timer.BaseTimerTask;
import com.tortavo.classnetlib.timer.ITimerListener;

import java.util.Timer;

public class ProtoConnectClient implements ProtoConnect.OnConnectListener, ITimerListener {

    public interface OnProtoConnectClientListener {
        void onMessageReceive(int type, byte[] obj);

        void onConnectOpen();

        void onConnectClose();

        void onError(Exception ex);

        String getName();

        /**
         * Asked before each reconnect attempt; returning null keeps the current ip and port.
         */
        IPPort getNewAddress();

    }

    private OnProtoConnectClientListener listener;
    private ProtoConnect mProtoConnect;
    private ProtoConnectStatus protoConnectStatus;
    private String ip;
    private int port;
    /**
     * Upper bound on consecutive reconnect attempts; reCurCount counts them and goes back to zero
     * whenever a connection opens.
     */
    private final int maxReConnectCount ;
    private final HeartBeatPack heartBeatPack;
    private final long heartBeatPackDelyTime ;
    private final long reConnectDelayTime ;
    private int reCurCount = 0;
    /**
     * Once true, connect, onConnectClose and onError return early, and nothing sets it back to
     * false.
     */
    private boolean isRelease = false;
    private Timer mTimer;


    private String TAG = "";

    public ProtoConnectClient(String ip,
                              int port,
                              int maxCount,
                              HeartBeatPack heartBeatPack,
                              long heartBeatDelyTime,
                              long reConTime
    ) {
        this.ip = ip;
        this.port = port;

        this.maxReConnectCount = maxCount;
        this.heartBeatPack = heartBeatPack;
        this.heartBeatPackDelyTime = heartBeatDelyTime;
        this.reConnectDelayTime = reConTime;

        this.reCurCount = 0;

        mProtoConnect = new ProtoConnect(this.ip, this.port);
    }

    public void setOnProtoConnectClientListener(OnProtoConnectClientListener listener) {
        this.listener = listener;

        // Passing null throws a NullPointerException here because getName is called on it.
        TAG = "ProtoConnectClient:"+this.listener.getName();
    }

    public void connect() {

        if (isRelease) {
            return;
        }

        Log.log(TAG +" op connect ");
        mProtoConnect.setOnConnectListener(this);

        // Set before the asynchronous connect so that a close or error arriving during the attempt
        // counts as CONNECTING and leads to a retry.
        protoConnectStatus = ProtoConnectStatus.CONNECTING;

        CachedThreadPool.executorService.execute(new Runnable() {
            @Override
            public void run() {
                mProtoConnect.connect();
            }
        });
    }

    public void release() {
        isRelease = true;
        mProtoConnect.close();
        cleanHeartTime();
    }

    /**
     * Unlike release, this leaves isRelease false, so any close callback that follows is handled
     * like a dropped connection.
     */
    public void close() {
        mProtoConnect.close();
    }

    /**
     * Exceptions from the send are printed and swallowed, so the caller gets no failure signal.
     */
    public void sendData(int type, byte[] message, int len) {
        try {
            Log.log("sendData:"+len);
            mProtoConnect.sendData(type, message, len);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceive(int type, byte[] obj) {
        Log.log("onMessageReceive ");

        if (listener != null) {
            listener.onMessageReceive(type, obj);
        }
    }

    @Override
    public void onConnectOpen() {
        Log.log(TAG +" onConnectOpen ");
        reCurCount = 0;
        protoConnectStatus = ProtoConnectStatus.CONNECT_OPEN;
        if (listener != null) {
            listener.onConnectOpen();
        }

        startHeartTime();
    }

    @Override
    public void onConnectClose() {

        if(isRelease){
            return;
        }
        Log.log(TAG +" onConnectClose  "+protoConnectStatus);

        // A retry happens only when the connection was open or connecting; if the state is already
        // CONNECT_CLOSE, only the state is recorded.
        if (protoConnectStatus == ProtoConnectStatus.CONNECT_OPEN ||
                protoConnectStatus == ProtoConnectStatus.CONNECTING) {
            protoConnectStatus = ProtoConnectStatus.CONNECT_CLOSE;

            // tryReConnect sleeps on this callback thread for reConnectDelayTime, so the
            // listener's onConnectClose below arrives only after that delay.
            tryReConnect();

        } else {
            protoConnectStatus = ProtoConnectStatus.CONNECT_CLOSE;
        }

        if (listener != null) {
            listener.onConnectClose();
        }

        cleanHeartTime();

    }

    @Override
    public void onError(Exception ex) {

        if(isRelease){
            return;
        }
        Log.log(TAG +" onError "+ex.getMessage()+" "+protoConnectStatus);

        if (protoConnectStatus == ProtoConnectStatus.CONNECT_OPEN ||
                protoConnectStatus == ProtoConnectStatus.CONNECTING) {
            protoConnectStatus = ProtoConnectStatus.CONNECT_CLOSE;

            tryReConnect();

        } else {
            protoConnectStatus = ProtoConnectStatus.CONNECT_CLOSE;
        }

        if (listener != null) {
            listener.onError(ex);
        }

        cleanHeartTime();
    }

    private void tryReConnect() {


        // For example, with maxCount 3 attempts are made while reCurCount is 0, 1 and 2; a fourth
        // failure with no open in between makes no further attempt.
        if (reCurCount < maxReConnectCount && !isRelease) {

            Log.log(TAG +" reCount "+reCurCount);

            reCurCount++;

            try {
                Thread.sleep(reConnectDelayTime);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listener is used without a null check, so it must be set before any retry.
            IPPort ipPort = listener.getNewAddress();
            if (ipPort != null) {
                ip = ipPort.getIp();
                port = ipPort.getPort();

                Log.log(TAG +" switch "+ip+":"+port);
                mProtoConnect.setAddress(ip, port);
            }

            connect();
        }

    }

    // 开始心跳检测 发送心跳包
    private void startHeartTime() {

        // With no heartbeat pack no timer is created, so onTimer never runs.
        if (heartBeatPack == null) {
            return;
        }

        // Cancels any earlier timer so that only one heartbeat schedule exists at a time.
        cleanHeartTime();

        mTimer = new Timer();
        BaseTimerTask task = new BaseTimerTask(this);

        // The first heartbeat goes out after heartBeatPackDelyTime ms and then repeats at that
        // delay; with 5000 they go out at about 5 s, 10 s and 15 s.
        mTimer.schedule(task, heartBeatPackDelyTime,
                heartBeatPackDelyTime);

    }

    private void cleanHeartTime() {
        if (mTimer != null) {
            // A cancelled Timer cannot be scheduled again, so startHeartTime creates a new one
            // each time.
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onTimer() {
        int type = heartBeatPack.getType();
        byte[] heartBytes = heartBeatPack.getBytes();
        int len = heartBeatPack.getLen();

        try {
            mProtoConnect.sendData(type, heartBytes, len);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
