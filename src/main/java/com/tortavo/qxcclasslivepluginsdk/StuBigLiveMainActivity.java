/*
 * Builds the big-class student screen in onCreate: window flags and views first, then listeners,
 * then initData. initData starts the board and chat, asks for the media line list and only then
 * connects the room, so every listener is in place before a room callback can arrive. Two inputs
 * decide what the video player does: the line list in mediaLinesManager, and the teacher's
 * announced stream in playStreamName with mediaType. updatePlayMedia runs when either changes and
 * plays only once both exist. connectResult records this member's room id in userProxyId, and the
 * chat-permission and kick-out callbacks compare destUserId against it.
 */
package com.tortavo.qxcclasslivepluginsdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tortavo.classboardsdk.QXCClassBoardParams;
import com.tortavo.classboardsdk.StuClassBoardSDKView;
import com.tortavo.classchatsdk.view.BigChatView;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.api.CommonApiUtils;
import com.tortavo.classcommonlib.barragemodule.Constant;
import com.tortavo.classcommonlib.barragemodule.module.ChatMessageModle;
import com.tortavo.classcommonlib.barragemodule.view.BarrageView;
import com.tortavo.classcommonlib.chatmodule.InputEditView;
import com.tortavo.classcommonlib.chatmodule.OnSendMsgListener;
import com.tortavo.classcommonlib.lines.Line;
import com.tortavo.classcommonlib.lines.LinesManager;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.classroomproto.bean.WbUserVideoPos;
import com.tortavo.qxcclasslivepluginsdk.controller.ClassRoomController;
import com.tortavo.qxcclasslivepluginsdk.controller.OnClassRoomControllerListener;
import com.tortavo.qxcclasslivepluginsdk.user.UserBean;
import com.tortavo.qxcclasslivepluginsdk.user.UserMedia;
import com.tortavo.qxcclasslivepluginsdk.utils.ChatJson;
import com.tortavo.qxcclasslivepluginsdk.utils.RoomNumListener;
import com.tortavo.qxcclasslivepluginsdk.view.TopBarView;
import com.tortavo.qxcclasslivepluginsdk.view.chat.ChatDanMuBtn;
import com.tortavo.qxcclasslivepluginsdk.view.line.SwitchLineView;
import com.tortavo.qxcclasslivepluginsdk.view.liveplayer.LivePlayerView;
import com.tortavo.xyandroidplayskd.view.playmedia.PlayMediaView;

import java.util.List;

import roomusermsg.Roomusermsg;

/**
 * The student in a big class: the teacher's stream (played from the selected media line), the
 * board, the shared media as the teacher plays it, chat with danmu, and the room's chat switches.
 * The room connection is a ClassRoomController; the screen ends when the student is sent out or
 * logs in elsewhere.
 */
public class StuBigLiveMainActivity extends AppCompatActivity implements OnClassRoomControllerListener {

    /**
     * Values held in mediaType; in the shown code only MEDIA_TYPE_AUDIO changes playback, turning
     * video off.
     */
    public static int MEDIA_TYPE_AUDIO = 1;
    public static int MEDIA_TYPE_SHAREDESK = 3;
    public static int MEDIA_TYPE_BIGCAMERA = 4;
    /**
     * Marks that no teacher stream is announced; teacherDownMediaBC sets it back together with a
     * null playStreamName.
     */
    public static int MEDIA_TYPE_NONE = -1;

    private StuClassBoardSDKView boardView;
    private PlayMediaView playMediaView;
    private BarrageView barrageView;
    private LivePlayerView videoPlayer;
    private BigChatView bigChatView;
    private ChatDanMuBtn chatDanMuBtn;
    private InputEditView chatEditView;
    private SwitchLineView switchLineView;
    private TopBarView topBarView;

