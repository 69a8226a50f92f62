/*
 * A chat-only screen for a helper device in a multi-screen class, kept awake while open. initData
 * reads the class parameters from the intent, takes the room and user ids from the token and
 * connects a ChatClient. Incoming chat lines are added to the ChatShowView, and text typed in the
 * InputEditView is sent through the same client. The back button and two EventBus events
 * (authorization stopped, host user left) all go through exit(), which releases the shared
 * MutiRoomServer connection and finishes. onDestroy then tears down the chat client and the
 * connection and unregisters from EventBus.
 */
package com.tortavo.qxcclasslivepluginsdk.mutiscreen.chat;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tortavo.classboardsdk.QXCClassBoardParams;
import com.tortavo.classchatsdk.ChatClient;
import com.tortavo.classchatsdk.OnChatClientListener;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.barragemodule.Constant;
import com.tortavo.classcommonlib.base.activity.BaseActivity;
import com.tortavo.classcommonlib.chatmodule.InputEditView;
import com.tortavo.classcommonlib.chatmodule.OnSendMsgListener;
import com.tortavo.classcommonlib.chatmodule.bigchatshow.ChatShowView;
import com.tortavo.classcommonlib.chatmodule.chatshow.ChatShowBean;
import com.tortavo.classcommonlib.utils.AndroidBug5497Workaround;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.classmedialib.inter.VideoEngine;
import com.tortavo.qxcclasslivepluginsdk.QXCClassParams;
import com.tortavo.qxcclasslivepluginsdk.R;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.MutiRoomServer;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.event.SourceHostUserOutNotifyEvent;
import com.tortavo.qxcclasslivepluginsdk.mutiscreen.event.StopAuthorizeEvent;
import com.tortavo.qxcclasslivepluginsdk.user.UserBean;
import com.tortavo.qxcclasslivepluginsdk.view.TopBarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatLiveActivity extends BaseActivity {

   private TopBarView topBarView;
    private String roomId;
    private String userId;
    private String userName;
    /**
     * Holds the raw token string, not the QXCClassParams object; it is the credential passed to
     * the chat connect call.
     */
    private String params;
    private QXCClassParams kooClassParams;
    private String userProxyId = "";

    private int mediaType = 1;
    private String mediaAddress;

    private UserBean userBean = null;
    private AppCompatImageView backIv;
    //视频
    private RelativeLayout videoLayout;
    private VideoEngine videoEngine;

    private ChatClient chatClient;

    private ChatShowView chatShowView;
    private InputEditView chatEditView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_live;
    }


    @Override
    protected void initView() {
        // Keeps the display on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AndroidBug5497Workaround.assistActivity(this, null);
        chatShowView = findViewById(R.id.chat_show_view);
        chatEditView = findViewById(R.id.chat_edit_view);
        backIv = findViewById(R.id.chat_back_iv);
    }

    @Override
    protected void initData() {

        // The parameters arrive as a Serializable extra under the key "qxcclass".
        Bundle bundle = this.getIntent().getExtras();
        QXCClassParams params = null;
        if (bundle != null) {
            params = (QXCClassParams) bundle.getSerializable("qxcclass");
        }
        // Room and user ids are parsed out of the token, while the display name comes directly
        // from the params object.
        roomId = TokenParse.getLiveId(params.getToken());
        userId = TokenParse.getUserId(params.getToken());
        userName = params.getName();

        QXCClassBoardParams classBoardParams = new QXCClassBoardParams();
        classBoardParams.params = params.getToken();
        classBoardParams.name = params.getName();
        classBoardParams.proxy = Api.TEA_WB_SER_LIST_URL;
        // Must be set before initChat(), because connect() reads this field.
        this.params = params.getToken();

        chatClient = new ChatClient();


        initChat();

        // initEvent() uses the views found in initView(), so initData must run after initView.
        initEvent();
    }

    private void initChat() {
        // Connects with the ids and token stored by initData; failures come back through onError
        // of the listener set in initEvent.
        chatClient.connect(userId, userName, params, Api.getChatUrl(true));
    }

    /**
     * Registers this activity with EventBus and wires the chat, send and back listeners; onDestroy
     * undoes the EventBus registration.
     */
    private void initEvent() {
        EventBus.getDefault().register(this);
        chatClient.setOnChatClientListener(new OnChatClientListener() {
            @Override
            public void onLoginRs(String userid, String loginNum, String time) {

            }

            @Override
            public void onChatMsg(String userName, String words, String roles, String time, String avatar, String userId) {
                ChatShowBean chatShowBean;
                // Own messages are recognized by user id, not display name.
                if (userId.equals(ChatLiveActivity.this.userId)) {
                    // Both branches build the same bean except for the own-message flag. The roles
                    // text must be numeric, because Integer.parseInt throws on anything else.
                    chatShowBean = new ChatShowBean("" + userId, userName, Integer.parseInt(roles), words, true, 0);
                } else {
                    chatShowBean = new ChatShowBean("" + userId, userName, Integer.parseInt(roles), words, false, 0);
                }

                chatShowView.addChat(chatShowBean);

            }

            @Override
            public void onError(final int code, String msg) {
                // The error toast is posted with runOnUiThread so it shows on the main thread
                // whichever thread reports the error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("获取聊天服务器失败");
                    }
                });
            }
        });

        // 发送信息
        String[] faceLists = new String[]{Constant.FACE_LIST};
        chatEditView.initEmojData(this, faceLists);
        chatEditView.setOnSendMsgListener(new OnSendMsgListener() {
            @Override
            public void sendMessage(String message) {
                chatEditView.regainView();
                // Each typed message goes out with type 1 over the connected chat client.
                chatClient.sendMsg(1, message);
            }

            @Override
            public void sendError(int errorId) {
            }
        });

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chatClient != null) {
            chatClient.destory();
        }
        // Releasing again here also covers the case where the activity is destroyed without going
        // through exit().
        if (MutiRoomServer.getInstance().classProtoConnect != null) {
            MutiRoomServer.getInstance().classProtoConnect.release();
        }

        // Matches the register call in initEvent so that no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so the toast and finish() can touch the UI directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void StopAuthorizeEvent(StopAuthorizeEvent stopAuthorizeEvent) {
        showToast("终止授权");
        exit();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SourceHostUserOutNotifyEvent(SourceHostUserOutNotifyEvent stopAuthorizeEvent) {
        showToast("老师退出，辅助设备退出");
        exit();
    }

    /**
     * Releases the room connection before finishing, so it is freed even before onDestroy runs.
     */
    private void exit() {
        releaseRoom();
        finish();
    }

    private void releaseRoom() {
        if (MutiRoomServer.getInstance().classProtoConnect != null) {
            MutiRoomServer.getInstance().classProtoConnect.release();
        }
    }

}
