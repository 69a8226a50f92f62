package com.tortavo.classchatproto;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ChatProtoConnect implements JWebSocket.OnJWebSocketListener {


    /**
     * Filled once in the constructor; only "LoginRs" and "Chat" have handlers.
     */
    private Map<String, Command> commandMap;
    private OnChatProtoMsgListener onChatProtoMsgListener;
    /**
     * Stays null when building throws, for example on an ip that makes a malformed URI; connect
     * checks for this.
     */
    private JWebSocket jWebSocket = null;
    private final String ip;
    private final int port;
    private final String name;
    private final String param;
    private final String dev;

    public ChatProtoConnect(String ip, int port, String name, String param, String dev, OnChatProtoMsgListener onChatProtoMsgListener) {
        this.ip = ip;
        this.port = port;
        this.name = name;
        this.param = param;
        this.dev = dev;
        this.onChatProtoMsgListener = onChatProtoMsgListener;
        try {
            jWebSocket = JWebSocketBuilder.newBuilder()
                    .withUrl("wss://" + ip + "/chat")
                    .withTimeOut(5000)
                    .withListener(this)
                    .build();
        } catch (Exception e) {
        }
        commandMap = new HashMap<>();
        commandMap.put("LoginRs", new LoginRsCommand());
        commandMap.put("Chat",new ChatMsgCommand());
    }

    /**
     * Treats code "200" as a successful login and reports the server's userid. Any other code,
     * including an absent one, goes to onError with code and desc; {"code":"401","desc":"x"} gives
     * onError("401","x").
     */
    private class LoginRsCommand implements Command {

        @Override
        public void execute(JSONObject msgObject) throws Exception {
            try {
                String code = msgObject.getString("code");
                String desc = msgObject.getString("desc");
                String userId = msgObject.getString("userid");
                if ("200".equals(code)) {
                    onChatProtoMsgListener.onSuccess(userId);
                } else {
                    onChatProtoMsgListener.onError(code, desc);
                }
            } catch (Exception e) {
                // Rethrown so failures surface in message(), where they are printed.
                throw e;
            }
        }
    }

    /**
     * Reads six string fields from a chat frame; a field the frame lacks arrives as null.
     */
    private class ChatMsgCommand implements Command {


        @Override
        public void execute(JSONObject msgObject) throws Exception {
            try {
                String msg = msgObject.getString("msg");
                String type = msgObject.getString("type");
                String time = msgObject.getString("time");
                String dev = msgObject.getString("dev");
                String userName = msgObject.getString("name");
                String userId = msgObject.getString("userid");
                onChatProtoMsgListener.onChatMsg(userName,msg,type,time,dev,userId);
            } catch (Exception e) {
                throw e;
            }
        }
    }


    public void connect() {
        if (jWebSocket == null) {
            // A malformed address is reported as a closed link, so the client tries its next line.
            onClose(-1, ip, false);
            return;
        }
        jWebSocket.connect();
    }

    public void close(){
        jWebSocket.close();
    }

    public void destory(){
        if (jWebSocket != null){
            jWebSocket.close();
        }
        onChatProtoMsgListener = null;
    }

    /**
     * sendChatMsg("hi") puts {"command":"ChatMsg","message":"{\"msg\":\"hi\"}"} on the wire.
     * Nothing is sent if the socket is not open.
     */
    public void sendChatMsg(String msg) {
        JSONObject object = new JSONObject();
        object.put("msg", msg);
        sendData(createCommand("ChatMsg", object.toJSONString()).toJSONString());
    }


    /**
     * A null msg leaves out the "message" key, as the heartbeat does.
     */
    public JSONObject createCommand(String command, String msg) {
        JSONObject object = new JSONObject();
        object.put("command", command);
        if (msg != null) {
            object.put("message", msg);
        }
        return object;
    }

    private void sendData(String data) {
        jWebSocket.sendData(data);
    }


    /**
     * Login goes out as soon as the socket opens; its LoginRs reply comes back later through
     * message().
     */
    @Override
    public void onOpen() {
        JSONObject object = new JSONObject();
        object.put("param", param);
        object.put("name", name);
        object.put("dev", dev);
        sendData(createCommand("UserInfo", object.toJSONString()).toJSONString());
    }

    /**
     * A frame that fails to parse, names an unregistered command or makes its handler throw is
     * printed and dropped, so later frames are still handled.
     */
    @Override
    public void message(String msg) {
        try {
            JSONObject json = JSONObject.parseObject(msg);
            String cmdStr = json.getString("command");
            JSONObject msgJsonObject = json.getJSONObject("message");
            commandMap.get(cmdStr).execute(msgJsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        // After destory the listener is null and late close or error events are ignored.
        if (onChatProtoMsgListener != null){
            onChatProtoMsgListener.onClose();
        }
    }

    @Override
    public void onError(Exception ex) {
        if (onChatProtoMsgListener != null){
            // Transport errors reach the listener with the code "exception".
            onChatProtoMsgListener.onError("exception",ex.getMessage());
        }
    }

    /**
     * 心跳
     */
    @Override
    public void onHeart() {
        // Heartbeat frame: {"command":"HB"} with no message.
        sendData(createCommand("HB", null).toJSONString());
    }
}
