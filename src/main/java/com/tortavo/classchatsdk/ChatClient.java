/*
 * Process-wide singleton that fetches a chat server list, connects to one line through
 * ChatProtoConnect and reconnects after every close. connect(userId, ...) stores login data and
 * requests the list; on success a LinesManager is filled, and startConnect takes the next line,
 * destroys any earlier connection and opens a new one. Login results and chat messages arrive
 * through OnChatProtoMsgListener and pass on to OnChatClientListener. isConnected is true only
 * between a successful login and the next close. Each close schedules a retry one second later on
 * the main thread unless destory has been called or a login has succeeded meanwhile.
 */
package com.tortavo.classchatsdk;

import android.os.Handler;
import android.os.Looper;

import com.tortavo.classchatproto.ChatProtoConnect;
import com.tortavo.classchatproto.ChatProtoConnectBuilder;
import com.tortavo.classchatproto.OnChatProtoMsgListener;
import com.tortavo.classcommonlib.api.CommonApiUtils;
import com.tortavo.classcommonlib.lines.Line;
import com.tortavo.classcommonlib.lines.LinesManager;
import com.tortavo.classcommonlib.log.KLog;

import java.util.List;

import org.json.JSONObject;

public class ChatClient implements OnChatProtoMsgListener {

    private static final String TAG = "ChatClient";
    private OnChatClientListener onChatClientListener;


    /**
     * Created eagerly when the class loads.
     */
    private static ChatClient instance = new ChatClient();

    public static ChatClient getInstance() {
        return instance;
    }

    private ChatProtoConnect chatProtoConnect;

    public void setOnChatClientListener(OnChatClientListener onChatClientListener) {
        this.onChatClientListener = onChatClientListener;
    }


    private String userId;
    private String customer;
    private String name;
    private String param;
    private LinesManager linesManager;
    private Line curLine;


    private boolean isConnected = false;
    /**
     * Set only by destory; after that neither the list callback nor a pending retry opens a
     * connection.
     */
    private boolean isDestory = false;



    /**
     * Bound to the main looper, so delayed retries run on the Android main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 连接与登录
     */
    public void connect(String userId, String name, String param, String chatServerListUrl) {
        this.userId = userId;
        customer = customer;
        this.name = name;
        this.param = param;
        KLog.d("ChatClient req lines");
        CommonApiUtils.reqChatServerList(chatServerListUrl, new CommonApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                // A client destroyed while the list was on its way connects nothing.
                if (isDestory) {
                    return;
                }
                // A fresh LinesManager per list, so line choice starts over with the new list.
                linesManager = new LinesManager();
                linesManager.setLineList((List) data);
                startConnect();
            }

            @Override
            public void onError(int code, String msg) {
                if (onChatClientListener != null) {
                    onChatClientListener.onError(code, msg);
                }
            }
        });
    }

    private void startConnect() {
        // Called for the first attempt and every retry, each time taking the next line from
        // LinesManager.
        curLine = linesManager.getNextLine();
        KLog.d("ChatClient start connect build" + curLine.getIp());
        if (chatProtoConnect != null) {
            // destory clears the old connection's listener, so its later close can't reach this
            // client and start another retry.
            chatProtoConnect.destory();
        }
        chatProtoConnect = ChatProtoConnectBuilder.newBuilder()
                .dev("android")
                .ip(curLine.getIp())
                .name(name)
                .param(param)
                .listener(this).build();
        chatProtoConnect.connect();
    }

    /**
     * Does nothing before the first list-driven connection, because chatProtoConnect is still
     * null.
     */
    public void connect() {
        // isConnected is set only by a successful login, so an open but not yet logged-in socket
        // is replaced by a new connection: a websocket client that has connected once can't
        // connect again.
        if (isConnected){
            return;
        }

        KLog.d("ChatClient start connect begin");
        if (chatProtoConnect != null) {
            startConnect();
        }
    }


    /**
     * 聊天消息
     */
    public void sendMsg(int type, String txt) {
        try {
            final JSONObject msgChatObject = new JSONObject();
            msgChatObject.put("type", type);
            final JSONObject content = new JSONObject();
            content.put("txt", txt);
            msgChatObject.put("content", content);
            // sendMsg(1, "hi") sends {"type":1,"content":{"txt":"hi"}} as the chat text;
            // exceptions are printed, not thrown.
            chatProtoConnect.sendChatMsg(msgChatObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onChatMsg(String name,String msg, String type, String time, String dev, String userId) {
        onChatClientListener.onChatMsg(name,msg,type,time,dev,userId);
    }

    @Override
    public void onSuccess(String userId) {
        KLog.d("ChatClient onSuccess");
        isConnected = true;
        if (onChatClientListener != null) {
            onChatClientListener.onLoginRs("200","",userId);
        }
    }

    @Override
    public void onError(String code, String desc) {
        KLog.d("ChatClient onError "+desc);
        if (onChatClientListener != null) {
            // The userId reported is the one passed to connect, not one from the server.
            onChatClientListener.onLoginRs(code,desc,userId);
        }
    }

    @Override
    public void onClose() {
        KLog.d("ChatClient onClose ");
        // Cleared so the delayed retry goes ahead.
        isConnected = false;
        reConnect();
    }

    private void reConnect(){
        chatProtoConnect.destory();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // These checks run 1000 ms after the close, not when it happened, so a destory or
                // login in between cancels the retry.
                if (chatProtoConnect == null)return;
                if (isDestory)return;
                if (isConnected)return;
                startConnect();
            }
        },1000);
    }


    /**
     * 释放
     */
    public void destory() {
        isConnected = false;
        // Stops pending retries and any list reply still on its way.
        isDestory = true;
        if (chatProtoConnect != null) {
            chatProtoConnect.destory();
        }
    }

    public Line getLine(){
        // Line of the latest attempt; null before the first one.
        return curLine;
    }
}
