/*
 * Wraps a Java-WebSocket client built in the constructor and relays its open, message, close and
 * error events to one OnJWebSocketListener. Text going out and coming in passes through
 * MsgBase64Utils, and the listener only ever sees the decoded form. After open, a Timer schedules
 * a BaseTimerTask on this object every 5000 ms; onTimer forwards ticks to the listener's onHeart
 * while isHeart is true. Close, error and close() all cancel that timer, and off() detaches the
 * listener.
 */
package com.tortavo.classchatproto;

import com.tortavo.classnetlib.HostSetting;
import com.tortavo.classnetlib.timer.BaseTimerTask;
import com.tortavo.classnetlib.timer.ITimerListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Timer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

public class JWebSocket implements ITimerListener {

    private String TAG = "JWebSocket";

    /**
     * Read both when the timer starts and on every tick, so setting it false stops heartbeats even
     * while a timer runs.
     */
    public boolean isHeart = true;

    private WebSocketClient mClient;
    private Timer mTimer;
    private OnJWebSocketListener onJWebSocketListener;


    /**
     * Throws URISyntaxException when the mapped url is not a valid URI.
     */
    public JWebSocket(String url, int timeOut, String channelId, OnJWebSocketListener onJWebSocketListener) throws URISyntaxException {
        this.onJWebSocketListener = onJWebSocketListener;
        // timeOut is passed as the client's connect timeout in milliseconds; a channel id goes in
        // the handshake's "channelId" header.
        mClient = new WebSocketClient(new URI(HostSetting.map(url)), new Draft_6455(),
                channelId == null ? null : Collections.singletonMap("channelId", channelId), timeOut) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                MLog.d(TAG + "--- open");
                try {
                    if (JWebSocket.this.onJWebSocketListener != null) {
                        JWebSocket.this.onJWebSocketListener.onOpen();
                    }
                    // Started after the listener's onOpen, so the login frame goes out before any
                    // heartbeat.
                    startHeartTime();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onMessage(String message) {
                MLog.d(TAG + " rec--- message pre" + message);
                String msgAfter = MsgBase64Utils.Base64decode(message);
                MLog.d(TAG + " rec --- message after" + msgAfter);

                if (JWebSocket.this.onJWebSocketListener != null) {
                    JWebSocket.this.onJWebSocketListener.message(msgAfter);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                MLog.d(TAG + "--- onClose" + reason + " " + remote);
                if (JWebSocket.this.onJWebSocketListener != null) {
                    JWebSocket.this.onJWebSocketListener.onClose(code, reason, remote);
                }
                // Timer cancelled after the listener has been told, on both close and error.
                cleanHeartTime();
            }

            @Override
            public void onError(Exception ex) {
                MLog.d(TAG + "--- onError " + ex.getMessage());
                if (JWebSocket.this.onJWebSocketListener != null) {
                    JWebSocket.this.onJWebSocketListener.onError(ex);
                }
                cleanHeartTime();
            }
        };
    }


    public void sendData(String msg) {
        MLog.d(TAG + "--- sendData pre" + msg);
        String msgAfter = MsgBase64Utils.Base64encode(msg);
        MLog.d(TAG + "--- sendData after" + msgAfter);
        // Frames sent while the client is not open are dropped, with no queue and no error.
        if (mClient != null && mClient.isOpen()) {
            mClient.send(msgAfter);
        }
    }

    public void connect() {
        if (mClient != null) {
            // Java-WebSocket connects on its own thread, so results arrive only through the
            // callbacks above.
            mClient.connect();
        }
    }

    public void off() {
        // Later events and ticks reach no one.
        this.onJWebSocketListener = null;
    }

    public void close() {
        if (mClient != null) {
            mClient.close();
        }
        // Cancels the timer here too, not only in the close callback.
        cleanHeartTime();
    }


    private void startHeartTime() {
        if (!isHeart) {
            return;
        }
        // Cancelling first keeps a second open from leaving two timers running.
        cleanHeartTime();
        mTimer = new Timer();
        BaseTimerTask task = new BaseTimerTask(this);
        // First tick after 5000 ms, then every 5000 ms.
        mTimer.schedule(task, 5000, 5000);
    }

    private void cleanHeartTime() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public interface OnJWebSocketListener {


        void onOpen();

        void message(String msg);

        void onClose(int code, String reason, boolean remote);

        void onError(Exception ex);

        /**
         * No-op default, so listeners that need no heartbeat don't implement it.
         */
        default void onHeart() {
        }
    }


    @Override
    public void onTimer() {
        // Exceptions from the listener are caught here rather than escaping into the timer's task.
        try {
            if (!isHeart) {
                return;
            }
            if (onJWebSocketListener != null) {
                onJWebSocketListener.onHeart();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