    /**
     * Used to post work onto the main looper from the room-count and chat-message callbacks before
     * they touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ClassRoomController classRoomController = new ClassRoomController();
    private RoomNumListener roomNumListener;
    /**
     * Null until the media line request succeeds; updatePlayMedia does nothing while it is null.
     */
    private LinesManager mediaLinesManager;
    /**
     * This member's room id as text, filled in connectResult from proxyId; the chat and kick-out
     * callbacks compare it with "" + destUserId, so both sides are decimal strings.
     */
    private String userProxyId = "";
    /**
     * Name of the teacher's stream to pull; null means no stream, and updatePlayMedia then stops
     * and hides the player.
     */
    private String playStreamName;
    private int mediaType = MEDIA_TYPE_NONE;
    /**
     * Set from the danmu button and read inside the posted chat runnable, so a switch made before
     * the runnable runs still applies.
     */
    private boolean isOpenDanMu = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this and the flags come
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_big_live_main);
        // initView must come first because initEvent attaches listeners to the views it finds, and
        // initData starts the connection whose callbacks use them.
        initView();
        initEvent();
        initData();
    }

    /**
     * Finds the views and hides the video player, the chat panel and the message editor until they
     * are needed.
     */
    private void initView() {
        boardView = findViewById(R.id.stubiglive_board);
        playMediaView = findViewById(R.id.main_play_media);
        playMediaView.setShowView(false);
        barrageView = findViewById(R.id.barrageView);
        videoPlayer = findViewById(R.id.liveplayerView);
        videoPlayer.setVisibility(View.GONE);
        bigChatView = findViewById(R.id.bigchatView);
        bigChatView.setVisibility(View.GONE);
        chatDanMuBtn = findViewById(R.id.chatdanmu_btn);
        chatEditView = findViewById(R.id.chatEdit_viwe);
        chatEditView.setVisibility(View.GONE);
        chatEditView.initEmojData(this, new String[]{Constant.FACE_LIST});
        switchLineView = findViewById(R.id.switchline_view);
        topBarView = findViewById(R.id.topbarView);
        topBarView.showLineSwitch();
        topBarView.showUserNum();
    }

    private void initData() {
        // Expects the intent extras to carry a QXCClassParams under "qxcclass", as the other
        // classroom screens do.
        QXCClassParams qxcClassParams = (QXCClassParams) getIntent().getExtras().getSerializable("qxcclass");
        String token = qxcClassParams.getToken();
        QXCClassBoardParams boardParams = new QXCClassBoardParams();
        boardParams.params = token;
        boardParams.name = qxcClassParams.getName();
        // A big-class student takes the board's server list from the student URL.
        boardParams.proxy = Api.STU_WB_SER_LIST_URL;
        boardView.initWB(boardParams);
        // The last argument is the one TeaClassMainActivity fills with isTeacher; this screen
        // always passes false.
        bigChatView.initChat(TokenParse.getUserId(token), qxcClassParams.getName(), token, false);
        // The result comes back through ApiUtilsListener; a failure only shows a toast, and
        // mediaLinesManager then stays null, so no stream is ever played.
        CommonApiUtils.reqTeaMediaLineServerList(Api.STU_MEDIALINES_CONFIG_URL, new CommonApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object var) {
                mediaLinesManager = new LinesManager();
                // The listener hands back an Object that is cast to the line list; the line list
                // view and the manager are built from the same list.
                mediaLinesManager.setLineListNoShuffle((List<Line>) var);
                mediaLinesManager.setCacheSelected();
                switchLineView.initData(mediaLinesManager.lineList);
                // The teacher's stream may have been announced before the lines came.
                updatePlayMedia();
            }

            @Override
            public void onError(int errorcode, String errormsg) {
                showToast("获取媒体地址失败 #" + errorcode);
            }
        });
        classRoomController.connect(this, token, qxcClassParams.getName(), this);
        // The listener is created here and stopped in onDestroy.
        roomNumListener = new RoomNumListener(token);
        roomNumListener.setOnRoomNumListener(new RoomNumListener.OnRoomNumListener() {
            @Override
            public void onRoomNum(final int num) {
                // onRoomNum may report from any thread, so the count is posted to the main looper
                // before the top bar is updated.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        topBarView.setUserNum(num);
                    }
                });
            }
        });
    }

    /**
     * Several callbacks below are left empty; only tool toggling, line switching, chat, danmu and
     * board taps do work.
     */
    private void initEvent() {
        topBarView.setOnTopBarListener(new TopBarView.OnTopBarListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onManagerClick() {
            }

            @Override
            public void onDanmuClick(boolean danmu) {
            }

            @Override
            public void lineSwitchClick() {
                // Opens or closes the list of media lines.
                switchLineView.switchShowAndHiden();
            }

            @Override
            public void topTipClick() {
            }
        });
        switchLineView.setOnSwitchLineViewListener(new SwitchLineView.OnSwitchLineViewListener() {
            @Override
            public void onLineClick(Line lineBean) {
                // After a line is picked the list closes, and updatePlayMedia asks
                // mediaLinesManager again for the stream's pull address, so a stream that is
                // playing restarts on the new line.
                switchLineView.setVisibility(View.GONE);
                updatePlayMedia();
            }
        });
        chatDanMuBtn.setOnChatDanMuBtnListener(new ChatDanMuBtn.OnChatDanMuBtnListener() {
            @Override
            public void onChatClick() {
                bigChatView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDanmuClick(boolean isOpenDanMu) {
                // The danmu choice is stored for incoming messages, and the barrage already on
                // screen is cleared whichever way the switch goes.
                StuBigLiveMainActivity.this.isOpenDanMu = isOpenDanMu;
                barrageView.clearBarrage();
            }
        });
        bigChatView.setOnBigChatViewListener(new BigChatView.OnBigChatViewListener() {
            @Override
            public void onSendChatClick() {
                // The chat panel's send and emoji buttons open the shared editor, one with the
                // keyboard and one with the emoji list.
                chatEditView.setVisibility(View.VISIBLE);
                chatEditView.showKeyboard();
            }

            @Override
            public void onEmojClick() {
                chatEditView.setVisibility(View.VISIBLE);
                chatEditView.showEmojView();
            }

            @Override
            public void onChatMsg(String name, String content, String type, String time, String dev, String userId) {
                // Each incoming chat line becomes a barrage item with the parsed chat content and
                // the sender's name; other message fields are not used.
                final ChatMessageModle chatMessageModle = new ChatMessageModle();
                chatMessageModle.setMsgStr(ChatJson.getChatContent(content));
                chatMessageModle.setName(name);
                // The barrage view is only touched on the main looper, and only when danmu is on
                // at the moment the runnable runs.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isOpenDanMu) {
                            barrageView.addBarrage(chatMessageModle, Constant.NORMAL_SHOW);
                        }
                    }
                });
            }
        });
        chatEditView.setOnSendMsgListener(new OnSendMsgListener() {
            @Override
            public void sendMessage(String msg) {
                // After a send the editor is reset and hidden, then the text goes out through the
                // chat panel.
                chatEditView.regainView();
                chatEditView.setVisibility(View.GONE);
                bigChatView.sendMsg(msg);
            }

            @Override
            public void sendError(int i) {
            }
        });
        videoPlayer.setOnLivePlayerViewListener(new LivePlayerView.OnLivePlayerViewListener() {
            @Override
            public void onClick() {
                // Tapping the video, the shared media or the board shows or hides the top bar.
                showAndHidenTool();
            }

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onHasVideo(boolean hasVideo) {
            }
        });
        playMediaView.setOnPlayMediaViewListener(new PlayMediaView.OnPlayMediaViewListener() {
            @Override
            public void onStart(String type, String url, long time, long total, String name) {
            }

            @Override
            public void onPause(String type, String url, long time, long total, String name) {
            }

            @Override
            public void onStop(String type, long time) {
            }

            @Override
            public long delayTime() {
                // No delay is added to the teacher's play positions.
                return 0;
            }

            @Override
            public void onVisibilityChange(int visibility) {
            }

            @Override
            public void onClick() {
                showAndHidenTool();
            }
        });
        boardView.setOnKooClassBoardSDKListener(new StuClassBoardSDKView.OnKooClassBoardSDKListener() {
            @Override
            public void onClick() {
                // A tap on the board also closes the keyboard and hides the editor, so an open
                // editor does not stay over the board.
                showAndHidenTool();
                chatEditView.hideKeyboard();
                chatEditView.setVisibility(View.GONE);
            }

            @Override
            public void onWBInited() {
            }

            @Override
            public void onWbSize(float scale, float rotate, int w, int h) {
            }

            @Override
            public void onEnterKooClassSuccess() {
            }

            @Override
            public void onEnterKooClassError(String code, String msg) {
            }
        });
    }

    /**
     * Toggles on the top bar's current visibility: visible becomes hidden, anything else is shown.
     */
    private void showAndHidenTool() {
        if (topBarView.getVisibility() == View.VISIBLE) {
            topBarView.hiden();
        } else {
            topBarView.show();
        }
    }

    /**
     * Plays the teacher's stream from the selected media line, or stops when there is none.
     */
    private void updatePlayMedia() {
        // Before the line list arrives nothing is played; the success callback calls this again,
        // so a stream announced earlier still starts.
        if (mediaLinesManager == null) {
            return;
        }
        if (playStreamName != null) {
            videoPlayer.setVisibility(View.VISIBLE);
            // Video is shown for every announced mediaType except MEDIA_TYPE_AUDIO. For example
            // teacherUpMediaBC(4, "s1", …) leads to play(pull address of "s1", true), while
            // mediaType 1 gives false.
            videoPlayer.play(mediaLinesManager.getPullStreamBySreamName(playStreamName), mediaType != MEDIA_TYPE_AUDIO);
        } else {
            // Reached after teacherDownMediaBC, or before any stream is announced once the lines
            // are in.
            videoPlayer.stop();
            videoPlayer.setVisibility(View.GONE);
        }
    }

    private void showToast(String txt) {
        Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Tears down everything initData and the listeners started: room connection, room-count
        // listener, chat, board session, the stream player and the shared media player.
        super.onDestroy();
        classRoomController.release();
        roomNumListener.stop();
        bigChatView.release();
        boardView.exitKooLiveClass();
        videoPlayer.stop();
        playMediaView.stop(0);
    }

    @Override
    public void connectInited() {
    }

    /**
     * Comes on the main looper, except a failed server-list request.
     */
    @Override
    public void connectResult(final long result, final long proxyId, final String describe) {
        // The result handling runs on the UI thread because it shows toasts and may finish the
        // screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // userProxyId is recorded before the result is checked, so it is set even when
                // entry fails and the screen finishes.
                userProxyId = "" + proxyId;
                // 701 shows the login_limit text, 403 the no_power_enter text, and any other
                // non-zero result a generic failure with the server's description; each one ends
                // the screen, and 0 lets the student stay.
                if (result == 701) {
                    showToast(getString(R.string.login_limit));
                    finish();
                } else if (result == 403) {
                    showToast(getString(R.string.no_power_enter));
                    finish();
                } else if (result != 0) {
                    showToast("进入教室失败:" + describe);
                    finish();
                }
            }
        });
    }

    @Override
    public void roomInfo(String title, String beginTime, String endTime) {
        topBarView.setTitle(title);
    }

    @Override
    public void teacherUpMediaBC(long mediaType, String stream, int width, int height, String userName) {
        // The room sends the type as a long; it is narrowed to int to match the MEDIA_TYPE_
        // constants.
        this.mediaType = (int) mediaType;
        playStreamName = stream;
        videoPlayer.setName(userName);
        // The player gets the type and the stream's size before updatePlayMedia decides whether it
        // plays.
        videoPlayer.setLivePlayerInfo(this.mediaType, width, height);
        updatePlayMedia();
    }

    @Override
    public void teacherDownMediaBC(String stream) {
        // Clearing the stream name makes updatePlayMedia stop and hide the player.
        mediaType = MEDIA_TYPE_NONE;
        playStreamName = null;
        videoPlayer.setName(null);
        updatePlayMedia();
    }

    @Override
    public void chatMgr(boolean isEnable) {
        // The room-wide chat switch goes to the chat button.
        chatDanMuBtn.updateOpenChat(isEnable);
    }

    @Override
    public void userChatMgr(long srcUserId, long destUserId, long chatStatus) {
        // Only a change addressed to this member counts; chatStatus 1 allows chat and any other
        // value blocks it.
        if (userProxyId.equals("" + destUserId)) {
            chatDanMuBtn.updateEnableChat(chatStatus == 1);
        }
    }

    @Override
    public void disableChatUserList(List<Long> userIdList) {
        // Chat is allowed unless this member's room id is on the list, which is parsed from
        // userProxyId and so depends on connectResult having set it.
        chatDanMuBtn.updateEnableChat(!userIdList.contains(Long.parseLong(userProxyId)));
    }

    @Override
    public void KickoutUserRq(long srcUserId, long destUserId) {
        // Only a kick aimed at this member ends the screen; it shows the same login_limit text as
        // result 701.
        if (userProxyId.equals("" + destUserId)) {
            showToast(getString(R.string.login_limit));
            finish();
        }
    }

    @Override
    public void duplicateLoginKickout() {
        showToast(getString(R.string.duplicate_login_kickout));
        finish();
    }

    @Override
    public void mediaPlayStart(String type, String url, long playTs, long totalTs, String name) {
        // The teacher's media is loaded with its title, address, type and total length, then
        // started at the teacher's position playTs.
        playMediaView.setTitle(name);
        playMediaView.setPlayUrl(url, type, totalTs);
        playMediaView.start(playTs);
    }

    @Override
    public void mediaPlayPause(String type, String url, long playTs, long totalTs, String name) {
        playMediaView.setTitle(name);
        playMediaView.setPlayUrl(url, type, totalTs);
        // Pausing loads the same media first, so a pause that arrives before any start still shows
        // it at the teacher's position.
        playMediaView.pauseDelayInvoke(playTs);
    }

    @Override
    public void mediaPlayStop(String type, long playTs) {
        // Stops shared media at the given position; onDestroy stops it at 0.
        playMediaView.stop(playTs);
    }

    /**
     * The member, media-permission, board-interaction and master-teacher callbacks below do
     * nothing on the big-class student screen.
     */
    @Override
    public void userInNotify(long userId, int userType, String userName) {
    }

    @Override
    public void userOutNotify(long userId) {
    }

    @Override
    public void userListRs(long lastTs, List<Roomusermsg.UserListRs.UserItemInfo> userItemInfoList) {
    }

    @Override
    public void userAudioVideoNotify(int audio, int video) {
    }

    @Override
    public void userListNotify(List<UserBean> userBeanList) {
    }

    @Override
    public void mediaSubUserNotify(List<UserMedia> userMediaList) {
    }

    @Override
    public void wbUserVideoPosBC(WbUserVideoPos wbUserVideoPos) {
    }

    @Override
    public void userMediaOpBC(long userId, int openAudio, int openVideo) {
    }

    @Override
    public void userMediaOpRq(long srcUserId, long destUserId, int openAudio, int openVideo) {
    }

    @Override
    public void WbNotifyUserClickRq(long srcUserId, long destUserId, int enableClick) {
    }

    @Override
    public void WbNotifyUserInteractiveRq(long srcUserId, long destUserId, int enableInteractive) {
    }

    @Override
    public void kickoutUserRs(long srcUserId, long destUserId, long errno) {
    }

    @Override
    public void wbNotifyUserClickRs(long srcUserId, long destUserId, long errno) {
    }

    @Override
    public void wbNotifyUserInteractiveRs(long srcUserId, long destUserId, long errno) {
    }

    @Override
    public void roomTimeOutNotify(String roomType, String desc) {
    }

    @Override
    public void userStatusList(List<Roomusermsg.UserStatusNotify.UserStatus> userStatusList) {
    }

    @Override
    public void sendLikesBC(long userId) {
    }

    @Override
    public void getUserLikeInfoRq(long userId, long userCount) {
    }

    /**
     * Left empty here; the top bar's count comes from RoomNumListener instead.
     */
    @Override
    public void userNumberBC(long totalUserNum, long studentUserNum) {
    }

    @Override
    public void liveClassUserInNotify(long userId, String name, int chatStatus, int onLineType) {
    }

    @Override
    public void liveClassUserOutNotify(long userId) {
    }

    @Override
    public void roomTransMessageRq(long srcUserId, long destUserId, int type, String msgText) {
    }

    @Override
    public void masterTokenRs(int master, String roomId, String token) {
    }

    @Override
    public void masterTeacherInOut(int isEnter, String teacherName, long userId) {
    }

    @Override
    public void masterTeacherEnterSyncRq(String name) {
    }

    @Override
    public void masterTeacherLeaveSyncRq(String name) {
    }

    @Override
    public void masterTeacherEnterSyncRs(int accept) {
    }

    @Override
    public void masterTeacherLeaveSyncRs(int accept) {
    }

    @Override
    public void classTypeAndUpMediaNotify(int type, int up) {
    }
}
