package com.tortavo.classnetlib.proto;

import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.tortavo.classnetlib.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * A protobuf protocol client on one ProtoConnectClient line: on every (re)connect it logs in, it
 * sends a heartbeat while open, and it hands each frame from the server to dispatch, on the
 * connection's thread. Requests go out in order on a thread of their own, so callers may send
 * from the main thread. A lost line is replaced by getNewAddress.
 */
public abstract class ProtoMsgConnect implements ProtoConnectClient.OnProtoConnectClientListener {

    private static final int MAX_RECONNECT_COUNT = 10;
    private static final long HEART_BEAT_TIME = 5000;
    private static final long RECONNECT_TIME = 1000;

    private final ProtoConnectClient client;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Internal.EnumLite loginType;
    private final MessageLite loginRq;

    protected ProtoMsgConnect(String ip, int port, Internal.EnumLite heartBeatType, Internal.EnumLite loginType,
                              MessageLite loginRq) {
        this.loginType = loginType;
        this.loginRq = loginRq;
        client = new ProtoConnectClient(ip, port, MAX_RECONNECT_COUNT,
                new HeartBeatPack(heartBeatType.getNumber(), new byte[0], 0), HEART_BEAT_TIME, RECONNECT_TIME);
        client.setOnProtoConnectClientListener(this);
    }

    public void connect() {
        client.connect();
    }

    /**
     * Closes the line after what was sent before; later calls send nothing.
     */
    public void release() {
        post(client::release);
        sender.shutdown();
    }

    protected static String str(String s) {
        return s == null ? "" : s;
    }

    protected void send(Internal.EnumLite type, MessageLite msg) {
        final byte[] bytes = msg == null ? new byte[0] : msg.toByteArray();
        post(() -> client.sendData(type.getNumber(), bytes, bytes.length));
    }

    private void post(Runnable runnable) {
        try {
            sender.execute(runnable);
        } catch (RejectedExecutionException e) {
            // Released: nothing more goes out.
        }
    }

    @Override
    public void onConnectOpen() {
        send(loginType, loginRq);
    }

    @Override
    public void onConnectClose() {
        Log.log(getName() + " closed");
    }

    @Override
    public void onMessageReceive(int type, byte[] msg) {
        try {
            dispatch(type, msg);
        } catch (InvalidProtocolBufferException e) {
            onError(e);
        }
    }

    protected abstract void dispatch(int type, byte[] msg) throws InvalidProtocolBufferException;
}
