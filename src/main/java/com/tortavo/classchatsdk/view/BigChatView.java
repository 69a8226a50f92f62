/*
 * Shows a chat panel that feeds messages from up to two chat connections into one ChatShowView,
 * and passes button clicks and incoming messages on to a listener. Construction inflates the
 * layout and wires the click handlers. initChat then opens the main connection, whose successful
 * login records selfUserId; connectMasterChat opens a second connection that shares the same
 * display and listener. Both connections' message handlers decide whether a message is the user's
 * own by comparing its sender with selfUserId. sendMsg goes out over the main connection only, so
 * initChat must run first; release tears down both connections.
 */
package com.tortavo.classchatsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.tortavo.classchatsdk.ChatClient;
import com.tortavo.classchatsdk.OnChatClientListener;
import com.tortavo.classchatsdk.R;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.chatmodule.chatshow.ChatShowBean;
import com.tortavo.classcommonlib.chatmodule.bigchatshow.ChatShowView;
import com.tortavo.classcommonlib.lines.Line;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.ui.AnimationView;

public class BigChatView extends AnimationView {
    private ChatClient chatClient;
    private ChatClient masterChatClient;

    private ChatShowView chatShowView;
    private EditText sendChatBtn;
    private AppCompatImageView emojView;

    private OnBigChatViewListener onBigChatViewListener;

    /**
     * Set only when the main connection reports a login with status "200". Messages from either
     * connection are flagged as the user's own by comparing their sender with this value.
     */
    private  String selfUserId="";

    public BigChatView(Context context) {
        super(context);
        init(context);
    }

    public BigChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BigChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnBigChatViewListener(OnBigChatViewListener onBigChatViewListener) {
        this.onBigChatViewListener = onBigChatViewListener;
    }

    /**
     * Inflates view_bigchat into this view itself, so the three findViewById lookups must come
     * after the inflate, and initEvent needs those views to exist.
     */
    private void init(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.view_bigchat, this);
        chatShowView = (ChatShowView) findViewById(R.id.chat_show_view);
        sendChatBtn = (EditText) findViewById(R.id.sendchat_btn);
        emojView = (AppCompatImageView)findViewById(R.id.emoj_iv);
        initEvent();
    }

    /**
     * The first call creates the client, installs its handlers and connects with the given room,
     * grade, user and the teacher or student chat server list URL. Later calls only invoke the
     * no-argument connect on the existing client, so changed arguments are ignored.
     */
    public void connectMasterChat(String roomid,String grade,String userid,boolean isTeacher) {
        if (null == masterChatClient) {
            masterChatClient = new ChatClient();
            masterChatClient.setOnChatClientListener(new OnChatClientListener() {
                @Override
                public void onChatMsg(String nickname, String content, String type, String headicon,String rtype,String useid) {
                    KLog.d("onChatMsg:userid = " + useid);

                    ChatShowBean chatShowBean;
                    if(useid.equals(selfUserId)) {
                         // parseInt throws NumberFormatException for a non-numeric type. The fifth
                         // argument is true only when the sender equals the id recorded by the
                         // main connection's login.
                         chatShowBean = new ChatShowBean(useid, nickname, Integer.parseInt(type), content , true,0);
                    }else {
                         chatShowBean = new ChatShowBean(useid, nickname, Integer.parseInt(type), content , false,0);
                    }
                    // The message is added to the view before the listener hears of it, so the
                    // listener sees it already displayed.
                    chatShowView.addChat(chatShowBean);

                    if(null != onBigChatViewListener) {
                        onBigChatViewListener.onChatMsg(nickname,content,type,headicon,rtype,useid);
                    }
                }

                @Override
                public void onLoginRs(String status ,String content,String userid) {
                    KLog.d("onLoginRs");
                }

                @Override
                public void onError(int code, String msg) {

                }
            });

            masterChatClient.connect(roomid,grade,userid, Api.getChatUrl(isTeacher));
        }else {
            masterChatClient.connect();
        }
    }

    public void disconnectMasterChat()
    {
        // destory leaves the reference set, so a later connectMasterChat takes the reconnect
        // branch rather than building a new client.
        if(null != masterChatClient)
            masterChatClient.destory();
    }

    public void disconnectChat()
    {
        if(null != chatClient)
            chatClient.destory();
    }

    /**
     * Each call builds a fresh client and overwrites chatClient; sendMsg, disconnectChat, release
     * and getMasterLine act only on the latest one.
     */
    public void initChat(String roomid,String grade,String userid,boolean isTeacher) {
        chatClient = new ChatClient();
        KLog.d("onChatMsg:initChat  " + userid + "  " + roomid);

        chatClient.setOnChatClientListener(new OnChatClientListener() {
            @Override
            public void onChatMsg(String nickname, String content, String type, String headicon,String rtype,String useid) {
                KLog.d("onChatMsg:userid = " + useid);

                ChatShowBean chatShowBean;
                if(useid.equals(selfUserId)) {
                    chatShowBean = new ChatShowBean(useid, nickname, Integer.parseInt(type), content , true,0);
                }else {
                    chatShowBean = new ChatShowBean(useid, nickname, Integer.parseInt(type), content , false,0);
                }
                chatShowView.addChat(chatShowBean);
                if(null != onBigChatViewListener) {
                    onBigChatViewListener.onChatMsg(nickname,content,type,headicon,rtype,useid);
                }
            }

            @Override
            public void onLoginRs(String status,String content,String userid) {

                KLog.d("onChatMsg:onLoginRs = " + status);

                // Only status "200" records the user id; any other status leaves selfUserId
                // unchanged.
                if("200".equals(status)) {
                    selfUserId = userid;
                    KLog.d("onChatMsg:ok = " + userid);
                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        });

        chatClient.connect(roomid,grade,userid, Api.getChatUrl(isTeacher));
    }

    /**
     * Both clicks go straight to the listener; with no listener set they do nothing.
     */
    private void initEvent() {
        sendChatBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != onBigChatViewListener) {
                    onBigChatViewListener.onSendChatClick();
                }
            }
        });

        emojView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != onBigChatViewListener) {
                    onBigChatViewListener.onEmojClick();
                }
            }
        });
    }

    /**
     * Sends over the main connection with type 1. Calling this before initChat throws
     * NullPointerException because chatClient is still null.
     */
    public void sendMsg(String msg)
    {
        chatClient.sendMsg(1, msg);
    }

    /**
     * Destroys whichever connections exist, main first; either one may be absent.
     */
    public void release() {
        if(null != chatClient)
            chatClient.destory();

        if(null != masterChatClient)
            masterChatClient.destory();
    }

    /**
     * Returns the line of chatClient, which initChat creates, or null if initChat has not run.
     */
    public Line getMasterLine()
    {
        if(null != chatClient)
            return chatClient.getLine();

        return null;
    }

    public interface OnBigChatViewListener {
        void onSendChatClick();
        void onEmojClick();
        void onChatMsg(String nickname, String content, String type, String headicon,String role,String userid);
    }
}
